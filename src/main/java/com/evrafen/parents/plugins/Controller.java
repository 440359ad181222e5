/*
 * Navigation and confirmation commands for the web page. back finishes the current activity.
 * backToRoot finishes it and brings MainActivity forward with CLEAR_TOP. backAndFlash finishes
 * with result code 1. confirmDialog reads url, data, title and refresh from the page JSON and asks
 * the user to confirm. With a url it then sends a GET request, shows the server's msg, calls the
 * page back and optionally reloads. With no url it just closes and calls back an empty object. All
 * activity and view work is queued onto the web view's UI thread.
 */
package com.evrafen.parents.plugins;

import android.app.Activity;
import android.content.Intent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrafen.parents.MainActivity;
import com.evrafen.parents.util.XcUtil;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class Controller extends Plugin {
    public void back() {
        // The cast assumes the web view's context is an Activity; any other context throws
        // ClassCastException.
        final Activity activity = (Activity) this.getWebView().getContext();
        this.getWebView().post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    public void backToRoot() {
        final Activity activity = (Activity) this.getWebView().getContext();
        this.getWebView().post(new Runnable() {
            @Override
            public void run() {
                // The current activity is finished first. MainActivity is then started with
                // CLEAR_TOP, which removes any activities above an existing MainActivity instance
                // in the task.
                activity.finish();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });

    }

    public void backAndFlash() {
        final Activity activity = (Activity) this.getWebView().getContext();
        this.getWebView().post(new Runnable() {
            @Override
            public void run() {
                // The result code is set before finish so that the calling activity receives 1 in
                // its result.
                activity.setResult(1);
                activity.finish();
            }
        });
    }

    public void confirmDialog() {
        final Activity activity = (Activity) this.getWebView().getContext();
        String data = this.getData();
        // With null data no dialog appears and the page gets no callback at all.
        if (data != null) {
            JSONObject jsonObject = JSON.parseObject(data);
            final String url = jsonObject.getString("url");
            final String value = jsonObject.getString("data");
            final String title = jsonObject.getString("title");
            // May be null when the key is absent; refresh() treats null the same as false.
            final Boolean refresh = jsonObject.getBoolean("refresh");
            // Dialog
            SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
            // The title is inserted into the question, e.g. title "删除" gives "确定要删除吗?".
            pDialog.setTitleText("确定要" + title + "吗?")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.setTitleText("操作已经取消!")
                                    .setConfirmText("确定")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            // A null or empty url makes this a local confirmation only, with no
                            // network request.
                            if (url != null && url.length() > 0) {
                                sDialog.setTitleText("处理中...")
                                        .setContentText("")
                                        .showCancelButton(false)
                                        .setCancelClickListener(null)
                                        .setConfirmClickListener(null)
                                        .changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                FinalHttp http = new FinalHttp();
                                AjaxParams ajaxParams = new AjaxParams();
                                ajaxParams.put("data", value);
                                // The url from the page is resolved through the single-argument
                                // XcUtil.getRemoteUrl and called with GET, with the page's data
                                // string as the only parameter.
                                http.get(XcUtil.getRemoteUrl(url), ajaxParams, new AjaxCallBack<String>() {
                                    @Override
                                    public void onSuccess(String o) {
                                        super.onSuccess(o);
                                        JSONObject jsonObject = JSON.parseObject(o);
                                        // A code of 1 means error and shows the server's msg. Any
                                        // other code counts as success.
                                        if (jsonObject.getInteger("code") == 1) {
                                            sDialog.setTitleText("错误")
                                                    .setContentText(jsonObject.getString("msg"))
                                                    .showCancelButton(false)
                                                    .setCancelClickListener(null)
                                                    .setConfirmClickListener(null)
                                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                        } else {
                                            String msg = jsonObject.getString("msg");
                                            // An empty server msg is replaced by a default
                                            // completion text.
                                            if (msg.length() == 0) {
                                                msg = "操作完成!";
                                            }
                                            sDialog.setTitleText(msg)
                                                    .setConfirmText("确定")
                                                    .showCancelButton(false)
                                                    .setCancelClickListener(null)
                                                    .setConfirmClickListener(null)
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                            JSONObject object = new JSONObject();
                                            object.put("code", 0);
                                            // The whole server response is passed back to the page
                                            // under "data", next to code 0.
                                            object.put("data", jsonObject);
                                            callback(object);
                                        }
                                        // The reload runs after both error and success responses,
                                        // but not after a transport failure.
                                        refresh(refresh);
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                        // Transport failure shows the library message. The page is
                                        // not called back and not reloaded.
                                        sDialog.setTitleText("错误")
                                                .setContentText(strMsg)
                                                .showCancelButton(false)
                                                .setCancelClickListener(null)
                                                .setConfirmClickListener(null)
                                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    }
                                });
                            } else {
                                // Confirming with no url closes the dialog and calls the page back
                                // with an empty object, i.e. '{}'.
                                sDialog.dismiss();
                                callback(new HashMap());
                            }
                        }
                    })
                    .show();
        }
    }
}
