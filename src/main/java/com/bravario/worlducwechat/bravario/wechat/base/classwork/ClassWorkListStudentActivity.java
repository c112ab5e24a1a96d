/*
 * Shows a student's homework list with pull-to-refresh and paged loading, and opens a homework's
 * detail screen when a row is tapped. loadInfo fetches a page from ClassWorkService on a worker
 * thread, and loadOnlineData posts the result back to the main thread through handler, which also
 * handles the error, refresh-finished and all-loaded messages. isReading lets only one load run at
 * a time and is cleared on the main thread after the page is appended or in the failure path.
 * dataLists is static, so rows loaded earlier are shown on the next launch until page 1 replaces
 * them.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkReceiveInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作业
 */
public class ClassWorkListStudentActivity extends Activity {
	private RefreshListView lvContent;		//作业列表控件
	private ReceiveListAdapter adapter;			//作业列表适配器
	/**
	 * Static, so it outlives this activity; when it is already non-null, initData hides the
	 * empty-state face view before any load finishes.
	 */
	public static List<ClassWorkReceiveInfo> dataLists;	//作业列表数据
	private ClassWorkService cwService;	//作业service
	private boolean isRefreshing=false;		//是否正在刷新
	/**
	 * Set by loadInfo and cleared by the posted UI update or by the failure path; it is written on
	 * the worker thread and read on the main thread.
	 */
	private boolean isReading=false;		//是否正在读取
	/**
	 * onLoading increments this before loading, and a failed load steps it back, so a failed page
	 * 3 leaves it at 2 and the next scroll retries page 3.
	 */
	private int nowLoadedPage=1;		//目前加载到第几页
	private BravarioFaceView faceView;
	
	private LinearLayout llbtnBack;
	@TargetApi(Build.VERSION_CODES.KITKAT)	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//隐藏标题栏
		//判断系统版本　是否>=kitkat 如果是则开启沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.classwork_activity_student_list);	//学生作业列表界面
		lvContent = (RefreshListView) findViewById(R.id.classwork_list_lvContent);
		faceView = (BravarioFaceView) findViewById(R.id.faceView);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		cwService=new ClassWorkService();//初始化service
		adapter = new ReceiveListAdapter(this, dataLists, R.layout.classwork_item_list_student);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());	//绑定listview手势触屏操作
		// 列表项点击事件
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ClassWorkReceiveInfo receiveInfo = (ClassWorkReceiveInfo) parent.getItemAtPosition(position);
						Intent intent = new Intent(ClassWorkListStudentActivity.this, ClassWorkDetailActivity.class);
						intent.putExtra("isTeacher", false);// 是否老师
						intent.putExtra("flag", receiveInfo.getFlag());
						intent.putExtra("isredo",receiveInfo.isIsredo());	//是否重做
						intent.putExtra("workId",receiveInfo.getId());	//作业id
						intent.putExtra("classWorkId",receiveInfo.getClassworkid());//作业发布id
						startActivityForResult(intent, 1);//跳转至作业详情界面
					}
		});
		lvContent.hiddenLoadBar();
		if (dataLists == null) {
			dataLists = new ArrayList<ClassWorkReceiveInfo>();
			
		} 
		else {//已有数据时，隐藏空白页
			faceView.setVisibility(View.GONE);
		}
		// Starting at page 1 makes the posted update clear the list, so the cached static rows are
		// replaced rather than added to.
		nowLoadedPage=1;
		loadInfo(nowLoadedPage);//加载数据
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 4 from the detail screen reloads page 1, but this is skipped if a load is
		// already running.
		if(resultCode == 4 && !isReading) {//提交成功
			nowLoadedPage=1;
			loadInfo(nowLoadedPage);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据页数加载获得数据信息
	 * @param page
	 */
	private void loadInfo(final int page) {
		if(!isReading){//若不是正在读取
			isReading=true;
			new Thread(){//新线程
				@Override
				public void run() {
					try {//加载数据
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// Rolls the page counter back so a later scroll asks for the same page
						// again; page 1 has nothing to roll back to.
						if(page>1) nowLoadedPage=page-1;
						isReading=false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);//加载失败
					}
					// Runs after both success and failure, waiting one second before telling the
					// list that the pull-to-refresh has finished.
					if(isRefreshing) {//若正在刷新则睡一秒
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isRefreshing=false;
						handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);//刷新完成
					}
				}
			}.start();
		}
	}

	/**
	 * 加载在线数据
	 * @param page
	 * @throws Exception
	 */
	private void loadOnlineData(final int page) throws Exception {
		final List<ClassWorkReceiveInfo> newDatas=cwService.getMyClassWork(page);	//获取作业列表
		// A null list is turned into an exception so the catch in loadInfo handles it like a
		// network failure.
		if(newDatas==null) throw new Exception("作业列表读取失败");
		if(cwService.isLoadingAll()) {	//若所有数据加载完
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);	//隐藏正在加载提示
		}
		//更新数据
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(page==1) {
					faceView.setVisibility(View.GONE);
					dataLists.clear();
				}
				dataLists.addAll(newDatas);
				adapter.onDataChange(dataLists);
				isReading=false;
			}
		});
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so its messages and posted
	 * Runnables run there.
	 */
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.REFRESHING_COMPLETE:	//刷新完成
				lvContent.notifyRefreshFinished();
				break;
			case Global.NET_EXCEPTION_CODE:	//网络异常
				ToastTool.showToast("网络连接异常", ClassWorkListStudentActivity.this);
				lvContent.hiddenLoadBar();
				// The failure face is shown only when there are no rows, so a failed later page
				// keeps the rows already loaded.
				if(dataLists.size()<1){
					faceView.setVisibility(View.VISIBLE);
					faceView.setFailed();
					faceView.setMsg("载入失败，请刷新尝试...");
				}
				break;
			case Global.LOADING_ALL_COMPLETE://隐藏“正在加载提示”
				lvContent.hiddenLoadBar();
				break;
			default:
				break;
			}
		};
	};
	
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener{
		@Override
		public void onRefresh() {	//刷新
			// If a load is already running, the refresh is ended at once instead of starting a
			// second load.
			if(isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage=1;
			isRefreshing=true;
			loadInfo(nowLoadedPage);
		}
		@Override
		public void onLoading() {	//加载
			// Does nothing when the service reports every page loaded or while a load is running,
			// so the page counter is not advanced twice.
			if(cwService.isLoadingAll()||isReading) return;
			lvContent.showLoadingView();
			nowLoadedPage++;
			loadInfo(nowLoadedPage);
		}
	}
	
}
