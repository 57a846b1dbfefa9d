package com.tormedex.bean;

import java.io.Serializable;

/**
 * 章节信息
 */
public class CatelogInfo implements Serializable {

	/** 章节名 */
	public String catelogname;
	/** 章节正文 */
	public String content;
	/** 从哪里打开 */
	public String openFrom;
}
