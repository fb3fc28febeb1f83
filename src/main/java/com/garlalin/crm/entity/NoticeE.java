/*
 * Holds one attachment row with a name, type, path, value and noticeId, and Notice keeps a list of
 * these. The five-argument constructor sets every field except id, which stays null until setId is
 * called.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;

import java.io.Serializable;

public class NoticeE extends BaseEntity implements Serializable{
	
	private static final long serialVersionUID = -4234759213597277838L;
	
	
	public NoticeE(){
		
	}
	/**
	 * The argument order is name, path, type, value, noticeId, which differs from the field
	 * declaration order below; swapping path and type still compiles because every argument is a
	 * String.
	 */
	public NoticeE(String enclosureName,String enclosurePath,String enclosureType,String enclosureValue,String noticeId){
		this.enclosureName=enclosureName;
		this.enclosurePath=enclosurePath;
		this.enclosureType=enclosureType;
		this.enclosureValue=enclosureValue;
		this.noticeId=noticeId;
	}
	
	@FM(name = "附件名称")
	private String enclosureName;
	
	@FM(name = "附件类型")
	private String enclosureType;
	
	@FM(name = "公告ID")
	private String noticeId;

	@FM(name = "附件路径")
	private String enclosurePath;
	
	@FM(name = "附件值")
	private String enclosureValue;
	
    @FM(name = "主键",hidden=true)
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnclosureName() {
		return enclosureName;
	}

	public void setEnclosureName(String enclosureName) {
		this.enclosureName = enclosureName;
	}

	public String getEnclosurePath() {
		return enclosurePath;
	}

	public void setEnclosurePath(String enclosurePath) {
		this.enclosurePath = enclosurePath;
	}

	public String getEnclosureType() {
		return enclosureType;
	}

	public void setEnclosureType(String enclosureType) {
		this.enclosureType = enclosureType;
	}

	public String getEnclosureValue() {
		return enclosureValue;
	}

	public void setEnclosureValue(String enclosureValue) {
		this.enclosureValue = enclosureValue;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	
}
