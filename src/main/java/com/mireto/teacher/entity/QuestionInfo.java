/*
 * Question entity for homework selection, extending QueModel with scope, type, a check flag,
 * options, answer items and a point value. ExamQuestionChooseAdapter toggles check and writes
 * point on the same instances it displays. getScope_type turns scope into a label, and
 * getAnswerItemVoList returns the items ordered by itemIndex.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @rmexplain:作业选题实体类
 */

public class QuestionInfo extends QueModel implements Serializable {

	private static final long serialVersionUID = 3706823388495662222L;
	private String id;
	/**
	 * Defaults to 3, whose label is the public-bank text in getScope_type; type defaults to 0.
	 */
	private int scope = 3;
	private int type = 0;
	private String typeName;
	private boolean check;
	private String options;
	private List<AnswerItem> answerItemVoList;
	private int point;
	private String updateDate;
	private String createDate;
	private String solution;
	public int getScope() {
		return scope;
	}

	/**
	 * Scope values 1, 2 and 3 each get their own label. Any other value, such as 0 or 5, keeps the
	 * default "全部".
	 */
	public String getScope_type(){
		String result="全部";
		switch (scope){
			case 1:
				result="个人题库";
				break;
			case 2:
				result="教师校内共享题库";
				break;
			case 3:
				result="公共题库（及公共分享）";
				break;
		}
		return result;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
	public String getOptions() {
		return options;
	}

	public String getId() {
		return id;
	}

	/**
	 * Sorts the stored list in place by itemIndex, ascending, on every call. Callers share that
	 * sorted order. A null list is returned as null without sorting.
	 */
	public List<AnswerItem> getAnswerItemVoList() {
		if (answerItemVoList == null) {
			return null;
		}
		Collections.sort(answerItemVoList, new Comparator() {
			@Override
			public int compare(Object o, Object t1) {
				AnswerItem p1 = (AnswerItem) o;
				AnswerItem p2 = (AnswerItem) t1;
				// Orders by index difference; items with equal indices keep their relative order
				// because Collections.sort is stable.
				return p1.getItemIndex() - p2.getItemIndex();
			}
		});
		return answerItemVoList;
	}

	public int getPoint() {
		return point;
	}

	/**
	 * The adapter's score watcher calls this with each whole number typed into the row.
	 */
	public void setPoint(int point) {
		this.point = point;
	}
}
