/*
 * Feeds a list view with one row per ArticleBriefInfo, drawing every row with the avatar and
 * nickname of the single UserInfo given to the constructor. getView inflates the row layout only
 * when no recycled view is offered, caches its child views in an ArticleBriefOverallViewHolder
 * stored as the view's tag, and then rewrites each field from the article at that position. Row
 * content covers three date labels, the author header, the HTML-rendered title and body, up to
 * four images decoded from file paths, and the read and comment counts. notifyRefresh swaps the
 * backing list and asks the list view to redraw, while getCount, getItem and getView all read that
 * same list.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleBriefInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.List;

public class ArticleOverallListAdapter extends BaseAdapter {
	/**
	 * Held by reference and read directly by getCount, getItem and getView, so it must be non-null
	 * before the list view first asks for a count.
	 */
	private List<ArticleBriefInfo> artBrInfos;// 文章简要信息列表
	private LayoutInflater inflater; // 视图容器
	/**
	 * Every row shows this one user's avatar and nickname, whatever the article.
	 */
	private UserInfo userInfo; // 用户信息
	private Context context;

	public ArticleOverallListAdapter(Context mContext,
			List<ArticleBriefInfo> artBrInfos, UserInfo uInfo) {
		this.artBrInfos = artBrInfos;
		// Obtained once from the constructor's context and reused by getView for each fresh row.
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.userInfo = uInfo;
		context = mContext;
	}

	/**
	 * Replaces the list reference and calls notifyDataSetChanged, so the list view re-queries
	 * getCount and rebinds visible rows against the new list.
	 */
	public void notifyRefresh(List<ArticleBriefInfo> mArtBrInfos) {
		artBrInfos = mArtBrInfos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return artBrInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return artBrInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an article's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleBriefOverallViewHolder aboViewHolder = null;
		// Inflation and the findViewById lookups happen only for a fresh row; a recycled row gets
		// its holder back from the tag set below.
		if (convertView == null) {
			aboViewHolder = new ArticleBriefOverallViewHolder();

			convertView = inflater.inflate(
					R.layout.article_item_overall, null);

			aboViewHolder.tvLeftDate = (TextView) convertView
					.findViewById(R.id.item_articlelist_tvLeftDate);
			aboViewHolder.tvLeftWeek = (TextView) convertView
					.findViewById(R.id.item_articlelist_tvLeftWeek);
			aboViewHolder.tvRightDay = (TextView) convertView
					.findViewById(R.id.item_articlelist_tvRightDay);

			aboViewHolder.ivHeadImg = (ImageView) convertView
					.findViewById(R.id.item_articlelist_ivHeadImg);
			aboViewHolder.tvName = (TextView) convertView
					.findViewById(R.id.item_articlelist_tvName);
			aboViewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.item_articlelist_tvTime);

			aboViewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.item_articlelist_tvTitle);
			aboViewHolder.tvBodyText = (TextView) convertView
					.findViewById(R.id.item_articlelist_tvBodyText);

			aboViewHolder.llImgShow = (LinearLayout) convertView
					.findViewById(R.id.item_articlelist_llImgShow);
			aboViewHolder.ivImgShow1 = (ImageView) convertView
					.findViewById(R.id.item_articlelist_ivImgShow1);
			aboViewHolder.ivImgShow2 = (ImageView) convertView
					.findViewById(R.id.item_articlelist_ivImgShow2);
			aboViewHolder.ivImgShow3 = (ImageView) convertView
					.findViewById(R.id.item_articlelist_ivImgShow3);
			aboViewHolder.ivImgShow4 = (ImageView) convertView
					.findViewById(R.id.item_articlelist_ivImgShow4);
			aboViewHolder.tvDelete = (TextView) convertView
					.findViewById(R.id.item_articlelist_tvDelete);
			aboViewHolder.tvArticleNumInfo = (TextView) convertView
					.findViewById(R.id.item_articlelist_tvArticleNumInfo);

			convertView.setTag(aboViewHolder);
		} else {
			aboViewHolder = (ArticleBriefOverallViewHolder) convertView
					.getTag();
		}

		// A recycled holder still shows the previous article, so every field below is rewritten on
		// each call.
		ArticleBriefInfo articleBriefInfo = artBrInfos.get(position);

		// 当前文章日期
		aboViewHolder.tvLeftDate.setText(TimeTool
				.getDateChinese(articleBriefInfo.getPosttime()));
		aboViewHolder.tvLeftWeek.setText(TimeTool
				.getWeekChinese(articleBriefInfo.getPosttime()));
		aboViewHolder.tvRightDay.setText(TimeTool
				.getChineseTime(articleBriefInfo.getPosttime()));

		// 头像
		if (userInfo.getHeadBitmap() != null) {
			aboViewHolder.ivHeadImg.setImageBitmap(userInfo
					.getHeadBitmap());
		} else {
			aboViewHolder.ivHeadImg.setImageBitmap(BitmapFactory
					.decodeFile(userInfo.getHeadImgNavPath()));
		}

		// 姓名
		aboViewHolder.tvName.setText(userInfo.getNickname());
		// 具体时间
		aboViewHolder.tvTime.setText(TimeTool
				.getTimeHourMinute(articleBriefInfo.getPosttime()));

		// 标题
		aboViewHolder.tvTitle.setText(Html.fromHtml(articleBriefInfo
				.getTitle()));// 显示带html格式的内容
		// 正文内容
		aboViewHolder.tvBodyText.setText(Html.fromHtml(articleBriefInfo
				.getContentSub()));

		// 展示的图片
		if (articleBriefInfo.getPicsNavPath() == null) {
			aboViewHolder.llImgShow.setVisibility(View.GONE);
		} else {
			// Recycled rows keep the slots of the article they showed before, so every slot is
			// hidden before the new paths are applied.
			aboViewHolder.ivImgShow1.setVisibility(View.GONE);
			aboViewHolder.ivImgShow2.setVisibility(View.GONE);
			aboViewHolder.ivImgShow3.setVisibility(View.GONE);
			aboViewHolder.ivImgShow4.setVisibility(View.GONE);

			// 默认图的个数
			int goneNum = 0;

			// Index i fills slot i+1; a path equal to Global.DEFAULT_SHOWIMG_PATH counts as a
			// placeholder and keeps its slot hidden, and indices above 3 match no branch.
			for (int i = 0; i < articleBriefInfo.getPicsNavPath().length; i++) {
				if (i == 0) {
					if (articleBriefInfo.getPicsNavPath()[i]
							.equals(Global.DEFAULT_SHOWIMG_PATH)) {
						aboViewHolder.ivImgShow1.setVisibility(View.GONE);
						goneNum += 1;
					} else {
						aboViewHolder.ivImgShow1
								.setImageBitmap(BitmapFactory
										.decodeFile(articleBriefInfo
												.getPicsNavPath()[i]));
						aboViewHolder.ivImgShow1
								.setVisibility(View.VISIBLE);
					}
				} else if (i == 1) {
					if (articleBriefInfo.getPicsNavPath()[i]
							.equals(Global.DEFAULT_SHOWIMG_PATH)) {
						aboViewHolder.ivImgShow2.setVisibility(View.GONE);
						goneNum += 1;
					} else {
						aboViewHolder.ivImgShow2
								.setImageBitmap(BitmapFactory
										.decodeFile(articleBriefInfo
												.getPicsNavPath()[i]));
						aboViewHolder.ivImgShow2
								.setVisibility(View.VISIBLE);
					}
				} else if (i == 2) {
					if (articleBriefInfo.getPicsNavPath()[i]
							.equals(Global.DEFAULT_SHOWIMG_PATH)) {
						aboViewHolder.ivImgShow3.setVisibility(View.GONE);
						goneNum += 1;
					} else {
						aboViewHolder.ivImgShow3
								.setImageBitmap(BitmapFactory
										.decodeFile(articleBriefInfo
												.getPicsNavPath()[i]));
						aboViewHolder.ivImgShow3
								.setVisibility(View.VISIBLE);
					}
				} else if (i == 3) {
					if (articleBriefInfo.getPicsNavPath()[i]
							.equals(Global.DEFAULT_SHOWIMG_PATH)) {
						aboViewHolder.ivImgShow4.setVisibility(View.GONE);
						goneNum += 1;
					} else {
						aboViewHolder.ivImgShow4
								.setImageBitmap(BitmapFactory
										.decodeFile(articleBriefInfo
												.getPicsNavPath()[i]));
						aboViewHolder.ivImgShow4
								.setVisibility(View.VISIBLE);
					}
				}
			}

			// 全部为默认图则展示图片布局隐藏
			if (goneNum == articleBriefInfo.getPicsNavPath().length) {
				aboViewHolder.llImgShow.setVisibility(View.GONE);
			} else {
				aboViewHolder.llImgShow.setVisibility(View.VISIBLE);
			}
		}

		// 删除
		aboViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});

		// 文章浏览评论信息
		aboViewHolder.tvArticleNumInfo.setText(articleBriefInfo
				.getReadCount()
				+ "浏览 "
				+ articleBriefInfo.getCommentCount()
				+ "评论");

		return convertView;
	}

	/**
	 * One instance per inflated row, stored as that row's tag; its view fields are assigned once
	 * when the row is inflated and only their contents change afterwards.
	 */
	public final class ArticleBriefOverallViewHolder {
		public TextView tvLeftDate; // 左边文章日期
		public TextView tvLeftWeek; // 左边文章星期几

		public TextView tvRightDay; // 每天的日期

		public ImageView ivHeadImg; // 头像
		public TextView tvName; // 姓名
		public TextView tvTime; // 时间

		public TextView tvTitle; // 标题
		public TextView tvBodyText; // 正文

		public LinearLayout llImgShow; // 展示的图片
		public ImageView ivImgShow1; // 1
		public ImageView ivImgShow2; // 2
		public ImageView ivImgShow3; // 3
		public ImageView ivImgShow4; // 4

		public TextView tvDelete; // 删除

		public TextView tvArticleNumInfo; // 文章数目信息
	}

}
