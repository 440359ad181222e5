/*
 * Uploads one or more images, named by string paths, to a server URL while a progress dialog is
 * shown. A background thread turns each path into base64 text through XcUtil.compressImageByHeight
 * and XcUtil.bitmapToBase64, then posts it as JSON, one request at a time. After each image it
 * sends a message to a Handler on the thread that called uploadToServer. That Handler updates the
 * dialog and, after the last image or the first failure, calls whichever optional listener is set.
 */
package com.evrafen.parents.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class UploadPic {
    /**
     * Content type for every upload request; the body is the JSON text built in uploadImageFile.
     */
    public final static MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private Activity _activity;
    private String _uploadURL;
    private OnUploadImageCompleteListener onUploadImageCompleteListener;
    private OnUploadImageErrorListener onUploadImageErrorListener;
    private SweetAlertDialog pDialog;

    /**
     * The target URL is resolved once here from the resource id and reused for every image of
     * every later upload.
     */
    public UploadPic(Activity activity, int url_resource_id) {
        this._uploadURL = XcUtil.getRemoteUrl(activity, url_resource_id);
        this._activity = activity;
    }

    /**
     * Wraps the single path in a one-element list, so it follows exactly the same flow and dialog
     * text as a batch of one.
     */
    public void uploadToServer(String bmp, Long uid) {
        List<String> bitmaps = new ArrayList<>();
        bitmaps.add(bmp);
        uploadToServer(bitmaps, uid);
    }

    /**
     * Each call creates and shows a new non-cancelable dialog, stored in pDialog. The Handler
     * built without a Looper binds to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    public void uploadToServer(final List<String> bitmaps, final Long uid) {
        this.pDialog = new SweetAlertDialog(this._activity, SweetAlertDialog.PROGRESS_TYPE).setTitleText("图片准备上传中...");
        this.pDialog.show();
        this.pDialog.setCancelable(false);
        // what == 1: one image uploaded; what == 2: upload failed
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 1:
                        int count = bundle.getInt("count");
                        int index = bundle.getInt("index");
                        // Progress messages only update the title. For 3 images, indexes 1 and 2
                        // show "1张 / 3张上传成功" and "2张 / 3张上传成功". Index 3 equals count, so only that
                        // message switches the dialog to success and hands all three responses to
                        // the listener.
                        if (index != count) {
                            pDialog.setTitleText(index + "张 / " + count + "张上传成功");
                            break;
                        }
                        pDialog.setTitleText(count + "张上传成功");
                        pDialog.setConfirmText("确定").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        ArrayList<String> result = bundle.getStringArrayList("result");
                        // Listener fields are read when the message arrives, so listeners set
                        // after the upload has started are still called.
                        if (onUploadImageCompleteListener != null) {
                            onUploadImageCompleteListener.OnUploadImageComplete(result);
                        }
                        break;
                    case 2:
                        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitle("错误");
                        pDialog.setTitleText("图片上传失败,请重新尝试");
                        if (onUploadImageErrorListener != null) {
                            onUploadImageErrorListener.OnUploadImageError();
                        }
                        break;
                }
            }
        };
        Thread t = new Thread(new Runnable() {
            public void run() {
                ArrayList<String> result = new ArrayList<>();
                Message message;
                try {
                    String base64;
                    int index = 0;
                    // Images are uploaded in list order. The first exception ends the loop:
                    // earlier success messages have already been sent, and later images are not
                    // attempted. With an empty list no message is sent and the dialog keeps its
                    // progress title.
                    for (String bmp : bitmaps) {
                        index++;
                        // one Bundle per message: a shared one reads as the last image in every message
                        Bundle bundle = new Bundle();
                        base64 = XcUtil.bitmapToBase64(XcUtil.compressImageByHeight(bmp));
                        String res = uploadImageFile(uid, base64);
                        // result keeps the server responses in the same order as the input paths.
                        result.add(res);
                        message = handler.obtainMessage(1);
                        bundle.putInt("count", bitmaps.size());
                        bundle.putInt("index", index);
                        bundle.putStringArrayList("result", result);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Log.e("base64", "base64 error", e);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("error", e.getMessage());
                    message = handler.obtainMessage(2);
                    message.setData(bundle1);
                    handler.sendMessage(message);
                }
            }
        });
        t.start();
    }

    /**
     * Builds a new client for each image, allowing up to 300 seconds to write the request body.
     * Sends {"file": base64, "uid": uid as text} and returns the response body text whatever the
     * HTTP status. A null uid throws here and is reported as a failure by the worker thread.
     */
    private String uploadImageFile(Long uid, String base64) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.writeTimeout(300, TimeUnit.SECONDS);
        OkHttpClient httpClient = builder.build();
        ResponseBody body = null;
        JSONObject json = new JSONObject();
        json.put("file", base64);
        json.put("uid", uid.toString());
        RequestBody rb = RequestBody.create(JSON_TYPE, json.toJSONString());
        Call call = httpClient.newCall(new Request.Builder().url(this._uploadURL).post(rb).build());
        try {
            body = call.execute().body();
            return body.string();
        } catch (Exception e) {
            Log.e("UploadPic", "UploadPic", e);
            throw e;
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    public void setOnUploadImageCompleteListener(OnUploadImageCompleteListener onUploadImageCompleteListener) {
        this.onUploadImageCompleteListener = onUploadImageCompleteListener;
    }

    public void setOnUploadImageErrorListener(OnUploadImageErrorListener onUploadImageErrorListener) {
        this.onUploadImageErrorListener = onUploadImageErrorListener;
    }

    public interface OnUploadImageErrorListener {
        void OnUploadImageError();
    }

    public interface OnUploadImageCompleteListener {
        void OnUploadImageComplete(ArrayList<String> arrayList);
    }
}
