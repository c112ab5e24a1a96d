/*
 * Shows one paged grid of FkInfo items inside a pull-to-refresh view, using a list held by the
 * application object. A pull-down resets to page 1 and fetches fresh rows through
 * fkservice.getfordata. A pull-up advances page and, while page stays within
 * FKMainActivity.for_page_count, fetches that page through loadfkfordata. Each fetch runs on a new
 * thread and posts one Message to handler, which is the only place photos, the adapter and the
 * refresh indicators are changed: what 0 replaces the rows, 1 appends them, 2 reports a network
 * error.
 */
package com.bravario.worlducwechat.bravario.wechat.base.fk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.model.FkInfo;

import java.util.ArrayList;
import java.util.List;

public class Tab1 extends Fragment implements AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
	public NetUtils netUtils=new NetUtils();
	/**
	 * This is the same list object returned by the application's getFkforinfolist and given to the
	 * adapter, so changing it here also changes the list the application holds.
	 */
	private List<FkInfo> photos;
	private PhotobaseAdapter adapter;
	
	private PullToRefreshView mPullToRefreshView;
	private GridView gridview;
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	/**
	 * Last page asked for by a pull-up; page 1 is the one a pull-down loads.
	 */
	private int page=1;
	private FkinfoService fkservice=new FkinfoService();
	/**
	 * Created with the fragment, so it is tied to that thread's Looper, and messages from the
	 * worker threads are handled there instead of on the threads that sent them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		   switch (msg.what) {	
			case 0://下拉刷新完成
			  // Clearing first makes a pull-down replace the rows rather than add a second copy of
			  // page 1.
			  photos.clear();
			  photos.addAll((List<FkInfo>) msg.obj);
			  adapter.notifyDataSetChanged();
  			  mPullToRefreshView.onHeaderRefreshComplete();
  			break;
			case 1:
			  // A null obj comes from a pull-up past the last page; the adapter is still notified
			  // and the footer closed so the spinner stops.
			  if (msg.obj != null) {
			    photos.addAll((List<FkInfo>) msg.obj);
			  }
			  adapter.notifyDataSetChanged();
			  mPullToRefreshView.onFooterRefreshComplete();
			 break;
			// On error the refresh indicator that started the load is completed.
			case 2:
			  if (getActivity() != null) {
			    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			  }
			  // Only getnewData sets arg1 to 1; refreshdata leaves it 0, so its errors take the
			  // header branch.
			  if (msg.arg1 == 1) {
			    mPullToRefreshView.onFooterRefreshComplete();
			  } else {
			    mPullToRefreshView.onHeaderRefreshComplete();
			  }
			break;
		default:
		break;
		 }
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View view =inflater.inflate(R.layout.fk_fragment_tab01, container, false);
		gridview=(GridView) view.findViewById(R.id.gridview1);
		mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.fk_pull_refresh_view);
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);
		BravarioWechatApp myApp=(BravarioWechatApp)getActivity().getApplication();
		photos=myApp.getFkforinfolist();
		adapter=new PhotobaseAdapter(getActivity(), photos, gridview);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// This listener is used to get the final width of the GridView and then calculate the
		// number of columns and the width of each column. The column width is
		// used to set the height of each view so we get nice square thumbnails.
		gridview.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Example: width 1080 px, thumb 100 px, spacing 8 px gives 1080 / 108 = 10
						// columns, then 1080 / 10 - 8 = 100 px per column, used as the item
						// height.
						final int numColumns = (int) Math.floor(gridview.getWidth() / (mImageThumbSize + mImageThumbSpacing));
						// Before the first layout pass the width is 0, which gives 0 columns, so
						// the listener stays registered until a real width arrives.
						if (numColumns > 0) {
							final int columnWidth = (gridview.getWidth() / numColumns) - mImageThumbSpacing;
							adapter.setItemHeight(columnWidth);
							gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});
		
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only logs the small head picture of the tapped item; tapping does not open anything.
		Log.i("msg", photos.get(position).getHeadpic_small());
	}

	@Override
	public void onDestroy(){
    super.onDestroy();
    adapter.cancelAllTasks();

	}


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        System.out.println("上拉加载");
        // page starts at 1 and is only advanced, or reset to 1 on pull-down. Once it passes the
        // page count, pulls only close the footer.
        page++;
        // With for_page_count 3, pulls ask for pages 2 and 3; the next pull makes page 4 and only
        // closes the footer.
        if(page<=FKMainActivity.for_page_count){
        getnewData(page);
        }else{
        Message message=new Message();
        message.what=1;
        handler.sendMessage(message);	
        }
    	
        // Runs straight after the fetch starts, so the grid jumps to position 9 before any new
        // rows arrive.
        gridview.setSelection(9);
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        System.out.println("下拉更新");
        // Reset before fetching so that the next pull-up asks for page 2 again.
        page=1;
        refreshdata(); 	
    }

    /**
     * Fetches off the UI thread; the rows are appended and the adapter notified via the handler.
     */
    private void getnewData(final int page){
		
		
		new Thread(){
			public void run() {
				Message message=new Message();
				List<FkInfo> photolist=new ArrayList<FkInfo>();
				try {
					// The parameter page hides the field, so the thread uses the value passed at
					// the call even if the field changes while it runs.
					photolist=fkservice.loadfkfordata(page);
				    message.obj=photolist;
				    message.what=1;
				} catch (Exception e) {
                 e.printStackTrace();
					message.what=2;
					message.arg1=1;
				}
				
				// Sent both on success and on a caught exception, and the handler closes the
				// footer in both cases.
				handler.sendMessage(message);
			};
		}.start();
	}
    

	public void refreshdata(){

		new Thread(){
			public void run() {
				Message message=new Message();
				// A caught exception sends what 2 with arg1 left at 0, so the handler closes the
				// header indicator.
				try {
					List<FkInfo> photolist=new ArrayList<FkInfo>();
					photolist=fkservice.getfordata();
					message.obj=photolist;
					message.what=0;
				} catch (Exception e) {
					message.what=2;
                  e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();
	}
}
