/*
 * Lists the activity's gift exchange records in a RecyclerView, with one layout and one holder
 * type per row. Each row shows the labelled order number, the exchange time as a yyyy-MM-dd date,
 * the gift name, and a status text whose wording and colour depend on "st".
 */
package com.telvivia.eask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.activity.FuliDuihuanRecordActivity;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.PregnancyDateUtils;

import org.json.JSONObject;

public class DuihuanRecordAdapter extends RecyclerView.Adapter{
	private FuliDuihuanRecordActivity activity;
	/**
	 * Never changed, so every row gets type 0 and onCreateViewHolder always inflates the same
	 * record layout.
	 */
	private int viewType = 0;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		return inflateItemView(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because inflateItemView is the only holder factory here.
		bindRecordView((RecordViewHolder) holder, position);
	}

	public DuihuanRecordAdapter(FuliDuihuanRecordActivity activity){
		this.activity = activity;
	}

	@Override
	public int getItemCount(){
		// Reads activity.records live; the activity must notify the adapter after changing it.
		return activity.records.size();
	}
	
	@Override
	public int getItemViewType(int position){
		return viewType;
	}

	public RecordViewHolder inflateItemView(ViewGroup parent, int viewType){
		View view = LayoutInflater.from(activity).inflate(R.layout.item_duihuan_record_one, parent, false);
	    return new RecordViewHolder(view);
	}
	
	public void bindRecordView(RecordViewHolder recordView, int position){
		
		JSONObject json = activity.records.get(position);
//		    "n": "礼品名称",
//		    "i":"兑换订单号",
//		    "st":“兑换状态”,   //兑换状态 0:失败 1:成功
//		    "t":“兑换时间”,
		String orderNo = JsonUtil.optString(json, "i");
		String name = JsonUtil.optString(json, "n");
		// "t" is read as a long timestamp and handed to PregnancyDateUtils.formatDate with the
		// pattern below.
		long time = JsonUtil.optLong(json, "t");
		int status = JsonUtil.optInt(json, "st");
	
		recordView.orderNoView.setText("订单号:"+orderNo);
		recordView.dateView.setText(PregnancyDateUtils.formatDate(time, "yyyy-MM-dd"));
		recordView.nameView.setText(name);
		
		// Only 0 shows the failure text in red; any other value, including codes other than 1,
		// shows success in the resultTypeWD colour.
		if(status==0){
			recordView.statusView.setText("兑换失败");
			recordView.statusView.setTextColor(activity.getResources().getColor(R.color.red));
		}else {
			recordView.statusView.setText("兑换成功");
			recordView.statusView.setTextColor(activity.getResources().getColor(R.color.resultTypeWD));
		}
		
	}

	class RecordViewHolder extends RecyclerView.ViewHolder{
		public TextView orderNoView,dateView,nameView,statusView;

		public RecordViewHolder(View view) {
			super(view);
			orderNoView = (TextView) view.findViewById(R.id.tv_dingdan);
			dateView = (TextView) view.findViewById(R.id.tv_date);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			statusView = (TextView) view.findViewById(R.id.tv_fail);
		}
	}
}
