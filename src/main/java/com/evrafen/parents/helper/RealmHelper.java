/*
 * Creates one shared helper when the class loads; that helper opens a Realm with the default
 * configuration, and every caller gets the same Realm.
 */
package com.evrafen.parents.helper;

import com.evrafen.parents.app.CfecApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmHelper
{
    private static RealmHelper instance = new RealmHelper();
    /**
     * This runs while the class initializes, so CfecApp.getContext() must already return a context
     * before getInstance is first called.
     */
    private Realm realm = Realm.getInstance(new RealmConfiguration.Builder(CfecApp.getContext()).build());

    public static RealmHelper getInstance()
    {
        return instance;
    }

    public  Realm getRealm()
    {
        return realm;
    }

}
