/*
 * Backs the friend list, which is grouped by initial letter. lettersPosition maps a list position
 * to a letter for the row where each letter group starts. getView shows the letter header on that
 * row and a divider on every other row. A head image that is missing on disk is replaced by the
 * default drawable and, unless the path is the default marker, queued with
 * FriendHeadImgDownloader. setLetterRefresh swaps in a new map after the list is re-sorted.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.PinYinUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import java.io.File;
import java.util.List;

/**
 * @Description: 好友列表适配器
 */
public class FriendListAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private List<FriendInfo> friendInfos;
  /**
   * Keys are list positions and values are letters, one entry per letter group.
   */
  private SparseArray<String> lettersPosition;

  public FriendListAdapter(Context mContext, List<FriendInfo> friendInfos,
      SparseArray<String> lettersPosition) {
    this.friendInfos = friendInfos;
    this.inflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.lettersPosition = lettersPosition;
  }

  @Override
  public int getCount() {
    return friendInfos.size();
  }

  @Override
  public Object getItem(int position) {
    return friendInfos.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the row position.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    FriendViewHolder viewHolder = null;
    // New rows are inflated once and keep their holder in the tag; recycled rows reuse it.
    if (convertView == null) {
      viewHolder = new FriendViewHolder();
      convertView = inflater.inflate(R.layout.friends_item_lettercard, null);
      viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.item_pagefriends_tvLetter);
      viewHolder.border = convertView.findViewById(R.id.item_pagefriends_border);
      viewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.item_pagefriends_ivHeadImg);
      viewHolder.tvRemarkName = (TextView) convertView.findViewById(R.id.item_pagefriends_tvRemarkName);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (FriendViewHolder) convertView.getTag();
    }
    
    FriendInfo fInfo = friendInfos.get(position);
    String netPath = fInfo.getHeadImgNavPath();
    if (!(new File(netPath)).exists() || netPath.equals(Global.DEFAULT_HEADIMG_PATH)) {
      viewHolder.ivHeadImg
          .setImageDrawable(Global.DEFAULT_HEADIMG_DRAWABLE);
      // Friends whose path is the default marker just show the default image and are not queued.
      if (!netPath.equals(Global.DEFAULT_HEADIMG_PATH)) {
        FriendHeadImgDownloader.getInstance().addDownFriend(fInfo);
      }
    } else {
      viewHolder.ivHeadImg.setImageBitmap(BitmapFactory
          .decodeFile(netPath));
    }
    String sortStr = PinYinUtil.getAlphaToUpperCase(fInfo.getrNamePYShort());
    // The letter is taken from SideBar.alphabet and not from sortStr. SparseArray.indexOfValue
    // compares with ==, so it finds a match only if the map holds the same string instance.
    String letter = SideBar.alphabet.get(SideBar.alphabet.indexOf(sortStr));
    int indexLetter = lettersPosition.indexOfValue(letter);
    // 当前项的字母分类首字母一致才为head
    // (a friend that FriendManager has just added on another thread has no letter group until the
    // list is re-sorted, and is shown without a letter until then)
    int keyPosition = indexLetter < 0 ? -1 : lettersPosition.keyAt(indexLetter);
    // With a map of {0:"A", 3:"B"}, row 3 with letter B shows the "B" header, while row 4 with B
    // gets keyPosition 3, so it shows the divider.
    if (keyPosition == position) {
      viewHolder.tvLetter.setVisibility(View.VISIBLE);
      viewHolder.tvLetter.setText(sortStr);
      viewHolder.border.setVisibility(View.GONE);
    } else {
      viewHolder.tvLetter.setVisibility(View.GONE);
      viewHolder.border.setVisibility(View.VISIBLE);
    }
    viewHolder.tvRemarkName.setText(fInfo.getRemarkName());
    return convertView;
  }

  public final class FriendViewHolder {
    public TextView tvLetter;
    public ImageView ivHeadImg;
    public TextView tvRemarkName;
    public View border;
  }

  /**
   * Replaces the map only. Rows redraw with the new groups when the list next asks for views.
   */
  public void setLetterRefresh(SparseArray<String> lettersPosition) {
    this.lettersPosition = lettersPosition;
  }
}
