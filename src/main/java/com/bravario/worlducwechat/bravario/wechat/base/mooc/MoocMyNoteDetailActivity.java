/*
 * Shows the notes of one course as a paged list and lets the user delete notes after a
 * confirmation. The course ID, title and note count arrive as Intent extras. infoId, dataLists,
 * nowLoadedPage and cwService are static, so reopening the same course reuses the cached list
 * without a network load. Loading runs on a worker thread and is merged on the UI thread, as in
 * loadInfo and loadOnlineData. Deleting sets opObj, confirms in a dialog and calls delNote on a
 * worker. The handler then removes the note, updates the count and returns result 111 with the new
 * count.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocNoteInfo;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我的笔记详情Activity
 */
public class MoocMyNoteDetailActivity extends Activity  {

	private RefreshListView lvContent;
	private ListAniImageView flLoading;
	private ListAdapter adapter;
	/**
	 * Created once and shared by later instances through the static field.
	 */
	private static MoocService cwService;
	public static List<MoocNoteInfo> dataLists;
	private MoocNoteInfo opObj;
	/**
	 * Course whose notes are held in dataLists. A value of 0 means nothing has been loaded.
	 */
	private static int infoId;
	private LinearLayout llbtnBack;
	private TextView tvNoteTitle;
	private TextView tvNoteNum;
	/**
	 * Starts from the Intent's noteCount extra and drops by one for each successful delete.
	 */
	private int noteCount;
	
	/**
	 * Progress dialog shown while a delete request runs, and dismissed by the handler on success
	 * or failure.
	 */
	private ToastDialog submitDialog;
	private DefaultNiftyDialogBuilder alertDialog;
	
