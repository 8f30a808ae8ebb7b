/*
 * Caches product descriptions as JSON objects keyed by product ID and reads single fields from
 * them. Entries arrive either through addProductInfo, which parses and stores a JSON string, or
 * through loadProductInfo, which asks native code on a cache miss. Each field getter returns a
 * default (an empty string, 0 or 0f) when the product cannot be loaded or the field is missing or
 * unparsable, and logs under IAPProducts. getProductName and getProductType map a gid to display
 * text.
 */
package org.cocos2dx.lib;

import java.util.Hashtable;

import org.json.JSONObject;

public class IapProductInfo {
    /**
     * Created on the first load or add; nothing in this class removes entries, so a later add for
     * the same ID replaces the earlier one.
     */
    private static Hashtable<String, JSONObject> cache = null;

    // cached product info, fetched from native code on a cache miss
    private static JSONObject loadProductInfo(String productID) {
        if (cache == null) {
            cache = new Hashtable<String, JSONObject>();
        }
        JSONObject info = cache.get(productID);

        if (info == null) {
            try {
                String jsonString = NativeWrapper.nativeGetProductInfo(productID);
                // A malformed string throws here and leaves info null, so nothing is cached and
                // the next call asks native code again.
                info = new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hashtable rejects null values
            if (info != null) {
                cache.put(productID, info);
            }
        }

        return info;
    }

    /**
     * Parses info and stores it under productID, replacing any earlier entry; malformed JSON is
     * only printed and leaves the cache unchanged.
     */
    public static void addProductInfo(String productID, String info) {

        if (cache == null) {
            cache = new Hashtable<String, JSONObject>();
        }
        PlatformWrapper.LogD("IAPProducts", "productID : " + productID + ", info : " + info);
        try {
            JSONObject object = new JSONObject(info);
            cache.put(productID, object);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the CMGCSMSKey field or the empty default. A product that fails to load gives null
     * info, which makes getString throw into the same catch.
     */
    public static String getProductCMGCSMSKey(String productID){
        JSONObject info = loadProductInfo(productID);
        
        String CMGCSMSKey = "";
        
        try {
            CMGCSMSKey = info.getString("CMGCSMSKey");
        } catch (Exception e) {
            e.printStackTrace();
            PlatformWrapper.LogD("IAPProducts", "product " + productID + "CMGCSMSKey is wrong!");
        }
        
        return CMGCSMSKey;
    }
    
    /**
     * Same pattern as the CMGCS getter, for the DXSMSKey field.
     */
    public static String getProductDXSMSKey(String productID){
        JSONObject info = loadProductInfo(productID);
        
        String DXSMSKey = "";
        
        try {
            DXSMSKey = info.getString("DXSMSKey");
        } catch (Exception e) {
            e.printStackTrace();
            PlatformWrapper.LogD("IAPProducts", "product " + productID + "DXSMSKey is wrong!");
        }
        
        return DXSMSKey;
    }
    
    /**
     * Same pattern for the gid field, with the empty default on failure.
     */
    public static String getProductGid(String productID) {
        JSONObject info = loadProductInfo(productID);

        String gid = "";

        try {
            gid = info.getString("gid");
        } catch (Exception e) {
            e.printStackTrace();
            PlatformWrapper.LogD("IAPProducts", "product " + productID + "gid is wrong!");
        }

        return gid;
    }
    
    /**
     * goodNum is read as a string and parsed as an int: "50" gives 50, while "50.0" or a missing
     * field gives 0.
     */
    public static int getProductGoodNum(String productID) {
        JSONObject info = loadProductInfo(productID);

        int goodNum = 0;

        try {
            goodNum = Integer.parseInt(info.getString("goodNum"));
        } catch (Exception e) {
            e.printStackTrace();
            PlatformWrapper.LogD("IAPProducts", "product " + productID + "goodNum is wrong!");
        }

        return goodNum;
    }

    /**
     * Generic field read for any key; any failure, including an unloaded product, returns the
     * empty default.
     */
    public static String getProductInfoByKey(String productID, String key) {
        JSONObject info = loadProductInfo(productID);
        String resultString = "";
        try {
            resultString = info.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformWrapper.LogD("IAPProducts", "product " + productID + "key is not found!");
        }
        return resultString;
    }
    
    /**
     * Exact gid matches are checked first; then any gid containing GEM gets the gem format filled
     * with its goodNum, and every other gid falls back to the coin format. The gid also serves as
     * the product ID for the goodNum lookup; for example, a gid whose stored goodNum is 100 gets
     * its format string filled with 100.
     */
    public static String getProductName(String gid){
        String name = "";
        if(gid.equals("ACTIVATE_PRODUCT")){
            name = PlatformWrapper.getActivity().getResources().getString(R.string.iap_product_activation);
        }else if(gid.equals("UNLOCK_WEAPON")){
            name = "\ufffd\ufffd\ufffd\ufffd\u07fc\ufffd\ufffd\ufffd\ufffd\ufffd";
        }else if(gid.equals("UNLOCK_SCENE3")){
        	name = "\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\u017c\ufffd";
        }
        else if(gid.equals("ALIPAY_SALE")){
        	name = "\u05a7\ufffd\ufffd\ufffd\ufffd\u02eb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
        }
        else if(gid.equals("VIP30")){
            name = PlatformWrapper.getActivity().getResources().getString(R.string.iap_vip30);
        }
        else if(gid.equals("VIP90")){
            name = PlatformWrapper.getActivity().getResources().getString(R.string.iap_vip90);
        }
        else if(gid.equals("VIP365")){
            name = PlatformWrapper.getActivity().getResources().getString(R.string.iap_vip365);
        } 
        else if(gid.contains("GEM")){
            int goodNum = getProductGoodNum(gid);
            name = String.format(PlatformWrapper.getActivity().getResources().getString(R.string.iap_gem), goodNum);
        }
        else {
            // Any unmatched gid lands here, even one without COIN in it, and a failed lookup fills
            // the format with 0.
            int goodNum = getProductGoodNum(gid);
            name = String.format(PlatformWrapper.getActivity().getResources().getString(R.string.iap_coin), goodNum);
        }
        return name;
    }
    
    /**
     * goodPrice_cn is read as a string and parsed as a float, so "6.00" gives 6.0f; any failure
     * gives 0.
     */
    public static float getProductPrice(String productID){
        
        JSONObject info = loadProductInfo(productID);

        float price = 0;

        try {
            price = Float.parseFloat(info.getString("goodPrice_cn"));
        } catch (Exception e) {
            e.printStackTrace();
            PlatformWrapper.LogD("IAPProducts", "product " + productID + "goodPrice_cn is wrong!");
        }

        return price;
    }
    
    /**
     * GEM is tested before COIN, so a gid containing both counts as a gem, and a gid with neither
     * counts as VIP.
     */
    public static String getProductType(String gid){
        String type = "";
        if(gid.contains("GEM")){
            type = PlatformWrapper.getActivity().getResources().getString(R.string.iap_product_type_gem);
        }else if(gid.contains("COIN")){
            type = PlatformWrapper.getActivity().getResources().getString(R.string.iap_product_type_coin);
        }else {
            type = PlatformWrapper.getActivity().getResources().getString(R.string.iap_product_type_vip);
        }
        return type;
    }
    
    /**
     * Same pattern as the other SMS key getters, for the XMSMSKey field.
     */
    public static String getProductXMSMSKey(String productID){
        JSONObject info = loadProductInfo(productID);
        
        String XMSMSKey = "";
        
        try {
            XMSMSKey = info.getString("XMSMSKey");
        } catch (Exception e) {
            e.printStackTrace();
            PlatformWrapper.LogD("IAPProducts", "product " + productID + "XMSMSKey is wrong!");
        }
        
        return XMSMSKey;
    }
    
}
