/*
 * Lets the web page start an avatar change. getAvatar reads the user id, creates the image picker,
 * shares it with the NewsActivity and shows a camera/gallery action sheet. onItemClick takes the
 * chosen image file and starts CropImage on it with guidelines on, using CropImageActivity as the
 * crop screen. The crop result goes to the activity, not to this plugin. getAvatar must run before
 * onItemClick, which uses mImagePicker and activity.
 */
package com.evrafen.parents.plugins;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.evrafen.parents.Dialog.ActionSheet;
import com.evrafen.parents.R;
import com.evrafen.parents.activity.CropImageActivity;
import com.evrafen.parents.activity.NewsActivity;
import com.evrafen.parents.app.CfecApp;
import com.evrafen.parents.util.UploadPic;
import com.evrafen.parents.util.XcUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.List;

import me.yokeyword.imagepicker.ImagePicker;
import me.yokeyword.imagepicker.callback.CallbackForCamera;
import me.yokeyword.imagepicker.callback.CallbackForImagePicker;

import okhttp3.MediaType;

public class Avatar extends Plugin implements ActionSheet.MenuItemClickListener {
    private UploadPic uploadPic = null;

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Computed once, when the class is loaded, from the application context and a string resource.
     */
    private static final String UPLOAD_URL = XcUtil.getRemoteUrl(CfecApp.getContext(), R.string.uploadImage);

    private long uid;

    // 图片选择器
    private ImagePicker mImagePicker;

    private NewsActivity activity;

    public void getAvatar() {
        // Same parsing as in Album: the data must be a decimal long, or NumberFormatException is
        // thrown before the menu appears.
        uid = Long.parseLong(getData());
        // The cast throws ClassCastException unless the web view is hosted by a NewsActivity.
        activity = (NewsActivity) getWebView().getContext();
        mImagePicker = new ImagePicker(activity);
        activity.setImagePicker(mImagePicker);
        ActionSheet menuView = new ActionSheet(activity);
        menuView.setCancelButtonTitle("取消");
        menuView.addItems("拍照", "从相册选取");// 添加菜单项
        menuView.setItemClickListener(this);// 设置监听器
        menuView.setCancelableOnTouchMenuOutside(true);// 点击菜单外是否消失
        menuView.showMenu();// 显示ActionSheet
    }

    @Override
    public void onItemClick(int itemPosition) {
        switch (itemPosition) {
            case 0: // 拍照
                //显示相机
                try {
                    mImagePicker.openCamera(new CallbackForCamera() {
                        @Override
                        public void onError(Exception error) {
                            Log.e("upload", "upload error ", error);
                        }

                        @Override
                        public void onComplete(String imagePath) {
                            // 启动图片裁剪Activity
                            CropImage.activity(Uri.fromFile(new File(imagePath)))
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(activity, CropImageActivity.class);
                        }

                        @Override
                        public void onCancel(String imagePath) { }

                    });
                } catch (Exception e) {
                    // Any exception from opening the camera is logged and shown to the user as
                    // missing camera permission.
                    Log.e("upload", "upload error ", e);
                    Toast.makeText(activity, "没有访问相机的权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1: // 从相册选取
                //显示图片选择器
                mImagePicker.openImagePicker(false, new CallbackForImagePicker() {
                    @Override
                    public void onError(Exception error) {
                        Log.e("upload", "upload error ", error);
                    }

                    @Override
                    public void onComplete(List<String> imagePath) {
                        // An empty selection is ignored. When several paths come back, only the
                        // first one is cropped.
                        if (imagePath.size() > 0) {
                            // 启动图片裁剪Activity
                            CropImage.activity(Uri.fromFile(new File(imagePath.get(0))))
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(activity, CropImageActivity.class);
                        }
                    }

                });
                break;
        }
    }

}
