package com.selrerel.spcmobile2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selrerel.spcmobile2.controller.model.DealerCommand;
import com.selrerel.spcmobile2.controller.model.SaleCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Test
    public void opensWithFormAndStartsPureMvc() {
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_loading).getVisibility());
        assertTrue(AppFacade.getInstance().hasCommand(DealerCommand.GET_ALL_DEALER_CMD));
        assertTrue(AppFacade.getInstance().hasCommand(SaleCommand.ADD_SALE_CMD));
        assertTrue(AppFacade.getInstance().hasProxy("ProductProxy"));
    }
}
