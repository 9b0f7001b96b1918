package com.staticads.lib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the StaticAds ad service: it keeps the registered placements and logs what would
 * be shown; no ad is drawn or fetched.
 */
public class StaticAds {
    private static final String TAG = "StaticAds";
    private static List<String> bannerPlacements = new ArrayList<>(), interstitialPlacements = new ArrayList<>();
    private static boolean enabled = false;

    public static void init(List<String> banners, List<String> interstitials, Context context) {
        bannerPlacements = banners;
        interstitialPlacements = interstitials;
    }

    public static void enableAds() {
        enabled = true;
    }

    public static void placeBanner(Activity activity, String placement, BannerPosition position) {
        Log.i(TAG, "banner " + placement + (enabled && bannerPlacements.contains(placement) ? " at " + position : " not registered"));
    }

    /** An enabled, registered interstitial counts as shown and closed at once; else onError. */
    public static void showInterstitial(String placement, InterstitialCallback callback) {
        if (enabled && interstitialPlacements.contains(placement)) {
            Log.i(TAG, "interstitial " + placement + " shown");
            callback.onAdClosed();
        } else {
            callback.onError();
        }
    }

    public static void onCreateActivity(Activity activity) {
    }

    public static void onStartActivity(Activity activity) {
    }

    public static void onStopActivity(Activity activity) {
    }

    public static void onDestroyActivity(Activity activity) {
    }
}
