/*
 * Carries a product's name, price and description plus a map of extra order fields;
 * PayHelper.startPay copies name, money and desc into the callback JSON and passes the whole
 * object on to the order request.
 */
package com.ck.wechat.app;

import java.io.Serializable;
import java.util.HashMap;

public class ProductInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String desc;
    private String money;
    private String name;
    /**
     * Default empty map, kept by the no-arg constructor; the map constructor replaces it with the
     * caller's map.
     */
    private HashMap<String, String> otherinfo = new HashMap<String, String>();
    
    public ProductInfo()
    {
    }
    
    /**
     * Puts every extra key in the map with an empty string, so each key is present even if the
     * caller never sets it.
     */
    public ProductInfo(String desc,String money,String name)
    {
        this.desc = desc;
        this.money = money;
        this.name = name;
        otherinfo.put("coin_type_id", "");
        otherinfo.put("coin_num", "");
        otherinfo.put("game_id", "");
        otherinfo.put("game_user_id", "");
        otherinfo.put("game_server_id", "");
        otherinfo.put("world_id", "");
        otherinfo.put("product_id", "");
        otherinfo.put("user_id", "");
        otherinfo.put("app_order_id", "");
        otherinfo.put("private_data", "");
        otherinfo.put("callback", "");
    }
    
    /**
     * Keeps the caller's map itself rather than a copy, so later changes to either are seen by
     * both; a missing key gives an empty string, e.g. a map with no "money" entry makes getMoney()
     * return "".
     */
    public ProductInfo(HashMap<String, String> otherinfo)
    {
        this.desc = otherinfo.get("product_desc") == null ? "" : otherinfo
            .get("product_desc");
        this.money = otherinfo.get("money") == null ? "" : otherinfo
            .get("money");
        this.name = otherinfo.get("product_name") == null ? "" : otherinfo
            .get("product_name");
        this.otherinfo = otherinfo;
    }
    
    public String getDesc()
    {
        return desc;
    }
    
    public String getMoney()
    {
        return money;
    }
    
    public String getName()
    {
        return name;
    }
    
    public HashMap<String, String> getOtherInfo()
    {
        return otherinfo;
    }
    
    public void setDesc(String desc)
    {
        this.desc = desc;
    }
    
    public void setMoney(String money)
    {
        this.money = money;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
}
