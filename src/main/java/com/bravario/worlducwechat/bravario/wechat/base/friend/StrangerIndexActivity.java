/*
 * Shows a stranger's profile screen for the uid passed in the launching intent, filling it from
 * the shared UserManager record when one exists and otherwise from a background server fetch.
 * Results of the fetch come back to the main thread through the handler, which then calls setdata
 * to fill the views. Buttons lead to greeting, private messages, details, the stranger's home page
 * and adding the stranger as a friend. The shared "currently viewed user" in UserManager is set
 * whenever a profile is fetched and again when the screen is restarted.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.notice.LetterSendActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.NoticeService;
import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.RoundImageView;

/**
 * The screen only reads the "uid" extra; the screens it starts get no uid, apart from the "mode"
 * extra for messages.
 */
public class StrangerIndexActivity extends Activity {
    private RoundImageView ivHeadImg;
    private LinearLayout llbtnBack,llBtnOtherIndex, llBtnSendLetter, llBtnSayHello, llBtnDetailsInfo,
            llBtnAddFriend;
    private TextView tvUid, tvName, tvIdentityAddress, tvUsername, tvEnterprise;
    private ImageView ivSex;

    /**
     * Stays null until a shared or fetched record is found, and sayHello checks for that. It is
     * written from the fetch thread but only read by setdata through the handler.
     */
    private UserInfo userInfo;
    private UserInfoService uiService;

    /**
     * Set to -1 when the intent carries no "uid" extra.
     */
    private int strangerUid;

    /**
     * The no-argument Handler is built while the activity is constructed on the main thread, so
     * its messages run there. Message 0 means userInfo now holds a record to display. Message 1
     * means the fetch returned null or threw, and shows a network error toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setdata();
                    break;
                case 1:
                    Toast.makeText(StrangerIndexActivity.this, "网络环境异常", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.friends_activity_notfriend_index);
        Intent intent = getIntent();
        strangerUid = intent.getIntExtra("uid", -1);

        llBtnDetailsInfo = (LinearLayout) findViewById(R.id.friendindex_llBtnDetailsInfo);
        llBtnSendLetter = (LinearLayout) findViewById(R.id.friendindex_llBtnSendLetter);
        llBtnSayHello = (LinearLayout) findViewById(R.id.friendindex_llBtnSayHello);

        ivHeadImg = (RoundImageView) findViewById(R.id.friendindex_ivHeadImg);

        tvUid = (TextView) findViewById(R.id.friendindex_tvUid);
        ivSex = (ImageView) findViewById(R.id.friendindex_ivSex);
        tvName = (TextView) findViewById(R.id.friendindex_tvName);
        tvIdentityAddress = (TextView) findViewById(R.id.friendindex_tvIdentityAddress);
        tvUsername = (TextView) findViewById(R.id.friendindex_tvUsername);
        tvEnterprise = (TextView) findViewById(R.id.friendindex_tvEnterprise);
        llbtnBack = (LinearLayout) findViewById(R.id.friendindex_llbtnBack);
        llBtnOtherIndex = (LinearLayout) findViewById(R.id.friendindex_llBtnOtherIndex);
        llBtnAddFriend = (LinearLayout) findViewById(R.id.friendindex_llBtnAddFriend);
        // 添加点击事件
        ThisOnClickListener thisOnClickListener = new ThisOnClickListener();
        // Only back, say-hello and send-letter work before any data arrives. The other three
        // buttons get their listener in setdata.
        llbtnBack.setOnClickListener(thisOnClickListener);
        llBtnSayHello.setOnClickListener(thisOnClickListener);
        llBtnSendLetter.setOnClickListener(thisOnClickListener);

        UserInfo nowLookInfo = UserManager.getInstance().getNowLookUserInfo();
        // If the shared current-viewed record already matches this uid, it is shown and no fetch
        // happens.
        if (nowLookInfo != null && nowLookInfo.getBravarioId() == strangerUid) {
            userInfo = nowLookInfo;
            setdata();
        } else {
            // A cached stranger is shown at once, but the fetch below still runs so the screen is
            // refreshed from the server.
            if (UserManager.getInstance().containStrangerByUId(strangerUid)) {
                userInfo = UserManager.getInstance().getStrangerByUid(strangerUid);
                setdata();
            }
            getUserInfo(strangerUid + "");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 更新当前查看好友
        UserManager.getInstance().setNowLookUserInfo(userInfo);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(final String uid) {
        new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread because the service call may block. Every path ends in
                // exactly one handler message.
                uiService = new UserInfoService();
                Message message = new Message();
                try {
                    UserInfo fetched = uiService.getOtherUserInfo(uid);
                    if (fetched != null) {
                        userInfo = fetched;
                        // 设置当前查看人
                        UserManager.getInstance().setNowLookUserInfo(userInfo);
                        // Checks the cache first so a stranger fetched again is not added twice.
                        if (!UserManager.getInstance().containStrangerByUId(userInfo.getBravarioId()))
                            // 添加当前查看人信息到陌生人容器
                            UserManager.getInstance().addStranger(userInfo);
                        message.what = 0;
                    } else
                        message.what = 1;
                } catch (Exception e) {
                    message.what = 1;
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 设置数据
     */
    private void setdata() {
        // Needs userInfo to be non-null, which holds for every caller in this class.
        if (userInfo.getHeadImgNavPath() != null)
            ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(userInfo.getHeadImgNavPath()));

