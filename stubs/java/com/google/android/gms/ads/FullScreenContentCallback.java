package com.google.android.gms.ads;

/** Stand-in for the callbacks of a full-screen ad; the stand-in never shows one. */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
