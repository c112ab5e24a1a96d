/*
 * Shows a teacher's homework in two swipeable tabs, sent at page 0 and received at page 1, backed
 * by TeacherSendWorkFragment and TeacherReceiveWorkFragment. Tapping a tab label selects its page,
 * and while paging the label colours switch and a TranslationView underline slides with the
 * scroll. The right-hand button opens ClassWorkAssignActivity, and a result code of 4 makes the
 * sent fragment reload its data. Each fragment is handed its tab's TextView through setTvNum.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.FragmentViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师作业列表
 *
 */
public class ClassWorkListTeacherActivity extends FragmentActivity {
	private TextView tvSend, tvReceive;		//发送，接收TextView
	private ViewPager vpTabPager;	//tab切换
	private TranslationView vBlueLine;	//下划线
	private LinearLayout llbtnBack,llbtnRight;
	private TeacherSendWorkFragment sendFragment;
	private TeacherReceiveWorkFragment receiveFragment;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//隐藏标题栏
		//判断系统版本　是否>=kitkat 如果是则开启沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.classwork_activity_teacher_list);	//老师作业列表界面
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		vpTabPager = (ViewPager) findViewById(R.id.classwork_list_vpTabPager);
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		sendFragment = new TeacherSendWorkFragment();
		receiveFragment = new TeacherReceiveWorkFragment();
		// The add order fixes the page indexes: the sent tab is 0 and the received tab is 1, which
		// ClickListener and onPageSelected both rely on.
		fragmentList.add(sendFragment);
		fragmentList.add(receiveFragment);
		vpTabPager.setAdapter(new FragmentViewPageAdapter(
				getSupportFragmentManager(), fragmentList, vpTabPager));
		vpTabPager.setCurrentItem(0);
		vpTabPager.setOnPageChangeListener(new IndexPageChangeListener());
		// A limit of 2 keeps both tab fragments alive while the other page is shown, so neither is
		// torn down when switching tabs.
		vpTabPager.setOffscreenPageLimit(2);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnRight = (LinearLayout) findViewById(R.id.llbtnRight);
		tvSend = (TextView) findViewById(R.id.classwork_list_tvSend);
		tvReceive = (TextView) findViewById(R.id.classwork_list_tvReceive);
		vBlueLine = (TranslationView) findViewById(R.id.classwork_list_vLineLeft);
		ClickListener clickListener = new ClickListener();
		llbtnRight.setOnClickListener(clickListener);
		llbtnBack.setOnClickListener(clickListener);
		tvSend.setOnClickListener(clickListener);
		tvReceive.setOnClickListener(clickListener);
		vBlueLine.reset();
		// Both fragments and tab views must exist before this, so these calls come after the pager
		// adapter is set and the TextViews are found.
		sendFragment.setTvNum(tvSend);
		receiveFragment.setTvNum(tvReceive);
	}

	/**
	 * Returns the sent fragment when isSend is true and the received fragment otherwise.
	 */
	public Fragment getFragment(boolean isSend) {
		if (isSend) {
			return sendFragment;
		}
		return receiveFragment;
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.llbtnRight:
				Intent intent = new Intent(ClassWorkListTeacherActivity.this,ClassWorkAssignActivity.class);
				// Request code 1; whatever this screen returns is handled in onActivityResult,
				// where only result code 4 has an effect.
				startActivityForResult(intent, 1);
				break;
			case R.id.classwork_list_tvSend:	//发送界面
				vpTabPager.setCurrentItem(0);
				break;
			case R.id.classwork_list_tvReceive:
				vpTabPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * ViewPager滑动监听事件
	 *
	 */
	public class IndexPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			// Page 0 highlights the sent label in blue and greys the received one; any other index
			// does the reverse.
			if (index == 0) {
				tvSend.setTextColor(getResources().getColor(R.color.appTextBlue));
				tvReceive.setTextColor(getResources().getColor(R.color.appTextGray));
			} else {
				tvSend.setTextColor(getResources().getColor(R.color.appTextGray));
				tvReceive.setTextColor(getResources().getColor(R.color.appTextBlue));
			}
		}

		@Override
		public void onPageScrolled(int position,
				float positionOffset, int positionOffsetPixels) {
			// The underline moves by half the scroll's pixel offset, so 400 px of scroll moves it
			// 200 px; a zero offset leaves it where it is.
			if (positionOffsetPixels > 0) {
				vBlueLine.translationTo(positionOffsetPixels / 2);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the sent list is refreshed after a successful submit, because a new assignment
		// appears there.
		if(resultCode == 4) {//提交成功
			sendFragment.refreshData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
