/*
 * Shows a course's catalogue as an expandable list of sections with their course hours, and opens
 * a text or video study page when an hour is tapped. loadOnlineInfo fetches the catalogue on a
 * worker thread and picks the first unfinished hour as MoocCourseHour.opMulu. It then messages the
 * handler, which calls setData to bind the adapter. The adapter reads the static dataLists
 * directly and stores each section's open state in its isCheck flag, which onActivityResult and
 * the group rows rely on. setData requires the host activity to be a MoocCourseActivity.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseHour;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocSection;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ScrollAbleFragment;

import java.util.List;

public class CourseDirectoryFragment extends ScrollAbleFragment {
	private MoocService dataServer;
	/**
	 * Set by setData; because it is an instance field, a recreated view rebinds the list already
	 * fetched instead of fetching again.
	 */
	private boolean isLoaded;
	private ListAniImageView flLoading;
	private MyExpandableListAdapter myAdapter;
	/**
	 * Static, so the catalogue outlives this fragment instance; initData reuses it without a fetch
	 * when MoocCourseActivity.isLast is set and the list is non-null.
	 */
	public static List<MoocSection> dataLists;
	private ExpandableListView elvContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mooc_fragment_course_directory,
				container, false);
		elvContent = (ExpandableListView) view.findViewById(R.id.elvContent);
		flLoading = (ListAniImageView) view.findViewById(R.id.flLoading);

		initData();
		return view;
	}

	/**
	 * Creates the service on every view creation. It then either binds the data already held or
	 * starts a background fetch that binds later through the handler.
	 */
	private void initData() {
		dataServer = new MoocService();
		if (isLoaded || (MoocCourseActivity.isLast && dataLists != null)) {
			setData();
		} else {
			loadOnlineInfo();
		}
	}

	/**
	 * Runs from initData directly or from the handler after a fetch. It hides the loading view,
	 * installs a fresh adapter over dataLists and then asks the host activity to update its study
	 * hour count.
	 */
	private void setData() {
		isLoaded = true;
		flLoading.setVisibility(View.GONE);
		myAdapter = new MyExpandableListAdapter();

		elvContent.setAdapter(myAdapter);
		// 点击课时，按类型打开图文或视频学习页面
		elvContent.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				MoocCourseHour moocCourseHour = dataLists.get(groupPosition)
						.getCourseHours().get(childPosition);
				// Recording the tapped hour as opMulu before launching makes it the row marked to
				// continue when the list is next drawn.
				MoocCourseHour.opMulu = moocCourseHour;
				// Flag 1 opens the text page; any other flag value opens the video page. Both use
				// request code 1, which onActivityResult checks.
				if (moocCourseHour.getFlag() == 1) {
					Intent intent = new Intent(getActivity(),
							MoocTextPlayActivity.class);
					intent.putExtra("infoId", moocCourseHour.getID());
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(),
							MoocVideoPlayActivity.class);
					intent.putExtra("infoId", moocCourseHour.getID());
					startActivityForResult(intent, 1);
				}
				return false;
			}
		});

		((MoocCourseActivity) getActivity()).setStudyHourNum();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The adapter registers no data-set observers, so toggling each group is what makes the
		// list rebind its rows with current data. The order keeps each group's state: an open
		// group (isCheck true) is collapsed then expanded and ends true again, and a closed group
		// is expanded then collapsed and ends false.
		if (requestCode == 1) {
			for (int i = 0; i < myAdapter.getGroupCount(); i++) {
				if (dataLists.get(i).isCheck()) {
					elvContent.collapseGroup(i);
					elvContent.expandGroup(i);
				} else {
					elvContent.expandGroup(i);
					elvContent.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * Receives the results of the worker thread in loadOnlineInfo, so the toast and setData run on
	 * this handler's thread rather than on the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("目录加载失败，请稍后重试",
						CourseDirectoryFragment.this.getActivity());
				break;
			case Global.REFRESHING_UI:
				// The fetch can finish after the fragment has left its activity; setData needs the
				// activity for its cast to MoocCourseActivity, so binding is skipped then.
				if (getActivity() != null) {
					setData();
				}
				break;
			default:
				break;
			}
		}
	};

	private void loadOnlineInfo() {
		new Thread() {
			public void run() {
				try {
					// Clearing opMulu first means no hour is marked to continue if the fetch fails
					// or every hour is finished.
					MoocCourseHour.opMulu = null;
					dataLists = dataServer.getCatalog(MoocCourseActivity.infoId);
					// A null result and any thrown exception both end in the same failure toast;
					// setData is not called, so the list stays unbound and the loading view stays
					// shown.
					if (dataLists == null) {
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					} else {
						// isOne ensures only the first unfinished hour in the whole catalogue
						// becomes opMulu. The break leaves only the inner loop, so without the
						// flag a later section could overwrite it. If every hour is finished,
						// opMulu stays null.
						boolean isOne = true;
						for (MoocSection moocSection : dataLists) {
							if (moocSection.getCourseHours() != null) {
								for (MoocCourseHour mch : moocSection
										.getCourseHours()) {
									if (mch.isIsFinish() == false && isOne) {
										isOne = false;
										MoocCourseHour.opMulu = mch;
										break;
									}
								}
							}
						}

						// Sent only after opMulu is chosen, so the first bind already draws the
						// continue marker.
						handler.sendEmptyMessage(Global.REFRESHING_UI);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			}
		}.start();
	}

	@Override
	public View getScrollableView() {
		return elvContent;
	}


	/**
	 * Reads the static dataLists on every call rather than holding its own copy; group positions
	 * index that list and child positions index each section's course hours.
	 */
	private class MyExpandableListAdapter implements ExpandableListAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return dataLists.get(groupPosition).getCourseHours()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			SecondViewHolder fcViewHolder;
			// Rows are recycled: the holder caches the four views on first inflation and is read
			// back from the tag afterwards.
			if (convertView == null) {
				fcViewHolder = new SecondViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.mooc_item_course_directory_two, null);
				fcViewHolder.mooc_item_tvNum = (TextView) convertView
						.findViewById(R.id.mooc_item_tvNum);
				fcViewHolder.mooc_item_ivIcon = (ImageView) convertView
						.findViewById(R.id.mooc_item_ivIcon);
				fcViewHolder.mooc_item_tvName = (TextView) convertView
						.findViewById(R.id.mooc_item_tvName);
				fcViewHolder.mooc_item_ivContinue = (ImageView) convertView
						.findViewById(R.id.mooc_item_ivContinue);

				convertView.setTag(fcViewHolder);
			} else {
				fcViewHolder = (SecondViewHolder) convertView.getTag();
			}
			MoocCourseHour mHour = dataLists.get(groupPosition)
					.getCourseHours().get(childPosition);
			// Numbers restart in each section and are zero-padded to two digits: childPosition 0
			// gives 01 and childPosition 11 gives 12.
			fcViewHolder.mooc_item_tvNum.setText(String.format("%02d",
					childPosition + 1));
			fcViewHolder.mooc_item_tvName.setText(mHour.getTitle());
			// Reset on every bind because a recycled row may still show the arrow from the hour
			// marked to continue.
			fcViewHolder.mooc_item_ivContinue.setVisibility(View.GONE);
			// Flag 1 gets text icons and any other flag gets video icons, as in onChildClick.
			// Unfinished hours use grayBlack and finished ones use grayText.
			if (mHour.getFlag() == 1) {
				if (!(mHour.isIsFinish())) {
					fcViewHolder.mooc_item_ivIcon
							.setImageResource(R.drawable.mooc_flag_textclick_before);
					fcViewHolder.mooc_item_tvName
							.setTextColor(getActivity().getResources()
									.getColor(R.color.grayBlack));
					fcViewHolder.mooc_item_tvNum
							.setTextColor(getActivity().getResources()
									.getColor(R.color.grayBlack));
				} else {
					fcViewHolder.mooc_item_ivIcon
							.setImageResource(R.drawable.mooc_flag_textclick_after);
					fcViewHolder.mooc_item_tvName
							.setTextColor(getActivity().getResources()
									.getColor(R.color.grayText));
					fcViewHolder.mooc_item_tvNum
							.setTextColor(getActivity().getResources()
									.getColor(R.color.grayText));
				}
				// Compared by identity, so only the exact object chosen in loadOnlineInfo or
				// tapped in onChildClick matches. A match overrides the finished state with the
				// continue icon, blue text and the arrow.
				if (mHour == MoocCourseHour.opMulu) {
					fcViewHolder.mooc_item_ivIcon
							.setImageResource(R.drawable.mooc_flag_textclick_continue);
					fcViewHolder.mooc_item_tvName
							.setTextColor(getActivity().getResources()
									.getColor(R.color.appTextBlue));
					fcViewHolder.mooc_item_tvNum
							.setTextColor(getActivity().getResources()
									.getColor(R.color.appTextBlue));
					fcViewHolder.mooc_item_ivContinue
							.setVisibility(View.VISIBLE);
				}
			} else {
				if (!(mHour.isIsFinish())) {
					fcViewHolder.mooc_item_ivIcon
							.setImageResource(R.drawable.mooc_flag_videoclick_before);
					fcViewHolder.mooc_item_tvName
							.setTextColor(getActivity().getResources()
									.getColor(R.color.grayBlack));
					fcViewHolder.mooc_item_tvNum
							.setTextColor(getActivity().getResources()
									.getColor(R.color.grayBlack));
				} else {
					fcViewHolder.mooc_item_ivIcon
							.setImageResource(R.drawable.mooc_flag_videoclick_after);
					fcViewHolder.mooc_item_tvName
							.setTextColor(getActivity().getResources()
									.getColor(R.color.grayText));
					fcViewHolder.mooc_item_tvNum
							.setTextColor(getActivity().getResources()
									.getColor(R.color.grayText));
				}
				if (mHour == MoocCourseHour.opMulu) {
					fcViewHolder.mooc_item_ivIcon
							.setImageResource(R.drawable.mooc_flag_videoclick_continue);
					fcViewHolder.mooc_item_tvName
							.setTextColor(getActivity().getResources()
									.getColor(R.color.appTextBlue));
					fcViewHolder.mooc_item_tvNum
							.setTextColor(getActivity().getResources()
									.getColor(R.color.appTextBlue));
					fcViewHolder.mooc_item_ivContinue
							.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A section with a null hour list counts as having no children rather than failing.
			return dataLists.get(groupPosition).getCourseHours() == null ? 0
					: dataLists.get(groupPosition).getCourseHours().size();
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return dataLists.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// Zero groups before the catalogue has loaded.
			return dataLists == null ? 0 : dataLists.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			FirstViewHolder fcViewHolder;
			if (convertView == null) {
				fcViewHolder = new FirstViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.mooc_item_course_directory_one, null);
				fcViewHolder.mooc_item_tvName = (TextView) convertView
						.findViewById(R.id.mooc_item_tvName);
				fcViewHolder.mooc_item_cbStatus = (ImageCheckBox) convertView
						.findViewById(R.id.mooc_item_cbStatus);
				convertView.setTag(fcViewHolder);
			} else {
				fcViewHolder = (FirstViewHolder) convertView.getTag();
			}
			MoocSection mSection = dataLists.get(groupPosition);
			// Section numbers are one-based: groupPosition 0 is passed to StringUtil.formatInteger
			// as 1.
			fcViewHolder.mooc_item_tvName.setText("第"
					+ StringUtil.formatInteger(groupPosition + 1) + "章节："
					+ mSection.getSectionTitle());
			// The check box mirrors isCheck, which onGroupExpanded and onGroupCollapsed keep equal
			// to the group's open state.
			if (mSection.isCheck()) {
				fcViewHolder.mooc_item_cbStatus.setCheck(true);
			} else {
				fcViewHolder.mooc_item_cbStatus.setCheck(false);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			// Keeps isCheck equal to whether the group is open; getGroupView draws it and
			// onActivityResult uses it to restore each group.
			dataLists.get(groupPosition).setCheck(false);
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			dataLists.get(groupPosition).setCheck(true);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		private final class FirstViewHolder {
			public TextView mooc_item_tvName;
			public ImageCheckBox mooc_item_cbStatus;
		}

		private final class SecondViewHolder {
			public TextView mooc_item_tvNum, mooc_item_tvName;
			public ImageView mooc_item_ivIcon, mooc_item_ivContinue;
		}
	}
}
