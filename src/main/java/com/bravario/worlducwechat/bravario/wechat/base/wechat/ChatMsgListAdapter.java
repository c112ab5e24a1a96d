/*
 * Builds the rows of one friend's conversation from a list of MsgInfo. Received messages (show
 * type 0) use the left layout and the user's own messages (show type 1) use the right one. The
 * looked-up views of each row are cached in a ChatMsgViewHolder stored as the row's tag. getView
 * then decides whether to show a timestamp, sets the head image and fills the message body by
 * type: emoji text, a voice clip with a playing animation, or a scaled picture thumbnail that
 * opens ShowChatImgActivity when tapped. All rows share one AudioHelper and the fields that track
 * the playing row.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.ImgSpan;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ImageMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RecordMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.List;

/**
 * 聊天内容适配类
 */
public class ChatMsgListAdapter extends BaseAdapter {

    private List<MsgInfo> chatMsgs;

    private LayoutInflater inflater;

    private AudioHelper audioHelper;

    private Context context;

    private UserInfo myInfo;
    private FriendInfo fInfo;
    /**
     * The voice row that last started playing and its animation. A tap on a different voice row
     * uses them to stop the earlier animation before the new clip starts.
     */
    private View nowPlayAudioView = null;
    private AnimationDrawable nowPlayAnimation = null;


    /**
     * 构造函数
     * 
     * @param context
     *            上下文对象
     * @param chatMsgs
     *            聊天记录列表
     * @param fInfo
     *            聊天好友信息
     */
    public ChatMsgListAdapter(Context context, List<MsgInfo> chatMsgs,
            FriendInfo fInfo) {
        // The list is kept by reference, so messages the caller adds to it show up once the list
        // view refreshes.
        this.chatMsgs = chatMsgs;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.audioHelper = new AudioHelper();
        this.context = context;

        // The user's own profile is read once here, and its head bitmap is used for every message
        // of show type 1.
        this.myInfo = UserManager.getInstance().getMyInfo();

        this.fInfo = fInfo;
    }

