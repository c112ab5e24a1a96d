/*
 * Shows the signed-in user's profile from the UserInfo cached by UserManager. Basic fields always
 * come from UserInfo. The extended fields come from its UserDetails, which a background thread
 * fetches if they are missing and then posts setData back to the main thread. The edit button
 * opens MyInfoEditActivity only once details exist, and any return from it redraws the screen
 * through onActivityResult.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.model.UserDetails;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

/**
 * 个人资料
 */
public class MyInfoActivity extends Activity {
	private LinearLayout llbtnBack;
	private TextView tvEdit;

	/**
	 * Created during construction on the main thread, so the runnables posted from the worker
	 * thread run on the UI thread.
	 */
	private Handler handler=new Handler();

	private ImageView ivHeadImg;// 头像
	private TextView tvNickname;// 用户名
	private TextView tvID;// ID
	private TextView tvEmail;// 邮箱
	private TextView tvSpaceName;// 空间名称
	private TextView tvSelfIntroduction;// 自我介绍
	private TextView tvEnterprise;// 所在企业
	private TextView tvIdentity;// 身份
	private TextView tvSex;// 性别
	private TextView tvHometown;// 家乡
	private TextView tvCity;// 所在地
	private TextView tvBirthday;// 生日
	private TextView tvQQ;// qq号
	private TextView tvPhone;// 电话

	private UserInfo uInfo;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), which is why the method also
		// carries @TargetApi.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.space_activity_myinfo);
		initView();
		uInfo=UserManager.getInstance().getMyInfo();
		// setData runs immediately either way: the basic fields draw at once, and the detail
		// fields fill in when the fetch posts its own setData.
		if(uInfo.getUserDetails()==null){
			getUserDetails();
		}
		setData();
	}
	//获取用户信息
	private void getUserDetails(){
		new Thread(){
			@Override
			public void run() {
				UserInfoService uService=new UserInfoService();
				try {
					// The second argument to getUserDetails is passed as true; the result is
					// stored on the shared UserInfo for later screens.
					UserDetails userDetails = uService.getUserDetails(uInfo.getBravarioId(),true);
					uInfo.setUserDetails(userDetails);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure, a short toast is shown from the UI thread and the details stay
					// null.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MyInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Sits outside the try/catch, so the redraw is posted on both success and failure.
				handler.post(new Runnable() {
					@Override
					public void run() {
						setData();
					}
				});
			}
		}.start();
	}
	/**
	 * Must run before setData, because setData dereferences every field assigned here.
	 */
	private void initView() {
		llbtnBack = (LinearLayout) findViewById(R.id.spaceMyInfo_llbtnBack);
		tvEdit = (TextView) findViewById(R.id.spaceMyInfo_tvEdit);


		// 相关资料
		ivHeadImg = (ImageView) findViewById(R.id.spaceMyInfo_ivHeadImg);
		tvNickname = (TextView) findViewById(R.id.spaceMyInfo_tvNickname);
		tvID = (TextView) findViewById(R.id.spaceMyInfo_tvID);
		tvEmail = (TextView) findViewById(R.id.spaceMyInfo_tvEmail);
		tvSpaceName = (TextView) findViewById(R.id.spaceMyInfo_tvSpaceName);
		tvSelfIntroduction = (TextView) findViewById(R.id.spaceMyInfo_tvSelfIntroduction);
		tvEnterprise = (TextView) findViewById(R.id.spaceMyInfo_tvEnterprise);
		tvIdentity = (TextView) findViewById(R.id.spaceMyInfo_tvIdentity);
		tvSex = (TextView) findViewById(R.id.spaceMyInfo_tvSex);
		tvHometown = (TextView) findViewById(R.id.spaceMyInfo_tvHometown);
		tvCity = (TextView) findViewById(R.id.spaceMyInfo_tvCity);
		tvBirthday = (TextView) findViewById(R.id.spaceMyInfo_tvBirthday);
		tvQQ = (TextView) findViewById(R.id.spaceMyInfo_tvQQ);
		tvPhone = (TextView) findViewById(R.id.spaceMyInfo_tvPhone);
	}

	private void setData() {
		// Each call replaces the earlier listeners, so repeated calls still leave one handler per
		// button.
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1; clicks are ignored until the details have loaded.
				if(uInfo.getUserDetails()!=null){
					Intent intent=new Intent(MyInfoActivity.this, MyInfoEditActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		
		// 头像
		ivHeadImg.setImageBitmap(uInfo.getHeadBitmap());
		// 昵称
		tvNickname.setText(uInfo.getNickname());
		// Id
		tvID.setText("ID："+uInfo.getBravarioId());
		// 邮箱
		tvEmail.setText(uInfo.getEmail());
		//企业
		tvEnterprise.setText(uInfo.getEuserName());
		
		tvIdentity.setText(uInfo.getType());
		// 性别
		tvSex.setText(uInfo.getSex());
		// 所在地
		tvCity.setText(uInfo.getProvince()+" "+uInfo.getCity());

		// When the details are still null, these fields keep whatever the layout or an earlier
		// call put there.
		if(uInfo.getUserDetails()!=null){
			UserDetails uDetails = uInfo.getUserDetails();
			//空间名称
			tvSpaceName.setText(uDetails.getSpaceName());
			//自我介绍
			tvSelfIntroduction.setText(uDetails.getPresentation());
			//家乡
			tvHometown.setText(uDetails.getHomeProv()+" "+uDetails.getHomeCity());
			// 生日
			tvBirthday.setText(uDetails.getBirthday());
			// QQ号
			tvQQ.setText(uDetails.getQq());
			// 电话
			tvPhone.setText(uDetails.getMobile());
		}
			

		// Called after the fields are filled; receives the head image view, this activity and the
		// current UserInfo.
		GlobalSet.setLookHeadImg(ivHeadImg, this, uInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores requestCode and resultCode, so any return, including a cancel, rereads uInfo and
		// redraws.
		super.onActivityResult(requestCode, resultCode, data);
		setData();
	}
}
