// Stand-in for Google Mobile Ads' load error (see AdRequest); the stand-in's loads do not fail.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
