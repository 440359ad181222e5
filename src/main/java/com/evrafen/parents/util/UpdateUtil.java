/*
 * Checks a remote server for a newer app version and downloads the APK to external storage.
 * getServerVer fetches JSON with verCode, verName and filePath into fields. isUpdate compares the
 * stored name with the installed versionName. doNewVersionUpdate asks the user and, on
 * confirmation, creates the progress dialog and starts a DownloadFile task. A finished download is
 * reported by sending DOWN to the Handler supplied by the caller. These fields are shared across
 * calls, so getServerVer must return true before isUpdate or doNewVersionUpdate is used.
 */
package com.evrafen.parents.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateUtil {
    private Context _context;
    /**
     * Receives download progress and completion messages, which are sent to it from background
     * threads.
     */
    private Handler _handler;
    /**
     * Filled by getServerVer; the empty default makes isUpdate return false if the server was
     * never queried.
     */
    private String newVerName = "";
    private int newVerCode = -1;
    private String downURL = "";
    private final int UPDATE = 1;
    private final int DOWN = 2;
    /**
     * Created only when the user confirms an update; downFile, setProcessMax and setProcess assume
     * it already exists.
     */
    private ProgressDialog pd = null;
    // 下载到sd卡上的文件
    private String UPDATE_SERVERAPK = "evrafen-parents.apk";

    public UpdateUtil(Context context, Handler handler) {
        this._context = context;
        this._handler = handler;
    }

    /**
     * 获取版本号
     */
    public int getVerCode(Context context) {
        // Stays -1 if the package lookup fails.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本号获取异常", e.getMessage());
        }
        return verCode;
    }
    /**
     * 获取版本名称
     */
    public String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            Log.d("版本名称", String.valueOf(verName));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本名称获取异常", e.getMessage());
        }
        return verName;
    }

    /**
     * Performs a blocking HTTP GET, so it must run off the main thread, where Android rejects
     * network access.
     */
    public boolean getServerVer() {
        boolean res = false;
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet request = new HttpGet(new URI("http://www.update-server.example/app/user/api/ver"));
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                byte[] data = readStream(entity.getContent());
                Log.d("数据长度", String.valueOf(data.length));
                String res_temp = new String(data);
                Log.d("服务器版本信息", res_temp);
                JSONObject jsonObj = JSON.parseObject(res_temp);
                // verCode arrives as a string; a non-numeric value throws NumberFormatException,
                // which the catch turns into a false result.
                newVerCode = Integer.parseInt(jsonObj.getString("verCode"));
                newVerName = jsonObj.getString("verName");
                downURL = jsonObj.getString("filePath");
                Log.d("服务器版本号", String.valueOf(newVerCode));
                Log.d("版本名称", String.valueOf(newVerName));
                // Success means a 200 response whose JSON has a verName; isUpdate needs that name
                // to be non-null.
                res = newVerName != null;
            }
        } catch (Exception e) {
            Log.e("获取失败", String.valueOf(e.getMessage()));
            e.printStackTrace();
            res = false;
        } finally {
            // Shutting down the connection manager releases the connection on every path,
            // including failures.
            client.getConnectionManager().shutdown();
        }
        return res;
    }

    public boolean isUpdate() {
        // 获取当前软件版本
        String appVersionName = getVerName(_context);
        // Holds the value from the last getServerVer call, or the empty default.
        String versionName = getNewVerName();
        // 版本判断: 逐段比较数字, 缺少或为空的段按 0 计
        String[] appParts = appVersionName.split("\\.");
        String[] updateParts = versionName.split("\\.");
        // Example: installed "1.2" against server "1.10" compares 1 with 1, then 2 with 10, so the
        // result is true. "1.2" against "1.2.0" pads the missing part with 0 and returns false.
        for (int i = 0; i < Math.max(appParts.length, updateParts.length); i++) {
            // A non-numeric part such as "2-beta" makes Integer.parseInt throw, and the exception
            // leaves this method.
            int appVersion = i < appParts.length && !appParts[i].isEmpty() ? Integer.parseInt(appParts[i]) : 0;
            int updateVersion = i < updateParts.length && !updateParts[i].isEmpty() ? Integer.parseInt(updateParts[i]) : 0;
            if (updateVersion != appVersion) {
                // The first differing part decides the result; later parts are not read.
                return updateVersion > appVersion;
            }
        }
        // Equal versions do not count as an update.
        return false;
    }

    /**
     * 静默读取数据
     */
    private static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Copies in 1 KB chunks until read returns -1 at the end of the stream, then closes the
        // stream it was given.
        while ((len = inStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        bout.close();
        inStream.close();
        return bout.toByteArray();
    }

    /**
     * 如果不需要更新   供参考
     */
    public void notNewVersionUpdate() {
        int verCode = this.getVerCode(_context);
        String verName = this.getVerName(_context);
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本：");
        sb.append(verName);
        sb.append("\r\n");
        sb.append("已经是最新版本,无需更新");
        // Shows a dialog stating that the installed version is current; its only button dismisses
        // it.
        Dialog dialog = new AlertDialog.Builder(_context)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                .setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    /**
     * 如果需要更新 进行更新操作
     */
    public void doNewVersionUpdate() {
        int verCode = this.getVerCode(_context);
        String verName = this.getVerName(_context);
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本：");
        sb.append(verName);
        sb.append("\r\n");
        sb.append("发现新版本：");
        // newVerName comes from the last successful getServerVer call.
        sb.append(newVerName);

        Log.i("Update", downURL);
        Dialog dialog = new AlertDialog.Builder(_context)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                .setPositiveButton("更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Built on each confirmation with a 0–100 range, matching the
                                // percentages that DownloadFile publishes.
                                pd = new ProgressDialog(_context);
                                pd.setTitle("正在下载,请稍等...");
                                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                pd.setCanceledOnTouchOutside(false);
                                // 设置ProgressDialog 最大进度
                                pd.setMax(100);
                                // 下载
                                DownloadFile downloadFile = new DownloadFile();
                                // downURL is the filePath value from the server response.
                                downloadFile.execute(downURL);
                            }
                        })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击取消按钮 隐藏对话框
                        dialog.dismiss();
                    }
                }).create();// 创建
        // 显示对话框
        dialog.show();
    }

    public void downFile(final String url) {
        // Requires pd to exist already; it is created only in doNewVersionUpdate's confirm
        // handler.
        pd.show();
        // Downloads on a plain thread and reports through the Handler instead of touching pd
        // directly.
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();// 文件总大小
                    // 设置进度条的总长度
                    Message msg = new Message();
                    // Message 3 carries the total size under "size", cast to int; the entity
                    // reports a negative length when the size is unknown.
                    msg.what = 3;
                    msg.getData().putInt("size", (int) length);
                    _handler.sendMessage(msg);

                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // sd卡的路径
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                UPDATE_SERVERAPK);
                        fileOutputStream = new FileOutputStream(file);
                        byte[] b = new byte[1024];
                        int charb = -1;
                        int count = 0;
                        while ((charb = is.read(b)) != -1) {
                            fileOutputStream.write(b, 0, charb);
                            count += charb;
                            // 每次循环给pd的进度条加上读取到的量
                            msg = new Message();
                            // Message 4 carries the total as "length" and the bytes written so far
                            // as "size", for example length 2048000 and size 1024 after a first
                            // read of 1024 bytes.
                            msg.what = 4;
                            msg.getData().putInt("length", (int) length);
                            msg.getData().putInt("size", count);
                            _handler.sendMessage(msg);
                        }
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    // Completion is signalled only after the file has been flushed and closed.
                    down();
                } catch (Exception e) {
                    // Failures are only logged, and no DOWN message is sent in that case.
                    Log.e("文件下载失败", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
            };
        }.start();
    }

    public void down() {
        // Sends DOWN from a separate thread; Handler.sendMessage may be called from any thread,
        // and the message is handled on the Handler's own looper thread.
        new Thread() {
            public void run() {
                Message message = _handler.obtainMessage();
                message.what = DOWN;
                _handler.sendMessage(message);
            };
        }.start();
    }

    public int getNewVerCode() {
        return newVerCode;
    }

    public String getNewVerName() {
        return newVerName;
    }

    /**
     * These act on pd directly, so they must be called on the main thread after pd has been
     * created.
     */
    public void setProcessMax(Integer max) {
        pd.setMax(max);
    }

    public void setProcess(Integer size) {
        pd.setProgress(size);
    }

    /**
     * Runs the confirmed download. onPreExecute shows pd on the main thread, doInBackground
     * streams the APK to external storage and publishes percentages, and onProgressUpdate applies
     * them to pd on the main thread.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(params[0]);
            HttpResponse response;
            try {
                response = client.execute(get);
                HttpEntity entity = response.getEntity();
                long length = entity.getContentLength();// 文件总大小
                InputStream is = entity.getContent();
                FileOutputStream fileOutputStream = null;
                if (is != null) {
                    // sd卡的路径
                    File file = new File(
                            Environment.getExternalStorageDirectory(),
                            UPDATE_SERVERAPK);
                    // Opening the stream truncates any earlier file of the same name, so each
                    // download replaces the previous APK.
                    fileOutputStream = new FileOutputStream(file);
                    byte[] b = new byte[1024];
                    int charb = -1;
                    int count = 0;
                    while ((charb = is.read(b)) != -1) {
                        fileOutputStream.write(b, 0, charb);
                        count += charb;
                        // 每次循环给pd的进度条加上读取到的量
                        if (length > 0) {
                            // Progress is skipped when the length is unknown or zero, which avoids
                            // division by zero. Multiplying as a long keeps count * 100 from
                            // overflowing int for files over about 21 MB; for example, 512000 of
                            // 2048000 bytes gives 25.
                            publishProgress((int) ((count * 100L) / length));
                        }
                    }
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                // down() sends DOWN only after the file is fully written; the Handler, not this
                // task, reacts to completion.
                down();
            } catch(Exception e) {
                Log.e("文件下载失败", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            // Returns null on every path; completion is reported only through DOWN.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the dialog before any bytes are read, so progress updates have a visible
            // target.
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // values[0] is the 0–100 percentage published from doInBackground.
            pd.setProgress(values[0]);
        }
    }
}
