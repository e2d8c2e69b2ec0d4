/*
 * Picks the first screen once the main thread is free, and repeats the same check each time the
 * offline dialog is closed, until a connection is reported or the activity is finishing.
 */
package com.quabefen.wetravel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.quabefen.wetravel.dialogs.NoInternetDialog;
import com.quabefen.wetravel.networkUtil.NetworkUtil;
import com.quabefen.wetravel.storage.StoredPreferenceManager;

/**
 * Launcher. Offline it shows NoInternetDialog and checks again when the dialog is closed. Online
 * it opens MainActivity for a stored user (non-empty email), otherwise LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {
    StoredPreferenceManager storedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        storedPreferenceManager = StoredPreferenceManager.getInstance(this);
        // Posting defers the check until after onCreate returns, so the dialog or the next
        // activity starts from a fully created activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
        });
    }

    private void openNextScreen() {
        // The dismiss listener can fire after the activity has begun finishing; this return stops
        // it from opening another screen then.
        if (isFinishing()) {
            return;
        }
        // 0 is the offline status, the same value LoginActivity checks.
        if (NetworkUtil.getConnectivityStatus(this) == 0) {
            NoInternetDialog noInternetDialog = new NoInternetDialog(SplashActivity.this);
            noInternetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Each dismissal runs the whole check again, so a device that is still offline
                    // gets a fresh dialog.
                    openNextScreen();
                }
            });
            noInternetDialog.show();
            return;
        }
        Intent intent;
        // getUSER_EMAIL must not return null here. LoginActivity writes the typed email after a
        // successful login.
        if (!storedPreferenceManager.getUSER_EMAIL().equals("")) {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        }
        startActivity(intent);
        // finish removes the splash, so Back from the next screen does not come back to it.
        finish();
    }
}
