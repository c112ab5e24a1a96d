/*
 * Shows one lesson's HTML document full-screen, with a collapsible course directory for jumping to
 * other lessons. The lesson is fetched on a background thread into the static dataObj, and results
 * come back as messages to the main-thread handler, which renders them or finishes the activity.
 * When the HTML is rendered, myImageGetter supplies each image. Emoticons come from local
 * resources, and other images come from a disk cache. A missing cached image is downloaded in the
 * background, and the content is then rendered again. The directory list and the currently
 * selected lesson (MoocCourseHour.opMulu) are static state shared with CourseDirectoryFragment.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseHour;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查看课时文档
 * 
 */
public class MoocTextPlayActivity extends Activity {

	private ImageView ivBack;
	private ImageView ivNote;
	private ImageView ivAsk;
	private ImageView ivDir;
	private TextView tvTitle;
	private ImageCheckBox cbStatus;
	private TextView tvContent;
	private RelativeLayout rlControl;
	private LinearLayout llDir;
	private RelativeLayout rlCancel;
	private ListAniImageView flLoading;

	/**
	 * Starts as the "infoId" extra (0 when absent) and is replaced whenever a document lesson is
	 * picked from the directory, so later fetches and the finish submission use the new lesson.
	 */
	private int courseHourId;

	private ExpandableListView elvContent;
	private static final int UPDATE_CONTENT = 222;

	private DirectoryAdapter dirAdapter;
	private MoocService dataServer;

	/**
	 * Static, so it outlives this activity; a later launch with the same lesson ID reuses it
	 * instead of fetching again.
	 */
	private static MoocCourseHour dataObj;// 课程文档数据源

	/**
	 * Html.fromHtml calls this once per img tag; returning null omits the image, and falling
	 * through to the end returns the shared placeholder.
	 */
	private final Html.ImageGetter myImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable img = null;
			if (source != null) {
				Pattern pattern = Pattern
						.compile("http://www.eduportal.example/kindeditor401/plugins/emoticons/images/");
				Matcher matcher = pattern.matcher(source);
				if (matcher.find()) {// 表情图片
					String imgName = StringUtil.getNameByPathName(StringUtil
							.getPathFileName(source));// 根据图片地址获取图片名称
					// The emoticon file name must be a number because it is the key into
					// Global.FACEMAP, whose value is a drawable resource ID; a value of 0 means no
					// matching face.
					if (!StringUtil.isNumeric(imgName)) {
						return null;
					}
					int faceNum = Global.FACEMAP.get(Integer.valueOf(imgName));
					if (faceNum == 0) {
						return null;
					}
					img = getResources().getDrawable(faceNum);
					int size = PhoneInfo.dip2px(
							MoocTextPlayActivity.this, 15);
					img.setBounds(0, 0, size, size);
					return img;
				} else {// 非表情图片
					// The cache file is keyed by the URL's file name alone, so two sources with
					// the same file name share one cache entry.
					final String imgPath = Global.IMGNAV_CACHE_PATH
							+ StringUtil.getPathFileName(source);
					// On a cache miss this call returns the placeholder for now; once the download
					// succeeds, UPDATE_CONTENT re-parses the HTML, and this branch then finds the
					// file.
					if (!new File(imgPath).exists()) {
						// 保存网络图片
						final String downImg;
						// A source without "http:" or "https:" is treated as a path on the app
						// host and prefixed with it.
						if (!source.startsWith("http:") && !source.startsWith("https:")) {
							downImg = "http://app.eduportal.example" + source;
						} else {
							downImg = source;
						}

						new Thread() {
							public void run() {
								try {
									boolean bool = ImageHelper
											.saveNetImgToNative(
													downImg,
													imgPath, 2000);
									if (bool) {
										// 显示本地图片
										handler.sendEmptyMessage(UPDATE_CONTENT);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					} else {
						// 设置网络图片
						Bitmap bitmap = null;
						try {
							bitmap = BitmapFactory
									.decodeFile(imgPath);
						} catch (Exception e) {
						}
						// A failed decode leaves bitmap null and drops through to the placeholder.
						if (bitmap != null) {
							float dw = bitmap.getWidth();
							float dh = bitmap.getHeight();
							// Wider than 500 px: fit to the screen width minus 15dp, keeping the
							// aspect ratio, e.g. 1000x600 on a 1080 px screen at density 3 gives
							// contentWidth 1035, scale 1.035, bounds 1035x621.
							if (dw > 500) {// 大于设置宽度
								int contentWidth = PhoneInfo
										.getPixelWidth()
										- PhoneInfo.dip2px(
												MoocTextPlayActivity.this,
												15);
								float scale = contentWidth / dw;
								dw = contentWidth;
								dh = dh * scale;
							} else {
								// 500 px or narrower: scale both sides by screenWidth/500, e.g.
								// 400x200 on a 1080 px screen gives scale 2.16 and bounds 864x432.
								float scale = PhoneInfo.getPixelWidth()
										/ 500f;
								dw = dw * scale;
								dh = dh * scale;
							}
							img = new BitmapDrawable(getResources(),
									bitmap);
							img.setBounds(0, 0, (int) dw, (int) dh);
							return img;
						}
					}
				}
			}
			// The placeholder is created once, sized 30dp square, and stored in Global, so every
			// image that isn't ready shares the same drawable instance.
			if (Global.DEFAULT_SHOW_IMG == null) {
				Global.DEFAULT_SHOW_IMG = getResources().getDrawable(
						R.drawable.global_default_showimg);
				Global.DEFAULT_SHOW_IMG.setBounds(0, 0,
						PhoneInfo.dip2px(MoocTextPlayActivity.this, 30),
						PhoneInfo.dip2px(MoocTextPlayActivity.this, 30));
			}
			img = Global.DEFAULT_SHOW_IMG;
			return img;
		}
	};
	/**
	 * Message code for auto-hiding the control bar; it is queued with a delay and cleared when the
	 * bar is shown again.
	 */
	private final int TEXT_HIDECONTROL = 22;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The immersive flags are applied only above API 16; older versions get just the window
		// fullscreen flag.
		if (Build.VERSION.SDK_INT > 16) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
		setContentView(R.layout.mooc_activity_learning_textplay);

		// 获取控件
		ivBack = (ImageView) findViewById(R.id.mooc_index_ivBack);
		ivNote = (ImageView) findViewById(R.id.mooc_index_ivNote);
		ivAsk = (ImageView) findViewById(R.id.mooc_index_ivAsk);
		ivDir = (ImageView) findViewById(R.id.mooc_index_ivDir);
		tvTitle = (TextView) findViewById(R.id.mooc_index_tvTitle);
		cbStatus = (ImageCheckBox) findViewById(R.id.mooc_index_cbStatus);
		tvContent = (TextView) findViewById(R.id.mooc_index_tvContent);
		elvContent = (ExpandableListView) findViewById(R.id.elvContent);
		llDir = (LinearLayout) findViewById(R.id.mooc_index_llDir);
		rlControl = (RelativeLayout) findViewById(R.id.mooc_index_rlControl);
		rlCancel = (RelativeLayout) findViewById(R.id.mooc_index_rlCancel);
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);

		// 设置监听
		BtnClickListner btnClickListener = new BtnClickListner();
		cbStatus.setOnClickListener(btnClickListener);
		ivBack.setOnClickListener(btnClickListener);
		ivAsk.setOnClickListener(btnClickListener);
		ivDir.setOnClickListener(btnClickListener);
		ivNote.setOnClickListener(btnClickListener);
		rlCancel.setOnClickListener(btnClickListener);
		tvContent.setOnClickListener(btnClickListener);

		intiData();
	}

