/*
 * Feeds a list view with the current user's mini-blogs. refreshData takes snapshots of the blogs,
 * the types and the user info from the shared managers and redraws. getView reuses rows through a
 * view holder and stores each blog's id in the tag of the type label. Clicking a row reads that
 * tag back, records it as the operated blog in MiniBlogDataManager, and sends one of two empty
 * messages to the Handler given at construction, depending on whether the id is negative, which
 * marks an unpublished blog. Every row shows the current user's head image and nickname.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.content.Context;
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

/**
 * list显示适配器
 */
public class MiniBlogListAdapter extends BaseAdapter {
	UserManager userManager;
	MiniBlogDataManager dataManager;
	LayoutInflater mInflater;
	List<MiniBlog> miniBlogs;
	List<MiniBlogType> mBlogTypes;
	Handler handler;
	private UserInfo mUserInfo;
	FaceImageGetter imageGetter;
	Context context;
	
	/**
	 * 构造函数
	 * @param context 当前的Activity
	 * @param handler 当前的Handler
	 */
	public MiniBlogListAdapter(Context context, Handler handler) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.miniBlogs = new ArrayList<MiniBlog>();
		this.handler = handler;
		// An empty UserInfo lets rows be drawn before refreshData supplies the real one.
		this.mUserInfo = new UserInfo();
		this.mBlogTypes = new ArrayList<MiniBlogType>();
		this.dataManager = MiniBlogDataManager.getInstance();
		this.userManager = UserManager.getInstance();
		this.imageGetter = new FaceImageGetter(context);
		this.context = context;
	}

	public void clearData() {
		// After refreshData this list is the copy returned by getMiniBlogInfors, so clearing it
		// leaves the manager's lists untouched.
		this.miniBlogs.clear();
		this.notifyDataSetChanged();
	}

	public void refreshData() {
		this.mUserInfo = userManager.getMyInfo();
		// Changes made in the manager later show up only after another call to this method.
		this.miniBlogs = dataManager.getMiniBlogInfors();
		this.mBlogTypes = dataManager.getMiniBlogTypeInfors();
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return miniBlogs.size();
	}

	public Object getItem(int position) {
		return miniBlogs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;

		if (convertView == null) {
			// Inflating with no parent; the holder is stored in the tag so reused rows skip the
			// findViewById lookups.
			convertView = mInflater.inflate(R.layout.miniblog_item_list, null);
			holder = new viewHolder();
			holder.miniblog_headImage = (ImageView) convertView.findViewById(R.id.miniblogListItem_imgHead);
			holder.miniblog_author = (TextView) convertView.findViewById(R.id.minibloglistItem_tvAuthor);
			holder.miniblog_date = (TextView) convertView.findViewById(R.id.miniblogListItem_tvDate);
			holder.miniblog_textContent = (TextView) convertView.findViewById(R.id.miniblogListItem_tvContent);
			holder.miniblog_type = (TextView) convertView.findViewById(R.id.miniblogListItem_tvType);
			holder.miniblog_commentNum = (TextView) convertView.findViewById(R.id.miniblogListItem_tVCommentNum);
			holder.tobBorder = convertView.findViewById(R.id.topBorder);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		MiniBlog miniBlogInfor = miniBlogs.get(position);
		String typeName = null;
		// The last matching type wins, and typeName stays null if none matches.
		for (MiniBlogType typeInfor : mBlogTypes) {
			if (typeInfor.getTypeId() == miniBlogInfor.getTypeId()) {
				typeName = typeInfor.getTypeName();
			}
		}

		initView(holder, miniBlogInfor, typeName);
		// Both branches are needed because a reused row may have had its border hidden while it
		// was at position 0.
		if(position==0){
			holder.tobBorder.setVisibility(View.GONE);
		}else{
			holder.tobBorder.setVisibility(View.VISIBLE);
		}
		convertView.setOnClickListener(clickListener);
		return convertView;
	}

	/**
	 * 微博列表项点击监听
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View typeview = v.findViewById(R.id.miniblogListItem_tvType);
			// The id was put on this view's tag by initView, and unboxing it to int fails if the
			// tag is unset.
			int blogId = (Integer) typeview.getTag();
			dataManager.setMiniBlogOpId(blogId);

			// 判定当前微博是否已发表到网络
			if (blogId < 0) {
				handler.sendEmptyMessage(8);
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	};


	/**
	 * 初始化view
	 * 
	 * @param holder 显示信息的view
	 * @param miniBlogInfor  当前微博
	 * @param typeName 当前微博的类型
	 */
	private void initView(viewHolder holder, MiniBlog miniBlogInfor, String typeName) {
		if (mUserInfo.getHeadBitmap() != null) {
			holder.miniblog_headImage.setImageBitmap(mUserInfo.getHeadBitmap());
		}

		holder.miniblog_author.setText(mUserInfo.getNickname());
		String date = TimeTool.getTimeNotss(miniBlogInfor.getPosttime());
		holder.miniblog_date.setText(date);
		// The content is parsed as HTML, and FaceImageGetter supplies the images for its image
		// tags.
		holder.miniblog_textContent.setText(Html.fromHtml(miniBlogInfor.getContent(), imageGetter, null));
		holder.miniblog_type.setText(typeName);
		// The click listener reads this tag to learn which blog the row shows.
		holder.miniblog_type.setTag(miniBlogInfor.getMiniBlogId());
		holder.miniblog_commentNum.setText(miniBlogInfor.getCommentCount() + "评论");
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

}