    @Override
    public int getCount() {
        return this.chatMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.chatMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // The show type is used as the view type, so it must be 0 or 1 to fit getViewTypeCount.
        // Recycled rows therefore always come from the same side.
        int msgShowType = this.chatMsgs.get(position).getMsgShowType();

        return msgShowType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int msgShowType = this.getItemViewType(position);

        ChatMsgViewHolder viewHolder;
        // A recycled row keeps whatever the previous message set on it, so every branch below
        // resets the text, the drawables and the click listener it uses.
        if (convertView == null) {
            if (msgShowType == 0) {
                convertView = this.inflater.inflate(
                        R.layout.wechat_chatform_item_msgtextleft, null);
            } else {
                convertView = this.inflater.inflate(
                        R.layout.wechat_chatform_item_msgtextright, null);
            }
            viewHolder = new ChatMsgViewHolder();
            viewHolder.tvMsgTime = (TextView) convertView
                    .findViewById(R.id.item_chatfrom_tvMsgTime);
            viewHolder.ivHeadImg = (ImageView) convertView
                    .findViewById(R.id.item_chatfrom_ivHeadImg);
            viewHolder.tvMsgContent = (TextView) convertView
                    .findViewById(R.id.item_chatfrom_tvChatContent);
            viewHolder.tvContentTime = (TextView) convertView
                    .findViewById(R.id.item_chatfrom_tvContentTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatMsgViewHolder) convertView.getTag();
        }

        // 显示时间
        MsgInfo msg = this.chatMsgs.get(position);
        // The first row always shows its time. A later row shows its time only when at least
        // 120000 ms (two minutes) have passed since the row above. For example, times of 1000000
        // and 1100000 differ by 100000, so the header is hidden.
        if (position == 0) {
            viewHolder.tvMsgTime.setVisibility(View.VISIBLE);
            viewHolder.tvMsgTime.setText(TimeTool.getGeneralTime(Long
                    .valueOf(msg.getMsgTime())));
        } else {
            MsgInfo lastMsg = this.chatMsgs.get(position - 1);
            if ((Long.valueOf(msg.getMsgTime()) - Long.valueOf(lastMsg
                    .getMsgTime())) < 120000) {
                viewHolder.tvMsgTime.setVisibility(View.GONE);
            } else {
                viewHolder.tvMsgTime.setVisibility(View.VISIBLE);
                viewHolder.tvMsgTime.setText(TimeTool.getGeneralTime(Long
                        .valueOf(msg.getMsgTime())));
            }
        }
        // 显示头像
        if (msgShowType == 1) {

            viewHolder.ivHeadImg.setImageBitmap(myInfo.getHeadBitmap());
        } else {

            // The friend's head bitmap is decoded from its file at most once and then cached on
            // fInfo for later rows; if the file is missing, the default touxiang2 drawable is
            // shown.
            if (FileUtil.isExist(fInfo.getHeadImgNavPath())) {
                if (fInfo.getHeadBitmap() == null) {
                    fInfo.setHeadBitmap(BitmapFactory.decodeFile(fInfo
                            .getHeadImgNavPath()));
                }
                viewHolder.ivHeadImg.setImageBitmap(fInfo.getHeadBitmap());
            } else {
                viewHolder.ivHeadImg.setImageResource(R.drawable.touxiang2);
            }

        }

        // 显示消息
        switch (msg.getMsgType()) {
        case 0:

            TextMsgInfo tMsg = (TextMsgInfo) msg;
            // 清空声音图标
            viewHolder.tvMsgContent.setCompoundDrawables(null, null, null, null);
            String content = tMsg.getText();
            // ImgSpan turns the text into a SpannableString with emoji spans for this context.
            SpannableString spanedContent = ImgSpan.getEmojiSpanStr(content,
                    this.context);
            viewHolder.tvMsgContent.setText(spanedContent);
            viewHolder.tvContentTime.setText("");
            // A text row must not keep the play or open-picture listener left by an earlier use of
            // the view.
            viewHolder.tvMsgContent.setOnClickListener(null);
            break;
        case 1:

            final RecordMsgInfo rMsg = (RecordMsgInfo) msg;
            viewHolder.tvMsgContent.setText("");
            final AnimationDrawable animVoice;

            // Own clips show the wave animation to the right of the text and the friend's clips
            // show it to the left. Both use a square of 25 dp and a drawable padding of 200 px.
            if (msgShowType == 1) {
                animVoice = (AnimationDrawable) this.context.getResources().getDrawable(
                        R.drawable.chatform_voice_right_list);
                animVoice.setBounds(0, 0, PhoneInfo.dip2px(this.context, 25),
                        PhoneInfo.dip2px(this.context, 25));
                viewHolder.tvMsgContent.setCompoundDrawables(null, null, animVoice,
                        null);
                viewHolder.tvMsgContent.setCompoundDrawablePadding(200);
            } else {
                animVoice = (AnimationDrawable) this.context.getResources().getDrawable(
                        R.drawable.chatform_voice_left_list);
                animVoice.setBounds(0, 0, PhoneInfo.dip2px(this.context, 25),
                        PhoneInfo.dip2px(this.context, 25));
                viewHolder.tvMsgContent.setCompoundDrawables(animVoice, null, null,
                        null);
                viewHolder.tvMsgContent.setCompoundDrawablePadding(200);
            }
            // The clip length is shown followed by two apostrophes.
            viewHolder.tvContentTime.setText(rMsg.getRecordTime() + "''");

            viewHolder.tvMsgContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap stops playback when audio is playing and either no row is tracked yet
                    // or this same row started it. Any other tap starts this clip.
                    if (ChatMsgListAdapter.this.audioHelper.isPlaying()
                            && (ChatMsgListAdapter.this.nowPlayAudioView == null || ChatMsgListAdapter.this.nowPlayAudioView == v)) {
                        // setVisible with restart rewinds the animation to its first frame before
                        // stop holds it there.
                        animVoice.setVisible(true, true);
                        animVoice.stop();
                        ChatMsgListAdapter.this.audioHelper.stopPlayer();
                    } else {
                        animVoice.start();
                        // When another row was playing, its audio is stopped and its animation
                        // reset. The completion listener is also re-aimed at this row's animation,
                        // so it stops when this clip ends.
                        if (ChatMsgListAdapter.this.nowPlayAudioView != v) {
                            ChatMsgListAdapter.this.audioHelper.stopPlayer();

                            ChatMsgListAdapter.this.audioHelper
                                    .setOnCompletionPlayListener(new AudioHelper.OnCompletionPlayListener() {

                                        @Override
                                        public void onCompletion() {
                                            animVoice.setVisible(true, true);
                                            animVoice.stop();
                                        }
                                    });

                            if (ChatMsgListAdapter.this.nowPlayAnimation != null) {
                                ChatMsgListAdapter.this.nowPlayAnimation.setVisible(true, true);
                                ChatMsgListAdapter.this.nowPlayAnimation.stop();
                            }
                        }
                        // This row is recorded as the playing one, so a second tap on it takes the
                        // stop branch while playback lasts.
                        ChatMsgListAdapter.this.nowPlayAudioView = v;
                        ChatMsgListAdapter.this.nowPlayAnimation = animVoice;
                        ChatMsgListAdapter.this.audioHelper.startPlayer(rMsg
                                .getRecordPath());
                    }
                }
            });
            break;
        case 2:
            final ImageMsgInfo iMsg = (ImageMsgInfo) msg;
            // 清空声音图标
            viewHolder.tvMsgContent.setCompoundDrawables(null, null, null, null);
            viewHolder.tvContentTime.setText("");
            final String thumPath = iMsg.getImgThumPath();
            final String compPath = iMsg.getImgCompPath();

            // On screens less than 720 px wide, the thumbnail is scaled so its longer side becomes
            // 198 px and its shape is kept. For example, 400x200 becomes 198x99 and 300x600
            // becomes 99x198.
            Bitmap bm = BitmapFactory.decodeFile(thumPath);
            if (bm != null && PhoneInfo.getPixelWidth() < 720) {
                int bitmapWidth = bm.getWidth();
                int bitmapHeight = bm.getHeight();
                int scaleWidth;
                int scaleHeight;
                float scale;
                if (bitmapWidth > bitmapHeight) {
                    scale = (float) bitmapWidth / 198;
                    scaleHeight = Math.round(bitmapHeight / scale);
                    bm = Bitmap.createScaledBitmap(bm, 198, scaleHeight, true);
                } else {
                    scale = (float) bitmapHeight / 198;
                    scaleWidth = Math.round(bitmapWidth / scale);
                    bm = Bitmap.createScaledBitmap(bm, scaleWidth, 198, true);
                }
            }
            // The ImageSpan covers all five characters of the text "image", so the bitmap is drawn
            // in their place.
            ImageSpan imageSpan = new ImageSpan(this.context, bm);
            final SpannableString spanString = new SpannableString("image");
            spanString.setSpan(imageSpan, 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.tvMsgContent.setText(spanString, TextView.BufferType.SPANNABLE);

            viewHolder.tvMsgContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The context is cast to Activity to start the viewer and set its zoom-in
                    // transition, so this adapter must be built with an Activity.
                    Intent intent = new Intent(ChatMsgListAdapter.this.context,
                            ShowChatImgActivity.class);
                    intent.putExtra("thumImgPath", thumPath);
                    intent.putExtra("compImgPath", compPath);
                    intent.putExtra("talker", iMsg.getTalker());
                    intent.putExtra("msgShowType", iMsg.getMsgShowType());

                    ((Activity) ChatMsgListAdapter.this.context).startActivity(intent);
                    ((Activity) ChatMsgListAdapter.this.context).overridePendingTransition(
                            R.anim.zoom_in, 0);
                }
            });
            break;
        }
        return convertView;
    }

    /**
     * 聊天内容ViewHolder类
     */
    public final class ChatMsgViewHolder {

        public TextView tvMsgTime;

        public TextView tvUserName;

        public ImageView ivHeadImg;

        public TextView tvMsgContent;

        public Boolean isPlay = false;

        public TextView tvContentTime;
    }
}
