/*
 * Screen for writing a question with up to five photos and posting it to the server. The photo
 * grid is drawn by PhotoAdapter over selectedPhotos; the photo picker result replaces that list,
 * and each refresh builds a fresh adapter. A submit either posts the text alone, or first
 * compresses every photo on a thread pool into a large file and a thumbnail WEBP file. In that
 * case it uploads those files one after another through uploadImages and then posts the text with
 * the list of image keys. One ProgressDialog is shared by all these steps, the submitting flag
 * blocks a second submit while one is running, and worker threads change the UI only through
 * handler.
 */
package com.telvivia.eask.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.control.MutilineGridView;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.EntryStore;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.BitmapCompressor;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.ImageUtils;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.UCloudUploader;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendAskActivity extends BaseActivity {
    @Bind(R.id.id_gridView)
    MutilineGridView idGridView;
    @Bind(R.id.ll_main)
    LinearLayout ll_main;
    @Bind(R.id.et_input)
    EditText et_input;
    /**
     * Replaced by refreshPhotoGrid on every selection change rather than notified, because
     * PhotoAdapter ignores data-set observers and fixes its counts in its constructor.
     */
    PhotoAdapter photoAdapter;

    /**
     * Backing list for the first adapter only; nothing adds to it, so the grid starts with just
     * the add tile.
     */
    List<String> photoPaths = new ArrayList<>();
    /**
     * The current picker selection: passed back to the picker as preselection, replaced wholesale
     * by the result of request 233, and read by index from the compression thread.
     */
    ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Read when a request-code 2 result comes back; it starts as an empty path.
     */
    private String cameraFilePath = "";
    /**
     * Created during field initialisation on the UI thread, so runnables posted from worker
     * threads and network callbacks run on the main looper.
     */
    Handler handler = new Handler();
    /**
     * Set before a submit starts any work and cleared again by the error, reply and failure
     * callbacks below, so a finished attempt can be retried.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_ask);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupTranslucentStatusBar();
        // Must run before the adapter is set, because idGridView stays null until the generated
        // binder fills it.
        ButterKnife.bind(this);

        // The first adapter wraps the empty photoPaths list, so the grid shows one cell: the add
        // tile.
        photoAdapter = new PhotoAdapter(photoPaths);
        idGridView.setAdapter(photoAdapter);
    }

    private void openPhotoPicker() {
        // Shows the camera entry, hides GIFs, enables preview, caps the selection at five (the
        // same cap PhotoAdapter uses) and preselects the current list; the result returns under
        // request code 233.
        me.iwf.photopicker.PhotoPicker.builder()
                .setShowCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .setPhotoCount(5)
                .setSelected(selectedPhotos)
                .start(SendAskActivity.this, 233);
    }

    /**
     * The index is not used: tapping any thumbnail reopens the picker with the whole current
     * selection preselected.
     */
    private void reselectPhoto(int index){
        openPhotoPicker();
    }

    /**
     * Sets a new adapter instead of notifying the old one, since the old adapter's count and
     * photoCount cannot change after construction.
     */
    private void refreshPhotoGrid(){
        if(photoAdapter!=null)
            photoAdapter = null;
        photoAdapter = new PhotoAdapter(selectedPhotos);
        idGridView.setAdapter(photoAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 2, a RESULT_OK adds the file at cameraFilePath to EntryStore and redraws the
        // grid, while any other result code does nothing; the return keeps the picker branch below
        // from also running.
        if (2 == requestCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    File file = new File(cameraFilePath);
                    Logger.logDebug(this, file.getAbsolutePath() + "," + file.length());
                    EntryStore.getInstance().addEntry(file.getAbsolutePath());
                    refreshPhotoGrid();
                    break;
                default:
                    break;
            }
            return;
        }else if(requestCode == 888 || requestCode==887){
            refreshPhotoGrid();
            return;
        }
        if (requestCode == 233) {
            // A cancelled picker that returns no Intent leaves the old selection untouched.
            if (data != null) {
                selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // A missing extra becomes an empty list, so later size() calls and the adapter
                // never see null.
                if (selectedPhotos == null)
                    selectedPhotos = new ArrayList<>();

                refreshPhotoGrid();
            }
        }
    }

    private void hideKeyboard(){
        // peekDecorView returns null when the window has no decor yet, in which case there is no
        // window token to hide the keyboard from.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_ask_btn})
    public void onClick(View view) {
        // Both ids are wired here by the generated binder; the clicked view's id picks the action.
        switch (view.getId()) {
            case R.id.iv_back:
                confirmExit();
                break;
            case R.id.tv_ask_btn:
                submitQuestion();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same discard confirmation as the back icon instead of
        // finishing at once.
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties EntryStore when the screen is destroyed, undoing what camera results added here.
        EntryStore.getInstance().clearEntries();
    }

    /**
     * Validates the trimmed text, then shows a progress dialog and either hands off to
     * compressAndUpload or posts the text directly. Example: "  abc  " trims to 3 characters and
     * only shows a toast; a 12-character text with no photos selected is posted at once.
     */
    private void submitQuestion() {
        String question = et_input.getText().toString().trim();
        // Empty and too-short text show the same message, differing only in punctuation, and
        // neither path touches submitting.
        if (question.isEmpty()) {
            ToastUtil.showToast(SendAskActivity.this, "请详细描述您的问题，不少于10个字");
        } else if (question.length() < 10) {
            ToastUtil.showToast(SendAskActivity.this, "请详细描述您的问题,不少于10个字");
        } else {
            // Checked only after validation, so a repeated tap while a submit is running is
            // silently ignored.
            if (submitting)
                return;
            submitting = true;
            hideKeyboard();
            AnalyticsHelper.onEvent(this,"44");
            final ProgressDialog dialog = new ProgressDialog(SendAskActivity.this);
            dialog.setTitle("提交问题");
            dialog.setMessage("正在提交问题,请稍后...");
            // The dialog cannot be cancelled by back or by an outside touch, so it stays until one
            // of the callbacks below dismisses it.
            dialog.setCancelable(false);
            dialog.onStart();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // With photos selected, the text is posted only after every photo has been compressed
            // and uploaded.
            if (selectedPhotos.size() > 0) {
                compressAndUpload(dialog, question);
            } else {
                Logger.logDebug(this, "提交服务器->" + question);
                // Text-only path: a single POST carries the question in parameter c, and
                // onResponse casts the parsed body to JSONObject.
                OkHttpUtils
                        .post()
                        .url("http://mobileapi.qaservice.example/eask/Question?fn=create")
                        .addParams("c", question)
                        .build()
                        .execute(new JsonCallback() {
                            @Override
                            public void onResponse(Object response, int id) {
                                handleResponse((JSONObject) response, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Clearing the flag lets the user submit again; the error message
                                // stays visible for two seconds before the dialog closes.
                                submitting = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setMessage("网络请求失败");
                                    }
                                });
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 2000);
                            }

                            // A checkResponse result of 0 counts as success: after 200 ms the
                            // dialog closes and the screen is replaced by MyZixunActivity. Any
                            // other result shows a failure message for two seconds and leaves this
                            // screen open for another try.
                            public void handleResponse(JSONObject response, int id) {
                                submitting = false;
                                Logger.logDebugValue(this, response);
                                if (ResponseUtil.checkResponse(SendAskActivity.this, response) == 0) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.setMessage("提交成功");
                                        }
                                    });
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            startActivity(new Intent(SendAskActivity.this, MyZixunActivity.class));
                                            finish();
                                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                            AnalyticsHelper.onEvent(SendAskActivity.this,"45");
                                        }
                                    }, 200);

                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.setMessage("提交失败");
                                        }
                                    });
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    }, 2000);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Work runs on a new plain thread so that compressing and waiting stay off the UI thread. Each
     * selected photo i becomes two local files, time_i.webp and time_i_thumb.webp, with remote
     * keys pathBase_i_big.webp and pathBase_i_thumb.webp. uploadImages starts at index 0 only
     * after all pool tasks have ended.
     */
    private void compressAndUpload(final ProgressDialog dialog, final String question) {
        // Still on the UI thread at this point, so the message can be set without going through
        // handler.
        dialog.setMessage("正在压缩图片，请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int count = selectedPhotos.size();
                    long time = System.currentTimeMillis();
                    // One timestamp is shared by every file of this submit, so the local names and
                    // remote keys of one question share a prefix; pathBase is also the prefix of
                    // each entry in the image list posted at the end.
                    final String pathBase = UCloudUploader.questionPath(UserSession.uid, time);
                    int i = 0;
                    File folder = ImageUtils.getDiskCacheFile(SendAskActivity.this, "upload");
                    if (!folder.exists())
                        folder.mkdirs();
                    // filled from several pool threads at once
                    final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());
                    // The cached pool creates threads as tasks arrive, so with the picker's cap
                    // there are at most five at once.
                    ExecutorService pool = Executors.newCachedThreadPool();
                    List<Future> futures = new ArrayList<>();
                    for (i = 0; i < count; i++) {
                        final String photoPath = selectedPhotos.get(i);
                        // Example: photo 1 under pathBase P gets remote key P_1_big.webp and local
                        // file folder/time_1.webp.
                        final String key = pathBase + "_" + i + "_big.webp";
                        final String filename = folder.getAbsolutePath()+"/"+time+"_"+i+".webp";

                        // Final copy of the loop index so the task can build its thumbnail names.
                        final int finalI = i;
                        // The Thread object serves only as a Runnable: the pool calls its run
                        // method and it is never started on its own.
                        futures.add(pool.submit(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BitmapCompressor compressor = new BitmapCompressor();
                                    byte[] bytes = compressor.compressToBytes(photoPath, 480, 800, 100, Bitmap.CompressFormat.WEBP);
                                    // The large file is written first because the thumbnail is
                                    // decoded from this file rather than from the original photo.
                                    compressor.writeBytes(new File(filename), bytes);

                                    JSONObject jo = new JSONObject();
                                    jo.put("local", filename);
                                    jo.put("ucloud", key);
                                    // Added only after the write succeeded; if a later step in the
                                    // task throws, this large entry stays in the list without its
                                    // thumbnail partner.
                                    uploads.add(jo);

                                    //缩略图
                                    String smFileName = folder.getAbsolutePath()+"/"+time+"_"+finalI+"_thumb.webp";
                                    // ThumbnailUtils.extractThumbnail crops around the centre and
                                    // scales to exactly 150 by 150 pixels.
                                    Bitmap bmp = ThumbnailUtils.extractThumbnail(compressor.decodeBitmap(filename),150,150);
                                    compressor.saveAsWebp(smFileName,bmp);
                                    // Recycled as soon as it is saved, so parallel tasks do not
                                    // hold their thumbnail bitmaps any longer than needed.
                                    bmp.recycle();

                                    String ucloudSmallKey = pathBase + "_" + finalI + "_thumb.webp";
                                    jo = new JSONObject();
                                    jo.put("local",smFileName);
                                    jo.put("ucloud", ucloudSmallKey);
                                    uploads.add(jo);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        })));
                    }

                    // wait until every compression task has finished
                    boolean done = false;
                    // Polls in a loop, removing finished futures until none are left; isDone also
                    // returns true for tasks that ended with an exception.
                    while (!done) {
                        Iterator<Future> it = futures.iterator();
                        while(it.hasNext()){
                            Future f = it.next();
                            if(f.isDone()){
                                it.remove();
                            }
                        }
                        if (futures.size() == 0) {
                            done = true;
                            break;
                        }
                    }

                    // Any entry at all is enough to go on to the upload; only a completely empty
                    // list is reported as a compression failure.
                    if (uploads.size() > 0) {
                        uploadImages(uploads, 0, dialog, question, pathBase);
                    } else {
                        submitting = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setMessage("压缩图片失败!");
                            }
                        });
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 2000);
                    }
                    // All submitted tasks have already ended here, so shutdown only lets the idle
                    // pool threads end.
                    pool.shutdown();
                } catch (Exception ex) {
                    // Catches failures outside the per-photo tasks, such as reading selectedPhotos
                    // or creating the folder, and reports them like a compression failure.
                    submitting = false;
                    ex.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setMessage("压缩图片失败!");
                        }
                    });
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 2000);
                }
            }
        }).start();
    }

    // uploads the entry at index, then the next one; once all are done the question is submitted
    public void uploadImages(final List<JSONObject> uploads, final int index, final ProgressDialog dialog, final String question, final String pathBase) {
        // Runs first on the compression thread and afterwards inside the upload SDK callback,
        // which is why every dialog change goes through handler.
        int len = uploads.size();
        // Reaching index == size means every entry was uploaded, so the question is posted now.
        if (len <= index) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("正在提交问题，请稍后...");
                }
            });
            JSONArray array = new JSONArray();
            // Two entries per photo, so len / 2 counts the photos, and each photo is sent as its
            // key prefix without a suffix. Example: 3 photos give 6 entries and the array [P_0,
            // P_1, P_2]; an odd length left by a half-failed photo rounds down.
            int ucloudlen = len / 2;
            for(int k = 0;k<ucloudlen;k++){
                try {
                    array.put(pathBase+"_"+k);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The same create request as the text-only path, with the key array added as a JSON
            // string in parameter imgs.
            OkHttpUtils
                    .post()
                    .url("http://mobileapi.qaservice.example/eask/Question?fn=create")
                    .addParams("c", question)
                    .addParams("imgs", array.toString())
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((JSONObject) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            submitting = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.setMessage("网络请求失败");
                                }
                            });
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 2000);
                        }

                        // Same outcome handling as the text-only path; by now each uploaded local
                        // large and thumbnail file has already been deleted.
                        public void handleResponse(JSONObject response, int id) {
                            Logger.logDebugValue(this, response);
                            submitting = false;
                            if (ResponseUtil.checkResponse(SendAskActivity.this, response) == 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setMessage("提交成功");
                                    }
                                });
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        startActivity(new Intent(SendAskActivity.this, MyZixunActivity.class));
                                        finish();
                                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                        AnalyticsHelper.onEvent(SendAskActivity.this,"45");
                                    }
                                }, 200);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setMessage("提交失败");
                                    }
                                });
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 2000);
                            }
                        }
                    });
        } else {
            // Example: indexes 0 and 1 both show image 1 and indexes 2 and 3 show image 2,
            // matching two entries per photo.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("正在上传第" + ((index/2) + 1) + "张图片");
                }
            });
            try {
                JSONObject jo = uploads.get(index);
                final File file = new File(jo.getString("local"));
                final String ucloudKey = jo.getString("ucloud");
                // When the local file is missing, no upload is started, and so the callback that
                // would move on to index + 1 never runs.
                if (file.exists()) {
                    UCloudUploader.uploadFile(file, ucloudKey, "image/webp", new cn.upload.sdk.UploadCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // The local copy is removed once its upload succeeds; a failed
                                // delete is printed and does not stop the chain.
                                file.delete();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Advances strictly one entry at a time, so uploads never overlap.
                            uploadImages(uploads, index + 1, dialog, question, pathBase);
                        }

                        @Override
                        public void onProgress(long l) {

                        }

                        @Override
                        public void onFailure(JSONObject jsonObject) {
                            // Ends the chain: the remaining entries are not uploaded, the question
                            // is not posted, and the dialog closes after one second.
                            submitting = false;
                            Logger.logDebug(this, "upload fail " + ucloudKey + "," + file.getName() + "\n" + jsonObject.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.setMessage("上传图片失败...");
                                }
                            });
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 1000);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void confirmExit() {
        // Leaves at once when the text is blank and no photo is selected; otherwise it asks first,
        // and only the positive button leaves.
        if (et_input.getText().toString().trim().isEmpty() && selectedPhotos.size()<=0) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("E问答");
            builder.setMessage("您已经进行了修改，是否放弃编辑");
            // The empty listener still closes the dialog through the builder's default behaviour,
            // so editing simply continues.
            builder.setNegativeButton("继续编辑", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Finishing waits 200 ms after the choice; the keyboard is hidden in the same
                    // runnable, just after finish() is called.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            hideKeyboard();
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }
                    }, 200);
                }
            });
            builder.show();
        }
    }


    /**
     * Shows up to five cells: one per photo, plus a trailing add tile while fewer than five photos
     * are selected. All counts are fixed in the constructor, so the list must not change while
     * this adapter is in use; the activity builds a new adapter instead.
     */
    class PhotoAdapter extends BaseAdapter {
        List<String> photos;
        /**
         * A single add-tile view is created per adapter and returned for the last cell on every
         * getView call; it uses the application context rather than the activity.
         */
        ImageView addButton = new ImageView(getApplicationContext());
        int itemSize = 0;
        AbsListView.LayoutParams layoutParams;

        int count = 0;
        int photoCount = 0;

        public PhotoAdapter(List<String> photos) {
            this.photos = photos;
            addButton.setImageDrawable(getResources().getDrawable(R.drawable.add_photo));
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    openPhotoPicker();
                }
            });

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Cells are square, a quarter of the screen width after 40 dp is taken off. Example:
            // if dpToPx turns 40 dp into 120 px, a 1080 px wide screen gives (1080 - 120) / 4 =
            // 240 px cells.
            itemSize = (screenWidth - DensityUtil.dpToPx(getApplicationContext(), 40.0F)) / 4;
            layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);

            // Example: 0 photos give 1 cell (the add tile only), 3 give 4 cells, and 5 or more
            // give 5 cells with no add tile.
            if (photos.size() >= 5)
                count = 5;
            else
                count = photos.size() + 1;


            // Positions below photoCount are photos; the position right after them, when present,
            // is the add tile.
            photoCount = photos.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Returning false for every position turns off the grid's own item clicks; taps are
         * handled by the listeners set on each cell view.
         */
        @Override
        public boolean isEnabled(int i) {
            return false;
        }

        /**
         * Observers are dropped, so notifyDataSetChanged has no effect, which is why the activity
         * sets a new adapter on every change.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the photos return the add-tile view instead of a path string.
            if (position < photoCount) {
                return photos.get(position);
            } else {
                return addButton;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView view = null;
            if (position < photoCount) {
                view = new ImageView(getApplicationContext());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final position is captured per cell, although reselectPhoto does not
                        // use it.
                        reselectPhoto(position);
                    }
                });
                Glide.with(getApplicationContext()).load(photos.get(position))
                        .centerCrop()
                        .crossFade()
                        .into(view);
            } else {
                view = addButton;
            }
            // The 2 dp top padding and the shared square layout parameters apply to both kinds of
            // cell.
            view.setPadding(0, DensityUtil.dpToPx(2.0F), 0, 0);
            view.setLayoutParams(layoutParams);
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // One view type, since photo cells and the add tile are both plain ImageViews.
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Never empty, because count is always at least 1: the add tile alone when no photo is
            // selected.
            return false;
        }
    }
}
