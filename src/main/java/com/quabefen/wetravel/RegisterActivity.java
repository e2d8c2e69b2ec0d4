/*
 * Runs the sign-up screen, which offers two paths. One is a manual form with name, email,
 * password, a picked photo and a privacy-policy checkbox; the other is Google sign-in, which takes
 * the name, email and photo from the account. Both paths end in makeLoginOnServer, which sends the
 * data through Retrofit. On a "Success" message it saves the user in StoredPreferenceManager and
 * opens MainActivity. The photo picker and Google sign-in report back through onActivityResult,
 * keyed by PICK_IMAGE and 101, and share the photo, mediaFile, name, email and progressDialog
 * fields with the click handlers. The login button and image area are disabled while a check,
 * picker or request is pending and re-enabled when it ends or fails.
 */
package com.quabefen.wetravel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.quabefen.wetravel.dialogs.NoInternetDialog;
import com.quabefen.wetravel.fragment.privacypolicy;
import com.quabefen.wetravel.model.RegistrationResponse;
import com.quabefen.wetravel.networkUtil.NetworkUtil;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.quabefen.wetravel.tour.StoragePermissionActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {
    EditText et_fullName, et_emailAddress, et_Password;
    Button btn_login, btn_googleRegister, btn_go_login;
    RelativeLayout layout_take_image;
    ImageView img_user;
    /**
     * Request code for the runtime storage permission request; PICK_IMAGE must match the picker
     * result in onActivityResult, and Google sign-in uses the literal 101 instead of a field.
     */
    int PERMISSION_ALL=11;
    int PICK_IMAGE=22;
    String mImageName;
    /**
     * Set only after a successful pick; the chosen bitmap is written here as PNG before a manual
     * registration, and the login button refuses to go on while it is null.
     */
    File mediaFile;
    ServerCallInterface serverCallInterface;
    String photo_path="";
    StoredPreferenceManager storedPreferenceManager;
    ProgressDialog progressDialog;
    GoogleSignInClient googleSignInClient;
    String name, email, password;
    /**
     * Chosen or downloaded profile bitmap; the manual path requires it to be non-null, while the
     * Google path passes null when the account has no photo URL.
     */
    Bitmap photo;
    /**
     * Counts login-button taps; the value is only logged.
     */
    int incall = 1;
    FrameLayout webpp;
    ScrollView scrollView;
    TextView privacytxt;
    CheckBox checkBox;
    Target photoTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);
        webpp=findViewById(R.id.frameview_ppid);
        scrollView=findViewById(R.id.scrollview_vppid);
        checkBox=findViewById(R.id.ppcheckbox_id);
        privacytxt=findViewById(R.id.textprivacy_id);
        serverCallInterface= ClientAPI.getRetrofit().create(ServerCallInterface.class);
        storedPreferenceManager=StoredPreferenceManager.getInstance(RegisterActivity.this);
        et_fullName=findViewById(R.id.et_fullName);
        et_emailAddress=findViewById(R.id.et_emailAddress);
        et_Password=findViewById(R.id.et_Password);
        btn_login=findViewById(R.id.btn_login);
        layout_take_image=findViewById(R.id.layout_take_image);
        img_user=findViewById(R.id.img_user);
        btn_go_login=findViewById(R.id.btn_go_login);
        btn_googleRegister=findViewById(R.id.btn_googleRegister);

        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // If either storage permission is missing, a separate permission screen is started on top;
        // this screen keeps running underneath it.
        if (!hasPermissions(RegisterActivity.this, PERMISSIONS)) {
            Intent i = new Intent(RegisterActivity.this, StoragePermissionActivity.class);
            startActivity(i);
        }
        layout_take_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so a second tap cannot open a second picker; onActivityResult
                // re-enables it for every result.
                layout_take_image.setEnabled(false);
                if (!hasPermissions(RegisterActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(RegisterActivity.this, PERMISSIONS, PERMISSION_ALL);
                    // no activity result follows a permission request, so allow another tap
                    layout_take_image.setEnabled(true);
                } else {
                    selectPhoto();
                }
            }
        });

        btn_googleRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Google registration needs the privacy checkbox just like the last check of the
                // manual path.
                if(checkBox.isChecked()){
                startGoogleLogin();
                } else {
                    privacytxt.setError("privacy policy");
                    Toast.makeText(RegisterActivity.this, "Please Accept Privacy Policy", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_go_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so a double tap cannot start LoginActivity twice before finish() closes
                // this screen.
                btn_go_login.setEnabled(false);
                gotoLoginActivity();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("i",""+incall);
                incall=incall+1;
                // Disabled while validating; each failed check below re-enables it, and once a
                // request is sent it stays off until the Retrofit callback.
                btn_login.setEnabled(false);
                 name=et_fullName.getText().toString().trim();
                 email=et_emailAddress.getText().toString().trim();
                 password=et_Password.getText().toString();
               // Checks run in order and stop at the first failure, focusing and marking that
               // field; name and email are trimmed, the password is not.
               if(name.equals("")){

                   et_fullName.requestFocus();
                   et_fullName.setError("Enter name");
                   btn_login.setEnabled(true);
               }else if(email.equals("")){
                   et_emailAddress.requestFocus();
                   et_emailAddress.setError("Enter Email Address");
                   btn_login.setEnabled(true);
               }else if(!WeTravelConfig.isEmailValid(email)){
                   et_emailAddress.requestFocus();
                   et_emailAddress.setError("Email is not Valid");
                   btn_login.setEnabled(true);
               }else if(password.equals("")){
                   et_Password.requestFocus();
                   et_Password.setError("Enter Password");
                   btn_login.setEnabled(true);
               }else if(password.length()<=6){
                   et_Password.requestFocus();
                   et_Password.setError("Password length must be greater then 6");
                   btn_login.setEnabled(true);
               }else if(photo==null){
                   Toast.makeText(RegisterActivity.this, "select photo", Toast.LENGTH_SHORT).show();
                   btn_login.setEnabled(true);
               }else if(!checkBox.isChecked()){
                   Toast.makeText(RegisterActivity.this, "Please Accept Privacy Policy", Toast.LENGTH_SHORT).show();
                   privacytxt.setError("privacy policy");
                   btn_login.setEnabled(true);
               }else {
                   progressDialog = new ProgressDialog(RegisterActivity.this);
                   progressDialog.setMessage("Creating Account");
                   progressDialog.show();
                   OutputStream outStream = null;
                   // photo can be set while mediaFile is still null, for example when
                   // onActivityResult could not create the directory, so this second check catches
                   // that case.
                   if(mediaFile==null){
                       progressDialog.dismiss();
                       Toast.makeText(RegisterActivity.this, "select photo", Toast.LENGTH_SHORT).show();
                       btn_login.setEnabled(true);
                       return;
                   }
                   // Writes the bitmap to mediaFile as PNG at quality 100 although the name ends
                   // in .jpg; the upload itself sends the bitmap as Base64, not this file.
                   try {
                       outStream = new FileOutputStream(mediaFile);
                       photo.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                       outStream.close();
                   } catch (IOException e) {

                   }
                   // A status of 0 from NetworkUtil means no connection; the dialog and button are
                   // restored here because no Retrofit callback will run.
                   if (NetworkUtil.getConnectivityStatus(RegisterActivity.this) != 0) {
                       // "manualRegi" is the login type sent for form sign-ups, with following and
                       // followers counts starting at "0".
                       makeLoginOnServer(name, email, password,photo,"manualRegi","0","0");
                   } else {
                       progressDialog.dismiss();
                       btn_login.setEnabled(true);
                       NoInternetDialog noInternetDialog
                               = new NoInternetDialog(RegisterActivity.this);
                       noInternetDialog.show();
                   }

               }
            }
        });
        privacytxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the form for the policy frame and loads the policy fragment into it;
                // onBackPressed swaps them back.
                scrollView.setVisibility(View.GONE);
                webpp.setVisibility(View.VISIBLE);
                Fragment fragment=new privacypolicy();
                FragmentManager supportFragmentManager=getSupportFragmentManager();
                FragmentTransaction fragmentTransaction= supportFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameview_ppid,fragment);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Builds a client that asks for the account email and starts the sign-in activity with request
     * code 101, which onActivityResult passes to handleSignRequest.
     */
    private void startGoogleLogin(){
        GoogleSignInOptions signInOptions=new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient=GoogleSignIn.getClient(RegisterActivity.this,signInOptions);
        if (googleSignInClient!=null){
            // Signing out first clears the previously signed-in account, so the account chooser
            // appears on every attempt.
            googleSignInClient.signOut();
        }
        Intent signInIntent=googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent,101);
    }

    /**
     * finish() removes this screen so Back from the main screen does not return to registration.
     */
    private void gotoMainScreen(){
        Intent intent=new Intent(RegisterActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Also finishes this screen; used by the login link button and by Back from the form.
     */
    private void gotoLoginActivity(){
        Intent intent=new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens a chooser over an ACTION_GET_CONTENT image intent; the picked content URI returns to
     * onActivityResult under PICK_IMAGE.
     */
    private void selectPhoto() {

            Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
            mediaChooser.setType("image/*");

            Intent gallery = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            gallery.setType("image/*");
            // running the Intent.
            startActivityForResult(Intent.createChooser(mediaChooser, "Select Image"), PICK_IMAGE);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enabled for every result, including cancelled picks and Google results, so the image
        // area never stays locked.
        layout_take_image.setEnabled(true);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            if (imageUri != null)
                try {
                    InputStream inputStream = RegisterActivity.this.getContentResolver().openInputStream(imageUri);
                    photo = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // The directory sits under the app's internal files directory, e.g.
                    // <filesDir>/Android/data/<package>/Files; if it cannot be created the method
                    // returns with photo already set but mediaFile unchanged.
                    File file = new File(RegisterActivity.this.getApplicationContext().getFilesDir().getPath() + "/Android/data/" + RegisterActivity.this.getApplicationContext().getPackageName() + "/Files");
                    if (!file.exists()) {
                        if (!file.mkdirs())
                            return;
                    }
                    // A fixed name means each new pick points at the same file and overwrites it
                    // at registration.
                    mImageName = "WE_TRAVEL_user.jpg";
                    mediaFile = new File(file.getPath() + File.separator + mImageName);
                    photo_path = file.getPath() + File.separator + mImageName;

                    img_user.setImageBitmap(photo);
                    Log.d("path",photo_path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        } else if (requestCode == 101) {
            // This branch runs whatever the result code; a cancelled sign-in yields a failed task,
            // so handleSignRequest's ApiException branch dismisses this dialog.
            progressDialog = new ProgressDialog(RegisterActivity.this);
            progressDialog.setMessage("Creating Account");
            progressDialog.show();
            handleSignRequest(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    /**
     * Turns the sign-in result into a registration: with a photo URL the request waits until
     * Picasso delivers the picture, without one it is sent at once with a null bitmap.
     */
    private void handleSignRequest(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, skipping
            // registration.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            email = account.getEmail();
            name = account.getDisplayName();
            Log.d("email:",email);
            Log.d("name:",name);
            if (account.getPhotoUrl()!=null) {
                String photourl = account.getPhotoUrl().toString();
                if (photourl!=null){
                    // ask for a larger version of the profile picture; the field keeps the target,
                    // which Picasso holds only weakly
                    Picasso.get().load(photourl.replace("s96-c","s492-c")).into(photoTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (bitmap != null) {
                                photo = bitmap;
                                // Google registration sends an empty password, so
                                // makeLoginOnServer skips hashing and sends an empty string.
                                makeLoginOnServer(name,email,"",photo,"googleRegi","0","0");
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // On a failed image load the dialog closes and no registration request
                            // is made.
                            photo = null;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }else {
                photo=null;
                makeLoginOnServer(name,email,"",photo,"googleRegi","0","0");
            }
        } catch (ApiException e) {
            e.printStackTrace();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The name and email parameters shadow the fields of the same names. The bitmap is converted
     * to Base64 by WeTravelConfig, and the password is MD5-hashed only when non-empty. The call is
     * enqueued asynchronously, and Retrofit on Android delivers its callbacks on the main thread,
     * so they update views directly.
     */
    private void makeLoginOnServer(String name, String email, String password,Bitmap imagebit, String loginType,String followingintext,String followersinText) {
        String image=WeTravelConfig.ImagetoBase64String(imagebit);
        String pass="";
        if (!password.equals("")){
        pass= WeTravelConfig.MD5(password);
        }

        serverCallInterface.rgisterUser(name,email,pass,image,loginType,followingintext,followersinText).enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                // Button and dialog are restored before the outcome is checked, so every response
                // leaves the screen usable.
                btn_login.setEnabled(true);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.isSuccessful()){
                    RegistrationResponse registrationResponse=response.body();
                    if (registrationResponse!=null){
                      // Success is signalled by the message text, compared ignoring case; any
                      // other message is shown to the user in the snackbar below.
                      if (registrationResponse.getMessage().equalsIgnoreCase("Success")){
                            storedPreferenceManager.setUserName(name);
                            storedPreferenceManager.setUSER_EMAIL(email);
                            storedPreferenceManager.setLOGINTYPE(loginType);
                            storedPreferenceManager.setUSER_PROFILE_PIC(registrationResponse.getUserpic());
                            // Only Google registrations copy the follower and following counts,
                            // and only when followers is present; both arrive as strings and are
                            // parsed to ints.
                            if (loginType.equals("googleRegi")) {
                                if (registrationResponse.getFollowers() != null){
                                    storedPreferenceManager.setFOLLOWERS(Integer.parseInt(registrationResponse.getFollowers()));
                                    storedPreferenceManager.setFOLLOWING(Integer.parseInt(registrationResponse.getFollowing()));
                                }
                            }
                            gotoMainScreen();

                        }else {
                            // Builds a snackbar with empty text anchored to the Google button,
                            // clears its padding and inserts the inflated layout at index 0 to
                            // show the server's message.
                            Snackbar snackbar=Snackbar.make(btn_googleRegister,"",Snackbar.LENGTH_LONG);
                            View customview=getLayoutInflater().inflate(R.layout.registration_failed_layout,null);
                            TextView tvmsg=customview.findViewById(R.id.tvRegiFailedMsg);
                            tvmsg.setText(registrationResponse.getMessage());
                            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout)snackbar.getView() ;
                            snackbarLayout.setPadding(0,0,0,0) ;
                            snackbarLayout.addView(customview,0) ;
                            snackbar.show();

                        }

                    }else {
                        Toast.makeText(RegisterActivity.this, "response null", Toast.LENGTH_SHORT).show();


                    }
                }else {
                    // A non-2xx HTTP status ends here, showing only the status code.
                    Toast.makeText(RegisterActivity.this, "response failed: "+response.code(), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                // A network or conversion failure only restores the button and dialog; no message
                // is shown.
                btn_login.setEnabled(true);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            }
        });

    }



    /**
     * Returns false at the first permission not granted; with a null context, a null array or no
     * permissions at all it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
       // Back first closes the policy view; only from the form does it leave for LoginActivity.
       if (webpp.getVisibility()==View.VISIBLE){
           webpp.setVisibility(View.GONE);
           scrollView.setVisibility(View.VISIBLE);
       }else {
        gotoLoginActivity();
       }
    }
}
