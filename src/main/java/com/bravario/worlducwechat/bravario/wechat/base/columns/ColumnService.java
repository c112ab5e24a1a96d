/*
 * Client for the column read and write endpoints. Each method posts form pairs through
 * NetUtils.postRequest and parses the reply into CommonData. It then either builds ColumnInfo
 * objects from the data field or returns whether the flag equals "1". The two read methods return
 * top-level columns keyed by a generated sort value in a SparseArray, and each parent holds its
 * children in a nested SparseArray. Network and JSON failures reach the caller as thrown
 * exceptions.
 */
package com.bravario.worlducwechat.bravario.wechat.base.columns;

import android.util.SparseArray;

import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 栏目网络层 即对栏目对象增删改查，获取数据集合的操作在此.
 * 
 */
public class ColumnService {

	/**
	 * 获取我的栏目信息，包括子栏目
	 * 
	 * @return 返回栏目信息
	 */
	public SparseArray<ColumnInfo> getColumnInfos(int type) throws Exception {
		String url = "http://api.schoolapp.example/mobileAPI/Read/Columns.ashx";
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();//用来存放参数键对
		list.add(new BasicNameValuePair("op", "columns_my_columns"));
		list.add(new BasicNameValuePair("type", String.valueOf(type)));
		// The session token and client values from NetUtils identify the caller for "my" columns.
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

		String date = NetUtils.postRequest(url, list, null);
		//获得后台返回的json
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		// The data field is itself a JSON object; its "Columns" value is read as text and parsed
		// into an array.
		JSONObject dataObj = new JSONObject(customer.getData());
		JSONArray jColumns = new JSONArray(dataObj.getString("Columns"));

		SparseArray<ColumnInfo> columnInfos = new SparseArray<ColumnInfo>();
		// Sort keys are generated, not taken from the server. Ordinary columns get -200, -199, and
		// so on, in reply order, and columns whose sort is -1 get 9999, 10000, and so on. Because
		// SparseArray keeps its keys in ascending order, reply order is kept but the -1 columns
		// move to the end. For example, server sorts 3, -1, 5 become keys -200, 9999, -199, so the
		// order is first, third, second.
		int sortDefault = -200;
		int sortFix = 9999;
		//jColumns是后台返回的json文件
		for (int i = 0; i < jColumns.length(); i++) {
			JSONObject obData = jColumns.getJSONObject(i);
			ColumnInfo cInfo = new ColumnInfo();
			int columnId = obData.getInt("id");
			cInfo.setColumnId(columnId);
			int classify = obData.getInt("classify");
			cInfo.setColumnClass(classify);
			cInfo.setType(obData.getInt("type"));
			cInfo.setMenuname(obData.getString("menuname"));

			// The server's own sort value matters here only in whether it equals -1.
			int sort = obData.getInt("sort");// sort为-1的栏目排到末尾
			if (sort == -1) {
				sort = sortFix;
				sortFix++;
			} else {
				sort = sortDefault;
				sortDefault++;
			}
			cInfo.setSort(sort);
			cInfo.setContentCount(obData.getInt("count"));

			cInfo.setColumnLevel(0);
			cInfo.setParentId(0);
			// The keys are not always appended in ascending order (for example, 9999 then -199);
			// SparseArray.append then inserts in sorted position instead of appending.
			columnInfos.append(cInfo.getSort(), cInfo);

			// 处理子栏目
			JSONArray childrenColumns = obData.getJSONArray("children");
			int childCount = childrenColumns.length();
			if (childCount > 0) {
				SparseArray<ColumnInfo> childColumns = new SparseArray<ColumnInfo>();
				// Child keys are 0, 1, 2, and so on, in reply order, and the children's own sort
				// values are ignored.
				int childSortFix = 0;
				for (int j = 0; j < childCount; j++) {
					JSONObject chilData = childrenColumns.getJSONObject(j);
					ColumnInfo childcInfo = new ColumnInfo();
					childcInfo.setColumnId(chilData.getInt("id"));
					childcInfo.setType(chilData.getInt("type"));
					// Children take the parent's classify value and the parent's id as parentId.
					childcInfo.setColumnClass(classify);
					childcInfo.setMenuname(chilData.getString("menuname"));

					sort = childSortFix;
					childSortFix++;
					childcInfo.setSort(sort);
					childcInfo.setContentCount(chilData.getInt("count"));

					childcInfo.setColumnLevel(1);
					childcInfo.setParentId(columnId);
					childColumns.append(childcInfo.getSort(), childcInfo);
				}

				// The child count and child map are set only when at least one child exists;
				// otherwise ColumnInfo keeps its defaults.
				cInfo.setChildrenCount(childCount);
				cInfo.setChildColumns(childColumns);
			}
		}
		// 返回栏目数据集合
		return columnInfos;
	}

