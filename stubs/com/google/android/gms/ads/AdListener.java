// Stand-in for the ads library's AdListener, which is not served here. No ad ever shows, so
// onAdClosed is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
