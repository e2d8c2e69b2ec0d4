package com.quabefen.wetravel.tour;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quabefen.wetravel.storage.WeTravelConfig;

/**
 * A permission screen: explains, asks for its permissions on the allow button, then finishes and
 * returns to the screen that opened it, whatever the answer. Finishes at once when they are
 * already granted.
 */
public abstract class PermissionActivity extends AppCompatActivity {
    static final int PERMISSION_REQUEST = 31;
    private final int layout;
    private final int allowButton;
    private final String[] permissions;

    PermissionActivity(int layout, int allowButton, String... permissions) {
        this.layout = layout;
        this.allowButton = allowButton;
        this.permissions = permissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WeTravelConfig.hasPermissions(this, permissions)) {
            finish();
            return;
        }
        setContentView(layout);
        findViewById(allowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(PermissionActivity.this, permissions, PERMISSION_REQUEST);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
