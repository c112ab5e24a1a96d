/*
 * Lets the signed-in user edit their profile and head image. setData fills the views from the
 * UserInfo held by UserManager and wires one click listener to the buttons. Location and birthday
 * rows open reusable wheel dialogs that write back into the text views and the four location-ID
 * fields. Saving and head-image uploads each run their network call on a new thread and report a
 * result code to the handler. The handler runs on the UI thread, where it dismisses the loading
 * dialog, shows a toast, copies confirmed data into uInfo and writes uInfo to the local SQLite
 * database.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.index.DBUserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.lib.wheelselector.DateTimeSelectorDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.lib.wheelselector.LocationSelectorDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.model.UserDetails;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.GlideLoader;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageConfig;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageSelector;

import java.io.File;
import java.io.IOException;

/**
 * 编辑个人档案
 */
public class MyInfoEditActivity extends Activity {

	/**
	 * The user object shown and edited here. The upload threads pass it to the service, and the
	 * handler writes it back to the database after a successful call.
	 */
	private UserInfo uInfo;
	/**
	 * Built fresh by commitEdit and copied into uInfo only when the save succeeds, so a failed
	 * submit leaves uInfo's details unchanged.
	 */
	private UserDetails tempUDetails;// 临时的
	/**
	 * Set just before the camera is launched and read again in onActivityResult for request code
	 * 4, which names the file the camera wrote.
	 */
	private String takePhotoPathTemp = ""; // 拍照获取图片的保存路径

	/**
	 * Replaced on every submit; the handler dismisses whichever instance was created last.
	 */
	private LoadingDialog aDialog;

	private ImageView ivHeadImg; // 头像
	private TextView tvCancel; // 取消按钮
	private TextView tvSave; // 保存按钮
	private TextView tvNickname; // 昵称
	private TextView tvID; // ID
	private TextView tvEmail; // 邮箱
	private EditText etSpaceName; // 空间名
	private EditText etSelfIntroduction; // 自我介绍
	private TextView tvEnterprise;// 单位
	private TextView tvIdentity; // 身份
	private TextView tvSex; // 性别
	private TextView tvHometown;// 籍贯地址
	private TextView tvCity; // 居住地址
	private TextView tvBirthday; // 出生日期
	private EditText etQQ; // qq号码
	private EditText etPhone;// 绑定的手机号码
	private LinearLayout llbtnCity; // 居住地选择按钮
	private LinearLayout llbtnHometown; // 籍贯地选择按钮
	private LinearLayout llbtnBirthday; // 生日选择按钮
	private LocationSelectorDialogBuilder cityDialog; // 居住地选择dialog
	private LocationSelectorDialogBuilder homedownDialog; // 籍贯地选择dialog
	private DateTimeSelectorDialogBuilder birthdayDialog; // 出生日期选择dialog

	/**
	 * These IDs stay 0 until the matching location dialog saves a choice, and commitEdit sends
	 * whatever they hold at that moment.
	 */
	private int city_provinceId; // 居住地省份ID
	private int city_cityId; // 居住地城市ID
	private int home_provinceId; // 籍贯地省份ID
	private int home_cityId; // 籍贯地城市ID

