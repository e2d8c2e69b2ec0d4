package com.quabefen.wetravel.tour;

import android.Manifest;

import com.quabefen.wetravel.R;

/** Asks for the storage permissions the registration photo needs. */
public class StoragePermissionActivity extends PermissionActivity {

    public StoragePermissionActivity() {
        super(R.layout.activity_storage_permission, R.id.btnAllowStorage,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
