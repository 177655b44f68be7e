/*
 * Lets the user compose a forum post made of a title, a body, optional photos and a chosen quan.
 * onCreate binds the views, fills the photo grid, wires the emoji pager and fetches the quan list,
 * whose entries become tappable tiles in ll_quan and can preselect a quan. The keyboard, the emoji
 * panel and the quan panel take turns below the inputs: opening one hides the others, and
 * iv_emoji's tag records whether the emoji panel is open. Publishing checks the lengths and then
 * either posts the text directly or, if photos are selected, compresses them on a thread pool,
 * uploads the files one by one and posts the image keys. The submitting flag turns away new
 * publish taps while a request is running.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.telvivia.eask.control.MutilineGridView;
import com.telvivia.eask.callback.JsonCallback;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendThreadNewActivity extends BaseActivity
{

    /**
     * Only handed to the first PhotoGridAdapter built in onCreate; every later grid is built from
     * selectedPhotos.
     */
    List<String> selectedPaths = new ArrayList<String>();

    /**
     * Filled by the generated ViewBinder when ButterKnife.bind runs in onCreate; before that call
     * every bound field is null.
     */
    @Bind(R.id.ll_nav) LinearLayout ll_nav;
    @Bind(R.id.iv_emoji) ImageView iv_emoji;
    @Bind(R.id.viewpager) ViewPager viewpager;
    @Bind(R.id.ll_progress) LinearLayout ll_progress;
    @Bind(R.id.ll_quan) LinearLayout ll_quan;

    @Bind(R.id.iv_back) ImageView ivBack;
    @Bind(R.id.tv_publish) TextView tvPublish;

    @Bind(R.id.et_input) EmojiconEditText et_input;
    @Bind(R.id.et_title) EmojiconEditText et_title;
    @Bind(R.id.id_gridView) MutilineGridView idGridView;
    @Bind(R.id.ll_main) LinearLayout llMain;
    @Bind(R.id.ll_emoji_area) LinearLayout ll_emoji_area;
    @Bind(R.id.tv_quan_name) TextView tv_quan_name;

    /**
     * -1 means the caller named no quan, in which case renderQuanList adopts the first entry the
     * server flags as default. The value is sent as fid when the post is published.
     */
    private int quanId = -1;
    private String quanName = "";
    /**
     * Filled by renderQuanList with each quan's hint text keyed by quan id; a later entry with the
     * same id overwrites the earlier hint.
     */
    Map<Integer,String> quanHints = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_thread_new2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupTranslucentStatusBar();

        ButterKnife.bind(this);

        // The caller can preselect a quan through the id and name extras. Without extras the id
        // stays -1 and the name becomes empty, so later code never meets a null name.
        quanId = getIntent().getIntExtra("id",-1);
        quanName = getIntent().getStringExtra("name");
        if(quanName==null) quanName = "";

        // The grid is built before any photo is chosen, so at first it holds only the add tile.
        gridAdapter = new PhotoGridAdapter(selectedPaths);
        idGridView.setAdapter(gridAdapter);

        // A shown keyboard always restores the nav bar and hides the quan panel. A hidden keyboard
        // removes the nav bar only when neither panel is open, so opening the emoji or quan panel,
        // which hides the keyboard, leaves the nav bar in place.
        KeyboardHeightWatcher.watch(this, new KeyboardHeightWatcher.KeyboardListener()
        {
            @Override
            public void onKeyboardShown(int height)
            {
                {
                    ll_nav.setVisibility(View.VISIBLE);
                    ll_quan.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHidden(int height)
            {
                if ( ll_emoji_area.getVisibility() != View.VISIBLE && ll_quan.getVisibility() != View.VISIBLE )
                    ll_nav.setVisibility(View.GONE);
            }
        });


        // The emoji panel starts closed, which matches iv_emoji's null tag.
        ll_emoji_area.setVisibility(View.GONE);
        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(this);
        emojiPagerAdapter.setListener(new EmojiPagerAdapter.OnEmojiClickListener()
        {
            @Override
            public void onEmojiClick(String emoji_char)
            {
                // The emoji goes into whichever of the two text fields currently has focus; if
                // focus is on any other view, nothing is inserted.
                View v = getCurrentFocus();
                EmojiconEditText et = null;
                if ( v.equals(et_input) )
                {
                    et = et_input;
                }
                else if ( v.equals(et_title) )
                {
                    et = et_title;
                }

                if ( et != null )
                {

                    // The emoji is inserted at the cursor only when the cursor sits before the
                    // last character. A cursor at the end (position 5 in a 5-character text) or a
                    // negative position appends instead, which gives the same result in the end
                    // case.
                    int curr_pos = et.getSelectionStart();
                    if (curr_pos >= 0 && curr_pos < et.getText().toString().length())
                    {
                        et.getEditableText().insert(curr_pos, emoji_char);
                    }
                    else
                    {
                        et.append(emoji_char);
                    }
                }

            }

            @Override
            public void onDeleteClick()
            {
                View v = getCurrentFocus();
                EmojiconEditText et = null;
                if ( v.equals(et_input) )
                {
                    et = et_input;
                }
                else if ( v.equals(et_title) )
                {
                    et = et_title;
                }

                // A synthetic DEL key-down is sent to the focused field, so it deletes exactly as
                // a backspace from the soft keyboard would.
                if ( et != null )
                    et.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
            }
        });
        viewpager.setAdapter(emojiPagerAdapter);

        // The page count is read once and captured by the listener below. The dot row is rebuilt
        // on every page change, and page 0 starts highlighted.
        final int pageCount = emojiPagerAdapter.getPageCount();
        updateProgressDots(ll_progress,pageCount,0);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                updateProgressDots(ll_progress,pageCount,position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // Gaining focus in either field closes the emoji panel and asks for the keyboard, so the
        // panel and the keyboard never open together through a focus change.
        et_input.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                   if ( hasFocus )
                       resetEmojiPanel();
            }
        });
        et_title.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if ( hasFocus )
                    resetEmojiPanel();
            }
        });

        loadQuanList();

    }

    /**
     * Posts the getAllQuan request and passes its l array to renderQuanList. A non-zero
     * checkResponse result shows the server's error text instead. A network error is ignored, so
     * ll_quan stays empty and quanId keeps the value from the intent.
     */
    private void loadQuanList()
    {
        OkHttpUtils
        .post()
        .url("http://service.example/eask/BBSV2?fn=getAllQuan")
        .build()
        .execute(new JsonCallback()
        {
            @Override
            public void onResponse(Object result, int id)
            {
                handleResponse((JSONObject)result, id);
            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
            }

            public void handleResponse(JSONObject o, int id)
            {
                Logger.logDebugValue("BBSV2?fn=getAllQuan", o);
                if ( 0 == ResponseUtil.checkResponse(SendThreadNewActivity.this,o))
                {
                    JSONArray l = JsonUtil.optJSONArray(o, "l");
                    renderQuanList(l);
                }
                else
                {
                    ToastUtil.showToast(JsonUtil.optString(o, "error"));
                }

            }
        });
    }

    /**
     * Lays the quan tiles out four per row: each index with i%4 == 0 opens a new row inside
     * ll_quan, and the next three tiles join that row. With 6 quans, indexes 0 to 3 fill the first
     * row and 4 and 5 the second.
     */
    private void renderQuanList(JSONArray l)
    {
        int count = l.length();
        LinearLayout ll = null;
        ll_quan.removeAllViews();

        // Each tile is a quarter of the screen width after 50dp is taken off. If the screen is
        // 1080px wide and dp2px(50) returns 150, each tile is (1080-150)/4 = 232px wide.
        int screenWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this,50);

        int width = screenWidth/4;
        int height = DensityUtil.dp2px(this,30);
        int margin = DensityUtil.dp2px(this,5);

        for ( int i = 0 ; i < count ; i ++ )
        {
            try
            {
                JSONObject jo = l.getJSONObject(i);
                int right = i%4;
                TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_send_thread_quan_line_onetxt, null, false);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = width;
                lp.height = height;

                // The first tile of a row gets only a right margin, the fourth only a left margin
                // and the middle two both. Neighbouring tiles are therefore two margins apart, and
                // the row edges have no margin.
                if ( 0 == right ) // first
                {
                    ll = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.item_send_thread_quan_line, ll_quan, false);
                    ll_quan.addView(ll);
                    lp.rightMargin = margin;
                }
                else if ( 3 == right ) // last
                {
                    lp.leftMargin = margin;
                }
                else
                {
                    lp.leftMargin = margin;
                    lp.rightMargin = margin;
                }

                // d == 1 marks the server's default quan. The n, i and ft values become the tile's
                // name, id and hint.
                int isDefault = JsonUtil.optInt(jo, "d");
                String name = JsonUtil.optString(jo, "n");
                int id = JsonUtil.optInt(jo, "i");
                String hint = JsonUtil.optString(jo,"ft");
                quanHints.put(id,hint);

                tv.setLayoutParams(lp);
                tv.setText(name);
                tv.setTag(id);
                // When the intent named no quan, the first default-flagged entry is adopted; after
                // that quanId is no longer -1, so any later default entry is ignored. When the
                // intent named a quan, only the entry with that id is adopted, and the server's
                // name replaces the caller's.
                if ( quanId == -1 )
                {
                    if ( isDefault == 1 )
                    {

                        tv_quan_name.setText(name);
                        quanId = id;
                        quanName = name;
                        et_input.setHint(hint);
                    }
                }
                else
                {
                    if ( quanId == id )
                    {
                        tv_quan_name.setText(name);
                        quanId = id;
                        quanName = name;
                        et_input.setHint(hint);
                    }
                }

                // Tapping a tile selects that quan and closes the panel. It also sets the body
                // hint, falling back to a fixed prompt when ft is empty, and brings the keyboard
                // back.
                tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        tv_quan_name.setText(name);
                        quanId = id;
                        quanName = name;
                        ll_quan.setVisibility(View.GONE);
                        if (hint.isEmpty())
                        {
                            et_input.setHint("请输入帖子内容");
                        }
                        else
                        {
                            et_input.setHint(hint);
                        }
                        showKeyboard();
                    }
                });

                // ll is the row opened at the most recent index divisible by four, so the rows
                // have to be built in index order.
                ll.addView(tv);
            }
            catch (Exception e1)
            {
                // A malformed entry is printed and skipped, and the entries after it still render.
                e1.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds the page dots from scratch: one 8dp square per page with 6dp spacing on its right,
     * and the highlighted drawable on the current page. A currentpos outside 0..pageCount-1 leaves
     * every dot plain, and a pageCount of 0 leaves the row empty.
     */
    private void updateProgressDots(LinearLayout ll_progress, int pageCount, int currentpos)
    {
        ll_progress.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = DensityUtil.dp2px(this,8);
        lp.height = DensityUtil.dp2px(this,8);
        lp.setMargins(0,0,DensityUtil.dp2px(this,6),0);
        for ( int i = 0 ; i <pageCount ; i ++ )
        {
            View v = new View(getApplicationContext());
            if ( i == currentpos )
            {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.cylcyer_current));
            }
            else
            {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.cylcyer_normal));
            }

            v.setLayoutParams(lp);
            ll_progress.addView(v);
        }
    }

    @OnClick( { R.id.iv_back, R.id.tv_quan_name, R.id.et_input, R.id.et_title, R.id.iv_emoji, R.id.tv_publish })
    public void onClick(View v)
    {
        // Dispatches on the clicked view's id. A click on either text field closes the emoji panel
        // just as a focus change does, which covers taps on a field that already has focus.
        switch (v.getId())
        {
            case R.id.iv_back:
            {
                handleBack();
            }
            break;

            case R.id.et_input:
            case R.id.et_title:
            {
                Logger.logDebugValue(this,v.getId());
                resetEmojiPanel();
            }
            break;

            case R.id.tv_quan_name:
            {
                toggleQuanPanel();
            }
            break;

            case R.id.tv_publish:
            {
                submitPost();
            }
            break;

            case R.id.iv_emoji:
            {
                toggleEmojiPanel();
            }

            default:
                break;
        }
    }

    /**
     * Closing the quan panel also clears the emoji state and returns to the keyboard. Opening it
     * closes the emoji panel first and hides the keyboard, so the two panels never show together.
     */
    private void toggleQuanPanel()
    {
        if ( ll_quan.getVisibility() == View.VISIBLE )
        {
            ll_quan.setVisibility(View.GONE);
            iv_emoji.setTag(null);
            ll_emoji_area.setVisibility(View.GONE);
            iv_emoji.setImageDrawable(getResources().getDrawable(R.drawable.biaoqing));

            showKeyboard();
        }
        else
        {
            ll_emoji_area.setVisibility(View.GONE);
            ll_quan.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    /**
     * Puts the emoji toggle back in its closed state, with a null tag and the emoji icon, and
     * hides the panel before asking for the keyboard. toggleEmojiPanel reads this tag, so without
     * the reset the next tap would close the panel instead of opening it.
     */
    private void resetEmojiPanel()
    {
        iv_emoji.setTag(null);
        iv_emoji.setImageDrawable(getResources().getDrawable(R.drawable.biaoqing));
        ll_emoji_area.setVisibility(View.GONE);
        showKeyboard();
    }

    /**
     * iv_emoji's tag is the open flag, where null means closed. Opening hides the keyboard, shows
     * the panel and switches the icon to a keyboard picture; closing undoes each step. The quan
     * panel is hidden in both cases.
     */
    private void toggleEmojiPanel()
    {

        ll_quan.setVisibility( View.GONE);

        if ( iv_emoji.getTag() == null )
        {
            hideKeyboard();
            iv_emoji.setTag("emoji");
            ll_emoji_area.setVisibility(View.VISIBLE);
            iv_emoji.setImageDrawable(getResources().getDrawable(R.drawable.jianpan));
        }
        else
        {
            iv_emoji.setTag(null);
            ll_emoji_area.setVisibility(View.GONE);
            iv_emoji.setImageDrawable(getResources().getDrawable(R.drawable.biaoqing));
            showKeyboard();
        }

    }

    /**
     * Asks for the soft keyboard on whichever view currently has focus, so it opens for the field
     * the user was last typing in.
     */
    private void showKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onBackPressed()
    {
        handleBack();
    }

    /**
     * Leaves at once when the trimmed title and body are both empty and no photo is selected, so
     * input made only of spaces counts as empty. Otherwise it asks whether to discard the edits:
     * the negative button just closes the dialog, and the positive button finishes the activity
     * 200ms later through handler.
     */
    private void handleBack()
    {
        String content = et_input.getText().toString().trim();
        String title = et_title.getText().toString().trim();

        if ( content.isEmpty() && title.isEmpty() && selectedPhotos.size() <= 0)
        {
            finish();
            hideKeyboard();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right );
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("E问答");
            builder.setMessage("您已经进行了修改，是否放弃编辑");
            builder.setNegativeButton("继续编辑", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            builder.setPositiveButton("放弃", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            finish();
                            hideKeyboard();
                            AnalyticsHelper.onEvent(SendThreadNewActivity.this,"54");
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }
                    },200);
                }
            });
            builder.show();

        }

    }

    /**
     * Created with the activity on the main thread, so runnables posted to it from network
     * callbacks or worker threads run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Set when a submission starts and cleared by the response and failure handlers below. While
     * it is true, submitPost validates the input but sends nothing.
     */
    private boolean submitting = false;

    private void submitPost()
    {
        // The title must be at least 6 characters and the body at least 2, both counted after
        // trimming. For example, "  hello " trims to 5 characters and is rejected as a title, and
        // focus moves to the field that failed.
        String title = et_title.getText().toString().trim();
        if ( title.isEmpty() || title.length() < 6 )
        {
            ToastUtil.showToast(this,"请输入帖子标题，不少于6个字");
            et_title.requestFocus();
            return;
        }

        String content = et_input.getText().toString().trim();
        if ( content.isEmpty() || content.length() < 2 )
        {
            ToastUtil.showToast(this,"请输入帖子内容，不少于2个字");
            et_input.requestFocus();
            return;
        }


        if ( !submitting )
        {
            // The flag is set before any asynchronous work starts, so a second tap is turned away
            // at once.
            submitting = true;
            AnalyticsHelper.onEvent(SendThreadNewActivity.this,"55");
            hideKeyboard();
            // The dialog cannot be cancelled, so it blocks the screen until one of the handlers
            // below dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("发送新帖");
            progressDialog.setMessage("正在提交,请稍后...");
            progressDialog.setCancelable(false);
            progressDialog.onStart();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            if ( selectedPhotos.size() > 0 ) // 要先压缩，并上传图片，然后再提交
            {
                compressAndUpload(progressDialog,content,title);
            }
            else
            {

                /**
                 * 直接提交帖子
                 */
                OkHttpUtils
                .post()
                .url("http://service.example/eask/BBSV2?fn=post")
                .addParams("c", content)
                .addParams("tt", title)
                .addParams("fid", ""+quanId)
                .build()
                .execute(new JsonCallback()
                {
                    @Override
                    public void onResponse(Object result, int id)
                    {
                        handleResponse((JSONObject)result, id);
                    }

                    // On a network failure the flag is reset so the user can retry with the text
                    // still in place. The message shows at once and the dialog closes after 2s.
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        submitting = false;
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.setMessage("网络请求失败");
                            }
                        });
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.dismiss();
                            }
                        },2000);
                    }

                    // A checkResponse result of 0 counts as success: the dialog reports it, and
                    // 200ms later the user's sent-thread list opens and this screen finishes. Any
                    // other result shows a failure message and closes the dialog after 2s.
                    public void handleResponse(JSONObject o, int id)
                    {
                        Logger.logDebugValue(this, o);
                        submitting = false;
                        if ( 0 == ResponseUtil.checkResponse(SendThreadNewActivity.this,o))
                        {
                            Logger.logDebugValue("Bbs?fn=post", o);
                            int bbsId = JsonUtil.optInt(o, "i");
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressDialog.setMessage("发送成功");
                                }
                            });
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressDialog.dismiss();
                                    startActivity(new Intent(SendThreadNewActivity.this,MySendThreadActivity.class));
                                    finish();
                                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right );
                                }
                            },200);
                        }
                        else
                        {

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressDialog.setMessage("发送失败");
                                }
                            });
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressDialog.dismiss();
                                }
                            },2000);
                        }
                    }

                });
            }
        }
    }

    /**
     * Runs on a new thread. It builds one remote prefix from the user id and the current time,
     * then compresses every selected photo at once into a large WebP and a 150x150 thumbnail in
     * the upload cache. Each output file is recorded as a local and remote pair, and once all
     * tasks finish the uploads start in sequence if every photo produced both files. Every dialog
     * change is posted through handler.
     */
    private void compressAndUpload(final ProgressDialog progressDialog, final String content, final String title)
    {
        progressDialog.setMessage("正在压缩图片，请稍后...");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final int size = selectedPhotos.size();
                    final long current = System.currentTimeMillis();
                    // The shared prefix P gives photo k the remote names P_k_big.webp and
                    // P_k_thumb.webp, and the post's imgs list uses P_k alone.
                    final String ucloudPath = UCloudUploader.bbsPath(UserSession.uid,current);

                    try
                    {
                        Thread.sleep(1);
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }

                    // Local files share the same millisecond value T and index k, giving T_k.webp
                    // and T_k_thumb.webp, so the files of one submission cannot collide.
                    final File uploadCacheDir = ImageUtils.getDiskCacheFile(SendThreadNewActivity.this,"upload");
                    if ( !uploadCacheDir.exists() )
                    {
                        uploadCacheDir.mkdirs();
                    }
                    // filled from several pool threads at once
                    final List<JSONObject> uploadList = Collections.synchronizedList(new ArrayList<JSONObject>());
                    int kk = 0;
                    // 压缩线程池
                    ExecutorService executor = Executors.newCachedThreadPool();
                    List<Future<?>> futures = new ArrayList<Future<?>>();
                    for ( int i = 0 ; i < size ; i ++  )
                    {
                        final String localPhoto = selectedPhotos.get(i);
                        // finalKk copies kk so each task keeps its own index after kk is
                        // incremented at the end of the loop.
                        final String ucloudCompressImg = ucloudPath + "_" + kk;
                        final String localCompressImg = uploadCacheDir.getAbsolutePath() + "/" + current+"_"+kk + ".webp";
                        final int finalKk = kk;
                        // A Thread is submitted as a plain Runnable: the pool calls its run method
                        // on a pool thread, and the Thread object itself is never started.
                        futures.add(executor.submit(new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // 压缩图片
                                    BitmapCompressor compressor = new BitmapCompressor();

                                    // Compresses the photo with the 480, 800, 100 and WEBP
                                    // arguments. The bytes are written to the cache file, which is
                                    // then decoded again to make the thumbnail.
                                    byte[] ret = compressor.compressToBytes(localPhoto, 480, 800, 100, Bitmap.CompressFormat.WEBP);
                                    compressor.writeBytes(new File(localCompressImg), ret);
                                    String dest = ucloudCompressImg + "_big.webp";
                                    JSONObject bufferRecord = new JSONObject();
                                    bufferRecord.put("local", localCompressImg);
                                    bufferRecord.put("ucloud", dest);
                                    // The large image's record is added before the thumbnail
                                    // exists, so a photo that fails at the thumbnail step leaves
                                    // only one entry and the count check below rejects the batch.
                                    uploadList.add(bufferRecord);

                                    // 小图
                                    String localThumbPath = uploadCacheDir.getAbsolutePath() + "/" + current + "_" + finalKk + "_thumb.webp";

                                    Bitmap bitmap = compressor.decodeBitmap(localCompressImg);

                                    // extractThumbnail center-crops and scales the decoded image
                                    // to exactly 150x150.
                                    Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 150, 150);

                                    compressor.saveAsWebp(localThumbPath, thumb);
                                    thumb.recycle();
                                    dest = ucloudCompressImg + "_thumb.webp";

                                    bufferRecord = new JSONObject();
                                    bufferRecord.put("local", localThumbPath);
                                    bufferRecord.put("ucloud", dest);
                                    uploadList.add(bufferRecord);
                                }
                                catch (Exception e)
                                {
                                    // A failure in one task loses only that photo's entries; the
                                    // other tasks carry on.
                                    e.printStackTrace();
                                }
                            }
                        })));

                        kk ++ ;
                    } // for

                    // Loops until every future reports done, removing the finished ones on each
                    // pass, so the upload step only begins after all compression tasks have ended.
                    boolean wait = true;
                    while ( wait )
                    {
                        Iterator<Future<?>> it = futures.iterator();
                        while ( it.hasNext() )
                        {
                            Future<?> f = it.next();
                            if ( f.isDone() )
                                it.remove();
                        }
                        if ( futures.size() == 0 )
                            wait = false;
                    }


                    // Entries follow completion order, not photo order, because the tasks run
                    // concurrently. Fewer than two entries per photo means a photo failed.
                    if ( uploadList.size() == size * 2 )
                    {
                        /*
                          依次上传
                         */
                        uploadImages(uploadList,0,progressDialog,content,title,ucloudPath);
                    }
                    else
                    {
                        // One incomplete photo fails the whole post: nothing is uploaded, the flag
                        // is reset and the dialog closes after 2s.
                        submitting = false;
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.setMessage("压缩图片失败!");
                            }
                        });
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.dismiss();

                            }
                        },2000);
                    }

                    // By this point every task has finished, and shutdown releases the pool's
                    // threads.
                    executor.shutdown();

                }
                catch (Exception e)
                {
                    // A failure outside the tasks, such as preparing the cache directory, ends the
                    // same way as a failed compression.
                    e.printStackTrace();
                    submitting = false;
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.setMessage("压缩图片失败!");
                        }
                    });
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.dismiss();

                        }
                    },2000);
                }
            }
        }).start();



    }

    /*
     依次上传
      */
    public void uploadImages(final List<JSONObject> uploadList, final int index, final ProgressDialog progressDialog, final String content, final String title, final String ucloudPath)
    {
        // Uploads one uploadList entry per call and calls itself again with index+1 from the
        // success callback, so the files go up strictly one after another. Once index reaches the
        // size, every file has been uploaded and the post is sent.
        int size = uploadList.size();
        if(size<=index)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDialog.setMessage("正在发送新帖，请稍后...");
                }
            });
            // 图片都上传完成，并开始提交
            JSONArray imgsJsonArray = new JSONArray();
            // There are two entries per photo, so size/2 is the number of photos, and the keys are
            // built from indexes rather than from uploadList order. For example, 3 photos give 6
            // entries and the keys P_0, P_1 and P_2.
            int myimgsLen = size/2;
            for ( int m = 0 ; m < myimgsLen ; m ++ )
            {
                try
                {
                    String k = ucloudPath + "_" + m;
                    imgsJsonArray.put(k);
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }

            // The keys travel as a single JSON array string in the imgs parameter.
            String imgs = imgsJsonArray.toString();

            OkHttpUtils
            .post()
            .url("http://service.example/eask/BBSV2?fn=post")
            .addParams("c", content)
            .addParams("tt", title)
            .addParams("fid", ""+quanId)
            .addParams("imgs", imgs)
            .build()
            .execute(new JsonCallback()
            {
                @Override
                public void onResponse(Object result, int id)
                {
                    handleResponse((JSONObject)result, id);
                }

                @Override
                public void onError(Call call, Exception e, int id)
                {
                    // A failed post after the uploads resets the flag and keeps the dialog up for
                    // 3s before closing it.
                    submitting = false;
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.setMessage("网络请求失败，请检查网络");
                        }
                    });
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.dismiss();

                        }
                    },3000);
                }

                public void handleResponse(JSONObject o, int id)
                {
                    // Success handling matches the text-only post; on failure the dialog stays up
                    // for 3s instead of 2s.
                    Logger.logDebugValue(this, o);
                    submitting = false;

                    if ( 0 == ResponseUtil.checkResponse(SendThreadNewActivity.this,o))
                    {
                        int bbsId = JsonUtil.optInt(o, "i");
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.setMessage("发送成功");
                            }
                        });
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.dismiss();
                                startActivity(new Intent(SendThreadNewActivity.this,MySendThreadActivity.class));
                                finish();
                                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right );
                            }
                        },200);
                    }
                    else
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.setMessage("发送失败");
                            }
                        });
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.dismiss();

                            }
                        }, 3000);
                    }
                }
            });
        }
        else
        {
            /*
                显示进度 并开始
             */
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // index/2+1 turns the entry index into a 1-based count: entries 0 and 1 show
                    // 1, and entries 2 and 3 show 2. Because entries follow completion order, this
                    // counts pairs uploaded, not particular photos.
                    progressDialog.setMessage("正在上传第"+(index / 2 + 1)+"张图片");
                }
            });
            try
            {
                JSONObject imageChild = uploadList.get(index);
                final File file = new File( imageChild.getString("local"));
                final String ucloudFile = imageChild.getString("ucloud");

                if ( file.exists() )
                {
                    // 已经预取到cache里了
                    UCloudUploader.uploadFile(file, ucloudFile, "image/webp", new cn.upload.sdk.UploadCallback()
                    {
                        @Override
                        public void onProgress(long bytesWritten)
                        {
                        }

                        @Override
                        public void onSuccess(JSONObject fileInfo)
                        {
                            try
                            {
                                 // The cached copy is deleted after its upload succeeds and before
                                 // the next entry starts; a delete error is only printed.
                                 file.delete();
                            }
                            catch ( Exception e1 )
                            {
                                e1.printStackTrace();
                            }
                            // 上传成功
                            uploadImages(uploadList,index+1, progressDialog,content, title, ucloudPath);
                        }

                        @Override
                        public void onFailure(JSONObject error)
                        {
                            // A failed upload ends the chain: the remaining cache files stay on
                            // disk, the post is not sent and the dialog closes after 3s.
                            submitting = false;
                            Logger.logDebug(this,"upload fail "+ucloudFile+","+file.getName()+"\n"+error.toString());
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressDialog.setMessage("上传图片失败...");
                                }
                            });
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    progressDialog.dismiss();

                                }
                            }, 3000);
                        }
                    });
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }

        }

    }

    private void openPhotoPicker()
    {
        // Opens the picker with the camera enabled, GIFs hidden, preview on, at most 5 photos and
        // the current selection preselected. The result comes back to onActivityResult under
        // request code 233.
        me.iwf.photopicker.PhotoPicker.builder().setShowCamera(true).setShowGif(false).setPreviewEnabled(true).setPhotoCount(5).setSelected(selectedPhotos).start(this, 233);
        AnalyticsHelper.onEvent(this,"56");

    }

    PhotoGridAdapter gridAdapter;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Empties the shared EntryStore, which the code-2 result path in onActivityResult fills.
        EntryStore.getInstance().clearEntries();
    }

    private void onPhotoClick(int position)
    {
        // A tap on any photo reopens the picker with the whole current selection, where photos can
        // be added or removed; the position is not passed on.
        openPhotoPicker();
    }

    /**
     * Holds the file paths returned by the picker and is replaced as a whole on each picker
     * result. handleBack, submitPost, compressAndUpload and the picker itself read it.
     */
    ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Builds a fresh adapter instead of notifying the old one, because PhotoGridAdapter fixes its
     * counts in the constructor and drops any data-set observers.
     */
    private void refreshPhotoGrid()
    {
        if ( gridAdapter != null )
        {
            gridAdapter = null;
        }
        gridAdapter = new PhotoGridAdapter(selectedPhotos);
        idGridView.setAdapter(gridAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // For code 2 with RESULT_OK, the file at cameraPath is added to EntryStore and the grid is
        // rebuilt from selectedPhotos. Codes 887 and 888 only rebuild the grid. For code 233, the
        // picker's list replaces selectedPhotos, a null list becomes an empty one, and a null
        // Intent leaves the selection unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        if ( 2 == requestCode )
        {
            switch ( resultCode )
            {
                case RESULT_OK:
                {
                    // add photo to list
                    File f = new File(cameraPath);
                    Logger.logDebug(this,f.getAbsolutePath()+","+f.length());
                    EntryStore.getInstance().addEntry(f.getAbsolutePath());
                    refreshPhotoGrid();
                }
                break;

            }
        }
        else
        if ( 888 == requestCode || 887 == requestCode )
        {
            refreshPhotoGrid();
        }
        else if ( requestCode == 233)
        {
            if ( data != null )
            {
                selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (selectedPhotos == null)
                {
                    selectedPhotos = new ArrayList<String>();
                }

                refreshPhotoGrid();
            }
        }
    }

    private void hideKeyboard()
    {
        // Uses the decor view's window token, so it hides the keyboard whichever view has focus;
        // if the decor view does not exist yet, it does nothing.
        View view = getWindow().peekDecorView();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows photo thumbnails followed by one add tile, with both counts fixed when the adapter is
     * built. n photos give n+1 cells, up to 9 cells: 8 photos give 8 photos plus the add tile, and
     * 9 or more photos give 9 photo cells and no add tile.
     */
    class PhotoGridAdapter extends BaseAdapter
    {
        List<String> photos;
        /**
         * A single add view shared by the adapter and returned for the one cell after the photos.
         */
        ImageView addButton = new ImageView(getApplicationContext());
        int itemSize = 0;
        int count = 0;
        AbsListView.LayoutParams itemParams;
        int photoCount = 0;

        public PhotoGridAdapter(List<String> photos)
        {
            this.photos = photos;

            addButton.setImageDrawable(getResources().getDrawable(R.drawable.tianjiatupian));
            addButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hideKeyboard();
                    openPhotoPicker();
                }
            });

            // Each cell is a quarter of the screen width after 38dp is taken off. If the screen is
            // 1080px wide and dp2px(38) returns 114, each cell is (1080-114)/4 = 241px.
            itemSize = (getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getApplicationContext(), 38)) / 4;

            itemParams = new AbsListView.LayoutParams(itemSize, itemSize);
            if ( photos.size() >= 9 )
            {
                count = 9;
            }
            else
            {
                count = photos.size() + 1;
            }

            photoCount = photos.size();
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            // Every cell reports itself disabled, so the grid's own item click never fires. Taps
            // reach the click listeners set in getView and on addButton instead.
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }

        /**
         * Observers are discarded, so notifyDataSetChanged would not redraw the grid;
         * refreshPhotoGrid swaps in a new adapter instead.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {

        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public Object getItem(int position)
        {
            if ( position < photoCount )
            {
                return photos.get(position);
            }
            else
            {
                return addButton;
            }
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // convertView is ignored: each photo cell is a new ImageView filled by Glide with a
            // center crop and a cross-fade, while the add cell is the shared addButton. Every cell
            // gets the same square layout parameters.
            ImageView icon;
            if ( position < photoCount )
            {
                icon = new ImageView(getApplicationContext());
                // need handle photo click
                icon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onPhotoClick(position);
                    }
                });
                Glide.with(getApplicationContext()).load(photos.get(position)).centerCrop().crossFade().into(icon);
            }
            else
            {
                icon = addButton;
            }

            icon.setLayoutParams(itemParams);
            return icon;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public boolean isEmpty()
        {
            // The grid is never empty, because even with no photos it holds the add tile.
            return false;
        }
    }

    /**
     * Read as the image file's path when a code-2 result arrives in onActivityResult.
     */
    private String   cameraPath = "";

}
