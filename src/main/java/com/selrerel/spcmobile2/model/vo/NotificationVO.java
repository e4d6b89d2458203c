/*
 * Mutable record of one notification, holding its timestamp, title, description, type strings, id
 * and status, with setters that return this so calls chain.
 */
package com.selrerel.spcmobile2.model.vo;

import org.joda.time.DateTime;

public class NotificationVO {

    /**
     * Joda DateTime, null until setDateTime is called.
     */
    private DateTime dateTime;

    private String description;

    private String title;

    private String type;

    private String typeHex;

    /**
     * Explicitly 0 until setId is called. The status field has no initializer, so it also starts
     * at 0 by Java's field default.
     */
    private int id = 0;

    private int status;

    public DateTime getDateTime() {
        return dateTime;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeHex() {
        return typeHex;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public NotificationVO setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    public NotificationVO setDescription(String description) {
        this.description = description;
        return this;
    }

    public NotificationVO setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationVO setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Stored exactly as given, with no check that the string is hex or non-null.
     */
    public NotificationVO setTypeHex(String typeHex) {
        this.typeHex = typeHex;
        return this;
    }

    public NotificationVO setId(int id) {
        this.id = id;
        return this;
    }

    public NotificationVO setStatus(int status) {
        this.status = status;
        return this;
    }
}
