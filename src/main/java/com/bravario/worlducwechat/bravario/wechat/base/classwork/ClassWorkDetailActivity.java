/*
 * Shows one class assignment's details and the students who have or have not completed it, for
 * either a teacher or a student. The work is split across three paths. When the assignment was
 * just published, the detail comes in through the static cwDetail and the receivers come from the
 * intent. Otherwise a worker thread loads the detail, then the attachments, then both progress
 * lists. Each step posts a message code to the handler, which updates the views on the main
 * thread. Other screens are opened for result, and the static flags they leave behind are read and
 * cleared in onActivityResult.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupService;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper.OnCompletionPlayListener;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassGroupMember;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkCompletionInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkFile;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView.OnListViewOPListener;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The static fields below carry data between this screen and the inspect, read and write screens,
 * so they outlive any single instance.
 */
public class ClassWorkDetailActivity extends Activity{
	
	private RefreshListView lvUsers;
	private GridViewForScrollView gvImageTop;
	private FrameLayout flVoiceTop;
	private LinearLayout llBtnVoiceTop;
	private ListAniImageView lvVoiceTop;
	private TextView tvDurationTop;
	private ListViewForScrollView lvFilesTop;
	private ToastDialog submitDialog;     //提交对话框
	private LinearLayout llbtnBack,llbtnRight,llCheckbox,llContent,llCbPull;
	private TextView tvCWTitle,tvStartTime,tvEndTime,tvScoreInfo,tvAuthor,tvContent,tvSend,tvReceive,tvRight;
	private CheckBox cbPull;
	private View vLineRight,vLineLeft;
	
	private ListAniImageView flLoading;
	private boolean usersMode=true;  //班级成员的类型：true--已完成，false--未完成
	private boolean isTeacher=true;  //当前是老师还是学生身份
	private ListAdapter listAdapter;
	private MyImageGetter imGetter;
	
	/**
	 * Read and cleared in onActivityResult; nothing in this class sets it to true.
	 */
	public static boolean IsGetRedo=false;
	/**
	 * Set to the tapped member before the teacher opens the inspect or read screen, so a returned
	 * redo can rebuild that member as an unfinished entry.
	 */
	public static ClassWorkCompletionInfo progressUsers;
	
	private List<ClassWorkCompletionInfo> doUsers;      //已完成作业的学生集合
	private List<ClassWorkCompletionInfo> notUsers;    //未完成作业的学生集合
	/**
	 * Filled either by the caller before a publish launch or by loadOnlineInfo on a worker thread;
	 * setData and several handler cases read it on the main thread.
	 */
	public static ClassWorkDetail cwDetail;
	private ClassWorkService cwService;
	private AudioHelper audioHelper;
	/**
	 * Like inspectIsChange, this is only read and reset here. It is checked after any child screen
	 * returns, whatever the request or result code.
	 */
	public static boolean writeIsChange=false;
	public static boolean inspectIsChange=false;
	/**
	 * REFRESH_USERS is handled below; LOADING_DATA has no case in this handler.
	 */
	public static final int REFRESH_USERS=12,LOADING_DATA=18;
	private DefaultNiftyDialogBuilder alertDialog;
	//接收班级作业时需要传递的参数
	private int stuWorkId;
	private boolean isPublish;     //传入真实数据Or上网获取数据
	private boolean stuIsredo;
	private int classWorkId;    //作业id
	private int infoFlag;       //当前用户提交作业的状态：0没写，1提交，2评阅完
	
