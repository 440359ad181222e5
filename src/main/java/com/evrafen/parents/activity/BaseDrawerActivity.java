/*
 * Gives activities a navigation drawer whose menu and header follow the login state held by
 * UserHelper. setContentView puts the subclass layout inside the shared drawer layout, then binds
 * views, wires the drawer toggle and fills the header, so a subclass must call it before the
 * drawer is used. Drawer selections and login broadcasts both record the chosen item in
 * lastCheckId and pass it to prepareFragment, which subclasses override to show content. The
 * cached user decides whether the header opens the login page or the profile page.
 */
package com.evrafen.parents.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;

import com.evrafen.parents.R;
import com.evrafen.parents.fragment.WebViewFragment;
import com.evrafen.parents.helper.UserHelper;
import com.evrafen.parents.model.User;
import com.evrafen.parents.util.CircleTransformation;
import com.squareup.picasso.Picasso;

public class BaseDrawerActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    protected WebViewFragment currentFragment;

    @Bind(R.id.nav_view)
    NavigationView navigationView;

    /**
     * Id of the last drawer item selected. -1 means none yet, so a login broadcast falls back to
     * nav_index.
     */
    private int lastCheckId = -1;

    protected User user = null;

    private ImageView headImageView;

    /**
     * Set to true on every login broadcast so subclasses can read it.
     */
    protected boolean refresh = false;

    /**
     * Handles a broadcast whose extras carry a boolean "login". It closes the drawer, then either
     * restores the last checked item for the reloaded user or resets to the index item and clears
     * the header.
     */
    public class LoginReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            boolean isLogin = bundle.getBoolean("login");

            drawer.closeDrawer(Gravity.START);
            refresh = true;

            if(isLogin) {
                user = UserHelper.getInstance().getUser();
                // A login before any drawer selection has no item to restore, so it uses the index
                // item.
                if(lastCheckId == -1) {
                    lastCheckId = R.id.nav_index;
                }

                setNavigationCheckedItem(lastCheckId);
                prepareFragment(lastCheckId);
                BaseDrawerActivity.this.fillLoginData(user);
            } else {
                // Logout always returns to the index item whatever lastCheckId holds, and the
                // header goes back to its logged-out state.
                setNavigationCheckedItem(R.id.nav_index);
                prepareFragment(R.id.nav_index);
                user = null;
                BaseDrawerActivity.this.fillLoginData(null);
            }
        }
    }

    /**
     * Inflates the given layout into flContentRoot of activity_main instead of replacing the whole
     * content, so every subclass keeps the drawer. bindViews runs after both layouts exist and
     * before the navigation code that reads navigationView.
     */
    @Override
    public void setContentView(int layoutResID) {

        super.setContentViewWithoutInject(R.layout.activity_main);
        ViewGroup frameLayout = (ViewGroup) findViewById(R.id.flContentRoot);
        LayoutInflater.from(this).inflate(layoutResID, frameLayout, true);

        user = UserHelper.getInstance().getUser();

        bindViews();

        setupNavigation();

        fillLoginData(user);
    }

    /**
     * Links the drawer's open and close toggle to the toolbar, and syncState sets the icon to the
     * drawer's current state. Passing null to setItemIconTintList keeps menu icons in their own
     * colours instead of tinting them.
     */
    private void setupNavigation() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        toggle.syncState();

        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }

        // The "my" item needs a logged-in user. Without one it opens NewsActivity on the bundled
        // login page and returns false, so the item is not shown as checked and lastCheckId and
        // the content stay as they were.
        if (id == R.id.nav_my) {
            if(user == null) {
                Intent news = new Intent(this, NewsActivity.class);
                Bundle url = new Bundle();
                url.putString("url", "file:///android_asset/login.html");
                news.putExtra("url", url);
                startActivity(news);
                return false;
            }
        }

        // Returning true marks the item checked, and lastCheckId keeps it so a later login
        // broadcast can restore it.
        lastCheckId = id;
        prepareFragment(id);

        return true;
    }

    /**
     * Hook for subclasses to show content for a drawer item id; it does nothing here.
     */
    protected void prepareFragment(int id) {

    }

    /**
     * Each call replaces the logout item's listener and the header click listener, so repeated
     * calls never stack handlers. A null user hides logout and points the header at the login
     * page.
     */
    private void fillLoginData(User user) {

        MenuItem loginMenu = navigationView.getMenu().findItem(R.id.nav_logout);
        View headerView = navigationView.getHeaderView(0);
        headImageView = (ImageView) headerView.findViewById(R.id.user_header);

        if(user != null) {
            loginMenu.setVisible(true);
            loginMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @SuppressLint("RtlHardcoded")
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    drawer.closeDrawer(Gravity.LEFT);

                    // Logout goes through UserHelper only. The drawer changes only when
                    // fillLoginData runs again, for example from LoginReceive.
                    UserHelper.getInstance().logout(null);

                    return true;
                }
            });

            // One size is used for width and height, so centerCrop yields a square that
            // CircleTransformation can round.
            int avatarSize = getResources().getDimensionPixelSize(R.dimen.user_navigation_profile_avatar_size);

            Picasso.with(this)
                    .load("http://img.example/" + user.getAvatar())
                    .placeholder(R.drawable.img_circle_placeholder)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .error(R.drawable.logo_new)
                    .transform(new CircleTransformation())
                    .into(headImageView);

            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer(Gravity.LEFT);

                    Intent news = new Intent();
                    news.setClass(BaseDrawerActivity.this, NewsActivity.class);

                    Bundle url = new Bundle();
                    // flush makes NewsActivity enable pull-to-refresh, which reloads the profile
                    // page.
                    url.putBoolean("flush", true);
                    url.putString("url", "file:///android_asset/my.html");

                    news.putExtra("url", url);
                    startActivity(news);
                }
            });
        } else {
            loginMenu.setVisible(false);
            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer(Gravity.LEFT);

                    Intent news = new Intent();
                    news.setClass(BaseDrawerActivity.this, NewsActivity.class);

                    Bundle url = new Bundle();
                    url.putString("url", "file:///android_asset/login.html");

                    news.putExtra("url", url);
                    startActivity(news);
                }
            });
        }
    }

    /**
     * Only result code 1 with data selects the drawer item named by the "index" extra, with 1 used
     * when the extra is missing. NewsActivity's back-with-flush path sets result 1 without data,
     * so that result is ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode == 1 && data != null) {
            int index = data.getIntExtra("index", 1);
            setNavigationCheckedItem(index);
        }
    }

    protected void setNavigationCheckedItem(int id) {
        navigationView.setCheckedItem(id);
    }
}
