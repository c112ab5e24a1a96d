/*
 * Lets the user choose exam receivers either as friends or as a group by starting one of two
 * pickers for a result, then passes the chosen ids back to its own caller and closes. The int
 * array received as selectUserUids is handed to the friend picker as selectedUids. The request
 * codes FRIENDS and GROUPS tell the two replies apart in onActivityResult.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SelectUserActivity;

public class ExamSelectReceiverActivity extends Activity {

    private LinearLayout llbtnBack;
    private RelativeLayout rlOne;
    private RelativeLayout rlTwo;

    /**
     * GROUPS and FRIENDS are the request codes sent to the pickers. GROUPS_RESULT is both the code
     * the group picker must return and the code this screen returns. FRIENDS_RESULT is the code
     * the caller receives for a friend selection.
     */
    public static final int GROUPS = 3;      //选择群组
    public static final int FRIENDS = 4;     //选择好友
    public static final int GROUPS_RESULT = 5;
    public static final int FRIENDS_RESULT = 6;
    /**
     * Holds the previously chosen user ids from the launching intent, or null when that extra is
     * absent.
     */
    private int[] selectUserUids;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status bar is requested only on API 19 and later, where the flag exists.
        if (Build.VERSION.SDK_INT >= 19) {// 4.4
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.exam_activity_selectreceiver);
        initView();
    }

    private void initView() {
        llbtnBack = findViewById(R.id.llbtnBack);
        rlOne = findViewById(R.id.exam_selectreceiver_rlOne);
        rlTwo = findViewById(R.id.exam_selectreceiver_rlTwo);

        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        rlOne.setOnClickListener(clickListener);
        rlTwo.setOnClickListener(clickListener);
        // This is read during onCreate, so it is set before any click can start the friend picker.
        selectUserUids=getIntent().getIntArrayExtra("selectUserUids");
    }

    /*
   选择群组,选择好友返回
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     /*选择群组*/
        if (GROUPS == requestCode && resultCode == GROUPS_RESULT) {
            // Builds a fresh intent, so the caller receives only groupId (0 if missing) and name,
            // not the picker's other extras.
            Intent intent = new Intent();
            intent.putExtra("groupId", data.getIntExtra("groupId", 0));
            intent.putExtra("name", data.getStringExtra("name"));
            setResult(GROUPS_RESULT, intent);
        }
        /*选择好友*/
        else if (requestCode == FRIENDS && resultCode == FRIENDS) {
            Intent intent = new Intent();
            // The returned array is forwarded as it is. It is null if the picker set no
            // "bravarioIds".
            intent.putExtra("bravarioIds",data.getIntArrayExtra("bravarioIds"));
            // This branch runs only when the friend picker replied with resultCode 4 (FRIENDS).
            // The reply to this screen's caller carries FRIENDS_RESULT, which is 6.
            setResult(FRIENDS_RESULT, intent);
        }
        // The activity finishes on every reply, including unmatched or cancelled ones. In those
        // cases no result is set, so the caller receives RESULT_CANCELED.
        finish();

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A single listener serves the back button and both rows, and dispatches on the clicked view's
     * id.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llbtnBack:
                    finish();
                    break;
                //选择好友
                case R.id.exam_selectreceiver_rlOne:
                    Intent intent = new Intent(ExamSelectReceiverActivity.this, SelectUserActivity.class);
                    intent.putExtra("selectedUids", selectUserUids);
                    startActivityForResult(intent, FRIENDS);
                    break;
                //选择群组
                case R.id.exam_selectreceiver_rlTwo:
                    Intent intent2 = new Intent(ExamSelectReceiverActivity.this, ExamSelectGroupActivity.class);
                    startActivityForResult(intent2, GROUPS);
                    break;
                default:
                    break;
            }
        }
    }

}
