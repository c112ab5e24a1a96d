/*
 * Binds a list of searched users to list rows. Each row view is reused through a holder kept in
 * the view's tag. Callers either swap in a whole new list with refreshAll or empty the current one
 * with clearAll, and both tell the list to redraw. Each row shows the avatar, name, sex icon,
 * organisation name and a line made of the user's ID, type and area, all taken from one
 * SearchUserInfo.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.view.RoundImageView;

import java.io.File;
import java.util.List;

public class SearchOnlineUserAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so clearAll also empties the list the caller passed in; a
	 * null list gives a count of zero.
	 */
	private List<SearchUserInfo> datas;

	public SearchOnlineUserAdapter(Context context, List<SearchUserInfo> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}
	/**
	 * Replaces the reference rather than merging, so rows show exactly the new list after the
	 * redraw.
	 */
	public void refreshAll(List<SearchUserInfo> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
	public void clearAll() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder fSviewHolder = null;
		// Row views are inflated once and their child views looked up once; recycled views get the
		// holder back from their tag, which skips repeated findViewById calls.
		if (convertView == null) {
			fSviewHolder = new SearchViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friends_item_search_online, null);
			fSviewHolder.llBtnDetailsInfo = (LinearLayout) convertView
					.findViewById(R.id.friends_item_search_llBtnDetailsInfo);
			fSviewHolder.ivHeadImg = (RoundImageView) convertView
					.findViewById(R.id.friends_item_search_ivHeadImg);
			fSviewHolder.tvName = (TextView) convertView
					.findViewById(R.id.friends_item_search_tvName);
			fSviewHolder.ivSex = (ImageView) convertView
					.findViewById(R.id.friends_item_search_ivSex);
			fSviewHolder.tvEnterprise = (TextView) convertView
					.findViewById(R.id.friends_item_search_tvEnterprise);
			fSviewHolder.tvIDIdentityAddress = (TextView) convertView
					.findViewById(R.id.friends_item_search_tvIDIdentityAddress);
			fSviewHolder.border = convertView
					.findViewById(R.id.friends_item_search_border);
			convertView.setTag(fSviewHolder);
		} else {
			fSviewHolder = (SearchViewHolder) convertView.getTag();
		}

		SearchUserInfo user = datas.get(position);
		// The details area is wired with this row's user id on every bind, so a recycled row never
		// keeps the previous user's id.
		GlobalSet.setIntoIndex(fSviewHolder.llBtnDetailsInfo, context,
				user.getBravarioId());
		String navPath = user.getHeadImgNavPath();
		// The default path is matched against the shared constant, so the common drawable is
		// reused instead of decoding a file.
		if (navPath.equals(Global.DEFAULT_HEADIMG_PATH)) {
			fSviewHolder.ivHeadImg
					.setImageDrawable(Global.DEFAULT_HEADIMG_DRAWABLE);
		} else {
			// 加载本地图片
			File file = new File(navPath);
			// A path pointing at a missing file also falls back to the default drawable, so a
			// recycled row never keeps another user's picture.
			if (file.exists()) {
				Bitmap imgBitmap = BitmapFactory.decodeFile(navPath);
				fSviewHolder.ivHeadImg.setImageBitmap(imgBitmap);
			} else {
				fSviewHolder.ivHeadImg
						.setImageDrawable(Global.DEFAULT_HEADIMG_DRAWABLE);
			}
		}
		fSviewHolder.tvName.setText(user.getNickname());
		// SearchService turns the server flag into 男 or 女, so contains picks the male or female
		// icon.
		if (!StringUtil.isEmpty(user.getSex())) {
			if (user.getSex().contains("男")) {
				fSviewHolder.ivSex.setImageResource(R.drawable.global_flag_sexman);
			} else if (user.getSex().contains("女")) {
				fSviewHolder.ivSex.setImageResource(R.drawable.global_flag_sexwoman);
			}
		}
		fSviewHolder.tvEnterprise.setText(user.getEuserName());
		// The ID, type and area are joined with spaces, but province and city are joined directly:
		// id 42, type "Person", province "A" and city "B" give "ID:42 Person AB".
		fSviewHolder.tvIDIdentityAddress.setText("ID:"
				+ user.getBravarioId() + " " + user.getType() + " "
				+ user.getProvince() + user.getCity());
		return convertView;
	}

	/**
	 * Caches the child views of one row so rebinding only sets their content.
	 */
	private final class SearchViewHolder {
		public LinearLayout llBtnDetailsInfo;
		public RoundImageView ivHeadImg;
		public TextView tvName;
		public ImageView ivSex;
		public TextView tvEnterprise;
		public TextView tvIDIdentityAddress;
		public View border;
	}

}
