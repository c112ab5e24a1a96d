/*
 * Edits a free-text description that arrives in the "str" extra. A text equal to the prompt "填写说明"
 * is treated as empty, so the field starts blank. The more button returns the edited text under
 * "str" with result RESULT_FIRST_USER + 3. The back button finishes without setting a result, so
 * the caller receives RESULT_CANCELED.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravario.worlducwechat.R;

public class ExamExamEditDscActivity extends Activity {

	private EditText etInfo;
	
	private LinearLayout llbtnBack;
	private LinearLayout llbtnMore;
	
	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.exam_activity_editdsc);
		
		String data = this.getIntent().getStringExtra("str");
		
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
		etInfo = (EditText) findViewById(R.id.etInfo);
		if(!data.equals("填写说明")){
			etInfo.setText(data);
		}
		
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llbtnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("str", etInfo.getText().toString());
				// The caller gets the field's text as it stands, which may be empty; no check is
				// made here.
				setResult(Activity.RESULT_FIRST_USER + 3, intent);
				finish();
			}
		});
	}
}
