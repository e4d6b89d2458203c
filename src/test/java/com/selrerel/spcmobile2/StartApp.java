package com.selrerel.spcmobile2;

import android.app.Activity;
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

/**
 * The start: runs the app's launcher, ActivityLogin, under Robolectric and prints what its screen
 * shows. Its name keeps it out of the test run; start it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity activity = Robolectric.setupActivity(ActivityLogin.class);
        System.out.println(screen(activity));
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
