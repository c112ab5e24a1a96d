/*
 * Shows a list of SimpleModel names in a popup. When an item is tapped, it passes that item's name
 * and id to the registered OnColumnsClickListener and then closes. Only the two-argument
 * constructor stores the data and calls init, which builds the content view, the adapter and the
 * item click handler. The one-argument constructor leaves the list, adapter and handler unset. The
 * listener must be set before the first tap, because the click handler calls it without a null
 * check.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.model.SimpleModel;

import java.util.List;

/**
 * 点击选择栏目，弹出popupwindow
 * 
 * 
 */
public class SimplePopupWindow extends PopupWindow {
	private List<SimpleModel> datas;// 填充数据
	private ListView lvContent;
	private ListAdapter listAdapter;
	private OnColumnsClickListener onColumnsClickListener;

	public SimplePopupWindow(Context context) {
		super(context);
	}

	public SimplePopupWindow(Context context, List<SimpleModel> datas) {
		super(context);
		this.datas = datas;
		init(context);
	}
	/**
	 * 初始化PopupWindow
	 * 
	 * @param ctx
	 * @return void
	 */
	private void init(Context ctx) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(ctx).inflate(
				R.layout.exam_view_popup_question, null);

		setContentView(contentView);
		// 设置SelectPicPopupWindow弹出窗体可点击
		setFocusable(true);
		// The width is half the screen's pixel width; multiplying before the integer division
		// keeps precision, e.g. 1080 * 4 = 4320, 4320 / 8 = 540.
		setWidth(PhoneInfo.getPixelWidth() * 4 / 8);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		// A transparent background drawable is set, so outside touches and the back key dismiss
		// the window on every platform version.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		lvContent = (ListView) contentView
				.findViewById(R.id.exam_popup_lvContent);
		listAdapter = new ListAdapter(ctx, datas,
				R.layout.exam_view_item_popup_question);
		lvContent.setAdapter(listAdapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns the adapter's item for the tapped row, which is always
				// a SimpleModel here.
				SimpleModel eqp = (SimpleModel) parent
						.getItemAtPosition(position);
				// The listener is notified before dismiss, so it sees the choice while the popup
				// is still showing.
				onColumnsClickListener.onColumnsClick(eqp.getName(),
						eqp.getId());
				dismiss();
			}
		});
	}

	/**
	 * Binds each SimpleModel to the item layout by writing only its name into the column name
	 * TextView.
	 */
	private class ListAdapter extends CommonAdapter<SimpleModel> {

		public ListAdapter(Context context, List<SimpleModel> pDatas,
				int reLayoutId) {
			super(context, pDatas, reLayoutId);
		}

		@Override
		public void convert(ViewHolder holder, SimpleModel data) {
			TextView tvName = (TextView) holder
					.getView(R.id.popup_item_tvColumnName);
			tvName.setText(data.getName());
		}

	}

	/**
	 * 通知数据改变
	 * 
	 * @return void
	 */
	public void notifiData() {
		// Redraws the list from the adapter's data. It works only on popups built with the data
		// list, because only that constructor creates the adapter.
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 栏目点击事件
	 */
	public interface OnColumnsClickListener {
		public void onColumnsClick(String columns, int columnsId);
	}

	/**
	 * 取得点击栏目事件
	 */
	public void setOnColumnsClickListener(
			OnColumnsClickListener onColumnsClickListener) {
		this.onColumnsClickListener = onColumnsClickListener;
	}

}
