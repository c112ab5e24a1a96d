/*
 * Lists the students assigned to an exam, taken from a static list on the teacher detail screen.
 * It reuses a generic selection layout and hides that layout's extra button and loading indicator.
 * Each row shows the student's avatar and name, and back is the only button that acts.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamUserTakeInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;

import java.util.List;

public class ExamLookExamStudentActivity extends Activity {

	private LinearLayout llbtnBack;
	private LinearLayout llbtnMore;
	private TextView tvTitle;
	private ListView lvContent;
	private ListAniImageView flLoading;
	
	private List<ExamUserTakeInfo> datas;
	private Adapter adapter;

	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_selection);
		initView();
	}
	
	private void initView() {
		// The adapter shows this shared list as it stands when the screen opens. No code here
		// loads it or tells the adapter it changed.
		datas = ExamTeacherDetailActivity.allUser;
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvContent = (ListView) findViewById(R.id.lvContent);
		adapter = new Adapter(ExamLookExamStudentActivity.this, datas, R.layout.classgroup_item_student);
		lvContent.setAdapter(adapter);
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);
		
		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		// The more button gets the listener but is hidden below, and the listener acts only on
		// back.
		llbtnMore.setOnClickListener(clickListener);
		
		tvTitle.setText("指定考生");
		llbtnMore.setVisibility(View.GONE);
		flLoading.setVisibility(View.GONE);
	}

	private class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
			break;
			default:
			break;
			}
		}
	}
	
	private class Adapter extends CommonAdapter<ExamUserTakeInfo>{

		public Adapter(Context context, List<ExamUserTakeInfo> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, ExamUserTakeInfo data) {
			// The row layout's info line has no use on this screen and is hidden.
			holder.setVisible(R.id.classgroup_item_tvInfo, View.GONE);
			
			ImageView ivHeadImg = holder.getView(R.id.classgroup_item_ivHeadImg);
			// The avatar is loaded through UserInfo.setNetHead from the user's small head picture
			// path.
			UserInfo.setNetHead(data.getUser().getHeadpic_small(), ivHeadImg);
			holder.setText(R.id.classgroup_item_tvRemarkName, data.getUser().getName());
			RelativeLayout rlAll = holder.getView(R.id.classgroup_item_rlContent);
			// The row content is passed to GlobalSet.setIntoIndex together with this activity and
			// the user's id.
			GlobalSet.setIntoIndex(rlAll, ExamLookExamStudentActivity.this, data.getUser().getId());
		}
	}
}
