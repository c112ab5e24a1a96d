/*
 * Searches friends locally. Each text change or search key filters FriendManager's list by
 * nickname, as a case-insensitive substring, into a result list the adapter shows. Tapping a
 * result opens FriendIndexActivity with that friend's id. No network is involved, and an empty
 * query shows nothing rather than every friend.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchMyFriendActivity extends Activity {
    private ListView lvContent;
    private ClearEditText etSearchStr;
    private TextView tvCancel;
    private SearchMyFirendAdapter sAdapter;
    /**
     * This is the single list handed to the adapter. serchData clears and refills this same
     * instance, so the adapter always sees the current results.
     */
    private List<FriendInfo> friendsTemp;
    private List<FriendInfo> friendData;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status bar flag is only added from KitKat up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.friends_activity_search_myfriend);
        // initView must run first, because initData sets the adapter on the list view found there.
        initView();
        initData();
    }

    private void initData() {
        friendsTemp = new ArrayList<FriendInfo>();
        friendData = FriendManager.getInstance().getfInfoList();
        sAdapter = new SearchMyFirendAdapter(this, friendsTemp);
        lvContent.setAdapter(sAdapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendInfo fInfo = (FriendInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(SearchMyFriendActivity.this, FriendIndexActivity.class);
                intent.putExtra("friendUid", fInfo.getBravarioId());
                // Started without expecting a result.
                startActivity(intent);
            }
        });
    }

    private void initView() {
        lvContent = (ListView) findViewById(R.id.searchActivity_lvContent);
        etSearchStr = (ClearEditText) findViewById(R.id.searchActivity_etSearchStr);
        tvCancel = (TextView) findViewById(R.id.searchActivity_tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMyFriendActivity.this.finish();
            }
        });
        etSearchStr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search key runs the same filter as typing. Returning false leaves the
                    // editor's default handling in place.
                    serchData(v.getText().toString());
                }
                return false;
            }
        });
        etSearchStr.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters again on every keystroke.
                serchData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void serchData(String value) {
        // Cleared first, so an empty query leaves the results empty.
        friendsTemp.clear();
        if (!StringUtil.isEmpty(value)) {
            for (int i = 0; i < friendData.size(); i++) {
                // Lowercasing with Locale.US keeps matching the same whatever the device locale
                // is. Example: "ANN" becomes "ann" and matches "Joanne".
                String lowerName = friendData.get(i).getNickname().toLowerCase(Locale.US);
                String lowerValue = value.toLowerCase(Locale.US);
                if (lowerName.contains(lowerValue))
                    friendsTemp.add(friendData.get(i));
            }
        }
        // Notifies even when nothing matched, so old rows disappear.
        sAdapter.notifyDataSetChanged();
    }

}
