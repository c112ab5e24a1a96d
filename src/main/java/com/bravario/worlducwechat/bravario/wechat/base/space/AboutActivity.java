/*
 * Fills an about page from the installed application info. The icon and label come from the
 * package manager, the version text comes from PhoneInfo, and the back row just finishes the
 * activity.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**
 * 关于：应用图标、名称和当前版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.space_activity_about);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		((ImageView) findViewById(R.id.about_ivIcon)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
		((TextView) findViewById(R.id.about_tvAppName)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.about_tvVersion)).setText("当前版本：" + PhoneInfo.getAppVersion(this));
		findViewById(R.id.about_llbtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
