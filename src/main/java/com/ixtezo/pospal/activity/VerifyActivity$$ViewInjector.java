/*
 * Binds the two toolbar views of a VerifyActivity by id. inject looks up each id through the
 * finder, which fails if the view is absent, and casts it into its field. reset sets both fields
 * back to null.
 */
package com.ixtezo.pospal.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixtezo.pospal.R;

public class VerifyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixtezo.pospal.activity.VerifyActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = (TextView) view;
  }

  public static void reset(com.ixtezo.pospal.activity.VerifyActivity target) {
    target.mToolbar = null;
    target.toolbarTitle = null;
  }
}
