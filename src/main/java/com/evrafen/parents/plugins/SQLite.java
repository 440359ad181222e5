/*
 * Bridges plugin calls to SqliteUtil's key/value table. Each method reads its input with
 * getData(), does one store, lookup or delete, and answers through callback() exactly once.
 */
package com.evrafen.parents.plugins;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrafen.parents.util.SqliteUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite插件Java支持.
 */
public class SQLite extends Plugin {
    public void set(){
        String data = getData();
        JSONObject jsonObject = JSON.parseObject(data);
        String key = jsonObject.getString("key"),value = jsonObject.getString("value");
        // Replaces any earlier value stored under the same key.
        SqliteUtil.replace(key, value);
        callback(new HashMap<String,List<Object>>());
    }

    public void get(){
        String key = getData();
        Log.d("cfec", " sqlite get key is "+key);
        // Stays null when the key has no row, so the caller gets a null map rather than an empty
        // one.
        Map<String,List<Object>> params = null;
        List<Object> list = SqliteUtil.getData(key);
        if ( list != null ) {
            params = new HashMap<>();
            params.put("data",list);
        }
        callback(params);
    }
    public void remove(){
        SqliteUtil.deleteByKey(getData());
        callback(new HashMap<String,List<Object>>());
    }
}
