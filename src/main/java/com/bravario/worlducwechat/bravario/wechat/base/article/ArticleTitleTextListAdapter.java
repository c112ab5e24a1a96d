/*
 * Binds a list of article summaries to list rows, each showing the HTML-rendered title, a date
 * built from the post time, and read and comment counts. getView reuses recycled rows through a
 * holder kept in the row's tag. notifyRefresh swaps in a new backing list and asks the attached
 * view to redraw.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleBriefInfo;

import java.util.List;

/**
 * 园地数据适配器
 */
public class ArticleTitleTextListAdapter extends BaseAdapter {

    /**
     * Backing list read by getCount, getItem and getView; notifyRefresh replaces the whole
     * reference rather than editing the list in place.
     */
    private List<ArticleBriefInfo> artBrInfos;
    private LayoutInflater inflater;
    private Context mContext;

    public ArticleTitleTextListAdapter(Context context, List<ArticleBriefInfo> infos) {
        this.artBrInfos = infos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        return artBrInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return artBrInfos.get(position);
    }

    /**
     * The reference is replaced before notifyDataSetChanged, so the next layout pass takes its
     * counts and rows from the new list.
     */
    public void notifyRefresh(List<ArticleBriefInfo> artBrInfos) {
        this.artBrInfos = artBrInfos;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so an ID only matches the same article while the list
        // order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleBriefTitleTextViewHolder abttViewHolder;
        // A new row is inflated and its three TextViews are looked up once; the holder goes into
        // the tag so recycled rows skip these findViewById calls.
        if (convertView == null) {
            abttViewHolder = new ArticleBriefTitleTextViewHolder();
            convertView = inflater.inflate(R.layout.article_item_titletext, null);
            abttViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.item_articlelist_tvTitle);
            abttViewHolder.tvDate = (TextView) convertView.findViewById(R.id.item_articlelist_tvDate);
            abttViewHolder.tvArticleNumInfo = (TextView) convertView.findViewById(R.id.item_articlelist_tvArticleNumInfo);
            convertView.setTag(abttViewHolder);
        } else {
            abttViewHolder = (ArticleBriefTitleTextViewHolder) convertView.getTag();
        }


        ArticleBriefInfo articleBriefInfo = artBrInfos.get(position);

        // Articles that have picture paths get a flag image after the title, and the rest show the
        // plain title.
        if (articleBriefInfo.getPicsNavPath() != null) {
            //设置图标
            SpannableStringBuilder ssb = new SpannableStringBuilder(Html.fromHtml(articleBriefInfo.getTitle()) + "  ");
            Bitmap flag = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.global_flag_img);
            // Two spaces are appended and the span covers only the last character, so one space
            // stays as a gap and the other is drawn as the bitmap; a 10-character title gives
            // length 12 and the span runs from index 11 to 12.
            ssb.setSpan(new ImageSpan(mContext, flag, ImageSpan.ALIGN_BASELINE), ssb.length() - 1,
                    ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            abttViewHolder.tvTitle.setText(ssb, TextView.BufferType.SPANNABLE);
        } else {
            abttViewHolder.tvTitle.setText(Html.fromHtml(articleBriefInfo.getTitle()));
        }
        abttViewHolder.tvDate.setText(TimeTool.getDateChinese(articleBriefInfo.getPosttime()));
        // Builds text such as "12浏览 3评论" for 12 reads and 3 comments.
        abttViewHolder.tvArticleNumInfo.setText(articleBriefInfo.getReadCount() + "浏览 " + articleBriefInfo.getCommentCount() + "评论");
        return convertView;
    }


    /**
     * Holds a row's three TextViews and lives in that row's tag between getView calls.
     */
    public final class ArticleBriefTitleTextViewHolder {
        public TextView tvTitle, tvDate,
                tvArticleNumInfo;
    }

}
