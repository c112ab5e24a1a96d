/*
 * Supplies the recipient grid used when sending a private letter, where each cell shows a round
 * head image, a name cut to three characters and a flag image. getView inflates the cell layout
 * only when no recycled view is passed in, and it keeps the child views in a holder stored as the
 * view's tag, so later calls only rebind data. The adapter keeps the list it was given rather than
 * a copy of it.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RoundImageView;

import java.util.List;

/**
 * 发送私信时的收信人网格适配器
 */
public class LetterSendAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfo> userList;

	public LetterSendAdapter(Context context, List<UserInfo> userList) {
		this.context = context;
		this.userList = userList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells; getItem and getView index the
		// list without this check.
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
		LetterSendViewHolder viewholder = null;
		// A recycled view already carries its holder as a tag, so only a fresh view is inflated
		// and searched with findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_item_letter_sendletter_gradview, null);
			viewholder = new LetterSendViewHolder();
			viewholder.ivHeadImg = (RoundImageView) convertView
					.findViewById(R.id.sendletter_item_ivHeadImg);
			viewholder.tvName = (TextView) convertView
					.findViewById(R.id.sendletter_item_tvName);
			viewholder.ivFlag = (ImageView) convertView
					.findViewById(R.id.sendletter_item_ivFlag);
			convertView.setTag(viewholder);
		} else {
			viewholder = (LetterSendViewHolder) convertView.getTag();
		}
		UserInfo uInfo = userList.get(position);
		// A user with BravarioId 1 stands for the add-recipient cell: it shows the selector image
		// and hides the flag.
		if (uInfo.getBravarioId() == 1) {
			viewholder.ivHeadImg
					.setImageResource(R.drawable.notice_letter_addsenduser_selector);
			viewholder.ivFlag.setVisibility(View.INVISIBLE);
		} else {
			viewholder.ivHeadImg.setImageBitmap(BitmapFactory
					.decodeFile(uInfo.getHeadImgNavPath()));
			viewholder.ivFlag.setVisibility(View.VISIBLE);
		}
		String name = uInfo.getNickname();
		// A longer nickname keeps only its first three characters, e.g. a five-character name
		// shows as its first three; names of three or fewer pass unchanged.
		if (name.length() > 3) {
			name = name.substring(0, 3);
		}
		viewholder.tvName.setText(name);
		return convertView;
	}

	/**
	 * Holds the three child views of one cell so that binding a recycled cell skips the view
	 * lookups.
	 */
	private class LetterSendViewHolder {
		RoundImageView ivHeadImg;
		TextView tvName;
		ImageView ivFlag;
	}
}
