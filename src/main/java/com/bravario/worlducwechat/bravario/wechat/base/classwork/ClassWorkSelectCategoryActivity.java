/*
 * Lists homework categories for picking and lets the user create new ones on the server.
 * Categories load on a worker thread through ClassWorkService into the static datas list, and
 * handler.post applies the results on the main thread, putting an id-0 placeholder entry first.
 * Tapping a row finishes with result code 15 and the chosen ClassWorkCategory under "category".
 * postData creates a category and appends it to datas only when the server returns a positive id.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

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
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkCategory;
import com.bravario.worlducwechat.bravario.wechat.view.EditFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;

import java.util.List;

public class ClassWorkSelectCategoryActivity extends Activity {
	private ClassWorkService cwService = new ClassWorkService();
	private ListView lvContent;
	/**
	 * Static, so it outlives the activity. A second visit shows the previous list at once while
	 * getData fetches and replaces it, and on the first visit the adapter starts with null.
	 */
	private static List<ClassWorkCategory> datas;
	private Adapter adapter;
	private LinearLayout llbtnBack, llbtnMore;
	private TextView tvTitle;
	private ListAniImageView flLoading;
	/**
	 * Created on the main thread, so every Runnable posted from the worker threads touches the
	 * views there.
	 */
	private Handler handler = new Handler();

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_selection);
		initView();
	}

	private void initView() {
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvContent = (ListView) findViewById(R.id.lvContent);

		adapter = new Adapter(this, datas, R.layout.activity_selection_item);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ClassWorkCategory cw = (ClassWorkCategory) parent
						.getItemAtPosition(position);
				Intent data = new Intent();
				data.putExtra("category", cw);
				// The caller receives result code 15 rather than RESULT_OK, with the category as
				// an extra.
				setResult(15, data);
				finish();
			}
		});

		flLoading = (ListAniImageView) findViewById(R.id.flLoading);

		ClickListener listener = new ClickListener();
		llbtnBack.setOnClickListener(listener);
		llbtnMore.setOnClickListener(listener);

		tvTitle.setText("请选择分类");

		// A cached list hides the loading view right away, yet getData still runs to refresh it.
		if (datas != null) {
			flLoading.setVisibility(View.GONE);
		}
		getData();
	}

	private class ClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.llbtnBack:
					finish();
					break;
				case R.id.llbtnMore:
					final EditFormDialog eDialog = new EditFormDialog(ClassWorkSelectCategoryActivity.this);
					eDialog.setFormTitle("新建分类")
							.setTextHint("请输入分类名称")
							.setOnBtnCommitClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The dialog text is sent as is, with no check here for empty
									// input.
									postData(eDialog.getContent());
									eDialog.dismiss();
								}
							}).show();
					break;

				default:
					break;
			}
		}

	}

	private class Adapter extends CommonAdapter<ClassWorkCategory> {

		public Adapter(Context context, List<ClassWorkCategory> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, ClassWorkCategory data) {
			holder.setText(R.id.activity_item_tvName, data.getClassname());
		}

	}

	public void getData() {
		new Thread() {
			public void run() {
				try {
					// A null result is turned into an exception so that it takes the same toast
					// path as a network failure.
					datas = cwService.getClassWorkClasses();
					if (datas == null) throw new Exception("分类读取失败");
					handler.post(new Runnable() {
						public void run() {
							// The id-0 entry is inserted at index 0 of the list just fetched, on
							// the main thread before the adapter is refreshed.
							ClassWorkCategory notcw = new ClassWorkCategory();
							notcw.setId(0);
							notcw.setClassname("未分类");
							datas.add(0, notcw);
							adapter.onDataChange(datas);
							flLoading.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							flLoading.setVisibility(View.GONE);
							ToastTool.showToast("网络异常，请稍候尝试", ClassWorkSelectCategoryActivity.this);
						}
					});
				}
			}
		}.start();
	}

	public void postData(final String name) {
		new Thread() {
			public void run() {
				// It stays -1 if the call throws, and any id of 0 or below leads to the failure
				// toast.
				int id = -1;
				try {
					id = cwService.postClassWorkClasses(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (id > 0 && datas != null) {
					final ClassWorkCategory newc = new ClassWorkCategory();
					newc.setId(id);
					newc.setClassname(name);
					// Appended on the main thread, where the adapter reads datas; a
					// failed load leaves no list, and the failure toast is shown instead.
					handler.post(new Runnable() {
						public void run() {
							// The new category goes to the end, after the placeholder and the
							// fetched entries.
							datas.add(newc);
							adapter.onDataChange(datas);
							ToastTool.showToast("新建分类成功！",
									ClassWorkSelectCategoryActivity.this);
						}
					});
				} else {
					handler.post(new Runnable() {
						public void run() {
							ToastTool.showToast("网络异常，请稍候尝试", ClassWorkSelectCategoryActivity.this);
						}
					});
				}
			}
		}.start();
	}

}
