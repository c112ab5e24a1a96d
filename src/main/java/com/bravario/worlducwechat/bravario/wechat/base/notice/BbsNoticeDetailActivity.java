/*
 * Shows one bulletin notice. The fields passed in the launching intent are drawn at once, then a
 * worker thread fetches the server copy by notice id, and the handler either redraws the screen
 * with it or shows a load-failure toast. The delete icon opens a confirmation dialog, and
 * confirming runs the server delete on another worker thread. On success the handler finishes the
 * screen with result 111, which the list screen uses to drop the entry. The worker threads change
 * no views; they only replace bbsInfo or send handler messages, and the handler does the view work
 * on the UI thread.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;

public class BbsNoticeDetailActivity extends Activity {

    private LinearLayout llbtnBack;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivHeadImg;
    private ImageView ivDelete;
    private GridViewForScrollView gvUser;
    private TextView tvSecret;

    private DefaultNiftyDialogBuilder alertDialog;

    private NoticeService noticeService;
    /**
     * Notice on screen. It is built from intent extras in initData and replaced whole by the
     * server copy when loadOnlineInfo succeeds. The delete dialog reads it when the user confirms.
     */
    private BbsNoticeInfo bbsInfo;
    private BbsDetailAdapter adapter;

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so messages sent from the worker threads are handled where views may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.REFRESHING_UI:
                    setData();
                    break;
                case Global.NET_EXCEPTION_CODE:// 网络异常
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(BbsNoticeDetailActivity.this, "数据加载失败，请稍后重试", 0).show();
                    break;
                case Global.DELETE_FAILED_CODE:
                    Toast.makeText(BbsNoticeDetailActivity.this, "删除失败，请稍后重试", 0).show();
                    break;
                // 111 is sent only by deleteData, after deleteBBS returned true.
                case 111:
                    Toast.makeText(BbsNoticeDetailActivity.this, "删除成功", 0).show();

                    // Result 111 tells the list screen to drop the notice it opened.
                    setResult(111);
                    finish();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.notice_activity_bbs_detail);
        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

        gvUser = (GridViewForScrollView) findViewById(R.id.notice_bbs_detail_gvUser);

        llbtnBack = (LinearLayout) findViewById(R.id.notice_bbs_detail_llbtnBack);
        ivHeadImg = (ImageView) findViewById(R.id.notice_bbs_detail_ivHeadImg);
        ivDelete = (ImageView) findViewById(R.id.notice_bbs_detail_ivDelete);
        tvName = (TextView) findViewById(R.id.notice_bbs_detail_tvName);
        tvTime = (TextView) findViewById(R.id.notice_bbs_detail_tvTime);
        tvTitle = (TextView) findViewById(R.id.notice_bbs_detail_tvTitle);
        tvContent = (TextView) findViewById(R.id.notice_bbs_detail_tvContent);
        tvSecret = (TextView) findViewById(R.id.notice_bbs_detail_tvSecret);

        // Both views share one ClickListener class, which tells them apart by view id.
        llbtnBack.setOnClickListener(new ClickListener());
        ivDelete.setOnClickListener(new ClickListener());

        initData();
    }

    private void initData() {
        noticeService = new NoticeService();

        bbsInfo = new BbsNoticeInfo();
        // Absent extras fall back to their defaults: id, time and uid become 0 and isSecret
        // becomes false, while absent string extras come back as null.
        bbsInfo.setNotiSvrId(getIntent().getIntExtra("notiId", 0));
        bbsInfo.setTitle(getIntent().getStringExtra("title"));
        bbsInfo.setContent(getIntent().getStringExtra("content"));
        bbsInfo.setSenderName(getIntent().getStringExtra("name"));
        bbsInfo.setSenderHeadNavPath(getIntent().getStringExtra("headImg"));
        bbsInfo.setNotiTime(getIntent().getLongExtra("time", 0));
        bbsInfo.setSenderId(getIntent().getIntExtra("uid", 0));
        bbsInfo.setSecret(getIntent().getBooleanExtra("isSecret", false));

        // The grid adapter starts with the send-user list of the intent-built notice, and setData
        // hands it the current list each time it runs.
        adapter = new BbsDetailAdapter(BbsNoticeDetailActivity.this, bbsInfo.getSendUserList());
        gvUser.setAdapter(adapter);

        // 设置页面显示数据
        setData();

        // 后台再加载对应数据
        loadOnlineInfo();
    }

    /** 刷新页面数据 */
    private void setData() {
        // When the path cannot be decoded, decodeFile returns null and setImageBitmap(null) leaves
        // the image empty.
        ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(bbsInfo.getSenderHeadNavPath()));
        tvName.setText(bbsInfo.getSenderName());
        tvTime.setText(TimeTool.getDateYMD(bbsInfo.getNotiTime()));
        tvTitle.setText(bbsInfo.getTitle());
        tvContent.setText(bbsInfo.getContent());
        adapter.refreshData(bbsInfo.getSendUserList());

        // The label shows "是" for a secret notice and "否" otherwise, redrawn on every setData
        // call.
        if (bbsInfo.isSecret()) {
            tvSecret.setText("密送：是");
        } else {
            tvSecret.setText("密送：否");
        }
    }

    /**
     * The fetch runs off the main thread because Android forbids network calls there. Both a null
     * reply and a thrown exception keep the intent data on screen and end in NET_EXCEPTION_CODE.
     */
    private void loadOnlineInfo() {
        new Thread() {
            public void run() {
                try {
                    BbsNoticeInfo info = noticeService.getBBSNoticeDetail(bbsInfo.getNotiSvrId());
                    if (info == null) {// 服务器拒绝（Flag不为1）时保留原数据
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                        return;
                    }
                    // The field is assigned before REFRESHING_UI is sent, so setData, run later by
                    // the handler, reads the new object.
                    bbsInfo = info;
                    handler.sendEmptyMessage(Global.REFRESHING_UI);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }
            }
        }.start();
    }

    /** 在线删除数据 */
    private void deleteData(final BbsNoticeInfo nInfo) {
        new Thread() {
            public void run() {
                // flag stays false when deleteBBS throws, so a thrown exception and a refused
                // delete both end in DELETE_FAILED_CODE.
                boolean flag = false;
                try {
                    flag = noticeService.deleteBBS(nInfo.getNotiSvrId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (flag) {
                    handler.sendEmptyMessage(111);
                } else {
                    handler.sendEmptyMessage(Global.DELETE_FAILED_CODE);
                }
            };
        }.start();
    }

    /**
     * Handles the back button and the delete icon for this screen.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.notice_bbs_detail_llbtnBack:
                    // 执行返回操作
                    finish();
                    break;
                case R.id.notice_bbs_detail_ivDelete:
                    // 执行删除操作
                    if (alertDialog == null) {
                        // The dialog is built on the first delete tap and reused afterwards.
                        // Button 2 reads the field bbsInfo at click time, so it deletes the notice
                        // held then, even if loadOnlineInfo replaced it after the dialog was
                        // built.
                        alertDialog = new DefaultNiftyDialogBuilder(BbsNoticeDetailActivity.this);
                        alertDialog
                                .withTitle("警告")
                                .withMessage("确认删除电子公告？")
                                .withIcon(getResources().getDrawable(R.drawable.bravario_icon))
                                .isCancelableOnTouchOutside(true)
                                .withEffect(Effectstype.Shake).withButton1Text("取消")
                                .withButton2Text("确定")
                                .setButton1Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                }).setButton2Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        // 执行删除具体操作
                                        deleteData(bbsInfo);
                                    }
                                });
                    }
                    alertDialog.show();
                    break;
            }
        }
    }
}
