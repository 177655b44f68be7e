/*
 * Shows the encyclopedia screen. On the left is a menu of nine life stages; on the right are three
 * keyword panels (top links, common questions, basic knowledge), filled from the selected stage's
 * entry in a JSON array. refresh builds the menu, preselects the user's stage, and loads that
 * array from a bundled asset and from the server. loadData stores the array and selectMenu
 * repaints the panels for one index. Each show method posts its view work through the main-thread
 * handler, so a posted clear runs before the rebuild posted after it. Question and knowledge
 * keywords open a search, while top keywords open a source page.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.AssetReader;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaikeActivity extends BaseActivity {
    LinearLayout basicKnowledgeLayout, faqLayout;
    LinearLayout topKeywordsLayout;
    LinearLayout leftMenuLayout;
    ScrollView leftScrollView;
    TextView listTitleLabel;
    /**
     * Created with the activity on the main thread, so every Runnable posted to it touches views
     * on that thread, in posting order.
     */
    private Handler handler = new Handler();
    /**
     * The "r" array from the asset or the server, where index i holds the content for left menu
     * entry i. It stays null until loadData sees an "r" key.
     */
    private JSONArray contentArray = null;
    /**
     * Index of the entry last highlighted by selectMenu; it starts at 0 to match the row
     * buildLeftMenu pre-highlights.
     */
    private int selectedIndex = 0;
    private LinearLayout currentLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike);
        setupTranslucentStatusBar();
        basicKnowledgeLayout = (LinearLayout) findViewById(R.id.jbzz_layout);
        faqLayout = (LinearLayout) findViewById(R.id.cjwt_layout);
        topKeywordsLayout = (LinearLayout) findViewById(R.id.bktop_layout);
        leftMenuLayout = (LinearLayout) findViewById(R.id.bk_left_main);
        leftScrollView = (ScrollView) findViewById(R.id.scrollView_left);
        listTitleLabel = (TextView) findViewById(R.id.list_top_label);
        // The back icon closes with the same slide that onBackPressed adds for the system back
        // key.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        refresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Both the question and the knowledge panels search through here, so every search from this
     * screen sends "from" as 2.
     */
    protected void startSearch(String keyword) {
        Intent intent = new Intent(this, ResultListActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("from", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Rebuilds the menu and preselects the user's stage. It then loads content twice: first from
     * the bundled baike.json on a worker thread, then from the server. The bundled content is
     * shown only while the server's content has not come in, so the server's is shown last.
     */
    public void refresh() {
        buildLeftMenu();
        // Map the user's stage to a left menu entry (entry 4 is never preselected)
        int stageCode = PregnancyDateUtils.getStageCode(UserSession.userType, UserSession.babyBirth);
        // Worked case: stage code 5 selects entry 6, because codes 4 to 7 shift up by one. Any
        // other code selects nothing, so row 0 stays highlighted. contentArray may still be null
        // here, in which case the call only moves the highlight and the title.
        switch (stageCode) {
            case 1:
                selectMenu(1, null);
                break;
            case 2:
                selectMenu(2, null);
                break;
            case 3:
                selectMenu(3, null);
                break;
            case 4:
                selectMenu(5, null);
                break;
            case 5:
                selectMenu(6, null);
                break;
            case 6:
                selectMenu(7, null);
                break;
            case 7:
                selectMenu(8, null);
                break;
        }
        // The asset is read off the main thread. A read or parse failure only prints the trace,
        // which leaves the server as the sole source.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = AssetReader.readAssetFile(BaikeActivity.this, "baike.json");
                    JSONObject obj = new JSONObject(json);
                    // The parsed object goes to the main thread before loadData touches
                    // contentArray or any view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the main thread, so it sees whatever a server response
                            // has already stored. Content that has arrived is not replaced by the
                            // bundled copy.
                            if (contentArray == null || contentArray.length() == 0) {
                                loadData(obj);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // On error nothing happens, so whatever the asset supplied stays on screen. A null body is
        // likewise ignored.
        OkHttpUtils
                .post()
                .url("http://mobileapi.mamiso.net/Baike")
                .build()
                .execute(new JsonCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    public void handleResponse(JSONObject obj, int id) {
                        if (obj != null) {
                            loadData(obj);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The cast expects the callback to deliver a JSONObject; any other type
                        // throws ClassCastException here.
                        handleResponse((JSONObject) response, id);
                    }
                });
    }

    /**
     * Expects {"r":[{"j":{"b":[...],"q":[...],"d":[...]}}, ...]}, with one "r" entry per menu
     * index. Entry 0 is drawn first, then the user's stage is selected again, which redraws the
     * panels from that stage's entry; for stage codes outside 1 to 7, entry 0's content stays.
     * Input without "r" changes nothing. An empty "r" array is stored but draws nothing, so a
     * later bundled load still applies.
     */
    public void loadData(JSONObject obj) {
        try {
            if (obj.has("r")) {
                contentArray = obj.getJSONArray("r");
                if (contentArray != null && contentArray.length() > 0) {
                    JSONObject newObj = contentArray.getJSONObject(0);
                    if (newObj.has("j")) {
                        newObj = newObj.getJSONObject("j");
                        if (newObj != null) {
                            showTopKeywords(newObj);
                            showFaqs(newObj);
                            showBasicKnowledge(newObj);
                        }
                    }

                    // Same stage-to-entry mapping as in refresh. It is repeated because the
                    // earlier call ran before any content was stored.
                    int stageCode = PregnancyDateUtils.getStageCode(UserSession.userType, UserSession.babyBirth);
                    switch (stageCode) {
                        case 1:
                            selectMenu(1, null);
                            break;
                        case 2:
                            selectMenu(2, null);
                            break;
                        case 3:
                            selectMenu(3, null);
                            break;
                        case 4:
                            selectMenu(5, null);
                            break;
                        case 5:
                            selectMenu(6, null);
                            break;
                        case 6:
                            selectMenu(7, null);
                            break;
                        case 7:
                            selectMenu(8, null);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the highlight to entry index and redraws the panels from contentArray[index]. v is the
     * clicked row, or null to look the row up by its position in the menu. The old row is found by
     * its "select" tag and reset to the normal text color. index must be a valid child position (0
     * to 8), since the row is used without a null check.
     */
    public void selectMenu(int index, View v) {
        View select = leftMenuLayout.findViewWithTag("select");
        if (select != null) {
            select.setBackground(null);
            select.setTag(null);
            TextView tv = (TextView) select.findViewById(R.id.tv);
            tv.setTextColor(getResources().getColor(R.color.topNav));
        }
        if (v == null) {
            v = leftMenuLayout.getChildAt(index);
        }
        // Entry 8 is the last row, so the scroll view is pushed to the bottom to keep it visible.
        if (index == 8) {
            leftScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
        v.setBackground(getResources().getDrawable(R.drawable.layer_bk_menu_select));
        v.setTag("select");
        TextView tv = (TextView) v.findViewById(R.id.tv);
        tv.setTextColor(Color.parseColor("#666666"));
        selectedIndex = index;

        // Panel title by index: 0 gets the preparation guide, 1 to 3 the pregnancy guide, 4 the
        // confinement guide, and 5 and above the parenting guide. The current title is also passed
        // as favType when a top keyword is opened.
        if (index == 0)
            listTitleLabel.setText("备孕指南");
        else if (index >= 1 && index <= 3)
            listTitleLabel.setText("孕期指南");
        else if (index == 4)
            listTitleLabel.setText("月子指南");
        else
            listTitleLabel.setText("育儿指南");

        // With no content, or an array too short for index, only the highlight and the title
        // change, and the panels keep their previous keywords.
        if (contentArray != null && contentArray.length() > index) {
            try {
                JSONObject newObj = contentArray.getJSONObject(index);
                if (newObj.has("j")) {
                    newObj = newObj.getJSONObject("j");
                    showTopKeywords(newObj);
                    showFaqs(newObj);
                    showBasicKnowledge(newObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the nine rows from two parallel arrays, texts and icons. They must stay the same
     * length, since icons is indexed by the text loop. Row 0 starts highlighted and tagged
     * "select"; the rest keep the layout's defaults.
     */
    public void buildLeftMenu() {
        leftMenuLayout.removeAllViews();
        String[] txts = new String[]{"备孕", "孕早期", "孕中期", "孕晚期", "坐月子", "新生儿", "婴儿", "幼儿", "学龄前"};
        Resources res = getResources();
        Drawable[] icons = new Drawable[]{
                res.getDrawable(R.drawable.bk_left_0),
                res.getDrawable(R.drawable.bk_left_1),
                res.getDrawable(R.drawable.bk_left_2),
                res.getDrawable(R.drawable.bk_left_3),
                res.getDrawable(R.drawable.bk_left_4),
                res.getDrawable(R.drawable.bk_left_5),
                res.getDrawable(R.drawable.bk_left_6),
                res.getDrawable(R.drawable.bk_left_7),
                res.getDrawable(R.drawable.bk_left_8)
        };
        for (int i = 0; i < txts.length; i++) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_bk_left_menu_one, leftMenuLayout, false);
            TextView tv=(TextView)v.findViewById(R.id.tv);
            ImageView iv=(ImageView)v.findViewById(R.id.iv);

            if(i==0){
                v.setTag("select");
                v.setBackground(getResources().getDrawable(R.drawable.layer_bk_menu_select));
                tv.setTextColor(Color.parseColor("#666666"));
            }

            tv.setText(txts[i]);
            iv.setImageDrawable(icons[i]);

            // A fresh local per iteration, so each click handler keeps its own row index.
            int pos = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    // Clicking the already highlighted row does nothing, so the panels are not
                    // rebuilt for it.
                    if (obj == null || !obj.equals("select")) {
                        selectMenu(pos, v);
                    }
                }
            });

            leftMenuLayout.addView(v);
        }
    }

    /**
     * Fills the top panel from the "b" array, at most four entries, two to a row. An even position
     * inflates a new row and uses tv1; an odd position fills tv2 of that row. Each entry supplies
     * a name ("n") and a url ("u"), each empty when missing. The panel is hidden when "b" is
     * absent, is empty, or an entry fails to parse, and is shown again once items are drawn.
     */
    public void showTopKeywords(JSONObject obj) {
        try {
            if (obj.has("b")) {
                final JSONArray array = obj.getJSONArray("b");
                Logger.logDebugValue(this,obj);
                if (array != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                topKeywordsLayout.removeAllViews();
                                int length = array.length();
                                if (length > 0) {
                                    LinearLayout layout = null;
                                    // Example: six entries draw only positions 0 to 3, which gives
                                    // two full rows.
                                    for (int i = 0; i < length && i < 4; i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        String name = "", url = "";
                                        if (obj.has("n"))
                                            name = obj.getString("n");
                                        if (obj.has("u"))
                                            url = obj.getString("u");
                                        TextView txt = null;
                                        if (i % 2 == 0) {
                                            layout = (LinearLayout) LayoutInflater.from(BaikeActivity.this).inflate(R.layout.item_bk_jbzz_keywords, faqLayout, false);
                                            txt = (TextView) layout.findViewById(R.id.tv1);
                                            topKeywordsLayout.addView(layout);
                                        } else {
                                            txt = (TextView) layout.findViewById(R.id.tv2);
                                        }
                                        if (txt != null) {
                                            txt.setText(name);
                                            final String sourceurl = url;
                                            final String sourceName = name;
                                            txt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Opens the source page with the entry's url and
                                                    // name. favType takes the title current at click
                                                    // time, not at draw time.
                                                    Intent it = new Intent(BaikeActivity.this, ViewSourcePageActivity.class);
                                                    it.putExtra("sourceUrl", sourceurl);
                                                    it.putExtra("sourceName",sourceName);
                                                    it.putExtra("isFav", true);
                                                    it.putExtra("favType", listTitleLabel.getText().toString());
                                                    it.putExtra("isShare", true);
                                                    it.putExtra("isBaike", true);
                                                    it.putExtra("isAddShareFlag", true);
                                                    startActivity(it);
                                                    AnalyticsHelper.onEvent(BaikeActivity.this, "32");
                                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                }
                                            });
                                        }
                                    }
                                    // Visibility is set through a further post, so it lands after
                                    // this build has finished.
                                    if (topKeywordsLayout.getVisibility() == View.GONE) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                topKeywordsLayout.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            topKeywordsLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // A failure partway through hides the panel, but rows already
                                // added stay in it while it is hidden.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        topKeywordsLayout.setVisibility(View.GONE);
                                    }
                                });
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        topKeywordsLayout.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the question panel from the "q" array of plain strings, two per row, each opening a
     * search for its own text. The clear is posted before the build, so through the handler's
     * queue it runs first. Without "q" the panel is left empty.
     */
    public void showFaqs(JSONObject obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                faqLayout.removeAllViews();
            }
        });
        try {
            if (obj.has("q")) {
                final JSONArray array = obj.getJSONArray("q");
                if (array != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int length = array.length();
                                LinearLayout layout = null;
                                for (int i = 0; i < length; i++) {
                                    final String keyword = array.getString(i);
                                    int mod = i % 2;
                                    TextView txt = null;
                                    if (mod == 0) {
                                        layout = (LinearLayout) LayoutInflater.from(BaikeActivity.this).inflate(R.layout.item_bk_jbzz_keywords, faqLayout, false);
                                        txt = (TextView) layout.findViewById(R.id.tv1);
                                        faqLayout.addView(layout);
                                    } else {
                                        txt = (TextView) layout.findViewById(R.id.tv2);
                                    }
                                    if (txt != null) {
                                        txt.setText(keyword);
                                        txt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startSearch(keyword);
                                                AnalyticsHelper.onEvent(BaikeActivity.this, "34");
                                            }
                                        });
                                    }
                                    // Example: five entries make rows at i 0, 2 and 4. Since i 4
                                    // is last and even, the third row's unused second cell and its
                                    // divider are hidden. With an even count the last row is full
                                    // and nothing is hidden.
                                    if (i == length - 1 && mod == 0 && layout != null) {
                                        layout.findViewById(R.id.tv2).setVisibility(View.GONE);
                                        layout.findViewById(R.id.split).setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as showFaqs but for the "d" array, logging event "33" instead of "34" on click.
     * The panel is cleared in the early post and again at the start of the build post.
     */
    public void showBasicKnowledge(JSONObject obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                basicKnowledgeLayout.removeAllViews();
            }
        });
        try {
            if (obj.has("d")) {
                final JSONArray array = obj.getJSONArray("d");
                if (array != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                basicKnowledgeLayout.removeAllViews();
                                int length = array.length();
                                LinearLayout layout = null;
                                for (int i = 0; i < length; i++) {
                                    final String keyword = array.getString(i);
                                    int mod = i % 2;
                                    TextView txt = null;
                                    if (mod == 0) {
                                        layout = (LinearLayout) LayoutInflater.from(BaikeActivity.this).inflate(R.layout.item_bk_jbzz_keywords, basicKnowledgeLayout, false);
                                        txt = (TextView) layout.findViewById(R.id.tv1);
                                        basicKnowledgeLayout.addView(layout);
                                    } else {
                                        txt = (TextView) layout.findViewById(R.id.tv2);
                                    }
                                    if (txt != null) {
                                        txt.setText(keyword);
                                        txt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startSearch(keyword);
                                                AnalyticsHelper.onEvent(BaikeActivity.this, "33");
                                            }
                                        });
                                    }
                                    if (i == length - 1 && mod == 0 && layout != null) {
                                        layout.findViewById(R.id.tv2).setVisibility(View.GONE);
                                        layout.findViewById(R.id.split).setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
