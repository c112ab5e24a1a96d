/*
 * Manages mini-blog types in a drag-sort list: add, rename, delete and reorder, each sent through
 * the shared MiniBlogDataManager. Each change shows the blocking loading dialog, runs the manager
 * call on a worker thread and posts an OK or FAIL code to the handler. On the main thread the
 * handler dismisses the dialog, shows a toast, then rebuilds the list from the manager in
 * refreshUI, which drops the manager's first entry. The screen thus shows what the manager holds
 * after each call rather than the local edits. Initial loading takes the same handler path with
 * REFRESH.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;
import com.bravario.worlducwechat.bravario.wechat.view.EditFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ImageLoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.dslistview.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class Activity_MiniBlog_TypeManager extends Activity {

	private MiniBlogTypeManagerListAdapter cmAdapter;
	private DragSortListView lvDragSort;
	private TextView tvComplete;
	private TextView tvTitle;
	private LinearLayout llAddColumns;
	private static final int ADD_OK = 0;
	private static final int ADD_FAIL = 1;
	private static final int EDIT_OK = 2;
	private static final int EDIT_FAIL = 3;
	private static final int DEL_OK = 4;
	private static final int DEL_FAIL = 5;
	private static final int MOVE_OK = 6;
	private static final int MOVE_FAIL = 7;
	private static final int REFRESH = 8;

	private List<MiniBlogType> miniBlogTypeInfors;
	/**
	 * Comma-joined type ids in list order, rebuilt on each drop and read by the sort thread.
	 */
	private String classfyIds = "";
	MiniBlogDataManager dataManager;
	/**
	 * One dialog is created in onCreate and shown again for every operation; the handler dismisses
	 * it on each message.
	 */
	ImageLoadingDialog dialog;

	// 拖拽回调函数
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Shown before the move so it stays up until the sort result arrives.
			dialog.show();
			Activity_MiniBlog_TypeManager.this.from = from;
			Activity_MiniBlog_TypeManager.this.to = to;
			// The item is moved in the local list and the adapter notified, so the new order is
			// visible before the manager answers.
			MiniBlogType columnInfo = miniBlogTypeInfors.get(from);
			miniBlogTypeInfors.remove(columnInfo);
			miniBlogTypeInfors.add(to, columnInfo);
			cmAdapter.notifyDataSetChanged();
			// 2分组Id集合字符串，用','组装的
			classfyIds = "0,";
			synchronized (classfyIds) {
				for (MiniBlogType miniBlogTypeInfor : miniBlogTypeInfors) {
					classfyIds += miniBlogTypeInfor.getTypeId() + ",";
				}
				classfyIds = classfyIds.substring(2, classfyIds.length() - 1);
				new Thread() {
					public void run() {
						// 3.调用dataManager中sortMiniBlogType方法。
						if (dataManager.sortMiniBlogType(classfyIds)) {
							handler.sendEmptyMessage(MOVE_OK);
						} else {
							handler.sendEmptyMessage(MOVE_FAIL);
						}
					}
				}.start();
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removes the row only from the local list; no manager call is made, and the next
			// refreshUI reloads the list from the manager.
			miniBlogTypeInfors.remove(which);
			cmAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataManager = MiniBlogDataManager.getInstance();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miniblog_type_manager);
		PhoneInfo.setStatusBarColor(Activity_MiniBlog_TypeManager.this, getResources().getColor(R.color.titleWhite));
		myDelListener = new MyDelListener();
		lvDragSort = (DragSortListView) findViewById(R.id.columnsManager_lvDragSort);
		tvComplete = (TextView) findViewById(R.id.columnsManager_tvComplete);
		tvTitle = (TextView) findViewById(R.id.columnsManager_tvTitle);
		llAddColumns = (LinearLayout) findViewById(R.id.columnsManager_llAddColumns);
		tvTitle.setText("分类管理");
		// 耗时操作显示小图标
		dialog = new ImageLoadingDialog(Activity_MiniBlog_TypeManager.this);
		dialog.setCanceledOnTouchOutside(false);
		tvComplete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llAddColumns.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditFormDialog efDialog = new EditFormDialog(Activity_MiniBlog_TypeManager.this);
				efDialog.show();
				efDialog.setFormTitle("新建微博栏目");
				efDialog.setOnBtnCommitClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.show();
						new Thread() {
							public void run() {
								// The name is sent as typed, with no check for empty text.
								String typeName = efDialog.getContent().toString();
								if (dataManager.addMiniBlogType(typeName)) {
									handler.sendEmptyMessage(ADD_OK);
								} else {
									handler.sendEmptyMessage(ADD_FAIL);
								}
							};
						}.start();

						// This shows the local list unchanged; the new type appears once the
						// handler's refreshUI reloads from the manager.
						cmAdapter.notifyDataSetChanged();

						efDialog.dismiss();
					}
				});
			}
		});

		// An empty list backs the adapter until the first handler message runs refreshUI.
		miniBlogTypeInfors = new ArrayList<MiniBlogType>();
		cmAdapter = new MiniBlogTypeManagerListAdapter(this, miniBlogTypeInfors);
		cmAdapter.setEachItemClickListener(myDelListener);
		lvDragSort.setAdapter(cmAdapter);
		lvDragSort.setDropListener(onDrop);
		lvDragSort.setRemoveListener(onRemove);
		// 添加listview内项单击后的监听事件
		lvDragSort.setOnItemClickListener(new ListviewOnItemClickListener());
		initData();
	}

	private void initData() {
		miniBlogTypeInfors = new ArrayList<MiniBlogType>();
		if (miniBlogTypeInfors.size() == 0) {
			new Thread() {

				@Override
				public void run() {
					// The manager's list is taken as is; REFRESH then makes the handler call
					// refreshUI, which rereads it and drops its first entry.
					miniBlogTypeInfors = dataManager.getMiniBlogTypeInfors();
					handler.sendEmptyMessage(REFRESH);
				}

			}.start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every message, including REFRESH, which is sent when no dialog was shown.
			dialog.dismiss();
			switch (msg.what) {
			case ADD_OK:
				Toast.makeText(Activity_MiniBlog_TypeManager.this, "添加成功", 0).show();
				break;
			case ADD_FAIL:
				Toast.makeText(Activity_MiniBlog_TypeManager.this, "网络异常,添加失败", 0).show();
				break;
			case EDIT_OK:
				Toast.makeText(Activity_MiniBlog_TypeManager.this, "修改成功", 0).show();
				break;
			case EDIT_FAIL:
				Toast.makeText(Activity_MiniBlog_TypeManager.this, "网络异常，修改失败", 0).show();
				break;
			case DEL_OK:
				Toast.makeText(Activity_MiniBlog_TypeManager.this, "删除成功", 0).show();
				break;
			case DEL_FAIL:
				Toast.makeText(Activity_MiniBlog_TypeManager.this, "网络异常,删除失败", 0).show();
				break;
			case MOVE_OK:
				Toast.makeText(Activity_MiniBlog_TypeManager.this, "移动成功", 0).show();
				break;
			case MOVE_FAIL:
				Toast.makeText(Activity_MiniBlog_TypeManager.this, "网络异常，移动失败", 0).show();
				break;
			default:
				break;
			}
			// Runs after every message, success or failure, so the shown list is always reloaded
			// from the manager after an operation.
			refreshUI();
		}
	};

	/**
	 * Positions of the last drop, stored by onDrop.
	 */
	int from;
	int to;

	/**
	 * 刷新UI
	 */
	private void refreshUI() {
		// The manager's first entry is removed before display, so positions here are one less than
		// in the manager's list; e.g. manager entries [A, B, C] show as [B, C].
		miniBlogTypeInfors = dataManager.getMiniBlogTypeInfors();
		miniBlogTypeInfors.remove(0);
		cmAdapter.notifyRefresh(miniBlogTypeInfors);
	}

	private final class ListviewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// The position indexes the displayed list, which already lacks the entry dropped in
			// refreshUI.
			final MiniBlogType columnInfo = miniBlogTypeInfors.get(position);
			final EditFormDialog efDialog = new EditFormDialog(Activity_MiniBlog_TypeManager.this);
			efDialog.show();
			efDialog.setFormTitle("编辑栏目名称");
			// The form opens holding the current name for editing.
			efDialog.setContent(columnInfo.getTypeName());
			efDialog.setOnBtnCommitClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.show();
					new Thread() {
						public void run() {
							// The type is named by its id, not by its list position.
							if (dataManager.editMiniBlogType(columnInfo.getTypeId(), efDialog.getContent())) {
								handler.sendEmptyMessage(EDIT_OK);
							} else {
								handler.sendEmptyMessage(EDIT_FAIL);
							}
						};
					}.start();
					efDialog.dismiss();
				}
			});
		}

	}

	// 创建MyDelListener的实例对象，将其定义成全局变量，设置给每个item的按钮，便于精确操作单个item，然后把MyDelListener的实例对象暴露给应用程序。
	MyDelListener myDelListener;

	private class MyDelListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The row's delete button carries the type id in its tag as decimal text; a tag that
			// does not parse makes parseInt throw NumberFormatException.
			final int miniBlogTypeid = Integer.parseInt(v.getTag().toString());
			final MessageFormDialog mfDialog = new MessageFormDialog(Activity_MiniBlog_TypeManager.this);
			mfDialog.show();
			// Nothing is sent to the manager until the commit button of this form is pressed.
			mfDialog.setFormMessage("确定删除微博分类？");
			mfDialog.setOnBtnCommitClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.show();
					new Thread() {
						public void run() {
							if (dataManager.deleteMiniBlogType(miniBlogTypeid)) {
								handler.sendEmptyMessage(DEL_OK);
							} else {
								handler.sendEmptyMessage(DEL_FAIL);
							}
						};
					}.start();

					mfDialog.dismiss();
				}
			});
		}
	}
}
