package com.quabefen.wetravel;

import android.graphics.Bitmap;
import android.os.Looper;

import com.quabefen.wetravel.model.Place;

import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import wetravelserver.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in, started once per Robolectric sandbox on a free port
 * with ClientAPI pointed at it (before ClientAPI is first loaded), the host's Picasso provider, and
 * waiting on the main looper for the server's answers.
 */
public final class TestSupport {
    private static StandInServer server;
    private static int counter;

    private TestSupport() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer().start(0, Files.createTempDirectory("wetravel-server").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("wetravel.baseurl", server.getBaseUrl());
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    public static ServerCallInterface api() {
        server();
        return ClientAPI.getRetrofit().create(ServerCallInterface.class);
    }

    /** A fresh e-mail address for this run. */
    public static synchronized String newEmail(String name) {
        return name.toLowerCase() + (++counter) + "." + System.nanoTime() + "@example.com";
    }

    /** Registers a manual account on the stand-in through the app's own interface. */
    public static void register(String name, String email, String password) throws IOException {
        String message = api().rgisterUser(name, email, WeTravelConfig.MD5(password), "", "manualRegi", "0", "0")
                .execute().body().getMessage();
        assertTrue(message, "Success".equalsIgnoreCase(message));
    }

    /**
     * Registers a manual account on the stand-in and stores it on the device as LoginActivity does
     * after a log-in; returns its e-mail address.
     */
    public static String signIn(String name, String password) throws IOException {
        String email = newEmail(name.split(" ")[0]);
        register(name, email, password);
        StoredPreferenceManager preferences = StoredPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUserName(name);
        preferences.setUSER_EMAIL(email);
        preferences.setLOGINTYPE("manualRegi");
        preferences.setUSER_PROFILE_PIC("");
        preferences.setFOLLOWERS(0);
        preferences.setFOLLOWING(0);
        return email;
    }

    /** A small photo as the app sends it (Base64). */
    public static String photo() {
        return WeTravelConfig.ImagetoBase64String(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /** Posts a place on the stand-in through the app's interface and returns its postID. */
    public static String addPlace(String email, String name, String category, double lat, double lon, String photo) throws IOException {
        assertTrue(api().addPlaceOnServer(name, name + " area", "City", "Country", String.valueOf(lat),
                String.valueOf(lon), category, "Winter", "No Fees", name + " detail", email, photo).execute().body().isMessageSuccess());
        for (Place p : api().getAllPlaces().execute().body()) {
            if (p.getPlaceName().equals(name)) return p.getPostID();
        }
        throw new AssertionError(name);
    }

    /** Idles the main looper until the condition holds (server answers arrive on it), 10 s at most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
