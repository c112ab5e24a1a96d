/*
 * Holds one row of a file picker: the file, an optional display text, whether it is a folder or a
 * file, and whether it is selected.
 */
package com.bravario.worlducwechat.bravario.wechat.base;

import java.io.File;

/**
 * 文件选择列表中的一项
 */
public class FilePathInfo {
	// 对应的文件或目录
	private File file;
	// 显示的提示文字（如“返回上一层...”），为空时显示文件名
	private String info;
	// 0.目录  1.文件
	private int type;
	// 是否被选中
	private boolean selectFlag;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getType() {
		return type;
	}

	/**
	 * The values 0 for a folder and 1 for a file are the convention; other values are stored
	 * without checks.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}
}
