/*
 * Serializable answer option of a question: content, an itemIndex that QuestionInfo sorts by, a
 * type, a nullable correctness flag and a checked flag.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

public class AnswerItem implements Serializable{
	private static final long serialVersionUID = -5217259567711495957L;
	private String id;
	private int itemIndex;
	private String itemContent;
	private Boolean ifRight;
	private int type;
	private boolean check;

	public AnswerItem() {
		super();
	}

	/**
	 * Sets content and type only; itemIndex stays 0 until setItemIndex is called.
	 */
	public AnswerItem(String itemContent,int type) {
		super();
		this.itemIndex = itemIndex;
		this.itemContent = itemContent;
		this.type=type;
	}

	public String getId() {
		return id;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public String getItemContent() {
		return itemContent;
	}

	/**
	 * A null ifRight reads as false, so an option with unknown correctness counts as not right.
	 */
	public boolean isIfRight() {
		return ifRight !=null?ifRight:false;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public void setItemContent(String itemContent) {
		this.itemContent = itemContent;
	}

	public void setIfRight(Boolean ifRight) {
		this.ifRight = ifRight;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
