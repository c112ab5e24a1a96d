/*
 * Lets the user create a chat group with a name, a description and optional members, or edit only
 * the name or only the description of an existing room, as chosen by the "editmode" extra.
 * initView reads the extras and hides the rows the mode does not use. The confirm button calls
 * submit, which validates the fields, shows a progress dialog and calls RoomManager on a
 * background thread. That thread posts success or failure to handler, which on success returns the
 * mode's values with result code 0x4 and finishes. Picked members come back from
 * SelectUserActivity and are turned into jids before submit passes them to createRoom.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classgroup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SelectUserActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassGroupEditGroupActivity extends Activity
{
	/**
	 * Only CREATE and EDITNAME are tested for, so any other mode value is handled as a description
	 * edit.
	 */
	public static final int EDITMODE_CREATE = 0,EDITMODE_EDITNAME = 1,EDITMODE_EDITDESC = 2;
	
	private int mode = EDITMODE_CREATE;
	/**
	 * name and desc come from the caller, and an edit mode sends the field it does not edit back
	 * to modifyRoom unchanged; roomJid identifies the room being edited.
	 */
	private String name,desc,roomJid;
	
	private LinearLayout llbtnBack,llbtnMore;
	private TextView tvTitle;
	
	private RelativeLayout rlSelectMembers,rlName;
	private TextView tvPeople;
	private EditText etName,etInfo;
	private ImageView ivDelete;
	
	/**
	 * uids from SelectUserActivity; null until a selection returns, and its length becomes the
	 * "num" result extra.
	 */
	private int[] opIds;
	/**
	 * Set on the background thread during create and read later by the handler to return it to the
	 * caller.
	 */
	private String flagName;
	/**
	 * Member addresses passed to createRoom; still null if no members were picked.
	 */
	private List<String> jids;
	
	private ToastDialog submitDialog;
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

		setContentView(R.layout.classgroup_activity_editgroupinfo);
		
		initView();
	}
	
	private void initView()
	{
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlSelectMembers = (RelativeLayout) findViewById(R.id.classgroup_editinfo_rlSelectMembers);
		tvPeople = (TextView) findViewById(R.id.classgroup_editinfo_tvPeople);
		rlName = (RelativeLayout) findViewById(R.id.classgroup_editinfo_rlName);
		etName = (EditText) findViewById(R.id.classgroup_editinfo_etName);
		etInfo = (EditText) findViewById(R.id.classgroup_editinfo_etInfo);
		ivDelete = (ImageView) findViewById(R.id.classgroup_editinfo_ivDelete);
		
		roomJid = getIntent().getStringExtra("roomJid");
		// A missing "editmode" extra means create mode.
		mode = getIntent().getIntExtra("editmode", EDITMODE_CREATE);
		name = getIntent().getStringExtra("name");
		desc = getIntent().getStringExtra("desc");
		
		if(mode == EDITMODE_CREATE)
			tvTitle.setText("创建群组");
		else if(mode == EDITMODE_EDITNAME)
		{
			etInfo.setVisibility(View.GONE);
			rlSelectMembers.setVisibility(View.GONE);
			tvTitle.setText("编辑名称");
		}
		else
		{
			rlName.setVisibility(View.GONE);
			rlSelectMembers.setVisibility(View.GONE);
			tvTitle.setText("编辑简介");
		}
		
		// The delete icon follows the name field's text, showing once a character is typed and
		// hiding when it is empty.
		etName.addTextChangedListener(new TextWatcher() 
		{
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				if (s.length() > 0) 
					ivDelete.setVisibility(View.VISIBLE);
				else 
					ivDelete.setVisibility(View.INVISIBLE);
			}

			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

			public void afterTextChanged(Editable s) {}

		});
		// Shown on focus change only if the field is focused and non-empty.
		etName.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus && etName.length() > 0) 
					ivDelete.setVisibility(View.VISIBLE);
				else 
					ivDelete.setVisibility(View.INVISIBLE);
			}
		});
		
		// One listener serves all four views and dispatches on the clicked view's id.
		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llbtnMore.setOnClickListener(clickListener);
		ivDelete.setOnClickListener(clickListener);
		rlSelectMembers.setOnClickListener(clickListener);
	}
	
	private class ClickListener implements OnClickListener
	{
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.llbtnBack:
					finish();
					break;
					
				case R.id.llbtnMore:
					submit();
					break;
				
				case R.id.classgroup_editinfo_ivDelete:
					etName.setText("");
					break;
					
				case R.id.classgroup_editinfo_rlSelectMembers:
					Intent i = new Intent(ClassGroupEditGroupActivity.this, SelectUserActivity.class);
					i.putExtra("selectClass","groupAdd");
					// onActivityResult reads the selection only for this request code.
					startActivityForResult(i, 0x72);
					break;
			}
		}
	}
	
	public void submit()
	{
		// Create needs both trimmed fields non-empty, the other modes only the edited one; on
		// failure a toast shows and no dialog or thread starts.
		if(mode == EDITMODE_CREATE)
		{
			if(StringUtil.isEmpty(etInfo.getText().toString().trim()) || StringUtil.isEmpty(etName.getText().toString().trim()))
			{
				ToastTool.showToast("名称或描述不能为空", this);
				return;
			}
		}
		else if(mode == EDITMODE_EDITNAME)
		{
			if(StringUtil.isEmpty(etName.getText().toString().trim()))
			{
				ToastTool.showToast("名称不能为空", this);
				return;
			}
		}
		else
		{
			if(StringUtil.isEmpty(etInfo.getText().toString().trim()))
			{
				ToastTool.showToast("描述不能为空", this);
				return;
			}
		}
		
		// The dialog is built once and reused on later submits.
		if(submitDialog == null)
			submitDialog = new ToastDialog(this);
		submitDialog.setMsg("正在提交...");
		submitDialog.show();
		
		// RoomManager runs off the UI thread; the result reaches views only through handler.
		new Thread()
		{
			public void run()
			{
				boolean suc = false;
				
				try
				{
					if(mode == EDITMODE_CREATE)
					{
						// The current time in milliseconds as a decimal string, e.g. 1700000000000
						// gives "1700000000000"; it is stored in the field so that the success
						// message can return the same value.
						flagName = String.valueOf(System.currentTimeMillis());
						suc = RoomManager.getInstance().createRoom(etName.getText().toString(), etInfo.getText().toString(), flagName, jids);
					}
					else if(mode == EDITMODE_EDITNAME)
						suc = RoomManager.getInstance().modifyRoom(etName.getText().toString(), desc, roomJid);
					else
						suc = RoomManager.getInstance().modifyRoom(name, etInfo.getText().toString(), roomJid);
				}
				catch (Exception e)
				{
					// Any exception leaves suc false and leads to the failure message.
					e.printStackTrace();
				}
				
				if(suc)
					handler.sendEmptyMessage(0x314);
				else 
					handler.sendEmptyMessage(0x4E);
			}
		}.start();
	}
	
	/**
	 * Created while the activity's fields are initialised on the main thread, so handleMessage
	 * runs there.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// Sent by submit when suc is true; create returns flagName, name, desc and, if
				// members were picked, "num".
				case 0x314:
					submitDialog.dismiss();
					
					Intent i = new Intent();
					if(mode == EDITMODE_CREATE)
					{
						i.putExtra("flagName", flagName);
						i.putExtra("name", etName.getText().toString());
						i.putExtra("desc", etInfo.getText().toString());
						if(opIds != null)
							i.putExtra("num", opIds.length);
					}
					else if(mode == EDITMODE_EDITNAME)
						i.putExtra("name", etName.getText().toString());
					else
						i.putExtra("desc", etInfo.getText().toString());
					setResult(0x4, i);
					finish();
					break;
					
				// On failure the activity stays open so the user can retry.
				case 0x4E:
					ToastTool.showToast("提交失败，请稍后重试", ClassGroupEditGroupActivity.this);
					submitDialog.dismiss();
					break;
					
				case 0x63:
					ToastTool.showToast("数据加载失败，请稍后重试", ClassGroupEditGroupActivity.this);
					break;
			}
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request 0x72 with result code 0x4 is handled; a new selection replaces opIds and
		// jids.
		if (requestCode == 0x72 && resultCode == 0x4)
		{
			opIds = data.getIntArrayExtra("bravarioIds");
			if (opIds != null && opIds.length > 0)
			{
				String selectedName = "";
				for (int i = 0; i < opIds.length; i++)
				{
					FriendInfo fInfo = FriendManager.getInstance().getFriendByUId(opIds[i]);
					
					// Only the first three nicknames are shown; a fourth pick adds the "等等..."
					// suffix and later picks add nothing.
					if(i < 3)
						selectedName += fInfo.getNickname() + "，";
					if(i == 3)
						selectedName += "等等...";
				}
				
				// Trims the trailing separator when three or fewer were picked, e.g. "A，B，"
				// becomes "A，B".
				if(selectedName.endsWith("，"))
					selectedName = selectedName.substring(0,selectedName.length()-1);
				
				tvPeople.setText(selectedName);	
				
				// Each uid becomes a jid by appending Global.HOST_DOMAIN, so uid 12 gives "12"
				// followed by that domain; a fresh list drops any earlier selection.
				jids = new ArrayList<String>();
				for(int id : opIds)
					jids.add(id + Global.HOST_DOMAIN);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
