/*
 * Renders each reply to a top-level comment as a list row with avatar, name, time and HTML
 * content, and handles taps on the content. The list passed in is kept by reference, so additions
 * and removals made by the activity appear after notifyDataSetChanged. A tap on one's own reply
 * opens a copy-or-delete dialog, whose delete choice sends a DELETE_TWOLEVEL_COMMENT message with
 * the reply id and position to the activity's handler. A tap on anyone else's reply offers only
 * copy.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.AritcleCommentResponse;
import com.bravario.worlducwechat.bravario.wechat.view.DoubleSelectFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.OnceSelectFormDialog;

import java.util.List;

public class AritcleCommentItemDetailListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Same list object the activity edits. The adapter only reads it.
     */
    private List<AritcleCommentResponse.DataBean.DatasBean.ChildrenBean> tlCIs;
    /**
     * Receives delete requests; the deletion itself happens in the activity.
     */
    private Handler activityHandler;

    public AritcleCommentItemDetailListAdapter(Context context, List<AritcleCommentResponse.DataBean.DatasBean.ChildrenBean> tlLWs, Handler activityHandler) {
        this.context = context;
        this.tlCIs = tlLWs;
        this.activityHandler = activityHandler;
    }

    public int getCount() {
        // Counts replies only. The activity's header row is added by the ListView and is not part
        // of this count.
        return tlCIs.size();
    }

    public Object getItem(int position) {
        return tlCIs.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentItemDetailViewHolder lwitViewHolder;
        // Rows are recycled. A new row inflates the layout and caches its views in a holder stored
        // as the tag, and a reused row reads that holder back. Every field below must therefore be
        // set again for each position.
        if (null == convertView) {
            lwitViewHolder = new CommentItemDetailViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_itemdetail_item_second, null);
            lwitViewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.comment_itemdetail_second_ivHeadImg);
            lwitViewHolder.tvName = (TextView) convertView.findViewById(R.id.comment_itemdetail_second_tvName);
            lwitViewHolder.tvTime = (TextView) convertView.findViewById(R.id.comment_itemdetail_second_tvTime);
            lwitViewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.comment_itemdetail_second_tvCommentContent);
            convertView.setTag(lwitViewHolder);
        } else {
            lwitViewHolder = (CommentItemDetailViewHolder) convertView.getTag();
        }

        final AritcleCommentResponse.DataBean.DatasBean.ChildrenBean tlInfo = tlCIs.get(position);

        String headpic_small = tlInfo.getUser().getHeadpic_small();
        // The avatar path is appended to the same fixed base URL that the activity uses.
        ImageLoader.getInstance().displayImage("http://app.campus.example" + headpic_small, lwitViewHolder.ivHeadImg);
        GlobalSet.setIntoIndex(lwitViewHolder.ivHeadImg, context, Integer.valueOf(tlInfo.getUser().getUserid()));
        lwitViewHolder.tvName.setText(tlInfo.getUser().getUsername());
        GlobalSet.setIntoIndex(lwitViewHolder.tvName, context, Integer.valueOf(tlInfo.getUser().getUserid()));

        lwitViewHolder.tvTime.setText(TimeTool.getMinutesTime(StringUtil.getNumByString(tlInfo.getPosttime())));

        // The raw HTML is kept for copying, so the clipboard receives the markup rather than the
        // rendered text.
        final String text = tlInfo.getContent();
        lwitViewHolder.tvCommentContent.setText(Html.fromHtml(text, TwoLevelImageGetter, null));

        // A new listener is set on every bind, replacing the one from the row's previous position.
        lwitViewHolder.tvCommentContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The owner check parses the reply's user id string and compares it with the
                // signed-in user's id. A non-numeric id throws NumberFormatException here.
                if (Integer.valueOf(tlInfo.getUser().getUserid()) == UserManager.getInstance().getMyInfo().getBravarioId()) {
                    final DoubleSelectFormDialog dsfd = new DoubleSelectFormDialog(context, v);
                    dsfd.setLeftClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(text);
                            dsfd.dismiss();
                        }
                    });
                    dsfd.setRightClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // obtainMessage ties the message to the activity's handler, and
                            // sendToTarget queues it there.
                            Message msg = activityHandler.obtainMessage();
                            msg.what = AritcleCommentDetailActivity.DELETE_TWOLEVEL_COMMENT;
                            // Sends the reply's id and its list position; the position
                            // excludes the activity's list header.
                            msg.arg1 = Integer.valueOf(tlInfo.getId());
                            // This is the position captured when the row was bound.
                            msg.arg2 = position;
                            msg.sendToTarget();
                            dsfd.dismiss();
                        }
                    });
                    dsfd.show();
                } else {
                    // Anyone else's reply can only be copied.
                    final OnceSelectFormDialog osfd = new OnceSelectFormDialog(context, v);
                    osfd.setClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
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
     * Same mapping as the activity's getter, but sized 16 dp, so faces in replies draw smaller
     * than the 18 dp faces in the top-level comment.
     */
    private final Html.ImageGetter TwoLevelImageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            if (source != null) {
                String name = StringUtil.getPathFileName(source);
                name = StringUtil.getNameByPathName(name);
                if (!StringUtil.isNumeric(name)) {
                    drawable = Global.DEFAULT_NULL_DRAWABLE;
                } else {
                    int resId = Global.FACEMAP.get(Integer.valueOf(name).intValue());
                    if (resId == 0) {
                        drawable = Global.DEFAULT_NULL_DRAWABLE;
                    } else {
                        drawable = context.getResources().getDrawable(resId);
                        int dp16 = PhoneInfo.dip2px(context, 16);
                        // Bounds must be set, or the face has no size in the text.
                        drawable.setBounds(0, 0, dp16, dp16);
                    }
                }
            } else {
                drawable = Global.DEFAULT_NULL_DRAWABLE;
            }
            return drawable;
        }
    };

    /**
     * Caches one row's views so that recycled rows skip findViewById.
     */
    private final class CommentItemDetailViewHolder {
        public ImageView ivHeadImg;
        public TextView tvName, tvTime, tvCommentContent;
    }

}
