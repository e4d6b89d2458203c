package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.click;
import static com.selrerel.spcmobile2.TestSupport.type;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selrerel.spcmobile2.controller.model.DealerCommand;
import com.selrerel.spcmobile2.controller.model.SaleCommand;
import com.selrerel.spcmobile2.model.singleton.SPO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.device();
    }

    @Test
    public void opensWithFormAndStartsPureMvc() {
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_loading).getVisibility());
        assertTrue(AppFacade.getInstance().hasCommand(DealerCommand.GET_ALL_DEALER_CMD));
        assertTrue(AppFacade.getInstance().hasCommand(SaleCommand.ADD_SALE_CMD));
        assertTrue(AppFacade.getInstance().hasProxy("ProductProxy"));
    }

    @Test
    public void signInOpensMainActivity() {
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);
        type(activity, R.id.ETusername, "budi");
        type(activity, R.id.ETpassword, "budi123");
        click(activity, "Sign In");

        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SPO.checkLogin(activity));
    }

    @Test
    public void aSignInAnsweredAfterTheScreenWasDestroyedStillOpensMainActivity() {
        ActivityController<ActivityLogin> screen = Robolectric.buildActivity(ActivityLogin.class).setup();
        ActivityLogin activity = screen.get();
        type(activity, R.id.ETusername, "budi");
        type(activity, R.id.ETpassword, "budi123");
        List<Runnable> held = TestSupport.holdTasks();
        click(activity, "Sign In");

        screen.pause().stop().destroy();
        TestSupport.runHeld(held);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersProblem() {
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);
        type(activity, R.id.ETusername, "budi");
        type(activity, R.id.ETpassword, "salah");
        click(activity, "Sign In");

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(SPO.checkLogin(activity));
    }

    @Test
    public void aSecondStartWhileSignedInGoesStraightOn() throws Exception {
        TestSupport.signIn("budi", "budi123");
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerServerVersionAsksForAnUpdate() throws Exception {
        server.rows("app").get(0).put("version", "11");
        TestSupport.signIn("budi", "budi123");
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Update", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
