/*
 * Mutable record of one sale, linking a DealerVO and a ProductVO with a price, IMEI, timestamp,
 * status and two ids. Setters return this so calls chain.
 */
package com.selrerel.spcmobile2.model.vo;

import org.joda.time.DateTime;

public class SaleVO {

    private DateTime dateTime;

    /**
     * Holds references to the dealer and product objects rather than copies, so later edits to
     * them are seen through this sale.
     */
    private DealerVO dealer;

    /**
     * The local id starts at 0. The separate serverId field also defaults to 0 until setServerId
     * is called.
     */
    private int id = 0;

    private int price;

    private int serverId;

    private int status;

    private String imei;

    private ProductVO product;

    public DateTime getDateTime() {
        return dateTime;
    }

    public DealerVO getDealer() {
        return dealer;
    }

    public int getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public int getServerId() {
        return serverId;
    }

    public int getStatus() {
        return status;
    }

    public String getImei() {
        return imei;
    }

    public ProductVO getProduct() {
        return product;
    }

    public SaleVO setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    public SaleVO setDealer(DealerVO dealer) {
        this.dealer = dealer;
        return this;
    }

    public SaleVO setId(int id) {
        this.id = id;
        return this;
    }

    public SaleVO setPrice(int price) {
        this.price = price;
        return this;
    }

    public SaleVO setServerId(int serverId) {
        this.serverId = serverId;
        return this;
    }

    public SaleVO setStatus(int status) {
        this.status = status;
        return this;
    }

    /**
     * The IMEI is kept as a String, so leading zeros survive, and no length or digit check is
     * done.
     */
    public SaleVO setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public SaleVO setProduct(ProductVO product) {
        this.product = product;
        return this;
    }
}
