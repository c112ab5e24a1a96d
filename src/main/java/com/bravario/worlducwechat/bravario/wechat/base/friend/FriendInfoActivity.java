/*
 * Shows the full profile of whichever user UserManager marks as being looked at. The basic fields
 * come from that UserInfo object. If it has no UserDetails yet, a background thread fetches them,
 * stores them on the same object, and posts setData so the extra fields are drawn. setData always
 * runs once at creation and runs again after any fetch.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 获取好友详细资料界面
 */
public class FriendInfoActivity extends Activity {
	
	private LinearLayout llbtnBack;
	private ImageView ivHeadImg;
	private TextView tvNickname;
	private TextView tvID;
	private TextView tvEmail;
	private TextView tvSpaceName;
	private TextView tvSelfIntroduction;
	private TextView tvEnterprise;
	private TextView tvIdentity;
	private TextView tvSex;
	private TextView tvHometown;
	private TextView tvCity;
	private TextView tvBirthday;
	private TextView tvQQ;
	private TextView tvPhone;
	
	private UserInfo uInfo;
	
	/**
	 * Created only when a fetch is needed; only the fetch thread posts to it.
	 */
	private Handler handler;
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
		setContentView(R.layout.friends_activity_info);
		initView();
		uInfo = UserManager.getInstance().getNowLookUserInfo();
		// Details are cached on the shared UserInfo, so a later visit to the same user skips the
		// network call.
		if(uInfo.getUserDetails()==null){
			// The handler must exist on the main thread before the thread starts, because the
			// thread posts to it.
			handler = new Handler();
			getUserDetails();
		}
		setData();
	}
	
	private void getUserDetails(){
		new Thread(){
			@Override
			public void run() {
				UserInfoService uService = new UserInfoService();
				try {
					UserDetails userDetails = uService.getUserDetails(uInfo.getBravarioId(), false);
					uInfo.setUserDetails(userDetails);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure a toast is posted, but the redraw below still runs. It shows only
					// the basic fields, because the details stay null.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(FriendInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Reached after success and after failure alike.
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
	 * 初始化控件
	 */
	private void initView(){
		llbtnBack = (LinearLayout) findViewById(R.id.activityfriendinfo_llbtnBack);
		ivHeadImg = (ImageView) findViewById(R.id.activityfriendinfo_ivHeadImg);
		tvNickname = (TextView) findViewById(R.id.activityfriendinfo_tvNickname);
		tvID = (TextView) findViewById(R.id.activityfriendinfo_tvID);
		tvEmail = (TextView) findViewById(R.id.activityfriendinfo_tvEmail);
		tvSpaceName = (TextView) findViewById(R.id.activityfriendinfo_tvSpaceName);
		tvSelfIntroduction = (TextView) findViewById(R.id.activityfriendinfo_tvSelfIntroduction);
		tvEnterprise = (TextView) findViewById(R.id.activityfriendinfo_tvEnterprise);
		tvIdentity = (TextView) findViewById(R.id.activityfriendinfo_tvIdentity);
		tvSex = (TextView) findViewById(R.id.activityfriendinfo_tvSex);
		tvHometown = (TextView) findViewById(R.id.activityfriendinfo_tvHometown);
		tvCity = (TextView) findViewById(R.id.activityfriendinfo_tvCity);
		tvBirthday = (TextView) findViewById(R.id.activityfriendinfo_tvBirthday);
		tvQQ = (TextView) findViewById(R.id.activityfriendinfo_tvQQ);
		tvPhone = (TextView) findViewById(R.id.activityfriendinfo_tvPhone);
	}
	
	/**
	 * 设置控件数据
	 */
	private void setData(){
		// The back listener is set again on each call and replaces the previous one.
		llbtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendInfoActivity.this.finish();
			}
		});
		
		// The head image is decoded from the local path stored on uInfo.
		ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(uInfo.getHeadImgNavPath()));
		tvNickname.setText(uInfo.getNickname());
		tvID.setText("ID："+uInfo.getBravarioId());
		tvEmail.setText(uInfo.getEmail());
		tvEnterprise.setText(uInfo.getEuserName());
		tvIdentity.setText(uInfo.getType());
		tvSex.setText(uInfo.getSex());
		// Province and city are joined with a space, e.g. "B" and "C" give "B C".
		tvCity.setText(uInfo.getProvince()+" "+uInfo.getCity());
		
		// The detail fields are filled only once a UserDetails object exists; until then they keep
		// their layout text.
		if(uInfo.getUserDetails()!=null){
			UserDetails uDetails = uInfo.getUserDetails();
			tvSpaceName.setText(uDetails.getSpaceName());
			tvSelfIntroduction.setText(uDetails.getPresentation());
			tvHometown.setText(uDetails.getHomeProv()+" "+uDetails.getHomeCity());
			tvBirthday.setText(uDetails.getBirthday());
			tvQQ.setText(uDetails.getQq());
			tvPhone.setText(uDetails.getMobile());
		}
		
		GlobalSet.setLookHeadImg(ivHeadImg,FriendInfoActivity.this,uInfo);
	}
}
