/*
 * Hosts seven web pages, each a WebViewFragment in its own stacked FrameLayout, and shows one at a
 * time as drawer items are picked. onCreate starts a background version check, registers two
 * broadcast receivers, and through initNewsFragment reuses restored fragments or adds the index
 * page. prepareFragment later creates the other pages on first selection and records the visible
 * one in currentFragment, which onRefresh targets. The handler carries update results back to the
 * main thread, and the action-bar button comes from a ButtonBase set through setButton and is
 * redrawn when a BUTTON_MAIN_RECEIVER broadcast arrives.
 */
package com.evrafen.parents;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.evrafen.parents.activity.BaseDrawerActivity;
import com.evrafen.parents.activity.TestActivity;
import com.evrafen.parents.fragment.WebViewFragment;
import com.evrafen.parents.plugins.ButtonBase;
import com.evrafen.parents.receiver.ButtonReceiver;
import com.evrafen.parents.util.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class MainActivity extends BaseDrawerActivity
        implements WebViewFragment.OnFragmentInteractionListener,
            SwipeRefreshLayout.OnRefreshListener
{

    @Bind(R.id.index_fragment)
    FrameLayout indexLayout;
    @Bind(R.id.news_fragment)
    FrameLayout newsLayout;
    @Bind(R.id.expert_fragment)
    FrameLayout expertLayout;
    @Bind(R.id.contact_fragment)
    FrameLayout contactLayout;
    @Bind(R.id.essence_fragment)
    FrameLayout essenceLayout;

    @Bind(R.id.my_fragment)
    FrameLayout myLayout;

    @Bind(R.id.course_fragment)
    FrameLayout courseLayout;

    /**
     * Each fragment stays null until its page is first selected or restored by the fragment
     * manager; once set it is kept and shown again rather than recreated.
     */
    private WebViewFragment newsWebViewFragment;
    private WebViewFragment indexWebViewFragment;
    private WebViewFragment expertWebViewFragment;
    private WebViewFragment contactWebViewFragment;
    private WebViewFragment essenceWebViewFragment;
    private WebViewFragment myWebViewFragment;
    private WebViewFragment courseWebViewFragment;

    private BaseDrawerActivity.LoginReceive loginReceive;

    /**
     * File name at the root of external storage that update() hands to the package installer.
     */
    String UPDATE_SERVERAPK = "evrafen-parents.apk";
    /**
     * Message codes read by handler: UPDATE after a positive server version check, DOWN to open
     * the downloaded package.
     */
    private final int UPDATE=1;
    private final int DOWN=2;
    private UpdateUtil update=null;
    private ButtonReceiver buttonReceiver;
    private ButtonBase button;
    /**
     * Any BUTTON_MAIN_RECEIVER broadcast makes the system call onPrepareOptionsMenu again, so a
     * button supplied through setButton becomes visible.
     */
    private BroadcastReceiver buttonMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            supportInvalidateOptionsMenu();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        final MainActivity activity = this;
        // The version check runs on a new thread and can use handler because field initializers
        // run before onCreate. update is assigned before the message is sent, so it is always set
        // when UPDATE is handled; any exception is only printed and no update prompt appears.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    update = new UpdateUtil(activity, handler);
                    if(update.getServerVer())
                    {
                        Message message=handler.obtainMessage();
                        message.what=UPDATE;
                        message.obj=activity;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        IntentFilter loginIntentFilter = new IntentFilter();
        loginIntentFilter.addAction("LOGIN_RECEIVER");
        loginReceive = new LoginReceive();
        // Both receivers stay registered until onDestroy, which unregisters exactly these two.
        registerReceiver(loginReceive, loginIntentFilter);
        registerReceiver(buttonMainReceiver, new IntentFilter("BUTTON_MAIN_RECEIVER"));

        // setWebContentsDebuggingEnabled exists from API 19, and the flag test limits it to
        // debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Sets currentFragment before any drawer selection, so onRefresh has a target from the
        // start.
        initNewsFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings entry opens TestActivity; every other item falls through to the
            // superclass.
            Intent intent = new Intent(this, TestActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Fragment interaction only logs the URI under the tag "e".
        Log.i("e", uri.toString());
    }

    @Override
    public void onRefresh() {
        // currentFragment is set by initNewsFragment and prepareFragment, so this reloads
        // whichever page is visible.
        currentFragment.refreshWebView();
    }
    /**
     * Created as a field on the main thread, so messages from the update thread are handled there.
     * UPDATE re-checks isUpdate before starting doNewVersionUpdate; DOWN is not sent in this
     * class, but the handler is also passed to UpdateUtil.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE:

                    if(update.isUpdate())
                    {
                        update.doNewVersionUpdate();
                    }
                    break;
                case DOWN:
                    update();
                    break;
            }


        }
    };
    public void update()
    {
        // Asks the system to open the file with the Android package MIME type, which brings up the
        // installer; the file must already exist at that path.
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),UPDATE_SERVERAPK)),"application/vnd.android.package-archive");
        startActivity(intent);
    }
    private Menu menu = null;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        final MenuItem menuItem = menu.findItem(R.id.button);
        // With no button set, the item keeps whatever the menu resource gives it.
        if(button != null){
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Each click passes a new empty map to the button's callback; returning false
                    // lets the click continue on to onOptionsItemSelected.
                    button.callback(new HashMap<String, Object>());
                    return false;
                }
            });

            // "add" swaps in the add icon; any other value becomes the item's title, e.g. "Save"
            // is shown as text.
            switch (button.getData()){
                case "add":
                    menuItem.setIcon(R.drawable.ic_add);
                    break;
                default:
                    menuItem.setTitle(button.getData());

            }
        }

        return true;
    }

    @Override
    protected void prepareFragment(int itemId) {
        // All containers are hidden first and only the chosen one is made visible, so one page
        // shows at a time; an unknown itemId leaves all hidden and currentFragment unchanged.
        hideAllFragment();

        // Without a logged-in user the language code defaults to "1". It goes into a page URL only
        // when that fragment is created, so a later change of language does not reach pages
        // already built; e.g. a null user gives the news page
        // "articleList.html?module=info&lang=1&type=show".
        String lang = user == null ? "1": user.getLang();
        switch (itemId){
            case R.id.nav_index:
                if (indexWebViewFragment == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    indexWebViewFragment = WebViewFragment.newInstance("index.html");
                    ft.add(R.id.index_fragment, indexWebViewFragment);
                    // commitAllowingStateLoss lets the add go through even after the activity
                    // state was saved, in which case the add is not kept on restore.
                    ft.commitAllowingStateLoss();
                }
                else {

                    // Only the index page honours the inherited refresh flag, and only when it
                    // already existed, since a new fragment loads fresh anyway; clearing the flag
                    // stops the next selection from reloading again.
                    if (refresh){
                        indexWebViewFragment.refreshWebView();
                        refresh = false;
                    }
                }
                currentFragment = indexWebViewFragment;
                indexLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.nav_course:
                if (courseWebViewFragment == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    courseWebViewFragment = WebViewFragment.newInstance("articleList.html?module=course&key=course&lang="+lang+"&type=show");
                    ft.add(R.id.course_fragment, courseWebViewFragment);
                    ft.commitAllowingStateLoss();
                }

                currentFragment = courseWebViewFragment;
                courseLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_expert:
                if (expertWebViewFragment == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    expertWebViewFragment = WebViewFragment.newInstance("expertList.html");
                    ft.add(R.id.expert_fragment, expertWebViewFragment);
                    ft.commitAllowingStateLoss();
                }
                currentFragment = expertWebViewFragment;
                expertLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_column:
                if (contactWebViewFragment == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    contactWebViewFragment = WebViewFragment.newInstance("columnList.html");
                    ft.add(R.id.contact_fragment, contactWebViewFragment);
                    ft.commitAllowingStateLoss();
                }
                currentFragment = contactWebViewFragment;
                contactLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_essence:
                if (essenceWebViewFragment == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    essenceWebViewFragment = WebViewFragment.newInstance("articleList.html?attribute=1&lang="+lang);
                    ft.add(R.id.essence_fragment, essenceWebViewFragment);
                    ft.commitAllowingStateLoss();
                }
                currentFragment = essenceWebViewFragment;
                essenceLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_news:
                if (newsWebViewFragment == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    newsWebViewFragment = WebViewFragment.newInstance("articleList.html?module=info&lang="+lang+"&type=show");
                    ft.add(R.id.news_fragment, newsWebViewFragment);
                    ft.commitAllowingStateLoss();
                }
                currentFragment = newsWebViewFragment;
                newsLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_my:
                if (myWebViewFragment == null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    myWebViewFragment = WebViewFragment.newInstance("my.html");
                    ft.add(R.id.my_fragment, myWebViewFragment);
                    ft.commitAllowingStateLoss();
                }
                currentFragment = myWebViewFragment;
                myLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void hideAllFragment() {
        // INVISIBLE keeps each container's layout space; the null checks cover calls before the
        // views are bound or after unbind clears them.
        if (indexLayout != null) indexLayout.setVisibility(View.INVISIBLE);
        if (courseLayout != null) courseLayout.setVisibility(View.INVISIBLE);
        if (newsLayout != null) newsLayout.setVisibility(View.INVISIBLE);
        if (expertLayout != null) expertLayout.setVisibility(View.INVISIBLE);
        if (contactLayout != null) contactLayout.setVisibility(View.INVISIBLE);
        if (essenceLayout != null) essenceLayout.setVisibility(View.INVISIBLE);
        if (myLayout != null) myLayout.setVisibility(View.INVISIBLE);
    }

    private void initNewsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // 恢复状态时已有的页面留在原处, 不再重复添加
        indexWebViewFragment = (WebViewFragment) fm.findFragmentById(R.id.index_fragment);
        courseWebViewFragment = (WebViewFragment) fm.findFragmentById(R.id.course_fragment);
        expertWebViewFragment = (WebViewFragment) fm.findFragmentById(R.id.expert_fragment);
        contactWebViewFragment = (WebViewFragment) fm.findFragmentById(R.id.contact_fragment);
        essenceWebViewFragment = (WebViewFragment) fm.findFragmentById(R.id.essence_fragment);
        newsWebViewFragment = (WebViewFragment) fm.findFragmentById(R.id.news_fragment);
        myWebViewFragment = (WebViewFragment) fm.findFragmentById(R.id.my_fragment);
        if (indexWebViewFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            indexWebViewFragment = WebViewFragment.newInstance("index.html");
            ft.add(R.id.index_fragment, indexWebViewFragment);
            // Runs from onCreate, before the activity state is saved, so plain commit does not
            // throw here.
            ft.commit();
        }

        // A restored index fragment also becomes current, while the other restored fragments are
        // only remembered.
        currentFragment = indexWebViewFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These calls pair with onPageEnd and onPause in onPause under the same page name
        // "MainActivity".
        MobclickAgent.onPageStart("MainActivity"); // 统计页面
        MobclickAgent.onResume(this);          // 统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the two receivers registered in onCreate before the superclass teardown;
        // unregisterReceiver throws for a receiver that is not registered, so this list must match
        // onCreate.
        unregisterReceiver(loginReceive);
        unregisterReceiver(buttonMainReceiver);
        super.onDestroy();
    }

    public void setButton(ButtonBase button) {
        // Only stores the button; the menu is not redrawn until something invalidates it, such as
        // a BUTTON_MAIN_RECEIVER broadcast.
        this.button = button;
    }
}