	/**
	 * 获取除了自己之外的其他人的栏目信息，包括子栏目
	 * 
	 * @return 返回栏目信息
	 */
	public SparseArray<ColumnInfo> getOther_ColumnInfos(int type, int userId)
			throws Exception {

		// The parsing below matches getColumnInfos; this request differs in its op and in sending
		// uid instead of the token and client pair.
		String url = "http://api.schoolapp.example/mobileAPI/Read/Columns.ashx";
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "columns_user_columns"));
		list.add(new BasicNameValuePair("type", String.valueOf(type)));
		list.add(new BasicNameValuePair("uid", String.valueOf(userId)));

		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		JSONArray jColumns = new JSONArray(dataObj.getString("Columns"));

		SparseArray<ColumnInfo> columnInfos = new SparseArray<ColumnInfo>();
		int sortDefault = -200;
		int sortFix = 9999;

		for (int i = 0; i < jColumns.length(); i++) {
			JSONObject obData = jColumns.getJSONObject(i);
			ColumnInfo cInfo = new ColumnInfo();
			int columnId = obData.getInt("id");
			cInfo.setColumnId(columnId);
			int classify = obData.getInt("classify");
			cInfo.setColumnClass(classify);
			cInfo.setType(obData.getInt("type"));
			cInfo.setMenuname(obData.getString("menuname"));

			int sort = obData.getInt("sort");// sort为-1的栏目排到末尾
			if (sort == -1) {
				sort = sortFix;
				sortFix++;
			} else {
				sort = sortDefault;
				sortDefault++;
			}
			cInfo.setSort(sort);
			cInfo.setContentCount(obData.getInt("count"));

			cInfo.setColumnLevel(0);
			cInfo.setParentId(0);
			columnInfos.append(cInfo.getSort(), cInfo);

			// 处理子栏目
			JSONArray childrenColumns = obData.getJSONArray("children");
			int childCount = childrenColumns.length();
			if (childCount > 0) {
				SparseArray<ColumnInfo> childColumns = new SparseArray<ColumnInfo>();
				int childSortFix = 0;
				for (int j = 0; j < childCount; j++) {
					JSONObject chilData = childrenColumns.getJSONObject(j);
					ColumnInfo childcInfo = new ColumnInfo();
					childcInfo.setColumnId(chilData.getInt("id"));
					childcInfo.setType(chilData.getInt("type"));
					childcInfo.setColumnClass(classify);
					childcInfo.setMenuname(chilData.getString("menuname"));

					sort = childSortFix;
					childSortFix++;
					childcInfo.setSort(sort);
					childcInfo.setContentCount(chilData.getInt("count"));

					childcInfo.setColumnLevel(1);
					childcInfo.setParentId(columnId);
					childColumns.append(childcInfo.getSort(), childcInfo);
				}

				cInfo.setChildrenCount(childCount);
				cInfo.setChildColumns(childColumns);
			}
		}
		return columnInfos;
	}

	/**
	 * 删除栏目（由Id标识）
	 */
	public boolean deleteColumn(int columnId) throws Exception {
		String url = "http://api.schoolapp.example/mobileAPI/Write/Columns.ashx";
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "columns_delete"));
		list.add(new BasicNameValuePair("id", String.valueOf(columnId)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		// Returns false when the reply parses to null or its flag is anything other than "1".
		return customer != null && customer.getFlag().equals("1");
	}

	/**
	 * 更改栏目名称
	 * 
	 */
	public boolean alterColumnName(int columnId, String newName)
			throws Exception {
		String url = "http://api.schoolapp.example/mobileAPI/Write/Columns.ashx";
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "alter_column_name"));
		list.add(new BasicNameValuePair("id", String.valueOf(columnId)));
		list.add(new BasicNameValuePair("columnname", newName));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}

	/**
	 * Static, so the counter is shared by every instance and lowered on each add. New columns get
	 * -9900, -9901, and so on, placing them below the fetched columns' -200 band, with the newest
	 * lowest.
	 */
	private static int addSortDefault = -9900;

	/**
	 * 添加个栏目
	 * 
	 */
	public ColumnInfo addColumn(int parentId, String columnName, int columnType)
			throws Exception {
		// Stays null when the server does not return flag "1".
		ColumnInfo columnInfo = null; //栏目信息默认为空
		String url = "http://api.schoolapp.example/mobileAPI/Write/Columns.ashx";
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "add_column"));
		list.add(new BasicNameValuePair("parentid", String.valueOf(parentId)));
		list.add(new BasicNameValuePair("columnname", String.valueOf(columnName)));
		list.add(new BasicNameValuePair("columntype", String.valueOf(columnType)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		if (customer != null && customer.getFlag().equals("1")) {
			// On success the data field describes the created column; its type is read from
			// "menutype".
			JSONObject obData = new JSONObject(customer.getData());

			columnInfo = new ColumnInfo();
			columnInfo.setColumnId(obData.getInt("id"));
			// The column class is fixed at 1 and the content count at 0 for a newly added column.
			columnInfo.setColumnClass(1);
			columnInfo.setType(obData.getInt("menutype"));
			columnInfo.setMenuname(obData.getString("menuname"));

			columnInfo.setSort(addSortDefault);
			addSortDefault--;
			columnInfo.setContentCount(0);

			// A positive parentId makes the column a level 1 child; 0 or a negative value makes it
			// top-level.
			if (parentId > 0) {
				columnInfo.setColumnLevel(1);
			} else {
				columnInfo.setColumnLevel(0);
			}
			columnInfo.setParentId(parentId);
		}

		return columnInfo;
	}

	/**
	 * 更新栏目，其实只是更新栏目的排序
	 */
	public boolean sortColumns(String sortColumnIds) throws Exception {
		String url = "http://api.schoolapp.example/mobileAPI/Write/Columns.ashx";
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "columns_sort"));
		// sortColumnIds is sent unchanged, so its format is set by the caller.
		list.add(new BasicNameValuePair("columnids", sortColumnIds));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}

	/**
	 * 操作栏目内容，把一项内容从本栏目移动到另一栏目
	 * 
	 */
	public boolean trasnsferContentToColumn(int bindId, int sid, int cid, int type)
			throws Exception {
		String url = "http://api.schoolapp.example/mobileAPI/Write/Columns.ashx";
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "item_move"));
		// bindId is sent as itemid; sid, cid and type are passed through as given.
		list.add(new BasicNameValuePair("itemid", String.valueOf(bindId)));
		list.add(new BasicNameValuePair("sid", String.valueOf(sid)));
		list.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		list.add(new BasicNameValuePair("columntype", String.valueOf(type)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}
}
