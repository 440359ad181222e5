/*
 * Robolectric tests for the photo plugins: uploading album images and setting an avatar from the
 * camera through CropImageActivity. Each test starts an ApiServer over a temporary data folder
 * that holds user 7, stores the same user locally, and opens the "my" page. A plugin call shows an
 * action sheet, a sheet item starts a picker or the camera for a result, and the test feeds that
 * result back. The uploads then run on background threads; the tests join or poll them and check
 * the server's JSON files, the page reload, and the dialogs shown.
 */
package com.evrafen.parents;

import static com.evrafen.parents.PageCalls.idle;
import static com.evrafen.parents.PageCalls.joinThread;
import static com.evrafen.parents.PageCalls.newsWebView;
import static com.evrafen.parents.PageCalls.openNews;
import static com.evrafen.parents.PageCalls.plugin;
import static com.evrafen.parents.PageCalls.storeUser;
import static com.evrafen.parents.PageCalls.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evrafen.parents.activity.CropImageActivity;
import com.evrafen.parents.activity.NewsActivity;
import com.evrafen.parents.helper.UserHelper;
import com.evrafen.parents.util.UploadPic;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import me.yokeyword.imagepicker.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    private HttpServer server;
    private NewsActivity activity;
    private WebView webView;

    @Before
    public void start() throws Exception {
        // decode as a device does: no bitmap from what is not an image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        data = tmp.newFolder();
        // User 7 on the server matches the user stored locally by storeUser(7) below, so uploads
        // are made as a known user.
        Files.write(new File(data, "users.json").toPath(), "[{\"id\":7,\"telNumber\":\"13800000000\"}]".getBytes());
        server = ApiServer.start(data, 80);
        storeUser(7);
        activity = openNews("file:///android_asset/my.html");
        webView = newsWebView(activity);
    }

    @After
    public void stop() {
        // Stops the server with no delay so the next test can start its own.
        server.stop(0);
    }

    /**
     * Writes a real 40x30 PNG; with invalid data disallowed, only files made this way decode as
     * images.
     */
    private static File image(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Calls the plugin, chooses the action sheet's item, and returns the intent it started. */
    private IntentForResult choose(String className, String functionName, int item) {
        // The data "7" and task id 2 are the same for every sheet this class opens.
        plugin(webView, className, functionName, "7", 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The sheet is the first child of the dialog's content view, and its children are the
        // items in display order.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(item).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private JSONArray albums() throws Exception {
        File file = new File(data, "albums.json");
        // A missing albums.json reads as an empty array, so "nothing uploaded" shows as size 0.
        return file.exists() ? JSON.parseArray(new String(Files.readAllBytes(file.toPath()), "UTF-8")) : new JSONArray();
    }

    private Intent picked(File first, File second) {
        // Two URIs in ClipData, the form a multi-select picker uses to return its result.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        Intent result = new Intent();
        result.setClipData(clip);
        return result;
    }

    @Test
    public void albumUploadsPickedImagesThenReloads() throws Exception {
        // Item 1 of the album sheet starts the content picker.
        IntentForResult picker = choose("Album", "getAlbum", 1);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                picked(image(tmp.newFile("a.png")), image(tmp.newFile("b.png"))));
        // all answers queued before the main looper runs: one reload, not one per image
        joinThread(UploadPic.class.getName());
        idle();
        // A single reload for two images shows the batch reloads once, not once per image.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(2, albums().size());
        // The second record carries userId 7, taken from the stored user.
        assertEquals(7, albums().getJSONObject(1).getIntValue("userId"));
    }

    @Test
    public void firstFailedUploadStopsBatchAndShowsError() throws Exception {
        File notImage = tmp.newFile("a.txt");
        Files.write(notImage.toPath(), "text".getBytes());
        IntentForResult picker = choose("Album", "getAlbum", 1);
        // The text file comes first, so the batch stops before the valid PNG is sent.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked(notImage, image(tmp.newFile("b.png"))));
        joinThread(UploadPic.class.getName());
        idle();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlerType());
        assertEquals("图片上传失败,请重新尝试", dialog.getTitleText());
        // Zero albums means the image after the failed one was not uploaded either.
        assertEquals(0, albums().size());
    }

    @Test
    public void avatarFromCameraIsCroppedUploadedAndStored() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Take";
        // Gives the shadow package manager a handler for ACTION_IMAGE_CAPTURE, so the capture
        // intent resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        IntentForResult take = choose("Avatar", "getAvatar", 0);
        Uri photo = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's role is played by writing a PNG to the output URI the app supplied; the
        // result then has no data Intent.
        image(new File(photo.getPath()));
        shadowOf(activity).receiveResult(take.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.cropImage();
        // 203 is the code CropImageActivity returns on success.
        assertEquals(203, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, 203, shadowOf(cropper).getResultIntent());
        // The avatar upload finishes on a background thread, so the test polls until the page has
        // been reloaded.
        waitFor(() -> shadowOf(webView).getReloadInvocations() == 1);
        String avatar = JSON.parseArray(new String(Files.readAllBytes(new File(data, "users.json").toPath()), "UTF-8"))
                .getJSONObject(0).getString("avatar");
        // The avatar name the server stored must also be the one saved on the local user.
        assertEquals(avatar, UserHelper.getInstance().getUser().getAvatar());

        cropper = Robolectric.buildActivity(CropImageActivity.class, new Intent().putExtra("CROP_IMAGE_EXTRA_SOURCE",
                Uri.fromFile(tmp.newFile("empty.jpg")))).setup().get();
        cropper.cropImage();
        // Cropping an empty file returns 204, and the app answers that code with a toast.
        assertEquals(204, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, 204, shadowOf(cropper).getResultIntent());
        assertEquals("无法读取图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleBarShowsTitle() {
        // The picker library's TitleBar must show the title in its tv_bat_title view.
        TitleBar bar = new TitleBar(activity);
        bar.setTitle("相册");
        assertEquals("相册", ((TextView) bar.findViewById(me.yokeyword.imagepicker.R.id.tv_bat_title)).getText());
    }
}
