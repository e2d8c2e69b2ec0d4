/*
 * Takes an email address and asks the server to send a password by email. A tap on the send button
 * runs startProces, which checks that the address is filled in and valid before calling
 * sendRequestToSendPasswordOnEmail. When the server reports success, the stored after-forgot flag
 * is set and the screen finishes. ChangePasswordActivity later reads that flag to offer skipping.
 * On any failure a Toast is shown and the button is enabled again.
 */
package com.quabefen.wetravel;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    Button btnSendEmail;

    EditText et_emailAddressSend;

    /**
     * Created anew for each request and dismissed in both callbacks.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgot_password);


        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        storedPreferenceManager= StoredPreferenceManager.getInstance(this);

        et_emailAddressSend=findViewById(R.id.et_emailAddressSend);

        btnSendEmail=findViewById(R.id.btnSendEmail);
        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until validation fails or the request returns, so a second tap cannot
                // send a second email.
                btnSendEmail.setEnabled(false);
                startProces();
            }
        });
    }

    /**
     * The empty check comes first, so a blank field shows "Enter Email Address" rather than the
     * validity error.
     */
    private void startProces() {

        String email = et_emailAddressSend.getText().toString().trim();

        if(email.equals("")) {
            et_emailAddressSend.requestFocus();
            et_emailAddressSend.setError("Enter Email Address");
            btnSendEmail.setEnabled(true);

        }else
        if(!WeTravelConfig.isEmailValid(email)) {
            et_emailAddressSend.requestFocus();
            et_emailAddressSend.setError("Email is not Valid");
            btnSendEmail.setEnabled(true);

        } else {

            sendRequestToSendPasswordOnEmail(email);
        }
    }

    ServerCallInterface serverCallInterface;
    StoredPreferenceManager storedPreferenceManager;
    /**
     * The address passed in has already been trimmed and validated.
     */
    private void sendRequestToSendPasswordOnEmail(String requestEdEmail) {

        progressDialog = new ProgressDialog(ForgotPasswordActivity.this);
        progressDialog.setMessage("Sending Email...");
        progressDialog.show();

        Call<MessageResponse> call = serverCallInterface.sendRequestToSendPasswordOnEmail(requestEdEmail);
        call.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(final Call<MessageResponse> call, Response<MessageResponse> response) {
                if (progressDialog!= null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // A successful HTTP status with a null body shows no message; the dialog is
                // dismissed and the button is enabled again.
                if(response.isSuccessful()) {

                    MessageResponse messageResponse = response.body();
                    if(messageResponse!= null) {

                        if(messageResponse.isMessageSuccess()) {
                            // The flag is written before finish so the next screen can see that
                            // the user came from a reset.
                            storedPreferenceManager.setLOGINAFTER_FORGOT(true);
                            finish();
                        }else {
                            // Shows the server's own message, so the wording of a refusal comes
                            // from the server.
                            Toast.makeText(ForgotPasswordActivity.this, messageResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, "response Failed...", Toast.LENGTH_SHORT).show();
                }

                // Runs on every response path, including after finish has been called.
                btnSendEmail.setEnabled(true);
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                // Shows the Throwable's message directly, which may be null.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                btnSendEmail.setEnabled(true);
                Toast.makeText(ForgotPasswordActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
