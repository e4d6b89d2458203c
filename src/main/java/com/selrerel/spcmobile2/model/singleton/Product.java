/*
 * Models a product and exchanges its data with the server. fetchDetail loads the name,
 * description, type and both incentives from the product view endpoint and records the product in
 * the local database through DatabaseHandler. fetchStock reads a dealer's stock count, and
 * addStock posts a quantity to add. Each network call sends the user's token from SPO, which is
 * read through the stored context. Parcelable carries the id, name, description and both
 * incentives, but not the type, the stock or the context.
 */
package com.selrerel.spcmobile2.model.singleton;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrerel.spcmobile2.helper.DatabaseHandler;
import com.selrerel.spcmobile2.helper.ServerAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Product implements Parcelable {

    private static final String ADD_STOCK_NODE = "product/add-stock";
    private static final String PRODUCT_NODE = "product/view";
    private static final String STOCK_NODE = "product/stock";

    private String
            _description,
            _name,
            _type;

    /**
     * _stok starts at 0 in every constructor and changes only through fetchStock or setStok.
     */
    private int _id, _incentive, _incentiveDealer, _stok;

    private Context _context;

    public Product(Context context, int id){
        _context = context;
        _id = id;
        _stok = 0;
    }

    public Product(Context context, int id, String name, int incentive, int incentiveDealer) {
        this(context, id);
        _name = name;
        _incentive = incentive;
        _incentiveDealer = incentiveDealer;
        _stok = 0;
    }

    public Product(Context context, int ID, String name, String type, String desc){
        this(context,ID);
        _name = name;
        _type = type;
        _description = desc;
    }

    /**
     * Reads fields in the order writeToParcel writes them; _context and _type are left null, and
     * setContext supplies a context for the network calls.
     */
    protected Product(Parcel in) {
        _id = in.readInt();
        _name = in.readString();
        _description = in.readString();
        _incentive = in.readInt();
        _incentiveDealer = in.readInt();
        _stok = 0;
    }

    public ServerAPI.Result addStock(int dealerId, int qty) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SPO.getToken(_context));
        params.put("id", String.valueOf(_id));
        params.put("dealerId", String.valueOf(dealerId));
        params.put("qty", String.valueOf(qty));

        // On 200 the result holds the body's "stock" value; unlike fetchStock, this method leaves
        // _stok unchanged.
        ServerAPI.Result res = ServerAPI.post(ADD_STOCK_NODE, params);

        if(res.response == 200){
            res.result = new JSONObject(res.body).getInt("stock");
        }

        return res;
    }

    public ServerAPI.Result fetchDetail() throws Exception {
        return fetchDetail(false);
    }

    public ServerAPI.Result fetchDetail(boolean isUpdate) throws Exception {
        HashMap<String, String> params = new HashMap<>();

        params.put("token", SPO.getToken(_context));
        params.put("id", String.valueOf(_id));

        ServerAPI.Result res = ServerAPI.get(PRODUCT_NODE, params);
        // Any other status leaves the fields as they were and does not touch the database.
        if(res.response == 200){
            JSONObject json = new JSONObject(res.body);

            _name = json.getString("name");
            _description = json.getString("description");
            _type =  json.getString("type");
            _incentive = json.getInt("incentive");
            _incentiveDealer = json.getInt("incentiveDealer");
            boolean ckDb = false;
            // Loads every stored product and scans for this id; a match only prevents an insert
            // and does not mean the stored row is current.
            DatabaseHandler db = new DatabaseHandler(_context);
            ArrayList<Product> pc = db.getProduct();



            for(int i = 0;i<pc.size();i++){
                Product pcd = pc.get(i);
                if(pcd.getId() == this._id){
                    ckDb =  true;
                    break;
                }
            }
            // For example, a product with id 7 that is not stored yet is added here, and if
            // isUpdate is true it is then updated right after the add.
            if(!ckDb){
                db.addProduct(this);
            }
            // With isUpdate false an existing row keeps its old values, so fetchDetail() with no
            // argument never refreshes a product already in the database.
            if(isUpdate){
                db.updateProduct(this);
            }


        }

        return res;
    }

    public ServerAPI.Result fetchStock(int dealerId) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SPO.getToken(_context));
        params.put("id", String.valueOf(_id));
        params.put("dealerId", String.valueOf(dealerId));

        ServerAPI.Result res = ServerAPI.get(STOCK_NODE, params);
        if(res.response == 200){
            // The count goes both into the returned Result and into _stok, so getStok reflects the
            // last successful fetch.
            res.result = new JSONObject(res.body).getInt("stock");
            _stok = (int) res.result;
        }

        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_name);
        dest.writeString(_description);
        dest.writeInt(_incentive);
        dest.writeInt(_incentiveDealer);
    }

    public void setContext(Context thisContext) {
        _context = thisContext;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setId(int id) {
        _id = id;
    }

    public void setIncentive(int incentive) {
        _incentive = incentive;
    }

    public void setIncentiveDealer(int incentiveDealer) {
        _incentiveDealer = incentiveDealer;
    }

    public void setProdType(String prodType){ _type = prodType;}

    public void setName(String name) {
        _name = name;
    }

    public void setStok(int stok) {
        _stok = stok;
    }

    public Context getContext() {
        return _context;
    }

    public String getDescription() {
        return _description;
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

    public String getProdType(){ return _type;}

    public String getName() {
        return _name;
    }

    public int getStok() {
        return _stok;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
