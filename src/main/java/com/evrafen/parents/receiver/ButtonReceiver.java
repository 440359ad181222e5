/*
 * Updates the menu item R.id.button when a broadcast carries a ButtonBase in its "button" extra.
 * The item's icon or title is set from the button's data, and tapping the item calls back into
 * that button. If the extra is absent or no menu was given, nothing changes.
 */
package com.evrafen.parents.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.evrafen.parents.R;
import com.evrafen.parents.plugins.ButtonBase;

import java.util.HashMap;
import java.util.List;

/**
 * 动态修改导航菜单
 */
public class ButtonReceiver extends BroadcastReceiver {
    private Menu _menu = null;
    public ButtonReceiver(Menu menu) {
        this._menu = menu;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        final ButtonBase button = (ButtonBase) intent.getSerializableExtra("button");
        if ( button != null && this._menu != null ) {
            final MenuItem menuItem = this._menu.findItem(R.id.button);
            // Each broadcast replaces the listener, so only the most recently received button is
            // called back.
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    button.callback(new HashMap<String, List<Object>>());
                    // Returning false leaves the click unconsumed, so the normal menu item
                    // handling still runs.
                    return false;
                }
            });
            switch(button.getData()) {
                case "add": menuItem.setIcon(R.drawable.ic_add); break;
                default:
                    menuItem.setTitle(button.getData());
                    break;
            }
        }
    }
}
