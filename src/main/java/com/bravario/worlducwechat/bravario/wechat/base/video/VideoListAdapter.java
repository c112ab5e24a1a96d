/*
 * Renders VideoBriefInfo rows for the video list, reusing row views through a tag-stored view
 * holder. The activity changes the list and then calls notifyRefresh, which replaces the adapter's
 * reference and redraws. Every row shows the nickname of the single user given at construction.
 */
package com.bravario.worlducwechat.bravario.wechat.base.video;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.model.VideoBriefInfo;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference; the activity changes this list and then calls notifyRefresh.
     */
    private List<VideoBriefInfo> vidBrInfos;
    private UserInfo userInfo;

    public VideoListAdapter(Context mContext, List<VideoBriefInfo> vidBrInfos, UserInfo userInfo) {
        this.vidBrInfos = vidBrInfos;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.userInfo = userInfo;
    }

    @Override
    public int getCount() {
        return this.vidBrInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.vidBrInfos.get(position);
    }

    /**
     * Replaces the reference and calls notifyDataSetChanged, so the list view asks again for
     * getCount and getView.
     */
    public void notifyRefresh(List<VideoBriefInfo> vidBrInfos) {
        this.vidBrInfos = vidBrInfos;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoBriefInfoViewHolder vbiViewHolder = null;
        // Child views are looked up only for newly inflated rows; recycled rows get them back from
        // the tag.
        if (convertView == null) {
            vbiViewHolder = new VideoBriefInfoViewHolder();
            convertView = this.inflater.inflate(R.layout.video_item_iteminfo, null);

            vbiViewHolder.ivPic = (ImageView) convertView.findViewById(R.id.item_videolist_ivPic);
            vbiViewHolder.tvDuration = (TextView) convertView.findViewById(R.id.item_videolist_tvDuration);
            vbiViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.item_videolist_tvTitle);
            vbiViewHolder.tvName = (TextView) convertView.findViewById(R.id.item_videolist_tvName);
            vbiViewHolder.tvDate = (TextView) convertView.findViewById(R.id.item_videolist_tvDate);
            vbiViewHolder.tvNumInfo = (TextView) convertView.findViewById(R.id.item_videolist_tvNumInfo);

            convertView.setTag(vbiViewHolder);
        } else {
            vbiViewHolder = (VideoBriefInfoViewHolder) convertView.getTag();
        }
        VideoBriefInfo videoBriefInfo = this.vidBrInfos.get(position);

        // A non-empty picNavPath is decoded as a local file; both branches set an image, so a
        // recycled row never keeps the previous row's picture.
        if (!StringUtil.isEmpty(videoBriefInfo.getPicNavPath())) {
            vbiViewHolder.ivPic.setImageBitmap(BitmapFactory.decodeFile(videoBriefInfo.getPicNavPath()));
        }else{
        	vbiViewHolder.ivPic.setImageResource(R.drawable.video_bg_notimage2);
        }
        // A fixed marker text shows as 00:00:00; any other value gets a leading "0", for example
        // 1:02:03 becomes 01:02:03.
        if (videoBriefInfo.getTotalTime().equals("未检测出时间")) {
            vbiViewHolder.tvDuration.setText("00:00:00");
        } else {
            vbiViewHolder.tvDuration.setText("0" + videoBriefInfo.getTotalTime());
        }
        // The title is parsed as HTML, so markup in it is rendered instead of shown as text.
        vbiViewHolder.tvTitle.setText(Html.fromHtml(videoBriefInfo.getTitle()));

        // The same nickname appears on every row, taken from the UserInfo given to the
        // constructor.
        vbiViewHolder.tvName.setText(userInfo.getNickname());
        vbiViewHolder.tvDate.setText(TimeTool.getDateYMD(videoBriefInfo.getCreateDate()));
        vbiViewHolder.tvNumInfo.setText(videoBriefInfo.getPlayNum() + "次播放 " + videoBriefInfo.getCommentCount() + "评论");

        return convertView;
    }
    /**
     * Caches one row's child views so getView does not search for them again on reuse.
     */
    public final class VideoBriefInfoViewHolder {
        public ImageView ivPic;
        public TextView tvDuration, tvTitle, tvName, tvDate, tvNumInfo;
    }
}
