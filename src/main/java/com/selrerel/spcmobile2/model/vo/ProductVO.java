/*
 * Mutable product record with a description, type, name, id, two incentive amounts and a stok
 * count. Each setter returns this, so a product can be built in one chained expression.
 */
package com.selrerel.spcmobile2.model.vo;

public class ProductVO {

    private String _description;

    private String _type;

    private String _name;

    private int _id;

    /**
     * The incentive, incentiveDealer and stok fields are ints that default to 0, and no setter
     * rejects negative values.
     */
    private int _incentive;

    private int _incentiveDealer;

    private int _stok;

    public String getDescription() {
        return _description;
    }

    public String getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public int getId() {
        return _id;
    }

    public int getIncentive() {
        return _incentive;
    }

    public int getIncentiveDealer() {
        return _incentiveDealer;
    }

    public int getStok() {
        return _stok;
    }

    public ProductVO setDescription(String _description) {
        this._description = _description;
        return this;
    }

    public ProductVO setType(String _type) {
        this._type = _type;
        return this;
    }

    public ProductVO setName(String _name) {
        this._name = _name;
        return this;
    }

    public ProductVO setId(int _id) {
        this._id = _id;
        return this;
    }

    public ProductVO setIncentive(int _incentive) {
        this._incentive = _incentive;
        return this;
    }

    public ProductVO setIncentiveDealer(int _incentiveDealer) {
        this._incentiveDealer = _incentiveDealer;
        return this;
    }

    /**
     * Overwrites the count outright. There is no increment or decrement helper, so callers compute
     * the new total themselves.
     */
    public ProductVO setStok(int _stok) {
        this._stok = _stok;
        return this;
    }
}
