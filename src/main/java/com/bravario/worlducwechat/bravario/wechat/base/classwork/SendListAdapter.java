/*
 * Binds one sent homework item per row: title, a progress bar and a "corrected/receivers" text
 * such as 12/30, a date line and a grading label. The date line and the label's text and colors
 * follow the begin time, end time and finished flag. No click handling is set here.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.content.Context;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkSendInfo;

import java.util.List;

public class SendListAdapter extends CommonAdapter<ClassWorkSendInfo> {
	/**
	 * Holds the same context passed to the superclass; used for color lookups.
	 */
	private Context mContext;

	public SendListAdapter(Context context, List<ClassWorkSendInfo> datas, int layoutId) {
		super(context, datas, layoutId);
		this.mContext = context;
	}

	@Override
	public void convert(ViewHolder holder, final ClassWorkSendInfo data) {
		holder.setText(R.id.classworklist_item_tvTitle, data.getName())
			  .setProgressBar(R.id.classworklist_item_pbSubmits, data.getCorrectedcount(), data.getRecivercount())
			  .setText(R.id.classworklist_item_tvSubmits,data.getCorrectedcount()+"/"+data.getRecivercount());
		
		TextView tvDate = (TextView) holder.getView(R.id.classworklist_item_tvDate);
		TextView tvInspect = (TextView) holder.getView(R.id.classworklist_item_tvIspect);

		long endTime = TimeTool.parseTimeToMS(data.getEndtime());
		long startTime=TimeTool.parseTimeToMS(data.getBegintime());
		// Before the begin time both the date line and the label read "not started", and the
		// end-time and finished checks are skipped.
		if(System.currentTimeMillis()<startTime){
			tvDate.setText("未开始");
			tvInspect.setText("未开始");
			tvInspect.setBackgroundColor(0);
			tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
		}else{
			if (System.currentTimeMillis() > endTime) {
				tvDate.setText("已截止");
			} else {
				String endTimeSub = TimeTool.getTimeNote(endTime);
				tvDate.setText("截止：" + endTimeSub);
			}
			
			// A finished item shows a gray "graded" label; any other item gets a blue "review"
			// button.
			if (data.isIsfinished()) {
				tvInspect.setText("批改完");
				tvInspect.setBackgroundColor(0);
				tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
			} else {
				tvInspect.setText("批  阅");
				tvInspect.setBackgroundResource(R.drawable.global_bg_bluebtn_selector2);
				tvInspect.setTextColor(mContext.getResources().getColor(R.color.white));
			}
		}
	}
}
