package com.initlib;

import android.content.Context;
import android.util.Log;

/** Stand-in for the InitLib install-attribution service: it logs the conversion report. */
public class InitLib {
    private static InitLib instance;

    public static synchronized InitLib getInstance(Context context) {
        if (instance == null) {
            instance = new InitLib();
        }
        return instance;
    }

    public void reportConversion() {
        Log.i("InitLib", "conversion reported");
    }
}
