/*
 * Adapter that shows each comment as a single text line: the nickname in blue, then ": ", then the
 * HTML content with face images. Rows are reused through a view holder stored in the row's tag.
 */
package com.bravario.worlducwechat.bravario.wechat.base.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;

import java.util.List;

// 动态项，外层评论 listAdapter 数据适配器
public class DynamicCommentExternalAdapter extends BaseAdapter {
	private Context context;
	private List<CommentInfo> commentInfos;
	public DynamicCommentExternalAdapter(Context context, List<CommentInfo> commentInfos) {
		super();
		this.context = context;
		this.commentInfos = commentInfos;
	}
	
	@Override
	public int getCount() {
		// Reads the list passed in, so the caller's later changes appear after
		// notifyDataSetChanged.
		return commentInfos.size();
	}
	
	@Override
	public Object getItem(int position) {
		return commentInfos.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is just the position; no comment id is used.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentExternalViewHolder ceViewHolder = null;
		// Inflate and look up the TextView only for new rows; reused rows get the holder back from
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_comment_item_external, null);
			ceViewHolder = new CommentExternalViewHolder();
			
			ceViewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.item_dynamic_comment_tvCommentContent);
			
			convertView.setTag(ceViewHolder);
		} else {
			ceViewHolder = (CommentExternalViewHolder) convertView.getTag();
		}
		CommentInfo commentInfo = commentInfos.get(position);
		
		SpannableStringBuilder builder = new SpannableStringBuilder(commentInfo.getNickname() + ": ");
		// Face img tags are resolved by CommentImageGetter at parse time.
		Spanned span = Html.fromHtml(commentInfo.getContent(), CommentImageGetter, null);
		builder.append(span);
		
		// 用户名显示为蓝色
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#576b95"));
		// The colour covers only the nickname. For "Ann" the span is 0 to 3, so ": " and the
		// content keep the default colour.
		builder.setSpan(blueSpan, 0, commentInfo.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// SPANNABLE keeps the colour and image spans in the displayed text.
		ceViewHolder.tvCommentContent.setText(builder, BufferType.SPANNABLE);
		return convertView;
	}
	
	private final class CommentExternalViewHolder {
		public TextView tvCommentContent;
	}
	
	/**
	 * Works like the detail screen's getter, but faces are 16dp here. A numeric name missing from
	 * FACEMAP gets the default drawable.
	 */
	private final ImageGetter CommentImageGetter = new ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (source != null) {
				String imgName = StringUtil.getPathFileName(source);
				imgName = StringUtil.getNameByPathName(imgName);
				
				if (!StringUtil.isNumeric(imgName)) {
					drawable = Global.DEFAULT_NULL_DRAWABLE;
				} else {
					int faceNum = Global.FACEMAP.get(Integer.valueOf(imgName));
					if (faceNum == 0) {
						drawable = Global.DEFAULT_NULL_DRAWABLE;
					} else {
						drawable = context.getResources().getDrawable(faceNum);
						int widithAndHeight = PhoneInfo.dip2px(context, 16);
						drawable.setBounds(0, 0, widithAndHeight, widithAndHeight);
					}
				}
			} else {
				drawable = Global.DEFAULT_NULL_DRAWABLE;
			}
			return drawable;
		}
	};
}
