/*
 * Lets the user pick one group from the list returned by ExamService.getUserGroupList and returns
 * its id and name to the caller with result code 5. The list and the selection are static, so a
 * reopened screen shows the earlier list at once with the loading view hidden, while getData
 * refetches on a worker thread and posts the result through handler. Tapping a row stores it as
 * opEgi and redraws the list, so the adapter ticks the row with the matching id.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamGroupInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;

import java.util.List;

public class ExamSelectGroupActivity extends Activity {

	private LinearLayout llbtnBack, llbtnMore;
	private TextView tvTitle, tvRight;
	/**
	 * The static field keeps the selection across instances of this screen; the adapter matches
	 * it by id, so it stays ticked on a reloaded list.
	 */
	private static ExamGroupInfo opEgi; // 选中的项
	/**
	 * Static cache of the last fetched list; it is null until the first fetch succeeds.
	 */
	private static List<ExamGroupInfo> datas;
	private ListView lvContent;
	private ExamService cwService = new ExamService();
	/**
	 * Created during construction on the main thread, so runnables posted from the worker thread
	 * update views on the UI thread.
	 */
	private Handler handler = new Handler();
	private Adapter adapter;
	private ListAniImageView flLoading;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_selection);
		initView();
	}

	private void initView() {
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		lvContent = (ListView) findViewById(R.id.lvContent);
		// datas may still be null on the first visit; the list is passed to the adapter again
		// through onDataChange when the fetch returns.
		adapter = new Adapter(this, datas, R.layout.activity_selection_item_blue);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				opEgi = (ExamGroupInfo) parent.getItemAtPosition(position);
				adapter.notifyDataSetChanged();
			}
		});
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);

		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llbtnMore.setOnClickListener(clickListener);

		tvTitle.setText("分组指定");
		tvRight.setText("确定");

		// With a cached list the spinner is hidden at once, but getData still runs and replaces
		// the list when it returns.
		if (datas != null)
			flLoading.setVisibility(View.GONE);
		getData();
	}

	public void getData() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The static field is assigned on the worker thread; the adapter gets the new
					// list only in the posted runnable.
					datas = cwService.getUserGroupList();
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.onDataChange(datas);
							flLoading.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// On failure datas keeps its earlier value, and the user sees a toast instead
					// of an empty state.
					handler.post(new Runnable() {
						@Override
						public void run() {
							flLoading.setVisibility(View.GONE);
							ToastTool.showToast("网络异常，请稍候尝试", ExamSelectGroupActivity.this);
						}
					});
				}
			}
		}.start();
	}

	private class Adapter extends CommonAdapter<ExamGroupInfo> {

		public Adapter(Context context, List<ExamGroupInfo> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, ExamGroupInfo data) {
			holder.setText(R.id.activity_item_tvColumnName, data.getName());
			ImageCheckBox cbHeadImg = (ImageCheckBox) holder.getView(R.id.activity_item_cbHeadImg);
			if (opEgi != null && opEgi.getId() == data.getId()) {
				cbHeadImg.setCheck(true);
			} else {
				cbHeadImg.setCheck(false);
			}
		}

	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.llbtnMore:
				// Confirming needs a selection. Because opEgi is static, one left from a previous
				// visit also counts.
				if (opEgi == null) {
					ToastTool.showToast("请选择分组！", ExamSelectGroupActivity.this);
				} else {
					Intent intent = new Intent();
					intent.putExtra("groupId", opEgi.getId());
					intent.putExtra("name", opEgi.getName());
					// The caller receives result code 5 with the extras groupId and name.
					setResult(5, intent);
					finish();
				}
				break;
			}
		}
	}
}
