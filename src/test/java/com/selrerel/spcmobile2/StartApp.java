package com.selrerel.spcmobile2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/**
 * The start: runs the API stand-in (seeded) and the app's launcher, ActivityLogin, under
 * Robolectric and prints what its screen shows. Given spcmobile.user and spcmobile.password, it
 * signs in and prints the screen it reaches after the profile fetch, or the toast of a refused
 * sign-in. Its name keeps it out of the test run; start it with
 * {@code mvn -q test -Dtest=StartApp [-Dspcmobile.user=budi -Dspcmobile.password=budi123]}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = TestSupport.server();
        TestSupport.device();
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        System.out.println(screen(login));

        String user = System.getProperty("spcmobile.user");
        if (user == null) {
            return;
        }
        TestSupport.type(login, R.id.ETusername, user);
        TestSupport.type(login, R.id.ETpassword, System.getProperty("spcmobile.password", ""));
        TestSupport.click(login, "Sign In");
        TestSupport.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        if (!login.isFinishing()) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }

        Intent next = shadowOf(login).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String name = server.find("user", "username", user).get("fullname");
        TestSupport.waitFor(() -> name.equals(TestSupport.text(main.findViewById(R.id.frame), R.id.name))
                || ShadowToast.getLatestToast() != null);
        System.out.println(screen(main));
    }

    /** The activity's name, then each visible text: [field], (button), <spinner choice>. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append("\n  [").append(field.length() > 0 ? field.getText() : field.getHint()).append(']');
        } else if (view instanceof Button) {
            out.append("\n  (").append(((Button) view).getText()).append(')');
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof Spinner) {
            out.append("\n  <").append(((Spinner) view).getSelectedItem()).append('>');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
