/*
 * Shows one question and its answer. The question comes either from a network fetch by the id in
 * the "i" extra or from a JSON string in the "data" extra, and both paths put it in questionJson
 * before showDetail renders it. showDetail fills the header and compares the stored uid with the
 * session to decide whether the viewer asked the question; that choice controls the vote bar,
 * thumbnails, privacy notice and share button. It also sets questionId, summary and questionUrl,
 * which the page-view post, both vote requests and the share popup read, so those only work after
 * showDetail has run. Tapping a thumbnail opens a photo browser with every image URL and the
 * thumbnails' screen positions.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.CircleCropTransformation;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.ToastUtil;
import com.zzhoujay.richtext.RichText;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询详情界面
 */
public class ZixunDetailActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.civ_image)
    CircleImageView civImage;
    @Bind(R.id.tv_nick)
    TextView tvNick;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_content)
    TextView tvContent;
    @Bind(R.id.ll_private)
    LinearLayout ll_private;
    @Bind(R.id.ll_images)
    LinearLayout ll_images;
    /**
     * Despite its name this is a TextView; showDetail renders the answer's rich text into it with
     * RichText.
     */
    @Bind(R.id.webview)
    TextView webView;
    @Bind(R.id.bottom)
    RelativeLayout llBottom;

    @Bind(R.id.ll_use)
    LinearLayout ll_use;
    @Bind(R.id.ll_nouse)
    LinearLayout ll_nouse;
    @Bind(R.id.tv_use)
    TextView tv_use;
    @Bind(R.id.tv_nouse)
    TextView tv_nouse;
    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;
    @Bind(R.id.gif_loading)
    GifView gif_loading;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.ll_wait_answer)
    LinearLayout ll_wait_answer;
    @Bind(R.id.iv_share)
    ImageView iv_share;

    /**
     * Shared by onCreate, which fills it from the network or the intent, and by showDetail, which
     * reads every display field from it.
     */
    JSONObject questionJson = null;
    /**
     * Stays -1 until showDetail reads "i"; recordPageView sends nothing while it is -1.
     */
    private int questionId = -1;
    /**
     * Set by showDetail and read only by the share methods, so it is empty until a question has
     * been shown.
     */
    String questionUrl = "";
    final String shareTitle = "e问答-孕期·育儿问题免费问专家";
    /**
     * Holds at most the first 40 characters of the question text, for use as the share
     * description.
     */
    String summary = "";
    /**
     * Created on the first showSharePopup call and kept for later shares.
     */
    ShareHelper shareHelper = null;
    /**
     * A new popup is built on every share tap and replaces the previous one.
     */
    PopupWindow sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun_detail);
        setupTranslucentStatusBar();
        ButterKnife.bind(this);

        // The loading GIF is drawn as a centered square 70dp wide; at density 2 that is 140 by 140
        // pixels.
        int sizeGif = DensityUtil.dpToPx(this, 70.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.width = sizeGif;
        params.height = sizeGif;

        iv_share.setOnClickListener(this);
        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setDisplaySize(sizeGif, sizeGif);
        gif_loading.play();
        gif_loading.setLayoutParams(params);

        // The -1 default marks a missing id and sends control to the branch that reads the "data"
        // extra.
        int i = getIntent().getIntExtra("i", -1);
        Logger.logInfo((Object) this, (Object) ("i=" + i));
        if (i != -1) {
            Logger.logDebug("Question?fn=oneask", UserSession.token + "," + i);
            // The session is loaded from preferences before the response arrives, because
            // handleResponse copies the session's image, uid and nick into the question.
            if (UserSession.token.isEmpty()) {
                UserSession.loadFromPrefs(this);
                Logger.logDebug("initUserDataByLocal", UserSession.token + "," + i);
            }

            OkHttpUtils.post().url("http://mobileapi.example/eask/Question?fn=oneask")
                    .addParams("i", "" + i)
                    .build().execute(new JsonCallback() {
                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((JSONObject) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToast("请求网络失败");
                    ll_loading.setVisibility(View.GONE);
                }

                // The loader is hidden on both success and failure, and showDetail runs only when
                // the response passes the check.
                public void handleResponse(JSONObject response, int id) {
                    ll_loading.setVisibility(View.GONE);
                    Logger.logInfo("Question?fn=oneask", response);
                    // A result of 0 counts as success; any other result shows the response's
                    // "error" text and leaves the screen unfilled.
                    if (ResponseUtil.checkResponse(ZixunDetailActivity.this, response) == 0) {
                        questionJson = response;
                        try {
                            // The session user's image, uid and nick overwrite "ui", "ud" and "u",
                            // so showDetail then treats this question as the viewer's own whenever
                            // a token is present.
                            questionJson.put("ui", UserSession.image);
                            questionJson.put("ud", UserSession.uid);
                            questionJson.put("u", UserSession.nick);

                            // Bare image names become full thumbnail URLs: a name "a1" becomes the
                            // image host prefix followed by "a1_thumb.webp", and the rewritten
                            // array replaces "imgs".
                            JSONArray imgs = JsonUtil.optJSONArray(questionJson, "imgs");
                            if (null != imgs) {
                                int size = imgs.length();
                                JSONArray mImages = new JSONArray();
                                for (int i = 0; i < size; i++) {
                                    mImages.put("http://images.example/" + imgs.getString(i) + "_thumb.webp");
                                }
                                questionJson.put("imgs", mImages);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Logger.logInfo(this, questionJson);
                        showDetail();
                    } else {
                        ToastUtil.showToast(JsonUtil.optString(response, "error"));
                    }

                }
            });
        } else {
            // No request is made on this path, so the loader is hidden at once.
            ll_loading.setVisibility(View.GONE);
            String data = getIntent().getStringExtra("data");
            // A null or empty "data" extra leaves the screen unfilled.
            if (null != data && !data.isEmpty()) {
                try {
                    questionJson = new JSONObject(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // questionJson starts null, so a string that fails to parse skips rendering.
                if (null != questionJson) {
                    showDetail();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void showDetail() {
        // The question can arrive after the screen is closed, when no image load may start.
        if (isFinishing()) {
            return;
        }
        scrollView.setVisibility(View.VISIBLE);
        // Missing keys come back through JsonUtil's opt defaults rather than as exceptions.
        String ui = JsonUtil.optString(questionJson, "ui");
        String u = JsonUtil.optString(questionJson, "u");
        String c = JsonUtil.optString(questionJson, "c");
        String st = JsonUtil.optString(questionJson, "st");
        long t = JsonUtil.optLong(questionJson, "t");
        int ud = JsonUtil.optInt(questionJson, "ud");
        questionId = JsonUtil.optInt(questionJson, "i");

        // A 100-character question gives a summary of its first 40 characters; shorter text is
        // kept whole.
        summary = c;
        if (summary.length() > 40) {
            summary = summary.substring(0, 40);
        }
        // questionId has to be set before recordPageView, which sends it.
        questionUrl = "http://mobileapi.example/post/question.html?i=" + questionId;
        recordPageView();

        // The viewer counts as the asker only with a non-empty token and a session uid equal to
        // "ud".
        boolean byme = false;
        String userName = u;
        if (!UserSession.token.isEmpty() && UserSession.uid == ud) {
            byme = true;
        } else {
            // Other viewers see the name masked: "Alice" becomes "A******"; a name of one
            // character stays as it is.
            if (userName.length() > 1) {
                userName = userName.substring(0, 1) + "******";
            }
        }
        if (byme)
            iv_share.setVisibility(View.VISIBLE);
        else
            iv_share.setVisibility(View.GONE);
        tvNick.setText(userName);
        tvContent.setText(c);
        String date = PregnancyDateUtils.formatDate(t, "MM.dd");
        tvTime.setText("提问于" + date + ", " + st);


        // The avatar is cropped to a circle, and the default head image is shown if loading fails.
        Glide.with(this).load(ui).transform(new BitmapTransformation[]{new CircleCropTransformation(this)}).error(R.drawable.morentouxiang).into(civImage);

        if (byme) {
            // "uf" records the earlier vote: 1 highlights the not-useful bar, 2 highlights the
            // useful bar, and any other value leaves both neutral.
            int status = JsonUtil.optInt(questionJson, "uf");
            Logger.logDebug("u1", status + "");
            if (status == 1) {
                ll_use.setBackground(getResources().getDrawable(R.drawable.border_like));
                tv_use.setTextColor(getResources().getColor(R.color.black666));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_bbs_like);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_use.setCompoundDrawables(drawable, null, null, null);

                ll_nouse.setBackground(getResources().getDrawable(R.drawable.border_liked));
                tv_nouse.setTextColor(getResources().getColor(R.color.colorPrimary));
                Drawable drawableunlike = getResources().getDrawable(R.drawable.icon_unliked);
                drawableunlike.setBounds(0, 0, drawableunlike.getMinimumWidth(), drawableunlike.getMinimumHeight());
                tv_nouse.setCompoundDrawables(drawableunlike, null, null, null);
            } else if (status == 2) {
                ll_use.setBackground(getResources().getDrawable(R.drawable.border_liked));
                tv_use.setTextColor(getResources().getColor(R.color.colorPrimary));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_bbs_liked);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_use.setCompoundDrawables(drawable, null, null, null);

                ll_nouse.setBackground(getResources().getDrawable(R.drawable.border_like));
                tv_nouse.setTextColor(getResources().getColor(R.color.black666));
                Drawable drawableunlike = getResources().getDrawable(R.drawable.icon_unlike);
                drawableunlike.setBounds(0, 0, drawableunlike.getMinimumWidth(), drawableunlike.getMinimumHeight());
                tv_nouse.setCompoundDrawables(drawableunlike, null, null, null);
            } else {
                // Click listeners are attached only in this no-vote branch, so a question that
                // already has a vote cannot be voted on again.
                ll_use.setOnClickListener(this);
                ll_nouse.setOnClickListener(this);

                ll_use.setBackground(getResources().getDrawable(R.drawable.border_like));
                tv_use.setTextColor(getResources().getColor(R.color.black666));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_bbs_like);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_use.setCompoundDrawables(drawable, null, null, null);

                ll_nouse.setBackground(getResources().getDrawable(R.drawable.border_like));
                tv_nouse.setTextColor(getResources().getColor(R.color.black666));
                Drawable drawableunlike = getResources().getDrawable(R.drawable.icon_unlike);
                drawableunlike.setBounds(0, 0, drawableunlike.getMinimumWidth(), drawableunlike.getMinimumHeight());
                tv_nouse.setCompoundDrawables(drawableunlike, null, null, null);
            }

            // The asker never sees the privacy notice and may see their own images.
            ll_private.setVisibility(View.GONE);
            final JSONArray imgs = JsonUtil.optJSONArray(questionJson, "imgs");
            if (null != imgs && imgs.length() > 0) {
                ll_images.setVisibility(View.VISIBLE);
                ll_images.removeAllViews();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Five thumbnails share the screen width less 50dp; on a 1080px screen at density
                // 3 that is (1080 - 150) / 5 = 186px each.
                int sizeInt = (DensityUtil.getScreenWidth(this) - DensityUtil.dpToPx(this, 50.0F)) / 5;
                params.height = sizeInt;
                params.width = sizeInt;

                int length = imgs.length();
                // At most six thumbnails are shown, with a separator inflated before each one
                // except the first, so six images produce eleven children.
                for (int i = 0; i < length && i < 6; i++) {
                    if (i > 0) {
                        View splitView = LayoutInflater.from(this).inflate(R.layout.item_list_thread_one_image_split, ll_images, false);
                        ll_images.addView(splitView);
                    }

                    ImageView iv = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_list_thread_one_image, ll_images, false);
                    iv.setLayoutParams(params);
                    try {
                        String imgUrl = imgs.getString(i);
                        Glide.with(this).load(imgUrl).crossFade().into(iv);
                        // The loop index is copied to a final local so each listener opens the
                        // browser at its own image.
                        final int position = i;
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPhotoBrowser(position, imgs, ll_images);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ll_images.addView(iv);
                }
            } else {
                ll_images.setVisibility(View.GONE);
            }
        } else {
            // Other viewers never get the vote bar or the images; "hi" equal to 1 only switches on
            // the privacy notice.
            llBottom.setVisibility(View.GONE);
            if (JsonUtil.optInt(questionJson, "hi") == 1) {
                ll_private.setVisibility(View.VISIBLE);
                ll_images.setVisibility(View.GONE);
            } else {
                ll_private.setVisibility(View.GONE);
                ll_images.setVisibility(View.GONE);
            }
        }

        // "s" equal to 1 means an answer exists; its "a" HTML is rendered and the waiting panel is
        // hidden.
        int s = JsonUtil.optInt(questionJson, "s");
        if (s == 1) {
            String a = JsonUtil.optString(questionJson, "a");
            if (byme) {
                llBottom.setVisibility(View.VISIBLE);
                iv_share.setVisibility(View.VISIBLE);
            }
            ll_wait_answer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            RichText.from(a).into(webView);
        } else {
            // An unanswered question hides the share button even for the asker, overriding the
            // earlier byme choice.
            iv_share.setVisibility(View.GONE);
            ll_wait_answer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * The view is posted once per showDetail call, using the id that showDetail set just before.
     */
    private void recordPageView() {
        if (questionId != -1) {
            OkHttpUtils.post().url("http://mobileapi.example/eask/Question?fn=pv").addParams("i", "" + questionId).build().execute(new BenefitDetailCallback());
        }
    }

    @OnClick(R.id.iv_back)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_share:
                showSharePopup();
                break;
            case R.id.ll_use:
                voteUseful();
                break;
            case R.id.ll_nouse:
                voteNotUseful();
                break;
            default:
        }
    }

    /**
     * shareHelper must already exist; these share methods are only called from the popup buttons,
     * after showSharePopup has created it.
     */
    private void shareToQq() {
        shareHelper.shareToQQWithImage(questionUrl, shareTitle, summary, null);
    }

    /**
     * The popup passes 0 from one button and 1 from the other; what each number selects is decided
     * by ShareHelper.
     */
    private void shareToPlatform(int platformToShare) {
        shareHelper.shareWebpageWithThumb(platformToShare, questionUrl, shareTitle, summary, null);
    }

    /**
     * 1 is fully opaque; the share popup uses 0.9 to dim the screen behind it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Each call inflates a fresh menu; each share button shares questionUrl, shareTitle and
     * summary, then dismisses the popup.
     */
    protected void showSharePopup() {
        if (null == shareHelper) {
            shareHelper = new ShareHelper(this);
        }

        View menuView = LayoutInflater.from(this).inflate(R.layout.pop_menu_share_only, null, false);
        sharePopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvPYQ = (TextView) menuView.findViewById(R.id.tv_pyq);
        TextView tvWeixin = (TextView) menuView.findViewById(R.id.tv_weixin);
        tvWeixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shareToPlatform(0);
                sharePopup.dismiss();
            }
        });
        tvPYQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shareToPlatform(1);
                sharePopup.dismiss();
            }
        });

        TextView tvQQ = (TextView) menuView.findViewById(R.id.tv_qq);
        tvQQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shareToQq();
                sharePopup.dismiss();
            }
        });
        TextView tvCancel = (TextView) menuView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sharePopup.dismiss();
            }
        });

        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup or the back key close it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        // The screen stays dimmed until the dismiss listener resets alpha to 1.
        setWindowAlpha(0.9f);
        sharePopup.setAnimationStyle(R.style.popwin_anim_style);
        // The popup is anchored to the first child of the content view and slides in at the
        // bottom.
        ViewGroup parent = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        sharePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // The dismiss listener is set after showing, which still covers every later dismissal,
        // including taps outside.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Sends u=1, the same code that "uf" uses for a not-useful vote. On success both bars stop
     * taking clicks and the not-useful bar is highlighted; on failure only a toast appears and
     * both bars stay clickable.
     */
    private void voteNotUseful() {
        OkHttpUtils.post().url("http://mobileapi.example/eask/Question?fn=useful")
                .addParams("i", questionId + "")
                .addParams("u", "1").build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast("请求失败");
            }

            public void handleResponse(JSONObject response, int id) {
                Logger.logDebugValue(ZixunDetailActivity.this, response);
                if (ResponseUtil.checkResponse(ZixunDetailActivity.this, response) == 0) {
                    ll_use.setOnClickListener(null);
                    ll_nouse.setOnClickListener(null);

                    ll_nouse.setBackground(getResources().getDrawable(R.drawable.border_liked));
                    tv_nouse.setTextColor(getResources().getColor(R.color.colorPrimary));
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_unliked);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_nouse.setCompoundDrawables(drawable, null, null, null);

                    // The broadcast carries the question id and the chosen value in "l", so
                    // receivers can update their copy of this question.
                    Intent intent = new Intent("com.telvivia.eask.USE_UNUSE_CLICK");
                    intent.putExtra("i", questionId);
                    intent.putExtra("l", 1);
                    ZixunDetailActivity.this.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Mirrors voteNotUseful but sends u=2 and highlights the useful bar, matching "uf" equal to 2.
     */
    private void voteUseful() {
        Logger.logDebug("useClicked", questionId + "," + 0);
        OkHttpUtils.post().url("http://mobileapi.example/eask/Question?fn=useful")
                .addParams("i", questionId + "")
                .addParams("u", "2").build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast("请求失败");
            }

            public void handleResponse(JSONObject response, int id) {
                Logger.logDebugValue(ZixunDetailActivity.this, response);
                if (ResponseUtil.checkResponse(ZixunDetailActivity.this, response) == 0) {
                    ll_use.setOnClickListener(null);
                    ll_nouse.setOnClickListener(null);

                    ll_use.setBackground(getResources().getDrawable(R.drawable.border_liked));
                    tv_use.setTextColor(getResources().getColor(R.color.colorPrimary));
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_bbs_liked);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_use.setCompoundDrawables(drawable, null, null, null);

                    // Here "l" is 2, telling receivers the useful bar was chosen.
                    Intent intent = new Intent("com.telvivia.eask.USE_UNUSE_CLICK");
                    intent.putExtra("i", questionId);
                    intent.putExtra("l", 2);
                    ZixunDetailActivity.this.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * 获取图片在手机屏幕的位置
     *
     * @param ll 图片的容器
     * @return 图片左上角的x,y坐标和图片宽、高
     */
    public ArrayList<int[]> getImageLocations(LinearLayout ll){
        // 获取Imageview数量
        int count = ll.getChildCount();
        // Each entry is {x, y, width, height} in screen pixels, in child order.
        ArrayList<int[]> imageLoc = new ArrayList<int[]>();
        for (int i = 0; i < count; i++) {
            // 读取imageview
            View child = ll.getChildAt(i);
            // Children that are not ImageViews are skipped and get no entry.
            if (!(child instanceof ImageView)) continue;
            // 记录图片的位置
            int[] loc = new int[4];
            // 记录imageview左上角(x,y)坐标
            int[] location = new int[2];
            // 读取imageview左上角x,y坐标
            child.getLocationOnScreen(location);

            loc[0] = location[0];
            loc[1] = location[1];
            loc[2] = child.getWidth();
            loc[3] = child.getHeight();
            imageLoc.add(loc);
        }
        return imageLoc;
    }

    /**
     * 打开图片浏览器
     */
    private void openPhotoBrowser(int index, JSONArray array, LinearLayout ll) {
        // Nothing opens when there are no image URLs.
        if (null == array || array.length() == 0) {
            return;
        }

        // Every URL in the array is passed on, even when more than the six shown thumbnails exist.
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                images.add(array.getString(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If every entry failed to read, no browser is opened.
        if (images.size() == 0) return;

        Intent intent = new Intent(this, PhotoBrowserActivity.class);
        intent.putExtra("EXTRA_IMAGE_INDEX", index);
        intent.putExtra("EXTRA_IMAGE_URLS", images);
        // The position list is built at tap time, so it reflects the thumbnails' current scroll
        // position.
        intent.putExtra("EXTRA_IMAGE_LOCATIONS", getImageLocations(ll));
        startActivity(intent);
        // Passing 0, 0 turns off the window transition animation when the browser opens.
        overridePendingTransition(0, 0);
    }

    /**
     * Nothing beyond the superclass teardown happens here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
