// Stand-in for the ad service SDK (com.google.android.gms.ads, not served here): plain, no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * The keyword is dropped; the SDK keeps keywords.
         */
        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
