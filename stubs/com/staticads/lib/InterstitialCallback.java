package com.staticads.lib;

/** Stand-in for the StaticAds ad service: told when an interstitial closes or fails. */
public interface InterstitialCallback {
    void onAdClosed();

    void onError();
}
