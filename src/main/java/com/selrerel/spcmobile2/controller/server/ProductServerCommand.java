/*
 * Server command that defines four product API nodes, for the list, a single view, stock and
 * adding stock, each relative to mainURL; execute is empty.
 */
package com.selrerel.spcmobile2.controller.server;

import org.puremvc.java.interfaces.INotification;

public class ProductServerCommand extends BaseServerCommand {

	private final static String PRODUCTS_NODE = "product/index";
	private final static String PRODUCT_NODE = "product/view";
	private final static String STOCK_NODE = "product/stock";
	private final static String ADD_STOCK_NODE = "product/add-stock";

	@Override
	public void execute(INotification notification) {
	}
}
