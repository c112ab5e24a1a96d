/*
 * Lets the user pick classwork receivers from either friends or classes, relaying between the
 * caller and two picker screens. initView reads the caller's preselected uids and wires one shared
 * click listener. Tapping a row launches a picker with request code 4 for friends or 3 for
 * classes. onActivityResult turns the picker's outcome into this activity's own result code and
 * then always closes, so the caller gets one answer per visit.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupSelectClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SelectUserActivity;

public class ClassWorkSelectReceiverActivity extends Activity {

    private RelativeLayout rlMyFriends;
    private RelativeLayout rlMyClass;
    public static final int CLAZZES = 3;
    public static final int CLAZZES_RESULT = 5;
    public static final int FRIENDS = 4;
    public static final int FRIENDS_RESULT = 6;
    private LinearLayout llbtnBack;
    private int[] selectUserUids;

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.classwork_activity_selectreceiver);
        initView();
    }

    private void initView() {
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        rlMyFriends = (RelativeLayout) findViewById(R.id.classwork_selectreceiver_rlMyFriends);
        rlMyClass = (RelativeLayout) findViewById(R.id.classwork_selectreceiver_rlMyClass);
        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        rlMyFriends.setOnClickListener(clickListener);
        rlMyClass.setOnClickListener(clickListener);
        // getIntArrayExtra returns null when the caller sent no "selectUserUids"; that null is
        // passed on unchanged to the friend picker.
        selectUserUids = getIntent().getIntArrayExtra("selectUserUids");
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.llbtnBack:
                    finish();
                    break;
                case R.id.classwork_selectreceiver_rlMyFriends:
                    Intent toSelectBravario = new Intent(
                            ClassWorkSelectReceiverActivity.this,
                            SelectUserActivity.class);
                    //默认选中过的分享对象
                    toSelectBravario.putExtra("selectedUids", selectUserUids);
                    // 4 equals FRIENDS, the request code that onActivityResult checks for this
                    // branch.
                    startActivityForResult(toSelectBravario, 4);
                    break;
                case R.id.classwork_selectreceiver_rlMyClass:
                    Intent intent1 = new Intent(
                            ClassWorkSelectReceiverActivity.this,
                            ClassGroupSelectClassActivity.class);
                    startActivityForResult(intent1, 3);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A class pick returning 5 is passed up to the caller as result 5, with no data attached.
        if (3 == requestCode && resultCode == CLAZZES_RESULT) {
            setResult(5);
        } else if (requestCode == FRIENDS && resultCode == FRIENDS) {
            Intent result = new Intent();
            int[] pops = intent.getIntArrayExtra("bravarioIds");
            result.putExtra("bravarioIds", pops);
            setResult(FRIENDS_RESULT, result);
        }
        // Any other combination, such as a cancelled picker, still closes this screen; because
        // setResult was not called, the caller sees the default cancelled result.
        finish();
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
