/*
 * Collects a name, description and visibility for a new album and creates it through
 * PhotoAlbumService on a worker thread. That thread inserts the returned album at the front of the
 * application's cached album list. The handler then shows a toast on the main thread and, on
 * success, closes the screen. album_permission starts at "0", and the radio group changes it to a
 * code from "0" to "3".
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.app.Activity;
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
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;

import java.util.List;

//新建相册
public class NewPhotoAlbumActivity extends Activity {
    private LinearLayout llbtnBack;//返回
    private TextView new_album;//完成
    private EditText album_name_edit;//相册名
    private EditText album_describe_edit;//相册描述
    private PhotoAlbumService service = new PhotoAlbumService();
    private BravarioWechatApp app;
    private String album_name;
    private String album_describe;
    private String album_permission;//权限
    private RadioGroup radiogroup;
    private RadioButton radiobutton1;
    private RadioButton radiobutton2;
    private RadioButton radiobutton3;
    private RadioButton radiobutton4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photoalbum_new_activity);
        PhoneInfo.setStatusBarColor(NewPhotoAlbumActivity.this,
                getResources().getColor(R.color.titleWhite));
        init();
    }

    private void init() {
        llbtnBack = (LinearLayout) findViewById(R.id.newphotoalbum_llbtnBack);
        new_album = (TextView) findViewById(R.id.newphotoalbum);
        album_name_edit = (EditText) findViewById(R.id.edit_albumname);
        album_describe_edit = (EditText) findViewById(R.id.album_describe);
        radiogroup = (RadioGroup) findViewById(R.id.radiogrop_album);
        radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
        radiobutton2 = (RadioButton) findViewById(R.id.radiobutton2);
        radiobutton3 = (RadioButton) findViewById(R.id.radiobutton3);
        radiobutton4 = (RadioButton) findViewById(R.id.radiobutton4);
        radiogroup.setOnCheckedChangeListener(radiogropchage);
        // Default code, the same one radiobutton1 gives; it stays "0" if no radio check ever
        // fires.
        album_permission = "0";
        app = (BravarioWechatApp) this.getApplication();
        //设置取消事件
        llbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NewPhotoAlbumActivity.this.finish();
            }
        });
//完成编辑
        new_album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                album_name = album_name_edit.getText().toString().trim();
                album_describe = album_describe_edit.getText().toString().trim();
                // Only the name is required; an empty trimmed description is sent as "".
                if (album_name.equals("")) {
                    Toast.makeText(NewPhotoAlbumActivity.this, "相册名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    creatalbum(album_name, album_describe, album_permission);
                }
            }
        });
    }

    /**
     * Same button-to-code mapping as the edit screen: button1 "0", button4 "1", button3 "2",
     * button2 "3"; any other id keeps the previous value.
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

    /**
     * The parameters shadow the fields and are captured at the tap, so a radio change after that
     * does not alter the request in flight.
     */
    private void creatalbum(final String album_name, final String album_describe, final String album_permission) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message message = new Message();
                try {

                    // 0 (create failed) unless the service returns an album; an exception gives 2.
                    message.what = 0;
                    PhotoAlbumInfo albuminfo = service.CreatPhotoAlbum(album_name, album_describe, album_permission);
                    if (albuminfo != null) {
                        message.what = 1;
                        // Adding at index 0 puts the new album first in the list other screens
                        // read from the application; this runs on the worker thread before the
                        // handler gets the message.
                        List<PhotoAlbumInfo> photoalbumlisttemp = app.getPhotoAlbumInfos();
                        photoalbumlisttemp.add(0, albuminfo);
                        app.setPhotoAlbumInfos(photoalbumlisttemp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 2;
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Case 1 closes the screen after the toast, while 0 and 2 leave it open so the user
            // can retry with the same input.
            switch (msg.what) {
                case 1:
                    Toast.makeText(NewPhotoAlbumActivity.this, "相册创建成功！", Toast.LENGTH_SHORT).show();
                    // No result is set; the new album reaches other screens only through the
                    // application's cached list.
                    NewPhotoAlbumActivity.this.finish();
                    break;
                case 0:

                    Toast.makeText(NewPhotoAlbumActivity.this, "相册创建失败！请重试！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(NewPhotoAlbumActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
