/*
 * Lists a course's notes page by page in a LoadingListView. initData binds an adapter over
 * dataLists and, on first creation, loads page 1; ListViewOPListener.onLoading, called by the list
 * view, asks for the next page. Each load runs getNote on a worker thread, then posts to the
 * handler to append entries, or to replace them for page 1, so the list only changes on the
 * handler's thread. isReading allows one load at a time, and nowLoadedPage tracks the last page
 * requested.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocUser;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingListView;
import com.bravario.worlducwechat.bravario.wechat.view.ScrollAbleFragment;

import java.util.ArrayList;
import java.util.List;

public class CourseNoteFragment extends ScrollAbleFragment {

	private ListAdapter adapter;
	private LoadingListView lvContent;
	private ListAniImageView flLoading;
	/**
	 * Kept per instance, so entries survive this fragment's view being recreated.
	 */
	private List<MoocUser> dataLists;
	private boolean isLoaded;
	private MoocService dataServer;
	/**
	 * True from the start of a load until its result is applied or it fails; loadInfo and
	 * onLoading both ignore requests while it is set.
	 */
	private boolean isReading = false;
	private int nowLoadedPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.mooc_fragment_course_questionnote, container, false);
		lvContent = (LoadingListView) view.findViewById(R.id.mooc_index_lvContent);
		flLoading = (ListAniImageView) view.findViewById(R.id.flLoading);

		lvContent.setOnListViewOPListener(new ListViewOPListener());

		initData();
		return view;
	}

	private void initData() {
		dataServer = new MoocService();
		if (dataLists == null)
			dataLists = new ArrayList<MoocUser>();
		adapter = new ListAdapter(getActivity(), dataLists,
				R.layout.mooc_item_course_question_note);
		lvContent.setAdapter(adapter);
		// A recreated view with data already loaded reuses the kept entries and only hides the
		// loading view; otherwise paging starts again at page 1.
		if (!isLoaded) {
			lvContent.setVisibility(View.VISIBLE);
			nowLoadedPage = 1;
			loadInfo(nowLoadedPage);
		} else {
			flLoading.setVisibility(View.GONE);
		}
	}

	private void loadInfo(final int page) {
		if (!isReading) {
			isReading = true;
			new Thread() {
				public void run() {
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// Rolls the page counter back so the next onLoading asks for the same page
						// again: a failed page 3 leaves nowLoadedPage at 2, which onLoading raises
						// to 3. A failed page 1 stays at 1.
						if (page > 1)
							nowLoadedPage = page - 1;
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
				}
			}.start();
		}
	}

	private void loadOnlineData(final int page) throws Exception {
		final List<MoocUser> newDatas = dataServer.getNote(page, MoocCourseActivity.infoId);
		// Checked right after the fetch, and the handler then hides the list's load bar. onLoading
		// also checks this flag, so no further page is requested.
		if (dataServer.isLoadingAll()) {
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Page 1 replaces the whole list, so reloading from the start does not duplicate
				// entries; later pages append.
				if (page == 1) {
					lvContent.setVisibility(View.VISIBLE);
					isLoaded = true;
					flLoading.setVisibility(View.GONE);
					dataLists.clear();
				}
				if (newDatas != null)
					dataLists.addAll(newDatas);
				adapter.onDataChange(dataLists);
				// Cleared only after the list is updated, so a new page cannot start before the
				// previous one is shown.
				isReading = false;
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("笔记加载失败，请稍后重试", CourseNoteFragment.this
						.getActivity());
				break;
			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View getScrollableView() {
		return lvContent;
	}

	private final class ListViewOPListener implements
			LoadingListView.OnListViewOPListener {
		@Override
		public void onLoading() {
			if (!dataServer.isLoadingAll() && !isReading) {
				lvContent.showLoadingView();
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}
	}

	private class ListAdapter extends CommonAdapter<MoocUser> {

		public ListAdapter(Context context, List<MoocUser> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, MoocUser data) {
			ImageView ivHeadImg = (ImageView) holder
					.getView(R.id.mooc_item_ivHeadImg);
			TextView tvName = (TextView) holder.getView(R.id.mooc_item_tvName);
			tvName.setText(data.getUserName());
			UserInfo.setNetHead(data.getHeadImg(), ivHeadImg);
			GlobalSet.setIntoIndex(tvName, mContext, data.getUserID());
			// The support count is shown in full-width brackets, for example 顶（5） for a count of
			// 5.
			holder.setText(
					R.id.mooc_item_tvTime,
					TimeTool.parseDateTimeLongToTimeNotSS(data.getTime()))
					.setText(R.id.mooc_item_tvContent, data.getContent())
					.setText(R.id.mooc_item_tvRight, "顶（" + data.getSupport() + "）");
		}
	}
}
