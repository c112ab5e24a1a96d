/*
 * Shows one of three settings sub-screens, chosen by the "mode" string extra that SetActivity puts
 * in the launching intent; each mode loads its own layout, and every layout is then given the same
 * back button, which finishes the activity.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

public class SetCommonActivity extends Activity { 
	private LinearLayout llbtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, so it comes ahead of the
		// mode branches.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The caller must supply the extra, since equals is called on it directly.
		String mode = getIntent().getStringExtra("mode"); 
		if (mode.equals("Character")) {
			setContentView(R.layout.space_set_activity_character);
			intiCharacter();
		} else if (mode.equals("RemindAndNoti")) {
			setContentView(R.layout.space_set_activity_remindandnoti);
			intiRemindAndNoti();
		} else if (mode.equals("Private")) {
			setContentView(R.layout.space_set_activity_private);
			intiPrivate();
		}
		PhoneInfo.setStatusBarColor(SetCommonActivity.this, 
				getResources().getColor(R.color.titleWhite));
		llbtnBack = (LinearLayout) findViewById(R.id.setActivity_llbtnBack);
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetCommonActivity.this.finish();
			}
		});
	} 

	private void intiPrivate() {

	}

	private void intiRemindAndNoti() {

	}

	private void intiCharacter() {

	}
	 
}
