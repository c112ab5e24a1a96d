/*
 * Lets the user add, rename, delete and drag-reorder one level of columns, working directly on the
 * map held in ColumnsPopupWindow.nowModifyColumns. Each edit starts a background thread that calls
 * ColumnService, then reports back to the main-thread handler with a message code; the handler
 * shows a toast and redraws the list. The map is keyed by each column's sort value, so add, delete
 * and reorder all find and place entries by getSort(). A drag rewrites sort keys at once after
 * snapshotting the map, and that snapshot is restored if the server rejects the new order.
 */
package com.bravario.worlducwechat.bravario.wechat.base.columns;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;
import com.bravario.worlducwechat.bravario.wechat.view.EditFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.dslistview.DragSortListView;

public class ColumnsManagerActivity extends Activity {
    private DragSortListView lvDragSort;
    private ColumnsManagerListAdapter cmAdapter;
    private LinearLayout llAddColumns;
    private LoadingDialog loadingDialog;
    private TextView tvComplete;
    private TextView tvTitle;
    /**
     * Chooses the titles: 0 means first level, and any other value, including the default -1, is
     * treated as second level.
     */
    private int nowOpLevel = -1;// 0-一级栏目修改，1-二级栏目修改
    /**
     * Passed unchanged to ColumnService.addColumn; -1 when the intent carries no value.
     */
    private int columnsType = -1;
    /**
     * Parent sent with each new column; 0 when the intent carries none.
     */
    private int parentId = 0;// 参数二级栏目
    /**
     * Copy of every column, cloned one by one at the start of each drag, which cancelSort swaps in
     * to undo a rejected order.
     */
    private SparseArray<ColumnInfo> cloneColumns;
    /**
     * Same map object as ColumnsPopupWindow.nowModifyColumns and the adapter's data, so edits here
     * show in both. Each key must equal its value's getSort(), because every removal looks entries
     * up by that value.
     */
    private SparseArray<ColumnInfo> columnInfos;
    private ColumnService columnService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.columns_activity_manager);
        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

        nowOpLevel = getIntent().getIntExtra("opLevel", -1);
        columnsType = getIntent().getIntExtra("columnsType", -1);
        parentId = getIntent().getIntExtra("parentId", 0);
        columnService = new ColumnService();

        lvDragSort = (DragSortListView) findViewById(R.id.columnsManager_lvDragSort);
        tvComplete = (TextView) findViewById(R.id.columnsManager_tvComplete);
        tvTitle = (TextView) findViewById(R.id.columnsManager_tvTitle);
        llAddColumns = (LinearLayout) findViewById(R.id.columnsManager_llAddColumns);

        if (nowOpLevel == 0) {// 一级栏目修改
            tvTitle.setText("一级栏目管理");
        } else {
            tvTitle.setText("二级栏目管理");
        }

        tvComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 添加栏目
        llAddColumns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditFormDialog efDialog = new EditFormDialog(ColumnsManagerActivity.this);
                efDialog.show();
                if (nowOpLevel == 0)
                    efDialog.setFormTitle("新建一级栏目");
                else
                    efDialog.setFormTitle("新建二级栏目");
                // The text goes to addColumn as entered, and the dialog closes at once, before the
                // server answers.
                efDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addColumn(efDialog.getContent());
                        efDialog.dismiss();
                    }
                });

            }
        });

        // Uses the popup's live map rather than a copy, so the adapter and the popup see every
        // change made here.
        columnInfos = ColumnsPopupWindow.nowModifyColumns;

        cmAdapter = new ColumnsManagerListAdapter(this, columnInfos);
        lvDragSort.setAdapter(cmAdapter);
        lvDragSort.setDropListener(onDrop);
        lvDragSort.setRemoveListener(onRemove);
        lvDragSort.setOnItemClickListener(new ListviewOnItemClickListener());
    }

    // 添加栏目
    private void addColumn(final String content) {
        // Runs the network call off the main thread. On success the append is posted before
        // message 0 is sent, and both go through the same handler queue, so the map changes on the
        // main thread before the list redraws. A null result and an exception both give message 1.
        new Thread() {
            public void run() {
                try {
                    final ColumnInfo newColumn = columnService.addColumn(parentId, content, columnsType);
                    if (newColumn != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                // SparseArray.append uses the new column's sort as key; if that
                                // key is not above every existing key it falls back to an ordered
                                // insert.
                                columnInfos.append(newColumn.getSort(), newColumn);
                            }
                        });
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            };
        }.start();
    }

    // 修改栏目名称
    private void alterColumn(final String menuName, final ColumnInfo alterColumn) {
        // The ColumnInfo's name changes only after the server accepts it, and message 0 then
        // redraws the row; a false result or an exception gives message 2 and keeps the old name.
        new Thread() {
            public void run() {
                try {
                    boolean flag = columnService.alterColumnName(alterColumn.getColumnId(), menuName);
                    if (flag) {
                        alterColumn.setMenuname(menuName);
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            };
        }.start();
    }

    // 删除栏目
    private void deleteColumns(final ColumnInfo column) {
        new Thread() {
            public void run() {
                try {
                    // Removal uses the column's current sort as key and is posted to the main
                    // thread ahead of message 3, so the row is gone before the redraw; failure
                    // leaves the map untouched and sends message 4.
                    boolean flag = columnService.deleteColumn(column.getColumnId());
                    if (flag) {
                        handler.post(new Runnable() {
                            public void run() {
                                columnInfos.remove(column.getSort());
                            }
                        });
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                }

            }
        }.start();
    }

    // 修改栏目序号
    private void sortColumns() {
        new Thread() {
            public void run() {
                try {
                    // Builds the column ids in ascending key order, comma separated; e.g. ids 7,
                    // 3, 9 under keys 1, 2, 3 give "7,3,9". The trailing comma is cut on the last
                    // pass, so an empty map sends an empty string.
                    String sorts = "";
                    for (int i = 0; i < columnInfos.size(); i++) {
                        sorts += columnInfos.valueAt(i).getColumnId() + ",";
                        if (i == columnInfos.size() - 1) {
                            sorts = sorts.substring(0, sorts.length() - 1);
                        }
                    }

                    // 5 keeps the new order; 6 makes the handler restore the snapshot taken at the
                    // drop.
                    boolean flag = columnService.sortColumns(sorts);
                    if (flag) {
                        handler.sendEmptyMessage(5);
                    } else {
                        handler.sendEmptyMessage(6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }

            }
        }.start();
    }

    @Override
    public void finish() {
        // Set in finish itself, so the caller gets result 3 whether the user tapped the complete
        // button or left another way that calls finish.
        setResult(3);
        super.finish();
    }

    // 拖动排序监听
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // A new loading dialog for each drop; handler messages 5 and 6 dismiss it once the
            // server answers.
            loadingDialog = new LoadingDialog(ColumnsManagerActivity.this);
            loadingDialog.show();
            loadingDialog.setMsg("正在排序中...");
            // Snapshot taken before any key changes, so cancelSort can put back both the order and
            // the old sort values.
            cloneColumns = new SparseArray<ColumnInfo>();
            for (int i = 0; i < columnInfos.size(); i++) {
                ColumnInfo cloneObj = null;
                try {
                    cloneObj = (ColumnInfo) columnInfos.valueAt(i).clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                cloneColumns.append(cloneObj.getSort(), cloneObj);
            }

            // from and to are list positions, and they match index order in the map because
            // valueAt walks keys in ascending order.
            ColumnInfo sortColumn = columnInfos.valueAt(from);
            int key;
            // Moving to the top gives the item one less than the smallest key; e.g. keys 1,2,3
            // with from=2 give the dragged column key 0, for keys 0,1,2 with it first.
            if (to == 0) {// 拖动至首行
                key = columnInfos.keyAt(0);
                columnInfos.remove(sortColumn.getSort());
                sortColumn.setSort(key - 1);
                columnInfos.append(sortColumn.getSort(), sortColumn);
            } else if (to == columnInfos.size() - 1) {// 拖动至尾行
                key = columnInfos.keyAt(columnInfos.size() - 1);
                columnInfos.remove(sortColumn.getSort());
                sortColumn.setSort(key + 1);
                columnInfos.append(sortColumn.getSort(), sortColumn);
            } else {
                // The item lands before the column now at to+1 when moved down, before the one at
                // to when moved up. Every column from there onward shifts up by one, walking from
                // the end so a shifted key never lands on a key not yet moved. E.g. keys 1,2,3,4
                // with from=0, to=1 shift 3,4 to 4,5 and the dragged item takes key 3.
                int at = from < to ? to + 1 : to;
                key = columnInfos.keyAt(at);
                // 修改其他项目sort
                for (int i = columnInfos.size() - 1; i >= at; i--) {
                    ColumnInfo afterColumn = columnInfos.valueAt(i);
                    columnInfos.remove(afterColumn.getSort());
                    afterColumn.setSort(afterColumn.getSort() + 1);
                    columnInfos.append(afterColumn.getSort(), afterColumn);
                }
                // When the item moves up it lies inside the shifted range, so its sort here is
                // already the shifted one; e.g. keys 1,2,3,4 with from=3, to=1 shift 2,3,4 to
                // 3,4,5, and the dragged item goes from 5 to 2.
                columnInfos.remove(sortColumn.getSort());
                sortColumn.setSort(key);
                columnInfos.append(sortColumn.getSort(), sortColumn);
            }
            // The map already shows the new order when the server call starts; only a failure
            // reverts it.
            sortColumns();
        }
    };

    // 恢复排序，数据重置
    private void cancelSort() {
        // Swaps the drop-time snapshot into this screen, the popup's shared field and the adapter;
        // refreshData alone does not redraw, so the notify follows.
        columnInfos = cloneColumns;
        ColumnsPopupWindow.nowModifyColumns = cloneColumns;
        cmAdapter.refreshData(columnInfos);
        cmAdapter.notifyDataSetChanged();
    }

    // 删除监听
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(final int which) {
            // which is a list position that is read from the map only on confirm, so the column
            // deleted is the one at that position at confirm time.
            final MessageFormDialog msgFormDialog = new MessageFormDialog(ColumnsManagerActivity.this);
            msgFormDialog.show();
            msgFormDialog.setFormMessage("确定删除栏目？");
            msgFormDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColumnInfo columnInfo = columnInfos.valueAt(which);
                    deleteColumns(columnInfo);
                    msgFormDialog.dismiss();
                }
            });
            msgFormDialog.setOnBtnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves the map as it was and sends message 0, so the list redraws
                    // from it.
                    handler.sendEmptyMessage(0);
                    msgFormDialog.dismiss();
                }
            });
        }
    };

    // 栏目管理点击监听
    private final class ListviewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // position indexes the map in key order, the same order the adapter draws rows in.
            final ColumnInfo columnInfo = columnInfos.valueAt(position);
            final EditFormDialog efDialog = new EditFormDialog(ColumnsManagerActivity.this);
            efDialog.show();
            efDialog.setFormTitle("编辑栏目名称");
            efDialog.setContent(columnInfo.getMenuname());
            efDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or spaces-only text shows a toast and keeps the dialog open; otherwise
                    // the untrimmed text is sent.
                    if (efDialog.getContent().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        alterColumn(efDialog.getContent(), columnInfo);
                        efDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Created with the activity on the main thread, so messages and runnables posted from the
     * worker threads run there, in the order they were sent. Codes: 0 redraw, 1 create failed, 2
     * rename failed, 3 deleted, 4 delete failed, 5 sorted, 6 sort failed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 数据刷新
                    cmAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    Toast.makeText(ColumnsManagerActivity.this, "创建失败，请检查网络", Toast.LENGTH_SHORT).show();
                    cmAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(ColumnsManagerActivity.this, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
                    cmAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    Toast.makeText(ColumnsManagerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    cmAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    Toast.makeText(ColumnsManagerActivity.this, "删除失败，请检查此栏目下是否有二级栏目或文章", Toast.LENGTH_SHORT).show();
                    cmAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    loadingDialog.dismiss();
                    Toast.makeText(ColumnsManagerActivity.this, "移动成功", Toast.LENGTH_SHORT).show();
                    cmAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    // Restores the pre-drop snapshot before dismissing; this branch redraws
                    // through cancelSort rather than through its own notify.
                    cancelSort();
                    loadingDialog.dismiss();
                    Toast.makeText(ColumnsManagerActivity.this, "移动失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

}
