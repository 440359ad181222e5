/*
 * Wires the drawer activity's navigation view through ButterKnife. bind lets the parent binder
 * fill its fields first, then finds the required nav_view and stores it in navigationView. unbind
 * clears that field after the parent clears its own.
 */
package com.evrafen.parents.activity;

import android.support.design.widget.NavigationView;
import android.view.View;

import butterknife.ButterKnife;

import com.evrafen.parents.R;

public class BaseDrawerActivity$$ViewBinder<T extends BaseDrawerActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.nav_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.nav_view, "field 'navigationView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.navigationView = null;
  }
}
