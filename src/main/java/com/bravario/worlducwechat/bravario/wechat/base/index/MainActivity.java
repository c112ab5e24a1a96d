/*
 * Runs the main tabbed screen for the logged-in user. onCreate registers a shared handler with the
 * app object, starts a background update check, creates the user's storage folders, builds four
 * fragment pages in a ViewPager driven by a bottom button bar, and then registers a connectivity
 * receiver and binds the chat message service. Other code reaches this screen by sending the
 * public what-codes to that handler, which shows the conflict or expired-login dialogs, the update
 * prompt or a toast, jumps to page 1, or finishes the app. An update found by checkUpdate reaches
 * showUpdateDialog through the handler, and the downloaded APK is installed only if its package
 * name and signatures match this app's. finish stops connections, worker threads and the database,
 * then ends the process.
 */
package com.bravario.worlducwechat.bravario.wechat.base.index;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.bugly.crashreport.CrashReport;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticlePublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.dynamic.PageDynamicFragment;
import com.bravario.worlducwechat.bravario.wechat.base.fk.StreamTools;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendHeadImgDownloader;
import com.bravario.worlducwechat.bravario.wechat.base.friend.PageFriendsFragment;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SearchOnlineUserActivity;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Publish;
import com.bravario.worlducwechat.bravario.wechat.base.notice.LetterSendActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.NoticeInfoManager;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.UploadphotosMainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.PageSpaceFragment;
import com.bravario.worlducwechat.bravario.wechat.base.space.SetActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormManager;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatMsgService;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.CommentChatVar;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.NoticeBoxDialog;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.PageWeChatFragment;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.SendMsgThread;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.SysNotificationManager;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.XmppConnectionManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.NetstateReceiver;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.db.AreaManager;
import com.bravario.worlducwechat.bravario.wechat.db.DBLoopProcessThread;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.LoginConfig;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.AlertFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity {

    /**
     * Message.what codes that StaticHandler's switch dispatches on. The handler is handed to the
     * app object and to setMainHandler, so other code can send these; any other value falls
     * through the switch and is ignored.
     */
    public static final int IM_ERROR = 110;
    public static final int MOVE_WECHAT = 143;
    public static final int LOGIN_STATU_FAILURE = 189;
    public static final int LOGIN_CONFLICT = 160;
    public static final int SHOW_UPDATE_DIALOG = 115;
    public static final int FINISH_APP = 13;

    private TextView tvTitle;
    private TextView tvSpace;
    private TextView tvWeChat;
    private TextView tvFriends;
    private TextView tvSet;
    private TextView tvMySet;
    private ImageButton imbtnSpace;
    private ImageButton imbtnWeChat;
    private ImageButton imbtnFriends;
    private ImageButton imbtnDynamic;
    private ImageView imgMore;
    private LinearLayout llbtnSpace;
    private LinearLayout llbtnWeChat;
    private LinearLayout llbtnFriends;
    private LinearLayout llbtnDynamic;
    private LinearLayout llbtnMore;
    private LinearLayout llbtnPublish;
    private PublishDialog pDialog;
    private NoticeBoxDialog nDialog;

    private ViewPager vpTabPager;
    private List<Fragment> fragmentList;

    /**
     * Index of the selected page, from 0 to 3 in fragmentList order. Both button clicks and
     * onPageSelected write it, and it decides whether a tab switch animates and what the More
     * button does.
     */
    private int currIndex = 0;
    private BravarioWechatApp myApp = null; //全局APP对象
    private LoginConfig loginConfig = null; //登录配置
    private NetstateReceiver netBroadcast = null; //网络状态接受者

    private UserInfo myUser; //登录用户信息

    private ChatMsgService chatMsgService = null;
    /**
     * Fills chatMsgService once the bind started in initServiceBroadcast completes, which happens
     * asynchronously, and clears it on disconnect, so chatMsgService stays null until then. The
     * cast requires the service to return a ChatMsgService.LocalBinder.
     */
    private ServiceConnection chatConnection = new ServiceConnection() { //Service连接对象
        public void onServiceConnected(ComponentName className, IBinder service) {
            chatMsgService = ((ChatMsgService.LocalBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            chatMsgService = null;
        }
    };

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tag crash reports with the logged-in user's id
        CrashReport.setUserId(MainActivity.this, "" + UserManager.getInstance().getMyInfo().getBravarioId());
        requestWindowFeature(Window.FEATURE_NO_TITLE); // NOTE 不显示标题栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar becomes translucent, so the layout extends
            // beneath it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.main_activity_index);
        myApp = (BravarioWechatApp) this.getApplication();
        // StaticHandler is a field initialised at construction, so it is already non-null here. It
        // must be registered before checkUpdate runs, because that thread posts SHOW_UPDATE_DIALOG
        // to it.
        myApp.setMainActivityHandler(StaticHandler);
        myApp.setCrashActivityContext(MainActivity.this);
        // loginConfig has to be set before checkUpdate, which writes the update fields into this
        // object and later reads them back in showUpdateDialog.
        loginConfig = myApp.getLoginConfig();
        BravarioWechatApp.setMainHandler(StaticHandler);
        myUser = UserManager.getInstance().getMyInfo();
        // The check runs on its own thread, so the update prompt may appear after the rest of
        // onCreate has finished.
        checkUpdate();
        initUserDirs(); //初始化用户目录
        intiView(); //初始化窗口
        initViewPager(); //初始化分页显示
        initManager();
        initServiceBroadcast();
    }

    private void initManager() {
        AreaManager.getInstance().init();
        SysNotificationManager.getInstance().init(this);
    }

    //初始化服务和广播
    private void initServiceBroadcast() {
        // Only connectivity-change broadcasts are received. The receiver reports to StaticHandler,
        // and this registration is paired with unregisterReceiver in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        netBroadcast = new NetstateReceiver();
        netBroadcast.setHandler(StaticHandler);
        this.registerReceiver(netBroadcast, intentFilter); //注册广播接收者

        Intent sIntent = new Intent(MainActivity.this, ChatMsgService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running. The bind is released
        // by unbindService in onDestroy.
        bindService(sIntent, chatConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void finish() {
        // Tears down in this order: the XMPP connection first, then the message-database, send and
        // head-image workers are asked to stop, and only after that is the database helper closed.
        XmppConnectionManager.getInstance().disconnect();
        DBLoopProcessThread.getInstance().stopMsgDBAddThread();
        SendMsgThread.getInstance().stopSendMsgThread();
        FriendHeadImgDownloader.getInstance().stopDown();
        DBManager.getInstance().closeDBHelper();

        super.finish();
        // Ends the whole process straight after super.finish, together with any service or other
        // activity in it, so later callbacks such as onDestroy are not expected to run.
        System.exit(0);
    }

    @Override
    protected void onResume() {
        // NetUtils.ERROR_CODE is static state set elsewhere. It is checked on every resume, and if
        // it equals TOKEN_INVALID the expired-login dialog is posted.
        if (NetUtils.ERROR_CODE == NetUtils.TOKEN_INVALID) {
            loginStateInvalid();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(netBroadcast);
        this.unbindService(chatConnection);
        super.onDestroy();
    }

    /**
     * 初始化用户数据存储目录
     */
    private void initUserDirs() {
        // Without mounted external storage, no directories are created and BRAVARIO_USER_PATH is
        // left unchanged.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) { //判断sd卡是否存在
            // Seven sub-folders are created under the user path. Each one is made only if it is
            // missing, and mkdirs also creates the user folder itself the first time.
            String[] dirs = {"image", "image2", "voice", "voice2", "video", "thumb", "thumb2"};
            // There is no separator between "userdir" and the name, so user "bob" gets the
            // directory BRAVARIO_DIR + "/userdirbob".
            Global.BRAVARIO_USER_PATH = Global.BRAVARIO_DIR + "/userdir" + myUser.getUsername();
            for (int i = 0; i < dirs.length; i++) {
                File file = new File(Global.BRAVARIO_USER_PATH + "/" + dirs[i]);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
    }

    /**
     * Looks up the title, tab labels, tab icons and the clickable bars, and attaches one shared
     * BtnOnClickListener that switches on the view id.
     */
    private void intiView() {
        tvSpace = (TextView) this.findViewById(R.id.mainActivity_tvSpace);
        tvWeChat = (TextView) this.findViewById(R.id.mainActivity_tvWeChat);
        tvFriends = (TextView) this.findViewById(R.id.mainActivity_tvFriends);
        tvSet = (TextView) this.findViewById(R.id.mainActivity_tvSet);
        tvTitle = (TextView) this.findViewById(R.id.mainActivity_tvTitle);
        tvMySet = (TextView) this.findViewById(R.id.main_tvMySet);
        imbtnSpace = (ImageButton) this.findViewById(R.id.mainActivity_imbtnSpace);
        imbtnWeChat = (ImageButton) this.findViewById(R.id.mainActivity_imbtnWeChat);
        imbtnFriends = (ImageButton) this.findViewById(R.id.mainActivity_imbtnFriends);
        imbtnDynamic = (ImageButton) this.findViewById(R.id.mainActivity_imbtnDynamic);
        llbtnSpace = (LinearLayout) this.findViewById(R.id.mainActivity_llbtnSpace);
        llbtnWeChat = (LinearLayout) this.findViewById(R.id.mainActivity_llbtnWeChat);
        llbtnFriends = (LinearLayout) this.findViewById(R.id.mainActivity_llbtnFriends);
        llbtnDynamic = (LinearLayout) this.findViewById(R.id.mainActivity_llbtnDynamic);
        llbtnPublish = (LinearLayout) this.findViewById(R.id.mainActivity_llbtnPublish);
        BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
        tvMySet.setOnClickListener(btnOnClickListener);
        llbtnSpace.setOnClickListener(btnOnClickListener);
        llbtnWeChat.setOnClickListener(btnOnClickListener);
        llbtnFriends.setOnClickListener(btnOnClickListener);
        llbtnDynamic.setOnClickListener(btnOnClickListener);
        llbtnPublish.setOnClickListener(btnOnClickListener);

        //更多
        imgMore = (ImageView) this.findViewById(R.id.mainActivity_imgMore);
        llbtnMore = (LinearLayout) this.findViewById(R.id.mainActivity_llbtnMore);
        llbtnMore.setOnClickListener(btnOnClickListener);
        // Page 0 is shown first and has no More action. onPageSelected shows this button only on
        // pages 1 and 2.
        llbtnMore.setVisibility(View.GONE);
    }

    private void initViewPager() {
        vpTabPager = (ViewPager) this.findViewById(R.id.mainActivity_vpTabPager);
        // Insertion order fixes the page indices that adjustMenuBG, BtnOnClickListener,
        // onPageSelected and MOVE_WECHAT rely on: 0 space, 1 chat, 2 friends, 3 dynamic.
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new PageSpaceFragment());
        fragmentList.add(new PageWeChatFragment());
        fragmentList.add(new PageFriendsFragment());
        fragmentList.add(new PageDynamicFragment());
        vpTabPager.setAdapter(new FragmentViewPageAdapter(getSupportFragmentManager(), fragmentList, vpTabPager));
        // The page-change listener is attached after this call, so the first page never passes
        // through onPageSelected or adjustMenuBG, and the starting tab look comes from the layout.
        vpTabPager.setCurrentItem(0);
        vpTabPager.setOnPageChangeListener(new IndexPageChangeListener());
        // A limit of 4 on each side keeps all four fragments alive, so switching tabs does not
        // destroy and rebuild their views.
        vpTabPager.setOffscreenPageLimit(4);
    }

    /**
     * First resets all four tabs to their grey "2" drawables and #999999 labels, then highlights
     * the tab at index and sets the title. An index outside 0 to 3 leaves every tab grey and the
     * title unchanged. tvSet is the label paired with the dynamic button.
     */
    private void adjustMenuBG(int index) {
        imbtnSpace.setImageDrawable(this.getResources().getDrawable(R.drawable.mainactivity_btnbottom_space2));
        tvSpace.setTextColor(Color.parseColor("#999999"));

        imbtnWeChat.setImageDrawable(this.getResources().getDrawable(R.drawable.mainactivity_btnbottom_wechat2));
        tvWeChat.setTextColor(Color.parseColor("#999999"));

        imbtnFriends.setImageDrawable(this.getResources().getDrawable(R.drawable.mainactivity_btnbottom_friends2));
        tvFriends.setTextColor(Color.parseColor("#999999"));

        imbtnDynamic.setImageDrawable(this.getResources().getDrawable(R.drawable.mainactivity_btnbottom_dynamic2));
        tvSet.setTextColor(Color.parseColor("#999999"));

        switch (index) {
            case 0:
                imbtnSpace.setImageDrawable(this.getResources().getDrawable(R.drawable.mainactivity_btnbottom_space));
                tvSpace.setTextColor(Color.parseColor("#00a2ff"));
                tvTitle.setText(this.getResources().getString(R.string.bravario_space));
                break;
            case 1:
                imbtnWeChat.setImageDrawable(this.getResources().getDrawable(R.drawable.mainactivity_btnbottom_wechat));
                tvWeChat.setTextColor(Color.parseColor("#00a2ff"));
                tvTitle.setText(this.getResources().getString(R.string.bravario_wechat));
                break;
            case 2:
                imbtnFriends.setImageDrawable(this.getResources().getDrawable(R.drawable.mainactivity_btnbottom_friends));
                tvFriends.setTextColor(Color.parseColor("#00a2ff"));
                tvTitle.setText(this.getResources().getString(R.string.bravario_friends));
                break;
            case 3:
                imbtnDynamic.setImageDrawable(this.getResources().getDrawable(R.drawable.mainactivity_btnbottom_dynamic));
                tvSet.setTextColor(Color.parseColor("#00a2ff"));
                tvTitle.setText(this.getResources().getString(R.string.bravario_dynamic));
                // Each time page 3 is selected, message 11 is sent to the dynamic page's handler,
                // which is fetched from the app object.
                myApp.getPageDynamicHandler().sendEmptyMessage(11);
                break;
        }
    }

    private final class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mainActivity_llbtnSpace:
                    // Only a neighbouring page is reached with the sliding animation. Longer jumps
                    // and taps on the current tab switch without animation. For example, going
                    // from 2 to 3 slides, while going from 0 to 3 (distance 3) jumps straight
                    // there.
                    if (Math.abs(0 - currIndex) == 1) {
                        vpTabPager.setCurrentItem(0);
                    } else {
                        vpTabPager.setCurrentItem(0, false);
                    }
                    currIndex = 0;
                    break;

                case R.id.mainActivity_llbtnWeChat:
                    if (Math.abs(1 - currIndex) == 1) {
                        vpTabPager.setCurrentItem(1);
                    } else {
                        vpTabPager.setCurrentItem(1, false);
                    }
                    currIndex = 1;
                    // Notices are reloaded on every tap of the chat tab, even when it is already
                    // showing.
                    NoticeInfoManager.getInstance().loadNewNoticeData();
                    break;

                case R.id.mainActivity_llbtnFriends:
                    if (Math.abs(2 - currIndex) == 1) {
                        vpTabPager.setCurrentItem(2);
                    } else {
                        vpTabPager.setCurrentItem(2, false);
                    }
                    currIndex = 2;
                    break;

                case R.id.mainActivity_llbtnDynamic:
                    if (Math.abs(3 - currIndex) == 1) {
                        vpTabPager.setCurrentItem(3);
                    } else {
                        vpTabPager.setCurrentItem(3, false);
                    }
                    currIndex = 3;
                    break;

                case R.id.mainActivity_llbtnPublish:
                    // The publish dialog is built once and reused. Each of its four buttons starts
                    // its publishing activity and then dismisses the dialog.
                    if (pDialog == null) {
                        pDialog = new PublishDialog(MainActivity.this);
                        pDialog.setArticleBtnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, ArticlePublishActivity.class);
                                startActivity(intent);
                                pDialog.dismiss();
                            }
                        });
                        pDialog.setMiniBlogBtnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, Activity_MiniBlog_Publish.class);
                                startActivity(intent);
                                pDialog.dismiss();
                            }

                        });
                        pDialog.setPhotoBtnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, UploadphotosMainActivity.class);
                                startActivity(intent);
                                pDialog.dismiss();
                            }
                        });
                        pDialog.setLetterBtnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, LetterSendActivity.class);
                                startActivity(intent);
                                pDialog.dismiss();
                            }
                        });
                    }
                    pDialog.show();
                    break;

                case R.id.mainActivity_llbtnMore:
                    // What More does depends on the current page. On page 1 it shows the notice
                    // box, created lazily and reused. On page 2 it opens the online user search.
                    // On other pages it does nothing, and the button is hidden there anyway.
                    if (currIndex == 1) {
                        if (nDialog == null) {
                            nDialog = new NoticeBoxDialog(MainActivity.this);
                        }
                        nDialog.show();

                    } else if (currIndex == 2) {
                        Intent intent = new Intent(MainActivity.this, SearchOnlineUserActivity.class);
                        startActivity(intent);
                    }
                    break;

                case R.id.main_tvMySet:
                    Intent intent = new Intent(MainActivity.this, SetActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * onPageSelected is the one place that keeps the bottom bar, title, More icon and currIndex in
     * step with the pager. It fires for swipes and for setCurrentItem calls, including
     * MOVE_WECHAT.
     */
    public class IndexPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            currIndex = arg0;
            adjustMenuBG(currIndex);

            if (currIndex == 0) {
                llbtnMore.setVisibility(View.GONE);
            } else if (currIndex == 1) {
                llbtnMore.setVisibility(View.VISIBLE);
                imgMore.setImageResource(R.drawable.mainactivity_noticebox_selector);
                ViewGroup.LayoutParams params = imgMore.getLayoutParams();
                // Pages 1 and 2 both size the icon to the pixel value that PhoneInfo.dip2px
                // returns for 24f, so the two different icons occupy the same box.
                int val = PhoneInfo.dip2px(MainActivity.this, 24f);
                params.width = val;
                params.height = val;
                imgMore.setLayoutParams(params);
            } else if (currIndex == 2) {
                llbtnMore.setVisibility(View.VISIBLE);
                imgMore.setImageResource(R.drawable.mainactivity_addfriend_selector);
                ViewGroup.LayoutParams params = imgMore.getLayoutParams();
                int val = PhoneInfo.dip2px(MainActivity.this, 24f);
                params.width = val;
                params.height = val;
                imgMore.setLayoutParams(params);

            } else {
                llbtnMore.setVisibility(View.GONE);
            }
        }
    }

    //处理键盘返回按下事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled here. Held-key repeats (repeat count above 0) and
        // other keys go to the default handling.
        boolean res = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // While a chat is open, Back hides the chat fragment instead of leaving the screen.
            if (CommentChatVar.NOW_IS_CHAT) {
                ChatFormManager.getInstance().hiddenChatFragment();
            } else {
                // Sends the task to the background instead of finishing, so finish and its process
                // exit are not triggered by Back.
                moveTaskToBack(false);
            }
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * Created the first time it is needed. StaticHandler shows the conflict dialog only while this
     * is null, so after the first conflict later LOGIN_CONFLICT messages are ignored.
     */
    private AlertFormDialog conflictDialog;

    protected void showConflictLoginDialog(String desc) {
        if (conflictDialog == null) {
            conflictDialog = new AlertFormDialog(MainActivity.this);
        }
        // The dialog cannot be dismissed by an outside tap. The cancel listener is empty, so
        // cancelling only closes the dialog.
        conflictDialog.setCanceledOnTouchOutside(false);
        conflictDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        // The text from the message has fixed advice appended, and the commit button just closes
        // the dialog.
        conflictDialog
                .setFormMessage(desc + "，如果不是本人操作，请尽快更改密码")
                .setOnBtnCommitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        conflictDialog.dismiss();
                    }
                }).show();
    }

    protected void showUpdateDialog() {
        // A new dialog is created on each call and shown before its title, text and buttons are
        // filled in.
        final MessageFormDialog dialog = new MessageFormDialog(MainActivity.this);
        dialog.show();
        dialog.setTitleText("升级提醒").
                setFormMessage(loginConfig.getUpdateDescription()).
                setBtnCancelText("下次再说").
                setBtnCommitText("确定下载").
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

        // Cancelling saves nothing, so the next successful check prompts again.
        dialog.setOnBtnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).setOnBtnCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The version string from the update server becomes part of a file name; if it
                // carries a path separator, File.getName() differs from the whole string and the
                // download is refused, so the APK can only be written directly inside BRAVARIO_DIR.
                final String appName = "BravarioWeChat" + loginConfig.getUpdateVersion() + ".apk";
                if (!appName.equals(new File(appName).getName())) {
                    ToastTool.showToast("下载失败，请稍后重试", MainActivity.this);
                    return;
                }
                HttpUtils httpDown = new HttpUtils();
                // Example: an update version of "2.1" gives BRAVARIO_DIR +
                // "/BravarioWeChat2.1.apk".
                final String appPath = Global.BRAVARIO_DIR + "/" + appName;
                httpDown.download(loginConfig.getUpdateApkurl(), appPath, new RequestCallBack<File>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        ToastTool.showToast("下载失败，请稍后重试", MainActivity.this);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // total can be zero or unknown before the server reports a length, so the
                        // percentage is shown only once it is known. Example: 512000 of 2048000
                        // bytes gives 51200000 / 2048000 = 25%.
                        if (total > 0) {
                            int percent = (int) ((current * 100) / total);
                            dialog.setFormMessage("下载进度：" + percent + "%");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                        // The file is checked at appPath rather than through the response object.
                        // A file that fails the signature check is deleted and reported as a
                        // failed download.
                        File apkFile = new File(appPath);
                        if (!isSignedLikeThisApp(apkFile)) {
                            apkFile.delete();
                            ToastTool.showToast("下载失败，请稍后重试", MainActivity.this);
                            return;
                        }
                        FileUtil.installApk(apkFile, MainActivity.this);
                    }
                });
            }
        });
    }

    /**
     * Reads the downloaded archive and the installed package, both with signatures. Returns true
     * only when the archive parses (getPackageArchiveInfo is not null), has this app's package
     * name, carries at least one signature, and its signature array equals this app's element by
     * element, in the same count and order. If this app's own package cannot be found, the result
     * is false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the
     * main looper. The update thread and other senders post here so that their UI work happens on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler StaticHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_CONFLICT:
                    if (conflictDialog == null) {
                        // For LOGIN_CONFLICT, msg.obj must hold the description String that the
                        // dialog shows.
                        String conflictStr = (String) msg.obj;
                        showConflictLoginDialog(conflictStr);
                    }
                    break;
                case LOGIN_STATU_FAILURE: //当登录状态不合法的时候
                    loginStateInvalid();
                    break;
                case SHOW_UPDATE_DIALOG:
                    showUpdateDialog();
                    break;
                case IM_ERROR:
                    ToastTool.showToast("登录IM Server失败...", getApplicationContext());
                    break;
                case MOVE_WECHAT:
                    // Jumps to page 1 without animation. onPageSelected then updates currIndex,
                    // the tabs and the More button.
                    vpTabPager.setCurrentItem(1, false);
                    break;
                case FINISH_APP:
                    // Goes through the overridden finish, so connections and workers are stopped
                    // and the process exits.
                    MainActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * 登录状态无效，提示重新登录；然后跳转到启动界面
     */
    private void loginStateInvalid() {
        // Posting to the handler means the method can be called from any thread, and the dialog is
        // built on the main thread. A new non-cancelable dialog is created on every call.
        StaticHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertFormDialog msgDialog = new AlertFormDialog(MainActivity.this);
                msgDialog.setCancelable(false);
                msgDialog.setFormMessage("您的登录状态已经失效，请重新登录");
                msgDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences sp = MainActivity.this.getSharedPreferences("info", MODE_PRIVATE); //创建一个取数据的对象
                        SharedPreferences.Editor editor = sp.edit();
                        // Sets APP_isFirstStart to true in the "info" preferences. commit writes
                        // it synchronously, so the value is stored before the process is ended by
                        // finish below.
                        editor.putBoolean("APP_isFirstStart", true);
                        editor.commit();

                        Intent intent = new Intent(MainActivity.this, StartActivity.class);
                        startActivity(intent);
                        // This is the overridden finish, which tears everything down and exits the
                        // process right after StartActivity is requested.
                        MainActivity.this.finish();
                    }
                });
                msgDialog.show();
            }
        });
    }

    private void checkUpdate() {
        // Runs on its own thread because Android forbids network access on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(getString(R.string.appUpdateUrl));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Both timeouts are 15 * 1000 = 15000 ms, so an unreachable server fails after
                    // about 15 seconds at each stage.
                    conn.setConnectTimeout(15 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    int code = conn.getResponseCode();
                    // Only a 200 response is parsed. Any other code is logged and nothing is shown
                    // to the user.
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        String json = StreamTools.readFromStream(is);
                        LogTool.log(json);
                        JSONObject jsonObj = new JSONObject(json);

                        // getString throws JSONException when a key is missing. Fields set before
                        // the missing key keep their new values, and the exception is caught
                        // below.
                        loginConfig.setUpdateVersion(jsonObj.getString("version"));
                        loginConfig.setUpdateDescription(jsonObj.getString("description"));
                        loginConfig.setUpdateApkurl(jsonObj.getString("apkurl"));
                        loginConfig.setUpdateTime(jsonObj.getString("updateTime"));

                        String myAppVersion = PhoneInfo.getAppVersion(MainActivity.this);
                        // Any difference in the version string, not only a higher one, triggers
                        // the prompt. For example, installed "2.1" against server "2.0" still
                        // shows the update dialog.
                        if (!myAppVersion.equals(loginConfig.getUpdateVersion())) {
                            StaticHandler.sendEmptyMessage(SHOW_UPDATE_DIALOG);
                        }
                    } else {
                        LogTool.log("检查新版本失败，返回码：" + code);
                    }
                } catch (Exception e) {
                    LogTool.log("检查新版本失败，信息：" + e.getMessage());
                    e.printStackTrace();
                }

            }
        }.start();
    }

}
