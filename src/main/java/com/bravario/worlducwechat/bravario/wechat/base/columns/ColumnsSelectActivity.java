/*
 * Screen where the user picks a second-level column, either to return it to the caller or to move
 * one content item into it. Columns of the requested type come from the local database, with a
 * background network fetch when none are stored. Choosing a first-level column lists its children;
 * choosing a child records its id and name and shows the path. In select mode, completing returns
 * the choice at once. In transfer mode, a worker thread asks ColumnService to move bindId and
 * posts the outcome to a main-thread handler, which returns the choice on success.
 */
package com.bravario.worlducwechat.bravario.wechat.base.columns;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;

/**
 * 转移至栏目界面
 */
public class ColumnsSelectActivity extends Activity{

    /**
     * Values for the mode extra; commitSelected treats any mode other than 0 as a transfer.
     */
    public static final int COLUMN_MODE_SELECT = 0;
    public static final int COLUMN_MODE_TRANSFER = 1;

    private TextView tvCancel,tvComplete,tvSelectOneLevel;
    private ListView lvOneLevel,lvTwoLevel;

    private ColumnsSelectOneLevelListAdapter olAdapter;
    private ColumnsSelectTwoLevelListAdapter tlAdapter;
    private SparseArray<ColumnInfo> nullColumns;
    private SparseArray<ColumnInfo> columns;

    private int columnsType = -1;
    /**
     * Two-slot mark {first-level position, second-level position}, where -1 means none, handed to
     * the second-level adapter.
     */
    private int[] putPoint = new int[]{-1,-1};
    private int oldOneLevelSelItem = -1;
    private ColumnService columnService;
    private int bindId;//需要移动的内容id
    /**
     * Stays -1 until a second-level item is chosen; completion needs a value above 0.
     */
    private int selectedColumnId = -1;
    private String selectedColumnName = null;
    private int mode = COLUMN_MODE_SELECT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.columns_activity_select);
        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

        tvCancel = (TextView)findViewById(R.id.columnsSelect_tvCancel);
        tvComplete = (TextView)findViewById(R.id.columnsSelect_tvComplete);
        lvOneLevel = (ListView)findViewById(R.id.columnsSelect_lvOneLevel);
        lvTwoLevel = (ListView)findViewById(R.id.columnsSelect_lvTwoLevel);
        tvSelectOneLevel = (TextView)findViewById(R.id.columnsSelect_tvSelectOneLevel);

        ClickListener cListener = new ClickListener();
        ItemClickListener itemClickListener = new ItemClickListener();
        tvCancel.setOnClickListener(cListener);
        tvComplete.setOnClickListener(cListener);
        lvOneLevel.setOnItemClickListener(itemClickListener);
        lvTwoLevel.setOnItemClickListener(itemClickListener);

        initData();
    }

    private void initData(){
        columnService = new ColumnService();
        // Missing extras default to -1 for columnsType and bindId and to 0 (select) for mode. Any
        // columnsType other than 0 loads type 1.
        columnsType = getIntent().getIntExtra("columnsType",-1);
        bindId = getIntent().getIntExtra("bindId",-1);
        mode = getIntent().getIntExtra("mode",0);
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
        if (columnsType == 0){
            columns = DBColumnInfoService.getListByType(db, 0);
        }else{
            columns = DBColumnInfoService.getListByType(db, 1);
        }
        DBManager.getInstance().closeSQLiteDBObject();
        // When nothing is stored, the fetch runs on a new thread and swaps in a new first-level
        // adapter on the main thread. Meanwhile the empty local set is shown by the adapters set
        // below.
        if (columns.size() == 0) {// 本地还没有栏目时从网络获取
            new Thread() {
                public void run() {
                    try {
                        final SparseArray<ColumnInfo> online = columnService.getColumnInfos(columnsType == 0 ? 0 : 1);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                columns = online;
                                olAdapter = new ColumnsSelectOneLevelListAdapter(ColumnsSelectActivity.this, columns);
                                lvOneLevel.setAdapter(olAdapter);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        nullColumns = new SparseArray<ColumnInfo>();
        olAdapter = new ColumnsSelectOneLevelListAdapter(this, columns);
        tlAdapter = new ColumnsSelectTwoLevelListAdapter(this, nullColumns,
                putPoint);
        lvOneLevel.setAdapter(olAdapter);
        lvTwoLevel.setAdapter(tlAdapter);
    }

    private final class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.columnsSelect_tvComplete:
                    // Only a second-level click sets selectedColumnId, so completing requires a
                    // chosen child column with a positive id.
                    if (selectedColumnId > 0){
                        commitSelected();
                    }else{
                        Toast.makeText(getApplicationContext(),"请先选择栏目",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.columnsSelect_tvCancel:
                    finish();
                    break;
            }
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()){
                case R.id.columnsSelect_lvOneLevel:
                    // The position is kept so a later second-level click can fetch its parent from
                    // columns.
                    oldOneLevelSelItem = position;
                    ColumnInfo columnInfo = (ColumnInfo) parent
                            .getItemAtPosition(position);
                    tlAdapter.setOneLevelPoint(position);
                    if (columnInfo.getChildColumns() == null) {
                        tlAdapter.refreshData(nullColumns);
                    } else {
                        tlAdapter.refreshData(columnInfo.getChildColumns());
                    }
                    olAdapter.clickItem(position);
                    olAdapter.notifyDataSetChanged();
                    break;
                case R.id.columnsSelect_lvTwoLevel:
                    // Shows "parent  >  child". The span covers the two characters at the parent
                    // name's length plus 1 and plus 2; e.g. for a four-character parent name it
                    // covers indexes 5 and 6, a space and the '>'.
                    ColumnInfo olColumnInfo = columns.valueAt(oldOneLevelSelItem);
                    ColumnInfo tlColumnInfo = (ColumnInfo)parent.getItemAtPosition(position);
                    SpannableStringBuilder builder = new SpannableStringBuilder(olColumnInfo.getMenuname()+"  >  "+tlColumnInfo.getMenuname());
                    //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#1c1c1c"));
                    builder.setSpan(blueSpan, olColumnInfo.getMenuname().length()+1, olColumnInfo.getMenuname().length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvSelectOneLevel.setText(builder);
                    putPoint[0] = oldOneLevelSelItem;
                    putPoint[1] = position;
                    tlAdapter.notifyDataSetChanged();
                    selectedColumnId = tlColumnInfo.getColumnId();
                    selectedColumnName = tlColumnInfo.getMenuname();
                    break;
            }
        }
    }

    /**
     * The transfer call runs on a new thread and reports back through handler: message 0 on
     * success, 1 when it returns false or throws.
     */
    private void commitSelected(){
        if (mode == COLUMN_MODE_SELECT) {//选择栏目
            completeSelected();
        }else{//转移至某栏目
            new Thread(){
                @Override
                public void run() {
                    try {
                        boolean bool = columnService.trasnsferContentToColumn(bindId,selectedColumnId,0,columnsType);
                        if (bool){
                            handler.sendEmptyMessage(0);
                        }else{
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    /**
     * Returns result code 3 with the columnId and columnName extras. The success toast appears
     * only when a content id was passed in, that is, when bindId is not -1.
     */
    private void completeSelected(){
        if (bindId != -1){
            Toast.makeText(getApplicationContext(),"移动成功！",Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent();
        intent.putExtra("columnId", selectedColumnId);
        intent.putExtra("columnName", selectedColumnName);
        setResult(3, intent);
        finish();
    }

    /**
     * Created during activity construction on the main thread, so its messages run there, where
     * toasts and finish can be called.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    completeSelected();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(),"移动失败，请检查网络",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
