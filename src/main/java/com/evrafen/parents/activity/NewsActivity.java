/*
 * Shows one page in a video-capable WebView, set up from a "url" bundle in the launching intent
 * that also carries the flush, backflush and job flags. Remote http pages get only a plain page
 * client. Local pages also get a chrome client, two JavaScript bridges, toolbar-button and gallery
 * broadcast receivers, and a keyboard listener. Public setters let other code change the button,
 * image picker and back behaviour, and a BUTTON_RECEIVER broadcast then applies the button to the
 * menu. Results from other activities come back through onActivityResult, which reloads the page,
 * uploads a cropped avatar or passes the result to the picker.
 */
package com.evrafen.parents.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrafen.parents.R;
import com.evrafen.parents.client.XcHttpWebViewClient;
import com.evrafen.parents.client.XcWebChromeClient;
import com.evrafen.parents.client.XcWebViewClient;
import com.evrafen.parents.helper.UserHelper;
import com.evrafen.parents.js.XcJavaScriptInterface;
import com.evrafen.parents.model.User;
import com.evrafen.parents.plugins.ButtonBase;
import com.evrafen.parents.util.UploadPic;
import com.evrafen.parents.util.XcUtil;
import com.evrafen.parents.vo.CropResult;
import com.evrafen.parents.webview.VideoEnabledWebChromeClient;
import com.evrafen.parents.webview.VideoEnabledWebView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.yokeyword.imagepicker.ImagePicker;

