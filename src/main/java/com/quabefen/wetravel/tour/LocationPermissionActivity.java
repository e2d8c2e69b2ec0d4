package com.quabefen.wetravel.tour;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.storage.WeTravelConfig;

/**
 * Asks for the location permissions, then finishes and returns to the screen that opened it,
 * whatever the answer. Finishes at once when they are already granted.
 */
public class LocationPermissionActivity extends AppCompatActivity {
    int LOCATION_PERMISSION = 31;
    String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    Button btnAllowLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WeTravelConfig.hasPermissions(this, PERMISSIONS)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_location_permission);
        btnAllowLocation = findViewById(R.id.btnAllowLocation);
        btnAllowLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(LocationPermissionActivity.this, PERMISSIONS, LOCATION_PERMISSION);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
