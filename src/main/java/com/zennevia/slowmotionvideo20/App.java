/*
 * Sets up the StaticAds library when the process starts, with one banner placement and one
 * interstitial placement, and then turns ads on.
 */
package com.zennevia.slowmotionvideo20;

import android.support.multidex.MultiDexApplication;

import com.staticads.lib.StaticAds;

import java.util.Arrays;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        StaticAds.init(Arrays.asList("MainScreenBottomBanner"), Arrays.asList("Interstitial"), this);
        StaticAds.enableAds();
    }
}
