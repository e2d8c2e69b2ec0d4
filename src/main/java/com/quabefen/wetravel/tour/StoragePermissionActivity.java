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
 * Asks for the storage permissions the registration photo needs, then finishes and returns to
 * RegisterActivity, whatever the answer. Finishes at once when they are already granted.
 */
public class StoragePermissionActivity extends AppCompatActivity {
    int STORAGE_PERMISSION = 32;
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    Button btnAllowStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WeTravelConfig.hasPermissions(this, PERMISSIONS)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_storage_permission);
        btnAllowStorage = findViewById(R.id.btnAllowStorage);
        btnAllowStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(StoragePermissionActivity.this, PERMISSIONS, STORAGE_PERMISSION);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
