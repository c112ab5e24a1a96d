/*
 * Shows MOOC courses for one education type and course category, fetching categories and pages
 * from MoocService on worker threads and applying the results on the main thread through handler.
 * initData reads the entry type and clears the static caches when it differs from the last one. It
 * then starts the category fetch and the page-1 load in parallel. Picking a type in the title
 * popup or a category in the course popup clears the list, bumps loadSeq and reloads page 1.
 * isReading lets only one page load start at a time, and each load's captured loadSeq lets results
 * from an older filter be discarded.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocClassify;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseInfo;
import com.bravario.worlducwechat.bravario.wechat.model.SimpleModel;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/***
 * mooc课程详细分类界面
 */
public class MoocClassActivity extends Activity {
	
	/**
	 * Static, so it outlives the activity: initData compares the new entry type with it, every
	 * service call uses it as the type, and the title popup overwrites it.
	 */
	public static int lastIntoType;//上次进入的界面
	/**
	 * Static row cache; it is cleared and filled only from main-thread code (popup listeners and
	 * runnables posted to handler), then handed to the adapter through onDataChange.
	 */
	public static List<MoocCourseInfo> dataLists;
	private CommonAdapter<MoocCourseInfo> adapter;
	private LinearLayout llbtnBack;
	private LinearLayout llbtnRight;
	/**
	 * Set by onRefresh and read by the load thread, which waits one second after the load and then
	 * sends REFRESHING_COMPLETE to close the header.
	 */
	private boolean isRefreshing=false;//是否在刷新数据
	/**
	 * True while a page load is in flight; cleared after its rows are applied, in the catch for
	 * the current loadSeq, or by a filter change that forces a new load.
	 */
	private boolean isReading=false;
	/**
	 * Last page requested; load-more increments it before loading, and a failed page above 1 is
	 * rolled back so the next load-more asks for the same page again.
	 */
	private int nowLoadedPage=1;
	private RefreshListView lvContent;
	private MoocService cwService;
	private MoocCourseInfo nowOpETD;
	/*课程下方弹出框*/
	private LinearLayout llCourse;
	private LinearLayout llTitle;
	private ImageCheckBox cbCourse;//是否更改状态朝上(课程)
	private ImageCheckBox cbTitle;//是否更改状态朝上(标题：基础教育，职业教育等等)
	private SelectCoursePopupWindow sPopupWindow;//课程下方弹出框
	private SimplePopupWindow simplePop;//标题下方弹出框
	public static List<MoocClassify> courseColumns;
	public static List<SimpleModel> simpleModels;
	private TextView tvCourse;//当前选中的信息(课程)
	private View vBorder;//用来定位
	private RelativeLayout rlMask;
	private TextView tvTitle;//当前选中的教育类型
	private ListAniImageView flLoading;
	private TextView tvLoadingInfo;//加载信息
	/**
	 * First- and second-level category ids sent with every course query; both are 0 after a type
	 * change until a category is picked.
	 */
	private int oneId;
	private int twoId;
	/**
	 * Bumped on each filter change; a load whose captured value differs drops its results.
	 * Example: page 2 starts under seq 0, the user picks a category (seq 1), and page 2's rows are
	 * ignored when they arrive.
	 */
	private volatile int loadSeq;//筛选条件变更次数
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mooc_activity_class);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleBlue));
		initView();
		initData();//初始化数据
	}
	
	/**
	 * Built as a field on the main thread, so messages sent from worker threads are handled on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE://网络连接异常
				ToastTool.showToast("网络连接异常", MoocClassActivity.this);
				lvContent.hiddenLoadBar();
				// On failure existing rows stay visible; the empty-state text only replaces the
				// spinner when nothing is loaded.
				if(MoocClassActivity.dataLists.size()<=0){
					flLoading.setVisibility(View.GONE);
					tvLoadingInfo.setVisibility(View.VISIBLE);
				}
				break;
			case Global.REFRESHING_COMPLETE://刷新完成
				lvContent.notifyRefreshFinished();
				break;
			case Global.REFRESHING_UI://课程分类加载完成
				// The category popup is built once; later fetches, such as after a type change,
				// push new columns into the same popup.
				if(sPopupWindow==null){
					initCourseColumns();
				}else{
					sPopupWindow.initData(courseColumns);
					sPopupWindow.notifyAllData();
				}
				break;
			case Global.LOADING_ALL_COMPLETE://数据已全部加载
				lvContent.hiddenLoadBar();
				break;
			}
		};
	};
	
	private void initView(){
		llbtnBack=(LinearLayout)findViewById(R.id.llbtnBack);
		llbtnRight=(LinearLayout)findViewById(R.id.llbtnRight);
		llCourse=(LinearLayout)findViewById(R.id.mooc_index_llCourse);
		llTitle=(LinearLayout)findViewById(R.id.mooc_index_llTitle);
		cbCourse=(ImageCheckBox)findViewById(R.id.mooc_index_cbCourse);
		cbTitle=(ImageCheckBox)findViewById(R.id.mooc_index_cbTitle);
		rlMask=(RelativeLayout)findViewById(R.id.rlMask);
		vBorder=findViewById(R.id.mooc_index_vBorder);
		flLoading=(ListAniImageView)findViewById(R.id.flLoading);	
		tvLoadingInfo=(TextView)findViewById(R.id.tvLoadingInfo);
		tvCourse=(TextView)findViewById(R.id.mooc_index_tvCourse);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		
		lvContent=(RefreshListView)findViewById(R.id.mooc_index_lvContent);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {//设置list的item点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				nowOpETD=(MoocCourseInfo) parent.getItemAtPosition(position);//获取当前点击的course
				Intent intent=new Intent(MoocClassActivity.this, MoocCourseActivity.class);
				intent.putExtra("infoId", nowOpETD.getID());//课程编号
				startActivityForResult(intent,1);
				
			}
		});
		
		ClickListener clickListener=new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llCourse.setOnClickListener(clickListener);
		llbtnRight.setOnClickListener(clickListener);
	}
	
	
	//初始化数据
	private void initData(){
		cwService=new MoocService();
		// Defaults to 1 when absent, the id of "基础教育" in simpleModels.
		int intoType=getIntent().getIntExtra("intoType", 1);//进入类型
		// dataLists is static, so the next screen of the same entry type shows its rows at once;
		// another entry type drops them.
		if(lastIntoType!=intoType){//如果之前不在同一个界面，
			dataLists=null;
			courseColumns=null;
		}
		lastIntoType=intoType;
		tvCourse.setText("全部课程-最新");
		// On a fresh entry dataLists is still null here; rows reach the adapter through
		// onDataChange once page 1 is applied.
		adapter=new CourseListAdapter(this, dataLists, R.layout.mooc_item_index_hotcourse);
		lvContent.setAdapter(adapter);
		nowLoadedPage=1;
		// Must run after lastIntoType is updated, because it picks the title text by that id.
		initTitleColumns();//加载默认信息
		if(dataLists==null){
			dataLists=new ArrayList<MoocCourseInfo>();
		}else{
			// Cached rows show at once until page 1 of "全部课程-最新" replaces them. The categories
			// are fetched again, since the popup changed the cached ones.
			flLoading.setVisibility(View.GONE);
		}
		loadOnlineInfo();
		loadInfo(nowLoadedPage);
		
	}
	
	private void loadOnlineInfo(){//加载课程分类
		new Thread(){
			@Override
			public void run() {
				try {
					// Written to the static field on the worker thread and read by the handler on
					// the main thread; a null result counts as a network failure.
					courseColumns=cwService.getClassify(lastIntoType);
					if(courseColumns==null){
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}else{
						handler.sendEmptyMessage(Global.REFRESHING_UI);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			}
		}.start();
	}
	
	private void initTitleColumns(){//初始化标题栏(比如：高等教育，自学教育，基础教育等等)
		// Static and built once per process; ids 1 to 4 are the same values used as entry types.
		if(simpleModels==null){
			simpleModels=new ArrayList<SimpleModel>();
			simpleModels.add(new SimpleModel(1, "基础教育"));
			simpleModels.add(new SimpleModel(2, "职业教育"));
			simpleModels.add(new SimpleModel(3, "高等教育"));
			simpleModels.add(new SimpleModel(4, "自学教育"));
		}
		// If no model matches lastIntoType, the title keeps its layout text.
		for(SimpleModel simpleModel:simpleModels){
			if(simpleModel.getId()==lastIntoType){
				tvTitle.setText(simpleModel.getName());
				break;
			}
		}
		
		//标题栏的监听
		llTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while the popup is open; the dismiss listener flips the check box
				// back.
				if(!cbTitle.isCheck()){//未选中
					cbTitle.changeState();
					// Drops the popup under the back button, shifted right by a quarter of the
					// screen width.
					simplePop.showAsDropDown(llbtnBack, 
							PhoneInfo.getPixelWidth()/4, 0);
				}
			}
		});
		if(simplePop==null){
			simplePop=new SimplePopupWindow(this, simpleModels);
			simplePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					cbTitle.changeState();
				}
			});
			simplePop.setOnColumnsClickListener(new SimplePopupWindow.OnColumnsClickListener(){
				@Override
				public void onColumnsClick(String info, int id) {
					tvTitle.setText(info);
					// The new type drives later category and course fetches and the comparison in
					// the next initData.
					lastIntoType=id;
					loadOnlineInfo();//刷新
					//初始化数据
					dataLists.clear();
					adapter.notifyDataSetChanged();
					flLoading.setVisibility(View.VISIBLE);
					tvLoadingInfo.setVisibility(View.GONE);
					nowLoadedPage=1;
					oneId=0;
					twoId=0;
					tvCourse.setText("全部课程-最新");
					// Bumping before the load makes any in-flight load stale, and resetting
					// isReading lets the new page-1 load start even if that older thread is still
					// running.
					loadSeq++;
					isReading=false;
					loadInfo(nowLoadedPage);
				}
			});
		}		
	}
	
	private void initCourseColumns() {//课程二级分类
		if (sPopupWindow == null) {
			sPopupWindow = new SelectCoursePopupWindow(this, courseColumns);
			sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					rlMask.setVisibility(View.GONE);// 下方的透明遮罩消失
					cbCourse.changeState();
				}
			});
			sPopupWindow.setOnColumnsClickListener(new SelectCoursePopupWindow.OnColumnsClickListener() {
				@Override
				public void onTwoLevelColumnsClick(int olId, int tlId,
						String olName, String tlName) {
					// Label is the two category names joined by "-".
					tvCourse.setText(olName+"-"+tlName);
					//开始刷新数据
					flLoading.setVisibility(View.VISIBLE);
					tvLoadingInfo.setVisibility(View.GONE);
					dataLists.clear();
					adapter.notifyDataSetChanged();
					oneId=olId;
					twoId=tlId;
					nowLoadedPage = 1;// 初始化页面
					loadSeq++;
					isReading=false;
					loadInfo(nowLoadedPage);
				}
			});
		}
	}
	
	/**
	 * 加载信息
	 * @param page 读取的页数
	 */
	private void loadInfo(final int page) {
		// A call made while a load runs is dropped, so callers that must load reset isReading
		// first.
		if (!isReading) {
			isReading = true;
			// Captured before the thread starts so the load stays tied to the filter active at
			// request time.
			final int seq = loadSeq;
			new Thread() {
				@Override
				public void run() {
					try {
						loadOnlineData(page, seq);
					} catch (Exception e) {
						e.printStackTrace();
						// Only the current filter's failure touches state. Example: page 3 fails
						// with nowLoadedPage 3, it drops to 2, and the next load-more requests 3
						// again; page 1 is never decremented.
						if (seq == loadSeq) {
							if (page > 1 && nowLoadedPage == page) {
								nowLoadedPage--;
							}
							isReading=false;
							handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
						}
					}
					// Runs after success or failure alike, so a pending refresh header always gets
					// closed.
					if (isRefreshing) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isRefreshing = false;
						handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 读取课程数据列表
	 * @param page 页编号
	 * @throws Exception 
	 */
	private void loadOnlineData(final int page, final int seq) throws Exception {
		// Blocking call on the worker thread; any exception propagates to loadInfo's catch.
		final List<MoocCourseInfo> newDatas= cwService.getCoursesByClassify(page, lastIntoType, oneId, twoId);
		// Checked right after the fetch; the handler hides the footer, and onLoading stops paging.
		if(cwService.isLoadingAll()){
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Results of a superseded filter are dropped without touching isReading, which the
				// filter change already reset.
				if (seq != loadSeq) {
					return;
				}
				// Page 1 replaces the list, so refreshes and cached rows are not duplicated.
				if (page == 1) {
					dataLists.clear();
				}
				if(newDatas!=null){
					dataLists.addAll(newDatas);
				}
				if(dataLists.size()<=0){
					flLoading.setVisibility(View.GONE);
					tvLoadingInfo.setVisibility(View.VISIBLE);
				}else{
					flLoading.setVisibility(View.GONE);
					tvLoadingInfo.setVisibility(View.GONE);
				}
				adapter.onDataChange(dataLists);
				// Cleared only after the rows are applied, so load-more cannot start until this
				// page is in place.
				isReading=false;
			}
		});
	}
	
	/***
	 * 监听器
	 *
	 */
	private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack://返回
				MoocClassActivity.this.finish();
				break;
			case R.id.llbtnRight://搜索
				Intent intent=new Intent(MoocClassActivity.this, MoocSearchActivity.class);
				startActivity(intent);
				break;
			case R.id.mooc_index_llCourse:
				// Until the first REFRESHING_UI builds the popup, taps on the course bar do
				// nothing.
				if(!cbCourse.isCheck() && sPopupWindow!=null){//未选中且分类已加载
					cbCourse.changeState();
					rlMask.setVisibility(View.VISIBLE);
					sPopupWindow.showAsDropDown(vBorder);
				}
				break;
			}
		}
	}
	
	/**
	 * 课程列表适配器
	 *
	 */
	private class CourseListAdapter extends CommonAdapter<MoocCourseInfo>{

		public CourseListAdapter(Context context, List<MoocCourseInfo> data,int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, MoocCourseInfo data) {
			// Each row shows the name, the study count with the "人学习" suffix, the cover image and
			// the star rating.
			holder.setText(R.id.mooc_item_tvTitle,data.getCourseName())
			.setText(R.id.mooc_item_tvNum,data.getStudyCount()+"人学习");
			ImageView ivImg=(ImageView)holder.getView(R.id.mooc_item_ivImg);
			GlobalSet.showLogoImg(data.getCoursePic(),ivImg);
			setStartShow(holder, data.getStarNum());//设置课程的评价星星显示数量
		}
		
		/**
		 * 设置星星显示数量
		 * @param holder
		 * @param starNum 星星数量
		 */
		private void setStartShow(ViewHolder holder,int starNum){
			ImageView mooc_item_ivStar1 = (ImageView) holder.getView(R.id.mooc_item_ivStar1);
			ImageView mooc_item_ivStar2 = (ImageView) holder.getView(R.id.mooc_item_ivStar2);
			ImageView mooc_item_ivStar3 = (ImageView) holder.getView(R.id.mooc_item_ivStar3);
			ImageView mooc_item_ivStar4 = (ImageView) holder.getView(R.id.mooc_item_ivStar4);
			ImageView mooc_item_ivStar5 = (ImageView) holder.getView(R.id.mooc_item_ivStar5);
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
			}			
		}
	}
	
	/***
	 * listView的操作监听器
	 *
	 */
	private final class ListViewOPListener implements
			RefreshListView.OnListViewOPListener {
		@Override
		public void onRefresh() {// 刷新
			// A refresh restarts from page 1. If a load is already running, the refresh is
			// dropped and the header is closed.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}
		@Override
		public void onLoading() {// 加载更多
			// Ignored once the service reports no more pages or while a load is running.
			if (cwService.isLoadingAll()||isReading) {
				return;
			}
			lvContent.showLoadingView();
			// Incremented before loading; loadInfo's catch rolls it back if this page fails.
			nowLoadedPage++;
			loadInfo(nowLoadedPage);
		}
	}
	
}
