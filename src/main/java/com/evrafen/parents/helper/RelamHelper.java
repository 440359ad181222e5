package com.evrafen.parents.helper;

import com.evrafen.parents.app.CfecApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RelamHelper
{
    private static RelamHelper instance = new RelamHelper();
    private Realm realm = Realm.getInstance(new RealmConfiguration.Builder(CfecApp.getContext()).build());

    public static RelamHelper getInstance()
    {
        return instance;
    }

    public  Realm getRelam()
    {
        return realm;
    }

}
