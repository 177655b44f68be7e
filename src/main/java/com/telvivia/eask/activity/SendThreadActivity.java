/*
 * Drives the screen for writing a new forum thread with a title, a body, optional photos and
 * emoji, posted to the quan whose id arrives in the launching intent. onCreate binds views, reads
 * the "id" and "name" extras, builds the photo grid and emoji pager, wires the keyboard and emoji
 * panel toggling, and requests the quan list to pick a body hint. Publishing checks the title and
 * body lengths and sets the submitting flag. A text-only post goes out in one request. With
 * photos, compressAndUpload writes a large and a thumbnail WebP per photo on a thread pool, and
 * uploadImagesAndPost uploads those files one after another before sending the post with the image
 * names. Worker threads and network callbacks share submitting and the progress dialog, and every
 * dialog change is posted to the main-thread handler.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.EmojiPagerAdapter;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.MutilineGridView;
import com.telvivia.eask.session.EntryStore;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.BitmapCompressor;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.ImageUtils;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.KeyboardHeightWatcher;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.UCloudUploader;
import com.zhy.http.okhttp.OkHttpUtils;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendThreadActivity extends BaseActivity {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_publish)
    TextView tvPublish;
    @Bind(R.id.et_input)
    EmojiconEditText et_input;
    @Bind(R.id.et_title)
    EmojiconEditText et_title;
    @Bind(R.id.id_gridView)
    MutilineGridView idGridView;
    @Bind(R.id.ll_main)
    LinearLayout llMain;
    @Bind(R.id.ll_nav)
    LinearLayout ll_nav;
    @Bind(R.id.tv_quan_name)
    TextView tv_quan_name;
    @Bind(R.id.iv_emoji)
    ImageView iv_emoji;
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    @Bind(R.id.ll_emoji_area)
    LinearLayout ll_emoji_area;
    @Bind(R.id.ll_progress)
    LinearLayout ll_progress;
    /**
     * Backs the grid only until the first refreshAdapter call switches it to selectedPhotos; being
     * empty, it makes the grid start with just the add button.
     */
    List<String> imagePaths = new ArrayList<String>();
    ImageGridAdapter gridAdapter;
    /**
     * Stays -1 when the intent has no "id" extra; it is sent as the "fid" parameter and compared
     * with each quan's "i" value when choosing the hint.
     */
    private int threadId = -1;//当前所在圈子号
    private String quanName = "";//当前所在圈子名称
    Map<Integer, String> pendingNames = new HashMap<Integer, String>();
    /**
     * True from the moment a publish passes validation until a success or failure path clears it;
     * while it is set, further publish taps do nothing.
     */
    private boolean submitting = false;
    /**
     * Replaced as a whole by the picker result; its size decides whether confirmExit asks before
     * leaving and whether publishThread goes through the image path.
     */
    ArrayList<String> selectedPhotos = new ArrayList<>();
    private String cameraPath = "";
    /**
     * Created with the activity on the main thread, so every runnable posted to it, including
     * those posted from upload threads and callbacks, runs on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_thread_new);
        setupTranslucentStatusBar();
        ButterKnife.bind(this);
        threadId = this.getIntent().getIntExtra("id", -1);
        quanName = this.getIntent().getStringExtra("name");
        // getStringExtra gives null when the extra is absent; turning it into "" makes the label
        // show only its prefix instead of "null".
        if (quanName == null) {
            quanName = "";
        }
        tv_quan_name.setText("当前圈子:" + quanName);
        // The adapter is built over the still-empty imagePaths list, so its count is 1 and the
        // only cell is the add button.
        gridAdapter = new ImageGridAdapter(imagePaths);
        idGridView.setAdapter(gridAdapter);
        // The nav bar follows the keyboard, but on hide it stays when the emoji panel is visible;
        // toggleEmojiPanel hides the keyboard to show the panel, and the bar must survive that.
        KeyboardHeightWatcher.watch(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                ll_nav.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHidden(int height) {
                if (ll_emoji_area.getVisibility() != View.VISIBLE) {
                    ll_nav.setVisibility(View.GONE);
                }
            }
        });
        // Hidden at start, matching the null tag on iv_emoji that toggleEmojiPanel reads as
        // keyboard mode.
        ll_emoji_area.setVisibility(View.GONE);
        EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(this);
        pagerAdapter.setListener(new EmojiPagerAdapter.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(String content) {
                // Only the two edit fields can receive an emoji; if any other view holds focus,
                // focusView stays null and the click is ignored.
                View focus = getCurrentFocus();
                EmojiconEditText focusView = null;
                if(focus.equals(et_input)){
                    focusView = et_input;
                }else if(focus.equals(et_title)){
                    focusView = et_title;
                }
                String image = content;
                if (focusView != null) {
                    int position = focusView.getSelectionStart();
                    // Inserts at the cursor when it sits inside the text and appends otherwise.
                    // With text "abc", a cursor at 1 inserts between a and b, while a cursor at 3
                    // (the end) or -1 appends.
                    if (position >= 0 && position < focusView.getText().toString().length()) {
                        focusView.getEditableText().insert(position, image);
                    } else {
                        focusView.append(image);
                    }
                }
            }

            @Override
            public void onDeleteClick() {
                View focus = getCurrentFocus();
                EmojiconEditText focusView = null;
                if(focus.equals(et_input)){
                    focusView = et_input;
                }else if(focus.equals(et_title)){
                    focusView = et_title;
                }
                if(focusView!=null) {
                    // Sends a backspace key event so the field applies its own delete handling at
                    // the cursor instead of this code cutting the text.
                    focusView.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            }
        });
        viewpager.setAdapter(pagerAdapter);
        // The page count is read once and captured by the listener below, which redraws the dots
        // with it on every page change.
        final int pageCount = pagerAdapter.getPageCount();
        drawPageIndicator(ll_progress, pageCount, 0);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                drawPageIndicator(ll_progress, pageCount, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Both focus listeners return to keyboard mode when a field gains focus; onClick also does
        // this for a tap on a field that already has focus, where no focus change fires.
        et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    resetEmojiPanel();
                }
            }
        });

        et_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    resetEmojiPanel();
                }
            }
        });
        loadQuanHint();
    }

    /**
     * Requests the full quan list and takes the first entry whose "i" equals threadId. A non-empty
     * "ft" on that entry becomes the body hint. A network error is ignored, and the field keeps
     * its layout hint when nothing matches.
     */
    private void loadQuanHint() {
        OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=getAllQuan").
                build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            void handleResponse(JSONObject response, int id) {
                Logger.logDebugValue("BBSV2?fn=getAllQuan", response);
                // A checkResponse result of 0 counts as success here and in both publish paths;
                // any other result shows the response's "error" text as a toast.
                if (ResponseUtil.checkResponse(SendThreadActivity.this, response) == 0) {
                    JSONArray array = JsonUtil.optJSONArray(response, "l");
                    if (array != null) {
                        if (array.length() >= 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // A malformed entry is logged and skipped, and the scan goes on to
                                // the next one.
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    int quanId = JsonUtil.optInt(object, "i");
                                    String quanHint = JsonUtil.optString(object, "ft");
                                    if (quanId == threadId) {
                                        if (!quanHint.isEmpty()) {
                                            et_input.setHint(quanHint);
                                        }
                                        break;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast(JsonUtil.optString(response, "error"));
                }
            }
        });
    }

    /**
     * Rebuilds the whole indicator on every call: it clears the row, then adds one 8dp dot per
     * page with a 6dp right gap, giving the dot at currentIndex the "current" drawable. For
     * pageCount 3 and currentIndex 1 the row is normal, current, normal; an index outside
     * 0..pageCount-1 leaves every dot normal.
     */
    private void drawPageIndicator(LinearLayout indicator, int pageCount, int currentIndex) {
        indicator.removeAllViews();
        // A single params object is shared by every dot, which works because all dots use the same
        // size and margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = DensityUtil.dip2px(SendThreadActivity.this, 8);
        params.height = DensityUtil.dip2px(SendThreadActivity.this, 8);
        params.setMargins(0, 0, DensityUtil.dip2px(SendThreadActivity.this, 6), 0);
        for (int i = 0; i < pageCount; i++) {
            View cyclerView = new View(getApplicationContext());
            if (i == currentIndex) {
                cyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cylcyer_current));
            } else {
                cyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cylcyer_normal));
            }
            cyclerView.setLayoutParams(params);
            indicator.addView(cyclerView);
        }
    }

    /**
     * The five ids listed here are the same five that get click listeners in bind.
     */
    @OnClick({R.id.iv_back, R.id.et_input, R.id.et_title, R.id.tv_publish, R.id.iv_emoji})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                confirmExit();
                break;
            // A tap on either field leaves emoji mode and brings the keyboard back.
            case R.id.et_input:
            case R.id.et_title:
                //输入
                Logger.logDebugValue(this, view.getId());
                resetEmojiPanel();
                break;
            case R.id.tv_publish:
                //确认提交
                publishThread();
                break;
            case R.id.iv_emoji:
                toggleEmojiPanel();
                break;
        }
    }

    /**
     * Returns to keyboard mode: a null tag marks that mode, the icon goes back to the emoji image,
     * the panel is hidden and the keyboard is shown for the focused view.
     */
    private void resetEmojiPanel() {
        iv_emoji.setTag(null);
        iv_emoji.setImageDrawable(getResources().getDrawable(R.drawable.biaoqing));
        ll_emoji_area.setVisibility(View.GONE);
        showKeyboard();
    }

    /**
     * A non-null tag on iv_emoji means the emoji panel is open. Opening it hides the keyboard
     * first and swaps the icon to the keyboard image; closing it reverses each step and shows the
     * keyboard again.
     */
    private void toggleEmojiPanel() {
        if (iv_emoji.getTag() == null) {
            hideKeyboard();
            iv_emoji.setTag("emoji");
            ll_emoji_area.setVisibility(View.VISIBLE);
            iv_emoji.setImageDrawable(getResources().getDrawable(R.drawable.jianpan));
        } else {
            iv_emoji.setTag(null);
            ll_emoji_area.setVisibility(View.GONE);
            iv_emoji.setImageDrawable(getResources().getDrawable(R.drawable.biaoqing));
            showKeyboard();
        }
    }

    private void showKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Leaves at once when the trimmed title and body are both empty and no photo is selected, so
     * text of only spaces counts as empty. Anything else asks for confirmation first.
     */
    private void confirmExit() {
        String content = et_input.getText().toString().trim();
        String title = et_title.getText().toString().trim();
        if (content.isEmpty() && title.isEmpty() && selectedPhotos.size() <= 0) {

            finish();
            hideKeyboard();
            // The slide animation is set right after finish so that it applies to this exit
            // transition.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("E问答");
            builder.setMessage("您已经进行了修改，是否放弃编辑");
            // The negative button has an empty handler: the dialog just closes and editing goes on
            // with nothing changed.
            builder.setNegativeButton("继续编辑", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The screen leaves 200 ms after the choice, after the dialog has already
                    // closed. The analytics event is sent only on this path, not on the direct
                    // exit above.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            hideKeyboard();
                            AnalyticsHelper.onEvent(SendThreadActivity.this, "54");
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }
                    }, 200);

                }
            });
            builder.show();
        }
    }

    /**
     * Checks the title first, then the body, each after trimming; the first one that fails shows a
     * toast, takes focus and stops the publish. For example, "  abc " trims to "abc", and its
     * length 3 is under the title minimum of 4.
     */
    private void publishThread() {
        String title = et_title.getText().toString();
        title = title != null ? title.trim() : "";
        if (title.isEmpty() || title.length() < 4) {
            ToastUtil.showToast(this, "请输入标题，不少于4个字");
            et_title.requestFocus();
        } else {
            String content = et_input.getText().toString();
            content = content != null ? content.trim() : "";
            if (content.isEmpty() || content.length() < 2) {
                ToastUtil.showToast(this, "请输入内容，不少于2个字");
                et_input.requestFocus();
            } else {
                // Guards against duplicate posts: while a submit is in flight, another tap on
                // publish does nothing and shows no message.
                if (!submitting) {
                    submitting = true;
                    AnalyticsHelper.onEvent(SendThreadActivity.this, "55");
                    //关闭键盘
                    hideKeyboard();
                    // The dialog cannot be cancelled by the user, so it closes only when one of
                    // the success or failure paths below dismisses it.
                    ProgressDialog dialog = new ProgressDialog(this);
                    dialog.setTitle("发送新帖");
                    dialog.setMessage("正在提交,请稍后...");
                    dialog.setCancelable(false);
                    dialog.onStart();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Selected photos send the work through compression and upload, which posts at
                    // the end; without photos, the text is posted at once with no "imgs"
                    // parameter.
                    if (selectedPhotos.size() > 0) {
                        compressAndUpload(dialog, content, title);
                    } else {
                        OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=post").
                                addParams("c", content).
                                addParams("tt", title).
                                addParams("fid", "" + threadId).
                                build()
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
                                                dialog.setMessage("发送失败");
                                            }
                                        });
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                            }
                                        }, 500);
                                    }

                                    void handleResponse(JSONObject object, int id) {
                                        Logger.logDebugValue(this, object);
                                        // The flag is cleared before the result is checked, so a
                                        // rejected post can also be retried.
                                        submitting = false;
                                        if (ResponseUtil.checkResponse(SendThreadActivity.this, object) == 0) {
                                            Logger.logDebugValue("Bbs?fn=post", object);
                                            JsonUtil.optInt(object, "i");
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.setMessage("发送成功");
                                                }
                                            });
                                            // On success, after 200 ms the dialog closes, the
                                            // user's thread list opens and this screen finishes
                                            // with the slide animation.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    SendThreadActivity.this.startActivity(new Intent(SendThreadActivity.this, MySendThreadActivity.class));
                                                    finish();
                                                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                                }
                                            }, 200);
                                        } else {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.setMessage("发送失败");
                                                }
                                            });
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                }
                                            }, 500);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Runs off the UI thread. Every photo becomes a task that writes a compressed WebP and a
     * 150x150 thumbnail into the cache "upload" folder, adding a local/remote pair to paths for
     * each. The thread waits for all tasks and then starts the sequential upload. Since tasks add
     * their pairs as they finish, paths is in completion order rather than photo order.
     */
    private void compressAndUpload(final ProgressDialog dialog, final String content, final String title) {
        dialog.setMessage("正在压缩图片，请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int size = selectedPhotos.size();
                    // The same timestamp names both the local files and, through bbsPath, the
                    // remote base P. Photo i therefore gets local "<ts>_i.webp" and
                    // "<ts>_i_thumb.webp", and remote "P_i_big.webp" and "P_i_thumb.webp"; for i =
                    // 2 the remotes are P_2_big.webp and P_2_thumb.webp.
                    long timeStamp = System.currentTimeMillis();
                    final String path = UCloudUploader.bbsPath(UserSession.uid, timeStamp);
                    try {
                        Thread.sleep(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    File dir = ImageUtils.getDiskCacheFile(SendThreadActivity.this, "upload");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // filled from several pool threads at once
                    final List<JSONObject> paths = Collections.synchronizedList(new ArrayList<JSONObject>());
                    // index always equals i; it is copied into final locals because each task
                    // needs its own value.
                    int index = 0;
                    ExecutorService threadPool = Executors.newCachedThreadPool();
                    List<Future<?>> lst = new ArrayList<Future<?>>();
                    for (int i = 0; i < size; i++) {
                        final String photoPath = selectedPhotos.get(i);
                        final int fileIndex = index;
                        final String remoteBase = path + "_" + index;
                        final String localBase = dir.getAbsolutePath() + "/" + timeStamp + "_" + index + ".webp";

                        // The Thread object serves only as a Runnable: the pool calls its run() on
                        // a pool thread and never starts the Thread itself.
                        Future<?> future = threadPool.submit(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BitmapCompressor c = new BitmapCompressor();
                                    byte[] bytes = c.compressToBytes(photoPath, 480, 800, 100, Bitmap.CompressFormat.WEBP);
                                    c.writeBytes(new File(localBase), bytes);
                                    String remoteImagePath = remoteBase + "_big.webp";
                                    JSONObject imagePath = new JSONObject();
                                    imagePath.put("local", localBase);
                                    imagePath.put("ucloud", remoteImagePath);
                                    // The large entry is added before the thumbnail is made, so if
                                    // the thumbnail step throws, the photo keeps its large entry
                                    // with no thumb entry, and the post later leaves that photo's
                                    // name out.
                                    paths.add(imagePath);

                                    String thumbBase = dir.getAbsolutePath() + "/" + timeStamp + "_" + fileIndex + "_thumb" + ".webp";
                                    // The thumbnail is decoded from the compressed local file, not
                                    // from the original photo.
                                    Bitmap bmp = c.decodeBitmap(localBase);
                                    bmp = ThumbnailUtils.extractThumbnail(bmp, 150, 150);
                                    c.saveAsWebp(thumbBase, bmp);
                                    bmp.recycle();
                                    String remoteThumbPath = remoteBase + "_thumb" + ".webp";
                                    imagePath = new JSONObject();
                                    imagePath.put("local", thumbBase);
                                    imagePath.put("ucloud", remoteThumbPath);
                                    paths.add(imagePath);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }));
                        lst.add(future);
                        index++;
                    }
                    // Polls the futures, removing each finished one, and leaves only once the list
                    // is empty; an empty list would end the loop after one pass.
                    boolean isFinished = true;
                    while (isFinished) {
                        Iterator<Future<?>> iterator = lst.iterator();
                        while (iterator.hasNext()) {
                            Future<?> thread = iterator.next();
                            if (thread.isDone()) {
                                iterator.remove();
                            }
                        }
                        if (lst.size() == 0) {
                            isFinished = false;
                        }
                    }
                    // An empty paths list means every task failed before adding anything, which
                    // shows the compression error and closes the dialog after 1 s. Otherwise
                    // uploading starts at entry 0 on this worker thread.
                    if (paths.size() > 0) {
                        uploadImagesAndPost(paths, 0, dialog, content, title, path);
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
                        }, 1000);
                    }
                    // Reached only after every future is done, so shutdown just releases the
                    // pool's threads.
                    threadPool.shutdown();
                } catch (Exception ex) {
                    ex.printStackTrace();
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
                    }, 1000);
                }
            }
        }).start();
    }

    /**
     * Recursive step in the upload chain. While index is below the entry count, it uploads entry
     * index, and the upload's success callback calls this method with index + 1, so files go up
     * strictly one at a time. Once index reaches the count, it builds the image name list and
     * sends the post. An upload failure ends the chain without posting.
     */
    public void uploadImagesAndPost(final List<JSONObject> paths, final int index, final ProgressDialog dialog, final String content, final String title, final String path) {
        final int size = paths.size();
        if (size <= index) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("正在发送新帖，请稍后...");
                }
            });
            JSONArray imageArray = new JSONArray();
            // One image name per photo whose thumbnail entry was uploaded, in photo order: if photo 1
            // failed, the names are P_0, P_2.
            TreeMap<Integer, String> names = new TreeMap<Integer, String>();
            // Only thumbnail entries give names. "P_3_thumb.webp" loses its suffix to become
            // "P_3", and the text after its last '_', "3", is the key. Large entries end in
            // "_big.webp" and are skipped, and a key that does not parse is logged and dropped.
            for (int i = 0; i < size; i++) {
                try {
                    String remote = paths.get(i).optString("ucloud");
                    if (remote.endsWith("_thumb.webp")) {
                        String name = remote.substring(0, remote.length() - "_thumb.webp".length());
                        names.put(Integer.parseInt(name.substring(name.lastIndexOf('_') + 1)), name);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            for (String name : names.values()) {
                imageArray.put(name);
            }
            // The "imgs" value is the JSON array text of the base names, for example
            // ["P_0","P_2"]; the server gets no "_big" or "_thumb" suffixes.
            final String imgUrls = imageArray.toString();

            OkHttpUtils.post().url("http://api.forum.example/eask/BBSV2?fn=post").
                    addParams("c", content).
                    addParams("tt", title).
                    addParams("fid", "" + threadId).
                    addParams("imgs", imgUrls).
                    build()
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
                                    dialog.setMessage("发送失败");
                                }
                            });
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 100);
                        }

                        void handleResponse(JSONObject object, int id) {
                            Logger.logDebugValue(this, object);
                            // As in the text-only path, the flag is cleared before the result is
                            // checked; success opens the user's thread list, and failure keeps the
                            // screen open.
                            submitting = false;
                            if (ResponseUtil.checkResponse(SendThreadActivity.this, object) == 0) {
                                JsonUtil.optInt(object, "i");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setMessage("发送成功");
                                    }
                                });
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        SendThreadActivity.this.startActivity(new Intent(SendThreadActivity.this, MySendThreadActivity.class));
                                        finish();
                                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                    }
                                }, 200);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setMessage("发送失败");
                                    }
                                });
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 500);
                            }
                        }

                    });

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each photo normally has two entries, so index 0 and 1 show "1" and index 2
                    // and 3 show "2". Entries are in completion order, though, so the number
                    // counts pairs of uploads, not a particular photo.
                    dialog.setMessage("正在上传第" + (index / 2 + 1) + "张图片");
                }
            });
            try {
                JSONObject object = paths.get(index);
                File file = new File(object.getString("local"));
                final String remoteUrl = object.getString("ucloud");
                if (file.exists()) {
                    UCloudUploader.uploadFile(file, remoteUrl, "image/webp", new cn.upload.sdk.UploadCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // The local file is deleted only after its upload succeeds; a
                                // failed upload leaves its file, and all later ones, in the cache
                                // folder.
                                file.delete();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The next upload starts from this callback, only after the current
                            // one has succeeded.
                            uploadImagesAndPost(paths, index + 1, dialog, content, title, path);
                        }

                        @Override
                        public void onProgress(long l) {

                        }

                        @Override
                        public void onFailure(JSONObject jsonObject) {
                            // A failed upload stops the chain: no later entry is uploaded, the
                            // post is not sent and the dialog closes after 1 s.
                            submitting = false;
                            Logger.logDebug(this, "upload fail " + remoteUrl + "," + file.getName() + "\n" + jsonObject.toString());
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

    /**
     * The picker starts from the current selection, so reopening it edits that list rather than
     * adding to it. It allows at most 5 photos, and its result returns under request code 233.
     */
    private void openPhotoPicker() {
        me.iwf.photopicker.PhotoPicker.builder()
                .setShowCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .setPhotoCount(5)
                .setSelected(selectedPhotos)
                .start(SendThreadActivity.this, 233);
        AnalyticsHelper.onEvent(this, "56");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared EntryStore singleton, which the request code 2 branch of
        // onActivityResult adds to.
        EntryStore.getInstance().clearEntries();
    }

    /**
     * position is not used: tapping any thumbnail reopens the picker with the whole selection.
     */
    private void onPhotoItemClick(int position) {
        openPhotoPicker();
    }

    /**
     * A new adapter is needed because ImageGridAdapter fixes its count when constructed and
     * ignores data-set observers, so notifyDataSetChanged would not redraw the grid.
     */
    private void refreshAdapter() {
        if (gridAdapter != null) {
            gridAdapter = null;
        }
        gridAdapter = new ImageGridAdapter(selectedPhotos);
        idGridView.setAdapter(gridAdapter);
    }

    /**
     * Request code 233 replaces selectedPhotos with the picker's "SELECTED_PHOTOS" list, or an
     * empty list when that extra is missing; a null intent, as on cancel, keeps the old selection.
     * Code 2 with RESULT_OK records the cameraPath file in EntryStore, and every handled branch
     * rebuilds the grid from selectedPhotos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                switch (resultCode) {
                    case RESULT_OK:
                        File file = new File(cameraPath);
                        Logger.logDebug(this, file.getAbsolutePath() + "," + file.length());
                        EntryStore.getInstance().addEntry(file.getAbsolutePath());
                        refreshAdapter();
                        break;
                }
                break;
            case 888:
            case 887:
                refreshAdapter();
                break;
            case 233:
                if (data != null) {
                    selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (selectedPhotos == null) {
                        selectedPhotos = new ArrayList<>();
                    }
                    refreshAdapter();
                }
                break;
        }
    }

    /**
     * Uses the window's decor view token, so the keyboard closes whichever view has focus; before
     * the window has a decor view, nothing happens.
     */
    private void hideKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //图片显示
    class ImageGridAdapter extends BaseAdapter {
        /**
         * Photo cells come first, followed by one add-button cell. The count and photo count are
         * fixed in the constructor from the list's size at that moment.
         */
        List<String> paths;
        /**
         * A single add-button view is reused as the last cell each time the grid asks for it.
         */
        ImageView addButton = new ImageView(getApplicationContext());
        AbsListView.LayoutParams itemParams;
        int itemSize = 0;
        int count = 0;
        int photoCount = 0;

        public ImageGridAdapter(List<String> paths) {
            this.paths = paths;
            addButton.setImageDrawable(getResources().getDrawable(R.drawable.tianjiatupian));
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    openPhotoPicker();
                }
            });
            // The cell side is the screen width less 38dp, split into four columns. On a 1080 px
            // screen at density 3, 38dp is 114 px, and (1080 - 114) / 4 = 241 px after integer
            // division.
            itemSize = (int) (getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getApplicationContext(), 38)) / 4;
            itemParams = new AbsListView.LayoutParams(itemSize, itemSize);
            // With 8 photos or fewer the grid has photos + 1 cells, the add button last; with 0
            // that is just the add button. With 9 or more it has exactly 9 cells, all photos, with
            // no add button and nothing past the ninth photo.
            if (paths.size() >= 9) {
                count = 9;
            } else {
                count = paths.size() + 1;
            }
            photoCount = paths.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Items are disabled, so the grid never handles item clicks itself; taps reach the click
         * listeners set on each cell's view instead.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Observers are never stored, which is why changes are shown by replacing the adapter in
         * refreshAdapter.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            if (position < photoCount) {
                return paths.get(position);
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

        /**
         * convertView is ignored: each call builds a new ImageView for a photo cell, and Glide
         * loads it center-cropped with a cross-fade.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View retView = null;
            if (position < photoCount) {
                ImageView imageView = new ImageView(getApplicationContext());
                retView = imageView;
                retView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoItemClick(position);
                    }
                });
                String path = paths.get(position);
                Glide.with(SendThreadActivity.this.getApplicationContext()).load(path).centerCrop().crossFade().into(imageView);
            } else {
                retView = addButton;
            }
            retView.setLayoutParams(itemParams);
            return retView;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // False is correct here because the count is at least 1, since the add-button cell is
            // always present when there are fewer than 9 photos.
            return false;
        }
    }
}
