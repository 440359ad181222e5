/*
 * Finishes the login and logout flows for the page. login reports the sign-in to analytics,
 * removes the stored readCount entry, broadcasts LOGIN_RECEIVER with login=true, brings
 * MainActivity forward and finishes the current screen. logout signs off analytics first and then
 * asks UserHelper to log out. Only when that succeeds does it wipe local storage, broadcast
 * login=false and bring MainActivity forward. A failure only shows a toast.
 */
package com.evrafen.parents.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evrafen.parents.MainActivity;
import com.evrafen.parents.helper.UserHelper;
import com.evrafen.parents.model.User;
import com.evrafen.parents.util.SqliteUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;

public class Login extends Plugin {
    public void login() {
        final Activity activity = (Activity) this.getWebView().getContext();
        User user = UserHelper.getInstance().getUser();
        // With no stored user the analytics sign-in is skipped, but the rest of the login flow
        // still runs.
        if (user != null) {
            MobclickAgent.onProfileSignIn(user.getTelNumber());
        }
        // Runs on the calling thread, before the posted UI work.
        SqliteUtil.deleteByKey("readCount");
        this.getWebView().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("LOGIN_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putBoolean("login", true);
                intent.putExtras(bundle);
                activity.sendBroadcast(intent);
                Intent intentToRoot = new Intent(activity, MainActivity.class);
                intentToRoot.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intentToRoot);
                // The current activity is finished after MainActivity has been started.
                activity.finish();
            }
        });
    }

    public void logout() {
        final Activity activity = (Activity) this.getWebView().getContext();
        // The analytics sign-off happens before the server result is known, so it is recorded even
        // if the logout then fails.
        MobclickAgent.onProfileSignOff();
        UserHelper.getInstance().logout(new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // Local data is deleted only after a successful logout.
                SqliteUtil.deleteAll();
                getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("LOGIN_RECEIVER");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("login", false);
                        intent.putExtras(bundle);
                        activity.sendBroadcast(intent);
                        // Unlike login, the current activity is not finished here; MainActivity is
                        // brought forward with CLEAR_TOP.
                        Intent i = new Intent(activity.getApplicationContext(), MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(i);
                    }
                });
                super.onSuccess(o);
            }


            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On failure, local data is kept and no broadcast is sent; only the failure
                // message is shown.
                Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
