/*
 * Pop-up column picker with two lists: the left holds top-level columns, and the right holds the
 * children of the tapped left item. Tapping a left item loads its children and highlights it.
 * Tapping a right item reports both columns to the listener, records the choice in the array
 * shared with the right adapter, and closes the window. The "all" header resets every selection
 * and reports onAllContentClick. The top bar asks the listener to reload, and the owner must then
 * hand the new columns to onRefreshingComplete, which rebuilds both adapters.
 */
package com.bravario.worlducwechat.bravario.wechat.base.columns;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;

public class OtherColumnsPopupWindow extends PopupWindow{

	/**
	 * Listener type is taken from ColumnsPopupWindow; set it through setOnColumnsClickListener.
	 */
	private ColumnsPopupWindow.OnColumnsClickListener onColumnsClickListener;
	
	private RelativeLayout rlLeftTop;
	private TextView tvAllContent,tvAllNum;
	private ListView lvOneLevel,lvTwoLevel;
	
	private Context context;
	/**
	 * Left-list position last tapped; -1 means the "all" header is selected instead.
	 */
	private int oldOneLevelSelItem = -1;
	/**
	 * Shared by reference with tlAdapter in initData. [0] is the left position and [1] is the
	 * right position of the last chosen child, and writes here reach the adapter without being
	 * passed again.
	 */
	private int[] putBlackPoint = {-1,-1};
	private SparseArray<ColumnInfo> columnInfos;
	/**
	 * Empty array shown in the right list when no left item with children is selected.
	 */
	private SparseArray<ColumnInfo> nullColumns;
	private ColumnsPopOneLevelListAdapter olAdapter;
	private ColumnsPopTwoLevelListAdapter tlAdapter;
	private int columnsType = -1;
	private ProgressBar pbRefresh;
	private TextView tvRefresh;
	private LinearLayout llTop;
	private boolean isRefreshing = false;
	public SparseArray<ColumnInfo> fixColumns = null;
	/**
	 * Only calls super, leaving the views and adapters unset, so the other methods need the
	 * five-argument constructor.
	 */
	public OtherColumnsPopupWindow(Context context) {
		super(context);
	}
	public OtherColumnsPopupWindow(Context context,int width,int height, SparseArray<ColumnInfo> columns,int type) {
		super(context);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = layoutInflater.inflate(R.layout.columns_other_popupwindow_column, null);
		this.columnInfos = columns;
		this.context = context;
		this.setContentView(view);
		this.setFocusable(true);
		this.setWidth(width);
		this.setHeight(height);
		this.setOutsideTouchable(true);//设置点击区域外可以取消
		// Gives the window a transparent background drawable.
		this.setBackgroundDrawable(new ColorDrawable(0));
		RelativeLayout rlBtnBottom = (RelativeLayout) view.findViewById(R.id.popupwindow_column_rlBtnBottom);
		tvAllContent = (TextView) view.findViewById(R.id.popupwindow_column_tvAllContent);
		tvAllNum = (TextView) view.findViewById(R.id.popupwindow_column_tvAllNum);
		rlLeftTop = (RelativeLayout) view.findViewById(R.id.popupwindow_column_rlLeftTop);
		lvOneLevel = (ListView) view.findViewById(R.id.popupwindow_column_lvOneLevel);
		lvTwoLevel = (ListView) view.findViewById(R.id.popupwindow_column_lvTwoLevel);
		llTop = (LinearLayout) view.findViewById(R.id.popupwindow_column_llTop);
		pbRefresh = (ProgressBar) view.findViewById(R.id.popupwindow_column_pbRefresh);
		tvRefresh = (TextView) view.findViewById(R.id.popupwindow_column_tvRefresh);
		
		columnsType = type;
		// Type 0 shows the article label and the viewed user's blog count; any other value shows
		// the video label and video count.
		if(columnsType==0)
		{
			tvAllContent.setText("全部文章");
			tvAllNum.setText(String.valueOf(UserManager.getInstance().getNowLookUserInfo().getUserResource().getBlogNum()));
		}
		else
		{
			tvAllContent.setText("全部视频");
			tvAllNum.setText(String.valueOf(UserManager.getInstance().getNowLookUserInfo().getUserResource().getVideoNum()));
		}
		// The header starts highlighted because no column is selected yet.
		rlLeftTop.setBackgroundColor(Color.parseColor("#eeeeee"));
		lvOneLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				ColumnInfo columnInfo = (ColumnInfo) parent.getItemAtPosition(position);
				// Set before refreshData, whose immediate redraw compares this position with
				// putBlackPoint.
				tlAdapter.setOneLevelPoint(position);
				// Items without children get the empty array, so the right adapter never receives
				// null.
				if(columnInfo.getChildColumns()==null)
				{
					tlAdapter.refreshData(nullColumns);
				}
				else
				{
					tlAdapter.refreshData(columnInfo.getChildColumns());
				}
				
				oldOneLevelSelItem = position;
				olAdapter.clickItem(oldOneLevelSelItem);
				olAdapter.notifyDataSetChanged();
				
				// Clears the header highlight now that a column is selected.
				rlLeftTop.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		lvTwoLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				ColumnInfo columnInfo = (ColumnInfo) parent.getItemAtPosition(position);
				if(onColumnsClickListener != null)
				{
					// The right list has rows only after a left item is tapped, so
					// oldOneLevelSelItem is a valid left index here.
					ColumnInfo olColumn = columnInfos.valueAt(oldOneLevelSelItem);
					onColumnsClickListener.onTwoLevelColumnsClick(
							columnInfo.getColumnId(), olColumn.getColumnId(),columnInfo.getMenuname(),olColumn.getMenuname());
				}
				// For a tap on right row 1 under left row 2, the array becomes {2, 1}, and row 1
				// shows the marker whenever left row 2 is selected again.
				putBlackPoint[0] = oldOneLevelSelItem;
				putBlackPoint[1] = position;
				tlAdapter.notifyDataSetChanged();
				OtherColumnsPopupWindow.this.dismiss();
			}
		});
		
		ThisOnClickListener tocListener = new ThisOnClickListener();
		rlBtnBottom.setOnClickListener(tocListener);
		rlLeftTop.setOnClickListener(tocListener);
		llTop.setOnClickListener(tocListener);
		
		// Adapters are created after the listeners are attached; the listeners reach them only
		// when clicked.
		this.initData();
	}
	
	
	/**
	 * Builds new adapters and a new empty array on every call, so a refresh drops the old
	 * right-list content.
	 */
	private void initData()
	{
		nullColumns = new SparseArray<ColumnInfo>();
		fixColumns = new SparseArray<ColumnInfo>();
		olAdapter = new ColumnsPopOneLevelListAdapter(context,columnInfos);
		tlAdapter = new ColumnsPopTwoLevelListAdapter(context,nullColumns,putBlackPoint);
		lvOneLevel.setAdapter(olAdapter);
		lvTwoLevel.setAdapter(tlAdapter);
	}
	
	/**
	 * 功能描述：栏目选择事件接口
	 */
	public void setOnColumnsClickListener(ColumnsPopupWindow.OnColumnsClickListener onColumnsClickListener) 
	{
		this.onColumnsClickListener=onColumnsClickListener;
	}
	
	/**
	 * 功能描述：刷新完成
	 */
	public void onRefreshingComplete(SparseArray<ColumnInfo> columns)
	{
		// Resets the loading indicator and the stored child choice before the adapters are rebuilt
		// from the new columns.
		isRefreshing = false;
		pbRefresh.setVisibility(View.GONE);
		tvRefresh.setText("点此刷新栏目");
		this.columnInfos = columns;
		putBlackPoint[0] = -1;
		putBlackPoint[1] = -1;
		this.initData();
	}
	
	/**
	 * 功能描述：刷新全部文章数或全部视频数
	 */
	public void refreshAllResNum()
	{
		// Reads the counts from getMyInfo, while the constructor reads them from
		// getNowLookUserInfo.
		if(columnsType==0)
		{
			tvAllContent.setText("全部文章");
			tvAllNum.setText(String.valueOf(UserManager.getInstance().getMyInfo().getUserResource().getBlogNum()));
		}
		else
		{
			tvAllContent.setText("全部视频");
			tvAllNum.setText(String.valueOf(UserManager.getInstance().getMyInfo().getUserResource().getVideoNum()));
		}
	}
	
	
	/**
	 * 功能描述：点击侦听类
	 */
	private final class ThisOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			//点击弹出框底部按钮时
			case R.id.popupwindow_column_rlBtnBottom:
				dismiss();
				break;
				//点击全部文章或全部视频时
			case R.id.popupwindow_column_rlLeftTop:
				rlLeftTop.setBackgroundColor(Color.parseColor("#eeeeee"));
				// Setting -1 in both adapters and in the shared array means no row in either list
				// shows a selection.
				oldOneLevelSelItem = -1;
				tlAdapter.setOneLevelPoint(oldOneLevelSelItem);
				putBlackPoint[0] = oldOneLevelSelItem;
				putBlackPoint[1] = -1;
				olAdapter.clickItem(oldOneLevelSelItem);
				olAdapter.notifyDataSetChanged();
				if(onColumnsClickListener != null)
				{
					onColumnsClickListener.onAllContentClick();
				}
				// Empties the right list before the window closes.
				tlAdapter.refreshData(nullColumns);
				dismiss();
				break;
			//点击刷新栏目时
			case R.id.popupwindow_column_llTop:
				// isRefreshing blocks repeated taps until onRefreshingComplete clears it; the
				// listener is called without a null check, so it must be set first.
				if(!isRefreshing)
				{
					isRefreshing = true;
					pbRefresh.setVisibility(View.VISIBLE);
					tvRefresh.setText("正在刷新...");
					onColumnsClickListener.onRefreshing();
				}
				break;
			}
		}
		
	}
	
}
