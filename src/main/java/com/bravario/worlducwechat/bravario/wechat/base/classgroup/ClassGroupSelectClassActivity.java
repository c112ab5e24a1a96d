/*
 * Lets the user pick a class from a list fetched on a background thread through ClassWorkService,
 * and hands the choice back through the public static cwClazzes with result code 5. The fetched
 * list is kept in a static field, so a later visit shows the previous list at once and hides the
 * loading view while a new fetch runs. Results reach the UI through a Handler created on the main
 * thread, which either refreshes the adapter or shows a network-error toast.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classgroup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkService;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkClazz;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;

import java.util.List;

public class ClassGroupSelectClassActivity extends Activity {
	private LinearLayout llbtnBack;
	private LinearLayout llbtnMore;
	private TextView tvTitle;
	private ListView lvContent;

	/**
	 * Static, so the list outlives this activity; it stays null until the first successful fetch.
	 */
	private static List<ClassWorkClazz> datas;
	private Adapter adapter;
	/**
	 * Created during construction on the main thread, so the runnables posted to it run on the UI
	 * thread, where views may be changed.
	 */
	private Handler handler = new Handler();

	private ListAniImageView flLoading;
	/**
	 * Written on item click and read by whichever screen handles result code 5; it keeps the last
	 * chosen class until it is overwritten.
	 */
	public static ClassWorkClazz cwClazzes;
	private ClassWorkService cwService = new ClassWorkService();

	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// android4.4--19
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		this.setContentView(R.layout.activity_selection);
		initView();
	}

	private void initView() {

		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvContent = (ListView) findViewById(R.id.lvContent);

		// On the first visit datas is still null here; the adapter gets the real list later
		// through onDataChange.
		adapter = new Adapter(ClassGroupSelectClassActivity.this, datas, R.layout.activity_selection_item);
		lvContent.setAdapter(adapter);

		lvContent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassWorkClazz cw = (ClassWorkClazz) parent.getItemAtPosition(position);
				cwClazzes = cw;
				// Result code 5 tells the caller to read cwClazzes; pressing back finishes without
				// setResult, so the caller gets RESULT_CANCELED.
				ClassGroupSelectClassActivity.this.setResult(5);
				ClassGroupSelectClassActivity.this.finish();
			}
		});

		flLoading = (ListAniImageView) findViewById(R.id.flLoading);
		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llbtnMore.setOnClickListener(clickListener);
		tvTitle.setText("请选择班级");
		// The more button is hidden and ClickListener has no case for it, so only back responds to
		// clicks.
		llbtnMore.setVisibility(View.GONE);
		if (datas != null) {
			flLoading.setVisibility(View.GONE);
		}
		// Fetches on every creation, even when a cached list is already on screen.
		getData();
	}

	public void getData() {
		new Thread() {
			public void run() {
				try {
					// Runs on the worker thread; the static field is set here, but the adapter is
					// only told on the main thread.
					datas = cwService.getClazzes();
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.onDataChange(datas);
							flLoading.setVisibility(View.GONE);
						}

					});
				} catch (Exception e) {
					// Any exception from getClazzes ends here; the loading view is hidden and a
					// toast says the network has a problem and to try again later.
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							flLoading.setVisibility(View.GONE);
							ToastTool.showToast("网络异常，请稍候尝试", ClassGroupSelectClassActivity.this);
						}
					});

				}
			};
		}.start();
	}

	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			}
		}
	}

	private class Adapter extends CommonAdapter<ClassWorkClazz> {

		public Adapter(Context context, List<ClassWorkClazz> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder helper, ClassWorkClazz item) {
			helper.setText(R.id.activity_item_tvName, item.getClazzname());
		}
	}
}
