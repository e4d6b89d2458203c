package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.text;
import static com.selrerel.spcmobile2.TestSupport.type;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditProfileTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signIn("budi", "budi123");
    }

    @Test
    public void saveSendsTheEditedFieldsAndUploadsTheCameraPhoto() {
        ActivityEditProfile activity = Robolectric.setupActivity(ActivityEditProfile.class);
        assertEquals("Jl. Kenanga 12, Jakarta", ((android.widget.EditText) activity.findViewById(R.id.ETalamat)).getText().toString());
        type(activity, R.id.ETalamat, "Jl. Dahlia 9, Depok");
        type(activity, R.id.ETaccno, "5550001");

        activity.findViewById(R.id.btnPhoto).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, photo);

        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        Map<String, String> user = server.find("user", "username", "budi");
        assertEquals("Jl. Dahlia 9, Depok", user.get("alamat"));
        assertEquals("5550001", user.get("accno"));
        assertNotNull(server.avatar("7"));
        assertTrue(server.avatar("7").length > 0);
    }

    @Test
    public void backOnTheMainScreenTheProfileShowsTheEditAndTheFormKeepsIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_edit_profile);
        main.pause();
        ActivityEditProfile edit = Robolectric.buildActivity(ActivityEditProfile.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        type(edit, R.id.ETalamat, "Jl. Dahlia 9, Depok");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        main.resume();
        waitFor(() -> text(main.get().findViewById(R.id.frame), R.id.prof_alamat_txt).equals("Jl. Dahlia 9, Depok"));
        ActivityEditProfile again = Robolectric.setupActivity(ActivityEditProfile.class);
        assertEquals("Jl. Dahlia 9, Depok", text(again.getWindow().getDecorView(), R.id.ETalamat));
    }
}
