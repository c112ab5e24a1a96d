/*
 * Shows a popup with two lists for picking an organization: the left list holds enterprise types
 * and the right list holds the entries of the selected type. Entries are loaded lazily. Clicking a
 * type whose list is null starts a background thread that fetches the entries through
 * SearchService and stores them on that type. The thread then signals the handler, which refreshes
 * the right list on the UI thread. Picking a right-hand entry reports the type and the entry to
 * the listener and dismisses the popup.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SearchService;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.model.EnterpriseInfo;
import com.bravario.worlducwechat.bravario.wechat.model.EnterpriseType;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;

import java.util.List;

/**
 * 用于选择单位的两级列表PopupWindow
 *
 */
public class SearchPopupWindow extends PopupWindow {
    private ListView lvOneLevel, lvTwoLevel;
    private ListAniImageView flLoading;
    private OneLevelAdapter oneAdapter;
    private TwoLevelAdapter twoAdapter;
    /**
     * oneLevelPosition is the left row shown as selected, and twoLevelPosition is the ticked right
     * row. oldOneLevelPosition is the left row at the time of the last confirmed right-hand pick,
     * so the tick shows only while that same type is viewed.
     */
    private int oneLevelPosition = 0;
    private int twoLevelPosition = 0;
    private int oldOneLevelPosition = 0;
    private Context mContext;
    private List<EnterpriseType> datas;
    /**
     * This is the type whose entries the right list shows, and the handler reads it when a load
     * finishes.
     */
    private EnterpriseType nowSelectEtType;
    private SearchService srService;
    private OnColumnsClickListener onColumnsClickListener;

    public SearchPopupWindow(Context context) {
        super(context);
    }

    /**
     * The type list must be non-empty, because its first element becomes the initial selection and
     * supplies the initial right-hand list.
     */
    public SearchPopupWindow(Context context, List<EnterpriseType> datas) {
        super(context);
        this.datas = datas;
        this.nowSelectEtType = datas.get(0);

        this.mContext = context;
        init(context);
    }