	/**
	 * Sent only by the thread in commitPhoto; the handler also handles the Global update codes
	 * sent from commitEdit.
	 */
	public static final int UPLOADINGHEAD_SUCCESS = 3; // 上传成功
	public static final int UPLOADINGHEAD_FAILED = 4; // 上传失败

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * can touch views that the worker threads must not.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADINGHEAD_SUCCESS:
				Toast.makeText(MyInfoEditActivity.this.getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				MyInfoEditActivity.this.aDialog.dismiss();
				// The view takes its bitmap from uInfo after uInfo has been passed through
				// uploadingHeadImg, instead of from the locally compressed file.
				MyInfoEditActivity.this.ivHeadImg.setImageBitmap(uInfo.getHeadBitmap());
				// Each database update opens the shared connection, writes all of uInfo and closes
				// it again.
				SQLiteDatabase db2 = DBManager.getInstance().getSQLiteDBObject();
				DBUserInfoService.updateByUserInfo(db2, uInfo);
				DBManager.getInstance().closeSQLiteDBObject();
				break;
			case UPLOADINGHEAD_FAILED:
				Toast.makeText(MyInfoEditActivity.this.getApplicationContext(), "上传失败，请稍后重试...", Toast.LENGTH_SHORT)
						.show();
				MyInfoEditActivity.this.aDialog.dismiss();
				break;
			case Global.UPDATE_SUCCESS_CODE:
				Toast.makeText(MyInfoEditActivity.this.getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				MyInfoEditActivity.this.aDialog.dismiss();
				// The city text has the form "province city", set either by setData or by the
				// location dialog. A null part concatenates as "null", so "null X" is skipped and
				// the old province and city are kept.
				String area = tvCity.getText().toString();
				uInfo.setUserDetails(tempUDetails);
				if(!StringUtil.isEmpty(area)&&!area.contains("null")){
					uInfo.setProvince(area.split(" ")[0]);
					uInfo.setCity(area.split(" ")[1]);
				}
				SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
				DBUserInfoService.updateByUserInfo(db, uInfo);
				DBManager.getInstance().closeSQLiteDBObject();
				// The screen closes only after a successful save; a failure leaves it open so the
				// user can retry.
				MyInfoEditActivity.this.finish();
				break;
			case Global.UPDATE_FAILED_CODE:
				Toast.makeText(MyInfoEditActivity.this.getApplicationContext(), "提交失败，请稍后重试...", Toast.LENGTH_SHORT)
						.show();
				MyInfoEditActivity.this.aDialog.dismiss();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The annotation only silences lint; the runtime check below keeps the translucent flag off on
	 * earlier API levels.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		this.setContentView(R.layout.space_activity_myinfo_edit);

		this.initView();

		// initView must run first because setData writes into the views, and uInfo must be set
		// before setData reads it.
		uInfo = UserManager.getInstance().getMyInfo();
		this.setData();

	}

	private void initView() {
		this.tvCancel = (TextView) this.findViewById(R.id.spaceMyInfo_tvCancel);
		this.tvSave = (TextView) this.findViewById(R.id.spaceMyInfo_tvSave);
		this.ivHeadImg = (ImageView) this.findViewById(R.id.spaceMyInfo_ivHeadImg);
		this.tvNickname = (TextView) this.findViewById(R.id.spaceMyInfo_tvNickname);
		this.tvID = (TextView) this.findViewById(R.id.spaceMyInfo_tvID);
		this.tvEmail = (TextView) this.findViewById(R.id.spaceMyInfo_tvEmail);
		this.etSpaceName = (EditText) this.findViewById(R.id.spaceMyInfo_etSpaceName);
		this.etSelfIntroduction = (EditText) this.findViewById(R.id.spaceMyInfo_etSelfIntroduction);
		this.tvEnterprise = (TextView) this.findViewById(R.id.spaceMyInfo_tvEnterprise);
		this.tvIdentity = (TextView) this.findViewById(R.id.spaceMyInfo_tvIdentity);
		this.tvSex = (TextView) this.findViewById(R.id.spaceMyInfo_tvSex);
		this.tvHometown = (TextView) this.findViewById(R.id.spaceMyInfo_tvHometown);
		this.tvCity = (TextView) this.findViewById(R.id.spaceMyInfo_tvCity);
		this.tvBirthday = (TextView) this.findViewById(R.id.spaceMyInfo_tvBirthday);
		this.etQQ = (EditText) this.findViewById(R.id.spaceMyInfo_etQQ);
		this.etPhone = (EditText) this.findViewById(R.id.spaceMyInfo_etPhone);
		this.llbtnCity = (LinearLayout) this.findViewById(R.id.spaceMyInfo_llbtnCity);
		this.llbtnHometown = (LinearLayout) this.findViewById(R.id.spaceMyInfo_llbtnHometown);
		this.llbtnBirthday = (LinearLayout) this.findViewById(R.id.spaceMyInfo_llbtnBirthday);
	}

	/**
	 * Fills every field from uInfo. If getUserDetails is null, the space name, introduction,
	 * hometown, birthday, QQ and phone views keep their layout defaults. Listeners are attached
	 * only after the data is in place.
	 */
	private void setData() {
		this.ivHeadImg.setImageBitmap(uInfo.getHeadBitmap());
		this.tvNickname.setText(uInfo.getNickname());
		this.tvID.setText("ID：" + uInfo.getBravarioId());
		this.tvEmail.setText(uInfo.getEmail());
		this.tvEnterprise.setText(uInfo.getEuserName());
		this.tvIdentity.setText(uInfo.getType());
		this.tvSex.setText(uInfo.getSex());
		this.tvCity.setText(uInfo.getProvince() + " " + uInfo.getCity());
		if (uInfo.getUserDetails() != null) {
			UserDetails uDetails = uInfo.getUserDetails();
			this.etSpaceName.setText(uDetails.getSpaceName());
			this.etSelfIntroduction.setText(uDetails.getPresentation());
			// Like the city row, a missing province or city shows as "null" here, which commitEdit
			// later checks for.
			this.tvHometown.setText(uDetails.getHomeProv() + " " + uDetails.getHomeCity());
			this.tvBirthday.setText(uDetails.getBirthday());
			this.etQQ.setText(uDetails.getQq());
			this.etPhone.setText(uDetails.getMobile());
		}
		ClickListener clickListener = new ClickListener();
		this.tvCancel.setOnClickListener(clickListener);
		this.tvSave.setOnClickListener(clickListener);
		this.ivHeadImg.setOnClickListener(clickListener);
		this.llbtnCity.setOnClickListener(clickListener);
		this.llbtnBirthday.setOnClickListener(clickListener);
		this.llbtnHometown.setOnClickListener(clickListener);
	}

	/**
	 * One instance serves all six clickable views and branches on the view ID.
	 */
	private final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.spaceMyInfo_tvCancel:
				MyInfoEditActivity.this.finish();
				break;
			case R.id.spaceMyInfo_tvSave:
				MyInfoEditActivity.this.commitEdit();
				break;

			case R.id.spaceMyInfo_ivHeadImg:
				// The popup offers two sources, the gallery and the camera, and each listener
				// starts a different activity whose result is matched by request code.
				UploadingHeadImgPopup uPopup = new UploadingHeadImgPopup(MyInfoEditActivity.this);
				uPopup.showPopup(MyInfoEditActivity.this.ivHeadImg);
				uPopup.setBtnNativeUploadingOnClickListener(new UploadingHeadImgPopup.OnHeadImgClickListener() {
					@Override
					public void onClick() {
						// Single-select mode means the result list holds one path, which is why
						// onActivityResult reads only index 0. Request code 5 routes the result to
						// the gallery branch.
						ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
								.steepToolBarColor(getResources().getColor(R.color.titleBlue))
								.titleBgColor(getResources().getColor(R.color.titleBlue)).titleSubmitTextColor(getResources().getColor(R.color.white))
								.titleTextColor(getResources().getColor(R.color.white)).singleSelect()
								.requestCode(5).build();
						ImageSelector.open(MyInfoEditActivity.this, imageConfig);
					}
				});
				uPopup.setBtnTakePhotoOnClickListener(new UploadingHeadImgPopup.OnHeadImgClickListener() {
					@Override
					public void onClick() {
						Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						//拍照后图片放在Global.FILE_TEMP_PATH文件下用于缓存
						takePhotoPathTemp = Global.FILE_TEMP_PATH + System.currentTimeMillis()
								+ ".jpg";

						// With EXTRA_OUTPUT set, the camera saves the full image to this file
						// instead of returning it in the result intent. That is why the result
						// branch reads takePhotoPathTemp.
						Uri uri = Uri.fromFile(new File(takePhotoPathTemp));
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						openCameraIntent.putExtra("camerasensortype", 2);
						MyInfoEditActivity.this.startActivityForResult(openCameraIntent, 4); // 打开拍照
					}
				});
				break;

			case R.id.spaceMyInfo_llbtnCity:
				// Each dialog is built on first use and kept, so its save listener is registered
				// once and later clicks only show it again.
				if (MyInfoEditActivity.this.cityDialog == null) {
					MyInfoEditActivity.this.cityDialog = LocationSelectorDialogBuilder
							.getInstance(MyInfoEditActivity.this);
					MyInfoEditActivity.this.cityDialog
							.setOnSaveLocationLister(new LocationSelectorDialogBuilder.OnSaveLocationLister() {
								@Override
								public void onSaveLocation(String location, String shiId, String xianId) {
									// The dialog returns its IDs as strings; Integer.parseInt
									// throws NumberFormatException if one is not a decimal
									// integer.
									MyInfoEditActivity.this.city_provinceId = Integer.parseInt(shiId);
									MyInfoEditActivity.this.city_cityId = Integer.parseInt(xianId);
									MyInfoEditActivity.this.tvCity.setText(location);
								}
							});
				}
				MyInfoEditActivity.this.cityDialog.show();
				break;

			case R.id.spaceMyInfo_llbtnHometown:
				if (MyInfoEditActivity.this.homedownDialog == null) {
					MyInfoEditActivity.this.homedownDialog = LocationSelectorDialogBuilder
							.getInstance(MyInfoEditActivity.this);
					MyInfoEditActivity.this.homedownDialog
							.setOnSaveLocationLister(new LocationSelectorDialogBuilder.OnSaveLocationLister() {
								@Override
								public void onSaveLocation(String location, String shiId, String xianId) {
									MyInfoEditActivity.this.home_provinceId = Integer.parseInt(shiId);
									MyInfoEditActivity.this.home_cityId = Integer.parseInt(xianId);
									MyInfoEditActivity.this.tvHometown.setText(location);
								}
							});
				}
				MyInfoEditActivity.this.homedownDialog.show();
				break;

			case R.id.spaceMyInfo_llbtnBirthday:
				if (MyInfoEditActivity.this.birthdayDialog == null) {
					MyInfoEditActivity.this.birthdayDialog = DateTimeSelectorDialogBuilder
							.getInstance(MyInfoEditActivity.this);
					MyInfoEditActivity.this.birthdayDialog
							.setOnSaveListener(new DateTimeSelectorDialogBuilder.OnSaveListener() {
								@Override
								public void onSaveSelectedDate(String selectedDate) {
									MyInfoEditActivity.this.tvBirthday.setText(selectedDate);
								}
							});
				}
				MyInfoEditActivity.this.birthdayDialog.show();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For the camera branch, commitPhoto finishes compressing before it returns, because only
		// the upload runs on the new thread. The camera's original file can therefore be deleted
		// right after.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			try {
				commitPhoto(takePhotoPathTemp);

				FileUtil.deleteFile(takePhotoPathTemp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode == 5 && resultCode == Activity.RESULT_OK){
			if(data!=null){
				// Reads the single gallery selection. The gallery file is not deleted, unlike the
				// camera temp file.
				String imgpath = data.getStringArrayListExtra("select_result").get(0);
				commitPhoto(imgpath);
			}
		}
	}


