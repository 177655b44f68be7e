/*
 * Wires a MyInfoActivity to its layout. bind stores eight views in target fields and sets
 * debouncing click listeners on eight ids, each forwarding to the same target.onClick, which tells
 * them apart by id. Three ids, iv_back, civ_image and rl_birth, are both stored and clickable.
 * iv_image_right, rl_nick, rl_type, rl_area and rl_address are only clickable and are never kept.
 * unbind nulls the eight fields but leaves the listeners attached.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvivia.eask.R;

public class MyInfoActivity$$ViewBinder<T extends com.telvivia.eask.activity.MyInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the listener; the description names both uses, so the
    // error for a missing id says what depended on it.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.civ_image, "field 'civ_image' and method 'onClick'");
    target.civ_image = finder.castView(view, R.id.civ_image, "field 'civ_image'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The text views below only display data: they get fields but no listener, and MyInfoActivity
    // fills them from UserSession.
    view = finder.findRequiredView(source, R.id.tv_nick, "field 'tv_nick'");
    target.tv_nick = finder.castView(view, R.id.tv_nick, "field 'tv_nick'");
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tv_type'");
    target.tv_type = finder.castView(view, R.id.tv_type, "field 'tv_type'");
    view = finder.findRequiredView(source, R.id.tv_birth, "field 'tv_birth'");
    target.tv_birth = finder.castView(view, R.id.tv_birth, "field 'tv_birth'");
    view = finder.findRequiredView(source, R.id.tv_birth_label, "field 'tv_birth_label'");
    target.tv_birth_label = finder.castView(view, R.id.tv_birth_label, "field 'tv_birth_label'");
    view = finder.findRequiredView(source, R.id.tv_area, "field 'tv_area'");
    target.tv_area = finder.castView(view, R.id.tv_area, "field 'tv_area'");
    view = finder.findRequiredView(source, R.id.rl_birth, "field 'rl_birth' and method 'onClick'");
    target.rl_birth = finder.castView(view, R.id.rl_birth, "field 'rl_birth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views bound only for clicks are looked up and given a listener without being kept, so they
    // need no field and no clearing in unbind.
    view = finder.findRequiredView(source, R.id.iv_image_right, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_nick, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_type, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_area, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_address, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Only the eight stored fields are cleared; the five click-only views were never held by the
   * target.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.civ_image = null;
    target.tv_nick = null;
    target.tv_type = null;
    target.tv_birth = null;
    target.tv_birth_label = null;
    target.tv_area = null;
    target.rl_birth = null;
  }
}
