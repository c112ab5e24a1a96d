/*
 * Lets the user change an existing album's name, description and visibility, starting from the
 * PhotoAlbumInfo passed in the launching intent under "info". The radio group keeps
 * album_permission as a code from "0" to "3". On confirm the fields go to PhotoAlbumService on a
 * worker thread, and the result code comes back through handler on the main thread. On success the
 * same info object is updated with the new values and label. finish() always returns that object
 * with result code 1.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

//编辑相册信息
public class EditPhotoAlbumActivity extends Activity {
	private LinearLayout llbtnBack;// 返回
	private TextView new_album;// 完成
	private EditText album_name_edit;// 相册名
	private EditText album_describe_edit;// 相册描述
	private PhotoAlbumService service = new PhotoAlbumService();

	private String album_name;
	private String album_describe;
	/**
	 * Holds the label read from info until the first radio check turns it into the numeric code
	 * that EditPhotoAlbum receives.
	 */
	private String album_permission;// 权限
	private RadioGroup radiogroup;
	private RadioButton radiobutton1;
	private RadioButton radiobutton2;
	private RadioButton radiobutton3;
	private RadioButton radiobutton4;
	private PhotoAlbumInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoalbum_activity_edit);
		PhoneInfo.setStatusBarColor(EditPhotoAlbumActivity.this,
				getResources().getColor(R.color.titleWhite));
		init();
	}

	private void init() {
		// Required extra: init reads from it at once, so starting this screen without "info"
		// throws on the first getName call below.
		info = (PhotoAlbumInfo) getIntent().getSerializableExtra("info");
		llbtnBack = (LinearLayout) findViewById(R.id.newphotoalbum_llbtnBack);
		new_album = (TextView) findViewById(R.id.newphotoalbum);
		album_name_edit = (EditText) findViewById(R.id.edit_albumname);
		album_name_edit.setText(info.getName());
		album_describe_edit = (EditText) findViewById(R.id.album_describe);
		album_describe_edit.setText(info.getDescribe());
		radiogroup = (RadioGroup) findViewById(R.id.radiogrop_album);
		radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
		radiobutton2 = (RadioButton) findViewById(R.id.radiobutton2);
		radiobutton3 = (RadioButton) findViewById(R.id.radiobutton3);
		radiobutton4 = (RadioButton) findViewById(R.id.radiobutton4);
		// Registered before the setChecked calls below, so checking the saved option fires the
		// listener and swaps the label for its code; e.g. the first label checks radiobutton1 and
		// album_permission becomes "0".
		radiogroup.setOnCheckedChangeListener(radiogropchage);
		// Snapshots the loaded values.
		album_name = album_name_edit.getText().toString().trim();
		album_describe = album_describe_edit.getText().toString().trim();
		album_permission = info.getPermissions();
		// Each label picks the button whose code indexes that same label in the array in handler
		// case 1, so loading and saving agree; e.g. radiobutton4 gives "1", the second entry.
		if (album_permission.equals("全站用户可见")) {
			radiobutton1.setChecked(true);
		} else if (album_permission.equals("相同网络用户及好友可见")) {
			radiobutton4.setChecked(true);
		} else if (album_permission.equals("仅好友可见")) {
			radiobutton3.setChecked(true);
		} else if (album_permission.equals("仅自己可见")) {
			radiobutton2.setChecked(true);
		}
		// 设置取消事件
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditPhotoAlbumActivity.this.finish();
			}
		});
		// 完成编辑
		new_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				album_name = album_name_edit.getText().toString().trim();
				album_describe = album_describe_edit.getText().toString().trim();
				// Both fields are trimmed first, so input made only of spaces counts as empty;
				// here the description is required as well as the name.
				if (album_name.equals("") || album_describe.equals("")) {
					Toast.makeText(EditPhotoAlbumActivity.this, "相册名和描述不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					editalbum(info.getAlbumId());
				}
			}
		});
	}

	/**
	 * Maps the checked button to the code sent to the server: button1 "0", button4 "1", button3
	 * "2", button2 "3"; any other id keeps the previous value.
	 */
	private OnCheckedChangeListener radiogropchage = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			if (arg1 == radiobutton1.getId()) {
				album_permission = "0";
			} else if (arg1 == radiobutton2.getId()) {
				album_permission = "3";
			} else if (arg1 == radiobutton3.getId()) {
				album_permission = "2";
			} else if (arg1 == radiobutton4.getId()) {
				album_permission = "1";
			}

		}
	};

	@Override
	public void finish() {
		// info holds the saved values only (case 1 below), so backing out returns it unchanged
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		intent.putExtras(bundle);
		// Set on every exit, including the back button and the success path, so the caller gets
		// result code 1 with an info object each time.
		setResult(1, intent);
		super.finish();
	}

	/**
	 * The worker reads album_name, album_describe and album_permission from the fields as they
	 * were at the confirm tap. The service's return value becomes message.what directly, so only 1
	 * and 0 produce a toast; an exception maps to 2.
	 */
	private void editalbum(final String album_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					message.what = service.EditPhotoAlbum(album_id,
							album_name, album_describe, album_permission);
				} catch (Exception e) {
					message.what = 2;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(EditPhotoAlbumActivity.this, "修改相册成功！",
						Toast.LENGTH_SHORT).show();
				// 返回修改后的相册信息
				info.setName(album_name);
				info.setDescribe(album_describe);
				// Turns the numeric code back into the display label stored in info; e.g. "2"
				// picks index 2, the same label that checked radiobutton3 on load.
				info.setPermissions(new String[] { "全站用户可见", "相同网络用户及好友可见", "仅好友可见", "仅自己可见" }[Integer
						.parseInt(album_permission)]);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				intent.putExtras(bundle);
				setResult(1, intent);
				// The overridden finish() sets the result again from this same updated info before
				// closing.
				EditPhotoAlbumActivity.this.finish();
				break;
			case 0:

				Toast.makeText(EditPhotoAlbumActivity.this, "修改相册失败，请重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(EditPhotoAlbumActivity.this, "网络错误，请重试！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
