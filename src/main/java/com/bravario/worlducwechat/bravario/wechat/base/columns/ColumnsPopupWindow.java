/*
 * Shows a popup with two side-by-side column lists. Picking a first-level column fills the second
 * list with that column's children. Picking a child reports both ids and both names to the
 * registered OnColumnsClickListener and closes the popup. The popup keeps the selected first-level
 * position and a two-slot mark array that is handed to the second-level adapter. The whole-content
 * row, a refresh and a management round trip each reset both. The manager buttons place the set to
 * edit in the static nowModifyColumns and start ColumnsManagerActivity for a result;
 * refreshListviewSort then reapplies the edited set and rewrites the stored columns of this type
 * in one database transaction.
 */
package com.bravario.worlducwechat.bravario.wechat.base.columns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;

public class ColumnsPopupWindow extends PopupWindow{
    /**
     * Values for nowOpLevel and the opLevel extra: 0 means the first-level list is being managed,
     * 1 means a second-level list.
     */
    public static final int OPERATIONLEVEL_ONE = 0;
    public static final int OPERATIONLEVEL_TWO = 1;

    private Context context;
    private OnColumnsClickListener onColumnsClickListener;
    private ListView lvOneLevel, lvTwoLevel;
    private ColumnsPopOneLevelListAdapter olAdapter;
    private ColumnsPopTwoLevelListAdapter tlAdapter;
    /**
     * Empty set shown in the second-level list when nothing is selected or the selected column's
     * child array is null.
     */
    private SparseArray<ColumnInfo> nullColumns;
    /**
     * First-level columns, read by list position through valueAt, so list positions double as
     * indexes into this array.
     */
    private SparseArray<ColumnInfo> columnInfos;
    private TextView tvAllContent,tvAllNum,tvOneLevelManager,tvTwoLevelManager,tvRefresh;
    private RelativeLayout rlLeftTop;
    private LinearLayout llTop;
    private ProgressBar pbRefresh;
    //父栏目对象，用于操作二级列表后，更新栏目列表信息
    private ColumnInfo parentCInfo;
    //记录上次一级选中项，默认-1代表未选中任何条目
    private int oldOneLevelSelItem = -1;
    //黑色圆点的位置
    private int[] putBlackPoint = new int[]{-1, -1};
    //当前所在管理层级
    private int nowOpLevel = -1;
    //保存当前操作的栏目集合信息用于管理栏目界面
    public static SparseArray<ColumnInfo> nowModifyColumns = null;
    //栏目类型 0 文章  1 视频
    private int columnsType = -1;
    //判断是否正在刷新
    private boolean isRefreshing = false;
    //系统固定栏目
    public SparseArray<ColumnInfo> fixColumns = null;

    /**
     * Bare constructor that sets up no content view, lists or adapters.
     */
    public ColumnsPopupWindow(Context context) {
        super(context);
    }

    /**
     * A columnsType of 0 selects the article label and blog count; any other value selects the
     * video label and video count. The supplied columnInfos array is kept by reference, so the
     * first-level manager's removal of fixed columns also changes the caller's array.
     */
    public ColumnsPopupWindow(Context context,int width,int height,
                              SparseArray<ColumnInfo> columnInfos,int columnsType) {
        super(context);

        View rootView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.columns_popupwindow_column, null);
        this.columnInfos = columnInfos;
        this.context = context;

        // 设置Popw的内容
        setContentView(rootView);
        // 设置默认获取焦点
        setFocusable(true);
        // 设置Popw的宽度和高度
        setWidth(width);
        setHeight(height);
        // 设置Popw外部可点击
        setOutsideTouchable(true);
        // 设置Popw背景
        setBackgroundDrawable(new ColorDrawable(0));


