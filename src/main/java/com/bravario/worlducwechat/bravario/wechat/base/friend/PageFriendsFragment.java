/*
 * Shows the friend list from FriendManager under a header row of search, class and group entries,
 * with a letter side bar that jumps to the first friend filed under each letter. onCreate builds
 * the adapter over that list and the static AlphabetPosition map, and gives the handler to the app
 * object so CHANGE_FRIENDS_SORT can be sent to it, which rebuilds the map and redraws.
 * onCreateView builds the views and fills the map on a background thread. It then posts loadData
 * through the handler, so the adapter and side bar are attached only once the index exists. Map
 * keys are list indexes that do not count the header, so every jump adds one.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.PinYinUtil;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import java.util.List;

public class PageFriendsFragment extends Fragment {

    /**
     * Maps a list index to the letter first seen at that index, with one entry per letter. It is
     * static, so every instance shares it, and it is replaced rather than cleared on each rebuild.
     */
    public static SparseArray<String> AlphabetPosition;

    /**
     * The only message code the handler acts on; any other code falls through and is ignored.
     */
    public static final int CHANGE_FRIENDS_SORT = 11;
    private BravarioWechatApp myApp;
    private FrameLayout flLoading;
    private List<FriendInfo> fListInfos;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_FRIENDS_SORT:
                    // A new map is needed because getSparseIndex only appends letters not yet
                    // present, so reusing the old map would keep stale positions. The adapter then
                    // gets the new reference, since it still holds the old one.
                    AlphabetPosition = new SparseArray<>();
                    getSparseIndex();
                    fListAdapter.setLetterRefresh(AlphabetPosition);
                    fListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    private FriendListAdapter fListAdapter;
    private ListView lvFriends;
    private LinearLayout llSearch;
    private LinearLayout llClassRoom, llGrouproom;
    private SideBar sideBar;
    private TextView tvToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlphabetPosition = new SparseArray<>();
        // The adapter and getSparseIndex both read the list that FriendManager returns here.
        fListInfos = FriendManager.getInstance().getfInfoList();
        // 创建Adapter
        fListAdapter = new FriendListAdapter(getActivity(), fListInfos, AlphabetPosition);

        myApp = (BravarioWechatApp) getActivity().getApplication();
        // Registers the handler with the app object so code outside this fragment can send
        // CHANGE_FRIENDS_SORT.
        myApp.setPageFriendsHandler(handler);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friends_fragment_main, container, false);
        flLoading = (FrameLayout) view.findViewById(R.id.pagefriends_flLoading);
        lvFriends = (ListView) view.findViewById(R.id.pagefriends_lvFriends);
        View headView = inflater.inflate(R.layout.friends_view_topview, null);
        llSearch = (LinearLayout) headView.findViewById(R.id.pagefriends_llSearch);
        llClassRoom = (LinearLayout) headView.findViewById(R.id.pagefriends_topView_llClassRoom);
        llGrouproom = (LinearLayout) headView.findViewById(R.id.pagefriends_topView_llGrouproom);
        llSearch = (LinearLayout) headView.findViewById(R.id.pagefriends_llSearch);
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchMyFriendActivity.class);
                startActivity(intent);

            }
        });
        llClassRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ClassGroupMyClassActivity.class);
                startActivity(intent);
            }
        });
        llGrouproom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ClassGroupMyGroupActivity.class);
                startActivity(intent);

            }
        });
        // The header must be added before setAdapter runs in loadData. Item clicks and side-bar
        // jumps both allow for it at position 0.
        lvFriends.addHeaderView(headView);
        sideBar = (SideBar) view.findViewById(R.id.pagefriends_sidebar);
        tvToast = (TextView) view.findViewById(R.id.pagefriends_tvToast);
        sideBar.setTextView(tvToast);
        // The side bar stays hidden until loadData, so no letter can be touched before the index
        // is built.
        sideBar.setVisibility(View.GONE);
        // Building the index runs a pinyin conversion for each friend, so it is done off the UI
        // thread. loadData is then posted through the handler so views are touched only on the
        // handler's thread.
        new Thread() {
            public void run() {
                getSparseIndex();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 加载数据
                        loadData();
                    }
                });
            }
        }.start();
        return view;
    }

    private void loadData() {
        sideBar.setVisibility(View.VISIBLE);
        flLoading.setVisibility(View.GONE);
        lvFriends.setAdapter(fListAdapter);
        lvFriends.setOnItemClickListener(new ItemClickListener());

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The star entry scrolls to the header at the top.
                if (s.equals("☆")) {
                    lvFriends.setSelection(0);
                } else {
                    // A result of -1 means no friend starts with that letter, and the list stays
                    // where it is. Example: with map {0:"A", 3:"B"}, touching "B" gives index 1,
                    // keyAt gives 3, and the selection is 4 once the header is counted.
                    int index = AlphabetPosition.indexOfValue(s);
                    if (index != -1) {
                        int position = AlphabetPosition.keyAt(index);
                        if (position != -1) {
                            lvFriends.setSelection(position + 1);// 装载头部加一
                        }
                    }
                }

            }
        });
    }

    /**
     * Walks the list in order and records only the first index for each letter, with keys rising
     * so SparseArray.append stays cheap. A jump lands at the start of a letter's block only if the
     * list is grouped by initial.
     */
    private void getSparseIndex() {
        for (int i = 0; i < fListInfos.size(); i++) {
            // Takes the uppercase initial of the short pinyin. The stored value is then the
            // matching entry from SideBar.alphabet, so touched letters compare equal to it.
            String sortStr = PinYinUtil.getAlphaToUpperCase(fListInfos.get(i).getrNamePYShort());
            String letter = SideBar.alphabet.get(SideBar.alphabet.indexOf(sortStr));

            if (AlphabetPosition.indexOfValue(letter) == -1) {
                AlphabetPosition.append(i, letter);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only two result codes act here: 2 forwards message 143 to the main activity's handler,
        // and 111 just redraws the list. Any other code is ignored.
        if (resultCode == 2) {
            this.myApp.getMainActivityHandler().sendEmptyMessage(143);
        } else if (resultCode == 111) {
            this.fListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @Description: 点击ListView事件监听
     */
    private final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the header row.
            if (position != 0) // 为头部layout则进行忽略
            {
                // getItemAtPosition goes through the ListView's header-aware adapter, so the raw
                // position is used here without subtracting one.
                FriendInfo fInfo = (FriendInfo) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), FriendIndexActivity.class);
                intent.putExtra("friendUid", fInfo.getBravarioId());
                // Request code 1. Any reply arrives in onActivityResult.
                startActivityForResult(intent, 1);
            }
        }
    }

}
