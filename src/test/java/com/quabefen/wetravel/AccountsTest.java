/*
 * Robolectric tests of the account screens: login, registration by form and by Google, forgot
 * password and change password, all run against the server that TestSupport provides. Each test
 * fills fields and clicks on an activity, then waits for it to finish or for a view to appear. It
 * then checks the next started activity, the values in StoredPreferenceManager, and the server's
 * state through direct API calls. startMain pauses frame delivery, so any wait after it must use
 * await, which moves the looper clock, rather than TestSupport.idleUntil.
 */
package com.quabefen.wetravel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.quabefen.wetravel.dialogs.NoInternetDialog;
import com.quabefen.wetravel.model.RegistrationResponse;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Read after each flow to check what the app stored for the signed-in user.
     */
    StoredPreferenceManager preferences;

    @Before
    public void setUp() {
        // Called before any activity is built, so the server's base URL and outbox are ready for
        // the test.
        TestSupport.server();
        preferences = StoredPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // Granted up front, so the registration photo flow that needs storage goes ahead without a
        // permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void logInWithRegisteredAccountOpensMainWithUserStored() throws Exception {
        String email = TestSupport.newEmail("Asha");
        // The account exists on the server before the login screen is opened, so only the login
        // itself goes through the UI.
        TestSupport.register("Asha Rao", email, "secret123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.et_loginPassword)).setText("secret123");
        ((Button) login.findViewById(R.id.btn_doLogin)).performClick();
        // Login talks to the server off the main thread, so the test idles until the activity
        // finishes instead of checking at once.
        TestSupport.idleUntil(login::isFinishing);
        // getNextStartedActivity returns the first start, so this also requires MainActivity to be
        // the first activity the login opened.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, preferences.getUSER_EMAIL());
        assertEquals("Asha Rao", preferences.getUserName());
    }

    @Test
    public void registerWithGalleryPhotoCreatesAccountAndOpensMain() throws Exception {
        String email = TestSupport.newEmail("Meera");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The photo is picked before the form is filled and submitted, because registration
        // refuses to go on without one (see the check in the next test).
        pickPhoto(register);
        fillForm(register, "Meera Nair", email, "secret123");
        ((CheckBox) register.findViewById(R.id.ppcheckbox_id)).setChecked(true);
        register.findViewById(R.id.btn_login).performClick();
        // await is used here because the wait may involve MainActivity, whose endless animation
        // would keep an ordinary idle from returning.
        await(register::isFinishing);
        assertNotNull(nextStarted(register, MainActivity.class));
        assertEquals(email, preferences.getUSER_EMAIL());
        assertEquals("Meera Nair", preferences.getUserName());
        // "manualRegi" marks a form registration; the Google test below expects "googleRegi"
        // instead.
        assertEquals("manualRegi", preferences.getLOGINTYPE());
        // The API is called with the MD5 of the password, so the server must have received the
        // hashed form of "secret123".
        RegistrationResponse account = TestSupport.api().loginUser(email, WeTravelConfig.MD5("secret123")).execute().body();
        assertEquals("Success", account.getMessage());
        assertEquals(account.getUserpic(), preferences.getUSER_PROFILE_PIC());
        // The stored picture path is relative: joined to the server's base URL it fetches the
        // uploaded image.
        try (InputStream in = new URL(TestSupport.server().getBaseUrl() + account.getUserpic()).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            // 40 by 30 matches the bitmap made in pickPhoto, so the photo reached the server at
            // its original size.
            assertEquals(40, served.getWidth());
            assertEquals(30, served.getHeight());
        }
    }

    @Test
    public void registerChecksStopItWithTheirMessages() throws Exception {
        // Registered first, so that the last step reaches the server and gets the duplicate-email
        // answer.
        String taken = TestSupport.newEmail("Taken");
        TestSupport.register("Taken User", taken, "secret123");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View create = register.findViewById(R.id.btn_login);
        EditText name = register.findViewById(R.id.et_fullName);
        EditText email = register.findViewById(R.id.et_emailAddress);
        EditText password = register.findViewById(R.id.et_Password);
        // Each click fixes only the previous failure, so the checks are seen in order: name, email
        // format, password length, photo, privacy policy, network, server.
        create.performClick();
        assertEquals("Enter name", String.valueOf(name.getError()));
        fillForm(register, "Dev Shah", "dev.example.com", "secret123");
        create.performClick();
        assertEquals("Email is not Valid", String.valueOf(email.getError()));
        // "secret" has 6 characters, which the length check refuses.
        fillForm(register, "Dev Shah", taken, "secret");
        create.performClick();
        assertEquals("Password length must be greater then 6", String.valueOf(password.getError()));
        fillForm(register, "Dev Shah", taken, "secret123");
        create.performClick();
        // The first three checks set errors on fields, while the photo and policy checks report
        // through toasts.
        assertEquals("select photo", ShadowToast.getTextOfLatestToast());
        pickPhoto(register);
        create.performClick();
        assertEquals("Please Accept Privacy Policy", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.ppcheckbox_id)).setChecked(true);
        // offline: the no-internet dialog, and the form ready for another try
        ConnectivityManager connectivity = register.getSystemService(ConnectivityManager.class);
        // Kept so the real connection can be restored after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        create.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoInternetDialog);
        // Exactly one dialog is showing, so the offline click did not stack several no-internet
        // dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        // The create button stays enabled after the offline refusal, so the user can retry.
        assertTrue(create.isEnabled());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The OK button of the no-internet dialog dismisses it before the retry.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNontentOK).performClick();
        create.performClick();
        // The failure message view is only found in the activity once the server has answered.
        await(() -> register.findViewById(R.id.tvRegiFailedMsg) != null);
        assertEquals("This email is already registered",
                ((TextView) register.findViewById(R.id.tvRegiFailedMsg)).getText().toString());
        // A refused registration leaves the user on the form, with no MainActivity started.
        assertFalse(register.isFinishing());
        assertNull(nextStarted(register, MainActivity.class));
    }

    @Test
    public void googleSignInRegistersGoogleAccountAndHidesChangePassword() throws Exception {
        String email = TestSupport.newEmail("Kiran");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.ppcheckbox_id)).setChecked(true);
        // The policy box is ticked first, as in the form registration, before the Google button
        // starts sign-in for a result.
        register.findViewById(R.id.btn_googleRegister).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(register).getNextStartedActivityForResult();
        // The test expects the sign-in request under code 101.
        assertEquals(101, signIn.requestCode);
        // The sign-in result carries the account in extras named email, displayName and photoUrl;
        // the photo URL points at the test server so it can be fetched.
        Intent answer = new Intent().putExtra("email", email).putExtra("displayName", "Kiran Das")
                .putExtra("photoUrl", TestSupport.server().getBaseUrl() + "avatars/kiran=s96-c");
        shadowOf(register).receiveResult(signIn.intent, Activity.RESULT_OK, answer);
        await(register::isFinishing);
        Intent main = nextStarted(register, MainActivity.class);
        assertNotNull(main);
        assertEquals("googleRegi", preferences.getLOGINTYPE());
        assertEquals("Kiran Das", preferences.getUserName());
        // a Google account signs in again as itself: the stand-in keeps its name and photo
        RegistrationResponse account = TestSupport.api().rgisterUser("Other", email, "", "", "googleRegi", "0", "0")
                .execute().body();
        // Registering the same Google email again with the name "Other" still returns "Kiran Das",
        // so the server keeps the first name and photo.
        assertEquals("Kiran Das", account.getName());
        assertEquals("googleRegi", account.getLoginType());
        assertFalse(account.getUserpic().isEmpty());
        assertEquals(account.getUserpic(), preferences.getUSER_PROFILE_PIC());
        // The intent MainActivity was started with is reused, so it opens as it would after
        // registration.
        MainActivity mainActivity = startMain(main);
        NavigationView drawer = mainActivity.findViewById(R.id.navigation_home);
        // The change-password item is hidden for a Google account.
        assertFalse(drawer.getMenu().findItem(R.id.menuChangePass).isVisible());
    }

    @Test
    public void forgotPasswordMailsNewPasswordAndItsLogInLeadsToChangePassword() throws Exception {
        String email = TestSupport.newEmail("Lata");
        TestSupport.register("Lata Iyer", email, "secret123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgotPassword).performClick();
        // The forgot screen is built from the intent the login screen started, so it sees the same
        // extras.
        Intent forgotIntent = nextStarted(login, ForgotPasswordActivity.class);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, forgotIntent).setup().get();
        ((EditText) forgot.findViewById(R.id.et_emailAddressSend)).setText(email);
        forgot.findViewById(R.id.btnSendEmail).performClick();
        await(forgot::isFinishing);
        String newPassword = null;
        // The outbox holds one line per mail as "to=<email> password=<new>", and the loop keeps
        // the last line for this email.
        for (String line : Files.readAllLines(TestSupport.server().getOutbox().toPath())) {
            if (line.startsWith("to=" + email + " password=")) {
                // 9 is the length of "password=", so "to=a@x password=Xy7" yields "Xy7".
                newPassword = line.substring(line.indexOf("password=") + 9);
            }
        }
        assertNotNull(newPassword);
        ((EditText) login.findViewById(R.id.et_loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.et_loginPassword)).setText(newPassword);
        // The login screen from before is reused, now with the mailed password.
        login.findViewById(R.id.btn_doLogin).performClick();
        await(login::isFinishing);
        // nextStarted skips the forgot-password start left in the queue earlier and finds the
        // change-password screen.
        Intent change = nextStarted(login, ChangePasswordActivity.class);
        assertNotNull(change);
        ChangePasswordActivity changePassword = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        // Reached after a mailed password, the change screen offers a skip; the drawer test below
        // expects it hidden.
        assertEquals(View.VISIBLE, changePassword.findViewById(R.id.tvSkipChangePass).getVisibility());
    }

    @Test
    public void changePasswordFromDrawerRefusesMismatchAndChangesItOnServer() throws Exception {
        // signIn returns the email of the user it created and signed in, so MainActivity opens
        // with an empty intent.
        String email = TestSupport.signIn("Ravi Kumar", "oldpass123");
        MainActivity main = startMain(new Intent());
        NavigationView drawer = main.findViewById(R.id.navigation_home);
        // Menu actions are triggered directly, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.menuChangePass, 0);
        Intent intent = nextStarted(main, ChangePasswordActivity.class);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        assertEquals(View.GONE, change.findViewById(R.id.tvSkipChangePass).getVisibility());
        EditText confirm = change.findViewById(R.id.et_newConPassword);
        Button button = change.findViewById(R.id.btnChangePass);
        ((EditText) change.findViewById(R.id.et_newPassword)).setText("newpass456");
        // Differs from the new password by its last digit, so only the confirm check fails.
        confirm.setText("newpass457");
        button.performClick();
        assertEquals("Confirm password is not correct", String.valueOf(confirm.getError()));
        // After a mismatch the confirm field is also emptied, so the user must type it again.
        assertEquals("", confirm.getText().toString());
        confirm.setText("newpass456");
        button.performClick();
        await(() -> change.findViewById(R.id.tvRegiFailedMsg) != null);
        assertEquals("Password changed!", ((TextView) change.findViewById(R.id.tvRegiFailedMsg)).getText().toString());
        // Both logins use the MD5 form, so the server now takes only the new password.
        assertEquals("Success", TestSupport.api().loginUser(email, WeTravelConfig.MD5("newpass456")).execute().body().getMessage());
        assertEquals("Wrong email or password",
                TestSupport.api().loginUser(email, WeTravelConfig.MD5("oldpass123")).execute().body().getMessage());
    }

    /** Taps the photo and answers the image chooser with a 40x30 picture made here. */
    static void pickPhoto(RegisterActivity register) throws Exception {
        // The photo area opens a chooser for a result, which is answered below instead of being
        // shown.
        register.findViewById(R.id.layout_take_image).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A fixed 40 by 30 size lets the registration test recognise this picture on the server.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(register.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer is a file URI in the cache directory, which the activity reads as a gallery
        // pick.
        shadowOf(register).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * MainActivity's location icon pulses without end, and Robolectric steps view animations on
     * each frame, so idle() would never end once it exists: from here on frames come only as the
     * clock moves (await).
     */
    static MainActivity startMain(Intent intent) {
        // Stays paused for the rest of the test, so later waits use await.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Like TestSupport.idleUntil, moving the clock a frame at a time (for when MainActivity exists). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, separate from the looper's clock that idleFor moves.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting on the main looper", System.currentTimeMillis() < end);
            // Moving the looper clock by 20 ms lets one frame and any posted work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep lets work on other threads, such as server calls, progress between
            // frames; with 20 ms per round the wait gives up after about 500 rounds at most.
            Thread.sleep(20);
        }
    }

    /**
     * Sets all three fields each time, so earlier values never carry into a later attempt.
     */
    static void fillForm(RegisterActivity register, String name, String email, String password) {
        ((EditText) register.findViewById(R.id.et_fullName)).setText(name);
        ((EditText) register.findViewById(R.id.et_emailAddress)).setText(email);
        ((EditText) register.findViewById(R.id.et_Password)).setText(password);
    }

    /** The first activity of that class the activity started since the last look, or null. */
    static Intent nextStarted(Activity activity, Class<?> type) {
        Intent intent;
        // Each call takes starts off the queue, so starts of other classes are dropped and a later
        // call won't see them.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Starts without an explicit component, such as chooser or implicit intents, never
            // match.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        // Null when the queue empties without a match, which the tests use to show no such start
        // happened.
        return null;
    }
}