public class NewsActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    private VideoEnabledWebView webView = null;
    private Toolbar toolbar = null;
    private Menu menu = null;
    /**
     * Current toolbar action: its data picks the item's icon or title, and its callback runs on
     * tap.
     */
    private ButtonBase button;
    /**
     * When true, the home arrow finishes with result 1 instead of acting like back.
     */
    private boolean isBackFlush = false;
    private ButtonReceiver buttonReceiver;
    private GalleryReceiver galleryReceiver;
    private ImagePicker imagePicker;
    private SweetAlertDialog pDialog;
    private View activityRootView;
    /**
     * Enables pull-to-refresh; without it the swipe layout is disabled.
     */
    private boolean isFlush;
    /**
     * When true, refresh runs the page's callJob script instead of reloading, even if isFlush is
     * also set.
     */
    private boolean isJob;

    /**
     * Refresh can only fire when isFlush left the swipe layout enabled. isJob takes priority: it
     * posts callJob and returns before any reload.
     */
    @Override
    public void onRefresh() {

        if(isJob) {
            // Posting queues the script call on the WebView's message queue instead of running it
            // inside the refresh callback.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:callJob()");
                }
            });

            return;
        }

        if(isFlush) {
            webView.reload();
        }
    }

    /**
     * An IMAGE_GALLERY broadcast opens PagerActivity with request code 0. Its result is handled by
     * onActivityResult, which switches on the result code.
     */
    public class GalleryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Intent gallery = new Intent(NewsActivity.this, PagerActivity.class);
            startActivityForResult(gallery, 0);
        }
    }

    /**
     * Needs setButton and onCreateOptionsMenu to have run first, or the broadcast does nothing.
     * Known data values choose an icon, and any other value becomes the item's title text.
     */
    public class ButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (button != null && menu != null) {
                MenuItem item = menu.findItem(R.id.button);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The callback always gets an empty map.
                        button.callback(new HashMap<String, String>());

                        // Returning false lets the menu continue its normal dispatch, so
                        // onOptionsItemSelected also sees the tap.
                        return false;
                    }
                });
                switch (button.getData()) {
                    case "add":
                        item.setIcon(R.drawable.ic_add);
                        break;
                    case "collect":
                        item.setIcon(R.drawable.collect);
                        break;
                    case "uncollect":
                        item.setIcon(R.drawable.uncollect);
                        break;
                    default:
                        item.setTitle(button.getData());
                        break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Result 1 makes a NewsActivity caller reload its page in onActivityResult.
                if(isBackFlush) {
                    setResult(1);
                    finish();
                } else {
                    onBackPressed();
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);

        activityRootView = findViewById(R.id.news_content);

        // This non-cancelable progress dialog shows at once and is handed to the androidPageReady
        // bridge for local pages.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("加载中");
        pDialog.setCancelable(false);
        pDialog.show();

        Intent intent = getIntent();
        // The intent must carry a "url" bundle holding a "url" string. Each flag defaults to false
        // when it is absent.
        String url = intent.getBundleExtra("url").getString("url");

        isFlush = intent.getBundleExtra("url").getBoolean("flush", false);
        isBackFlush = intent.getBundleExtra("url").getBoolean("backflush", false);
        isJob = intent.getBundleExtra("url").getBoolean("job", false);

        // The swipe layout may be missing; when present, it stays enabled only if flush was
        // requested.
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.nonVideoLayout);
        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(this);
            if(!isFlush) {
                mSwipeLayout.setEnabled(false);
            }
        }

        webView = (VideoEnabledWebView) findViewById(R.id.webview_news);
        assert webView != null;

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setLongClickable(false);

        toolbar = (Toolbar) findViewById(R.id.news_toolbar);

        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.button);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }

        assert url != null;
        if (url.contains("http")) {
            webView.loadUrl(url);
            webView.setWebViewClient(new XcHttpWebViewClient(this, NewsActivity.class, mSwipeLayout));
        } else {
            XcWebChromeClient xcWebChromeClient = new XcWebChromeClient(this, webView, getSupportActionBar(), toolbar);
            // The same bridge class is exposed under two names: androidPageReady holds the toolbar
            // and progress dialog, and androidPlugins holds this activity and the WebView.
            webView.addJavascriptInterface(new XcJavaScriptInterface(toolbar, pDialog), "androidPageReady");
            webView.addJavascriptInterface(new XcJavaScriptInterface(this, webView), "androidPlugins");
            VideoEnabledWebChromeClient webViewClient = xcWebChromeClient.getWebChromeClient();
            webView.setWebChromeClient(webViewClient);
            webView.setWebViewClient(new XcWebViewClient(this, NewsActivity.class, mSwipeLayout));
            // Consuming every long click turns off the WebView's own long-press handling, such as
            // text selection.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webView.loadUrl(url);
            // The receivers are registered only on this branch, which is why onDestroy checks each
            // for null before unregistering it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("BUTTON_RECEIVER");
            buttonReceiver = new ButtonReceiver();
            this.registerReceiver(buttonReceiver, intentFilter);

            IntentFilter galleryFilter = new IntentFilter();
            galleryFilter.addAction("IMAGE_GALLERY");
            galleryReceiver = new GalleryReceiver();
            this.registerReceiver(galleryReceiver, galleryFilter);

            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // a large gap between root and content height means the soft keyboard is shown
                    int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                    // 200 is a pixel threshold: a root height of 1920 and a content height of 1100
                    // give 820, so keyboardShow() runs. The listener fires on every layout pass,
                    // so the script can run many times while the keyboard stays open.
                    if (heightDiff > 200)
                        XcUtil.runJSBridge(webView, "keyboardShow()");
                }
            });
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.button, menu);
        // Kept so ButtonReceiver and getMenu can reach the menu later.
        this.menu = menu;
        return true;
    }

    /**
     * Reapplies the button each time the menu is prepared. Only "add" gets an icon here, so
     * "collect" and "uncollect" show as title text until a BUTTON_RECEIVER broadcast sets their
     * icons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        this.menu = menu;
        MenuItem item = menu.findItem(R.id.button);

        if (button != null) {
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    button.callback(new HashMap<String, String>());

                    return false;
                }
            });
            switch (button.getData()) {
                case "add":
                    item.setIcon(R.drawable.ic_add);
                    break;
                default:
                    item.setTitle(button.getData());
                    break;
            }
        }

        return true;
    }

    public ButtonBase getButton() {
        return button;
    }

    public void setButton(ButtonBase button) {
        this.button = button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the result code, not the request code. 1 reloads the page, a crop error
        // shows its message in a toast, and any other code goes to the image picker if one was
        // set.
        switch (resultCode) {
            case 1:
                webView.reload();
                break;
            case CropImageActivity.RESULT_CROP_OK:
                final CropResult result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);

                UploadPic uploadPic = new UploadPic(this, R.string.uploadAvatar);

                final String filePath = result.getUri().getPath();

                final User user = UserHelper.getInstance().getUser();

                // With no logged-in user nothing is uploaded, though the listeners are still
                // attached below.
                if (user != null) {
                    uploadPic.uploadToServer(filePath, user.getId());
                }

                // The first response string is parsed as JSON, and code 0 stores data.fileNewName
                // as the user's avatar through UserHelper. The cropped file is deleted whenever a
                // response string came back, and the page reloads in every case.
                uploadPic.setOnUploadImageCompleteListener(new UploadPic.OnUploadImageCompleteListener() {
                    @Override
                    public void OnUploadImageComplete(ArrayList<String> result) {

                        if (user != null) {
                            String jsonString = result.get(0);

                            if (jsonString != null) {
                                JSONObject jsonObject = JSON.parseObject(jsonString);
                                if (jsonObject.getInteger("code") == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    user.setAvatar(data.getString("fileNewName"));
                                    UserHelper.getInstance().setUser(user);
                                }
                                File file = new File(filePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }

                        webView.reload();
                    }
                });

                // On upload failure only the temporary cropped file is removed; the page is not
                // reloaded.
                uploadPic.setOnUploadImageErrorListener(new UploadPic.OnUploadImageErrorListener() {
                    @Override
                    public void OnUploadImageError() {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                });

                break;
            case CropImageActivity.RESULT_CROP_ERROR:
                CropResult cropResult = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                Toast.makeText(this, cropResult.getError().getMessage(), Toast.LENGTH_SHORT).show();
                break;
            default:
                webView.requestFocus(View.FOCUS_DOWN);
                if(imagePicker != null) {
                    imagePicker.delegateActivityResult(requestCode, resultCode, data);
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Receivers exist only for local pages, so each is unregistered only if it was created.
        if (buttonReceiver != null) unregisterReceiver(buttonReceiver);
        if (galleryReceiver != null) unregisterReceiver(galleryReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView with the activity and reports the page end and pause to
        // MobclickAgent.
        webView.onPause();

        MobclickAgent.onPageEnd("News");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        webView.getViewTreeObserver().removeOnTouchModeChangeListener(null);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * Receives the activity results no other case handles; with no picker set, those results are
     * dropped.
     */
    public void setImagePicker(ImagePicker imagePicker) {
        this.imagePicker = imagePicker;
    }

    /**
     * Changes what the home arrow does; see onOptionsItemSelected.
     */
    public void setBackFlush(boolean flush) {
        this.isBackFlush = flush;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the WebView and reports the page start and resume to MobclickAgent, matching
        // onPause.
        webView.onResume();

        MobclickAgent.onPageStart("News");
        MobclickAgent.onResume(this);
    }
}
