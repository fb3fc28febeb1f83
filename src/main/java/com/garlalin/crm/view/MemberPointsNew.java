package com.garlalin.crm.view;

import java.io.Serializable;

public class MemberPointsNew implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String memberNum;
	private String pointA;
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

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	public void setPointA(String pointA) {
		this.pointA = pointA;
	}

	public void setPointAName(String pointAName) {
		this.pointAName = pointAName;
	}

	public void setPointB(String pointB) {
		this.pointB = pointB;
	}

	public void setPointBName(String pointBName) {
		this.pointBName = pointBName;
	}

	public void setPointC(String pointC) {
		this.pointC = pointC;
	}

	public void setPointCName(String pointCName) {
		this.pointCName = pointCName;
	}
}
