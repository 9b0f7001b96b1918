package com.staticads.lib;

/** Stand-in for the StaticAds ad service: where a banner goes. */
public enum BannerPosition {
    BOTTOM
}
