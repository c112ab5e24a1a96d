/*
 * Lets the user pick one friend group and send it back to the calling screen, or create a new
 * group. The groups come from the list shared by FriendManager. If it is not loaded yet, an empty
 * list is registered there at once and filled from FriendService on a background thread, so the
 * manager, this activity and the adapter all hold the same list object. Background threads hand
 * their results to the main thread through handler. Picking a row finishes with result code 3 and
 * the extras selectGroupId, selectGroupName and lastSelectPosition.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.EditFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendGroupActivity extends Activity {
    /**
     * Created on the main thread, so every posted Runnable changes the shared list and the adapter
     * on the UI thread.
     */
    private Handler handler;

    //view
    private TextView tvCancel, tvNewGroup;
    private ListView lvList;

    //data
    private SelectGroupAdapter sgAdapter;
    private List<GroupInfo> groups;
    /**
     * Comes in from the caller and is sent back on selection, so the next time this screen opens
     * it marks the same row; it defaults to 0.
     */
    private int lastSelectPosition; //最后选择的位置


    private LoadingDialog aDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friends_activity_selectgroup);

        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

        tvCancel = (TextView) findViewById(R.id.friends_selectGroup_tvCancel);
        tvNewGroup = (TextView) findViewById(R.id.friends_selectGroup_tvNewGroup);
        lvList = (ListView) findViewById(R.id.friends_selectGroup_lvList);

        // Must exist before loadGroups runs, because the loading thread posts its result through
        // it.
        handler = new Handler();

        lastSelectPosition = getIntent().getIntExtra("lastSelectPosition", 0);

        // The empty list is registered with the manager before loading, so other screens see the
        // same object that this load fills in.
        groups = FriendManager.getInstance().getMyFriendsGroup();
        if (groups == null) {
            // 空间页尚未取到好友分组时，在此获取
            groups = new ArrayList<GroupInfo>();
            FriendManager.getInstance().setMyFriendsGroup(groups);
            loadGroups();
        }
        //设置适配器
        sgAdapter = new SelectGroupAdapter(SelectFriendGroupActivity.this, groups);
        lvList.setAdapter(sgAdapter);
        // Marks the previously chosen row before the user touches anything.
        sgAdapter.setSelectItem(lastSelectPosition);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                sgAdapter.setSelectItem(position);

                GroupInfo selectGroup = groups.get(position);
                //返回数据
                Intent resultIntent = new Intent();
                resultIntent.putExtra("selectGroupId", selectGroup.getGroupId());
                resultIntent.putExtra("selectGroupName", selectGroup.getGroupName());
                resultIntent.putExtra("lastSelectPosition", position);
                // Result code 3 is what the caller receives along with the chosen group's id, name
                // and position.
                setResult(3, resultIntent);
                finish();
            }
        });
        // 取消选择，返回
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //新建好友分组
        tvNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditFormDialog dfDialog = new EditFormDialog(SelectFriendGroupActivity.this);
                dfDialog.show();
                dfDialog.setFormTitle("新建好友分组");
                dfDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String name = dfDialog.getContent();
                        // Blank or whitespace-only names are rejected with a toast, and the dialog
                        // stays open for another try.
                        if (name.trim().length() > 0) {
                            addNewGroup(name);
                            dfDialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), "分组名不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }
        });
    }

    /**
     * 获取好友分组
     */
    private void loadGroups() {
        // The network call runs off the main thread; the shared list is changed only in the posted
        // Runnable, because the adapter reads that list during layout.
        new Thread() {
            public void run() {
                try {
                    final List<GroupInfo> myGroups = new FriendService().getMyFriendsGroup();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Loaded groups go in at index 0, so a group created before the load
                            // finishes stays after them at the end.
                            groups.addAll(0, myGroups);
                            sgAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // On failure the list stays empty and the user sees no message.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 添加分组
     */
    private void addNewGroup(final String name) {
        // The dialog field is replaced on each submit, and the posted Runnables dismiss it whether
        // or not the request succeeds.
        aDialog= new LoadingDialog(SelectFriendGroupActivity.this);
        aDialog.show();
        aDialog.setMsg("正在提交...");
        new Thread() {
            public void run() {
                GroupInfo newGroup = null;
                try {
                    // Exceptions are caught here, so a failed call is handled like a null result
                    // and ends in the failure toast.
                    newGroup = new FriendService().addFriendsGroup(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (newGroup != null) {
                    final GroupInfo addGroup = newGroup;
                    handler.post( new Runnable() {

                        @Override
                        public void run() {
                            // A new group is appended at the end, so row positions already chosen
                            // stay valid.
                            groups.add(addGroup);
                            sgAdapter.notifyDataSetChanged();
                            aDialog.dismiss();
                        }
                    });
                } else {
                    handler.post( new Runnable() {

                        @Override
                        public void run() {
                            aDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "新建分组失败，请稍后尝试", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        }.start();
    }


}
