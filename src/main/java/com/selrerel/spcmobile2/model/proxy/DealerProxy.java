/*
 * Keeps an in-memory list of DealerVO objects and answers requests by broadcasting PureMVC
 * notifications: getDealer sends one entry under GET_DEALER, and getAllDealer sends the whole list
 * under GET_ALL_DEALER.
 */
package com.selrerel.spcmobile2.model.proxy;

import com.selrerel.spcmobile2.model.vo.DealerVO;

import java.util.ArrayList;

import org.puremvc.java.patterns.proxy.Proxy;

public class DealerProxy extends Proxy {
    public static final String NAME = "DealerProxy";
    public static final String GET_DEALER = "DealerProxy.getDealer";
    public static final String GET_ALL_DEALER = "DealerProxy.getAllDealer";

    private ArrayList<DealerVO> listDealer = new ArrayList<>();

    public DealerProxy() {
        super(NAME);
    }

    public void addDealer(DealerVO dealer) {
        listDealer.add(dealer);
    }

    /**
     * An index below 0 or at or beyond the list size makes ArrayList.get throw, and then no
     * notification is sent.
     */
    public void getDealer(int index) {
        DealerVO dealer = listDealer.get(index);
        super.sendNotification(GET_DEALER, dealer);
    }

    public void getAllDealer() {
        super.sendNotification(GET_ALL_DEALER, listDealer);
    }

    public void setListDealer(ArrayList<DealerVO> listDealer) {
        this.listDealer = listDealer;
    }
}
