/*
 * Popup list of question parts, each shown as a number in brackets followed by the part's name and
 * its done/total counts. Tapping a row sends the listener either the bare name (MODE_FINISH) or
 * the same full label (any other mode), together with the row position, and then closes the popup.
 * Callers change the list they passed in and then call notifiData to redraw it.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;

import java.util.List;

/**
 * 题型选择 popup 窗口
 */
public class QuestionPopupWindow extends PopupWindow {

	public static final int MODE_FINISH = 0;// 完成
	public static final int MODE_NEEDFINISH = 1;// 选题

	/**
	 * numStr has six labels, so both the rows and the click handler use an Arabic number from the
	 * seventh question part on.
	 */
	private String[] numStr = { "一", "二", "三", "四", "五", "六" };
	private ListView lvContent;
	private List<ExamQuestionPart> datas;
	private ListAdapter listAdapter;
	private int mode;// 模式，0完成自测下拉，1选题下拉
	/**
	 * 列点击事件接口回调
	 */
	private OnColumnsClickListener onColumnsClickListener;

	/**
	 * Does not call init, so the popup built this way has no content view or list.
	 */
	public QuestionPopupWindow(Context mContext) {
		super(mContext);
	}

	/**
	 * The list given here is shared with the adapter, so later changes to it show after
	 * notifiData.
	 */
	public QuestionPopupWindow(Context mContext, List<ExamQuestionPart> datas, int mode) {
		super(mContext);
		this.datas = datas;
		this.mode = mode;
		init(mContext);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.exam_view_popup_question, null);
		setContentView(view);
		setFocusable(true);
		// Half the screen width in pixels; on a 1080-pixel-wide screen the popup is 540 wide.
		setWidth(PhoneInfo.getPixelWidth() * 4 / 8);
		setHeight(LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		lvContent = (ListView) view.findViewById(R.id.exam_popup_lvContent);
		listAdapter = new ListAdapter(context, datas, R.layout.exam_view_item_popup_question);
		lvContent.setAdapter(listAdapter);
		lvContent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long index) {
				ExamQuestionPart eqp = (ExamQuestionPart) adapterView.getItemAtPosition(position);
				// In finish mode the listener gets only the name; in other modes it gets the same
				// label the row shows.
				if (mode == MODE_FINISH) {
					onColumnsClickListener.onColumnsClick(eqp.getName(), position);
				} else {
					String num = position < numStr.length ? numStr[position] : String.valueOf(position + 1);
					String startStr = "[" + num + "] " + eqp.getName() + eqp.getQuestion_done() + "/"
							+ eqp.getQuestion_count();
					onColumnsClickListener.onColumnsClick(startStr, position);
				}
				dismiss();
			}
		});
	}

	public void notifiData() {
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 内部类：列表适配器
	 */
	private class ListAdapter extends CommonAdapter<ExamQuestionPart> {
		public ListAdapter(Context context, List<ExamQuestionPart> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, ExamQuestionPart data) {
			TextView tvName = (TextView) holder.getView(R.id.popup_item_tvColumnName);
			// For row 0 with name "A", 3 done and 10 total, the text is "[一] A3/10", since nothing
			// separates the name from the done count.
			String num = holder.getPostion() < numStr.length ? numStr[holder.getPostion()] : String.valueOf(holder.getPostion() + 1);
			tvName.setText("[" + num + "] " + data.getName() + data.getQuestion_done() + "/"
					+ data.getQuestion_count());
		}
	}

	/**
	 * 响应点击事件的回调接口
	 */
	public void setOnColumnsClickListener(OnColumnsClickListener onColumnsClickListener) {
		// Must be set before any row is clicked, because the click handler calls it directly.
		this.onColumnsClickListener = onColumnsClickListener;
	}

	public interface OnColumnsClickListener {
		public void onColumnsClick(String name, int position);
	}
}
