/*
 * Screen that shows a user's score and two task lists, all fetched in one POST request. onCreate
 * sets the layout, binds views, starts the loading GIF and calls loadJifenData. That callback
 * hides the loading and error panels and, when ResponseUtil returns 0, passes the JSON to
 * showJifenData, which fills tvJifen from "s" and inflates one row per entry of the "nt" and "dt"
 * arrays. A failed request shows ll_load_err instead. The back icon and the system back key share
 * closePage, and tvScoreHistory opens ScoreHistoryActivity.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJifenActivity extends BaseActivity {


    @Bind(R.id.tv_jifen)
    TextView tvJifen;
    @Bind(R.id.tv_score_history)
    TextView tvScoreHistory;
    @Bind(R.id.ll_new_jifen_task_label)
    LinearLayout llNewJifenTaskLabel;
    @Bind(R.id.ll_new_jifen_task)
    LinearLayout llNewJifenTask;
    @Bind(R.id.ll_day_jifen_task)
    LinearLayout llDayJifenTask;
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.gif_loading)
    GifView gif_loading;

    @Bind(R.id.ll_loading)
    LinearLayout ll_loading;

    @Bind(R.id.scrollView)
    ScrollView scrollView;

    @Bind(R.id.ll_load_err)
    LinearLayout ll_load_err;


    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_jifen);
		setupTranslucentStatusBar();

		// Binding must follow setContentView, since views are looked up in the layout just set;
		// every @Bind field is null before this line.
		ButterKnife.bind(this);

        // The GIF is sized to a 70 dp square converted to pixels and centred; the width and height
        // set here override the WRAP_CONTENT given to the constructor.
        int gifSize = DensityUtil.dip2px(this, 70);
        LinearLayout.LayoutParams gifLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gifLayoutParams.gravity = Gravity.CENTER;
        gifLayoutParams.width = gifSize;
        gifLayoutParams.height = gifSize;
        gif_loading.setGifImage(R.drawable.gif_loading);
        gif_loading.setDisplaySize(gifSize, gifSize);
        gif_loading.startPlaying();
        gif_loading.setLayoutParams(gifLayoutParams);

		// Runs once per onCreate; showJifenData appends rows to the task containers without
		// clearing them first.
		loadJifenData();
	}

    /**
     * 加载积分信息
     */
    private void loadJifenData()
    {
        OkHttpUtils.post().url("http://api.service.example/eask/Score?fn=index").build().execute(new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, int id) {
                handleResponse(response, id);
            }

            public void handleResponse(JSONObject response, int id) {

                // The panels are switched on any HTTP response, whatever the result code checked
                // below.
                ll_loading.setVisibility(View.GONE);
                ll_load_err.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                Logger.logDebugValue(this, response);

                // Only code 0 fills the page; for any other code nothing further happens in this
                // callback.
                int resultCode = ResponseUtil.checkResponse(MyJifenActivity.this,response);
                if (resultCode == 0)
                {
                    showJifenData(response);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                // The loading panel gives way to the error panel, and nothing here retries the
                // request.
                ll_loading.setVisibility(View.GONE);
                ll_load_err.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 显示积分信息
     */
    private void showJifenData(JSONObject content)
    {
        int userScore = JsonUtil.optInt(content, "s");
        // Appending an empty string turns the int into text; passing the int itself to setText
        // would be taken as a string resource id.
        tvJifen.setText(userScore + "");


        //新手任务
        JSONArray newTasks = JsonUtil.optJSONArray(content, "nt");
        // A missing or empty array hides only the label; llNewJifenTask stays in place with no
        // rows.
        if (newTasks == null || newTasks.length() == 0)
        {
            llNewJifenTaskLabel.setVisibility(View.GONE);
        }
        else
        {
            int count = newTasks.length();
            for (int i = 0; i < count; ++i)
            {
                JSONObject item;
                try {
                    item = newTasks.getJSONObject(i);

                    // Inflating with the parent but attachToRoot false gives the row layout params
                    // from llNewJifenTask, while addView below does the actual attaching.
                    View taskView = LayoutInflater.from(this).inflate(R.layout.item_jifen_task_one, llNewJifenTask, false);
                    TextView tvTaskName = (TextView)taskView.findViewById(R.id.tv_task_name);
                    tvTaskName.setText(JsonUtil.optString(item, "n"));

                    TextView tvScore = (TextView)taskView.findViewById(R.id.tv_task_jifen);
                    tvScore.setText(JsonUtil.optString(item, "s"));

                    int taskValue = JsonUtil.optInt(item, "d");
                    int taskMaxValue = JsonUtil.optInt(item, "t");
                    TextView tvTaskProgress = (TextView)taskView.findViewById(R.id.tv_task_progress);
                    // Progress shows as done/total, e.g. d=3 and t=5 give "3/5"; when d equals t,
                    // e.g. 5 and 5, the fixed completed text is shown instead.
                    if (taskValue == taskMaxValue)
                    {
                       tvTaskProgress.setText("已完成");
                    }
                    else
                    {
                        tvTaskProgress.setText(taskValue + "/" + taskMaxValue);
                    }

                    llNewJifenTask.addView(taskView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //每日任务
        JSONArray dayTasks = JsonUtil.optJSONArray(content, "dt");
        // Unlike the first list, a null array skips this block entirely, and an empty array still
        // gets the bottom spacer.
        if (dayTasks != null)
        {
            int count = dayTasks.length();
            for (int i = 0; i < count; ++i)
            {
                JSONObject item = null;
                try {
                    item = dayTasks.getJSONObject(i);

                    // Rows are built the same way as the first list and use the same progress
                    // rule.
                    View taskView = LayoutInflater.from(this).inflate(R.layout.item_jifen_task_one, llDayJifenTask, false);
                    TextView tvTaskName = (TextView)taskView.findViewById(R.id.tv_task_name);
                    tvTaskName.setText(JsonUtil.optString(item, "n"));

                    TextView tvScore = (TextView)taskView.findViewById(R.id.tv_task_jifen);
                    tvScore.setText(JsonUtil.optString(item, "s"));

                    int taskValue = JsonUtil.optInt(item, "d");
                    int taskMaxValue = JsonUtil.optInt(item, "t");
                    TextView tvTaskProgress = (TextView)taskView.findViewById(R.id.tv_task_progress);
                    if (taskValue == taskMaxValue)
                    {
                        tvTaskProgress.setText("已完成");
                    }
                    else
                    {
                        tvTaskProgress.setText(taskValue + "/" + taskMaxValue);
                    }

                    llDayJifenTask.addView(taskView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A blank 10 dp view is added after the rows to leave space below the last task.
            View bottomSpaceView = new View(this);
            LinearLayout.LayoutParams bottomSpaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bottomSpaceParams.height= DensityUtil.dip2px(this, 10);
            llDayJifenTask.addView(bottomSpaceView, bottomSpaceParams);
        }
    }

	@OnClick({ R.id.iv_back, R.id.tv_score_history })
	public void onClick(View view)
	{
		// One handler serves both bound views, so the view id chooses the action.
		switch (view.getId())
		{
			case R.id.iv_back:
			{
				closePage();
				break;
			}
			case R.id.tv_score_history:
			{
				openScoreHistory();
			}
		}
	}

	/**
	 * 打开积分历史记录
	 */
	private void openScoreHistory()
	{
		startActivity(new Intent(this, ScoreHistoryActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		// Records the analytics event "93" after the history page is started.
		AnalyticsHelper.onEvent(this, "93");
	}

	@Override
	public void onBackPressed()
	{
		// Overridden without calling super so the system back key goes through closePage and plays
		// the same exit animation as the back icon.
		closePage();
	}

	private void closePage()
	{
		finish();
		// Called right after finish so this transition replaces the default exit animation.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
