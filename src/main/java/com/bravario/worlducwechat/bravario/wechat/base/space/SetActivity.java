/*
 * Builds the settings screen: it shows the installed app version next to the update version from
 * the application's LoginConfig and routes each settings row to another screen or an action. A
 * single click listener dispatches on view id, so every row shares the version fields and the
 * handler held by the activity. The update row can download a new APK into Global.BRAVARIO_DIR and
 * then install it. The exit row opens ExitFormDialog, whose two buttons end the session in
 * slightly different ways before signalling the main activity's handler.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.SysInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.StartActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.model.LoginConfig;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;

import java.io.File;
import java.io.IOException;

public class SetActivity extends Activity {
	private RelativeLayout rlBtnCharacterSet,// 通用设置
			rlBtnRemindAndNoti, // 提醒与通知
			rlBtnPrivacy,// 隐私
			rlBtnClearCache, // 清除缓存
			rlBtnAboutBravario, // 关于
			
			aboutworlduc_rlBtnProposal,
			rlBtnNewVersion;
	private LinearLayout llBtnExit, // 退出实体登录账号
			llbtnBack;  
	private TextView aboutworlduc_show, aboutworlduc_nowversion; // 新版本提示    现在的版本号
    /**
     * Both version strings are kept as fields because the new-version click compares them again,
     * so the red badge and the download dialog always follow the same test.
     */
    private String nowVersion;
	private String updateVersion; 
	private LoginConfig loginConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_set_activity_main);
		PhoneInfo.setStatusBarColor(SetActivity.this, 
				getResources().getColor(R.color.titleWhite));
		// Must be read before initView, which asks this config for the update version.
		loginConfig = ((BravarioWechatApp) getApplication()).getLoginConfig();
		initView();
	}

	private void initView() {
		aboutworlduc_rlBtnProposal = (RelativeLayout) findViewById(R.id.aboutworlduc_rlBtnProposal);
		llbtnBack = (LinearLayout) findViewById(R.id.setActivity_llbtnBack);
		rlBtnCharacterSet = (RelativeLayout) findViewById(R.id.pageset_rlBtnCharacterSet);
		rlBtnRemindAndNoti = (RelativeLayout) findViewById(R.id.pageset_rlBtnRemindAndNoti);
		rlBtnPrivacy = (RelativeLayout) findViewById(R.id.pageset_rlBtnPrivacy);
		rlBtnClearCache = (RelativeLayout) findViewById(R.id.pageset_rlBtnClearCache);
		rlBtnAboutBravario = (RelativeLayout) findViewById(R.id.pageset_rlBtnAboutBravario);
		llBtnExit = (LinearLayout) findViewById(R.id.pageset_llBtnExit);
		rlBtnNewVersion = (RelativeLayout) findViewById(R.id.aboutworlduc_rlBtnNewVersion);
		aboutworlduc_show = (TextView) findViewById(R.id.aboutworlduc_show);
		aboutworlduc_nowversion = (TextView) findViewById(R.id.aboutworlduc_nowversion);
		
		nowVersion = PhoneInfo.getAppVersion(SetActivity.this); //现在的版本号
        updateVersion = loginConfig.getUpdateVersion(); // 最新的版本号
		aboutworlduc_nowversion.setText("当前版本：" + nowVersion);
		// A null update version never shows the badge; any other string that differs from the
		// installed one does, even if it is older. For example, installed "1.2" and update "1.3"
		// turns the label red, while "1.3" and "1.3" leaves it unchanged.
		if (updateVersion != null && !updateVersion.equals(nowVersion)) {
			//设置版本变量显示
			aboutworlduc_show.setText("(发现新版本)");
			aboutworlduc_show.setTextColor(Color.RED);
		}
		
		ThisOnClickListener onClickListener = new ThisOnClickListener();
		
		aboutworlduc_rlBtnProposal.setOnClickListener(onClickListener);
		
		rlBtnNewVersion.setOnClickListener(onClickListener);
		rlBtnCharacterSet.setOnClickListener(onClickListener);  
		rlBtnRemindAndNoti.setOnClickListener(onClickListener);
		rlBtnPrivacy.setOnClickListener(onClickListener);
		rlBtnClearCache.setOnClickListener(onClickListener);
		rlBtnAboutBravario.setOnClickListener(onClickListener);
		llBtnExit.setOnClickListener(onClickListener);
		llbtnBack.setOnClickListener(onClickListener);
	}

	/**
	 * Created when the activity is constructed, so it posts to that thread's looper; the
	 * clear-cache runnable below runs through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
	 * The separator is appended so that "/data/bravarioX/a.apk" does not count as inside
	 * "/data/bravario". If either path cannot be resolved, the IOException makes the file count as
	 * outside.
	 */
	private static boolean isInsideDir(File file, File dir) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 向后台发送app退出信息
	 */
	private void sendExitInfo() {
		// recordExitLog runs on its own thread, so the caller goes straight on to finish() without
		// waiting for it to return.
		new Thread() { // 开启线程，向后台发送该APP已退出信息
			public void run() {
				new SysInfoService().recordExitLog();
			};
		}.start();
	}

	/**
	 * One instance serves every row; unknown ids match no case and do nothing.
	 */
	private final class ThisOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.aboutworlduc_rlBtnProposal: // 提意见
				startActivity(new Intent(SetActivity.this,
						ProposalActivity.class));
				break;
			case R.id.setActivity_llbtnBack: // 返回功能
				SetActivity.this.finish();
				break;
			case R.id.pageset_rlBtnCharacterSet: // 通用
				Intent intent1 = new Intent(SetActivity.this,
						SetCommonActivity.class);
				// SetCommonActivity picks its layout by comparing this extra with exactly
				// "Character", "RemindAndNoti" or "Private".
				intent1.putExtra("mode", "Character");
				startActivity(intent1);
				break;
			case R.id.pageset_rlBtnRemindAndNoti: // 提醒和通知
				Intent intent2 = new Intent(SetActivity.this,
						SetCommonActivity.class);
				intent2.putExtra("mode", "RemindAndNoti");
				startActivity(intent2);
				break;
			case R.id.pageset_rlBtnPrivacy: // 隐私
				Intent intent3 = new Intent(SetActivity.this,
						SetCommonActivity.class);
				intent3.putExtra("mode", "Private");
				startActivity(intent3);
				break;
			case R.id.pageset_rlBtnClearCache:// 清除缓存
				final LoadingDialog loadingDialog = new LoadingDialog(SetActivity.this);
				loadingDialog.show();
				loadingDialog.setMsg("正在清除缓存...");
				// The loading dialog stays up for 3 * 1000 = 3000 ms; the runnable then dismisses
				// it and shows the success toast.
				handler.postDelayed(new Runnable() { // 伪清除过程
					@Override
					public void run() {
						loadingDialog.dismiss();
						Toast.makeText(SetActivity.this, "清除成功！",
								Toast.LENGTH_SHORT).show();
					}
				}, 3 * 1000);

				break;
			case R.id.aboutworlduc_rlBtnNewVersion: //发现新版本
				// Same test as in initView, so the dialog opens only when the badge is shown.
				if (updateVersion != null && !updateVersion.equals(nowVersion)) {
					final MessageFormDialog dialog = new MessageFormDialog(
							SetActivity.this);
					dialog.show();
					dialog.setFormMessage(loginConfig.getUpdateDescription());
					dialog.setBtnCancelText("下次再说");
					dialog.setBtnCommitText("确定下载");
					dialog.setOnBtnCancelClickListener(new OnClickListener() { //下次再说
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setOnBtnCommitClickListener(new OnClickListener() { //确定下载
						@Override
						public void onClick(View v) {
							// Disabled on the first press, so repeated taps cannot start more
							// downloads while one is running.
							dialog.setBtnCommitClickable(false);
							HttpUtils httpDown = new HttpUtils();
							// The file name comes from the server-supplied version; version "2.0"
							// gives BRAVARIO_DIR + "/BravarioWeChat2.0.apk".
							final String localApkPath = Global.BRAVARIO_DIR+"/BravarioWeChat" + loginConfig.getUpdateVersion() + ".apk";
							// A version containing path segments such as "../" would resolve
							// outside BRAVARIO_DIR; such a path is refused with the failure toast
							// and nothing is downloaded.
							if (!isInsideDir(new File(localApkPath), new File(Global.BRAVARIO_DIR + "/"))) {
								ToastTool.showToast("下载失败，请稍后重试", SetActivity.this);
								return;
							}
							httpDown.download(loginConfig.getUpdateApkurl(),
									localApkPath, new RequestCallBack<File>() {
										@Override
										public void onFailure(HttpException arg0,
												String arg1) {
											arg0.printStackTrace();
											ToastTool.showToast("下载失败，请稍后重试", SetActivity.this);
										}

										@Override
										public void onLoading(long total,
												long current, boolean isUploading) {
											super.onLoading(total, current,
													isUploading);
											// The total is at most zero when the length is
											// unknown, so this guard also prevents division by
											// zero. The product is formed in long before dividing:
											// 512 of 2048 bytes gives 51200 / 2048 = 25%.
											if (total > 0) {
												int progress = (int) ((current * 100) / total);
												dialog.setFormMessage("下载进度：" + progress + "%");
											}
										}

										@Override
										public void onSuccess(
												ResponseInfo<File> arg0) {
											// Installs from the same localApkPath the download was
											// written to, not from the ResponseInfo.
											FileUtil.installApk(new File(
													localApkPath), SetActivity.this);
										}
									});
						}
					});

				} else {
					ToastTool.showToast("当前已经是最新版本了.", SetActivity.this);
				}
				break;
			// 关于沃虎
			case R.id.pageset_rlBtnAboutBravario:
				Intent intent4 = new Intent(SetActivity.this, AboutActivity.class);
				startActivity(intent4);
				break;
			// 退出当前账号 或 退出App
			case R.id.pageset_llBtnExit:
				final ExitFormDialog exitFormDialog = new ExitFormDialog(
						SetActivity.this);
				exitFormDialog.show();
				// 重新使用实体账号登陆昵称
				exitFormDialog
						.setOnBtnExitAccountClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								SharedPreferences shaPreferences = SetActivity.this
										.getSharedPreferences("info",
												Context.MODE_PRIVATE);
								Editor editor = shaPreferences.edit();
								// commit writes the "info" preferences synchronously, so the flag
								// is stored before StartActivity is launched.
								editor.putBoolean("APP_isFirstStart", true); //重新设置程序是第一次启动
								editor.commit();
								
								Intent intent = new Intent(SetActivity.this,
										StartActivity.class);
								startActivity(intent);
								new Thread() {
									public void run() {
									};
								}.start();
								// Both exit buttons end the same way: log the exit, close this
								// screen, then send message 13 to the handler the application
								// keeps for its main activity. The account button additionally
								// resets the flag and opens StartActivity first.
								sendExitInfo();
								finish();
								((BravarioWechatApp) getApplication())
										.getMainActivityHandler()
										.sendEmptyMessage(13);
							}
						});
				// 退出实体账号，退出App
				exitFormDialog
						.setOnBtnExitAPPClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								sendExitInfo();
								finish();
								((BravarioWechatApp) getApplication())
										.getMainActivityHandler()
										.sendEmptyMessage(13);
							}
						});
				break;
			}

		}
	}

}