	/**
	 * Compresses the chosen image into a new temp file whose name comes from
	 * StringUtil.getRandomStringByDate plus "image.jpg", then shows the loading dialog. A worker
	 * thread Base64-encodes the file, uploads it with uInfo and posts the success or failure code.
	 * It then deletes the compressed file whatever the result.
	 */
	private void commitPhoto(String imgPath){
		String compOutPathFileName = StringUtil.getRandomStringByDate() + "image.jpg";
		final String compOutPath = Global.FILE_TEMP_PATH + compOutPathFileName;
		try {
			// A compression IOException is only logged, and the upload thread still starts on
			// compOutPath.
			ImageHelper.buildCompImg(imgPath, compOutPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.aDialog = new LoadingDialog(this);
		this.aDialog.show();
		this.aDialog.setMsg("正在提交...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Base64.DEFAULT inserts line breaks into the encoded text; the service receives
				// this string as it is.
				String fileBase64 = Base64.encodeToString(FileUtil.getBytes(compOutPath), Base64.DEFAULT);
				try {
					boolean flag = new UserInfoService().uploadingHeadImg(fileBase64, uInfo);
					if (flag) {
						MyInfoEditActivity.this.handler.sendEmptyMessage(UPLOADINGHEAD_SUCCESS);
					} else {
						MyInfoEditActivity.this.handler.sendEmptyMessage(UPLOADINGHEAD_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the upload becomes the same failure message, so the
					// handler always dismisses the dialog.
					MyInfoEditActivity.this.handler.sendEmptyMessage(UPLOADINGHEAD_FAILED);
				}
				//删除压缩后的数据
				new File(compOutPath).delete();
			}
		};
		thread.start();
	}
	/** 提交个人信息修改 */
	private void commitEdit() {

		// A new object each time, so hometown parts left unset because the text was empty or held
		// "null" reach the service unset rather than as old values.
		this.tempUDetails = new UserDetails();

		this.tempUDetails.setSpaceName(this.etSpaceName.getText().toString());
		this.tempUDetails.setPresentation(this.etSelfIntroduction.getText().toString());
		this.tempUDetails.setBirthday(this.tvBirthday.getText().toString());
		this.tempUDetails.setQq(this.etQQ.getText().toString());
		this.tempUDetails.setMobile(this.etPhone.getText().toString());
		String hometown = this.tvHometown.getText().toString();
		// The hometown text is expected as "province city"; a value without a space would make
		// index 1 throw. A text containing "null" means a part was never set and is skipped.
		if (!StringUtil.emptyObject(hometown) && !hometown.contains("null")) {
			// For example, "Guangdong Shenzhen" splits into province "Guangdong" and city
			// "Shenzhen".
			tempUDetails.setHomeProv(hometown.split(" ")[0]);
			tempUDetails.setHomeCity(hometown.split(" ")[1]);
		}
		// This dialog reference replaces any earlier one, and the handler dismisses it when the
		// save result arrives.
		this.aDialog = new LoadingDialog(this);
		this.aDialog.show();
		this.aDialog.setMsg("正在提交...");

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Sends the edited details with the four location IDs kept in the fields,
					// which are 0 if the user never chose a location on this screen.
					boolean flag = new UserInfoService().uploadingUserInfo(tempUDetails,
							city_provinceId, city_cityId, home_provinceId, home_cityId);
					if (flag) {
						// On success the handler copies tempUDetails and the city text into uInfo,
						// saves it locally and closes the screen.
						MyInfoEditActivity.this.handler.sendEmptyMessage(Global.UPDATE_SUCCESS_CODE);
					} else {
						MyInfoEditActivity.this.handler.sendEmptyMessage(Global.UPDATE_FAILED_CODE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MyInfoEditActivity.this.handler.sendEmptyMessage(Global.UPDATE_FAILED_CODE);
				}
			}
		};
		thread.start();

	}

}