	private boolean isRefreshing = false;
	private boolean isReading = false;
	private static int nowLoadedPage = 1;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("网络连接异常", MoocMyNoteDetailActivity.this);
				lvContent.hiddenLoadBar();
				break;
			case Global.DELETE_FAILED_CODE:
				ToastTool.showToast("删除失败，请稍后重试", MoocMyNoteDetailActivity.this);
				submitDialog.dismiss();
				break;
			case Global.DELETE_SUCCESS_CODE:
				ToastTool.showToast("删除成功！", MoocMyNoteDetailActivity.this);
				submitDialog.dismiss();
				// Removes the note whose delete button was pressed; opObj is set in the row's
				// click listener.
				dataLists.remove(opObj);
				noteCount--;
				tvNoteNum.setText("共" + noteCount + "条笔记");
				Intent intent = new Intent();
				intent.putExtra("noteCount", noteCount);
				// The result is reset after every delete, so the caller gets the latest count. If
				// the count reaches zero, the screen closes.
				setResult(111, intent);
				if (noteCount == 0) {
					finish();
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case Global.REFRESHING_COMPLETE:
				lvContent.notifyRefreshFinished();
				break;
			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;
			default:
				break;
			}
		}
	};

	
	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.mooc_activity_mynote_detail);
		 
		lvContent = (RefreshListView) findViewById(R.id.mooc_index_lvContent);
		tvNoteTitle = (TextView) findViewById(R.id.mooc_item_tvNoteTitle);
		tvNoteNum = (TextView) findViewById(R.id.mooc_item_tvNoteNum);
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();

	}

	

	// 数据初始化
	private void initData() {
		if (cwService == null) {
			cwService = new MoocService();		
		}
		tvNoteTitle.setText(getIntent().getStringExtra("title"));
		noteCount = getIntent().getIntExtra("noteCount", 0);
		tvNoteNum.setText("共" + noteCount + "条笔记");
		
		int getId = getIntent().getIntExtra("infoId", 0);
		// Reloads when no course is cached or a different one is requested. For example, if 7 is
		// cached and 9 is requested, a new list is built and page 1 is loaded. If 7 is requested
		// again, the cached list is shown and the spinner is hidden.
		if (infoId == 0 || infoId != getId) {
			infoId = getId;
			dataLists = new ArrayList<MoocNoteInfo>();
			adapter = new ListAdapter(this, dataLists, R.layout.mooc_item_mynote_detail);
			nowLoadedPage = 1;
			loadInfo(nowLoadedPage);
		} else {
			flLoading.setVisibility(View.GONE);
			adapter = new ListAdapter(this, dataLists, R.layout.mooc_item_mynote_detail);
		}
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
	}
	
	

	// 建立新请求线程，读取数据
	private void loadInfo(final int page) {
		if (!isReading) {
			isReading = true;
			new Thread() {
				@Override
				public void run() {
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// A failed next page is rolled back so it can be requested again. Page 1
						// is never rolled back.
						if (page > 1 && nowLoadedPage == page) {
							nowLoadedPage = page - 1;
						}
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
					// Holds the refresh header for one second, then asks the handler to close it.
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

	// 在线读取数据
	private void loadOnlineData(final int page) throws Exception {
		// Fetches one page of notes for the course in infoId.
		final List<MoocNoteInfo> newDatas = cwService.getNoteByCourse(page, infoId);
		if (cwService.isLoadingAll()) {
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);// 停止加载更多数据
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				// The loading animation is hidden once the first page arrives. Page 1 also
				// replaces any earlier rows.
				if (page == 1) {
					flLoading.setVisibility(View.GONE);
					dataLists.clear();
				}
				if (null != newDatas) {
					dataLists.addAll(newDatas);
				}
				adapter.onDataChange(dataLists);
				// Cleared only after the merge, so the next load cannot start on a half-updated
				// list.
				isReading = false;
			}
		});
	}

	//提交删除
	private void submitDelete() {
		// The dialog is built once and reused. Its confirm listener reads opObj when clicked, so
		// it deletes the note chosen most recently.
		if (alertDialog == null) {
			alertDialog = new DefaultNiftyDialogBuilder(MoocMyNoteDetailActivity.this);
			alertDialog.withTitle("警告")
		      .withMessage("删除的笔记将不可找回，确认删除？")
		      .withIcon(getResources().getDrawable(R.drawable.bravario_icon))
		      .isCancelableOnTouchOutside(true)
		      .withDuration(700)
		      .withEffect(Effectstype.Shake)
		      .withButton1Text("取消")
		      .withButton2Text("确定")
		      .setButton1Click(new View.OnClickListener() {
		          @Override
		          public void onClick(View v) {
		        	  alertDialog.dismiss();
		          }
		      })
		      .setButton2Click(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  alertDialog.dismiss();
					  if (submitDialog == null) {
						  submitDialog = new ToastDialog(MoocMyNoteDetailActivity.this);
					  }
					  submitDialog.setMsg("正在提交...");
					  submitDialog.show();
					  new Thread() {
						  public void run() {
							  boolean flag = false;
							  try {
								  // An exception leaves flag false, which sends the failure code.
								  flag = cwService.delNote(opObj.getNoteID());
							  } catch (Exception e) {
								  e.printStackTrace();
							  }
							  if (flag) {
								  handler.sendEmptyMessage(Global.DELETE_SUCCESS_CODE);
							  } else {
								  handler.sendEmptyMessage(Global.DELETE_FAILED_CODE);
							  }
						  }
					  }.start();	  
				 }
		     });
		}
		alertDialog.show();
	}
	
	
	
	private class ListAdapter extends CommonAdapter<MoocNoteInfo> {

		public ListAdapter(Context context, List<MoocNoteInfo> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final MoocNoteInfo data) {
			holder.setText(R.id.mooc_item_tvTitle, data.getContent())
				  .setText(R.id.mooc_item_tvTime, TimeTool.parseDateTimeLongToTime(data.getCreateTime()))
				  .setText(R.id.mooc_item_tvFromCourse, "源自：" + data.getCourseHourName());
			
			//分割线隐藏逻辑
			if (holder.getPostion() == 0) {
				// Hides the top line on the first row and the bottom line on the last row. For
				// example, with 3 notes, row 0 has no top line and row 2 has no bottom line.
				holder.setVisible(R.id.mooc_index_vTopLine, View.GONE);
			} else {
				holder.setVisible(R.id.mooc_index_vTopLine, View.VISIBLE);
			}
			if (holder.getPostion() == mDatas.size() - 1) {
				holder.setVisible(R.id.mooc_index_vBottomLine, View.GONE);
			} else {
				holder.setVisible(R.id.mooc_index_vBottomLine, View.VISIBLE);
			}
			
			final TextView tvDelete = (TextView) holder.getView(R.id.mooc_item_tvDelete);
			// The listener is set again on every bind so that a recycled row deletes the note it
			// now shows.
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					opObj = data;
					submitDelete();
				}
			});
		}
	}
	
	
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {
		@Override
		public void onRefresh() {
			// A refresh asked for during a running read is closed at once.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}

		@Override
		public void onLoading() {
			// Loads the next page only when the service has more and no read is running. The page
			// number is rolled back if the request fails.
			if (!cwService.isLoadingAll() && !isReading) {
				lvContent.showLoadingView();
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}
	}

}
