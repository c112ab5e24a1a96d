/*
 * Shows the profile of one friend, picked by the "friendUid" intent extra, and offers chat,
 * greeting, letter, space, background and delete actions. onCreate first draws the FriendInfo held
 * in memory. A background thread then passes that same object to FriendService, writes it to the
 * local database, and posts setData back through the shared Handler so the screen is redrawn on
 * the main thread. The object is also registered with UserManager as the user being looked at,
 * which FriendInfoActivity reads, so onRestart registers it again. One listener class handles
 * every button by view id, and deleting or greeting runs its network call on a worker thread.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.notice.LetterSendActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.NoticeService;
import com.bravario.worlducwechat.bravario.wechat.base.space.SpacebackgroundActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.CommentChatVar;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.RoundImageView;

import java.io.File;

/**
 * 获取好友详细资料界面(包含一键发送留言功能)
 */
public class FriendIndexActivity extends FragmentActivity {
  private RoundImageView ivHeadImg;
  private TextView tvUid;
  private ImageView ivSex;
  private TextView tvName;
  private TextView tvIdentityAddress;
  private TextView tvUsername;
  private TextView tvEnterprise;
  private TextView tvSpace;
  private LinearLayout llBtnSendMsg;
  private LinearLayout friendindex_selectbg;
  private LinearLayout llbtnBack;
  private LinearLayout llBtnDetailsInfo; // 详细资料
  private LinearLayout llBtnOtherIndex; // 他人首页
  private LinearLayout llBtnSayHello;
  private LinearLayout llBtnSendLetter;
  private LinearLayout llBtnDeleteFriend;
  /**
   * Built on the first delete click and then kept, so later clicks show the same dialog again.
   */
  private DefaultNiftyDialogBuilder alertDialog;

  /**
   * The friend on screen. The main thread and the background threads both read this one object,
   * and the detail refresh fills it in.
   */
  private FriendInfo fInfo;
  private FriendService friendService;
  /**
   * Created while the activity is constructed, on the main thread, so runnables that worker
   * threads post to it run where views may be touched.
   */
  private Handler handler = new Handler();
  /**
   * Equals "chatMode" when the screen was opened from a chat; the send-message button then only
   * finishes this screen.
   */
  private String mode;
  /**
   * Set to -1 when the intent carries no "friendUid" extra.
   */
  private int friendUid;

  @Override
  @TargetApi(Build.VERSION_CODES.KITKAT)
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, or the window feature cannot be applied.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow()
          .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    setContentView(R.layout.friends_activity_index);

    friendUid = this.getIntent().getIntExtra("friendUid", -1);
    mode = this.getIntent().getStringExtra("mode");
    // The friend comes from FriendManager's in-memory list, and every later step reads or changes
    // this same object.
    fInfo = FriendManager.getInstance().getFriendByUId(friendUid);
    // Publish this friend as the user being looked at, so FriendInfoActivity shows this friend
    // when it opens.
    UserManager.getInstance().setNowLookUserInfo(fInfo);

    friendService = new FriendService();

    llBtnDetailsInfo = (LinearLayout) findViewById(R.id.friendindex_llBtnDetailsInfo);
    llBtnSendLetter = (LinearLayout) findViewById(R.id.friendindex_llBtnSendLetter);
    llBtnSayHello = (LinearLayout) findViewById(R.id.friendindex_llBtnSayHello);
    llBtnOtherIndex = (LinearLayout) findViewById(R.id.friendindex_llBtnOtherIndex);
    llBtnDeleteFriend = (LinearLayout) findViewById(R.id.friendindex_llBtnDeleteFriend);

    ivHeadImg = (RoundImageView) findViewById(R.id.friendindex_ivHeadImg);
    tvUid = (TextView) findViewById(R.id.friendindex_tvUid);
    ivSex = (ImageView) findViewById(R.id.friendindex_ivSex);
    tvName = (TextView) findViewById(R.id.friendindex_tvName);
    tvIdentityAddress = (TextView) findViewById(R.id.friendindex_tvIdentityAddress);
    tvUsername = (TextView) findViewById(R.id.friendindex_tvUsername);
    tvEnterprise = (TextView) findViewById(R.id.friendindex_tvEnterprise);
    tvSpace = (TextView) findViewById(R.id.friendindex_tvSpace);
    llBtnSendMsg = (LinearLayout) findViewById(R.id.friendindex_llBtnSendMsg);
    llbtnBack = (LinearLayout) findViewById(R.id.friendindex_llbtnBack);
    friendindex_selectbg = (LinearLayout) findViewById(R.id.friendindex_selectbg);

