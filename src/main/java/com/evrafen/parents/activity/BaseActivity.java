package com.evrafen.parents.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evrafen.parents.R;

public class BaseActivity extends AppCompatActivity {

    @Bind(R.id.drawer_layout)
    DrawerLayout drawer;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    public void setContentViewWithoutInject(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void bindViews() {
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
    }
}
