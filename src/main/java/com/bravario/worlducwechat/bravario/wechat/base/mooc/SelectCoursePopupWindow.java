/*
 * Shows a two-level course category picker as a popup covering three quarters of the screen
 * height. initData changes the given list in place: every category gets an all-items child at the
 * front, and a new first category with a single newest-items child is inserted. Tapping a
 * first-level row loads its children into the second list. Tapping a second-level row reports both
 * IDs and both names to the registered listener and closes the popup. The positions fields drive
 * the highlight in the first list and the check marker in the second list.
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
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocClassify;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocClassifyChild;

import java.util.ArrayList;
import java.util.List;

public class SelectCoursePopupWindow extends PopupWindow {
	private List<MoocClassify> datas;
	private ListView lvOneLevel;// 一级分类控件
	private ListView lvTwoLevel;// 二级分类控件
	private OneLevelAdapter oneAdapter;// 一级分类适配器
	private TwoLevelAdapter twoAdapter;// 二级分类适配器
	private int oneLevelPosition = 0;// 一级分类选中Item位置
	private int twoLevelPosition = 0;// 二级分类选中Item位置
	/**
	 * Holds the first-level position at which the last second-level pick was made; the check
	 * marker is shown only while the same first-level row is being browsed.
	 */
	private int oldOneLevelPosition = 0;

	private MoocClassify nowSelectEtType;// 当前选择的一级搜索条件

	public SelectCoursePopupWindow(Context context) {
		super(context);
	}

	/** 初始化类型分类数据并赋值 **/
	public SelectCoursePopupWindow(Context context, List<MoocClassify> datas) {
		super(context);
		initData(datas);
		init(context);
	}

	/**
	 * 数据源发送改变刷新界面,自动选中一级第一项,二级第一项
	 */
	public void notifyAllData() {
		// Needs datas to be non-empty; after initData it always is, because a first category is
		// inserted.
		oneAdapter.onDataChange(datas);
		twoAdapter.onDataChange(datas.get(0).getChild());
		oneLevelPosition = 0;
		twoLevelPosition = 0;
		nowSelectEtType = datas.get(0);
		lvOneLevel.setSelection(0);
		lvTwoLevel.setSelection(0);
	}

	/** 初始化分类数据，已经添加全部和最新 **/
	public void initData(List<MoocClassify> datas) {
		this.datas = datas;
		// Each child list gets an entry with ID 0 at index 0, so every second-level list starts
		// with the all-items option.
		for (MoocClassify moocClassify : datas) {
			MoocClassifyChild tInfo = new MoocClassifyChild(0, "全部");
			moocClassify.getChild().add(0, tInfo);
		}
		MoocClassifyChild tInfo = new MoocClassifyChild(0, "最新");
		List<MoocClassifyChild> allChilds = new ArrayList<MoocClassifyChild>();
		allChilds.add(tInfo);
		datas.add(0, new MoocClassify(0, "全部课程", allChilds));
		nowSelectEtType = datas.get(0);
	}

	/** 初始化操作 进行绑定ListView与Adapter **/
	@SuppressWarnings("deprecation")
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.mooc_view_popup_course, null);
		setContentView(view);
		setFocusable(true);

		// The height is three quarters of the screen, e.g. 1920 px gives 1440 px. The transparent
		// background is set together with outside-touchable so that taps outside the popup can
		// close it.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(PhoneInfo.getPixelHeight() * 3 / 4);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		lvOneLevel = (ListView) view.findViewById(R.id.exam_popup_lvOneLevel);
		lvTwoLevel = (ListView) view.findViewById(R.id.exam_popup_lvTwoLevel);

		oneAdapter = new OneLevelAdapter(context, datas,
				R.layout.exam_view_item_popup_search_onelevel);
		twoAdapter = new TwoLevelAdapter(context, datas.get(0).getChild(),
				R.layout.exam_view_item_popup_search_twolevel);

		lvOneLevel.setAdapter(oneAdapter);
		lvTwoLevel.setAdapter(twoAdapter);

		lvOneLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				oneLevelPosition = position;
				oneAdapter.notifyDataSetChanged();
				nowSelectEtType = datas.get(position);// 一级列表点击当前条目赋值给要操作的一级类型
				// A category with null children resets twoLevelPosition to 0 and doesn't reload
				// the second list.
				if (nowSelectEtType.getChild() == null) {// 判断二级是否有数据
					twoLevelPosition = 0;
				} else {
					twoAdapter.onDataChange(nowSelectEtType.getChild());
					lvTwoLevel.setSelection(0);// 滚到二级列表顶部
				}
			}
		});

		lvTwoLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes nowSelectEtType's child list, which is the list the second
				// adapter was last given.
				MoocClassifyChild child = nowSelectEtType.getChild().get(
						position);
				twoLevelPosition = position;
				// Remembers which first-level row this pick belongs to, e.g. picking child 2 under
				// row 1 sets it to 1. Browsing row 3 then hides every marker, and returning to row
				// 1 shows the marker on child 2 again.
				oldOneLevelPosition = oneLevelPosition;
				twoAdapter.notifyDataSetChanged();// 刷新二级列表的选中标记
				// setOnColumnsClickListener must have been called before any second-level tap,
				// because the listener is called without a null check.
				onColumnsClickListener.onTwoLevelColumnsClick(
						nowSelectEtType.getID(), child.getID(),
						nowSelectEtType.getClassifyName(),
						child.getClassifyName());
				dismiss();
			}
		});
	}

	/** 栏目选择的接口 **/
	public interface OnColumnsClickListener {
		public void onTwoLevelColumnsClick(int parentID, int childID,
				String parentName, String childName);// parentID一级ID,childID二级ID,parentName一级名字,childName二级名字
	}

	public void setOnColumnsClickListener(
			OnColumnsClickListener onColumnsClickListener) {
		this.onColumnsClickListener = onColumnsClickListener;
	}

	private OnColumnsClickListener onColumnsClickListener;

	/** 参加一级条件继承的布局样式进行显示 **/
	private class OneLevelAdapter extends CommonAdapter<MoocClassify> {

		public OneLevelAdapter(Context context, List<MoocClassify> data,
				int layoutId) {
			super(context, data, layoutId);
		}

		public void convert(ViewHolder holder, final MoocClassify data) {
			TextView tvName = (TextView) holder
					.getView(R.id.popup_item_tvColumnName);
			tvName.setText(data.getClassifyName());
			// Only the row at oneLevelPosition gets the solid highlight colour; the other rows use
			// the pressable selector.
			if (holder.getPostion() == oneLevelPosition) {
				tvName.setBackgroundColor(mContext.getResources().getColor(
						R.color.whiteGary));
			} else {
				tvName.setBackgroundResource(R.drawable.global_blockaction_white_selector);
			}
		}
	}

	/** 二级条件继承的布局样式进行显示 **/
	private class TwoLevelAdapter extends CommonAdapter<MoocClassifyChild> {

		public TwoLevelAdapter(Context context, List<MoocClassifyChild> data,
				int layoutId) {
			super(context, data, layoutId);
		}

		public void convert(ViewHolder holder, final MoocClassifyChild data) {
			TextView tvName = (TextView) holder
					.getView(R.id.popup_item_tvColumnName);
			tvName.setText(data.getClassifyName());

			if (oldOneLevelPosition == oneLevelPosition) {
				if (holder.getPostion() == twoLevelPosition) {
					holder.setVisible(R.id.popup_item_ivHeadImg, View.VISIBLE);
				} else {
					holder.setVisible(R.id.popup_item_ivHeadImg, View.INVISIBLE);
				}
			} else {
				holder.setVisible(R.id.popup_item_ivHeadImg, View.INVISIBLE);
			}
		}
	}
}
