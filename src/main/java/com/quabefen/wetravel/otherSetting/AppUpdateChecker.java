/*
 * Sends one asynchronous version request per checkForUpdate call and, when the store's code is
 * higher, builds a two-button dialog on the held activity. The request goes through the shared
 * Retrofit instance, whose callbacks run on the main thread, so onResponse can build the dialog
 * directly. The activity serves both as the source of the package name and as the dialog's owner.
 */
package com.quabefen.wetravel.otherSetting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.quabefen.wetravel.BuildConfig;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server for the newest versionCode in the store. When it is newer than this build, it
 * offers the store page. A failure or an empty answer shows nothing.
 */
public class AppUpdateChecker {
    Activity activity;
    ServerCallInterface serverCallInterface;

    public AppUpdateChecker(Activity activity) {
        this.activity = activity;
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
    }

    /**
     * With showDialog false the request is still sent, but its answer is dropped and nothing is
     * shown.
     */
    public void checkForUpdate(final boolean showDialog) {
        serverCallInterface.getStoreVersionCode(activity.getPackageName()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                // An HTTP error status is ignored, just like a network failure in onFailure.
                if (response.isSuccessful()) {
                    Integer storeVersionCode = response.body();
                    // Example: for a build with code 12, an answer of 13 shows the dialog, while
                    // 12, 11 or an empty body shows nothing.
                    if (storeVersionCode != null && storeVersionCode > BuildConfig.VERSION_CODE && showDialog) {
                        showUpdateDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {

            }
        });
    }

    private void showUpdateDialog() {
        // The answer can arrive after the screen has closed; a dialog then has no window.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of We Travel is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the store listing for this same package in whichever installed app
                        // handles the link.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Closing the dialog only dismisses it; the next checkForUpdate call can
                        // offer the update again.
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
}
