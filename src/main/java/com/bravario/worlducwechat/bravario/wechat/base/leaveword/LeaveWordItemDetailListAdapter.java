/*
 * Binds a list of LeaveWordInfo replies to rows that show an avatar, nickname, post time and HTML
 * content, with image tags turned into face drawables. Tapping the content opens a dialog. In self
 * mode, or when the reply's user id equals the current user's id, a two-choice dialog offers copy
 * plus a second action that sends message 11 to the activity handler. Otherwise a one-choice
 * dialog only copies. A single image getter field serves every row.
 */
package com.bravario.worlducwechat.bravario.wechat.base.leaveword;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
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
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.LeaveWordInfo;
import com.bravario.worlducwechat.bravario.wechat.view.DoubleSelectFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.OnceSelectFormDialog;

import java.util.List;

public class LeaveWordItemDetailListAdapter extends BaseAdapter{
	private Context context;
	private List<LeaveWordInfo> tlLWs;
	private Handler activityHandler;
	public static final int MODE_SELF_LEAVEWORD=0;
	public static final int MODE_OTHER_LEAVEWORD=1;
	/**
	 * Set once in the constructor and compared against the two MODE constants when content is
	 * tapped, to choose which dialog opens.
	 */
	private int mode;
	
	public LeaveWordItemDetailListAdapter(Context context,
			List<LeaveWordInfo> tlLWs,Handler activityHandler, int mode) {
		super();
		this.context = context;
		this.tlLWs = tlLWs;
		this.activityHandler = activityHandler;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows nothing instead of failing in size().
		return tlLWs ==null?0:tlLWs.size();
	}

	@Override
	public Object getItem(int position) {
		return tlLWs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift whenever items before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaveWordItemDetailViewHolder lwitViewHolder;
		// A row is inflated only when there is no recycled view; the holder stored in the tag
		// saves the findViewById lookups on reuse.
		if(convertView ==null){
			lwitViewHolder = new LeaveWordItemDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.leaveword_itemdetail_item_second, null);
			lwitViewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.leaveword_itemdetail_second_ivHeadImg);
			lwitViewHolder.tvName = (TextView) convertView.findViewById(R.id.leaveword_itemdetail_second_tvName);
			lwitViewHolder.tvTime = (TextView) convertView.findViewById(R.id.leaveword_itemdetail_second_tvTime);
			lwitViewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.leaveword_itemdetail_second_tvCommentContent);
			convertView.setTag(lwitViewHolder);
		}else{
			lwitViewHolder = (LeaveWordItemDetailViewHolder) convertView.getTag();
		}
		
		final LeaveWordInfo tlInfo = tlLWs.get(position);
		// BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves
		// the avatar empty rather than showing a stale image from a recycled row.
		lwitViewHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(tlInfo.getHeadpicNav()));
		GlobalSet.setIntoIndex(lwitViewHolder.ivHeadImg, context, tlInfo.getUserId());
		lwitViewHolder.tvName.setText(tlInfo.getNickname());
		GlobalSet.setIntoIndex(lwitViewHolder.tvName, context, tlInfo.getUserId());
		lwitViewHolder.tvTime.setText(TimeTool.getTimeNotss(tlInfo.getPosttime()));
		final String text =tlInfo.getContent();
		// Image tags in the content are resolved through TwoLevelImageGetter; no tag handler is
		// given, so other unknown tags are ignored.
		lwitViewHolder.tvCommentContent.setText(Html.fromHtml(text, TwoLevelImageGetter, null));
		// A new listener is set on every bind because recycled rows must capture the current
		// tlInfo, text and position rather than those of an earlier item.
		lwitViewHolder.tvCommentContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The two-choice dialog appears for every reply in self mode, and only for the
				// user's own replies in other mode.
				if(mode==MODE_SELF_LEAVEWORD||(mode==MODE_OTHER_LEAVEWORD&&tlInfo.getUserId()==UserManager.getInstance().getMyInfo().getBravarioId())){
					final DoubleSelectFormDialog dsfd = new DoubleSelectFormDialog(context, v);
					dsfd.setLeftClickListener(new View.OnClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(text);
							dsfd.dismiss();
						}
					});
					dsfd.setRightClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Message msg=activityHandler.obtainMessage();
							// The receiving handler interprets what=11; arg1 carries the
							// leave-word id and arg2 the row index into tlLWs at bind time.
							msg.what=11;
							msg.arg1=tlInfo.getLeavewordId();
							msg.arg2=position;
							msg.sendToTarget();
							dsfd.dismiss();
						}
					});
					dsfd.show();
				}else{
					final OnceSelectFormDialog osfd = new OnceSelectFormDialog(context, v);
					osfd.setClickListener(new View.OnClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(text);
							osfd.dismiss();
						}
					});
					osfd.show();
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the four child views of one row so rebinding skips view lookups.
	 */
	private final class LeaveWordItemDetailViewHolder{
		public ImageView ivHeadImg;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCommentContent;
	}
	
	/*二级评论显示分析器*/
    private final Html.ImageGetter TwoLevelImageGetter = new Html.ImageGetter() {  
        @Override  
        public Drawable getDrawable(String source) {  
			Drawable drawable = null;
			if(source!=null){
            	// The file name is taken from the image source path; only a numeric name is used
            	// as a key into Global.FACEMAP, and anything else falls back to the default
            	// drawable.
            	String fileName = StringUtil.getNameByPathName(StringUtil.getPathFileName(source));
            	if(!StringUtil.isNumeric(fileName)){
            		drawable = Global.DEFAULT_NULL_DRAWABLE;
            	}else{
					int key = Integer.valueOf(fileName);
					int drawableInt = Global.FACEMAP.get(key);
					// A zero resource id means no face is mapped for that key, so the default
					// drawable is used.
					if(drawableInt!=0){
						drawable = context.getResources().getDrawable(drawableInt); 
						// 16dp is converted to pixels so faces draw at the same physical size on
						// any screen density; bounds must be set or the drawable would not size
						// correctly inside the text.
						int dpSize = PhoneInfo.dip2px(context, 16);
						drawable.setBounds(0, 0, dpSize, dpSize);
					}else{
						drawable = Global.DEFAULT_NULL_DRAWABLE;
					}
            	}
			}else{
				// A null source also gets the default, so the getter always returns the default or
				// a mapped face.
				drawable = Global.DEFAULT_NULL_DRAWABLE;
			}
			return drawable;
        }  
    };
}
