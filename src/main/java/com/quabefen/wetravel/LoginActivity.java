/*
 * Checks the email and password fields in order and, when the device reports a connection, sends
 * the email with the password passed through WeTravelConfig.MD5 to the login endpoint. The click
 * handler disables the button first. Every path that stops before the server turns it back on, as
 * do both Retrofit callbacks, so a second tap cannot start a second request while one is pending.
 * A reply whose message is Success is written to StoredPreferenceManager before gotoNextScreen
 * runs. Any other reply ends in a toast or a custom Snackbar and leaves the user on this screen.
 */
package com.quabefen.wetravel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.quabefen.wetravel.dialogs.NoInternetDialog;
import com.quabefen.wetravel.model.RegistrationResponse;
import com.quabefen.wetravel.networkUtil.NetworkUtil;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Email and password log-in. The user is stored the way RegisterActivity stores a new account.
 * After a forgotten-password email the next screen is ChangePasswordActivity, otherwise MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    EditText et_loginEmail, et_loginPassword;
    Button btn_doLogin;
    TextView tv_goRegister, tv_forgotPassword;
    ServerCallInterface serverCallInterface;
    StoredPreferenceManager storedPreferenceManager;
    ProgressDialog progressDialog;
    /**
     * Hold the last values read by the click handler. The email is trimmed and the password is
     * not, so leading or trailing spaces count as part of the password.
     */
    String email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        // One Retrofit service per activity, built from the shared ClientAPI instance; only
        // makeLoginOnServer uses it.
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        storedPreferenceManager = StoredPreferenceManager.getInstance(LoginActivity.this);
        et_loginEmail = findViewById(R.id.et_loginEmail);
        et_loginPassword = findViewById(R.id.et_loginPassword);
        btn_doLogin = findViewById(R.id.btn_doLogin);
        tv_goRegister = findViewById(R.id.tv_goRegister);
        tv_forgotPassword = findViewById(R.id.tv_forgotPassword);

        btn_doLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before any check. Each branch below that stops short of
                // makeLoginOnServer enables it again, and the callbacks do so once the request
                // ends.
                btn_doLogin.setEnabled(false);
                email = et_loginEmail.getText().toString().trim();
                password = et_loginPassword.getText().toString();
                // The checks run in this order and only the first failing one is reported, with
                // focus moved to its field.
                if (email.equals("")) {
                    et_loginEmail.requestFocus();
                    et_loginEmail.setError("Enter Email Address");
                    btn_doLogin.setEnabled(true);
                } else if (!WeTravelConfig.isEmailValid(email)) {
                    et_loginEmail.requestFocus();
                    et_loginEmail.setError("Email is not Valid");
                    btn_doLogin.setEnabled(true);
                } else if (password.equals("")) {
                    et_loginPassword.requestFocus();
                    et_loginPassword.setError("Enter Password");
                    btn_doLogin.setEnabled(true);
                } else if (password.length() <= 6) {
                    et_loginPassword.requestFocus();
                    et_loginPassword.setError("Password length must be greater then 6");
                    btn_doLogin.setEnabled(true);
                } else if (NetworkUtil.getConnectivityStatus(LoginActivity.this) != 0) {
                    makeLoginOnServer(email, password);
                } else {
                    btn_doLogin.setEnabled(true);
                    NoInternetDialog noInternetDialog = new NoInternetDialog(LoginActivity.this);
                    noInternetDialog.show();
                }
            }
        });

        tv_goRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RegisterActivity comes back here through its own back handling, so this one
                // does not stay underneath.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });

        tv_forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ForgotPasswordActivity finishes after sending the email and returns here.
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    private void makeLoginOnServer(String email, String password) {
        // A new dialog is made on each call. The field exists so that the callbacks can find it
        // and dismiss it.
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Logging In");
        progressDialog.show();

        // The call is queued asynchronously, and Retrofit on Android delivers both callbacks on
        // the main thread, which is why they touch views directly.
        serverCallInterface.loginUser(email, WeTravelConfig.MD5(password)).enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                // Re-enabled first, so the paths that only show a toast also leave the form
                // usable.
                btn_doLogin.setEnabled(true);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // isSuccessful means an HTTP 2xx status. Anything else skips the body and shows
                // the code, for example "response failed: 500".
                if (response.isSuccessful()) {
                    RegistrationResponse registrationResponse = response.body();
                    if (registrationResponse != null) {
                        // Case is ignored, so "success" or "SUCCESS" also log in. Any other
                        // message goes to showFailedMessage and stores nothing.
                        if ("Success".equalsIgnoreCase(registrationResponse.getMessage())) {
                            storedPreferenceManager.setUserName(registrationResponse.getName());
                            // The stored email is the one typed, not one from the reply.
                            // SplashActivity treats a non-empty stored email as a logged-in user.
                            storedPreferenceManager.setUSER_EMAIL(email);
                            // MainActivity compares the stored login type with equals, so it must not be null.
                            String loginType = registrationResponse.getLoginType();
                            storedPreferenceManager.setLOGINTYPE(loginType != null ? loginType : "manualRegi");
                            storedPreferenceManager.setUSER_PROFILE_PIC(registrationResponse.getUserpic());
                            // Followers and following arrive as text and must be plain integers
                            // for parseInt. A null value skips the write and keeps the count
                            // already stored.
                            if (registrationResponse.getFollowers() != null) {
                                storedPreferenceManager.setFOLLOWERS(Integer.parseInt(registrationResponse.getFollowers()));
                            }
                            if (registrationResponse.getFollowing() != null) {
                                storedPreferenceManager.setFOLLOWING(Integer.parseInt(registrationResponse.getFollowing()));
                            }
                            // Runs only after every stored value above has been written.
                            gotoNextScreen();
                        } else {
                            showFailedMessage(registrationResponse.getMessage());
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "response null", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "response failed: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                btn_doLogin.setEnabled(true);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Network and conversion failures show the throwable's message, and the fields
                // keep their text for another try.
                Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * ChangePasswordActivity reads and clears the forgot flag itself.
     */
    private void gotoNextScreen() {
        Intent intent;
        if (storedPreferenceManager.getLOGINAFTER_FORGOT()) {
            intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
        } else {
            intent = new Intent(LoginActivity.this, MainActivity.class);
        }
        // finish below removes the login screen, so Back from either target does not return to the
        // form.
        startActivity(intent);
        finish();
    }

    private void showFailedMessage(String message) {
        // The Snackbar's own text is left empty and it is anchored to the login button. The
        // inflated layout carries the message instead.
        Snackbar snackbar = Snackbar.make(btn_doLogin, "", Snackbar.LENGTH_LONG);
        View customview = getLayoutInflater().inflate(R.layout.registration_failed_layout, null);
        TextView tvmsg = customview.findViewById(R.id.tvRegiFailedMsg);
        tvmsg.setText(message);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Padding is zeroed so the custom view fills the bar, and index 0 places it before the
        // Snackbar's own text and action views.
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.addView(customview, 0);
        snackbar.show();
    }
}
