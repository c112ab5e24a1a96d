/*
 * Renders the friend search results: each row shows a head image, the nickname, the id in
 * parentheses and the email. It keeps the list it is given by reference, so the owner changes that
 * list and then calls notifyDataSetChanged. The head image comes from a local file when one exists
 * and is not the default path. Otherwise the default drawable is shown and the friend is queued
 * for download.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import java.io.File;
import java.util.List;

public class SearchMyFirendAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the caller; this adapter only reads from it.
     */
    private List<FriendInfo> friendsTemp;

    public SearchMyFirendAdapter(Context context, List<FriendInfo> tempList) {
        this.context = context;
        this.friendsTemp = tempList;
    }

    @Override
    public int getCount() {
        return friendsTemp.size();
    }

    @Override
    public Object getItem(int i) {
        return friendsTemp.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // 初始化viewHolder
        FriendSearchViewHolder fSviewHolder;
        // 初始化头像与名字
        if (convertView == null) {
            fSviewHolder = new FriendSearchViewHolder();
            // Inflation and the findViewById lookups run only for new rows. Recycled rows reuse
            // the holder stored in their tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.friends_item_search_myfriend, null);
            fSviewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.item_pagefriends_ivHeadImg);
            fSviewHolder.tvRemarkName = (TextView) convertView.findViewById(R.id.item_pagefriends_tvRemarkName);
            fSviewHolder.tvUserId = (TextView) convertView.findViewById(R.id.item_pagefriends_tvUserId);
            fSviewHolder.tvRemarkInfo = (TextView) convertView.findViewById(R.id.item_pagefriends_tvRemarkInfo);
            fSviewHolder.border = convertView.findViewById(R.id.item_pagefriends_border);
            convertView.setTag(fSviewHolder);
        } else {
            fSviewHolder = (FriendSearchViewHolder) convertView.getTag();
        }

        FriendInfo fInfo = friendsTemp.get(i);

        // 加载头像
        String netPath = fInfo.getHeadImgNavPath();
        File headImgFile = new File(netPath);
        // Both checks must hold: the file exists on disk and the path is not the default marker.
        // The file is then decoded on the UI thread at each bind.
        if (headImgFile.exists() && !netPath.equals(Global.DEFAULT_HEADIMG_PATH)) {
            fSviewHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(netPath));
        } else {
            fSviewHolder.ivHeadImg.setImageDrawable(Global.DEFAULT_HEADIMG_DRAWABLE);
            // A download is queued only for a real path. When the path is the default marker, the
            // default drawable is the final image.
            if (!netPath.equals(Global.DEFAULT_HEADIMG_PATH)) {
                FriendHeadImgDownloader.getInstance().addDownFriend(fInfo);
            }
        }

        // 显示好友备注名
        fSviewHolder.tvRemarkName.setText(fInfo.getNickname());
        // The id is wrapped in parentheses and the email gets an "Email:" prefix.
        fSviewHolder.tvUserId.setText("(" + fInfo.getBravarioId() + ")");
        fSviewHolder.tvRemarkInfo.setText("Email:" + fInfo.getEmail());
        return convertView;
    }

    private final class FriendSearchViewHolder {
        public View border;
        public ImageView ivHeadImg;
        public TextView tvRemarkName;
        public TextView tvUserId;
        public TextView tvRemarkInfo;

    }
}
