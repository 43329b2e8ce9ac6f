/*
 * Connects MainFragment to its views through ButterKnife: bind looks up the picture view and the
 * save button by id and casts them into its package-visible fields. unbind nulls both fields.
 */
package com.dalvivex.www.friendly.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dalvivex.www.friendly.R;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups are required, so a layout without either id fails with the quoted field name.
    view = finder.findRequiredView(source, R.id.main_frag_picture_iv, "field 'mPictureIv'");
    target.mPictureIv = finder.castView(view, R.id.main_frag_picture_iv, "field 'mPictureIv'");
    view = finder.findRequiredView(source, R.id.save_mainFrag, "field 'save'");
    target.save = finder.castView(view, R.id.save_mainFrag, "field 'save'");
  }

  @Override public void unbind(T target) {
    target.mPictureIv = null;
    target.save = null;
  }
}
