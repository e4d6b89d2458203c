/*
 * Maps sixteen notification names, four each for dealers, notifications, products and sales, onto
 * the four command classes in controller.model. Each registration passes a constructor reference,
 * so the facade builds a new command object for every notification it dispatches, and that object
 * then branches on the notification's name to pick the add, get, get-all or set action.
 */
package com.selrerel.spcmobile2.controller;

import com.selrerel.spcmobile2.controller.model.DealerCommand;
import com.selrerel.spcmobile2.controller.model.NotificationCommand;
import com.selrerel.spcmobile2.controller.model.ProductCommand;
import com.selrerel.spcmobile2.controller.model.SaleCommand;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class InitControllerCommand extends SimpleCommand {
    @Override
    public void execute(INotification notification) {
    	registerModelCommand();
    }
    
    private void registerModelCommand() {
    	// These commands look up their proxies by name when they run, so the proxies registered by
    	// InitModelCommand have to exist before any of these names is sent; registering a name
    	// again replaces its earlier mapping.
    	facade.registerCommand(DealerCommand.ADD_DEALER_CMD, DealerCommand::new);
    	facade.registerCommand(DealerCommand.GET_DEALER_CMD, DealerCommand::new);
    	facade.registerCommand(DealerCommand.GET_ALL_DEALER_CMD, DealerCommand::new);
    	facade.registerCommand(DealerCommand.SET_DEALER_CMD, DealerCommand::new);
    	
    	facade.registerCommand(NotificationCommand.ADD_NOTIFICATION_CMD, NotificationCommand::new);
    	facade.registerCommand(NotificationCommand.GET_NOTIFICATION_CMD, NotificationCommand::new);
    	facade.registerCommand(NotificationCommand.GET_ALL_NOTIFICATION_CMD, NotificationCommand::new);
    	facade.registerCommand(NotificationCommand.SET_NOTIFICATION_CMD, NotificationCommand::new);
    	
    	facade.registerCommand(ProductCommand.ADD_PRODUCT_CMD, ProductCommand::new);
    	facade.registerCommand(ProductCommand.GET_PRODUCT_CMD, ProductCommand::new);
    	facade.registerCommand(ProductCommand.GET_ALL_PRODUCT_CMD, ProductCommand::new);
    	facade.registerCommand(ProductCommand.SET_PRODUCT_CMD, ProductCommand::new);
    	
    	facade.registerCommand(SaleCommand.ADD_SALE_CMD, SaleCommand::new);
    	facade.registerCommand(SaleCommand.GET_SALE_CMD, SaleCommand::new);
    	facade.registerCommand(SaleCommand.GET_ALL_SALE_CMD, SaleCommand::new);
    	facade.registerCommand(SaleCommand.SET_SALE_CMD, SaleCommand::new);
    }
}
