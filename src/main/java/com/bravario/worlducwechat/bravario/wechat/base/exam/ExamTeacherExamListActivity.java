/*
 * Hosts a two-page ViewPager of the teacher's exam lists, with tab labels, a sliding underline, a
 * back button and a button that opens ExamAssignActivity. initView creates both fragments, gives
 * each its own tab TextView, and keeps references so getFragment and onActivityResult can reach
 * them. Tapping a label selects its page, and the page listener keeps the underline and label
 * colors in step. Result code 4 from any launched activity makes the send fragment refresh its
 * data.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.TranslationView;
import com.bravario.worlducwechat.bravario.wechat.base.index.FragmentViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExamTeacherExamListActivity extends FragmentActivity {
	private LinearLayout llbtnBack,llbtnRight ;
	private ViewPager vpTabPager;
 	// 已发和未发布
	private TextView tvSend, tvReceive;
	private TranslationView vBlueLine;
	private TeacherExamListSendFragment sendFragment;
	private TeacherExamListReceiveFragment receiveFragment;
	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			//透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.exam_activity_teacher_exam_list);
		initView();
	}
	private void initView() {
		vpTabPager = (ViewPager) findViewById(R.id.exam_list_vpTabPager);
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		sendFragment = new TeacherExamListSendFragment();
		receiveFragment = new TeacherExamListReceiveFragment();
		fragmentList.add(sendFragment);
		fragmentList.add(receiveFragment);
		vpTabPager.setAdapter(new FragmentViewPageAdapter(
				getSupportFragmentManager(), fragmentList, vpTabPager));
		// Opens on the first tab, which matches the reset underline and the initial label colors.
		vpTabPager.setCurrentItem(0);
		vpTabPager.setOnPageChangeListener(new IndexPageChangeListener());
		// With two pages and a limit of 2, neither fragment's view is torn down when the user
		// swipes between tabs.
		vpTabPager.setOffscreenPageLimit(2);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnRight = (LinearLayout) findViewById(R.id.llbtnRight);
		tvSend = (TextView) findViewById(R.id.exam_list_tvSend);
		tvReceive = (TextView) findViewById(R.id.exam_list_tvReceive);
		vBlueLine = (TranslationView) findViewById(R.id.exam_list_vLineLeft);
		ClickListener clickListener = new ClickListener();
		llbtnRight.setOnClickListener(clickListener);
		llbtnBack.setOnClickListener(clickListener);
		tvSend.setOnClickListener(clickListener);
		tvReceive.setOnClickListener(clickListener);
		vBlueLine.reset();
		// Each fragment receives its own tab label, so it can update the label text itself.
		sendFragment.setTvNum(tvSend);
		receiveFragment.setTvNum(tvReceive);
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.llbtnBack:
				finish();
				break;
			case R.id.llbtnRight:
				Intent intent = new Intent(ExamTeacherExamListActivity.this,
						ExamAssignActivity.class);
				// Request code 1; the result is handled by result code only, in onActivityResult.
				startActivityForResult(intent, 1);

				break;
			case R.id.exam_list_tvSend:
				vpTabPager.setCurrentItem(0);
				break;
			case R.id.exam_list_tvReceive:
				vpTabPager.setCurrentItem(1);
				break;

			}
		}
	}

	/**
	 * Returns the send fragment for true and the receive fragment for false.
	 */
	public Fragment getFragment(boolean isSend) {
		if (isSend)
			return sendFragment;
		else
			return receiveFragment;
	}

	/**
	 * 页卡切换监听
	 *
	 */
	public class IndexPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {


		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Moves the underline by half the pixel offset, e.g. 600 px becomes 300 px; an offset
			// of 0 is not forwarded.
			if (positionOffsetPixels > 0)
				vBlueLine.translationTo(positionOffsetPixels / 2);
		}

		@Override
		public void onPageSelected(int index) {
			// Page 0 highlights the send label; any other index highlights the receive label.
			if(index==0){
				tvSend.setTextColor(getResources().getColor(R.color.appTextBlue));
				tvReceive.setTextColor(getResources()
						.getColor(R.color.appTextGray));
			}else{
				tvSend.setTextColor(getResources().getColor(R.color.appTextGray));
				tvReceive.setTextColor(getResources().getColor(R.color.appTextBlue));
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts here; only result code 4 triggers the refresh.
		if (resultCode == 4) {
			sendFragment.refreshData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