	private void intiData() {
		courseHourId = getIntent().getIntExtra("infoId", 0);// 获取文档ID
		dataServer = new MoocService();// 请求接口
		// The adapter reads the static CourseDirectoryFragment.dataLists directly, so that list
		// must already be filled before this activity starts.
		dirAdapter = new DirectoryAdapter(
				CourseDirectoryFragment.dataLists, this);
		elvContent.setAdapter(dirAdapter);
		// Groups whose isCheck() is true start expanded and all others start collapsed.
		for (int i = 0; i < CourseDirectoryFragment.dataLists.size(); i++) {
			if (CourseDirectoryFragment.dataLists.get(i).isCheck()) {
				elvContent.expandGroup(i);// 展开分组
			} else {
				elvContent.collapseGroup(i);
			}
		}
		elvContent
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						MoocCourseHour moocCourseHour = CourseDirectoryFragment.dataLists
								.get(groupPosition).getCourseHours()
								.get(childPosition);
						MoocCourseHour.opMulu = moocCourseHour;// 操作对象设置为当前点击的课时
						refreshDir();
						// Flag 1 opens the lesson in place: the directory is hidden and a spinner
						// is shown until the handler calls setData. Any other flag hands the
						// lesson ID to the video player and closes this screen.
						if (moocCourseHour.getFlag() == 1) {
							// 预览
							llDir.setVisibility(View.GONE);
							tvContent.setVisibility(View.GONE);
							flLoading.setVisibility(View.VISIBLE);
							courseHourId = moocCourseHour.getID();
							loadOnlineInfo();
						} else {
							// 视屏
							Intent intent = new Intent(
									MoocTextPlayActivity.this,
									MoocVideoPlayActivity.class);
							intent.putExtra("infoId", moocCourseHour.getID());
							startActivity(intent);
							finish();
						}
						// Returning false leaves the click unconsumed, so the list's default
						// child-click handling still runs.
						return false;
					}
				});

		// 设置内容滚动视图mini高度，用于隐藏底部控件使用
		tvContent.setMinHeight(PhoneInfo.getPixelHeight());
		rlControl.setVisibility(View.GONE);// 隐藏控制按钮
		// Cached data is reused only when its ID matches the requested lesson; otherwise the
		// content stays hidden until the fetch finishes.
		if (dataObj != null && courseHourId == dataObj.getID()) {
			setData();
		} else {
			tvContent.setVisibility(View.GONE);// 隐藏文档内容
			loadOnlineInfo();
		}
	}

	/**
	 * 显示文档数据<br/>
	 */
	private void setData() {
		flLoading.setVisibility(View.GONE);
		tvContent.setVisibility(View.VISIBLE);// 显示文档内容
		tvTitle.setText(dataObj.getTitle());
		if (dataObj.isIsFinish()) {
			cbStatus.setCheck(true);
		} else {
			cbStatus.setCheck(false);
		}

		// 设置文档内容
		if (dataObj.isIsPreview()) {
			tvContent.setText(Html.fromHtml(dataObj.getContent(),
					myImageGetter, null));
		} else {
			ToastTool.showToast("课时暂时不支持预览，请申请或加入课程后查看！",
					MoocTextPlayActivity.this);
			finish();
		}
	}

	/**
	 * 刷新目录<br/>
	 */
	private void refreshDir() {
		// Each group is first moved into the opposite state and then into its final one: checked
		// groups end expanded and the rest end collapsed.
		for (int i = 0; i < CourseDirectoryFragment.dataLists.size(); i++) {
			if (CourseDirectoryFragment.dataLists.get(i).isCheck()) {
				elvContent.collapseGroup(i);// 收起分组
				elvContent.expandGroup(i);// 展开分组
			} else {
				elvContent.expandGroup(i);// 展开分组
				elvContent.collapseGroup(i);
			}
		}
	}

	/**
	 * 加载网络数据<br/>
	 */
	private void loadOnlineInfo() {
		new Thread() {
			public void run() {
				try {
					// This overwrites the shared static dataObj on the worker thread, even with
					// null. A null result and an exception both end in NET_EXCEPTION_CODE, which
					// makes the handler show a toast and finish.
					dataObj = dataServer
							.getCourseHourBaseInfo(courseHourId);
					if (dataObj == null) {
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					} else {
						handler.sendEmptyMessage(Global.REFRESHING_UI);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			};
		}.start();
	}

	/**
	 * 提交课时完成状态<br/>
	 */
	private void submitFinish() {
		new Thread() {
			public void run() {
				try {
					dataServer.courseHourIsFinish(courseHourId);
					// The local flags are written only after the server call returns without
					// throwing, using the checkbox state that changeState set just before this
					// thread started.
					dataObj.setIsFinish(cbStatus.isCheck());
					MoocCourseHour.opMulu.setIsFinish(cbStatus.isCheck());
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private final class BtnClickListner implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mooc_index_ivBack:// 后退键
				finish();
				break;
			case R.id.mooc_index_ivDir:// 目录
				// Opening the directory also hides the control bar so the two don't overlap.
				if (rlControl.getVisibility() == View.VISIBLE) {
					rlControl.setVisibility(View.GONE);
				}
				llDir.setVisibility(View.VISIBLE);
				break;
			case R.id.mooc_index_cbStatus:
				cbStatus.changeState();// 改变当前状态
				submitFinish();
				break;
			case R.id.mooc_index_ivNote:// 笔记
				Intent intent2 = new Intent(MoocTextPlayActivity.this,
						MoocHourNoteListActivity.class);
				intent2.putExtra("hourId", dataObj.getID());
				startActivity(intent2);
				break;
			case R.id.mooc_index_ivAsk:// 提问
				Intent intent = new Intent(MoocTextPlayActivity.this,
						MoocHourQuestionListActivity.class);
				intent.putExtra("hourId", dataObj.getID());
				intent.putExtra("title", dataObj.getTitle());
				startActivity(intent);
				break;
			case R.id.mooc_index_rlCancel:// 关闭目录
				llDir.setVisibility(View.GONE);
				break;
			case R.id.mooc_index_tvContent:// 文档内容
				if (rlControl.getVisibility() == View.VISIBLE) {
					rlControl.setVisibility(View.GONE);
				} else {
					// Removing any pending hide before queuing a new one restarts the 5000 ms
					// timer, so the bar stays up 5 s after the latest tap that showed it.
					handler.removeMessages(TEXT_HIDECONTROL);
					rlControl.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(TEXT_HIDECONTROL, 5000);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created on the main thread, so worker threads post their results here and all view updates
	 * run on the UI thread.
	 */
	Handler handler = new Handler() {// 主线程更新UI
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.REFRESHING_UI:
				setData();
				break;
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("课程内容加载失败，请稍后重试",
						MoocTextPlayActivity.this);
				finish();
				break;
			// Re-parses the whole HTML so myImageGetter runs again and picks up the newly cached
			// image file.
			case UPDATE_CONTENT:
				tvContent.setText(Html.fromHtml(dataObj.getContent(),
						myImageGetter, null));
				break;
			case TEXT_HIDECONTROL:
				if (rlControl.getVisibility() == View.VISIBLE) {
					rlControl.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat from a held key. Back closes an open directory
		// first, and only a press with the directory closed finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (llDir.getVisibility() == View.VISIBLE) {
				llDir.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
