/*
 * Lets the user pick friends from a list, with each pick also shown as a small head image in a
 * horizontal strip above it. The list's contents are chosen from intent extras in loadData: a
 * filtered list in one of three modes, or the full friend list with some friends already selected.
 * A row click, a head click and a commit all work on the same state: the isSelect flag on each
 * FriendInfo, the ordered selectedFInfos list and the strip's child views, each tagged with its
 * FriendInfo. Search text swaps the adapter between the full list and the reused searchInfos
 * buffer.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen for picking friends; on commit it returns their bravario ids in "bravarioIds" with result
 * code 4. Selection state is kept on the shared FriendInfo objects themselves, so finish() must
 * reset it.
 */
public class SelectUserActivity extends Activity {

	/**
	 * The adapter is shared by the full list and the search results; onDataChange swaps which list
	 * it shows.
	 */
	private SelectUserAdapter fListAdapter;
	private List<FriendInfo> fListInfos;
	/**
	 * Keeps selection order, which becomes the order of the ids returned on commit.
	 */
	private List<FriendInfo> selectedFInfos;
	private TextView tvCancel, tvCommit;
	private LinearLayout llSearch;
	private ImageView ivSearch;
	private EditText etSearchStr;
	private ListView lvFriends;
	/**
	 * A reused buffer that is cleared on every search; the adapter holds a reference to it while
	 * searching.
	 */
	private List<FriendInfo> searchInfos;
	/**
	 * True while the search box has text; addHeadView clears the search when it is set.
	 */
	private boolean isSearchMode;
	private HorizontalScrollView hsSearch;
	private int headSize, headMarginSize;
	/**
	 * Set by the three selectClass modes so that clearing the search does not bring the side bar
	 * back.
	 */
	private boolean isNotSeabar;
	private SideBar sideBar;
	private TextView tvToast;
	private int llMaxWidth;
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.friends_acitivity_selectuser);

		// Maps a list position to its letter; both the adapter's letter headers and the side bar's
		// jumps read it.
		alphabetPosition = PageFriendsFragment.AlphabetPosition;// 获取有序的首字母映射表列表
		fListInfos = FriendManager.getInstance().getfInfoList();// 获取对应列表信息
		searchInfos = new ArrayList<>();

		headSize = PhoneInfo.dip2px(this, 38);
		headMarginSize = PhoneInfo.dip2px(this, 5);

		// Integer maths caps the head strip at three quarters of the screen width, e.g. 1080 px
		// gives (1080/4)*3 = 810 px.
		llMaxWidth = (PhoneInfo.getPixelWidth() / 4) * 3;

		fListAdapter = new SelectUserAdapter(this, fListInfos, alphabetPosition);

		tvCancel = (TextView) findViewById(R.id.selectuser_tvCancel);
		tvCommit = (TextView) findViewById(R.id.selectuser_tvCommit);
		hsSearch = (HorizontalScrollView) findViewById(R.id.selectuser_hsSearch);
		llSearch = (LinearLayout) findViewById(R.id.selectuser_llSearch);
		ivSearch = (ImageView) findViewById(R.id.selectuser_ivSearch);
		etSearchStr = (EditText) findViewById(R.id.selectuser_etSearchStr);
		lvFriends = (ListView) findViewById(R.id.selectuser_lvFriends);
		sideBar = (SideBar) findViewById(R.id.selectuser_sidebar);
		tvToast = (TextView) findViewById(R.id.selectuser_tvToast);
		sideBar.setTextView(tvToast);

		ClickListener clickListener = new ClickListener();

		tvCancel.setOnClickListener(clickListener);
		tvCommit.setOnClickListener(clickListener);

		etSearchStr.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text leaves search mode and restores the full list; the scroll to the top
				// is posted to run 100 ms later rather than at once.
				if (StringUtil.isEmpty(s.toString())) {
					isSearchMode = false;
					if (!isNotSeabar) {
						sideBar.setVisibility(View.VISIBLE);
					}
					fListAdapter.onDataChange(fListInfos);// 重新加载所有数据
					// ListView延迟滚动
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// ListView滚动到顶部
							lvFriends.setSelection(0);
						}
					}, 100);
				} else {
					isSearchMode = true;
					serchData(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// loadData runs last because it uses the views, adapter and side bar set up above.
		loadData();
	}

	private void loadData() {
		// selectClass picks a filter mode; without it the full list is shown and selectedUids
		// marks friends as already selected.
		String selectClass = getIntent().getStringExtra("selectClass");
		if (selectClass != null) {
			int[] havaUids = getIntent().getIntArrayExtra("haveUids");
			// A missing haveUids is treated as empty, so the filter loops below match nothing.
			havaUids = havaUids == null ? new int[0] : havaUids;
			if (selectClass.equals("studentAdd")) {
				isNotSeabar = true;
				sideBar.setVisibility(View.GONE);
				fListInfos = new ArrayList<>();
				// Keeps students only, excluding any whose bravario id is in haveUids. The item is
				// added first and then removed on a match, which equals skipping it.
				for (FriendInfo fInfo : FriendManager.getInstance().getfInfoList()) {
					if (fInfo.getType() != null && fInfo.getType().equals("学生")) {
						fListInfos.add(fInfo);
						for (int havaId : havaUids) {
							if (havaId == fInfo.getBravarioId()) {
								fListInfos.remove(fInfo);
								break;
							}
						}
					}
				}
				fListAdapter.onDataChange(fListInfos);// 重新加载所有数据
				selectedFInfos = new ArrayList<>();
			} else if (selectClass.equals("groupAdd")) {
				// In groupAdd the list is all friends minus those in haveUids; e.g. friends 1, 2,
				// 3 with haveUids {2} gives 1, 3.
				isNotSeabar = true;
				sideBar.setVisibility(View.GONE);
				fListInfos = new ArrayList<>();
				fListInfos.addAll(FriendManager.getInstance().getfInfoList());
				for (FriendInfo fInfo : FriendManager.getInstance().getfInfoList()) {
					for (int havaId : havaUids) {
						if (havaId == fInfo.getBravarioId()) {
							fListInfos.remove(fInfo);
							break;
						}
					}
				}
				fListAdapter.onDataChange(fListInfos);// 重新加载所有数据
				selectedFInfos = new ArrayList<>();
			} else if (selectClass.equals("delMember")) {
				// delMember keeps only friends whose id is in haveUids; e.g. friends 1, 2, 3 with
				// haveUids {2} gives just 2.
				isNotSeabar = true;
				sideBar.setVisibility(View.GONE);
				fListInfos = new ArrayList<>();
				for (FriendInfo fInfo : FriendManager.getInstance().getfInfoList()) {
					for (int havaId : havaUids) {
						if (havaId == fInfo.getBravarioId()) {
							fListInfos.add(fInfo);
						}
					}
				}
				fListAdapter.onDataChange(fListInfos);// 重新加载所有数据
				selectedFInfos = new ArrayList<>();
			}
		} else {
			// In the default mode, each preselected uid gets its flag set and a head view; uids
			// the manager does not know are skipped.
			selectedFInfos = new ArrayList<>();
			int[] uids = getIntent().getIntArrayExtra("selectedUids");
			if (uids != null) {
				for (int uid : uids) {
					FriendInfo fInfo = FriendManager.getInstance().getFriendByUId(uid);
					if (fInfo != null) {
						selectedFInfos.add(fInfo);
						fInfo.setSelect(true);
						addHeadView(fInfo);
					}
				}
			}
		}

		if (selectedFInfos.size() > 0) {
			tvCommit.setText("确定(" + selectedFInfos.size() + ")");
		}

		// 使用ListView绑定数据
		lvFriends.setAdapter(fListAdapter);
		lvFriends.setOnItemClickListener(new ItemClickListener());

		// 侧边栏单击监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The star jumps to the top; other letters jump to the first position mapped to
				// them, and letters with no mapping do nothing.
				if (s.equals("☆")) {// 回到顶部
					lvFriends.setSelection(0);
				} else {
					int index = alphabetPosition.indexOfValue(s);
					if (index != -1) {
						int position = alphabetPosition.keyAt(index);
						if (position != -1) {
							lvFriends.setSelection(position);
						}
					}
				}
			}
		});
	}

	@Override
	public void finish() {
		// Selection flags live on the shared FriendInfo objects, so the flags are cleared on the
		// current list's items before any exit: cancel, commit or back.
		for (FriendInfo info : fListInfos) {
			info.setSelect(false);
		}
		super.finish();
	}

	/**
	 * Case-insensitive substring match on the nickname, e.g. "li" matches "Alice"; the side bar
	 * stays hidden while results are shown.
	 */
	private void serchData(String value) {
		sideBar.setVisibility(View.GONE);
		searchInfos.clear();
		if (!StringUtil.isEmpty(value)) {// 关键字搜索对应列表项
			for (int i = 0; i < fListInfos.size(); i++) {
				String lowerName = fListInfos.get(i).getNickname().toLowerCase(Locale.US);
				String lowerValue = value.toLowerCase(Locale.US);
				if (lowerName.contains(lowerValue)) {
					searchInfos.add(fListInfos.get(i));
				}
			}
		}
		fListAdapter.onDataChange(searchInfos);
		lvFriends.setSelection(0);
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from whichever list the adapter holds at the moment, either the
			// search results or the full list.
			FriendInfo fInfo = (FriendInfo) parent.getItemAtPosition(position);
			// A toggle keeps the flag, selectedFInfos and the head strip in step with each other.
			if (fInfo.isSelect()) {
				fInfo.setSelect(false);
				selectedFInfos.remove(fInfo);
				removeHeadView(fInfo);
			} else {
				fInfo.setSelect(true);
				selectedFInfos.add(fInfo);
				addHeadView(fInfo);
			}
			// Redraws the rows so the check flag image follows the new isSelect value.
			fListAdapter.notifyDataSetChanged();

			if (selectedFInfos.size() > 0) {
				tvCommit.setText("确定(" + selectedFInfos.size() + ")");
			} else {
				tvCommit.setText("确定");
			}
		}
	}

	/**
	 * Finds the head by identity of its tag, not by id, and removes only the first match.
	 */
	private void removeHeadView(FriendInfo fInfo) {
		for (int i = 0; i < llSearch.getChildCount(); i++) {
			View iv = llSearch.getChildAt(i);
			FriendInfo ivFInfo = (FriendInfo) iv.getTag();
			if (ivFInfo == fInfo) {
				setSearchHeadView(iv, false);
				break;
			}
		}
	}

	/**
	 * Builds a 38 dp head with a 5 dp right margin, tagged with its FriendInfo so that clicking it
	 * can deselect that friend.
	 */
	private void addHeadView(FriendInfo fInfo) {
		ImageView ivNewHead = new ImageView(this);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(headSize, headSize);
		lParams.setMargins(0, 0, headMarginSize, 0);
		ivNewHead.setLayoutParams(lParams);
		ivNewHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String navPath = fInfo.getHeadImgNavPath();
		UserInfo.setNavHead(navPath, ivNewHead);

		ivNewHead.setTag(fInfo);
		ivNewHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a head deselects the friend with the same steps as clicking its row
				// again.
				FriendInfo fInfo = (FriendInfo) v.getTag();
				fInfo.setSelect(false);
				selectedFInfos.remove(fInfo);
				fListAdapter.notifyDataSetChanged();

				if (selectedFInfos.size() > 0) {
					tvCommit.setText("确定(" + selectedFInfos.size() + ")");
				} else {
					tvCommit.setText("确定");
				}

				setSearchHeadView(v, false);
			}
		});

		// Adding a head while searching clears the search text, which through the TextWatcher
		// brings back the full list.
		if (isSearchMode) {
			etSearchStr.setText("");// 清空搜索关键字
		}
		setSearchHeadView(ivNewHead, true);
	}

	/**
	 * 设置搜索头像加入视图元素
	 * 
	 * @param iv
	 * @param isAdd
	 */
	private void setSearchHeadView(View iv, boolean isAdd) {
		// Width is decided from the strip's width before this change. Once it is within one head
		// of the cap it is pinned to the cap, e.g. cap 810 px and head 114 px pins it from 696 px
		// on.
		ViewGroup.LayoutParams layoutParams = hsSearch.getLayoutParams();
		if (llSearch.getMeasuredWidth() >= llMaxWidth - headSize) {
			layoutParams.width = llMaxWidth;
		} else {
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		hsSearch.setLayoutParams(layoutParams);

		if (isAdd) {
			// The search icon appears only while the strip has no heads: it is removed on add and
			// put back when the last head goes.
			llSearch.removeView(ivSearch);
			llSearch.addView(iv);
		} else {
			llSearch.removeView(iv);
			if (llSearch.getChildCount() == 0) {
				llSearch.addView(ivSearch);
			}
		}
		// 调整滚动条,取其右侧最大值
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hsSearch.fullScroll(View.FOCUS_RIGHT);
				ViewGroup.LayoutParams layoutParams = hsSearch.getLayoutParams();
				if (llSearch.getMeasuredWidth() >= llMaxWidth) {
					layoutParams.width = llMaxWidth;
				} else {
					layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				hsSearch.setLayoutParams(layoutParams);
			}
		}, 100);
	}

	private final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selectuser_tvCancel:
				finish();
				break;
			case R.id.selectuser_tvCommit:
				// Ids follow selection order and are returned with result code 4; with nothing
				// selected a toast is shown and the screen stays open.
				if (selectedFInfos.size() > 0) {
					int[] uids = new int[selectedFInfos.size()];
					for (int i = 0; i < selectedFInfos.size(); i++) {
						FriendInfo fInfo = selectedFInfos.get(i);
						uids[i] = fInfo.getBravarioId();
					}
					Intent data = new Intent();
					data.putExtra("bravarioIds", uids);
					setResult(4, data);
					finish();
				} else {
					ToastTool.showToast("未选择任何好友！", SelectUserActivity.this);
				}
				break;
			}
		}
	}

	public SparseArray<String> alphabetPosition;
	/**
	 * Created with the activity, so the delayed scroll tasks run on the thread that built it.
	 */
	private Handler handler = new Handler();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}
}
