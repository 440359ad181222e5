/*
 * Copies seven FrameLayout references from the inflated layout into MainActivity fields after the
 * inherited drawer bindings, and clears them again on unbind. Both bind and unbind call the
 * superclass first, so the drawer fields are always handled together with these.
 */
package com.evrafen.parents;

import android.view.View;

import butterknife.ButterKnife;

import com.evrafen.parents.activity.BaseDrawerActivity$$ViewBinder;

public class MainActivity$$ViewBinder<T extends MainActivity> extends BaseDrawerActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);


    View view;
    // Each pair looks the view up by id with findRequiredView, which makes ButterKnife throw with
    // the quoted field name when the id is absent from the layout, then castView checks that the
    // view is a FrameLayout before it is assigned.
    view = (View) finder.findRequiredView(source, R.id.index_fragment, "field 'indexLayout'");
    target.indexLayout = (android.widget.FrameLayout) finder.castView(view, R.id.index_fragment, "field 'indexLayout'");
    view = (View) finder.findRequiredView(source, R.id.news_fragment, "field 'newsLayout'");
    target.newsLayout = (android.widget.FrameLayout) finder.castView(view, R.id.news_fragment, "field 'newsLayout'");
    view = (View) finder.findRequiredView(source, R.id.expert_fragment, "field 'expertLayout'");
    target.expertLayout = (android.widget.FrameLayout) finder.castView(view, R.id.expert_fragment, "field 'expertLayout'");
    view = (View) finder.findRequiredView(source, R.id.contact_fragment, "field 'contactLayout'");
    target.contactLayout = (android.widget.FrameLayout) finder.castView(view, R.id.contact_fragment, "field 'contactLayout'");
    view = (View) finder.findRequiredView(source, R.id.essence_fragment, "field 'essenceLayout'");
    target.essenceLayout = (android.widget.FrameLayout) finder.castView(view, R.id.essence_fragment, "field 'essenceLayout'");
    view = (View) finder.findRequiredView(source, R.id.my_fragment, "field 'myLayout'");
    target.myLayout = (android.widget.FrameLayout) finder.castView(view, R.id.my_fragment, "field 'myLayout'");
    view = (View) finder.findRequiredView(source, R.id.course_fragment, "field 'courseLayout'");
    target.courseLayout = (android.widget.FrameLayout) finder.castView(view, R.id.course_fragment, "field 'courseLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    // Once nulled, these fields are skipped by the null checks in hideAllFragment instead of being
    // touched after unbinding.
    target.indexLayout = null;
    target.newsLayout = null;
    target.expertLayout = null;
    target.contactLayout = null;
    target.essenceLayout = null;
    target.myLayout = null;
    target.courseLayout = null;
  }
}
