/*
 * Starts HomeActivity and then finishes itself, so this screen leaves the back stack and Back from
 * home does not reopen it.
 */
package com.zennevia.slowmotionvideo20;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened once storage may be read; goes straight on to HomeActivity.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
