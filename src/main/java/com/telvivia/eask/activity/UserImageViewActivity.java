/*
 * Shows the user's avatar in a zoomable PhotoView and lets the user replace it with a new photo
 * from the camera or the gallery. A click on iv_change opens a popup menu. The choice starts the
 * camera or gallery activity, and its result is passed to the system crop activity. The cropped
 * square is compressed to WebP on a worker thread, uploaded through UCloudUploader, and its object
 * key is posted to the server by saveAvatar. The steps pass state to each other through imagePath,
 * cameraImageFile and progressDialog, and the handler brings background results back to the main
 * thread.
 */
package com.telvivia.eask.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.ImageUtils;
import com.telvivia.eask.util.FileUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.UCloudUploader;
import com.telvivia.eask.util.WindowUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class UserImageViewActivity extends BaseActivity {

    @Bind(R.id.iv_image)
    PhotoView iv_image;
    @Bind(R.id.iv_change)
    ImageView iv_change;
    @Bind(R.id.fl_root)
    FrameLayout fl_root;
    PhotoViewAttacher photoViewAttacher;
    /**
     * The camera writes its picture to this fixed head.jpg in external storage, and
     * onActivityResult checks that the file exists before cropping.
     */
    private File cameraImageFile = new File(Environment.getExternalStorageDirectory(), "head.jpg");
    ProgressDialog progressDialog;
    /**
     * The Handler is created in a field initializer while the activity is being built on the main
     * thread, so each Runnable posted to it runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * This holds the crop output .jpg path set by cropImage. The worker thread then replaces it
     * with the compressed .webp path, and saveAvatar stores that path in the session.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_image_view);
        setupTranslucentStatusBar();
        if (photoViewAttacher != null) {
            photoViewAttacher.cleanup();
        }
        ButterKnife.bind(this);
        Logger.logDebug(this, "image:" + UserSession.image);
        // An empty image URL shows the bundled morentouxiang drawable right away; any other value
        // is loaded through Glide.
        if (UserSession.image.isEmpty()) {
            iv_image.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
            photoViewAttacher = new PhotoViewAttacher(iv_image);
            photoViewAttacher.update();
        } else {
            // The zoom attacher is created only after a bitmap is in place, because
            // PhotoViewAttacher works on the drawable that the view already holds. Glide caches
            // the image on disk so that later visits avoid the network.
            Glide.with(this).load(UserSession.image).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource != null) {
                        iv_image.setImageBitmap(resource);
                        photoViewAttacher = new PhotoViewAttacher(iv_image);
                        photoViewAttacher.update();
                    } else {
                        iv_image.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
                        photoViewAttacher = new PhotoViewAttacher(iv_image);
                        photoViewAttacher.update();
                    }
                }
            });

        }
    }

    @OnClick({R.id.iv_back, R.id.iv_change})
    public void onClick(View v) {
        Logger.logDebug(this, "onClick->" + v.getId());
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // The slide animation is applied after finish(), and onBackPressed does the same,
                // so both ways out close the screen with the same transition.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_change:
                showImageSourceMenu();
                break;
        }
    }

    PopupWindow popupWindow;

    /**
     * Each call inflates a fresh pop_image_select view and keeps the new PopupWindow in a field,
     * so the item listeners can dismiss the window that is showing.
     */
    private void showImageSourceMenu() {

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout mPopView = (LinearLayout) inflater.inflate(R.layout.pop_image_select, null, false);
        popupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        View view;
        view = mPopView.findViewById(R.id.ll_cancel);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view = mPopView.findViewById(R.id.ll_paizhao);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item launches its activity and then closes the popup; cancel only
                // closes it.
                takePhotoWithCamera();
                popupWindow.dismiss();
            }
        });
        view = mPopView.findViewById(R.id.ll_select);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromGallery();
                popupWindow.dismiss();
            }
        });

        // Setting a background drawable together with focusable and outside-touchable lets a touch
        // outside the popup, or the back key, dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The activity window is dimmed to 0.7 alpha while the menu is open. The dismiss listener
        // sets it back to 1.0, whichever way the popup closes.
        WindowUtils.setWindowAlpha(this, 0.7f);
        popupWindow.showAtLocation(fl_root, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowUtils.setWindowAlpha(UserImageViewActivity.this, 1.0f);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("onActivityResult", requestCode + "," + resultCode);
        switch (requestCode) {
            case PHOTO_REQUEST:
                Logger.logDebugValue("PHOTO_REQUEST", data);
                // Only the presence of data is checked here, not resultCode; the content Uri of
                // the chosen image is handed to the crop step.
                if (data != null)
                    cropImage(data.getData());
                break;
            case PHOTO_REQUEST_GALLERY:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The camera writes to the EXTRA_OUTPUT file rather than returning data,
                        // so the crop step runs on RESULT_OK when head.jpg exists.
                        if (cameraImageFile.exists())
                            cropImage(Uri.fromFile(cameraImageFile));
                        break;
                    default:
                        break;
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (data != null && resultCode == RESULT_OK) {
                    // The dialog cannot be cancelled, so it blocks input until an upload or save
                    // failure dismisses it after its delay, or a successful save finishes the
                    // activity.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setTitle("修改头像");
                    progressDialog.setMessage("正在压缩图片，请稍后...");
                    progressDialog.setCancelable(false);
                    progressDialog.onStart();
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // Decoding, compressing and uploading block, so they run off the main thread,
                    // and any UI change goes back through the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The crop output at imagePath is re-encoded to WebP at quality 100,
                            // with 300 dp converted to pixels by DensityUtil as the width and
                            // height arguments.
                            byte[] data = ImageUtils.compressBitmapToBytes(
                                    imagePath, DensityUtil.dp2px(300.0F),
                                    DensityUtil.dp2px(300.0F), 100, Bitmap.CompressFormat.WEBP);
                            File cacheDir = ImageUtils.getDiskCacheFile(BLYApplication.getInstance().getApplicationContext(), "upload");
                            if (!cacheDir.exists())
                                cacheDir.mkdirs();
                            Logger.logDebug(this, "filesize:" + new File(imagePath).length());
                            try {
                                // The crop .jpg is deleted once its bytes are in memory. imagePath
                                // then points to a new file, for example
                                // <cache>/upload/<millis>_42.webp for uid 42.
                                new File(imagePath).delete();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            imagePath = cacheDir.getAbsolutePath() + "/" +
                                    System.currentTimeMillis() + "_" + UserSession.uid + ".webp";
                            FileUtil.writeFile(new File(imagePath), data);
                            Logger.logDebug(this, "filesize:" + new File(imagePath).length());
                            final File file = new File(imagePath);
                            if (file.exists()) {
                                cn.upload.sdk.UploadUtils.getFileMD5(file);
                                // For uid 42 the key is logo/42/<millis>.webp, and that key is
                                // later sent to the server as the avatar.
                                final String objectKey = "logo/" + UserSession.uid + "/" + System.currentTimeMillis() + ".webp";
                                Logger.logDebug(this, imagePath + "," + objectKey);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.setMessage("正在上传图片，请稍后...");
                                    }
                                });

                                // The upload callbacks may run off the main thread, so each one
                                // posts its work to the handler. Success hands the object key to
                                // saveAvatar; failure shows a message.
                                UCloudUploader.uploadFile(new File(imagePath), objectKey, "image/webp", new cn.upload.sdk.UploadCallback() {
                                    @Override
                                    public void onProgress(long progress) {
                                    }

                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        Logger.logDebug("onSucess", result.toString());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                saveAvatar(objectKey);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(JSONObject result) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.setMessage("上传图片失败，请检查网络");
                                            }
                                        });
                                        // The 3000 ms delay keeps the failure message visible
                                        // before the dialog closes.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                            }
                                        }, 3000);
                                    }
                                });
                            }
                        }
                    }).start();

                }
                break;
        }
    }

    private void saveAvatar(String image) {
        // The uploaded object key is sent as parameter "i". JsonCallback delivers the parsed body,
        // which is cast to JSONObject for handleResponse.
        OkHttpUtils.post().url("http://mobileapi.example/eask/User?fn=mlogo")
                .addParams("i", image)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error shows its message and closes the dialog 3000 ms later,
                        // the same pattern as a failed upload.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setMessage("保存失败，请检查网络");
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 3000);
                    }


                    public void handleResponse(JSONObject response, int id) {
                        // A result of 0 from checkResponse counts as success. The posted Runnable
                        // then stores the local .webp path in UserSession, shows that file in the
                        // view and replaces the old zoom attacher with one for the new bitmap.
                        if (ResponseUtil.checkResponse(UserImageViewActivity.this, response) == 0) {
                            Logger.logDebugValue(this, response);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UserSession.saveImage(UserImageViewActivity.this, imagePath);
                                    iv_image.setImageBitmap(ImageUtils.decodeBitmap(imagePath));
                                    photoViewAttacher.cleanup();
                                    photoViewAttacher = new PhotoViewAttacher(iv_image);
                                    finish();
                                }
                            });

                            finish();
                        } else {
                            // On a non-zero check, the server's "error" field is shown as a toast
                            // and the dialog is closed, leaving the user on this screen.
                            ToastUtil.showToast(JsonUtil.optString(response, "error"));
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    private void cropImage(Uri uri) {
        int outputX = getResources().getDisplayMetrics().widthPixels;
        Logger.logDebugValue(this, uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        File cacheDir = ImageUtils.getDiskCacheFile(BLYApplication.getInstance().getApplicationContext(), "upload");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        // A new .jpg path under the upload cache directory, named <millis>_<uid>, is stored in
        // imagePath so the PHOTO_REQUEST_CUT branch can read the cropped file from there.
        imagePath = cacheDir.getAbsolutePath() + "/" + System.currentTimeMillis() + "_" + UserSession.uid + ".jpg";
        intent.putExtra("crop", "true");

        /* uri指向自己设置的Output路径 */
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));

        /* 裁剪的宽高比例 */
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        /* 图片输出格式 */
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);

        /* 图片输出大小 */
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        /* 裁剪时是否保留图片的比例，这里的比例是1:1 */
        intent.putExtra("scale", true);

        /* 是否需要返回 */
        intent.putExtra("scaleUpIfNeeded", true);
        // The result handler only tests that data is non-null and reads the image from imagePath,
        // not from the returned data.
        intent.putExtra("return-data", true);

        // The crop result returns to onActivityResult as PHOTO_REQUEST_CUT.
        this.startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * PHOTO_REQUEST is used for the gallery pick and PHOTO_REQUEST_GALLERY for the camera capture;
     * onActivityResult depends on this mapping.
     */
    private final int PHOTO_REQUEST = 1;
    private final int PHOTO_REQUEST_GALLERY = 2;
    private final int PHOTO_REQUEST_CUT = 3;

    /**
     * 启动相册
     */
    private void pickImageFromGallery() {
        // ACTION_PICK on external images returns the chosen image's content Uri in the result
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    /**
     * 启动相机
     */
    private void takePhotoWithCamera() {
        // EXTRA_OUTPUT makes the camera write the full-size picture to this file, which the
        // PHOTO_REQUEST_GALLERY branch then looks for.
        cameraImageFile = new File(Environment.getExternalStorageDirectory(), "head.jpg");
        Logger.logDebugValue("getPicFromCamera", cameraImageFile.getAbsoluteFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no camera app can handle the intent; in that case a
        // toast is shown instead of starting an activity that cannot be resolved.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        } else {
            ToastUtil.showToast("调用相机失败");
        }

    }
}
