/*
 * Lets the user pick a mini-blog type, held as a selected index in a list adapter, and writes that
 * choice back to the shared MiniBlogDataManager. initData attaches an empty list at once, then a
 * worker thread loads the types and posts message 0 to the main-thread handler. That handler marks
 * the manager's current type id as selected and fills the list; message 1 shows a network-error
 * toast instead. OK stores the selection and returns RESULT_OK; back just finishes.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;

import java.util.ArrayList;
import java.util.List;

public class Activity_MiniBlog_SelectType extends Activity {
	MiniBlogDataManager miniBlogDataManager;
	MyListener listener;
	MiniBlogService miniBlogService;
	MiniBlogSelectTypeListAdapter adapter;
	ListView list;
	List<MiniBlogType> miniBlogTypeInfors;
	View miniblog_move_cancelBtn;
	View miniblog_move_okBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miniblog_activity_move);
		PhoneInfo.setStatusBarColor(Activity_MiniBlog_SelectType.this, getResources().getColor(R.color.titleWhite));

		miniBlogService = new MiniBlogService();
		listener = new MyListener();
		// This adapter is replaced in initData before the list is given an adapter.
		adapter = new MiniBlogSelectTypeListAdapter(this, miniBlogTypeInfors);
		listener = new MyListener();
		miniBlogDataManager = MiniBlogDataManager.getInstance();

		initView();
		initData();
	}

	/**
	 * Must run before initData, which sets the adapter on the list found here.
	 */
	private void initView() {
		list = (ListView) findViewById(R.id.miniBlogMoveActivity_list);

		miniblog_move_cancelBtn = findViewById(R.id.miniBlogMoveActivity_llbtnback);
		miniblog_move_okBtn = findViewById(R.id.miniBlogMoveActivity_tvOk);
		miniblog_move_cancelBtn.setOnClickListener(listener);
		miniblog_move_okBtn.setOnClickListener(listener);
	}

	public void initData() {
		miniBlogTypeInfors = new ArrayList<MiniBlogType>();
		// An empty list is attached first so the screen shows at once while the types load.
		adapter = new MiniBlogSelectTypeListAdapter(this, miniBlogTypeInfors);
		list.setAdapter(adapter);
		if (miniBlogTypeInfors.size() == 0) {
			new Thread() {
				public void run() {
					try {
						// The fetched list replaces the field. Message 0 shows it, and message 1
						// reports a network error. Opened before any list was loaded (from the main
						// screen's publish menu), the types are loaded first.
						if (miniBlogDataManager.getMiniBlogTypeInfors().size() == 0) {
							miniBlogDataManager.refreshAllData();
						}
						miniBlogTypeInfors = miniBlogDataManager.getMiniBlogTypeInfors();
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The manager's type id is passed straight in as the adapter's item index, so here
				// a type id and a list position are the same number.
				adapter.setSelectedItemIndex(miniBlogDataManager.getTypeId());
				adapter.notifyRefresh(miniBlogTypeInfors);
				break;
			case 1:
				// Duration 0 is Toast.LENGTH_SHORT; the list stays empty.
				Toast.makeText(Activity_MiniBlog_SelectType.this.getApplicationContext(), "网络异常", 0).show();
				break;
			}
		}
	};

	public final class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.miniBlogMoveActivity_llbtnback:
				finish();
				break;
			case R.id.miniBlogMoveActivity_tvOk:
				// The adapter's selected position is saved as the type id, the reverse of the
				// mapping made when the list loaded, and the caller is told RESULT_OK.
				int selectedTypeId = adapter.getSelectedItemIndex();
				miniBlogDataManager.setTypeId(selectedTypeId);
				setResult(RESULT_OK);
				finish();
				break;

			}
		}
	}
}
