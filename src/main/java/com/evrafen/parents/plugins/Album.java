/*
 * Lets the web page add photos to a user's album or delete photos from it. getAlbum reads the user
 * id from the page data, creates the uploader and the image picker, and shows a two-item action
 * sheet. The chosen item lands in onItemClick. There the camera or the gallery returns paths that
 * are uploaded for that id, and the web view is reloaded once the upload reports back. delete()
 * works on its own: it confirms in a dialog, sends a GET request and reports the result to the
 * page. getAlbum must run before onItemClick, because it sets uploadPic, mImagePicker and uid.
 */
package com.evrafen.parents.plugins;

import android.util.Log;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrafen.parents.Dialog.ActionSheet;
import com.evrafen.parents.R;
import com.evrafen.parents.activity.NewsActivity;
import com.evrafen.parents.util.UploadPic;
import com.evrafen.parents.util.XcUtil;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.imagepicker.ImagePicker;
import me.yokeyword.imagepicker.callback.CallbackForCamera;
import me.yokeyword.imagepicker.callback.CallbackForImagePicker;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class Album extends Plugin implements ActionSheet.MenuItemClickListener, UploadPic.OnUploadImageCompleteListener, UploadPic.OnUploadImageErrorListener {
    /**
     * Stays null until getAlbum runs. The picker callbacks in onItemClick use it to upload the
     * chosen paths.
     */
    private UploadPic uploadPic = null;
    // 图片选择器
    private ImagePicker mImagePicker;
    /**
     * User id parsed from the page data in getAlbum and sent with every upload.
     */
    private long uid;
    /**
     * Set by both getAlbum and delete from the web view's context. The cast throws
     * ClassCastException if the web view is hosted by any other kind of context.
     */
    private NewsActivity activity;

    public void getAlbum() {
        // The page data must be a plain decimal number, e.g. "42" gives 42. Null or non-numeric
        // data makes Long.parseLong throw NumberFormatException before any menu is shown.
        uid = Long.parseLong(getData());
        activity = (NewsActivity) getWebView().getContext();
        uploadPic = new UploadPic(activity, R.string.uploadImage);
        mImagePicker = new ImagePicker(activity);
        // The same picker instance is handed to the activity, so the activity and this plugin
        // refer to one picker object.
        activity.setImagePicker(mImagePicker);
        ActionSheet menuView = new ActionSheet(activity);
        menuView.setCancelButtonTitle("取消");
        // Item order is significant: index 0 is the camera and index 1 is the gallery, matching
        // the cases in onItemClick.
        menuView.addItems("拍照", "从相册选取");// 添加菜单项
        menuView.setItemClickListener(this);// 设置监听器
        menuView.setCancelableOnTouchMenuOutside(true);// 点击菜单外是否消失
        menuView.showMenu();// 显示ActionSheet

    }

    public void delete() {
        // The page data must be a JSON object carrying "count", "id" and "userId".
        final String data = getData();
        final JSONObject jsonObject = JSON.parseObject(data);
        activity = (NewsActivity) getWebView().getContext();
        // Dialog
        SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
        // The count is only used for the text, e.g. count "3" gives a title asking to delete 3
        // photos.
        pDialog.setTitleText("确定要删除" + jsonObject.getString("count") + "张照片吗?")
                .setContentText("删除后将不能够恢复!")
                .setCancelText("取消")
                .setConfirmText("确认")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Cancelling reuses the same dialog as an error-styled notice with only a
                        // confirm button. Both listeners are cleared so that later taps just close
                        // it.
                        sDialog.setTitleText("取消删除!")
                                .setContentText("您的照片暂时安全")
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
                        // The dialog switches to a progress state and drops its listeners first,
                        // so repeated taps cannot start a second delete request.
                        sDialog.setTitleText("图片删除中...")
                                .setContentText("")
                                .showCancelButton(false)
                                .setCancelClickListener(null)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                        FinalHttp http = new FinalHttp();
                        AjaxParams ajaxParams = new AjaxParams();
                        // The id and userId strings are passed unchanged as the query parameters
                        // albumIds and userId.
                        ajaxParams.put("albumIds", jsonObject.getString("id"));
                        ajaxParams.put("userId", jsonObject.getString("userId"));
                        // The endpoint is resolved by XcUtil from a string resource and called
                        // with GET. The response arrives in the callback below.
                        http.get(XcUtil.getRemoteUrl(activity, R.string.delete_user_album),
                                ajaxParams, new AjaxCallBack<String>() {
                                    @Override
                                    public void onSuccess(String o) {
                                        super.onSuccess(o);
                                        // This response object shadows the request JSON of the
                                        // same name. A code of 1 is treated as an error and any
                                        // other value, e.g. 0, as success.
                                        JSONObject jsonObject = JSON.parseObject(o);
                                        if (jsonObject.getInteger("code") == 1) {
                                            sDialog.setTitleText("错误")
                                                    .setContentText(jsonObject.getString("msg"))
                                                    .showCancelButton(false)
                                                    .setCancelClickListener(null)
                                                    .setConfirmClickListener(null)
                                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                            // The back-flush flag is set on the activity in both
                                            // the error and the success branch, but not on network
                                            // failure.
                                            activity.setBackFlush(true);
                                        } else {
                                            sDialog.setTitleText("已经删除!")
                                                    .setContentText("文件已经被成功删除")
                                                    .setConfirmText("确定")
                                                    .showCancelButton(false)
                                                    .setCancelClickListener(null)
                                                    .setConfirmClickListener(null)
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                            JSONObject object = new JSONObject();
                                            object.put("code", 0);
                                            // The page is called back with {"code":0} only on
                                            // success. The error and failure paths send nothing
                                            // back to the page.
                                            callback(object);
                                            activity.setBackFlush(true);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        // Transport failure shows the library's message in the
                                        // dialog. No page callback is made and the activity flag
                                        // is left as it is.
                                        super.onFailure(t, errorNo, strMsg);
                                        sDialog.setTitleText("错误")
                                                .setContentText(strMsg)
                                                .showCancelButton(false)
                                                .setCancelClickListener(null)
                                                .setConfirmClickListener(null)
                                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    }
                                });
                    }
                })
                .show();
    }

    @Override
    public void onItemClick(int itemPosition) {
        // Positions follow the order given to addItems in getAlbum.
        switch (itemPosition) {
            case 0: // 拍照
                //显示相机
                try {
                    // Holds the plugin itself, because inside the anonymous callback `this` refers
                    // to the callback object.
                    final Album album = this;
                    mImagePicker.openCamera(new CallbackForCamera() {
                        @Override
                        public void onError(Exception error) {
                            Log.e("upload", "upload error ", error);
                        }

                        @Override
                        public void onComplete(String imagePath) {
                            // The single camera path is wrapped in a one-element list so that
                            // uploadToServer takes the same list form as the gallery case.
                            List<String> images = new ArrayList<>(1);
                            images.add(imagePath);
                            uploadPic.uploadToServer(images, uid);
                            uploadPic.setOnUploadImageCompleteListener(album);
                        }

                        @Override
                        public void onCancel(String imagePath) {

                        }
                    });
                } catch (Exception e) {
                    // Any exception from opening the camera is logged and reported to the user as
                    // missing camera permission.
                    Log.e("upload", "upload error ", e);
                    Toast.makeText(activity, "没有访问相机的权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1: // 从相册选取
                //显示图片选择器
                final Album album = this;
                mImagePicker.openImagePicker(true, new CallbackForImagePicker() {
                    @Override
                    public void onError(Exception error) {
                        Log.e("upload", "upload error ", error);
                    }

                    @Override
                    public void onComplete(List<String> imagePath) {
                        uploadPic.uploadToServer(imagePath, uid);
                        uploadPic.setOnUploadImageCompleteListener(album);
                    }
                });
                break;
        }
    }

    @Override
    public void OnUploadImageComplete(ArrayList<String> result) {
        // A finished upload reloads the web view, so the page can show the new photos.
        refresh(true);
    }

    @Override
    public void OnUploadImageError() {
        // An upload error also triggers a reload, so the page is refreshed whatever the outcome.
        refresh(true);
    }

}
