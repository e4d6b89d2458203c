package com.selrerel.spcmobile2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrerel.spcmobile2.model.singleton.SPO;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ApiServer;

/**
 * What the tests share: the API stand-in on 127.0.0.1, which the app reaches only through the
 * spcmobile.server setting; the devices the way Robolectric offers them; waiting for AsyncTasks.
 */
public final class TestSupport {

    public static final String DEVICE_IMEI = "490154203237518";

    private static ApiServer server;
    private static int port;

    /**
     * The server, started once per sandbox (the app reads the address once) on the same port
     * after serverDown, and reseeded for every test; the app's static caches emptied.
     */
    public static ApiServer server() throws IOException {
        if (server == null) {
            server = ApiServer.start(port, Paths.get("stubs/server/seed.tsv"));
            port = server.port();
            System.setProperty("spcmobile.server", "http://127.0.0.1:" + port + "/api/v1/");
        } else {
            server.load(Paths.get("stubs/server/seed.tsv"));
        }
        FragmentKatalog.katalogDetail = null;
        FragmentProfile.dlrArray.clear();
        FragmentProfile.dealerSelected = 0;
        return server;
    }

    /** Until the next server(), nothing answers on the server's port. */
    public static void serverDown() {
        server.stop();
        server = null;
    }

    /** Signed in and the profile fetched, as ActivityLogin and MainActivity leave it. */
    public static Application signIn(String user, String password) throws Exception {
        Application app = device();
        assertEquals(200, SPO.login(app, user, password, DEVICE_IMEI).response);
        assertEquals(200, SPO.fetchProfile(app).response);
        return app;
    }

    /** A copy of a seeded user under another name and id, at other dealers; same password. */
    static void addUser(ApiServer server, String like, String username, String dealers) {
        Map<String, String> user = new LinkedHashMap<>(server.find("user", "username", like));
        user.putAll(Map.of("id", String.valueOf(100 + server.rows("user").size()), "username", username, "dealers", dealers));
        server.rows("user").add(user);
    }

    /** Permissions granted and the IMEI given by TelephonyManager. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(0, DEVICE_IMEI);
        return app;
    }

    /** Budi signed in, and the main screen up with his profile fetched. */
    static MainActivity signedInMain() throws Exception {
        signIn("budi", "budi123");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitForProfile(main, "Budi Santoso");
        return main;
    }

    /** Waits for the profile that MainActivity fetches on resume to show the user's name. */
    static void waitForProfile(Activity main, String fullname) {
        waitFor(() -> fullname.equals(text(main.findViewById(R.id.frame), R.id.name)));
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on real threads meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From here on, each AsyncTask started waits in the list until the test runs it. */
    static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks' background work here; their answers wait on the main looper. */
    static void runHeld(List<Runnable> held) {
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
    }

    /** Chooses a screen from the menu and has it shown at once, before anything else posted. */
    static void show(MainActivity main, int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** Runs the held tasks' work, then leaves for the profile before their answers are delivered. */
    static void leaveBeforeTheAnswers(MainActivity main, List<Runnable> held) {
        runHeld(held);
        show(main, R.id.action_profile);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view that shows this text, as a person would. */
    static void click(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        if (view == null) {
            throw new AssertionError("no view shows " + label);
        }
        view.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
