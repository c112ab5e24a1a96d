/*
 * Backs a conversation list by mapping each row to an int id stored as a value in a
 * SparseIntArray, read from the highest index down. The id's range picks what the row shows: ids
 * below -1 are group rooms, -1 through 6 are notice categories, and 7 and up are friends. Room and
 * friend rows take their latest message from ChatMsgManager and their unread count from
 * RoomManager or FriendManager. Notice rows come from NoticeInfoManager. getItem, getView and
 * removeItem all use the same reversed index, so row positions stay consistent across them. Friend
 * avatars that are not yet on disk are queued with FriendHeadImgDownloader at most once per
 * adapter.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ImgSpan;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.RoomManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendHeadImgDownloader;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.notice.NoticeInfoManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.NoticeMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class WeChatFriendListAdapter extends BaseAdapter {

    private Context                         context;
    /**
     * This is the caller's own map, and removeItem changes it, so the caller and the adapter share
     * it. Only its values are read, by index. A SparseIntArray keeps its keys in ascending order,
     * so the entry with the largest key is shown at the top.
     */
    private SparseIntArray                  msgMap;
    private LayoutInflater                  inflater;
    /**
     * Holds the ids of friends already handed to the avatar downloader. Nothing shown here removes
     * entries, so each friend is queued only once while this adapter lives.
     */
    private Vector<Integer>                 downHeadImgList;

    public WeChatFriendListAdapter(Context context,
                                   SparseIntArray msgMap) {
        this.msgMap = msgMap;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        downHeadImgList = new Vector<>();
    }

    @Override
    public int getCount() {
        // A null map gives an empty list. The other methods use the map without a null check, so
        // they run only when the count is above zero.
        return msgMap == null ? 0 : msgMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Reverses the order. With 5 entries, position 0 reads index 4 and position 4 reads index
        // 0. The returned Integer is the row's id.
        int bravarioId = msgMap.valueAt(msgMap.size() - position - 1);
        return bravarioId;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, not the id stored in the map.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeChatFriendViewHolder viewHolder = null;
        // New rows are inflated once, and their views are cached in a holder stored as the tag.
        // Recycled rows reuse that holder, so every branch below must set each visible field
        // again.
        if (convertView == null) {
            viewHolder = new WeChatFriendViewHolder();
            convertView = inflater.inflate(R.layout.wechat_item_friends, null);

            viewHolder.ivFriendHeadImg = (ImageView) convertView.findViewById(R.id.weChatPage_ivFriendHeadImg);
            viewHolder.ivNewMsgNotNum = (ImageView) convertView.findViewById(R.id.item_pageWechat_ivNewMsgNotNum);
            viewHolder.tvFriendName = (TextView) convertView.findViewById(R.id.weChatPage_tvFriendName);
            viewHolder.tvNewMsg = (TextView) convertView.findViewById(R.id.item_pageWechat_tvNewMsg);
            viewHolder.tvNewMsgTime = (TextView) convertView.findViewById(R.id.item_pageWechat_tvNewMsgTime);
            viewHolder.tvNewMsgFlag = (TextView) convertView.findViewById(R.id.item_pageWechat_tvNewMsgFlag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WeChatFriendViewHolder) convertView.getTag();
        }

        // Uses the same reversed index as getItem, so this row matches getItem(position).
        int bravarioId = msgMap.valueAt(msgMap.size() - position - 1);
        if (bravarioId < -1) // 群聊
        {
            // The room's jid is the key for its message history in ChatMsgManager.
            RoomInfo roomInfo = RoomManager.getInstance().getRoomByBravarioId(bravarioId);
            List<MsgInfo> msgs = ChatMsgManager.getInstance().getMsgsByUserJid(roomInfo.getJid());
            if (msgs != null && msgs.size() > 0) {
                // The last element of the list is used as the newest message.
                MsgInfo chatMsg = msgs.get(msgs.size() - 1);
                SpannableString content;
                // Message type 0 is text, 1 is voice and 2 is a picture. Only text content is
                // shown, after StringUtil.getSplitMsg with a limit of 18 and emoji span conversion
                // by ImgSpan.
                switch (chatMsg.getMsgType()) {
                    case 0: {
                        String textMsg = StringUtil.getSplitMsg(((TextMsgInfo) chatMsg).getText(), 18);
                        content = ImgSpan.getEmojiSpanStr(textMsg, context);
                        viewHolder.tvNewMsg.setText(content);
                        break;
                    }
                    case 1:
                        viewHolder.tvNewMsg.setText("【语音】");
                        break;
                    case 2:
                        viewHolder.tvNewMsg.setText("【图片】");
                        break;
                }
                // The time is stored as a String and parsed with Long.valueOf, so a non-numeric
                // value throws NumberFormatException.
                viewHolder.tvNewMsgTime.setText(TimeTool.getGeneralTime(Long.valueOf(chatMsg.getMsgTime())));
            }
            // Room type 0 gets the class icon, and every other type gets the group chat icon.
            if (roomInfo.getType() == 0) {
                viewHolder.ivFriendHeadImg.setImageResource(R.drawable.pagefriend_flag_classgrade);
            } else {
                viewHolder.ivFriendHeadImg.setImageResource(R.drawable.pagefriend_flag_groupchat);
            }
            viewHolder.tvFriendName.setText(roomInfo.getNaturalName());
            // Room rows use only the numeric unread badge and hide the dot image.
            viewHolder.ivNewMsgNotNum.setVisibility(View.INVISIBLE);
            if (roomInfo.getUnReadMsgCount() > 0) {
                viewHolder.tvNewMsgFlag.setVisibility(View.VISIBLE);
                viewHolder.tvNewMsgFlag.setText(roomInfo.getUnReadMsgCount() + "");
            } else {
                viewHolder.tvNewMsgFlag.setVisibility(View.INVISIBLE);
            }
        } else if (bravarioId < 7) // 消息提醒
        {
            // The id is used directly as the notice type.
            NoticeMsgInfo notiMsg = NoticeInfoManager.getInstance().getNoticeMsgByNoticeType(bravarioId);
            if (notiMsg != null) {
                // Notice type 6 shows a fixed prompt in place of the notice description.
                if (bravarioId == 6) {
                    viewHolder.tvNewMsg.setText("点击查看系统消息");
                } else {
                    viewHolder.tvNewMsg.setText(StringUtil.getSplitMsg(notiMsg.getNoticeDesc(), 18));
                }

                // A time of "0" means there is no time, so the field is cleared rather than
                // parsed.
                if (notiMsg.getMsgTime().equals("0")) {
                    viewHolder.tvNewMsgTime.setText("");
                } else {
                    viewHolder.tvNewMsgTime.setText(TimeTool.getGeneralTime(Long.valueOf(notiMsg.getMsgTime())));
                }

                // 招呼和好友请求显示未读数量，其余只显示红点
                if (bravarioId == 0 || bravarioId == 2) {
                    viewHolder.ivNewMsgNotNum.setVisibility(View.INVISIBLE);
                    if (notiMsg.getUnreadCount() > 0) {
                        viewHolder.tvNewMsgFlag.setVisibility(View.VISIBLE);
                        viewHolder.tvNewMsgFlag.setText(notiMsg.getUnreadCount() + "");
                    } else {
                        viewHolder.tvNewMsgFlag.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Other categories hide the number and show only the dot when the unread count
                    // is above zero.
                    viewHolder.tvNewMsgFlag.setVisibility(View.INVISIBLE);
                    if (notiMsg.getUnreadCount() > 0) {
                        viewHolder.ivNewMsgNotNum.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ivNewMsgNotNum.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The icon and title are set even when notiMsg is null. An id of -1 matches no case
            // here.
            switch (bravarioId) {
                case 0:
                    viewHolder.ivFriendHeadImg.setImageResource(R.drawable.notice_icon_sayhello);
                    viewHolder.tvFriendName.setText("招 呼");
                    break;
                case 1:
                    viewHolder.ivFriendHeadImg.setImageResource(R.drawable.notice_icon_letter);
                    viewHolder.tvFriendName.setText("私 信");
                    break;
                case 2:
                    viewHolder.ivFriendHeadImg.setImageResource(R.drawable.notice_icon_addfriend);
                    viewHolder.tvFriendName.setText("好友请求");
                    break;
                case 3:
                    viewHolder.ivFriendHeadImg.setImageResource(R.drawable.notice_icon_base);
                    viewHolder.tvFriendName.setText("空间消息");
                    break;
                case 4:
                    viewHolder.ivFriendHeadImg.setImageResource(R.drawable.notice_icon_bbs);
                    viewHolder.tvFriendName.setText("电子公告");
                    break;
                case 5:
                    viewHolder.ivFriendHeadImg.setImageResource(R.drawable.notice_icon_enterprise);
                    viewHolder.tvFriendName.setText("机构通知");
                    break;
                case 6:
                    viewHolder.ivFriendHeadImg.setImageResource(R.drawable.notice_icon_system);
                    viewHolder.tvFriendName.setText("系统通知");
                    break;
            }
        } else {
            // Ids of 7 and above are looked up as friend uids.
            FriendInfo friend = FriendManager.getInstance().getFriendByUId(bravarioId);
            List<MsgInfo> msgs = ChatMsgManager.getInstance().getMsgsByUserJid(friend.getJid());
            if (msgs != null && msgs.size() > 0) {
                MsgInfo chatMsg = msgs.get(msgs.size() - 1);
                SpannableString content;
                switch (chatMsg.getMsgType()) {
                    case 0: {
                        String textMsg = StringUtil.getSplitMsg(((TextMsgInfo) chatMsg).getText(), 18);
                        content = ImgSpan.getEmojiSpanStr(textMsg, context);
                        viewHolder.tvNewMsg.setText(content);
                        break;
                    }
                    case 1:
                        viewHolder.tvNewMsg.setText("【语音】");
                        break;
                    case 2:
                        viewHolder.tvNewMsg.setText("【图片】");
                        break;
                }
                viewHolder.tvNewMsgTime.setText(TimeTool.getGeneralTime(Long.valueOf(chatMsg.getMsgTime())));
            }

            // 设置好友头像
            String netPath = friend.getHeadImgNavPath();
            // A cached avatar is decoded only when the file exists and the path is not the default
            // path.
            if (new File(netPath).exists() && netPath != Global.DEFAULT_HEADIMG_PATH) {
                viewHolder.ivFriendHeadImg.setImageBitmap(BitmapFactory.decodeFile(netPath));
            } else {
                // Shows the placeholder until the download finishes.
                viewHolder.ivFriendHeadImg.setImageDrawable(Global.DEFAULT_HEADIMG_DRAWABLE);
                if (netPath != Global.DEFAULT_HEADIMG_PATH && !downHeadImgList.contains(friend.getBravarioId())) {
                    // 添加到下载列表
                    downHeadImgList.add(friend.getBravarioId());
                    FriendHeadImgDownloader.getInstance().addDownFriend(friend);
                }
            }


            // The remark name is shown as the friend's display name.
            viewHolder.tvFriendName.setText(friend.getRemarkName());
            viewHolder.ivNewMsgNotNum.setVisibility(View.INVISIBLE);
            if (friend.getUnReadMsgCount() > 0) {
                viewHolder.tvNewMsgFlag.setVisibility(View.VISIBLE);
                viewHolder.tvNewMsgFlag.setText(friend.getUnReadMsgCount() + "");
            } else {
                viewHolder.tvNewMsgFlag.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    public void removeItem(int position) {
        // Maps position p back to index size - p - 1, so the row removed is the one displayed at
        // p. notifyDataSetChanged then redraws the list.
        this.msgMap.removeAt(msgMap.size() - position - 1);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views. tvStatus is never assigned in getView.
     */
    public final class WeChatFriendViewHolder {
        public ImageView ivFriendHeadImg;
        public TextView tvFriendName, tvNewMsgTime, tvNewMsgFlag, tvNewMsg, tvStatus;
        public ImageView ivNewMsgNotNum;
    }

}
