/*
 * Reads, stores and clears the signed-in user, which is kept as JSON in the app's SQLite store.
 * getInstance creates the database helper on its first call, so it must run before getUser, which
 * queries the "user" row directly; setUser writes through SqliteUtil. logout sends the stored
 * user's id and phone number to a remote URL. On success, the default handling wipes all stored
 * data and broadcasts LOGIN_RECEIVER with login false.
 */
package com.evrafen.parents.helper;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrafen.parents.R;
import com.evrafen.parents.app.CfecApp;
import com.evrafen.parents.model.User;
import com.evrafen.parents.sqlite.DatabaseHelper;
import com.evrafen.parents.util.SqliteUtil;
import com.evrafen.parents.util.XcUtil;

import io.realm.Realm;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserHelper
{
    private static Realm realm;
    /**
     * The instance is created eagerly, but databaseHelper is only set inside getInstance.
     */
    private static UserHelper instance = new UserHelper();
    private static DatabaseHelper databaseHelper;

    public static UserHelper getInstance()
    {
        if (databaseHelper == null)
        {
            databaseHelper = new DatabaseHelper(CfecApp.getContext() , "cfec", null, 1);
        }
        return instance;
    }

    public User getUser()
    {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from object where key = ?" , new String[]{"user"});
        try
        {
            if(cursor.moveToFirst())
            {
                // Column index 1 is read as the JSON text, so the object table's value must be its
                // second column.
                String userJson = cursor.getString(1);
                return JSON.parseObject(userJson , User.class);
            }
        }
        catch (Exception e)
        {
            // Any parse or read error is logged and the method falls through to return null, the
            // same result as having no stored user; the cursor is closed in every case.
            Log.e("db" , "error select db" , e);
        }
        finally
        {
            cursor.close();
        }
        return null;
    }

    public void setUser(User user)
    {
        SqliteUtil.replace("user" , JSON.toJSONString(user));
    }

    public void logout(AjaxCallBack<Object> ajaxCallBack)
    {
        // A callback supplied by the caller replaces all default handling, including the data wipe
        // and the broadcast.
        if(ajaxCallBack == null)
        {
            ajaxCallBack = new AjaxCallBack<Object>()
            {
                @Override
                public void onLoading(long count, long current)
                {
                    super.onLoading(count, current);

                }

                @Override
                public void onSuccess(Object o)
                {
                    super.onSuccess(o);
                    Intent intent = new Intent("LOGIN_RECEIVER");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("login", false);
                    intent.putExtras(bundle);
                    SqliteUtil.deleteAll();
                    CfecApp.getContext().sendBroadcast(intent);

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {
                    super.onFailure(t, errorNo, strMsg);
                    Toast.makeText(CfecApp.getContext() ,strMsg, Toast.LENGTH_LONG).show();
                }
            };
        }
        List<Object> list = SqliteUtil.getData("user");
        // With no stored user, nothing is sent and the callback never runs.
        if(list.size() > 0)
        {
            JSONObject obj = (JSONObject)list.get(0);
            FinalHttp fh = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("userId" , obj.getString("id"));
            params.put("telphone" , obj.getString("telNumber"));
            fh.get(XcUtil.getRemoteUrl(CfecApp.getContext() , R.string.delete_online_url),params,ajaxCallBack);
        }
    }
}
