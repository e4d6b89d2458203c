/*
 * Holds NotificationVO objects in memory and publishes them through PureMVC notifications, one
 * entry under GET_NOTIFICATION or the whole list under GET_ALL_NOTIFICATION.
 */
package com.selrerel.spcmobile2.model.proxy;

import com.selrerel.spcmobile2.model.vo.NotificationVO;

import java.util.ArrayList;

import org.puremvc.java.patterns.proxy.Proxy;

public class NotificationProxy extends Proxy {
    public static final String NAME = "NotificationProxy";
    public static final String GET_NOTIFICATION = "NotificationProxy.getNotification";
    public static final String GET_ALL_NOTIFICATION = "NotificationProxy.getAllNotification";
    private ArrayList<NotificationVO> listNotification = new ArrayList<>();

    public NotificationProxy() {
        super(NAME);
    }

    public void addNotification(NotificationVO notification) {
        listNotification.add(notification);
    }

    public void getNotification(int index) {
        NotificationVO notification = listNotification.get(index);
        super.sendNotification(GET_NOTIFICATION, notification);
    }

    /**
     * The notification body is this proxy's own list, not a copy, so later addNotification calls
     * also show up in any reference a listener kept.
     */
    public void getAllNotification() {
        super.sendNotification(GET_ALL_NOTIFICATION, listNotification);
    }

    public void setListNotification(ArrayList<NotificationVO> listNotification) {
        this.listNotification = listNotification;
    }
}
