/*
 * Adapter for a grid of user head images. Each cell shows one UserInfo's image, decoded from its
 * local file path, and opens that user's page when tapped. refreshData swaps the list and redraws.
 * Cells are reused through a view holder stored in each view's tag.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RoundImageView;

import java.util.List;

public class BbsDetailAdapter extends BaseAdapter {

	private Context context;
	// 个人数据集合
	private List<UserInfo> userList;

	public BbsDetailAdapter(Context context, List<UserInfo> userList) {
		this.context = context;
		this.userList = userList;
	}

	/**
	 * 刷新数据
	 * 
	 * @param list
	 * @return void
	 */
	public void refreshData(List<UserInfo> list) {
		// The new list reference replaces the old one; a null list gives an empty grid through
		// getCount.
		this.userList = list;
		notifyDataSetChanged();
	}

	/**
	 * 放回数据数量
	 */
	public int getCount() {
		// A null list counts as zero cells.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LetterSendViewHolder viewholder;
		// A new cell is inflated only when there is no recycled view; later binds read the holder
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_item_bbs_detail_gradview, null);
			viewholder = new LetterSendViewHolder();
			viewholder.ivHeadImg = (RoundImageView) convertView
					.findViewById(R.id.bbs_detail_item_ivHeadImg);
			convertView.setTag(viewholder);
		} else {
			viewholder = (LetterSendViewHolder) convertView.getTag();
		}

		// 获取用户
		UserInfo uInfo = userList.get(position);

		// 显示个人数据
		viewholder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(uInfo
				.getHeadImgNavPath()));
		// 操作用户数据
		GlobalSet.setIntoIndex(viewholder.ivHeadImg, context,
				uInfo.getBravarioId());
		return convertView;
	}

	/**
	 * Holds the single round image view, so a reused cell skips findViewById.
	 */
	private class LetterSendViewHolder {
		RoundImageView ivHeadImg; // 头像
	}

}
