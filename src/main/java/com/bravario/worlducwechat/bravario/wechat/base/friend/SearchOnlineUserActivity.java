/*
 * Searches users on the server, one page at a time. Typing only reveals a search button showing
 * the key; pressing it or the keyboard's search key starts page 1, and reaching the end of the
 * list loads further pages. Each page is fetched on a worker thread through SearchService. The
 * result is posted to the handler's thread and kept only if its page and key are still current.
 * isReading prevents overlapping loads, and isDataLast stops paging once the service reports that
 * everything is loaded.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.view.ClearEditText;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchOnlineUserActivity extends Activity {
	
	private RefreshListView lvContent;
	private SearchOnlineUserAdapter sAdapter;
	private List<SearchUserInfo> searchData;
	
	/**
	 * Page numbers start at 1. The number is raised before a next-page load and lowered again when
	 * that load fails.
	 */
	private int nowLoadPage = 1;
	private String nowSearchKey = null;
	
	private boolean isRefreshing = false;
	private boolean isReading = false;
	private boolean isDataLast = false;
	
	private ClearEditText etSearchStr;
	private LinearLayout llBtnSearch;
	private TextView tvSearchKey;
	private TextView tvCancel;
	
	private SearchService searchService;
	private ToastDialog tDialog;
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.friends_activity_search_online);
        initView();
        initData();
	}
	
	private void initData(){
		this.searchService = new SearchService();
		
		this.searchData = new ArrayList<SearchUserInfo>();
		sAdapter = new SearchOnlineUserAdapter(this, searchData);
		lvContent.setAdapter(sAdapter);
	}
	
	private void initView() {
		
		lvContent = (RefreshListView) findViewById(R.id.searchActivity_lvContent);
		// The head view and load bar are hidden until there are results to page through.
		lvContent.hiddenHeadView();
		lvContent.hiddenLoadBar();
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		
		etSearchStr = (ClearEditText) findViewById(R.id.searchActivity_etSearchStr);
		llBtnSearch = (LinearLayout) findViewById(R.id.searchActivity_llBtnSearch);
		tvSearchKey = (TextView) findViewById(R.id.searchActivity_tvSearchKey);
		llBtnSearch.setVisibility(View.GONE);
		
		tvCancel = (TextView) findViewById(R.id.searchActivity_tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchOnlineUserActivity.this.finish();
			}
		});
		
		llBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchData(etSearchStr.getText().toString());
			}
		});
		
		etSearchStr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchData(v.getText().toString());
				}
				return false;
			}
		});
		
		etSearchStr.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit clears the shown results. New ones appear only after an explicit
				// search.
				sAdapter.clearAll();
				lvContent.hiddenLoadBar();
				
                if (s.length() > 0) {
                	llBtnSearch.setVisibility(View.VISIBLE);
                	tvSearchKey.setText(s.toString());
                }else{
                	llBtnSearch.setVisibility(View.GONE);
                }
	        }
	        
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        @Override
	        public void afterTextChanged(Editable s) {
	        }
	    });
		etSearchStr.setFocusable(true);
		etSearchStr.setFocusableInTouchMode(true);
		etSearchStr.requestFocus();
		
		// The keyboard is requested after a short delay so the window has time to take focus; an
		// immediate showSoftInput may have no effect.
		handler.postDelayed(new Runnable(){
            public void run() {
            	InputMethodManager inputManager = (InputMethodManager)etSearchStr.getContext()  
	                    .getSystemService(Context.INPUT_METHOD_SERVICE);  
	        	inputManager.showSoftInput(etSearchStr, 0);  
            }
          }, 200L);
	}
	
	private void searchData(String text) {
		// Input that StringUtil reports as empty does nothing.
		if (!StringUtil.emptyObject(text)) {
			// The progress dialog is created once and reused for later searches.
			if (tDialog == null) {
				tDialog = new ToastDialog(this);
				tDialog.setMsg("正在搜索...");
			}
			tDialog.show();
			
			llBtnSearch.setVisibility(View.GONE);
			// Jumps back to the top for a new search.
			lvContent.setSelection(0);
			
			nowSearchKey = text;
			nowLoadPage = 1;
			// A request still running belongs to the previous search; its results are dropped.
			isReading = false;
			
			loadInfo(nowLoadPage, nowSearchKey);
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(lvContent.getWindowToken(), 0);
			}
		}
	}
	
	private void loadInfo(final int page, final String key){
		// A call made while another load is running is dropped without notice.
		if (!isReading && !StringUtil.emptyObject(key)) {
			isReading = true;
			
			new Thread() {
                public void run() {
					try {
						loadOnlineData(page, key);
					} catch (Exception e) {
						e.printStackTrace();
						
						tDialog.dismiss();
						// Clearing the flag lets later loads run. The failed page number travels
						// to the handler in arg1.
						isReading = false;
						handler.obtainMessage(Global.NET_EXCEPTION_CODE, page, 0).sendToTarget();
					}
                }
            }.start();
		}
	}
	
	private void loadOnlineData(final int page, final String key) throws Exception{
		// A blocking call, which is why loadOnlineData only runs on the worker thread.
		final List<SearchUserInfo> newUser = this.searchService.getSearchUsersByKey(page, key);
		
		// The end-of-data message is queued before the results Runnable on the same handler. The
		// load bar is therefore updated before the rows are added.
		if (this.searchService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}
		else{
			isDataLast = false;
		}
		
		handler.post(new Runnable(){
			@Override
			public void run() {
				// Discards stale replies. Example: the user searches "li" and then "lin" before
				// page 1 for "li" returns, so the key differs and those rows are never shown.
				if (page != nowLoadPage || !key.equals(nowSearchKey)) {
					return;
				}
				// Page 1 replaces the list; later pages append to it.
				if (page == 1) {
					searchData.clear();
				}
				tDialog.dismiss();
				searchData.addAll(newUser);
				sAdapter.refreshAll(searchData);
				
				isReading = false;
			}
        });
	}
	
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener{
		@Override
		public void onRefresh() {
			// Pull-to-refresh only ends the animation and does not reload anything.
			handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
		}
		@Override
		public void onLoading() {
			// The next page is fetched only when more data exists and nothing is in flight.
			// Example: with page 2 loaded, nowLoadPage becomes 3 and page 3 is requested.
			if (!isDataLast && !isReading) {
				lvContent.showLoadingView();
				nowLoadPage++;
				loadInfo(nowLoadPage, nowSearchKey);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.REFRESHING_COMPLETE:
				lvContent.notifyRefreshFinished();
				break;
			case Global.LOADING_ALL_COMPLETE:
				// After page 1 a "no more data" footer is shown. On the first page the load bar is
				// simply hidden.
				if (nowLoadPage > 1) {
					lvContent.showLoadNotDataView();
				} else {
					lvContent.hiddenLoadBar();
				}
				break;
			case Global.NET_EXCEPTION_CODE:
				// The page is rolled back only if the failed page is still current and above 1, so
				// the next scroll retries it. Example: page 3 fails, nowLoadPage drops to 2, and
				// the next onLoading raises it to 3 again.
				if (msg.arg1 > 1 && msg.arg1 == nowLoadPage) {
					nowLoadPage--;
				}
				Toast.makeText(SearchOnlineUserActivity.this, "网络异常，请稍后重试", 0).show();
				break;
			}
		};
	};
}
