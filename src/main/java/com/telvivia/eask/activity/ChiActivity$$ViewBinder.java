/*
 * Binds ChiActivity's left-nav layout and list to its fields by view ID. findRequiredView fails
 * with an error naming the field if the ID is absent, and castView casts the view to the field's
 * type.
 */
package com.telvivia.eask.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.telvivia.eask.R;

public class ChiActivity$$ViewBinder<T extends com.telvivia.eask.activity.ChiActivity> implements ButterKnife.ViewBinder<T> { @Override
public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.chi_left_nav, "field 'layoutLeftNav'");
    target.layoutLeftNav = finder.castView(view, R.id.chi_left_nav, "field 'layoutLeftNav'");
    view = finder.findRequiredView(source, R.id.chi_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.chi_recyclerview, "field 'mRecyclerView'");
}

    @Override
public void unbind(T target) {
    // Clears both references so the activity holds no views after unbinding.
    target.layoutLeftNav = null;
    target.mRecyclerView = null;
}

    }
