/*
 * Lists the blog categories with the number of posts in each, starting with a made-up "全部微博" entry
 * whose id is -1 and whose count is the total of the rest. Tapping a row sends a message with
 * what=6 and the type id under the key "typeID" to the handler given at construction.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;

import java.util.ArrayList;
import java.util.List;

public class OtherMiniBlogTypeListAdapter extends BaseAdapter {

	/**
	 * Replaced as a new list by setData, so the caller's list is never changed here.
	 */
	private List<MiniBlogType> mBlogTypes;
	LayoutInflater mInflater;
	private Handler handler;

	@Override
	public int getCount() {
		return mBlogTypes.size();
	}

	@Override
	public Object getItem(int position) {

		return mBlogTypes.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public OtherMiniBlogTypeListAdapter(Context context, Handler handler) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBlogTypes = new ArrayList<MiniBlogType>();
		this.handler = handler;
	}

	public void refreshData(List<MiniBlogType> miniBlogTypes) {
		setData(miniBlogTypes);
		notifyDataSetChanged();
	}

	/**
	 * The type id comes from the tag set in initView on the name view; -1 means the all-types
	 * entry.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View typeNameView = v.findViewById(R.id.miniBlogTypeItem_tvTypeName);
			int typeId = (Integer) typeNameView.getTag();
			Bundle bunble = new Bundle();
			bunble.putInt("typeID", typeId);
			Message message = new Message();
			message.setData(bunble);
			message.what = 6;
			handler.sendMessage(message);
		}
	};

	/**
	 * Puts the all-types entry before the given types: for types with counts 3 and 5, the list
	 * becomes [all(8), type(3), type(5)], size 3.
	 */
	public void setData(List<MiniBlogType> miniBlogTypes) {
		mBlogTypes = new ArrayList<MiniBlogType>();
		MiniBlogType allTypeInfor = new MiniBlogType();
		allTypeInfor.setTypeName("全部微博");
		allTypeInfor.setTypeId(-1);
		int contentCount = 0;
		for (MiniBlogType typeInfor : miniBlogTypes) {
			contentCount += typeInfor.getContentCount();
		}
		allTypeInfor.setContentCount(contentCount);
		mBlogTypes.add(allTypeInfor);
		mBlogTypes.addAll(miniBlogTypes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.miniblog_item_type, null);
			holder = new viewHolder();
			holder.miniBlog_typeName = (TextView) convertView.findViewById(R.id.miniBlogTypeItem_tvTypeName);
			holder.miniBlog_type_miniBlogNum = (TextView) convertView.findViewById(R.id.miniBlogTypeItem_tvMiniBlogNum);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		MiniBlogType miniBlogType = mBlogTypes.get(position);
		initView(holder, miniBlogType);
		convertView.setTag(holder);
		convertView.setOnClickListener(clickListener);
		return convertView;
	}

	private final class viewHolder {
		TextView miniBlog_typeName;
		TextView miniBlog_type_miniBlogNum;
	}

	private void initView(viewHolder holder, MiniBlogType miniBlogType) {
		holder.miniBlog_typeName.setText(miniBlogType.getTypeName());
		// The id is boxed to an Integer, which the click listener casts back.
		holder.miniBlog_typeName.setTag(miniBlogType.getTypeId());
		String str = miniBlogType.getContentCount() + "";
		holder.miniBlog_type_miniBlogNum.setText(str);
	}
}