        RelativeLayout rlBtnBottom = (RelativeLayout) rootView.findViewById(R.id.popupwindow_column_rlBtnBottom);
        tvAllContent = (TextView) rootView.findViewById(R.id.popupwindow_column_tvAllContent);
        tvAllNum = (TextView)rootView.findViewById(R.id.popupwindow_column_tvAllNum);
        rlLeftTop = (RelativeLayout) rootView.findViewById(R.id.popupwindow_column_rlLeftTop);
        lvOneLevel = (ListView) rootView.findViewById(R.id.popupwindow_column_lvOneLevel);
        lvTwoLevel = (ListView) rootView.findViewById(R.id.popupwindow_column_lvTwoLevel);
        tvOneLevelManager = (TextView) rootView.findViewById(R.id.popupwindow_column_tvOneLevelManager);
        tvTwoLevelManager = (TextView) rootView.findViewById(R.id.popupwindow_column_tvTwoLevelManager);
        llTop = (LinearLayout)rootView.findViewById(R.id.popupwindow_column_llTop);
        pbRefresh = (ProgressBar)rootView.findViewById(R.id.popupwindow_column_pbRefresh);
        tvRefresh = (TextView)rootView.findViewById(R.id.popupwindow_column_tvRefresh);

        this.columnsType = columnsType;
        if (columnsType == 0){
            tvAllContent.setText("全部文章");
            tvAllNum.setText(String.valueOf(UserManager.getInstance().getMyInfo().getUserResource().getBlogNum()));
        }else{
            tvAllContent.setText("全部视频");
            tvAllNum.setText(String.valueOf(UserManager.getInstance().getMyInfo().getUserResource().getVideoNum()));
        }



        // Starts with the whole-content row highlighted, which matches having no first-level
        // selection (oldOneLevelSelItem is -1).
        rlLeftTop.setBackgroundColor(Color.parseColor("#eeeeee"));

        // listener
        final ThisOnClickListener tocListener = new ThisOnClickListener();

