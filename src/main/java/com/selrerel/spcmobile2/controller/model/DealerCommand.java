/*
 * Dispatches the four dealer notification names to DealerProxy: the name picks the proxy method
 * and the notification body supplies its argument, a DealerVO, an Integer, nothing, or an
 * ArrayList of DealerVO.
 */
package com.selrerel.spcmobile2.controller.model;

import com.selrerel.spcmobile2.model.proxy.DealerProxy;
import com.selrerel.spcmobile2.model.vo.DealerVO;

import java.util.ArrayList;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class DealerCommand extends SimpleCommand{
	public final static String ADD_DEALER_CMD = ".addDealerCommand";
	public final static String GET_DEALER_CMD = ".getDealerCommand";
	public final static String GET_ALL_DEALER_CMD = ".getAllDealerCommand";
	public final static String SET_DEALER_CMD = ".setDealerCommand";
	
	@Override
	public void execute(INotification notification) {
		// The proxy is fetched before the name is checked; if none was registered as
		// "DealerProxy", the matching branch fails on a null reference.
		DealerProxy dProxy = (DealerProxy)facade.retrieveProxy("DealerProxy");
		if(notification.getName().equals(ADD_DEALER_CMD)){
			dProxy.addDealer((DealerVO)notification.getBody());
		}else if(notification.getName().equals(GET_DEALER_CMD)){
			dProxy.getDealer((Integer)notification.getBody());
		}else if(notification.getName().equals(GET_ALL_DEALER_CMD)){
			dProxy.getAllDealer();
		} else if (notification.getName().equals(SET_DEALER_CMD)) {
			dProxy.setListDealer((ArrayList<DealerVO>)notification.getBody());
		}
	}	
}
