// Stand-in for the ads library's AdRequest, which is not served here: an ad request with
// nothing in it, built the way MainActivity builds it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
