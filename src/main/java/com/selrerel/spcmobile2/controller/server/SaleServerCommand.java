/*
 * Server command declaring the sales view, imeitype and submit API nodes, relative to mainURL,
 * with an execute that does nothing.
 */
package com.selrerel.spcmobile2.controller.server;

import org.puremvc.java.interfaces.INotification;

public class SaleServerCommand extends BaseServerCommand {

	private final static String VIEW_API_NODES = "sales/view";
	private final static String IMEITYPE_API_NODES = "sales/imeitype";
	private final static String SUBMIT_API_NODES = "sales/submit";

	@Override
	public void execute(INotification notification) {
	}
}