        lvOneLevel
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        ColumnInfo columnInfo = (ColumnInfo) parent
                                .getItemAtPosition(position);
                        // The first-level position goes to the second-level adapter before its
                        // data changes. A column whose child array is null shows the shared empty
                        // set instead.
                        tlAdapter.setOneLevelPoint(position);
                        if (columnInfo.getChildColumns() == null) {
                            tlAdapter.refreshData(nullColumns);
                        } else {
                            tlAdapter.refreshData(columnInfo.getChildColumns());
                        }
                        // Remembering the position lets the second-level click and the
                        // second-level manager look up the parent with columnInfos.valueAt.
                        // Clearing the top-left highlight shows that a specific column, not the
                        // whole content, is selected.
                        oldOneLevelSelItem = position;
                        olAdapter.clickItem(oldOneLevelSelItem);
                        olAdapter.notifyDataSetChanged();
                        rlLeftTop.setBackgroundColor(Color.TRANSPARENT);
                    }
                });

        // 二级列表条目监听
        lvTwoLevel
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        ColumnInfo columnInfo = (ColumnInfo) parent
                                .getItemAtPosition(position);
                        // The parent is looked up by the remembered first-level position.
                        // Reporting happens only when a listener is set, but the mark update and
                        // dismissal happen either way.
                        if (onColumnsClickListener != null) {
                            ColumnInfo olColumn = columnInfos
                                    .valueAt(oldOneLevelSelItem);
                            onColumnsClickListener.onTwoLevelColumnsClick(
                                    columnInfo.getColumnId(),
                                    olColumn.getColumnId(), columnInfo.getMenuname(),olColumn.getMenuname());
                        }
                        // Records the mark as (first-level position, second-level position), e.g.
                        // the third parent and its first child give {2, 0}, in the array handed to
                        // the second-level adapter.
                        putBlackPoint[0] = oldOneLevelSelItem;
                        putBlackPoint[1] = position;
                        tlAdapter.notifyDataSetChanged();
                         dismiss();
                    }
                });

        // All five views share one listener that dispatches on view id.
        rlBtnBottom.setOnClickListener(tocListener);
        rlLeftTop.setOnClickListener(tocListener);
        tvOneLevelManager.setOnClickListener(tocListener);
        tvTwoLevelManager.setOnClickListener(tocListener);
        llTop.setOnClickListener(tocListener);

        // Adapters are built last, after columnInfos is assigned, because initData hands that
        // array to the first-level adapter.
        initData();
    }


    /**
     * Builds fresh empty sets, a fresh fixColumns and new adapters for both lists.
     * onRefreshingComplete calls it again, which also discards any fixed columns collected earlier
     * and any adapter state.
     */
    private void initData() {
        nullColumns = new SparseArray<ColumnInfo>();
        fixColumns = new SparseArray<ColumnInfo>();
        olAdapter = new ColumnsPopOneLevelListAdapter(context, columnInfos);
        tlAdapter = new ColumnsPopTwoLevelListAdapter(context, nullColumns,
                putBlackPoint);
        lvOneLevel.setAdapter(olAdapter);
        lvTwoLevel.setAdapter(tlAdapter);
    }

    /**
     * 条目点击回调接口
     *
     */
    public interface OnColumnsClickListener {
        /**
         * 二级条目点击
         *
         * @param columnId 二级条目栏目id
         * @param parentId 一级条目栏目id
         */
        void onTwoLevelColumnsClick(int columnId, int parentId,String columnName, String oneLevelColName);

        /**
         * 刷新栏目列表
         */
        void onRefreshing();

        /**
         * 全部文章条目点击
         */
        void onAllContentClick();
    }

    /**
     * 提供给外部设置点击条目回调接口
     *
     * @param onColumnsClickListener
     */
    public void setOnColumnsClickListener(
            OnColumnsClickListener onColumnsClickListener) {
        // Without a listener, item clicks still update the lists and dismiss the popup, but
        // nothing is reported.
        this.onColumnsClickListener = onColumnsClickListener;
    }


    /**
     * Handles the bottom area (close), the top bar (refresh), the whole-content row and the two
     * manager buttons.
     */
    private final class ThisOnClickListener implements View.OnClickListener {
        public ThisOnClickListener() {
            super();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.popupwindow_column_rlBtnBottom:
                    dismiss();
                    break;

                case R.id.popupwindow_column_llTop:
                    // The flag blocks repeat refresh requests while one is running. Only
                    // onRefreshingComplete clears it, when the host delivers the new columns.
                    if (!isRefreshing){
                        isRefreshing = true;
                        //刷新操作
                        pbRefresh.setVisibility(View.VISIBLE);
                        tvRefresh.setText("正在刷新...");
                        onColumnsClickListener.onRefreshing();
                    }
                    break;

                case R.id.popupwindow_column_rlLeftTop:
                    //全部文章响应事件
                    rlLeftTop.setBackgroundColor(Color.parseColor("#eeeeee"));
                    // Clears the selected first-level position and the mark, and empties the
                    // second-level list, so the popup reopens in the whole-content state.
                    oldOneLevelSelItem = -1;
                    tlAdapter.setOneLevelPoint(oldOneLevelSelItem);
                    putBlackPoint[0] = -1;
                    putBlackPoint[1] = -1;
                    olAdapter.clickItem(oldOneLevelSelItem);
                    olAdapter.notifyDataSetChanged();
                    if (onColumnsClickListener != null){
                        onColumnsClickListener.onAllContentClick();
                    }
                    tlAdapter.refreshData(nullColumns);
                    dismiss();
                    break;

                case R.id.popupwindow_column_tvOneLevelManager:
                    //一级列表管理
                    for (int i=0;i<columnInfos.size();i++){
                        int sortKey = columnInfos.valueAt(i).getSort();
                        if (sortKey>9998){
                            fixColumns.append(sortKey,columnInfos.valueAt(i));
                        }
                    }
                    for (int i=0;i<fixColumns.size();i++){
                        columnInfos.remove(fixColumns.keyAt(i));
                    }
                    // The static field carries the trimmed set outside this instance. Request code
                    // 1 is used for both levels, and the opLevel extra tells them apart.
                    nowModifyColumns = columnInfos;
                    Intent intent1 = new Intent(context,ColumnsManagerActivity.class);
                    nowOpLevel = OPERATIONLEVEL_ONE;
                    intent1.putExtra("opLevel",nowOpLevel);
                    intent1.putExtra("columnsType",columnsType);
                    ((Activity)context).startActivityForResult(intent1, 1);
                    break;

                case R.id.popupwindow_column_tvTwoLevelManager:
                    // Requires a selected first-level column. A fixed one (sort above 9998) is
                    // refused with a toast, and no activity is started.
                    if (oldOneLevelSelItem > -1){
                        //二级列表管理
                        ColumnInfo olCInfo = columnInfos.valueAt(oldOneLevelSelItem);
                        if (olCInfo.getSort() > 9998){
                            Toast.makeText(context, "固定栏目无法管理", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // A parent with no child array first gets an empty one, so
                        // nowModifyColumns is never null here and edits land in the parent's own
                        // array. parentCInfo keeps that parent for refreshListviewSort.
                        if (olCInfo.getChildColumns() == null){
                            olCInfo.setChildColumns(new SparseArray<ColumnInfo>());
                        }
                        nowModifyColumns = olCInfo.getChildColumns();
                        parentCInfo = olCInfo;
                        Intent intent2 = new Intent(context,ColumnsManagerActivity.class);
                        nowOpLevel = OPERATIONLEVEL_TWO;
                        intent2.putExtra("opLevel",nowOpLevel);
                        intent2.putExtra("columnsType",columnsType);
                        intent2.putExtra("parentId",olCInfo.getColumnId());
                        ((Activity)context).startActivityForResult(intent2, 1);
                    }else{
                        Toast.makeText(context, "请选择栏目", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                default:
                    break;
            }
        }

    }

    //刷新全部文章数量
    public void refreshAllResNum(){
        // Rereads the count from the current user's resource data, using the same type split as
        // the constructor.
        if (columnsType == 0){
            tvAllContent.setText("全部文章");
            tvAllNum.setText(String.valueOf(UserManager.getInstance().getMyInfo().getUserResource().getBlogNum()));
        }else{
            tvAllContent.setText("全部视频");
            tvAllNum.setText(String.valueOf(UserManager.getInstance().getMyInfo().getUserResource().getVideoNum()));
        }
    }

    //刷新列表
    public void refreshListviewSort(){
        // For level one, the edited set replaces columnInfos, fixed columns are appended back
        // under their sort keys, and all selection is cleared. For level two, the edited set and
        // its size are written into the remembered parent.
        if (nowOpLevel == OPERATIONLEVEL_ONE){
            columnInfos = nowModifyColumns;
            oldOneLevelSelItem = -1;
            putBlackPoint[0] = -1;
            putBlackPoint[1] = -1;
            for (int i=0;i<fixColumns.size();i++){
                ColumnInfo fixColumn = fixColumns.valueAt(i);
                columnInfos.append(fixColumn.getSort(), fixColumn);
            }
            olAdapter.clickItem(-1);
            olAdapter.refreshData(columnInfos);
            tlAdapter.refreshData(nullColumns);
        }else if (nowOpLevel == OPERATIONLEVEL_TWO){
            parentCInfo.setChildColumns(nowModifyColumns);
            parentCInfo.setChildrenCount(nowModifyColumns.size());
            olAdapter.clickItem(-1);
            olAdapter.notifyDataSetChanged();
            putBlackPoint[0] = -1;
            putBlackPoint[1] = -1;
            tlAdapter.refreshData(nullColumns);
        }
        // Stored columns of this type are deleted and rewritten from columnInfos inside one
        // transaction. Because setTransactionSuccessful precedes endTransaction, both steps commit
        // together. If nowOpLevel is still -1, only this rewrite runs.
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
        db.beginTransaction();
        DBColumnInfoService.deleteAllByType(db, columnsType);
        DBColumnInfoService.addListByColumnInfos(db, columnInfos);
        db.setTransactionSuccessful();
        db.endTransaction();
        DBManager.getInstance().closeSQLiteDBObject();
    }

    //刷新完成之后
    public void onRefreshingComplete(SparseArray<ColumnInfo> columnInfos){
        // Resets the refresh indicator and the selection, then rebuilds the adapters around the
        // new columns through initData.
        isRefreshing = false;
        pbRefresh.setVisibility(View.GONE);
        tvRefresh.setText("点此刷新栏目");
        this.columnInfos = columnInfos;
        oldOneLevelSelItem = -1;
        putBlackPoint[0] = -1;
        putBlackPoint[1] = -1;
        initData();
    }

}