    // One listener instance serves these six views. The details and other-index buttons get their
    // listeners in setData.
    final FriendIndexClickListener thisOnClickListener = new FriendIndexClickListener();
    friendindex_selectbg.setOnClickListener(thisOnClickListener);
    llBtnSendMsg.setOnClickListener(thisOnClickListener);
    llbtnBack.setOnClickListener(thisOnClickListener);
    llBtnSayHello.setOnClickListener(thisOnClickListener);
    llBtnSendLetter.setOnClickListener(thisOnClickListener);
    llBtnDeleteFriend.setOnClickListener(thisOnClickListener);

    // Draw the cached data first, so the screen is filled while the network refresh runs.
    setData();
    new Thread() {
      @Override
      public void run() {
        try {
          // The result of this call is not read. What is stored next is whatever fInfo holds after
          // the call returns.
          friendService.getFriendDetails(fInfo);
          // The database is opened, updated and closed within this one block.
          SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
          DBFriendInfoService.updateByFriendInfo(db, fInfo);
          DBManager.getInstance().closeSQLiteDBObject();
        } catch (Exception e) {
          e.printStackTrace();
          // On any failure the thread stops here, so the second setData is skipped and the cached
          // view stays as it is.
          return;
        }
        // Views may only be changed on the main thread, so the redraw goes through the handler.
        handler.post(new Runnable() {
          @Override
          public void run() {
            setData();
          }
        });
      }
    }.start();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Register this friend again when the user comes back, so screens opened from here read this
    // friend even if another user was set meanwhile.
    UserManager.getInstance().setNowLookUserInfo(fInfo);
  }

  private final class FriendIndexClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.friendindex_llbtnBack:
          FriendIndexActivity.this.finish();
          break;

        case R.id.friendindex_llBtnDetailsInfo:
          // The details screen opens only when fInfo has a non-null city; otherwise the click does
          // nothing.
          if (fInfo.getCity() != null) {
            Intent detIntent = new Intent(FriendIndexActivity.this,
                FriendInfoActivity.class);
            FriendIndexActivity.this.startActivity(detIntent);
          }
          break;

        case R.id.friendindex_llBtnOtherIndex:
          intoFriendSpace();
          break;

        case R.id.friendindex_selectbg:
          Intent intent = new Intent(FriendIndexActivity.this,
              SpacebackgroundActivity.class);
          // The background screen receives the caller's name and the friend's uid, and is started
          // for a result with request code 20.
          intent.putExtra("come", "FriendIndexActivity");
          intent.putExtra("friendUid", friendUid);
          FriendIndexActivity.this.startActivityForResult(intent, 20);
          break;

        case R.id.friendindex_llBtnDeleteFriend:
          // Build the dialog once; after that, only show is called.
          if (alertDialog == null) {
            alertDialog = new DefaultNiftyDialogBuilder(
                FriendIndexActivity.this);
            alertDialog
                .withTitle("警告")
                .withMessage("删除好友将同时删除此好友的聊天记录，确认删除？")
                .withIcon(
                    getResources().getDrawable(R.drawable.bravario_icon))
                .isCancelableOnTouchOutside(true).withDuration(700)
                .withEffect(Effectstype.Shake)
                .withButton1Text("取消").withButton2Text("确定")
                .setButton1Click(new OnClickListener() {
                  @Override
                  public void onClick(View v1) {
                    alertDialog.dismiss();
                  }
                }).setButton2Click(new OnClickListener() {
              @Override
              public void onClick(View v2) {
                alertDialog.dismiss();
                // The confirm dialog is dismissed before deleteFriend, so only the loading dialog
                // stays on screen.
                deleteFriend();
              }
            });
          }
          alertDialog.show();
          break;

        case R.id.friendindex_llBtnSendMsg:
          // A null mode falls to the else branch. In chat mode, finishing goes back to the
          // existing chat instead of opening a second one.
          if (mode!=null&&mode.equals("chatMode")) {
            FriendIndexActivity.this.finish();
          }else {
            Intent chatintent = new Intent(FriendIndexActivity.this, ChatFormActivity.class);
            chatintent.putExtra("bravarioId", fInfo.getBravarioId());
            startActivity(chatintent);
            // Mark the global chat state as talking to this friend, and clear the friend's unread
            // count before leaving.
            CommentChatVar.NOW_IS_CHAT = true;
            CommentChatVar.NOW_CHAT_UID = fInfo.getBravarioId();
            fInfo.setUnReadMsgCount(0);
            // Result code 2 goes to whichever screen started this one for a result.
            setResult(2);
            FriendIndexActivity.this.finish();
          }
          break;

        case R.id.friendindex_llBtnSayHello:
          sayHello();
          break;

        case R.id.friendindex_llBtnSendLetter:
          Intent sendIntent = new Intent(FriendIndexActivity.this,
              LetterSendActivity.class);
          // The letter screen gets mode 2 and the friend's id under "fUid".
          sendIntent.putExtra("mode", 2);
          sendIntent.putExtra("fUid", fInfo.getBravarioId());
          startActivity(sendIntent);
          break;

        default:
          break;
      }
    }
  }

  /**
   * Copies fInfo into the views. It runs on the main thread, once in onCreate and again after a
   * successful refresh.
   */
  private void setData() {
    String navPath = fInfo.getHeadImgNavPath();
    // Use the default drawable when the path is the default marker or the file is not on disk;
    // otherwise decode the local file.
    if (navPath.equals(Global.DEFAULT_HEADIMG_PATH)
        || !(new File(navPath)).exists()) {
      ivHeadImg.setImageDrawable(Global.DEFAULT_HEADIMG_DRAWABLE);
    } else {
      ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(navPath));
    }

    // The sex icon is set only when the text contains 男 or 女; otherwise the layout's own image
    // stays.
    if (!com.bravario.worlducwechat.bravario.util.StringUtil.isEmpty(fInfo
        .getSex())) {
      if (fInfo.getSex().contains("男")) {
        ivSex.setImageResource(R.drawable.global_flag_sexman);
      } else if (fInfo.getSex().contains("女")) {
        ivSex.setImageResource(R.drawable.global_flag_sexwoman);
      }
    }
    tvUid.setText("ID：" + String.valueOf(fInfo.getBravarioId()));
    tvName.setText(fInfo.getNickname());
    // With type "A", province "B" and city "C" the text is "A BC". With only a province it is "A
    // B". With neither it is "A". An empty type leaves the text unchanged.
    if (!com.bravario.worlducwechat.bravario.util.StringUtil.isEmpty(fInfo.getType())) {
      if (!com.bravario.worlducwechat.bravario.util.StringUtil.isEmpty(fInfo.getProvince())
          && !com.bravario.worlducwechat.bravario.util.StringUtil.isEmpty(fInfo.getCity())) {
        tvIdentityAddress.setText(fInfo.getType() + " "
            + fInfo.getProvince() + fInfo.getCity());
      } else if (!com.bravario.worlducwechat.bravario.util.StringUtil.isEmpty(fInfo.getProvince())) {
        tvIdentityAddress.setText(fInfo.getType() + " " + fInfo.getProvince());
      } else {
        tvIdentityAddress.setText(fInfo.getType());
      }
    }
    tvUsername.setText(fInfo.getUsername());
    // An empty enterprise name leaves the layout's default text in place.
    if (!com.bravario.worlducwechat.bravario.util.StringUtil.isEmpty(fInfo.getEuserName())) {
      tvEnterprise.setText(fInfo.getEuserName());
    }

    // Each call replaces the listeners on these two buttons with new instances.
    llBtnOtherIndex.setOnClickListener(new FriendIndexClickListener());
    llBtnDetailsInfo.setOnClickListener(new FriendIndexClickListener());
    GlobalSet.setLookHeadImg(ivHeadImg, FriendIndexActivity.this, fInfo);
  }

  private void intoFriendSpace() {
    // No extras are passed to the other-index screen.
    Intent otherIntent = new Intent(FriendIndexActivity.this,com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherIndexActivity.class);
    FriendIndexActivity.this.startActivity(otherIntent);
  }

  private void deleteFriend() {
    final LoadingDialog loadingDialog = new LoadingDialog(this);
    loadingDialog.show();
    // The dialog is shown first and its message set afterwards.
    loadingDialog.setMsg("正在删除...");
    new Thread() {
      @Override
      public void run() {
        boolean flag = false;
        try {
          // flag stays false if the call throws, so an exception takes the same path as a refused
          // deletion.
          flag = friendService.deleteFriend(fInfo.getBravarioId());
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (flag) {
          // The friend is removed from the local FriendManager list only after the server call
          // returns true.
          FriendManager.getInstance().deleteFriend(fInfo.getBravarioId());
          handler.post(new Runnable() {
            @Override
            public void run() {
              loadingDialog.dismiss();
              ToastTool.showToast("删除成功", getApplicationContext());
              ((BravarioWechatApp) getApplication()).getPageFriendsHandler()
                  .sendEmptyMessage(11);
              FriendIndexActivity.this.setResult(111);
              FriendIndexActivity.this.finish();
            }
          });
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              loadingDialog.dismiss();
              Toast.makeText(getApplicationContext(),
                  "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
          });
        }
      }
    }.start();
  }

  private void sayHello() {
    final MessageFormDialog msgDialog = new MessageFormDialog(this);
    msgDialog.show();
    // The prompt is the friend's nickname followed by text saying they will get a notice when they
    // come online.
    msgDialog.setFormMessage(fInfo.getNickname() + "上线后将收到通知");
    msgDialog.setOnBtnCommitClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The greeting is sent on a worker thread and the dialog closes at once without waiting.
        // Errors are only printed.
        new Thread() {
          @Override
          public void run() {
            try {
              NoticeService nService = new NoticeService();
              nService.sayHello(fInfo.getBravarioId());
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }.start();
        msgDialog.dismiss();
      }
    });
  }
}