        if (!StringUtil.isEmpty(userInfo.getSex()))// 判断性别
        {
            // A value containing neither character leaves the default sex icon unchanged.
            if(userInfo.getSex().contains("男"))
                ivSex.setImageResource(R.drawable.global_flag_sexman);
            else if(userInfo.getSex().contains("女"))
                ivSex.setImageResource(R.drawable.global_flag_sexwoman);
        }
        // 设置uid
        tvUid.setText("ID：" + String.valueOf(userInfo.getBravarioId()));
        tvName.setText(userInfo.getNickname());

        // 设置角色与归属地
        if (!StringUtil.isEmpty(userInfo.getType()) && !StringUtil.isEmpty(userInfo.getProvince()))
        {
            // Province and city are joined with no space. For example, type "A", province "P" and
            // city "C" give "A PC", while an empty city gives "A P". If type or province is empty,
            // the text is left as it was.
            if(!StringUtil.isEmpty(userInfo.getCity()))
            {
                tvIdentityAddress.setText(userInfo.getType() + " " + userInfo.getProvince() + userInfo.getCity());
            }
            else
            {
                tvIdentityAddress.setText(userInfo.getType() + " " + userInfo.getProvince() );
            }
        }
        tvUsername.setText(userInfo.getUsername());
        if (!StringUtil.isEmpty(userInfo.getEuserName()))
            tvEnterprise.setText(userInfo.getEuserName());
        // These listeners are attached again each time setdata runs, once from cache and once
        // after a fetch. A later attachment simply replaces the earlier one.
        llBtnOtherIndex.setOnClickListener(new ThisOnClickListener());
        llBtnDetailsInfo.setOnClickListener(new ThisOnClickListener());
        llBtnAddFriend.setOnClickListener(new ThisOnClickListener());
        GlobalSet.setLookHeadImg(ivHeadImg, this, userInfo);
    }

    /**
     * 打招呼操作
     */
    private void sayHello() {
        if (userInfo == null)
            return;
        // 提示打招呼对话框
        final MessageFormDialog msgDialog = new MessageFormDialog(this);
        // The dialog is shown before its text and commit listener are set.
        msgDialog.show();
        msgDialog.setFormMessage(userInfo.getNickname() + "上线后将收到通知");
        msgDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The greeting is sent on its own thread, and the dialog closes at once without
                // waiting. Any failure is only printed, so the user gets no feedback.
                new Thread() {
                    public void run() {
                        try {
                            // 发送打招呼请求
                            NoticeService noticeService = new NoticeService();
                            noticeService.sayHello(userInfo.getBravarioId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                msgDialog.dismiss();
            }
        });
    }

    /**
     * 页面的点击事件监听类
     */
    private final class ThisOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the id of the clicked view, so one listener class can serve every
            // button on the screen.
            switch (v.getId()) {
                case R.id.friendindex_llbtnBack:
                    finish();
                    break;
                case R.id.friendindex_llBtnDetailsInfo: // 查看好友信息
                    Intent intent = new Intent(StrangerIndexActivity.this, FriendInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.friendindex_llBtnOtherIndex: // 跳转至个人主页
                    Intent otherIntent = new Intent(StrangerIndexActivity.this, OtherIndexActivity.class);
                    startActivity(otherIntent);
                    break;
                case R.id.friendindex_llBtnSayHello: // 打招呼
                    sayHello();
                    break;
                case R.id.friendindex_llBtnSendLetter: // 跳转至发私信页面
                    Intent sendIntent = new Intent(StrangerIndexActivity.this, LetterSendActivity.class);
                    // Mode 1 is the only data passed to the message screen; it gets no recipient
                    // id here.
                    sendIntent.putExtra("mode", 1);
                    startActivity(sendIntent);
                    break;
                case R.id.friendindex_llBtnAddFriend: // 跳转至添加好友
                    Intent addIntent = new Intent(StrangerIndexActivity.this, AddFriendActivity.class);
                    startActivity(addIntent);
                    break;
                default:
                    break;
            }
        }
    }
}
