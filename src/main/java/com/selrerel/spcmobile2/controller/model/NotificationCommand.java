/*
 * Routes the add, get, get-all and set notification names to NotificationProxy, using the
 * notification's body as the argument to the chosen proxy method.
 */
package com.selrerel.spcmobile2.controller.model;

import com.selrerel.spcmobile2.model.proxy.NotificationProxy;
import com.selrerel.spcmobile2.model.vo.NotificationVO;

import java.util.ArrayList;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class NotificationCommand extends SimpleCommand {
	public final static String ADD_NOTIFICATION_CMD = ".addNotificationCommand";
	public final static String GET_NOTIFICATION_CMD = ".getNotificationCommand";
	public final static String GET_ALL_NOTIFICATION_CMD = ".getAllNotificationCommand";
	public final static String SET_NOTIFICATION_CMD = ".setNotificationCommand";
	
	@Override
	public void execute(INotification notification) {
		// A body of the wrong type makes the matching cast throw ClassCastException; a name
		// matching none of the four constants falls through and does nothing.
		NotificationProxy dProxy = (NotificationProxy)facade.retrieveProxy("NotificationProxy");
		if(notification.getName().equals(ADD_NOTIFICATION_CMD)){
			dProxy.addNotification((NotificationVO)notification.getBody());
		}else if(notification.getName().equals(GET_NOTIFICATION_CMD)){
			dProxy.getNotification((Integer)notification.getBody());
		}else if(notification.getName().equals(GET_ALL_NOTIFICATION_CMD)){
			dProxy.getAllNotification();
		} else if (notification.getName().equals(SET_NOTIFICATION_CMD)) {
			// The cast to ArrayList<NotificationVO> is unchecked, so a wrong element type only
			// fails later, where an element is used as a NotificationVO.
			dProxy.setListNotification((ArrayList<NotificationVO>)notification.getBody());
		}
	}
}
