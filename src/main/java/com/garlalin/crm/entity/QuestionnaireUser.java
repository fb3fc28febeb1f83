/*
 * Pairs one user id with one questionnaire id under its own id, recording a user surveyed by a
 * questionnaire. It holds no derived values and makes no Cache lookups.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * 调研问卷调查用户实体类
 */
public class QuestionnaireUser extends BaseEntity implements Serializable {
    
	private static final long serialVersionUID = -4746195671360310652L;
	
	private String id;
	
	private String psqId;	//问卷Id
	private String userId;	//用户Id
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPsqId() {
		return psqId;
	}
	public void setPsqId(String psqId) {
		this.psqId = psqId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
    
}
