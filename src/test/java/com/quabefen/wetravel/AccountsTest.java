package com.quabefen.wetravel;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.quabefen.wetravel.storage.StoredPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    StoredPreferenceManager preferences;

    @Before
    public void setUp() {
        TestSupport.server();
        preferences = StoredPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void logInWithRegisteredAccountOpensMainWithUserStored() throws Exception {
        String email = TestSupport.newEmail("Asha");
        TestSupport.register("Asha Rao", email, "secret123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.et_loginPassword)).setText("secret123");
        ((Button) login.findViewById(R.id.btn_doLogin)).performClick();
        TestSupport.idleUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, preferences.getUSER_EMAIL());
        assertEquals("Asha Rao", preferences.getUserName());
    }
}
