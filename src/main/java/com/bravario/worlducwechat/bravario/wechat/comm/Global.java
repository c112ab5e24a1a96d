/*
 * Holds app-wide constants and mutable static settings for the chat module: integer codes named
 * for requests, results and refresh events, string keys, server domain suffixes, cache and file
 * paths, default images, and a table from emoticon code to drawable resource. The only behaviour
 * is the static initialiser, which fills the emoticon table once when the class is first loaded.
 * The non-final fields are plain statics with no synchronisation, so any assignment to one changes
 * the value every reader in the process sees.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.bravario.worlducwechat.R;

/**
 * 功能：全局变量值，用于各种参数定义
 */
public class Global {
	/** 搜索  */
	public static final int FILE_REQUERY_CODE = 1;
	public static final int FILE_RESULT_CODE = 2;

	/** 圈子  */
	public static final int REQUERY_CODE = 1;
	/**
	 * Several codes in this group share values: 2 for START_CHATFROM_RESULT and
	 * DELETE_CONTENT_RESULTCODE, and 3 for SELECT_COLUMN_RESULT and REFRESH_COLUMNS_RESULTCODE.
	 * Code that switches on the raw number cannot tell those pairs apart and must rely on which
	 * request or screen the value came from. TAKE_PICTURE_REQUERY and SELECT_PHOTO_REQUERY repeat
	 * 4 and 5, but as request codes.
	 */
	public static final int SELECT_COLUMN_RESULT = 3;//选择栏目
	public static final int START_CHATFROM_RESULT = 2;//启动圈子聊天界面
	public static final int LIST_RESULTCODE = 11;//点击列表图标刷新
	public static final int ARTICLE_VIDEO_INFO_RESULTCODE = 12;
	public static final int REFRESH_COLUMNS_RESULTCODE = 3;//添加栏目刷
	public static final int REFRESH_CONTENT_RESULTCODE = 4;//添加主题刷新
	public static final int DELETE_CONTENT_RESULTCODE = 2;//删除主题刷新
	public static final int GET_ID_RESULTCODE = 5;//游客保持主题ID刷新
	public static final int BACKGROUND_RESULTCODE = 22;//设置背景
	public static final int PHOTOALBUMS_RESULTCODE = 23;//从相册添加图片
	public static final int TAKE_PICTURE_REQUERY = 4;//拍照
	public static final int SELECT_PHOTO_REQUERY = 5;//从相册选择

	/** 资源加载完成刷新 */
	public static final int NOT_CONNECT_NET_CODE = 98;//没有网络刷新ListView
	public static final int NET_EXCEPTION_CODE = 99;//网络异常刷新ListView

	/**
	 * UPDATE_SUCCESS_CODE and DELETE_SUCCESS_CODE are both 777, so a comparison against either
	 * constant matches both outcomes.
	 */
	public static final int UPDATE_SUCCESS_CODE = 777;//更新成功
	public static final int UPDATE_FAILED_CODE = 77;//更新失败
	public static final int SUBMIT_SUCCESS_CODE = 788;//发表成功
	public static final int SUBMIT_FAILED_CODE = 78;//发表失败
	public static final int DELETE_FAILED_CODE = 76;//删除失败
	public static final int DELETE_SUCCESS_CODE = 777;//删除成功
	public static final int NOT_PERMISSION = 1366;//没有权限
	public static final int DELETE_RESULT_CODE = 111;//删除成功
	public static final int UPDATE_CONTENT = 222;    //更新成功刷新列表

	// 加载刷新更多
	public static final int LOADING_ALL_COMPLETE = 1999;// 加载数据完毕--OK
	public static final int REFRESHING_COMPLETE = 1988;// 刷新完毕--OK
	public static final int REFRESHING_UI = 1990;// 刷新界面
	public static final int OPTYPE_EDIT = 3; // 编辑
	public static final int OPTYPE_DEL = 2; // 刪除

	public static final String ARGS_DATA = "args_data";

	// 文件处理参数
	public static final String FILE_PATH = "file_path";
	public static final String FILE_CHECX_BOX_STATE = "file_checx_box_state";


	/**
	 * These paths are non-final, so at runtime they hold whatever was last assigned rather than
	 * the values written here.
	 */
	public static String BRAVARIO_DIR = "";
	public static String BRAVARIO_USER_PATH = "";
	public static String APP_RESOURSE = "bravarioWeChat";
	public static String HOST_DOMAIN = "@campus.example";

	public static String WEB_ADDRESS = "http://www.campus.example";
	public static String CLASS_HOST_DOMAIN = "@class.campus.example";//聊天室地址
	public static String GROUP_HOST_DOMAIN = "@group.campus.example";//群聊室地址

	public static String DEFAULT_HEADIMG_PATH = "";
	/**
	 * These drawables stay null until some code assigns them, so readers must allow for null.
	 */
	public static Drawable DEFAULT_NULL_DRAWABLE = null;
	public static Drawable DEFAULT_HEADIMG_DRAWABLE = null;
	public static Drawable DEFAULT_SHOW_IMG = null;
	public static String DEFAULT_SHOWIMG_PATH = "";
	public static String IMGNAV_CACHE_PATH = "";
	public static String THUBNAV_CACHE_PATH = "";
	public static String DOWNLOAD_FILE_PATH = "";

