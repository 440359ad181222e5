/*
 * Exposes methods to page JavaScript. setTitle puts a string on the toolbar and closes an optional
 * dialog. plugin looks up a class in the app's plugins package by name, fills it with data, a task
 * id and the WebView, then calls a named no-argument method. The two constructors fill separate
 * fields, so setTitle needs the toolbar constructor and plugin needs the WebView constructor.
 */
package com.evrafen.parents.js;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrafen.parents.plugins.Plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * JS调用Java
 */

public class XcJavaScriptInterface
{
    private Activity activity;
    private WebView webView;
    private Toolbar toolbar;
    private SweetAlertDialog pDialog;
    public XcJavaScriptInterface(Activity activity,WebView webView)
    {
        this.activity = activity;
        this.webView = webView;
    }
    public XcJavaScriptInterface(Toolbar toolbar, SweetAlertDialog pDialog)
    {
        this.toolbar = toolbar;
        this.pDialog = pDialog;
    }
    @JavascriptInterface
    public void setTitle(String title)
    {
        // JavaScript interface calls arrive off the main thread, so the title is passed through an
        // AsyncTask whose onPostExecute runs on the UI thread, where the toolbar may be changed.
        ToolBarAsyncTask toolBarAsyncTask = new ToolBarAsyncTask();
        toolBarAsyncTask.execute(title);
    }
    @JavascriptInterface
    public void plugin(String body)
    {
        JSONObject jsonObject = JSON.parseObject(body);
        String pkgName = webView.getContext().getPackageName();
        // For example, className "Share" in package com.evrafen.parents resolves to
        // com.evrafen.parents.plugins.Share.
        String refClassName = pkgName + ".plugins." + jsonObject.getString("className");
        try
        {
            Class c = Class.forName(refClassName);
            try
            {
                Object obj = c.newInstance();
                Plugin plugin = (Plugin) obj;
                plugin.setData(jsonObject.getString("data"));
                plugin.setTaskId(jsonObject.getInteger("taskId"));
                plugin.setWebView(webView);
                try
                {
                    // getDeclaredMethod with no parameter types finds only a no-argument method
                    // declared directly on the plugin class, not one it inherits.
                    Method method = c.getDeclaredMethod(jsonObject.getString("functionName"));

                    try
                    {
                        method.invoke(obj);
                    }
                    catch (InvocationTargetException e)
                    {
                        // Exceptions thrown inside the plugin method are logged and not passed
                        // back to the page.
                        Log.e("rf" , "InvocationTargetException" , e);
                    }
                }
                catch (NoSuchMethodException e)
                {
                    Log.e("rf" , "No method" , e);
                }
            }
            catch (InstantiationException e)
            {
                Log.e("rf","InstantiationException" , e);
            }
            catch (IllegalAccessException e)
            {
                Log.e("rf","IllegalAccessException",e);
            }
        }
        catch (ClassNotFoundException e)
        {
            Log.e("rf", "需要反射的类没找到" , e);
        }
    }

    private class ToolBarAsyncTask extends AsyncTask<String,Integer,String>
    {

        @Override
        protected String doInBackground(String... strings)
        {
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s)
        {
            toolbar.setTitle(s);
            if(pDialog != null)
            {
                pDialog.dismissWithAnimation();
            }
            super.onPostExecute(s);
        }
    }
}
