/*
 * Draws each friend row: a head image from a local file, or the default image with a download
 * queued, plus a letter header on the first row of each letter group, a check flag from isSelect
 * and the remark name. The activity swaps the shown list through onDataChange. The letter headers
 * use the position map that the activity and side bar also read.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.PinYinUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import java.io.File;
import java.util.List;

public class SelectUserAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FriendInfo> friendInfos;
	private SparseArray<String> lettersPosition;

	public SelectUserAdapter(Context mContext, List<FriendInfo> friendInfos, SparseArray<String> lettersPosition) {
		this.friendInfos = friendInfos;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lettersPosition = lettersPosition;
	}

	/**
	 * Replaces the list reference without copying and redraws; in search mode this is the
	 * activity's reused search buffer.
	 */
	public void onDataChange(List<FriendInfo> data) {
		this.friendInfos = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return friendInfos == null ? 0 : friendInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return friendInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectUserViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new SelectUserViewHolder();
			convertView = inflater.inflate(R.layout.friends_item_selectuser, null);
			viewHolder.ivFlag = (ImageView) convertView.findViewById(R.id.item_selectuser_ivFlag);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.item_selectuser_tvLetter);
			viewHolder.border = convertView.findViewById(R.id.item_selectuser_border);
			viewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.item_selectuser_ivHeadImg);
			viewHolder.tvRemarkName = (TextView) convertView.findViewById(R.id.item_selectuser_tvRemarkName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectUserViewHolder) convertView.getTag();
		}

		FriendInfo fInfo = friendInfos.get(position);
		String netPath = fInfo.getHeadImgNavPath();
		File file = new File(netPath);
		// 头像加载逻辑，如果文件存在且不是默认头像，设置头像，否则设置默认头像
		if (file.exists() && !netPath.equals(Global.DEFAULT_HEADIMG_PATH)) {
			viewHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(netPath));
		} else {
			viewHolder.ivHeadImg.setImageDrawable(Global.DEFAULT_HEADIMG_DRAWABLE);
			// 保证默认头像不执行异步下载
			if (!netPath.equals(Global.DEFAULT_HEADIMG_PATH)) {
				FriendHeadImgDownloader.getInstance().addDownFriend(fInfo);
			}
		}

		// The short pinyin's first letter, in upper case, is looked up in the side bar's alphabet
		// and then in lettersPosition. The header shows only on the row mapped to that letter:
		// with 0→"A" and 5→"B", row 5 shows "B" and hides the border, and row 6 shows the border.
		String sortStr = PinYinUtil.getAlphaToUpperCase(fInfo.getrNamePYShort());
		String letter = SideBar.alphabet.get(SideBar.alphabet.indexOf(sortStr));
		
		int indexLetter = lettersPosition.indexOfValue(letter);
		int keyPosition = lettersPosition.keyAt(indexLetter);
		if (keyPosition == position) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(sortStr);
			viewHolder.border.setVisibility(View.GONE);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.border.setVisibility(View.VISIBLE);
		}
		
		// The flag image follows the isSelect flag on the shared FriendInfo, which the activity
		// toggles.
		if (fInfo.isSelect()) {
			viewHolder.ivFlag.setImageResource(R.drawable.fileselect_flag_select2);
		} else {
			viewHolder.ivFlag.setImageResource(R.drawable.fileselect_flag_select);
		}

		viewHolder.tvRemarkName.setText(fInfo.getRemarkName());

		return convertView;
	}

	/**
	 * Caches each row's child views so that recycled rows skip findViewById.
	 */
	public final class SelectUserViewHolder {
		public ImageView ivFlag;
		public TextView tvLetter;
		public View border;
		public ImageView ivHeadImg;
		public TextView tvRemarkName;
	}
}
