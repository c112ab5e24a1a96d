package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相册模块在各界面之间共享的选择
 */
public class ImageBuffer {
	/** 准备上传的本地照片（选图界面勾选，上传界面读取，相册页显示为"最近上传"后清空） */
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
	/** 一次最多可选的张数 */
	public static int selectableNum = 9;
	/** 批量管理中勾选的照片 {photoid, imgurl, ischeck} */
	public static List<Map<String, Object>> moveSelectImage = new ArrayList<Map<String, Object>>();
}
