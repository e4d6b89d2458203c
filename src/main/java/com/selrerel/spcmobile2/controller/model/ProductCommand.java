/*
 * Maps the four product notification names onto ProductProxy calls: add takes a ProductVO body,
 * get an Integer, get-all no body, and set an ArrayList of ProductVO.
 */
package com.selrerel.spcmobile2.controller.model;

import com.selrerel.spcmobile2.model.proxy.ProductProxy;
import com.selrerel.spcmobile2.model.vo.ProductVO;

import java.util.ArrayList;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ProductCommand extends SimpleCommand{
	/**
	 * These are the names InitControllerCommand registers for this class; execute compares them
	 * with equals, so a sent name must match exactly, leading dot included.
	 */
	public final static String ADD_PRODUCT_CMD = ".addProductCommand";
	public final static String GET_PRODUCT_CMD = ".getProductCommand";
	public final static String GET_ALL_PRODUCT_CMD = ".getAllProductCommand";
	public final static String SET_PRODUCT_CMD = ".setProductCommand";
	
	@Override
	public void execute(INotification notification) {
		ProductProxy dProxy = (ProductProxy)facade.retrieveProxy("ProductProxy");
		if(notification.getName().equals(ADD_PRODUCT_CMD)){
			dProxy.addProduct((ProductVO)notification.getBody());
		}else if(notification.getName().equals(GET_PRODUCT_CMD)){
			dProxy.getProduct((Integer)notification.getBody());
		}else if(notification.getName().equals(GET_ALL_PRODUCT_CMD)){
			dProxy.getAllProduct();
		} else if (notification.getName().equals(SET_PRODUCT_CMD)) {
			dProxy.setListProduct((ArrayList<ProductVO>)notification.getBody());
		}
	}	
}
