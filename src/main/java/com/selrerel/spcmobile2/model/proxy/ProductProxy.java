/*
 * Holds ProductVO objects in memory and publishes one of them, or the whole list, as a PureMVC
 * notification.
 */
package com.selrerel.spcmobile2.model.proxy;

import com.selrerel.spcmobile2.model.vo.ProductVO;

import java.util.ArrayList;

import org.puremvc.java.patterns.proxy.Proxy;

public class ProductProxy extends Proxy {
    public static final String NAME = "ProductProxy";
    public static final String GET_PRODUCT = "ProductProxy.getProduct";
    public static final String GET_ALL_PRODUCT = "ProductProxy.getAllProduct";
    private ArrayList<ProductVO> listProduct = new ArrayList<>();

    public ProductProxy() {
        super(NAME);
    }

    public void addProduct(ProductVO product) {
        listProduct.add(product);
    }

    public void getProduct(int index) {
        ProductVO product = listProduct.get(index);
        super.sendNotification(GET_PRODUCT, product);
    }

    public void getAllProduct(){
        super.sendNotification(GET_ALL_PRODUCT, listProduct);
    }

    /**
     * The given list is kept by reference, so a later addProduct also appends to the caller's
     * list; a null list makes later adds and gets throw NullPointerException.
     */
    public void setListProduct(ArrayList<ProductVO> listProduct) {
        this.listProduct = listProduct;
    }
}