	/**
	 * Every background result is applied here so the views are only touched on the main thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_USERS:
				// A count label is only rewritten when its list is non-empty, so an empty list
				// keeps whatever text the label had before.
				if (doUsers.size()>0) {
					tvSend.setText("已完成（"+doUsers.size()+"）");
				}
				if (notUsers.size()>0) {
					tvReceive.setText("未完成（"+notUsers.size()+"）");
				}
				// The adapter is given the list for the currently selected tab, so a refresh does
				// not switch the tab.
				if(usersMode){
					listAdapter.onDataChange(doUsers);
				}else{
					listAdapter.onDataChange(notUsers);
				}
				break;
			// Sent by loadOnlineInfo once attachments are fetched; this redraws only the voice,
			// image and file parts of the header, not the whole detail.
			case 44:
				if (!StringUtil.isEmpty(cwDetail.getVoiceNavPath())) {
					flVoiceTop.setVisibility(View.VISIBLE);
					lvVoiceTop.stopAnimation();
					tvDurationTop.setText(cwDetail.getVoiceDuration()+"''");
				}
				// Keeps room for two lines of description when attachments follow it.
				tvContent.setMinLines(2);
				((SimpleImageAdapter)gvImageTop.getAdapter()).onDataChange(cwDetail.getPhotos());
				((SimpleFileAdapter)lvFilesTop.getAdapter()).onDataChange(cwDetail.getFiles());
				break;
			// Sent once the detail itself has loaded, before files and members, so the text
			// appears early.
			case Global.REFRESHING_UI:
				setData();
				break;
			case 222:
				// Re-renders the description with imGetter, so the HTML is rebuilt from cwDetail.
				tvContent.setText(Html.fromHtml(cwDetail.getDescription(), imGetter,null));
				break;
			case Global.DELETE_SUCCESS_CODE:
				ToastTool.showToast("删除成功！",ClassWorkDetailActivity.this);
				submitDialog.dismiss();
				// Result code 2 with the deleted id tells the caller which assignment to drop.
				Intent i=new Intent();
				i.putExtra("classworkId", classWorkId);
				setResult(2, i);
				finish();
				break;
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("数据加载失败，请稍后重试",ClassWorkDetailActivity.this);
				break;
			// The progress dialog opened by the delete confirmation is closed on both the success
			// and failure paths.
			case Global.DELETE_FAILED_CODE:
				ToastTool.showToast("删除失败，请稍后重试",ClassWorkDetailActivity.this);
				submitDialog.dismiss();
				break;
			}
		}
	};
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or Android throws when the feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Translucent status bar flags exist only from KitKat on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.classwork_activity_detail);
		initView();
		initData();
	}
	
	private void initView() {
		lvUsers=(RefreshListView) findViewById(R.id.classwork_detail_lvUsers);
		// The whole assignment header is inflated as a non-selectable list header, so it scrolls
		// with the member list and tapping it triggers no item click.
		View headView=getLayoutInflater().inflate(R.layout.classwork_view_detail_headview, null);
		lvUsers.addHeaderView(headView,null,false);
		lvUsers.setHeaderDividersEnabled(false);
		lvUsers.hiddenLoadBar();      //不显示下滑加载更多动画
		gvImageTop=(GridViewForScrollView) findViewById(R.id.classwork_gvImageTop);
		flVoiceTop=(FrameLayout) findViewById(R.id.classwork_flVoiceTop);
		llBtnVoiceTop=(LinearLayout) findViewById(R.id.classwork_llBtnVoiceTop);
		lvVoiceTop=(ListAniImageView) findViewById(R.id.classwork_lvVoiceTop);
		tvDurationTop=(TextView) findViewById(R.id.classwork_tvDurationTop);
		lvFilesTop=(ListViewForScrollView) findViewById(R.id.classwork_lvFilesTop);
		llbtnBack=(LinearLayout) findViewById(R.id.llbtnBack);
		llbtnRight=(LinearLayout) findViewById(R.id.llbtnRight);
		
		llCheckbox=(LinearLayout) findViewById(R.id.classwork_detail_llCheckbox);
		llContent=(LinearLayout) findViewById(R.id.classwork_detail_llContent);
		llCbPull=(LinearLayout) findViewById(R.id.classwork_detail_llCbPull);
		tvCWTitle=(TextView) findViewById(R.id.classwork_detail_tvCWTitle);
		tvStartTime=(TextView) findViewById(R.id.classwork_detail_tvStartTime);
		tvRight=(TextView) findViewById(R.id.tvRight);
		tvEndTime=(TextView) findViewById(R.id.classwork_detail_tvEndTime);
		tvScoreInfo=(TextView) findViewById(R.id.classwork_detail_tvScoreInfo);
		tvAuthor=(TextView) findViewById(R.id.classwork_detail_tvAuthor);
		tvContent=(TextView) findViewById(R.id.classwork_detail_tvContent);
		tvSend=(TextView) findViewById(R.id.classwork_detail_tvSend);
		tvReceive=(TextView) findViewById(R.id.classwork_detail_tvReceive);
		flLoading=(ListAniImageView) findViewById(R.id.flLoading);
		cbPull=(CheckBox) findViewById(R.id.classwork_detail_cbPull);
		vLineRight=findViewById(R.id.classwork_detail_vLineRight);
		vLineLeft=findViewById(R.id.classwork_detail_vLineLeft);
		
		// Expanding or collapsing the checkbox area is driven only by the checkbox state; llCbPull
		// just toggles the checkbox.
		cbPull.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					llCheckbox.setVisibility(View.VISIBLE);
				}else{
					llCheckbox.setVisibility(View.GONE);
				}
			}
		});
		ClickListener clickListener=new ClickListener();
		tvSend.setOnClickListener(clickListener);
		tvReceive.setOnClickListener(clickListener);
		llbtnBack.setOnClickListener(clickListener);
		llbtnRight.setOnClickListener(clickListener);
		llCbPull.setOnClickListener(clickListener);
		llBtnVoiceTop.setOnClickListener(clickListener);
		// The content stays hidden, with its space kept, until setData has real data to show.
		llContent.setVisibility(View.INVISIBLE);
	}
	private void initData() {
		// Both header adapters start with no data; setData or message 44 fills them later through
		// onDataChange.
		gvImageTop.setAdapter(new SimpleImageAdapter(this, null, R.layout.activity_gradview_item));
		lvFilesTop.setAdapter(new SimpleFileAdapter(this, null, R.layout.classwork_item_file));
		// imGetter must exist before setData runs, since setData passes it to Html.fromHtml.
		imGetter=new MyImageGetter(handler, this);
		cwService=new ClassWorkService();
		// listAdapter is created before setPublishInfo or any handler message can call
		// notifyDataSetChanged on it.
		listAdapter=new ListAdapter(this, doUsers, R.layout.classwork_item_detail_usercard);
		lvUsers.setAdapter(listAdapter);
		lvUsers.setOnItemClickListener(new ItemClickListener());
		lvUsers.setOnListViewOPListener(new OnListViewOPListener() {   //模拟后台更新数据
			@Override
			public void onRefresh() {
				// The refresh does not reload anything; it only ends the pull-to-refresh animation
				// after 2000 ms.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						lvUsers.notifyRefreshFinished();
					}
				}, 2000);
			}
			@Override
			public void onLoading() {}
		});
		//获取界面状态信息
		isTeacher=getIntent().getBooleanExtra("isTeacher", true);
		// Only a student launch reads the redo, work id and flag extras; for a teacher the right
		// button stays visible and deletes the assignment.
		if (!isTeacher) {
			stuIsredo=getIntent().getBooleanExtra("isredo", false);
			stuWorkId=getIntent().getIntExtra("workId", -1);
			// The default 4 matches none of the flag values, so a missing extra hides the right
			// button.
			infoFlag=getIntent().getIntExtra("flag", 4);   //默认值对于学生而言没有意义
			// For example, flag 2 with isredo true shows "重做"; flag 2 with isredo false shows
			// "解答"; flag 0 or 1 hides the button.
			if (infoFlag==2) {
				if (stuIsredo) {
					tvRight.setText("重做");
				}else{
					tvRight.setText("解答");
				}
			}else {
				llbtnRight.setVisibility(View.GONE);
			}
		}
		isPublish=getIntent().getBooleanExtra("isPublish", false);
		classWorkId=getIntent().getIntExtra("classWorkId", -1);
		//根据是否成功发布作业，判断当前页面是展示真实数据Or网络获取数据
		if (isPublish) {
			setData();
			setPublishInfo();
		}else{
			// A static detail left over for the same id is shown at once while the fresh copy
			// loads; a different id waits for the network.
			if (cwDetail!=null&&cwDetail.getId()==classWorkId) {
				setData();
			}
			loadOnlineInfo();
		}
	}
	
	//设置任务数据
	private void setData() {
		// cwDetail is static and may still be null, for example on publish without a preset detail
		// or before loading finishes.
		if (cwDetail==null) {
			return;
		}
		// Hides the loading animation and reveals the content that initView made invisible.
		flLoading.setVisibility(View.GONE);
		llContent.setVisibility(View.VISIBLE);
		tvAuthor.setText(cwDetail.getUsername());
		tvCWTitle.setText(cwDetail.getName());
		GlobalSet.setIntoIndex(tvAuthor, this, cwDetail.getUserid());
		tvContent.setText(Html.fromHtml(cwDetail.getDescription(), imGetter,null));
		// Both times go from the server string to milliseconds, then to the display note TimeTool
		// builds.
		String startTimeSub=TimeTool.getTimeNote(TimeTool.parseTimeToMS(cwDetail.getBegintime()));
		String endTimeSub=TimeTool.getTimeNote(TimeTool.parseTimeToMS(cwDetail.getEndtime()));
		tvStartTime.setText(startTimeSub);
		tvEndTime.setText(endTimeSub);
		String subBuffer;
		// Score type 1 means out of 100; any other value means out of 5. For example, type 1 with
		// redo allowed gives "满分100分/允许重复提交".
		if (cwDetail.getScoretype()==1) {
			subBuffer="满分100分/";
		}else{
			subBuffer="满分5分/";
		}
		if (cwDetail.isIsallowredo()) {
			subBuffer+="允许重复提交";
		}else{
			subBuffer+="不允许重复提交";
		}
		tvScoreInfo.setText(subBuffer);
		// The voice frame is only made visible here, never hidden, so it stays visible once shown.
		if (cwDetail.getPhotos().size()>0||!StringUtil.isEmpty(cwDetail.getVoiceNavPath())||cwDetail.getFiles().size()>0) {
			tvContent.setMinLines(2);
			if (!StringUtil.isEmpty(cwDetail.getVoiceNavPath())) {
				flVoiceTop.setVisibility(View.VISIBLE);
				lvVoiceTop.stopAnimation();
				tvDurationTop.setText(cwDetail.getVoiceDuration()+"''");
			}
			((SimpleImageAdapter)gvImageTop.getAdapter()).onDataChange(cwDetail.getPhotos());
			((SimpleFileAdapter)lvFilesTop.getAdapter()).onDataChange(cwDetail.getFiles());
		}
	}

	//接收发布作业的页面传递过来的数据
	private void setPublishInfo () {
		// receivertype 0 means ids holds comma-separated user ids; any other value means ids holds
		// a single class group id.
		String ids=getIntent().getStringExtra("receiverIds");
		int receivertype=getIntent().getIntExtra("receivertype", 0);
		notUsers=new ArrayList<ClassWorkCompletionInfo>();
		if (receivertype==0) {
			// For "12,34" two friend lookups run. Integer.parseInt throws on any non-numeric part.
			String[] bravarioIds=ids.split(",");
			for(String worId:bravarioIds){
				FriendInfo fInfo=FriendManager.getInstance().getFriendByUId(Integer.parseInt(worId));
				// Ids that do not match a known friend are skipped, so the count can be lower than
				// the number of ids.
				if (fInfo!=null) {
					ClassWorkCompletionInfo user=new ClassWorkCompletionInfo();
					user.setUsername(fInfo.getNickname());
					user.setPortrait(fInfo.getHeadImgNavPath());
					notUsers.add(user);
				}
			}
			// A receiver list built from friends is shown as all unfinished, since nobody can have
			// submitted a brand-new assignment.
			tvReceive.setText("未完成（"+notUsers.size()+"）");
			listAdapter.notifyDataSetChanged();
		}else{
			//收件对象中有班级，班级成员的信息需要访问网络
			final int rid=Integer.parseInt(ids);
			// The members are collected on this worker thread. Adding them to notUsers, the label
			// and the adapter refresh are posted to the main thread.
			new Thread(){
				@Override
				public void run() {
					try {
						// Any exception, such as a network failure, is only printed; the
						// unfinished list then stays empty.
						List<ClassGroupMember> members=new ClassGroupService().getClassMembers(rid);
						if (members!=null) {
							final List<ClassWorkCompletionInfo> users=new ArrayList<ClassWorkCompletionInfo>();
							for(ClassGroupMember mb:members){
								ClassWorkCompletionInfo user=new ClassWorkCompletionInfo();
								user.setUsername(mb.getuInfo().getNickname());
								user.setPortrait(mb.getuInfo().getHeadImgNavPath());
								users.add(user);
							}
							// Nothing is posted when members is null, so the label keeps its
							// previous text.
							handler.post(new Runnable() {
								@Override
								public void run() {
									notUsers.addAll(users);
									tvReceive.setText("未完成（"+notUsers.size()+"）");
									listAdapter.notifyDataSetChanged();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	//老师，学生通用的班级成员类
	private class ListAdapter extends CommonAdapter<ClassWorkCompletionInfo>{
		/**
		 * The same adapter serves both tabs; convert reads usersMode to decide which per-row views
		 * apply.
		 */
		public ListAdapter(Context context, List<ClassWorkCompletionInfo> data,
				int layoutId) {
			super(context, data, layoutId);
		}
		/**
		 * Rows are drawn according to the tab, the viewer's role and the member's flag, where 1
		 * means submitted and 2 means reviewed.
		 */
		@Override
		public void convert(ViewHolder holder, final ClassWorkCompletionInfo data) {
			holder.setText(R.id.classwork_detail_item_tvRemarkName, data.getUsername());
			ImageView ivHeadImg=(ImageView) holder.getView(R.id.classwork_detail_item_ivHeadImg);
			UserInfo.setNetHead(data.getPortrait(),ivHeadImg);
			ImageView ivRework=(ImageView) holder.getView(R.id.classwork_detail_item_ivRework);
			//显示重做标志
			if (data.isIsredo()) {
				ivRework.setVisibility(View.VISIBLE);
			}else {
				ivRework.setVisibility(View.GONE);
			}
			//是否显示已完成人的状态
			if (usersMode) {   //已完成用户的数据和未完成用户的数据涉及页面不多，直接在方法内选择
				holder.setVisible(R.id.classwork_detail_item_flImg, View.VISIBLE)
						.setVisible(R.id.classwork_detail_item_ivFlag, View.VISIBLE);
				ImageView ivInspect=(ImageView) holder.getView(R.id.classwork_detail_item_ivInspect);
				TextView tvScore=(TextView) holder.getView(R.id.classwork_detail_item_tvScore);
				//身份不同，UI效果不同
				if (isTeacher) {
					// Flag 1 shows the inspect icon to the teacher. INVISIBLE keeps the score's
					// space so rows stay aligned.
					if (data.getFlag()==1) {
						ivInspect.setVisibility(View.VISIBLE);
						tvScore.setVisibility(View.INVISIBLE);
					}else{
						ivInspect.setVisibility(View.INVISIBLE);
						tvScore.setVisibility(View.VISIBLE);
						tvScore.setText(data.getScore()+"分");
					}
				}else{
					ivInspect.setVisibility(View.INVISIBLE);
					tvScore.setVisibility(View.VISIBLE);
					// For example, an empty score shows "未批阅" and a score of "85" shows "85分".
					if (StringUtil.isEmpty(data.getScore())) {
						tvScore.setText("未批阅");
					}else{
						tvScore.setText(data.getScore()+"分");
					}
				}
			}else{
				// Unfinished rows hide the score area and the flag icon entirely.
				holder.setVisible(R.id.classwork_detail_item_flImg, View.GONE)
						.setVisible(R.id.classwork_detail_item_ivFlag, View.GONE);
			}
		}
	}
	
	//班级成员列表点击事件类
	private class ItemClickListener implements OnItemClickListener{
		/**
		 * Positions include the list header; getItemAtPosition on the list resolves them through
		 * the list's own adapter, which accounts for the header.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			ClassWorkCompletionInfo data=(ClassWorkCompletionInfo) parent.getItemAtPosition(position);
			//根据用户的身份和用户当前的作业状态做出页面跳转
			if (isTeacher) {
				// Flag 1 opens grading and flag 2 opens the review. Both record progressUsers and
				// use request code 1, so onActivityResult can update this member afterwards.
				if (1==data.getFlag()) {
					//该学生提交的作业未被老师批阅，进入批阅页面
					Intent intent=new Intent(ClassWorkDetailActivity.this,ClassWorkInspectActivity.class);
					intent.putExtra("userId", data.getUserid());
					intent.putExtra("userName", data.getUsername());
					intent.putExtra("userHeadImg", data.getPortrait());
					intent.putExtra("replyTime", data.getReplytime());
					intent.putExtra("workId", data.getId());
					intent.putExtra("scoreType", cwDetail.getScoretype());
					// Only the teacher path sets progressUsers, because only grading can send a
					// member back for redo.
					progressUsers=data;
					startActivityForResult(intent, 1);
				}else if(2==data.getFlag()){
					//该学生提交的作业已被老师批阅，进入阅读评语页面
					Intent intent=new Intent(ClassWorkDetailActivity.this,ClassWorkReadActivity.class);
					intent.putExtra("userId", data.getUserid());
					intent.putExtra("userName", data.getUsername());
					intent.putExtra("userHeadImg", data.getPortrait());
					intent.putExtra("replyTime", data.getReplytime());
					intent.putExtra("workId", data.getId());
					intent.putExtra("score", data.getScore());
					intent.putExtra("isTeacher", true);
					intent.putExtra("scoreType", cwDetail.getScoretype());
					progressUsers=data;
					startActivityForResult(intent, 1);
				}else {
					ToastTool.showToast("该学生暂未提交作业",ClassWorkDetailActivity.this);
				}
			}else{        //学生身份进入详情页面提示
				// A student may open any classmate's submitted or reviewed work in read-only mode.
				if (data.getFlag()==1||data.getFlag()==2) {
					//已完成作业
					Intent intent=new Intent(ClassWorkDetailActivity.this,ClassWorkReadActivity.class);
					intent.putExtra("userId", data.getUserid());
					intent.putExtra("userName", data.getUsername());
					intent.putExtra("userHeadImg", data.getPortrait());
					intent.putExtra("replyTime", data.getReplytime());
					intent.putExtra("workId", data.getId());
					intent.putExtra("isTeacher", false);
					intent.putExtra("score", data.getScore());
					intent.putExtra("scoreType", cwDetail.getScoretype());
					startActivityForResult(intent, 1);
				}else if (data.getFlag()==0&&data.getUserid()==UserManager.getInstance().getMyInfo().getBravarioId()) {
					//未完成作业并且是自己的作业
					if (infoFlag==2) {
						// A student's own unfinished row only opens the write screen when infoFlag
						// is 2; with other flags the tap does nothing and shows no toast.
						intoStuWorkActivity();
					}
				}else{
					ToastTool.showToast("该学生暂未提交作业",ClassWorkDetailActivity.this);
				}
			}
		}
	}
	
	//页面顶部（除成员列表外）相应点击事件类
	private class ClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// All header buttons share this listener and are told apart by view id.
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.llbtnRight:
				if (isTeacher) {
					submitDelete();
				}else {
					intoStuWorkActivity();
				}
				break;
			// Toggling the checkbox fires its change listener, which shows or hides llCheckbox.
			case R.id.classwork_detail_llCbPull:
				if (cbPull.isChecked()) {
					cbPull.setChecked(false);
				}else {
					cbPull.setChecked(true);
				}
				break;
			// The two tabs mirror each other: each sets usersMode, swaps the adapter data, the
			// underline and the text colours.
			case R.id.classwork_detail_tvSend:
				usersMode=true;
				listAdapter.onDataChange(doUsers);
				vLineLeft.setVisibility(View.VISIBLE);
				vLineRight.setVisibility(View.INVISIBLE);
				tvSend.setTextColor(getResources().getColor(R.color.appTextBlue));
				tvReceive.setTextColor(getResources().getColor(R.color.appTextGray));
				break;
			case R.id.classwork_detail_tvReceive:
				usersMode=false;
				listAdapter.onDataChange(notUsers);
				vLineLeft.setVisibility(View.INVISIBLE);
				vLineRight.setVisibility(View.VISIBLE);
				tvSend.setTextColor(getResources().getColor(R.color.appTextGray));
				tvReceive.setTextColor(getResources().getColor(R.color.appTextBlue));
				break;
			case R.id.classwork_llBtnVoiceTop:
				// One button both starts and stops playback depending on the current state.
				if (audioHelper!=null&&audioHelper.isPlaying()) {
					lvVoiceTop.stopAnimation();
					audioHelper.stopPlayer();
				}else{
					lvVoiceTop.startAnimation();
					// The player is created lazily on first play and reused afterwards.
					if (audioHelper==null) {
						audioHelper=new AudioHelper();
					}
					audioHelper.startPlayer(cwDetail.getVoiceNavPath());
					// The completion listener is set again on every start; it stops the animation
					// when the clip ends by itself.
					audioHelper.setOnCompletionPlayListener(new OnCompletionPlayListener() {
						@Override
						public void onCompletion() {
							lvVoiceTop.stopAnimation();
						}
					});
				}
				break;
			}
		}
	}
	
	//修改删除按钮中可能发生数据改动的情况
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both blocks run after any child screen returns, because requestCode and resultCode are
		// ignored and only the static flags decide what changed.
		if (inspectIsChange) {
			inspectIsChange=false;
			if (IsGetRedo) {     //学生提交的作业被打回，需要重新做作业
				// The sent-back member is added as a new unfinished entry with the redo icon,
				// copying only the user id, name and portrait.
				ClassWorkCompletionInfo redo=new ClassWorkCompletionInfo();
				redo.setUserid(progressUsers.getUserid());
				redo.setUsername(progressUsers.getUsername());
				redo.setPortrait(progressUsers.getPortrait());
				redo.setFlag(0);     //设置未完成状态
				redo.setIsredo(true);    //需要显示重做图标标志
				if (notUsers==null) {
					notUsers=new ArrayList<ClassWorkCompletionInfo>();
				}
				notUsers.add(redo);
				tvReceive.setText("未完成（"+notUsers.size()+"）");
				if (doUsers!=null) {
					// Removes the object that was handed to the inspect screen from the finished
					// list.
					doUsers.remove(progressUsers);
					tvSend.setText("已完成（"+doUsers.size()+"）");
				}
				// Cleared so that a later return from another screen does not add the member
				// again.
				IsGetRedo=false;
			}
			listAdapter.notifyDataSetChanged();
			setResult(4);
		}
		// Set after the student submits from the write screen; the student's own entry then moves
		// from the unfinished to the finished list.
		if (writeIsChange) {
			writeIsChange=false;
			if (notUsers!=null) {       //学生从列表看过详情后，没点击解答按钮对成员列表不影响
				// The entry is matched by its id against stuWorkId from the launch intent.
				for(ClassWorkCompletionInfo c:notUsers){
					if (c.getId()==stuWorkId) {
						// Removing during the for-each is only sound because the loop breaks right
						// after, before the iterator advances and throws
						// ConcurrentModificationException.
						notUsers.remove(c);
						c.setFlag(1);      //作业被提交后，flag状态改为1
						if (doUsers==null) {
							doUsers=new ArrayList<ClassWorkCompletionInfo>();
						}
						doUsers.add(c);
						tvReceive.setText("未完成（"+notUsers.size()+"）");
						tvSend.setText("已完成（"+doUsers.size()+"）");
						break;
					}
				}
			}
			listAdapter.notifyDataSetChanged();
			// Result code 4 tells this screen's caller that completion data changed.
			setResult(4);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//跳转学生做作业页面
	private void intoStuWorkActivity(){
		// Passes the ids and redo state from the student launch intent, plus a marker that the
		// write screen was opened from this detail screen.
		Intent intent=new Intent(ClassWorkDetailActivity.this,ClassWorkWriteActivity.class);
		intent.putExtra("classWorkId", classWorkId);
		intent.putExtra("workId", stuWorkId);
		intent.putExtra("isredo", stuIsredo);
		intent.putExtra("isDetailInto", true);
		// The detail is handed over through the write screen's static field, not through the
		// intent.
		ClassWorkWriteActivity.cwDetail=cwDetail;
		startActivityForResult(intent, 1);
	}
	
	//提交删除
	private void submitDelete() {
		// The confirmation dialog is built once and reused on later taps.
		if (alertDialog==null) {
			alertDialog = new DefaultNiftyDialogBuilder(this);
			alertDialog
					.withTitle("警告")
					.withMessage("删除的作业将不可找回，确认删除？")
					.withIcon(getResources().getDrawable(R.drawable.bravario_icon))
					.isCancelableOnTouchOutside(true)
					.withDuration(700)
					.withEffect(Effectstype.Shake)
					.withButton1Text("取消").withButton2Text("确定")
					.setButton1Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					}).setButton2Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							// The progress dialog is also reused; the handler dismisses it when
							// the delete finishes.
							if (submitDialog == null) {
								submitDialog = new ToastDialog(ClassWorkDetailActivity.this);
							}
							submitDialog.setMsg("正在提交...");
							submitDialog.show();
							new Thread() {
								@Override
								public void run() {
									// Stays false when deleteClassWork throws, so an exception is
									// reported as a failed delete.
									boolean flag=false;
									try {
										flag = cwService.deleteClassWork(classWorkId);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (flag) {
										handler.sendEmptyMessage(Global.DELETE_SUCCESS_CODE);
									} else {
										handler.sendEmptyMessage(Global.DELETE_FAILED_CODE);
									}
								};
							}.start();
						}
					});
		}
		alertDialog.show();
	}
	
	//从网络获取数据，包括附件和成员列表
	private void loadOnlineInfo() {
		// Runs three fetches in order: detail, then files, then both progress lists. Each success
		// posts its own message, so the screen fills in stages.
		new Thread(){
			@Override
			public void run() {
				 try {
					// The static cwDetail is replaced from this worker thread. Message 1990 is
					// sent before files and members are fetched, so the text appears early.
					cwDetail=cwService.getClassWorkDetailByid(classWorkId);
					// Without a detail, nothing else is fetched and only the failure toast
					// appears.
					if (cwDetail==null) {
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}else{
						handler.sendEmptyMessage(Global.REFRESHING_UI);
						// The files are fetched with cwDetail passed in, and message 44 redraws
						// the attachment views afterwards.
						List<ClassWorkFile> allFile=cwService.getClassWorkFiles(classWorkId,cwDetail);
						if (allFile!=null&&allFile.size()>0) {
							handler.sendEmptyMessage(44);
						}
						// Both lists are replaced here on the worker thread. The handler only
						// reads them after REFRESH_USERS arrives, and REFRESH_USERS is sent only
						// when both lists are present.
						doUsers =cwService.getUsersProgress(classWorkId, true);
						notUsers =cwService.getUsersProgress(classWorkId, false);
						// A null list from either call is turned into an exception, so the catch
						// block shows the failure toast.
						if (doUsers==null||notUsers==null) throw new Exception("完成情况读取失败");
						handler.sendEmptyMessage(REFRESH_USERS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			}
		}.start();
	}
	
	/**
	 * Stops any playing voice note and its animation when the screen leaves the foreground.
	 */
	@Override
	protected void onStop() {
		if (audioHelper!=null&&audioHelper.isPlaying()) {
			lvVoiceTop.stopAnimation();
			audioHelper.stopPlayer();
		}
		super.onStop();
	}
}
