/*
 * Checks that AppFacade.startup wires each model command to its proxy. Sending an add command with
 * a value object, then the matching get-all command, must make the proxy broadcast a list holding
 * exactly that object. A mediator registered for the four get-all notifications records the body
 * of each one it hears, keyed by notification name.
 */
package com.selrerel.spcmobile2.controller;

import static org.junit.Assert.assertEquals;

import com.selrerel.spcmobile2.AppFacade;
import com.selrerel.spcmobile2.controller.model.DealerCommand;
import com.selrerel.spcmobile2.controller.model.NotificationCommand;
import com.selrerel.spcmobile2.controller.model.ProductCommand;
import com.selrerel.spcmobile2.controller.model.SaleCommand;
import com.selrerel.spcmobile2.model.proxy.DealerProxy;
import com.selrerel.spcmobile2.model.proxy.NotificationProxy;
import com.selrerel.spcmobile2.model.proxy.ProductProxy;
import com.selrerel.spcmobile2.model.proxy.SaleProxy;
import com.selrerel.spcmobile2.model.vo.DealerVO;
import com.selrerel.spcmobile2.model.vo.NotificationVO;
import com.selrerel.spcmobile2.model.vo.ProductVO;
import com.selrerel.spcmobile2.model.vo.SaleVO;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupCommandTest {

    @Test
    public void eachModelCommandAddsAndAnswersThroughItsProxy() {
        AppFacade facade = AppFacade.getInstance();
        facade.startup(null);
        Map<String, Object> heard = new HashMap<>();
        // The mediator keeps only the latest body per name. Each case reads its own name right
        // after sending, so a later case cannot hide an earlier result.
        facade.registerMediator(new Mediator("Listener") {
            @Override
            public String[] listNotificationInterests() {
                return new String[]{DealerProxy.GET_ALL_DEALER, NotificationProxy.GET_ALL_NOTIFICATION,
                        ProductProxy.GET_ALL_PRODUCT, SaleProxy.GET_ALL_SALE};
            }

            @Override
            public void handleNotification(INotification notification) {
                heard.put(notification.getName(), notification.getBody());
            }
        });

        // Each row holds the add command, the get-all command, the notification the proxy answers
        // with, and the value object to add.
        Object[][] cases = {
                {DealerCommand.ADD_DEALER_CMD, DealerCommand.GET_ALL_DEALER_CMD, DealerProxy.GET_ALL_DEALER, new DealerVO().setId(4)},
                {NotificationCommand.ADD_NOTIFICATION_CMD, NotificationCommand.GET_ALL_NOTIFICATION_CMD,
                        NotificationProxy.GET_ALL_NOTIFICATION, new NotificationVO().setId(101)},
                {ProductCommand.ADD_PRODUCT_CMD, ProductCommand.GET_ALL_PRODUCT_CMD, ProductProxy.GET_ALL_PRODUCT, new ProductVO().setId(1)},
                {SaleCommand.ADD_SALE_CMD, SaleCommand.GET_ALL_SALE_CMD, SaleProxy.GET_ALL_SALE, new SaleVO().setImei("353325101234569")},
        };
        for (Object[] c : cases) {
            facade.sendNotification((String) c[0], c[3]);
            facade.sendNotification((String) c[1]);
            // Equality with a singletonList means the proxy held no other item at this point. The
            // answer must also arrive within sendNotification itself, since nothing is awaited.
            assertEquals(Collections.singletonList(c[3]), heard.get(c[2]));
        }
    }
}
