/*
 * Stores and reads one object per model class in Realm, where the page's key names the class. The
 * first letter is capitalised and the class is looked up under the application's package plus
 * ".model". set replaces every row of that class with one object built from the value JSON. get
 * returns the first row to the page as JSON. remove deletes all rows. Class lookup runs on the
 * calling thread, while database work is queued onto the web view's thread inside a transaction.
 * An unknown class is reported through errorCallback.
 */
package com.evrafen.parents.plugins;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrafen.parents.app.CfecApp;
import com.evrafen.parents.helper.RealmHelper;

import io.realm.RealmObject;

import java.util.HashMap;

public class Realm extends Plugin {

    public void set() {
        io.realm.Realm realm = RealmHelper.getInstance().getRealm();
        String data = getData();
        JSONObject jsonObject = JSON.parseObject(data);
        // The page data must be a JSON object with "key" (the model name) and "value" (that
        // object's JSON).
        String key = jsonObject.getString("key");
        String value = jsonObject.getString("value");
        StringBuilder sb = new StringBuilder(key);
        // Only the first character is upper-cased, e.g. "user" becomes "User". An empty key throws
        // StringIndexOutOfBoundsException before any callback.
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        final String clazzName = sb.toString();
        final Class clazz;
        try {
            // E.g. key "user" resolves to <application package>.model.User. A missing class goes
            // to the ClassNotFoundException branch.
            clazz = Class.forName(CfecApp.getContext().getPackageName() + ".model." + clazzName);
            this.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    realm.beginTransaction();
                    try {
                        // Clear and insert share one transaction, so after commit the class holds
                        // only the new object.
                        realm.where(clazz).findAll().clear();
                        realm.createObjectFromJson(clazz, value);
                    } catch (RuntimeException e) {
                        realm.cancelTransaction();
                        errorCallback(e.toString());
                        return;
                    }
                    realm.commitTransaction();
                    // Success answers the page with an empty object.
                    callback(new HashMap());
                }
            });
        } catch (ClassNotFoundException e) {
            Log.e("db", "set: db错误", e);
            errorCallback(e.toString());
        }
    }

    public void get() {
        final io.realm.Realm realm = RealmHelper.getInstance().getRealm();
        String data = getData();
        // Here the page data is the key string itself, not JSON.
        StringBuilder sb = new StringBuilder(data);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        final String clazzName = sb.toString();
        final Class clazz;
        try {
            clazz = Class.forName(CfecApp.getContext().getPackageName() + ".model." + clazzName);
            this.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    realm.beginTransaction();
                    // Only the first row is read, since set keeps at most one object per class.
                    RealmObject obj = realm.where(clazz).findFirst();
                    realm.commitTransaction();
                    // The Realm object is serialised with fastjson and re-parsed into a map so
                    // that callback can send it.
                    String json = JSON.toJSONString(obj);
                    callback(JSONObject.parseObject(json));
                }
            });
        } catch (ClassNotFoundException e) {
            Log.e("db", "set: db错误", e);
            errorCallback(e.toString());
        }
    }


    public void remove() {
        io.realm.Realm realm = RealmHelper.getInstance().getRealm();
        String data = getData();
        StringBuilder sb = new StringBuilder(data);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        final String clazzName = sb.toString();
        final Class clazz;
        try {
            clazz = Class.forName(CfecApp.getContext().getPackageName() + ".model." + clazzName);
            this.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    realm.beginTransaction();
                    // Deletes every row of the class, then commits and answers the page with an
                    // empty object.
                    realm.where(clazz).findAll().clear();
                    realm.commitTransaction();
                    callback(new HashMap());
                }
            });
        } catch (ClassNotFoundException e) {
            Log.e("db", "set: db错误", e);
            errorCallback(e.toString());
        }
    }
}
