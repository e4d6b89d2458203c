/*
 * Registers one proxy per entity, dealer, notification, product and sale, with the facade so the
 * model commands can reach them.
 */
package com.selrerel.spcmobile2.controller;

import com.selrerel.spcmobile2.model.proxy.DealerProxy;
import com.selrerel.spcmobile2.model.proxy.NotificationProxy;
import com.selrerel.spcmobile2.model.proxy.ProductProxy;
import com.selrerel.spcmobile2.model.proxy.SaleProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class InitModelCommand extends SimpleCommand {
    @Override
    public void execute(INotification notification) {
    	// The model commands fetch these with retrieveProxy("DealerProxy") and similar literal
    	// names, so each proxy's registered name has to equal that string.
    	facade.registerProxy(new DealerProxy());
    	facade.registerProxy(new NotificationProxy());
    	facade.registerProxy(new ProductProxy());
    	facade.registerProxy(new SaleProxy());
    }
}
