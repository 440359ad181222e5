/*
 * Robolectric tests against a local ApiServer that serves JSON files from a temporary folder: the
 * update check, logout, the confirm dialog and album deletion. The tests write users.json,
 * albums.json and release.json before the calls, and read them back afterwards to see what the
 * server changed. The app talks to the server from background threads, so tests wait with
 * joinThread or waitFor and then idle the main looper before they check dialogs and fireTask
 * answers. Dialog checks go through the SweetAlert views: confirm() presses the confirm button,
 * and waitForTitle polls until the title changes.
 */
package com.evrafen.parents;

import static com.evrafen.parents.PageCalls.idle;
import static com.evrafen.parents.PageCalls.joinThread;
import static com.evrafen.parents.PageCalls.lastJs;
import static com.evrafen.parents.PageCalls.newsWebView;
import static com.evrafen.parents.PageCalls.openNews;
import static com.evrafen.parents.PageCalls.plugin;
import static com.evrafen.parents.PageCalls.storeUser;
import static com.evrafen.parents.PageCalls.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.evrafen.parents.helper.UserHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        data = tmp.getRoot();
        // User 7 is marked online, so the logout test can see the server turn it off.
        write("users.json", "[{\"id\":7,\"telNumber\":\"13800000000\",\"online\":true}]");
        // One album with id 1 exists, so deleting id 1 succeeds and deleting id 9 does not.
        write("albums.json", "[{\"id\":1,\"userId\":7,\"fileNewName\":\"b.jpg\"}]");
        server = ApiServer.start(data, 80);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes("UTF-8"));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8");
    }

    private MainActivity start() throws Exception {
        // Empty store first; then the activity's update check runs on a thread whose class name
        // starts with MainActivity$, which is joined before idling to bring its answer to the main
        // thread.
        storeUser(0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        joinThread(MainActivity.class.getName() + "$");
        idle();
        return activity;
    }

    @Test
    public void newerVersionOffersUpdateThenDownloadsAndOpensInstaller() throws Exception {
        byte[] apk = "apk bytes".getBytes("UTF-8");
        Files.write(new File(data, "app.apk").toPath(), apk);
        // verCode 2 is newer than the app, so an update dialog has to appear.
        write("release.json", "{\"verCode\":2,\"verName\":\"1.1\",\"file\":\"app.apk\"}");
        final MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs in the background, so the test polls until an activity has been
        // started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved in external storage under a fixed name, and the installer is opened on
        // that file.
        File file = new File(Environment.getExternalStorageDirectory(), "evrafen-parents.apk");
        assertEquals(file.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingOrOlderVersionLeavesMainActivityWithoutDialog() throws Exception {
        // No release.json exists yet, so the check finds nothing to offer.
        MainActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        // 0.9.9 is older than the app's 1.0
        write("release.json", "{\"verCode\":0,\"verName\":\"0.9.9\",\"file\":\"app.apk\"}");
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutTellsServerClearsStoreAndBroadcasts() throws Exception {
        storeUser(7);
        WebView webView = newsWebView(openNews("file:///android_asset/my.html"));
        plugin(webView, "Login", "logout", "", 3);
        // Logout is done once the local store has no user.
        waitFor(() -> UserHelper.getInstance().getUser() == null);
        assertEquals(false, JSON.parseArray(read("users.json")).getJSONObject(0).get("online"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The broadcast checked is the last one sent: action "LOGIN_RECEIVER" with login false,
        // the same broadcast MainActivityTest sends to hide the logout item.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("LOGIN_RECEIVER", last.getAction());
        assertFalse(last.getBooleanExtra("login", true));
    }

    private static SweetAlertDialog confirm() {
        // The latest dialog is returned after the confirm press so the caller can watch its title
        // change once the server answers.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitForTitle(final SweetAlertDialog dialog, final String title) throws Exception {
        // The title is set after the server call returns on another thread, so it is polled rather
        // than read once.
        waitFor(() -> text(dialog, cn.pedant.SweetAlert.R.id.title_text).equals(title));
    }

    @Test
    public void confirmDialogCallsServerAndShowsResult() throws Exception {
        storeUser(7);
        WebView webView = newsWebView(openNews("file:///android_asset/my.html"));
        plugin(webView, "Controller", "confirmDialog",
                "{\"url\":\"/app/user/api/album\",\"data\":\"x\",\"title\":\"清空\",\"refresh\":false}", 5);
        // The "title" given in the data is built into the question the confirm dialog shows.
        assertEquals("确定要清空吗?", text(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.title_text));
        waitForTitle(confirm(), "操作完成!");
        idle();
        // A success answer to task 5 starts with code 0; the fields after it are not fixed.
        assertTrue(lastJs(webView).startsWith("javascript:fireTask((5), '{\"code\":0,"));
        // "data" names no user: the login API answers code 1 with its msg
        plugin(webView, "Controller", "confirmDialog",
                "{\"url\":\"/app/user/api/login\",\"data\":\"x\",\"title\":\"登录\",\"refresh\":false}", 6);
        SweetAlertDialog dialog = confirm();
        waitForTitle(dialog, "错误");
        // The content text of the error dialog is the msg from the server's answer.
        assertEquals("手机号或密码错误", text(dialog, cn.pedant.SweetAlert.R.id.content_text));
    }

    @Test
    public void albumDeleteRemovesPhotoOrShowsServerMsg() throws Exception {
        storeUser(7);
        WebView webView = newsWebView(openNews("file:///android_asset/my.html"));
        plugin(webView, "Album", "delete", "{\"id\":9,\"userId\":7,\"count\":1}", 8);
        SweetAlertDialog dialog = confirm();
        waitForTitle(dialog, "错误");
        // Deleting a photo that does not exist shows the server's msg as the error content.
        assertEquals("照片不存在", text(dialog, cn.pedant.SweetAlert.R.id.content_text));
        plugin(webView, "Album", "delete", "{\"id\":1,\"userId\":7,\"count\":1}", 9);
        waitForTitle(confirm(), "已经删除!");
        idle();
        assertEquals("javascript:fireTask((9), '{\"code\":0}')", lastJs(webView));
        // The album is removed from the server's file, leaving an empty array.
        assertEquals("[]", read("albums.json"));
        // Once the server is stopped, the delete request fails and the same error title has to
        // appear.
        server.stop(0);
        plugin(webView, "Album", "delete", "{\"id\":2,\"userId\":7,\"count\":1}", 10);
        waitForTitle(confirm(), "错误");
    }
}
