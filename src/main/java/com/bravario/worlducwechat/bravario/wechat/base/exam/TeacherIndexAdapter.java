/*
 * Fills each row of an exam paper list with the paper's name, score and time limit, the author and
 * school labels, the creation time and the subject, and wires two tap actions per row. Tapping the
 * self-test area opens the paper in paper mode; tapping the collection area opens a subject picker
 * for a result, which needs the context to be an Activity. When isIndexInto is set, the flag view
 * shows on the first row only.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPaperInfo;

import java.util.List;

public class TeacherIndexAdapter extends CommonAdapter<ExamPaperInfo> {
	private Context mContext;
	/**
	 * When false, convert leaves the flag view's visibility untouched.
	 */
	private boolean isIndexInto;

	public TeacherIndexAdapter(Context context, List<ExamPaperInfo> data,
			int layoutId, boolean isIndexInto) {
		super(context, data, layoutId);
		mContext = context;
		this.isIndexInto = isIndexInto;
	}

	@Override
	public void convert(ViewHolder holder, final ExamPaperInfo data) {
		if (isIndexInto) {
			if (holder.getPostion() == 0) {
				holder.setVisible(R.id.exam_item_index_tvFlag, View.VISIBLE);
			} else {
				holder.setVisible(R.id.exam_item_index_tvFlag, View.GONE);
			}
		}
		// For example, a score of 100 and an examtime of 90 give 试卷总分100分，答题时间90分钟.
		holder.setText(R.id.exam_item_index_tvTitle, data.getName())
				.setText(
						R.id.exam_item_index_tvExamInfo,
						"试卷总分" + data.getScore() + "分，答题时间"
								+ data.getExamtime() + "分钟")
				.setText(R.id.exam_item_index_tvAuthor, data.getUsername())
				.setText(R.id.exam_item_index_tvSchool, data.getEusername())
				.setText(R.id.exam_item_index_tvCreateTime,
						TimeTool.parseDateTime(data.getCreatetime()))

				.setText(R.id.exam_item_index_tvSubject, data.getSubjectname());
		TextView tvName = (TextView) holder
				.getView(R.id.exam_item_index_tvAuthor);
		GlobalSet.setIntoIndex(tvName, mContext, data.getUserid());
		LinearLayout llTestSelf = (LinearLayout) holder
				.getView(R.id.exam_item_index_llTestSelf);
		llTestSelf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent3 = new Intent(mContext, ExamSelfTestDetailActivity.class);
				intent3.putExtra("infoId", data.getId());
				intent3.putExtra("isPaperMode", true);
				mContext.startActivity(intent3);
			}
		});
		LinearLayout llCollection = (LinearLayout) holder
				.getView(R.id.exam_item_index_llCollection);
		llCollection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started through the Activity so the result comes back to it with request code 1;
				// a context that is not an Activity fails the cast when the area is tapped.
				Intent intent = new Intent(mContext,
						ExamSelectSubjectActivity.class);
				intent.putExtra("paperId", data.getId());
				((Activity) mContext).startActivityForResult(intent, 1);
			}
		});
	}
}
