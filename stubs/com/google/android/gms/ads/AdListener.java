// Stand-in for the ads library's AdListener, which is not served here. No ad ever loads or shows,
// so onAdLoaded and onAdClosed are never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
