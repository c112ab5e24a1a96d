/*
 * Lists the mini blogs of the user whose page is being viewed, one row per blog with that user's
 * avatar and nickname, the time, HTML content, type name and comment count. The type name is
 * looked up in the type list passed in together with the blogs. Tapping a row opens the comment
 * screen for that blog for a result.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FaceImageGetter;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlog;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class OtherMiniBlogListAdapter extends BaseAdapter {

	List<MiniBlog> miniBlogs;
	LayoutInflater mInflater;
	/**
	 * Taken once in the constructor from getNowLookUserInfo, so every row shows the same author
	 * even if that user changes later.
	 */
	private UserInfo mUserInfo;
	UserManager userManager;
	List<MiniBlogType> mBlogTypes;
	Context context;
	FaceImageGetter imageGetter;
	Handler handler;

	public OtherMiniBlogListAdapter(Context context, Handler handler) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		miniBlogs = new ArrayList<MiniBlog>();
		this.handler = handler;
		mUserInfo = UserManager.getInstance().getNowLookUserInfo();
		mBlogTypes = new ArrayList<MiniBlogType>();
		imageGetter = new FaceImageGetter(context);
		this.context = context;
	}

	public void clearData() {
		miniBlogs.clear();
		notifyDataSetChanged();
	}

	/**
	 * Keeps the given lists by reference; blogs are matched to types by typeId while binding.
	 */
	public void refreshData(List<MiniBlog> blogs, List<MiniBlogType> blogTypes) {
		this.miniBlogs = blogs;
		this.mBlogTypes = blogTypes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return miniBlogs == null ? 0 : miniBlogs.size();
	}

	@Override
	public Object getItem(int position) {
		return miniBlogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One listener is shared by all rows; it finds the blog from the tag on the row's type view,
	 * set in initView.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View typeView = v.findViewById(R.id.miniblogListItem_tvType);
			MiniBlog blog = (MiniBlog) typeView.getTag();
			// The context is cast to OtherActivity_MiniBlog_Main, so this adapter only works
			// inside that screen; the request code is 0.
			Intent intent = new Intent(context, OtherActivity_MiniBlog_Comments.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("miniBlog", blog);
			intent.putExtras(bundle);
			((OtherActivity_MiniBlog_Main) context).startActivityForResult(intent, 0);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.miniblog_item_list, null);

			holder = new viewHolder();
			holder.miniblog_headImage = ((ImageView) convertView.findViewById(R.id.miniblogListItem_imgHead));
			holder.miniblog_author = ((TextView) convertView.findViewById(R.id.minibloglistItem_tvAuthor));
			holder.miniblog_date = ((TextView) convertView.findViewById(R.id.miniblogListItem_tvDate));
			holder.miniblog_textContent = (TextView) convertView.findViewById(R.id.miniblogListItem_tvContent);
			holder.miniblog_type = ((TextView) convertView.findViewById(R.id.miniblogListItem_tvType));
			holder.miniblog_commentNum = ((TextView) convertView.findViewById(R.id.miniblogListItem_tVCommentNum));
			holder.tobBorder = convertView.findViewById(R.id.topBorder);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		MiniBlog miniBlogInfor = miniBlogs.get(position);
		// The last matching type wins; if no type has the blog's id, the name stays null.
		String typeName = null;
		for (MiniBlogType typeInfor : mBlogTypes) {
			if (typeInfor.getTypeId() == miniBlogInfor.getTypeId())
				typeName = typeInfor.getTypeName();
		}
		initView(holder, miniBlogInfor, typeName);
		// The first row hides its top border, so no divider appears above the list.
		if (position == 0) {
			holder.tobBorder.setVisibility(View.GONE);
		} else {
			holder.tobBorder.setVisibility(View.VISIBLE);
		}
		convertView.setOnClickListener(clickListener);
		return convertView;
	}

	private final class viewHolder {

		ImageView miniblog_headImage;
		TextView miniblog_author;
		TextView miniblog_date;
		TextView miniblog_textContent;
		TextView miniblog_type;
		TextView miniblog_commentNum;
		View tobBorder;
	}

	private void initView(viewHolder holder, MiniBlog miniBlogInfor, String typeName) {
		// A cached head bitmap is preferred; otherwise the image is decoded from the stored file
		// path on each bind.
		if (mUserInfo.getHeadBitmap() != null)
			holder.miniblog_headImage.setImageBitmap(mUserInfo.getHeadBitmap());
		else
			holder.miniblog_headImage.setImageBitmap(BitmapFactory.decodeFile(mUserInfo.getHeadImgNavPath()));
		holder.miniblog_author.setText(mUserInfo.getNickname());
		String date = TimeTool.getTimeNotss(miniBlogInfor.getPosttime());
		holder.miniblog_date.setText(date);
		holder.miniblog_textContent.setText(Html.fromHtml(miniBlogInfor.getContent(), imageGetter, null));
		holder.miniblog_type.setText(typeName);
		// This tag is what the row click listener reads back.
		holder.miniblog_type.setTag(miniBlogInfor);
		holder.miniblog_commentNum.setText(miniBlogInfor.getCommentCount() + "评论");
	}
}
