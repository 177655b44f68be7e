/*
 * Shows one image full screen with pinch zoom and lets the user either leave or delete it.
 * onCreate loads the URL from the image intent extra into a PhotoView via Glide, with default_img
 * as placeholder and error image, and PhotoViewAttacher adds the zoom gestures. Back finishes with
 * no result set, while delete finishes with RESULT_OK and an isDel extra of true for the activity
 * that started this one.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CommentImageEditActivity extends BaseActivity {
    @Bind(R.id.photoView)
    PhotoView photoView;
    PhotoViewAttacher photoAttacher;
    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.iv_del)
    ImageView iv_del;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_image_edit);
        setupTranslucentStatusBar();
        // Binding must happen before the attacher and Glide calls below, because both need
        // photoView to be set.
        ButterKnife.bind(this);

        String image = getIntent().getStringExtra("image");

        photoAttacher = new PhotoViewAttacher(photoView);

        Glide.with(this).load(image).placeholder(R.drawable.default_img).error(R.drawable.default_img).into(photoView);
    }

    @OnClick({R.id.iv_back, R.id.iv_del})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                CommentImageEditActivity.this.finish();
                break;
            case R.id.iv_del:
                Intent intent = new Intent();
                intent.putExtra("isDel", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:

                break;
        }
    }
}
