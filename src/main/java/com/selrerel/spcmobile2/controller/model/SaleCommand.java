/*
 * Forwards sale notifications to SaleProxy, selecting addSale, getSale, getAllSale or setListSale
 * by notification name and passing the body, cast to the type that method takes.
 */
package com.selrerel.spcmobile2.controller.model;

import com.selrerel.spcmobile2.model.proxy.SaleProxy;
import com.selrerel.spcmobile2.model.vo.SaleVO;

import java.util.ArrayList;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class SaleCommand extends SimpleCommand{
	public final static String ADD_SALE_CMD = ".addSaleCommand";
	public final static String GET_SALE_CMD = ".getSaleCommand";
	public final static String GET_ALL_SALE_CMD = ".getAllSaleCommand";
	public final static String SET_SALE_CMD = ".setSaleCommand";
	
	@Override
	public void execute(INotification notification) {
		// The four constants differ, so at most one proxy call is made per notification, and the
		// get-all branch ignores the body.
		SaleProxy dProxy = (SaleProxy)facade.retrieveProxy("SaleProxy");
		if(notification.getName().equals(ADD_SALE_CMD)){
			dProxy.addSale((SaleVO)notification.getBody());
		}else if(notification.getName().equals(GET_SALE_CMD)){
			dProxy.getSale((Integer)notification.getBody());
		}else if(notification.getName().equals(GET_ALL_SALE_CMD)){
			dProxy.getAllSale();
		} else if (notification.getName().equals(SET_SALE_CMD)) {
			dProxy.setListSale((ArrayList<SaleVO>)notification.getBody());
		}
	}	
}