	public static String SMALL_HEADIMG_PATH = "";
	public static String HD_HEADIMG_PATH = "";
	public static String FILE_TEMP_PATH = "";
	public static String DATA_TEMP_PATH = "";

	//移动开关
	public static boolean MOVEOPEN = false;

	/**
	 * Maps an emoticon code to a drawable resource id. It is non-final, so it keeps the table
	 * built below only until something reassigns it.
	 */
	public static SparseIntArray FACEMAP = null;

	static {
		// Keys are appended in strictly ascending order from 0x00 to 0x86, which lets
		// SparseIntArray.append add each one at the end instead of searching. That gives 135
		// entries, and because the keys are contiguous from zero, each key also equals its index.
		// Calling get with a code outside this range returns 0, SparseIntArray's default, which is
		// not a valid resource id.
		FACEMAP = new SparseIntArray();
		// Each hex key equals the number in its resource name; for example, 0x0a is 10 and maps to
		// face_10, and 0x64 is 100 and maps to face_100.
		FACEMAP.append(0x00, R.drawable.face_0);
		FACEMAP.append(0x01, R.drawable.face_1);
		FACEMAP.append(0x02, R.drawable.face_2);
		FACEMAP.append(0x03, R.drawable.face_3);
		FACEMAP.append(0x04, R.drawable.face_4);
		FACEMAP.append(0x05, R.drawable.face_5);
		FACEMAP.append(0x06, R.drawable.face_6);
		FACEMAP.append(0x07, R.drawable.face_7);
		FACEMAP.append(0x08, R.drawable.face_8);
		FACEMAP.append(0x09, R.drawable.face_9);
		FACEMAP.append(0x0a, R.drawable.face_10);
		FACEMAP.append(0x0b, R.drawable.face_11);
		FACEMAP.append(0x0c, R.drawable.face_12);
		FACEMAP.append(0x0d, R.drawable.face_13);
		FACEMAP.append(0x0e, R.drawable.face_14);
		FACEMAP.append(0x0f, R.drawable.face_15);
		FACEMAP.append(0x10, R.drawable.face_16);
		FACEMAP.append(0x11, R.drawable.face_17);
		FACEMAP.append(0x12, R.drawable.face_18);
		FACEMAP.append(0x13, R.drawable.face_19);
		FACEMAP.append(0x14, R.drawable.face_20);
		FACEMAP.append(0x15, R.drawable.face_21);
		FACEMAP.append(0x16, R.drawable.face_22);
		FACEMAP.append(0x17, R.drawable.face_23);
		FACEMAP.append(0x18, R.drawable.face_24);
		FACEMAP.append(0x19, R.drawable.face_25);
		FACEMAP.append(0x1a, R.drawable.face_26);
		FACEMAP.append(0x1b, R.drawable.face_27);
		FACEMAP.append(0x1c, R.drawable.face_28);
		FACEMAP.append(0x1d, R.drawable.face_29);
		FACEMAP.append(0x1e, R.drawable.face_30);
		FACEMAP.append(0x1f, R.drawable.face_31);
		FACEMAP.append(0x20, R.drawable.face_32);
		FACEMAP.append(0x21, R.drawable.face_33);
		FACEMAP.append(0x22, R.drawable.face_34);
		FACEMAP.append(0x23, R.drawable.face_35);
		FACEMAP.append(0x24, R.drawable.face_36);
		FACEMAP.append(0x25, R.drawable.face_37);
		FACEMAP.append(0x26, R.drawable.face_38);
		FACEMAP.append(0x27, R.drawable.face_39);
		FACEMAP.append(0x28, R.drawable.face_40);
		FACEMAP.append(0x29, R.drawable.face_41);
		FACEMAP.append(0x2a, R.drawable.face_42);
		FACEMAP.append(0x2b, R.drawable.face_43);
		FACEMAP.append(0x2c, R.drawable.face_44);
		FACEMAP.append(0x2d, R.drawable.face_45);
		FACEMAP.append(0x2e, R.drawable.face_46);
		FACEMAP.append(0x2f, R.drawable.face_47);
		FACEMAP.append(0x30, R.drawable.face_48);
		FACEMAP.append(0x31, R.drawable.face_49);
		FACEMAP.append(0x32, R.drawable.face_50);
		FACEMAP.append(0x33, R.drawable.face_51);
		FACEMAP.append(0x34, R.drawable.face_52);
		FACEMAP.append(0x35, R.drawable.face_53);
		FACEMAP.append(0x36, R.drawable.face_54);
		FACEMAP.append(0x37, R.drawable.face_55);
		FACEMAP.append(0x38, R.drawable.face_56);
		FACEMAP.append(0x39, R.drawable.face_57);
		FACEMAP.append(0x3a, R.drawable.face_58);
		FACEMAP.append(0x3b, R.drawable.face_59);
		FACEMAP.append(0x3c, R.drawable.face_60);
		FACEMAP.append(0x3d, R.drawable.face_61);
		FACEMAP.append(0x3e, R.drawable.face_62);
		FACEMAP.append(0x3f, R.drawable.face_63);
		FACEMAP.append(0x40, R.drawable.face_64);
		FACEMAP.append(0x41, R.drawable.face_65);
		FACEMAP.append(0x42, R.drawable.face_66);
		FACEMAP.append(0x43, R.drawable.face_67);
		FACEMAP.append(0x44, R.drawable.face_68);
		FACEMAP.append(0x45, R.drawable.face_69);
		FACEMAP.append(0x46, R.drawable.face_70);
		FACEMAP.append(0x47, R.drawable.face_71);
		FACEMAP.append(0x48, R.drawable.face_72);
		FACEMAP.append(0x49, R.drawable.face_73);
		FACEMAP.append(0x4a, R.drawable.face_74);
		FACEMAP.append(0x4b, R.drawable.face_75);
		FACEMAP.append(0x4c, R.drawable.face_76);
		FACEMAP.append(0x4d, R.drawable.face_77);
		FACEMAP.append(0x4e, R.drawable.face_78);
		FACEMAP.append(0x4f, R.drawable.face_79);
		FACEMAP.append(0x50, R.drawable.face_80);
		FACEMAP.append(0x51, R.drawable.face_81);
		FACEMAP.append(0x52, R.drawable.face_82);
		FACEMAP.append(0x53, R.drawable.face_83);
		FACEMAP.append(0x54, R.drawable.face_84);
		FACEMAP.append(0x55, R.drawable.face_85);
		FACEMAP.append(0x56, R.drawable.face_86);
		FACEMAP.append(0x57, R.drawable.face_87);
		FACEMAP.append(0x58, R.drawable.face_88);
		FACEMAP.append(0x59, R.drawable.face_89);
		FACEMAP.append(0x5a, R.drawable.face_90);
		FACEMAP.append(0x5b, R.drawable.face_91);
		FACEMAP.append(0x5c, R.drawable.face_92);
		FACEMAP.append(0x5d, R.drawable.face_93);
		FACEMAP.append(0x5e, R.drawable.face_94);
		FACEMAP.append(0x5f, R.drawable.face_95);
		FACEMAP.append(0x60, R.drawable.face_96);
		FACEMAP.append(0x61, R.drawable.face_97);
		FACEMAP.append(0x62, R.drawable.face_98);
		FACEMAP.append(0x63, R.drawable.face_99);
		FACEMAP.append(0x64, R.drawable.face_100);
		FACEMAP.append(0x65, R.drawable.face_101);
		FACEMAP.append(0x66, R.drawable.face_102);
		FACEMAP.append(0x67, R.drawable.face_103);
		FACEMAP.append(0x68, R.drawable.face_104);
		//新增表情
		FACEMAP.append(0x69, R.drawable.face105);
		// From 0x69 on, resource names have no underscore, but the key still matches the number:
		// 0x6a is 106 and maps to face106. A new entry must use the next key, 0x87, and be
		// appended last to keep the keys ascending.
		FACEMAP.append(0x6a, R.drawable.face106);
		FACEMAP.append(0x6b, R.drawable.face107);
		FACEMAP.append(0x6c, R.drawable.face108);
		FACEMAP.append(0x6d, R.drawable.face109);
		FACEMAP.append(0x6e, R.drawable.face110);
		FACEMAP.append(0x6f, R.drawable.face111);
		FACEMAP.append(0x70, R.drawable.face112);
		FACEMAP.append(0x71, R.drawable.face113);
		FACEMAP.append(0x72, R.drawable.face114);
		FACEMAP.append(0x73, R.drawable.face115);
		FACEMAP.append(0x74, R.drawable.face116);
		FACEMAP.append(0x75, R.drawable.face117);
		FACEMAP.append(0x76, R.drawable.face118);
		FACEMAP.append(0x77, R.drawable.face119);
		FACEMAP.append(0x78, R.drawable.face120);
		FACEMAP.append(0x79, R.drawable.face121);
		FACEMAP.append(0x7a, R.drawable.face122);
		FACEMAP.append(0x7b, R.drawable.face123);
		FACEMAP.append(0x7c, R.drawable.face124);
		FACEMAP.append(0x7d, R.drawable.face125);
		FACEMAP.append(0x7e, R.drawable.face126);
		FACEMAP.append(0x7f, R.drawable.face127);
		FACEMAP.append(0x80, R.drawable.face128);
		FACEMAP.append(0x81, R.drawable.face129);
		FACEMAP.append(0x82, R.drawable.face130);
		FACEMAP.append(0x83, R.drawable.face131);
		FACEMAP.append(0x84, R.drawable.face132);
		FACEMAP.append(0x85, R.drawable.face133);
		// This last key, 0x86, is 134, so the table covers codes 0 through 134.
		FACEMAP.append(0x86, R.drawable.face134);


	}

}
