/*
 * Holds shared int constants: paper types, question types numbered 1 to 6, negative result codes
 * for a collect request, and two further request codes.
 */
package com.bravario.worlducwechat.bravario.util;

/**
 * 常量工具类
 */
public class ComentUtils {
	//试卷类型
	public static final int PAPER_TYPE_EXAM = 0;        //试卷是考试
	public static final int PAPER_TYPE_TEST = 1;		//试卷是作业或测验
	
	//试题类型
	public static final int QUESTION_TYPE_DANXIANG = 1;	  //单项选择题
	public static final int QUESTION_TYPE_DUOXIANG = 2;	  //多项选择题
	public static final int QUESTION_TYPE_BUDINGXIANG = 3;//不定项选择题
	public static final int QUESTION_TYPE_PANDUAN = 4;	  //判断题
	public static final int QUESTION_TYPE_TIANKONG = 5;	  //填空题
	public static final int QUESTION_TYPE_ZHUGUANG = 6;	  //主观题
	
	/**
	 * The three collect codes are negative and distinct from one another.
	 */
	public static final int PAPER_COLLECT_EXIST = -1; //切片已经收藏
	public static final int PAPER_COLLECT_SELF = -2;   //自己的切片不能收藏
	public static final int PAPER_COLLECT_NOTAUTHORITY = -3; //没有权限收藏
	
	public static final int GET_PAPER = 15;
	
	public static final int GET_SELECTION = 11;
	
}
