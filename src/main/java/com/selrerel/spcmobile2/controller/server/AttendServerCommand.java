/*
 * Server command holding attend settings, check-in and check-out type codes, a distance limit,
 * picture size bounds, a preference key and its API node, with an empty execute.
 */
package com.selrerel.spcmobile2.controller.server;

import org.puremvc.java.interfaces.INotification;

public class AttendServerCommand extends BaseServerCommand {
	private final static String ATTEND_TYPE_PREF = "attendType";
	
	public final static int TYPE_CHECK_IN = 0;
	public final static int TYPE_CHECK_OUT = 1;
	public final static float MINIMUM_DISTANCE = 100;
	
	private final static int PICTURE_MAX_WIDTH = 300;
	private final static int PICTURE_MAX_HEIGHT = 300;
	
	private final static String ATTEND_API_NODES = "spo/attend";

	@Override
	public void execute(INotification notification) {
	}
}
