/*
 * Reports a conversion through InitLib, then makes sure read access to external storage is granted
 * before moving on to SplashActivity. If access is already held it forwards at once. Otherwise it
 * asks the user, and onRequestPermissionsResult forwards on grant. Every outcome finishes this
 * activity, so it does not stay on the back stack, and a denial closes it without opening anything
 * else.
 */
package com.zennevia.slowmotionvideo20;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.initlib.InitLib;

public class PermissionCheckActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code matched in onRequestPermissionsResult; results with any other code are ignored.
     */
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_activity);
        InitLib initLib = InitLib.getInstance(getApplicationContext());
        initLib.reportConversion();
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // Exactly one permission was requested, so a single granted result is required. An
                // empty array, as Android returns when the request is cancelled, is treated as a
                // denial.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, SplashActivity.class));
                    finish();
                } else {
                    finish();
                }
                return;
            }
        }
    }
}
