package com.selrerel.spcmobile2;

import static com.selrerel.spcmobile2.TestSupport.click;
import static com.selrerel.spcmobile2.TestSupport.type;
import static com.selrerel.spcmobile2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.selrerel.spcmobile2.controller.model.DealerCommand;
import com.selrerel.spcmobile2.controller.model.SaleCommand;
import com.selrerel.spcmobile2.model.singleton.SPO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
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
}
