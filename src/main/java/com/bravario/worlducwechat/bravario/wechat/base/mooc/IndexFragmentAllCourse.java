/*
 * Builds a course home page: a three-image banner that advances itself, four category tiles, and
 * three sections for hot courses, recommended teachers and new courses. onCreateView binds the
 * views, sets up the pager and click listeners, then calls initData, which builds adapters over
 * the static lists and starts a worker thread that fetches each section from MoocService. The
 * thread stores each result in a static field and posts a message, and the handler then passes
 * that list to its adapter on the handler's thread. The static lists outlive the fragment, so data
 * fetched earlier shows at once and the loading face view is hidden. The banner message reposts
 * itself every 3000 ms until onDestroyView removes it.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocUser;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.RoundedImageView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

public class IndexFragmentAllCourse extends Fragment{
	
	private RelativeLayout rlJiChu;
	
	private RelativeLayout rlZhiYe;
	
	private RelativeLayout rlGaodeng;
	
	private RelativeLayout rlZiXue;

	private LinearLayout llContent;
	
	private ScrollView svContent;

	private ViewPager vpImg;
	
	private BravarioFaceView faceView;
	
	private GridViewForScrollView gvHotTeacher;
	
	private ListViewForScrollView lvHotCourse;
	
	private ListViewForScrollView lvNewCourse;
	
	/**
	 * Static, so results persist across fragment instances; they are written by the fetch thread
	 * and read by the handler after its message arrives, and initData tests hotDataLists for null
	 * to choose between content and face view.
	 */
	public static List<MoocCourseInfo> hotDataLists;
	
	public static List<MoocUser> userDataLists;
	
	public static List<MoocCourseInfo> newDataLists;
	
	private MoocService cwService;
	
	private CourseListAdapter hotAdapter;
	
	private UserGridAdapter userAdapter;
	
	private CourseListAdapter newAdapter;
	
	//viewpager演示数据
	private List<ImageView> imgList;
	
	/**
	 * Message codes for the handler; each posted message selects one case of its switch.
	 */
	private final int showHot = 12;
	
	private final int showUser = 13;
	
	private final int showNew = 14;
	
	private final int wheel = 8;
	
	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that constructs the
	 * fragment, and the fetch thread's adapter updates happen there rather than on the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first section to arrive also reveals llContent and hides the face view, undoing
			// the hiding initData does when nothing was cached.
			case showHot:
				llContent.setVisibility(View.VISIBLE);
				faceView.setVisibility(View.GONE);
				hotAdapter.onDataChange(hotDataLists);
				break;
			case showUser:
				userAdapter.onDataChange(userDataLists);
				break;
			case showNew:
				newAdapter.onDataChange(newDataLists);
				break;
			// Steps the pager 0 to 1 to 2 and back to 0 without animation, matching the three
			// banner pages, then schedules the next step, so one message keeps the loop alive.
			case wheel:
				int curOn = vpImg.getCurrentItem();
				if (curOn == 0) {
					vpImg.setCurrentItem(1, false);
				} else if (curOn == 1) {
					vpImg.setCurrentItem(2, false);
				} else {
					vpImg.setCurrentItem(0, false);
				}
				handler.sendEmptyMessageDelayed(wheel, 3000);
				break;
			// Sent when any fetch throws; sections fetched before the failure stay shown and the
			// later ones are skipped.
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("网络连接异常", getActivity());
				break;
			default:
				break;
			}
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mooc_fragment_index_allcourse,container, false);
		
		llContent = (LinearLayout) view.findViewById(R.id.mooc_index_llContent);
		svContent = (ScrollView) view.findViewById(R.id.mooc_index_svContent);
		
		rlJiChu = (RelativeLayout) view.findViewById(R.id.mooc_index_rlJiChu);
		rlZhiYe = (RelativeLayout) view.findViewById(R.id.mooc_index_rlZhiYe);
		rlGaodeng = (RelativeLayout) view.findViewById(R.id.mooc_index_rlGaodeng);
		rlZiXue = (RelativeLayout) view.findViewById(R.id.mooc_index_rlZiXue);
		
		gvHotTeacher = (GridViewForScrollView) view.findViewById(R.id.mooc_index_gvHotTeacher);
		lvHotCourse = (ListViewForScrollView) view.findViewById(R.id.mooc_index_lvHotCourse);
		lvNewCourse = (ListViewForScrollView) view.findViewById(R.id.mooc_index_lvNewCourse);
		
		faceView = (BravarioFaceView) view.findViewById(R.id.faceView);
		
		// Exactly three page views are made once and reused by the pager adapter rather than
		// inflating pages.
		imgList = new ArrayList<ImageView>();
		imgList.add(new ImageView(getActivity()));
		imgList.add(new ImageView(getActivity()));
		imgList.add(new ImageView(getActivity()));
		
		vpImg = (ViewPager) view.findViewById(R.id.mooc_index_vpImg);
		vpImg.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Position 0 shows banner3, 1 shows banner2, and any other position banner1.
				ImageView img = imgList.get(position);
				if (position == 0) {
					img.setImageResource(R.drawable.mooc_img_banner3);
				} else if (position == 1) {
					img.setImageResource(R.drawable.mooc_img_banner2);
				} else {
					img.setImageResource(R.drawable.mooc_img_banner1);
				}
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The cached view is added directly, so destroyItem must remove it before the same
				// position is instantiated again, or the view would still have a parent when
				// re-added.
				container.addView(img);
				return img;
			}

			@Override
			public int getItemPosition(Object object) {
				// Each page object is its ImageView, so its index in imgList is its position.
				return imgList.indexOf(object);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(imgList.get(position));
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The object returned by instantiateItem is the page view itself, so identity is
				// the test.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return imgList.size();
			}
		});
		
		ClickListener clickListener = new ClickListener();
		rlJiChu.setOnClickListener(clickListener);
		rlZhiYe.setOnClickListener(clickListener);
		rlGaodeng.setOnClickListener(clickListener);
		rlZiXue.setOnClickListener(clickListener);
		
		// Must follow the findViewById calls, since initData attaches adapters and listeners to
		// those views.
		initData();
		
		// Removing focus from the nested lists and giving it to llContent keeps initial focus on
		// the content container, and so the scroll position where the container is, rather than on
		// a list.
		gvHotTeacher.setFocusable(false);
		lvHotCourse.setFocusable(false);
		lvNewCourse.setFocusable(false);
		
		llContent.setFocusable(true);
		llContent.setFocusableInTouchMode(true);
		llContent.requestFocus();
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Ends the banner loop with the view; onCreateView starts it again.
		handler.removeMessages(wheel);
		super.onDestroyView();
	}
	
	private void initData() {
		// A new service object is made for each initData call and used by the fetch thread.
		cwService = new MoocService();
		
		// Adapters start on whatever the static lists hold, which is null before the first fetch;
		// the handler later hands them the fetched lists through onDataChange.
		hotAdapter = new CourseListAdapter(getActivity(), hotDataLists, R.layout.mooc_item_index_hotcourse);
		userAdapter = new UserGridAdapter(getActivity(), userDataLists, R.layout.mooc_item_index_hotteacher);
		newAdapter = new CourseListAdapter(getActivity(), newDataLists, R.layout.mooc_item_index_hotcourse);
		
		lvHotCourse.setAdapter(hotAdapter);
		gvHotTeacher.setAdapter(userAdapter);
		lvNewCourse.setAdapter(newAdapter);
		
		lvHotCourse.setOnItemClickListener(new ItemClickListener());
		lvNewCourse.setOnItemClickListener(new ItemClickListener());
		
		gvHotTeacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's adapter item is a MoocUser; its ID, name and head image go to the
				// author list as uid, name and headImg.
				MoocUser nowOpETD = (MoocUser) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), MoocAuthorListActivity.class);
				intent.putExtra("uid", nowOpETD.getUserID());
				intent.putExtra("name", nowOpETD.getUserName());
				intent.putExtra("headImg", nowOpETD.getHeadImg());
				startActivityForResult(intent, 1);
			}
		});
		
		// With no cached hot courses the content is hidden so only the face view shows until the
		// showHot message arrives.
		if (hotDataLists == null) {
			llContent.setVisibility(View.GONE);
		} else {
			faceView.setVisibility(View.GONE);
		}
		
		// Fetching and the banner loop both restart every time the view is created.
		getOnlineData();
		
		// Starts the banner loop; the wheel case reschedules each later tick.
		handler.sendEmptyMessageDelayed(wheel, 3000);
	}
	
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each tile opens MoocClassActivity with request code 1 and intoType 1, 2, 3 or 4
			// according to the tile.
			switch (v.getId()) {
			//M_基础软件
			case R.id.mooc_index_rlJiChu:
				Intent intent1 = new Intent(getActivity(), MoocClassActivity.class);
				intent1.putExtra("intoType", 1);
				startActivityForResult(intent1, 1);
				break;
			//M_职业教育
			case R.id.mooc_index_rlZhiYe:
				Intent intent2 = new Intent(getActivity(), MoocClassActivity.class);
				intent2.putExtra("intoType", 2);
				startActivityForResult(intent2, 1);
				break;
			//M_高等教育
			case R.id.mooc_index_rlGaodeng:
				Intent intent3 = new Intent(getActivity(), MoocClassActivity.class);
				intent3.putExtra("intoType", 3);
				startActivityForResult(intent3, 1);
				break;
			//M_自主学习
			case R.id.mooc_index_rlZiXue:
				Intent intent4 = new Intent(getActivity(), MoocClassActivity.class);
				intent4.putExtra("intoType", 4);
				startActivityForResult(intent4, 1);
				break;
			default:
				break;
			}
		}
		
	}
	
	public void getOnlineData() {
		// The three fetches run in sequence, each followed by its message, so sections fill in the
		// order hot courses, teachers, new courses as results arrive.
		new Thread() {
			public void run() {
				try {
					hotDataLists = cwService.getHotCourse(1, 4);
					handler.sendEmptyMessage(showHot);
					userDataLists = cwService.getRecTeacher(12);
					handler.sendEmptyMessage(showUser);
					newDataLists = cwService.getNewCourse(1, 4);
					handler.sendEmptyMessage(showNew);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			}; 
		}.start();
	}
	
	private class CourseListAdapter extends CommonAdapter<MoocCourseInfo> {
		
		public CourseListAdapter(Context context, List<MoocCourseInfo> _data,
				int layoutId) {
			super(context, _data, layoutId);
		}
		/**
		 * Fills one course row: title, study count followed by "人学习", cover image through
		 * GlobalSet.showLogoImg, then the star rating.
		 */
		public void convert(ViewHolder holder, MoocCourseInfo data) {
			holder.setText(R.id.mooc_item_tvTitle, data.getCourseName())
			.setText(R.id.mooc_item_tvNum, data.getStudyCount() + "人学习");
			
			ImageView ivImg = (ImageView) holder.getView(R.id.mooc_item_ivImg);
			GlobalSet.showLogoImg(data.getCoursePic(), ivImg);
			
			setStartShow(holder, data.getStarNum());
		}
		
		/**
		 * 自定义函数_设置星标的显示
		 */
		private void setStartShow(ViewHolder holder, int starNum) {
			ImageView mooc_item_ivStar1 = (ImageView) holder.getView(R.id.mooc_item_ivStar1);
			ImageView mooc_item_ivStar2 = (ImageView) holder.getView(R.id.mooc_item_ivStar2);
			ImageView mooc_item_ivStar3 = (ImageView) holder.getView(R.id.mooc_item_ivStar3);
			ImageView mooc_item_ivStar4 = (ImageView) holder.getView(R.id.mooc_item_ivStar4);
			ImageView mooc_item_ivStar5 = (ImageView) holder.getView(R.id.mooc_item_ivStar5);

			// Hiding all five first lets the switch only turn stars on; for starNum 3, stars 1 to
			// 3 end visible and 4 and 5 stay hidden, and values outside 1 to 5, including 0, leave
			// none visible.
			mooc_item_ivStar1.setVisibility(View.GONE);
			mooc_item_ivStar2.setVisibility(View.GONE);
			mooc_item_ivStar3.setVisibility(View.GONE);
			mooc_item_ivStar4.setVisibility(View.GONE);
			mooc_item_ivStar5.setVisibility(View.GONE);

			switch (starNum) {
			case 1:
				mooc_item_ivStar1.setVisibility(View.VISIBLE);
				break;
			case 2:
				mooc_item_ivStar1.setVisibility(View.VISIBLE);
				mooc_item_ivStar2.setVisibility(View.VISIBLE);
				break;
			case 3:
				mooc_item_ivStar1.setVisibility(View.VISIBLE);
				mooc_item_ivStar2.setVisibility(View.VISIBLE);
				mooc_item_ivStar3.setVisibility(View.VISIBLE);
				break;
			case 4:
				mooc_item_ivStar1.setVisibility(View.VISIBLE);
				mooc_item_ivStar2.setVisibility(View.VISIBLE);
				mooc_item_ivStar3.setVisibility(View.VISIBLE);
				mooc_item_ivStar4.setVisibility(View.VISIBLE);
				break;
			case 5:
				mooc_item_ivStar1.setVisibility(View.VISIBLE);
				mooc_item_ivStar2.setVisibility(View.VISIBLE);
				mooc_item_ivStar3.setVisibility(View.VISIBLE);
				mooc_item_ivStar4.setVisibility(View.VISIBLE);
				mooc_item_ivStar5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	private class UserGridAdapter extends CommonAdapter<MoocUser> {
		/**
		 * One square size shared by every teacher cell, computed once in the constructor.
		 */
		private AbsListView.LayoutParams fl = null;
		
		public UserGridAdapter(Context context, List<MoocUser> _data,
				int layoutId) {
			super(context, _data, layoutId);
			
			initImgSize();
		}
		
		/**
		 * 自定义函数_获取屏幕尺寸, 初始化显示的图片的大小
		 */
		private void initImgSize() {
			// Screen width less the margin converted by dip2px, split four ways and rounded: with
			// a width of 1080 and a margin of 162 pixels, 918 / 4 = 229.5 rounds to 230.
			int size = PhoneInfo.getPixelWidth() - + PhoneInfo.dip2px(mContext, 54.0F);
			size = Math.round(size / 4.0F);
			
			fl = new AbsListView.LayoutParams(size, size);
		}

		@Override
		public void convert(ViewHolder holder, MoocUser data) {
			RelativeLayout mooc_item_llContent = (RelativeLayout) holder.getView(R.id.mooc_item_rlContent);
			// Every cell receives the same square layout params, so each is size by size.
			mooc_item_llContent.setLayoutParams(fl);
			
			holder.setText(R.id.mooc_item_tvName, data.getUserName());
			
			RoundedImageView ivImage = (RoundedImageView) holder.getView(R.id.mooc_item_ivImage);
			UserInfo.setNetHead(data.getHeadImg(), ivImage);
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Both course lists use this listener; the clicked MoocCourseInfo's ID is passed to
			// MoocCourseActivity as infoId.
			MoocCourseInfo nowOpDetail = (MoocCourseInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(), MoocCourseActivity.class);
			intent.putExtra("infoId", nowOpDetail.getID());
			startActivityForResult(intent, 1);
		}
	}
}
