/*
 * Holds one member's point balances as three value-and-name pairs, A, B and C, keyed by an id and
 * a member number; every accessor only reads or writes its own field.
 */
package com.garlalin.crm.view;

import java.io.Serializable;

/**
 * A member's point balances by kind.
 */
public class MemberPointsNew implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String memberNum;
	/**
	 * Point values are strings, so any sum or comparison needs the caller to parse them first, and
	 * each stays null until set.
	 */
	private String pointA;
	/**
	 * Each Name field labels the value beside it; nothing here ties the two together.
	 */
	private String pointAName;
	private String pointB;
	private String pointBName;
	private String pointC;
	private String pointCName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	public String getPointA() {
		return pointA;
	}

	public void setPointA(String pointA) {
		this.pointA = pointA;
	}

	public String getPointAName() {
		return pointAName;
	}

	public void setPointAName(String pointAName) {
		this.pointAName = pointAName;
	}

	public String getPointB() {
		return pointB;
	}

	public void setPointB(String pointB) {
		this.pointB = pointB;
	}

	public String getPointBName() {
		return pointBName;
	}

	public void setPointBName(String pointBName) {
		this.pointBName = pointBName;
	}

	public String getPointC() {
		return pointC;
	}

	public void setPointC(String pointC) {
		this.pointC = pointC;
	}

	public String getPointCName() {
		return pointCName;
	}

	public void setPointCName(String pointCName) {
		this.pointCName = pointCName;
	}
}
