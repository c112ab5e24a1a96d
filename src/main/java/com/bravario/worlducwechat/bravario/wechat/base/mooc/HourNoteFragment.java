/*
 * Shows a pull-to-refresh list of hour notes and an empty-state face view when there are none. A
 * list can arrive through setData before the view exists; in that case it is only stored, and
 * initData later builds the adapter from it and calls setData again so it is displayed. Tapping a
 * note whose user ID equals the signed-in user's ID opens HourNoteAddActivity in edit mode. A pull
 * refresh asks the host activity to reload, then ends the refresh animation through the handler
 * two seconds later.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocHourNoteInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.List;

public class HourNoteFragment extends Fragment{
	private RefreshListView lvContent;
	private BravarioFaceView faceView;
	private CourseListAdapter adapter;
	public List<MoocHourNoteInfo> dataLists;
	private MoocHourNoteInfo nowOpDetail;
	/**
	 * Handles only REFRESHING_COMPLETE, which ends the list's refresh animation; it is posted with
	 * a delay from onRefresh.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.REFRESHING_COMPLETE:
				lvContent.notifyRefreshFinished();
				break;

			default:
				break;
			}
		}
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mooc_fragment_list, container,false);
		lvContent=(RefreshListView) view.findViewById(R.id.lvContent);
		faceView=(BravarioFaceView) view.findViewById(R.id.faceView);
		// Must run after lvContent and faceView are assigned, because initData and the setData it
		// calls use both.
		initData();
		return view;
	}

	private void initData() {
		// The adapter starts with whatever list setData stored before the view existed, which may
		// still be null.
		adapter=new CourseListAdapter(getActivity(),dataLists,R.layout.mooc_item_hournote);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				nowOpDetail=(MoocHourNoteInfo) parent.getItemAtPosition(position);
				// Only the signed-in user's own notes can be edited; taps on other users' notes do
				// nothing.
				if(UserManager.getInstance().getMyInfo().getBravarioId() == nowOpDetail.getUserID()){
					Intent intent=new Intent(getActivity(),HourNoteAddActivity.class);
					intent.putExtra("id", nowOpDetail.getID());
					intent.putExtra("content", nowOpDetail.getContent());
					intent.putExtra("isSec", nowOpDetail.isIsSecret());
					intent.putExtra("editMode", true);
					// Request code 1 marks this result as coming from the edit screen.
					startActivityForResult(intent, 1);
				}
			}
		});
		// faceView is now set, so this call takes the display branches of setData rather than only
		// storing the list.
		setData(dataLists);
	}

	
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {
		public void onRefresh() {
			// The cast requires the host to be MoocHourNoteListActivity; any other host throws
			// ClassCastException here.
			MoocHourNoteListActivity activity = (MoocHourNoteListActivity) getActivity();
			activity.refreshData();
			// The animation stops after a fixed 2000 ms, whether or not refreshData has finished.
			handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 2000);
		}

		public void onLoading() {
		}
	};
	
	/**
	 * If the view is not built, the list is only stored. A null list changes nothing. An empty
	 * list shows the face view with a message and leaves the stored list and adapter as they were.
	 * A non-empty list hides the face view, is stored, and is pushed to the adapter.
	 */
	public void setData(List<MoocHourNoteInfo> dataLists) {
		if(faceView==null){
			this.dataLists=dataLists;
		}else if(dataLists!=null){
			if(dataLists.size()>0){
				faceView.setVisibility(View.GONE);
				this.dataLists=dataLists;
				adapter.onDataChange(dataLists);
			}else{
				faceView.setVisibility(View.VISIBLE);
				faceView.setFailed();
				faceView.setMsg("\u6682\u65e0\u7b14\u8bb0\uff0c\u8d76\u5feb\u8bb0\u5f55\u5427\uff01");
			}
		}
	}
	/**
	 * faceView is assigned in onCreateView, so this must be called only after the view is created.
	 */
	public void setFail(){
		faceView.setVisibility(View.VISIBLE);
		faceView.setFailed();
		faceView.setMsg("\u7b14\u8bb0\u8f7d\u5165\u5931\u8d25\uff0c\u8bf7\u5237\u65b0\u5c1d\u8bd5...");
	}
	private class CourseListAdapter extends CommonAdapter<MoocHourNoteInfo> {
		
		public CourseListAdapter(Context context, List<MoocHourNoteInfo> data,
				int layoutId) {
			super(context, data, layoutId);
		}
		
		@Override
		public void convert(ViewHolder holder, MoocHourNoteInfo data) {
			ImageView ivHeadImg = (ImageView) holder.getView(R.id.mooc_item_ivHeadImg);
			UserInfo.setNetHead(data.getUserHeader(), ivHeadImg);
			GlobalSet.setIntoIndex(ivHeadImg, mContext, data.getUserID());
			holder.setText(R.id.mooc_item_tvName, data.getUserName())
			.setText(R.id.mooc_item_tvTime,TimeTool.parseDateTimeLongToTimeNotSS(data.getCreateTime()))
			.setText(R.id.mooc_item_tvContent, data.getContent());
			// Same ownership test as the click handler, so the marker appears on exactly the notes
			// that can be edited.
			if(UserManager.getInstance().getMyInfo().getBravarioId() == data.getUserID()){
				holder.setVisible(R.id.mooc_item_tvRight, View.VISIBLE);
			}else{
				holder.setVisible(R.id.mooc_item_tvRight, View.GONE);
			}
		}
	}
}
