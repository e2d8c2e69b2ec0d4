/*
 * Lets the user set a new password and sends it to the server, with a way to skip the change only
 * when the visit follows a forgotten-password request. onCreate reads and clears the stored
 * after-forgot flag, keeps it in the field afterForgor and in saved state, and wires the two
 * controls. A tap on the change button runs manageChangePassword, which checks the two fields and
 * then runs callAPIToChangePassword. That call posts the stored email with the transformed
 * password, and its callback reports the outcome in a custom Snackbar through passMessage.
 * Skipping, and pressing back while afterForgor is set, both open MainActivity and finish this
 * screen.
 */
package com.quabefen.wetravel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {


    TextView tvSkipChangePass;

    Button btnChangePass;

    EditText et_newPassword;

    EditText et_newConPassword;

    String pass, conPass;

    /**
     * Decides whether skipping is shown and where back leads; it lives for this screen only,
     * because the stored flag is cleared in onCreate.
     */
    boolean afterForgor= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_change_password);



        storedPreferenceManager= StoredPreferenceManager.getInstance(this);
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);

        // a recreated screen keeps what the first one read before the stored flag was cleared
        afterForgor= storedPreferenceManager.getLOGINAFTER_FORGOT()
                || (savedInstanceState != null && savedInstanceState.getBoolean("afterForgor"));


        // Must run after the flag is read, so that later visits not preceded by a reset are
        // treated as ordinary changes.
        storedPreferenceManager.setLOGINAFTER_FORGOT(false);


        tvSkipChangePass = findViewById(R.id.tvSkipChangePass);


        // skipping is only offered when arriving here after a forgotten password
        if(afterForgor)
            tvSkipChangePass.setVisibility(View.VISIBLE);
         else
            tvSkipChangePass.setVisibility(View.GONE);

        tvSkipChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gotoMainActivity();
            }
        });



        btnChangePass=findViewById(R.id.btnChangePass);
        et_newPassword=findViewById(R.id.et_newPassword);
        et_newConPassword=findViewById(R.id.et_newConPassword);


        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation so repeated taps cannot queue more than one request;
                // every path that ends without finishing enables it again.
                btnChangePass.setEnabled(false);
                manageChangePassword();
            }
        });


    }

    /**
     * Reads both fields fresh on each tap, so an earlier hashed value left in pass is never
     * reused. Checks run in order: empty first, then mismatch, and only when both pass is the
     * server call made.
     */
    private void manageChangePassword() {

        pass= et_newPassword.getText().toString().trim();
        conPass=  et_newConPassword.getText().toString().trim();


        if(pass.equals("")) {
            btnChangePass.setEnabled(true);
            et_newPassword.setError("Enter Password");
            et_newPassword.requestFocus();
        }else
        if(!pass.equals(conPass)) {
            btnChangePass.setEnabled(true);
            et_newConPassword.setError("Confirm password is not correct");
            et_newConPassword.setText("");
            et_newConPassword.requestFocus();
        }else {
            callAPIToChangePassword();

        }


    }



    /**
     * Stores the in-memory flag so a recreated screen can still offer skipping after the stored
     * flag has been cleared.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("afterForgor", afterForgor);
    }

    /**
     * After a reset there may be no earlier screen to return to, so back goes to MainActivity
     * instead.
     */
    @Override
    public void onBackPressed() {

        if(afterForgor) {
            gotoMainActivity();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * finish removes this screen from the back stack, so back from MainActivity does not return
     * here.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }



    ProgressDialog progressDialog;
    ServerCallInterface serverCallInterface;
    StoredPreferenceManager storedPreferenceManager;

    /**
     * The dialog shown here is dismissed in both callbacks; the email comes from stored
     * preferences, not from this screen.
     */
    private void callAPIToChangePassword() {
        progressDialog= new ProgressDialog(this);
        progressDialog.setMessage("Change Password...");
        progressDialog.show();

        String user_EMAIL = storedPreferenceManager.getUSER_EMAIL();

        // Overwrites the field, so from here on pass holds the WeTravelConfig.MD5 result rather
        // than the typed text.
        pass = WeTravelConfig.MD5(pass);


        Call<MessageResponse> call = serverCallInterface.changePassword(user_EMAIL, pass);
        call.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                btnChangePass.setEnabled(true);
                        if (progressDialog!= null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // A failed HTTP status, a null body and a body reporting failure all show
                        // the same retry message; only the log text tells them apart.
                        if(response.isSuccessful()) {

                            MessageResponse messageResponse = response.body();

                            if(messageResponse!= null) {

                                if(messageResponse.isMessageSuccess()) {
                                    passMessage("Password changed!");

                                } else {
                                    Log.e("ch", "not "+ messageResponse.getMessage());
                                    passMessage("Password not changed! Please try again latter.");
                                }
                            } else {
                                Log.e("ch", "null");
                                passMessage("Password not changed! Please try again latter.");

                            }


                        } else {
                            Log.e("ch", "failed");
                            passMessage("Password not changed! Please try again latter.");
                        }

            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                // Network errors and failures to read the response end here, with the same retry
                // message as a server refusal.
                Log.e("ch", ""+ t.getMessage());
                btnChangePass.setEnabled(true);
                if (progressDialog!= null && progressDialog.isShowing())
                    progressDialog.dismiss();
                passMessage("Password not changed! Please try again latter.");
            }
        });

    }

    /**
     * The Snackbar is made with empty text, and the inflated layout is added at index 0 so its
     * TextView carries the message.
     */
    private void passMessage(String meassge) {
        final Snackbar snackbar = Snackbar.make(btnChangePass, "", Snackbar.LENGTH_LONG);

// Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

// Inflate our custom view
        View snackView = getLayoutInflater().inflate(R.layout.registration_failed_layout, null);
// Configure the view
        TextView tvRegiFailedMsg = snackView.findViewById(R.id.tvRegiFailedMsg);
        tvRegiFailedMsg.setText(meassge);
        //If the view is not covering the whole snackbar layout, add this line
        layout.setPadding(0,0,0,0);
// Add the view to the Snackbar's layout
        layout.addView(snackView, 0);
// Show the Snackbar
        snackbar.show();
    }


}
