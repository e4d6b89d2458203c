/*
 * Holds SaleVO objects in memory and sends one of them, or the whole list, to PureMVC listeners as
 * a notification.
 */
package com.selrerel.spcmobile2.model.proxy;

import com.selrerel.spcmobile2.model.vo.SaleVO;

import java.util.ArrayList;

import org.puremvc.java.patterns.proxy.Proxy;

public class SaleProxy extends Proxy {
    public static final String NAME = "SaleProxy";
    public static final String GET_SALE = "SaleProxy.getSale";
    public static final String GET_ALL_SALE = "SaleProxy.getAllSale";
    private ArrayList<SaleVO> listSale = new ArrayList<>();

    public SaleProxy() {
        super(NAME);
    }

    public void addSale(SaleVO sale) {
        listSale.add(sale);
    }

    /**
     * An index below 0 or at or beyond the list size throws IndexOutOfBoundsException, and then
     * nothing is sent.
     */
    public void getSale(int index) {
        SaleVO sale = listSale.get(index);
        super.sendNotification(GET_SALE, sale);
    }

    public void getAllSale() {
        super.sendNotification(GET_ALL_SALE, listSale);
    }

    public void setListSale(ArrayList<SaleVO> listSale) {
        this.listSale = listSale;
    }
}
