/*
 * Binds one received homework item per row: a redo marker, title, clickable author name, a date
 * line and an action label styled by the item's flag. Only flag 2 makes the label clickable. The
 * click opens ClassWorkWriteActivity for result with request code 1, passing the homework id, the
 * item id and the redo flag. It goes through the teacher activity's fragment or the student
 * activity depending on the current user's type.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkReceiveInfo;

import java.util.List;

/**
 * 作业列表Item适配器
 */
public class ReceiveListAdapter extends CommonAdapter<ClassWorkReceiveInfo> {

	public ReceiveListAdapter(Context context, List<ClassWorkReceiveInfo> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, final ClassWorkReceiveInfo data) {
		// 是否需要重做
		holder.setVisible(R.id.classworklist_item_vRework, (data.isIsredo() ? View.VISIBLE : View.GONE));
		// 作业标题
		holder.setText(R.id.classworklist_item_tvTitle, data.getName());
		// 作业发布者
		holder.setTextBravarioClick(R.id.classworklist_item_tvAuthor, data.getCreatorname(), data.getCreatorid());
		// 当前时间、结束时间
		TextView tvDate = (TextView) holder.getView(R.id.classworklist_item_tvDate);
		TextView tvInspect = (TextView) holder.getView(R.id.classworklist_item_tvIspect);
		
		long endTime = TimeTool.parseTimeToMS(data.getEndtime());
		
		// Once the end time has passed, the line reads "closed" instead of the range, whatever the
		// flag.
		if (System.currentTimeMillis() > endTime) {
			tvDate.setText("已截止");
		} else {
			// Both time strings lose their last three characters, so a value ending 08:30:00 shows
			// as 08:30; each string must be at least three characters long.
			String endTimeSub=data.getEndtime().substring(0,data.getEndtime().length()-3);
			String startTimeSub=data.getBegintime().substring(0,data.getBegintime().length()-3);
			tvDate.setText(startTimeSub+" - "+endTimeSub);
		}
		//操作按钮：只有可解答的作业有点击事件，复用的行先清除
		tvInspect.setOnClickListener(null);
		// Flag 1 means not started, 2 can be answered or redone, 3 is submitted, and any other
		// value shows not submitted; setBackgroundColor(0) leaves the inactive states with a
		// transparent background.
		switch (data.getFlag()) {
		case 1:
			tvInspect.setText("未开始");
			tvInspect.setBackgroundColor(0);
			tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
			break;
		case 2:
			if(data.isIsredo()){
				tvInspect.setText("重  做");
			}else{
				tvInspect.setText("解  答");
			}
			tvInspect.setBackgroundResource(R.drawable.global_bg_bluebtn_selector2);
			tvInspect.setTextColor(mContext.getResources().getColor(R.color.white));
			
			tvInspect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ClassWorkWriteActivity.class);
					intent.putExtra("classWorkId", data.getClassworkid());
					intent.putExtra("workId", data.getId());
					intent.putExtra("isredo", data.isIsredo());
					// mContext must be a ClassWorkListTeacherActivity when the user's type is "教师"
					// and a ClassWorkListStudentActivity otherwise, or the cast fails; starting
					// from the fragment routes the result to that fragment's onActivityResult.
					if(UserManager.getInstance().getMyInfo().getType().equals("教师")){
						((ClassWorkListTeacherActivity)mContext).getFragment(false).startActivityForResult(intent, 1);
					}else{
						ClassWorkListStudentActivity cw=(ClassWorkListStudentActivity)mContext;
						cw.startActivityForResult(intent, 1);
					}
				}
			});
			break;
		case 3:
			tvInspect.setText("已提交");
			tvInspect.setBackgroundColor(0);
			tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
			break;
		default:
			tvInspect.setText("未提交");
			tvInspect.setBackgroundColor(0);
			tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
			break;
		}
	}
}
