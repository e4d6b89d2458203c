/*
 * Server command that names the "notification/check" API node and has an empty execute.
 */
package com.selrerel.spcmobile2.controller.server;

import org.puremvc.java.interfaces.INotification;

public class NotifServerCommand extends BaseServerCommand {
	
	private final static String NOTIFICATION_API_NODES = "notification/check";
	
	@Override
	public void execute(INotification notification) {
	}
}
