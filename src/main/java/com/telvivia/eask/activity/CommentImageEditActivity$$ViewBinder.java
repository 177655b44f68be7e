/*
 * Binds the back button, delete button and photo view of CommentImageEditActivity to its fields by
 * ID. Each of the two buttons also gets a ButterKnife DebouncingOnClickListener that forwards to
 * the activity's single onClick, which tells the buttons apart by view ID. The debouncing drops
 * further clicks until the main thread has run the pending re-enable, so a double tap calls
 * onClick once. findRequiredView fails with an error naming the field if an ID is missing.
 */
package com.telvivia.eask.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.telvivia.eask.R;

import uk.co.senab.photoview.PhotoView;

public class CommentImageEditActivity$$ViewBinder<T extends com.telvivia.eask.activity.CommentImageEditActivity> implements ButterKnife.ViewBinder<T> { @Override
public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClick'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(
                        android.view.View clickedView
                ) {
                    target.onClick(clickedView);
                }
            }
    );
    view = finder.findRequiredView(source, R.id.iv_del, "field 'iv_del' and method 'onClick'");
    target.iv_del = finder.castView(view, R.id.iv_del, "field 'iv_del'");
    view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(
                        android.view.View clickedView
                ) {
                    target.onClick(clickedView);
                }
            }
    );
    view = finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.photoView, "field 'photoView'");
}

    @Override
public void unbind(T target) {
    // Nulls all three fields; the click listeners stay attached to the views.
    target.iv_back = null;
    target.iv_del = null;
    target.photoView = null;
}

    }
