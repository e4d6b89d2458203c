/*
 * Server command holding three preference keys, for the logged-in flag, the login token and isTL,
 * and four spo API nodes for login, profile, password change and avatar upload; execute is empty.
 */
package com.selrerel.spcmobile2.controller.server;

import org.puremvc.java.interfaces.INotification;

public class SpoServerCommand extends BaseServerCommand {
	
	private final static String IS_LOGGED_IN_PREF = "isLoggedIn";
	private final static String TOKEN_PREF = "loginToken";
	private final static String IS_TL_PREF = "isTL";
	
	private final static String LOGIN_API_NODES = "spo/login";
	private final static String PROFILE_API_NODES = "spo/profile";
	private final static String CHANGE_PASSWORD_API_NODES = "spo/change-password";
	private final static String UPLOAD_AVATAR_API_NODES = "spo/upload-avatar";
	
	@Override
	public void execute(INotification notification) {
	}
}
