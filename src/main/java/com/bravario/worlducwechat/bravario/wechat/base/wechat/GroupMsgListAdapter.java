/*
 * Binds a group conversation's chat messages to ListView rows. msgShowType selects a left layout
 * with a sender name for received messages or a right layout for sent ones. For each row the
 * adapter decides whether to show a timestamp from the gap to the previous message, then sets the
 * head image from the local user or from the group sender's cached bitmap. It then fills the
 * bubble by message type: emoji-expanded text, a voice clip with an animated icon, or an image
 * thumbnail. One AudioHelper, plus the view and animation currently playing, is shared across all
 * rows, so starting a second voice clip stops the first.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ImageMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RecordMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.List;

public class GroupMsgListAdapter extends BaseAdapter {

	private List<MsgInfo> chatMsgs;
	private LayoutInflater inflater;
	private AudioHelper audioHelper;
	private Context context;

	private View nowPlayAudioView = null;
	private AnimationDrawable nowPlayAnimation = null;

	private UserInfo myInfo;

	/**
	 * The local user's UserInfo object is fetched once here and reused for every sent row.
	 */
	public GroupMsgListAdapter(Context context, List<MsgInfo> chatMsgs) {
		this.chatMsgs = chatMsgs;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		audioHelper = new AudioHelper();
		this.context = context;
		this.myInfo = UserManager.getInstance().getMyInfo();
	}

	@Override
	public int getCount() {
		return chatMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * msgShowType doubles as the view type, so it must be 0 (received) or 1 (sent) to stay within
	 * the two types declared below. ListView only recycles a convertView into a row of the same
	 * type, which keeps left and right layouts apart.
	 */
	@Override
	public int getItemViewType(int position) {
		int msgShowType = chatMsgs.get(position).getMsgShowType();
		return msgShowType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgViewHolder viewHolder = null;
		final int msgShowType = getItemViewType(position);

		// Only the left layout has a name view. In the right layout tvName stays null, and the
		// code sets the name only in the received branch.
		if (convertView == null) {
			viewHolder = new ChatMsgViewHolder();

			if (msgShowType == 0) {
				convertView = inflater.inflate(
						R.layout.wechat_chatform_item_group_msgtextleft, null);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.item_chatfrom_tvName);
			} else {
				convertView = inflater.inflate(
						R.layout.wechat_chatform_item_msgtextright, null);
			}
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

		MsgInfo msg = chatMsgs.get(position);

		// The first row always shows a time header; later rows show one only when at least two
		// minutes (120000 ms) have passed since the previous message. For example, a previous time
		// of 1000000 and a current time of 1100000 differ by 100000 ms, so the header is hidden.
		// msgTime is parsed as a millisecond count, and a non-numeric value makes Long.valueOf
		// throw NumberFormatException.
		if (position == 0) {
			viewHolder.tvMsgTime.setVisibility(View.VISIBLE);
			viewHolder.tvMsgTime.setText(TimeTool.getGeneralTime(Long.valueOf(
					msg.getMsgTime()).longValue()));
		} else {
			MsgInfo lastMsg = chatMsgs.get(position - 1);

			if (Long.valueOf(msg.getMsgTime())
					- Long.valueOf(lastMsg.getMsgTime()) < 1000 * 60 * 2) {
				viewHolder.tvMsgTime.setVisibility(View.GONE);
			} else {
				viewHolder.tvMsgTime.setVisibility(View.VISIBLE);
				viewHolder.tvMsgTime.setText(TimeTool.getGeneralTime(Long
						.valueOf(msg.getMsgTime()).longValue()));
			}
		}
		if (msgShowType == 1)// 发送，自己的头像
		{
			viewHolder.ivHeadImg.setImageBitmap(myInfo.getHeadBitmap());
		} else {// 接收,群聊中要显示群友的头像
			// The sender comes from reserved1 (groupUserJid). When the user is unknown, the
			// default head image is shown and the name is cleared.
			int bravarioId = StringUtil.getBravarioIdByJid(msg.getGroupUserJid());
			UserInfo userInfo = UserManager.getInstance().getUserInfo(
					bravarioId);
			if (userInfo != null) {
				if (FileUtil.isExist(userInfo.getHeadImgNavPath())) {
					// The decoded bitmap is cached on the UserInfo, so each user's file is decoded
					// once rather than on every bind.
					if(userInfo.getHeadBitmap()==null){
						userInfo.setHeadBitmap(BitmapFactory.decodeFile(userInfo.getHeadImgNavPath()));
					}
					viewHolder.ivHeadImg.setImageBitmap(userInfo.getHeadBitmap());
				} else {
					viewHolder.ivHeadImg
							.setImageResource(R.drawable.touxiang2);
				}
				viewHolder.tvName.setText(userInfo.getNickname());
			} else {
				viewHolder.ivHeadImg.setImageResource(R.drawable.touxiang2);
				viewHolder.tvName.setText("");
			}
		}

		// Each handled type sets or clears the compound drawables, the duration text and the click
		// listener, because a recycled row may still carry those from a different message type.
		switch (msg.getMsgType()) {
		case 0:
			TextMsgInfo tMsg = (TextMsgInfo) msg;
			viewHolder.tvMsgContent.setCompoundDrawables(null, null, null, null);

			String content = tMsg.getText();
			SpannableString spanedContent = ImgSpan.getEmojiSpanStr(content,
					context);
			viewHolder.tvMsgContent.setText(spanedContent);

			viewHolder.tvContentTime.setText("");
			viewHolder.tvMsgContent.setOnClickListener(null);
			break;
		case 1:
			final RecordMsgInfo rMsg = (RecordMsgInfo) msg;

			viewHolder.tvMsgContent.setText("");

			final AnimationDrawable animVoice;
			if (msgShowType == 1) {
				animVoice = (AnimationDrawable) context.getResources()
						.getDrawable(R.drawable.chatform_voice_right_list);
				animVoice.setBounds(0, 0, PhoneInfo.dip2px(context, 25),
						PhoneInfo.dip2px(context, 25));
				viewHolder.tvMsgContent.setCompoundDrawables(null, null,
						animVoice, null);
				viewHolder.tvMsgContent.setCompoundDrawablePadding(200);
			} else {
				animVoice = (AnimationDrawable) context.getResources()
						.getDrawable(R.drawable.chatform_voice_left_list);
				animVoice.setBounds(0, 0, PhoneInfo.dip2px(context, 25),
						PhoneInfo.dip2px(context, 25));
				viewHolder.tvMsgContent.setCompoundDrawables(animVoice, null,
						null, null);
				viewHolder.tvMsgContent.setCompoundDrawablePadding(200);
			}
			viewHolder.tvContentTime.setText(rMsg.getRecordTime() + "''");

			// Playback state lives in the adapter, not the row: nowPlayAudioView and
			// nowPlayAnimation name the clip last started, shared by all voice rows.
			viewHolder.tvMsgContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the clip that is playing, or any tap while audio plays with no clip
					// recorded, stops playback; otherwise the tapped clip starts. Tapping clip A
					// and then clip B while A plays takes the else branch: B's animation starts,
					// the player stops, A's animation is reset and stopped, and B becomes the
					// current clip before playback starts.
					if (audioHelper.isPlaying()
							&& (nowPlayAudioView == null || nowPlayAudioView == v)) {
						// setVisible(true, true) resets the animation to its first frame, so the
						// stopped icon shows that frame rather than wherever it froze.
						animVoice.setVisible(true, true);
						animVoice.stop();
						audioHelper.stopPlayer();
					} else {
						animVoice.start();
						if (nowPlayAudioView != v) {
							audioHelper.stopPlayer();
							// The completion listener is replaced only when switching clips, so it
							// is tied to the animation of the newly selected clip.
							audioHelper
									.setOnCompletionPlayListener(new AudioHelper.OnCompletionPlayListener() {
										@Override
										public void onCompletion() {
											animVoice.setVisible(true, true);
											animVoice.stop();
										}
									});
							if (nowPlayAnimation != null) {
								nowPlayAnimation.setVisible(true, true);
								nowPlayAnimation.stop();
							}
						}

						nowPlayAudioView = v;
						nowPlayAnimation = animVoice;

						audioHelper.startPlayer(rMsg.getRecordPath());
					}
				}
			});
			break;
		case 2:
			final ImageMsgInfo iMsg = (ImageMsgInfo) msg;

			viewHolder.tvMsgContent.setCompoundDrawables(null, null, null, null);
			viewHolder.tvContentTime.setText("");

			final String thumPath = iMsg.getImgThumPath();
			final String compPath = iMsg.getImgCompPath();
			// Scaling is skipped when the thumbnail cannot be decoded.
			Bitmap bm = BitmapFactory.decodeFile(thumPath);
			// On screens narrower than 720 px, the thumbnail's longer side is scaled to 198 px
			// with the aspect ratio kept: 396x300 becomes 198x150, and 300x594 becomes 100x198.
			// Wider screens get the thumbnail at its decoded size.
			if (bm != null && PhoneInfo.getPixelWidth() < 720) // 屏幕太细时压缩图片
			{
				int bitmapWidth = bm.getWidth();
				int bitmapHeight = bm.getHeight();
				if (bitmapWidth > bitmapHeight) {
					float scale = (float) bitmapWidth / 198;
					int scaleHeight = Math.round((float) bitmapHeight / scale);
					bm = Bitmap.createScaledBitmap(bm, 198, scaleHeight, true);
				} else {
					float scale = (float) bitmapHeight / 198;
					int scaleWidth = Math.round((float) bitmapWidth / scale);
					bm = Bitmap.createScaledBitmap(bm, scaleWidth, 198, true);
				}
			}
			// The span covers all five characters of the placeholder "image", so the TextView
			// draws the bitmap in place of the word.
			ImageSpan imageSpan = new ImageSpan(context, bm);
			String imgStr = "image";
			SpannableString spanString = new SpannableString(imgStr);
			spanString.setSpan(imageSpan, 0, imgStr.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.tvMsgContent.setText(spanString,
					TextView.BufferType.SPANNABLE);

			viewHolder.tvMsgContent
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes both image paths, the talker and the show type to
							// ShowChatImgActivity. context must be an Activity, since it is cast
							// to one to start the activity and set the zoom transition.
							Intent intent = new Intent();
							intent.setClass(context,
									ShowChatImgActivity.class);
							intent.putExtra("thumImgPath", thumPath);
							intent.putExtra("compImgPath", compPath);
							intent.putExtra("talker", iMsg.getTalker());
							intent.putExtra("msgShowType",
									iMsg.getMsgShowType());
							((Activity) context).startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.zoom_in, 0);// 缩放过渡动画
						}
					});
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Holds the child views found at inflation; it is stored as the row's tag and reused when the
	 * row is recycled.
	 */
	public final class ChatMsgViewHolder {
		public TextView tvMsgTime, tvMsgContent, tvUserName, tvContentTime,
				tvName;
		public ImageView ivHeadImg;
		public Boolean isPlay = false;
	}
}
