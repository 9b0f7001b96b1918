package com.crashlytics.android;

/** Stand-in for the Crashlytics crash-report kit, started through Fabric.with. */
public class Crashlytics {
}