    private void init(final Context context) {
        this.srService = new SearchService();
        View view = LayoutInflater.from(context).inflate(R.layout.exam_view_popup_search, null);
        setContentView(view);
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is three quarters of the screen's pixel height, using integer math; for
        // example, 1920 gives 1440.
        this.setHeight(PhoneInfo.getPixelHeight() * 3 / 4);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        this.flLoading = (ListAniImageView) view.findViewById(R.id.flLoading);
        this.lvOneLevel = (ListView) view.findViewById(R.id.exam_popup_lvOneLevel);
        this.lvTwoLevel = (ListView) view.findViewById(R.id.exam_popup_lvTwoLevel);

        this.oneAdapter = new OneLevelAdapter(context, datas, R.layout.exam_view_item_popup_search_onelevel);
        // The right list starts on the first type's entries, which matches the initial
        // nowSelectEtType and oneLevelPosition 0.
        this.twoAdapter = new TwoLevelAdapter(context, datas.get(0).getEtInfoList(), R.layout.exam_view_item_popup_search_twolevel);

        lvOneLevel.setAdapter(oneAdapter);
        lvTwoLevel.setAdapter(twoAdapter);

        lvOneLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                oneLevelPosition = position;
                oneAdapter.notifyDataSetChanged();
                nowSelectEtType = datas.get(position);
                // A null list means the type has not been loaded yet. A list that is already
                // loaded, even an empty one, is shown straight from memory.
                if (nowSelectEtType.getEtInfoList() == null) {
                    flLoading.setVisibility(View.VISIBLE);
                    twoLevelPosition = 0;
                    // loadType captures the clicked type, so the fetched entries are stored on it
                    // even if another type is selected while the thread runs.
                    final EnterpriseType loadType = nowSelectEtType;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                List<EnterpriseInfo> etInfoList = srService.getSearchEnterpriseListByType(loadType.getType());
                                // An "all" entry with id 0 and the type's code is put first, so
                                // position 0 of every loaded list stands for the whole type.
                                EnterpriseInfo tInfo = new EnterpriseInfo(0, "全部", loadType.getType());
                                etInfoList.add(0, tInfo);
                                // For type code 5, the same list instance is attached to every
                                // type in datas with code 5, so later clicks on any of them skip
                                // the load.
                                if (loadType.getType() == 5) {
                                    for (EnterpriseType info : datas) {
                                        if (info.getType() == 5) {
                                            info.setEtInfoList(etInfoList);
                                        }
                                    }
                                } else {
                                    loadType.setEtInfoList(etInfoList);
                                }

                                // The result is posted to the handler so that adapters and views
                                // are updated on the handler's thread. On any exception, the
                                // network-error message is sent instead and no list is stored.
                                handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                            }
                        }
                    }.start();
                } else {
                    twoAdapter.onDataChange(nowSelectEtType.getEtInfoList());
                    lvTwoLevel.setSelection(0);
                }
            }
        });
        lvTwoLevel
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Clicks are ignored while the selected type's entries are still unloaded.
                        if (nowSelectEtType.getEtInfoList() == null) {
                            return;
                        }
                        EnterpriseInfo enterpriseInfo = nowSelectEtType.getEtInfoList().get(position);
                        twoLevelPosition = position;
                        // Recording the left position here ties the tick to this type; otherwise
                        // twoLevelPosition alone would mark the same row index in every type.
                        oldOneLevelPosition = oneLevelPosition;
                        twoAdapter.notifyDataSetChanged();

                        // The listener is called without a null check, so it has to be set before
                        // an entry can be picked. It receives the type code, the entry id (0 for
                        // the "all" entry) and both display names.
                        onColumnsClickListener.onTwoLevelColumnsClick(nowSelectEtType.getType(), enterpriseInfo.getId(),
                                nowSelectEtType.getName(), enterpriseInfo.getName());
                        dismiss();
                    }
                });
    }

    public void setOnColumnsClickListener(OnColumnsClickListener onColumnsClickListener) {
        this.onColumnsClickListener = onColumnsClickListener;
    }

    public interface OnColumnsClickListener {
        void onTwoLevelColumnsClick(int type, int id, String typeName, String name);
    }

    /**
     * The handler is built with the default constructor, so it runs on the looper of the thread
     * that creates the popup. On completion it shows the list of nowSelectEtType, resets the tick
     * and the scroll position, and hides the loading view. On a network error it only shows a
     * toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.REFRESHING_COMPLETE:
                    twoLevelPosition = 0;
                    flLoading.setVisibility(View.GONE);
                    twoAdapter.onDataChange(nowSelectEtType.getEtInfoList());
                    lvTwoLevel.setSelection(0);
                    break;
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("网络连接异常", mContext);
                    break;
            }
        }
    };

    private class OneLevelAdapter extends CommonAdapter<EnterpriseType> {
        public OneLevelAdapter(Context context, List<EnterpriseType> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, EnterpriseType data) {
            TextView tvName = (TextView) holder.getView(R.id.popup_item_tvColumnName);
            tvName.setText(data.getName());

            // The row at oneLevelPosition gets a flat highlight color. The other rows get the
            // pressable white selector.
            if (holder.getPostion() == oneLevelPosition) {
                tvName.setBackgroundColor(mContext.getResources().getColor(R.color.whiteGary));
            } else {
                tvName.setBackgroundResource(R.drawable.global_blockaction_white_selector);
            }
        }
    }

    private class TwoLevelAdapter extends CommonAdapter<EnterpriseInfo> {
        public TwoLevelAdapter(Context context, List<EnterpriseInfo> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, EnterpriseInfo data) {
            TextView tvName = (TextView) holder.getView(R.id.popup_item_tvColumnName);
            tvName.setText(data.getName());

            // A row shows the tick image only when the viewed type is the type of the last pick
            // and the row is the picked index. Every other row hides it with INVISIBLE, which
            // keeps its space in the layout.
            if (oldOneLevelPosition == oneLevelPosition) {
                if (holder.getPostion() == twoLevelPosition) {
                    holder.setVisible(R.id.popup_item_ivHeadImg, View.VISIBLE);
                } else {
                    holder.setVisible(R.id.popup_item_ivHeadImg, View.INVISIBLE);
                }
            } else {
                holder.setVisible(R.id.popup_item_ivHeadImg, View.INVISIBLE);
            }
        }
    }
}
