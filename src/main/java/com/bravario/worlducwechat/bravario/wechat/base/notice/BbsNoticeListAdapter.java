/*
 * Adapter for the notice list. It binds each notice's title, time, content and unread flag into
 * recycled row views and gives every row a delete icon. The icon opens one shared confirmation
 * dialog, and pendingDelete holds the row to delete. Confirming runs the server delete on a worker
 * thread, whose outcome is posted to the activity's handler: on the UI thread it either removes
 * the notice from dataList or shows a failure toast. dataList is the list object passed in by the
 * activity, so removals here show in the activity's list too.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;

import java.util.List;

public class BbsNoticeListAdapter extends BaseAdapter {
    private List<BbsNoticeInfo> dataList;
    private Context context;
    private DefaultNiftyDialogBuilder alertDialog;
    // 对话框确认后要删除的通知
    private BbsNoticeInfo pendingDelete;

    private NoticeService noticeService;
    private Handler handler;

    public BbsNoticeListAdapter(Context context, List<BbsNoticeInfo> dataList, Handler handler,
            NoticeService noticeService) {
        super();
        this.dataList = dataList;
        this.context = context;
        this.noticeService = noticeService;
        this.handler = handler;
    }

    /**
     * Replaces the list reference and redraws. BbsNoticeListActivity passes its own dataList, so
     * the reference stays the same object.
     */
    public void refreshAll(List<BbsNoticeInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty so the ListView can lay out before data arrives.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so an id changes when rows above it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // New rows are inflated and their child views cached in a ViewHolder tag; recycled rows
        // reuse the cached views without another findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.notice_item_bbs_listitem, null);
            viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.bbs_item_ivDelete);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.bbs_item_tvTitle);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.bbs_item_tvTime);
            viewHolder.ivNewFlag = (ImageView) convertView.findViewById(R.id.bbs_item_ivNewMsgFlag);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.bbs_item_tvContent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final BbsNoticeInfo nInfo = dataList.get(position);
        viewHolder.tvTitle.setText(nInfo.getTitle());
        viewHolder.tvTime.setText(TimeTool.getGeneralTime(nInfo.getNotiTime()));
        // A new listener is set on each bind because a recycled row may now show a different
        // notice; it captures the notice bound in this call.
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(nInfo);
            }
        });

        // INVISIBLE rather than GONE keeps the flag's space, so rows line up whether read or not.
        if (!nInfo.isRead()) {
            viewHolder.ivNewFlag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivNewFlag.setVisibility(View.INVISIBLE);
        }
        viewHolder.tvContent.setText(nInfo.getContent());

        return convertView;
    }

    private class ViewHolder {
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvContent;
        public ImageView ivDelete;
        public ImageView ivNewFlag;
    }

    private void showDialog(final BbsNoticeInfo nInfo) {
        pendingDelete = nInfo;
        if (alertDialog == null) {
            alertDialog = new DefaultNiftyDialogBuilder(context);
            alertDialog
                    .withTitle("警告")
                    .withMessage("确认删除电子公告？")
                    .withIcon(context.getResources().getDrawable(R.drawable.bravario_icon))
                    .isCancelableOnTouchOutside(true).withEffect(Effectstype.Shake).withButton1Text("取消")
                    .withButton2Text("确定").setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    }).setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // 执行删除具体操作
                            deleteData(pendingDelete);
                        }
                    });
        }
        alertDialog.show();
    }

    /** 在线删除数据 */
    private void deleteData(final BbsNoticeInfo nInfo) {
        new Thread() {
            public void run() {
                // flag stays false when deleteBBS throws, so an exception takes the same toast
                // path as a refused delete.
                boolean flag = false;
                try {
                    flag = noticeService.deleteBBS(nInfo.getNotiSvrId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (flag) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The removal runs through the handler on the UI thread; remove
                            // matches by equals and does nothing if the notice is already gone.
                            dataList.remove(nInfo);

                            notifyDataSetChanged();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Duration 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(context, "删除失败，请稍后重试", 0).show();
                        }
                    });
                }
            };
        }.start();
    }
}
