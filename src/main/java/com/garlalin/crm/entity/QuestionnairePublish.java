/*
 * Records one publication of a questionnaire: the questionnaire id in psqId, start and end dates,
 * and a system code. getSysflagName computes the system's display name on every call, from
 * sysflagCode through Cache.getItemName under the TCBJ_NOTICE_SYS key. Unlike Questionnaire, this
 * class carries no Jackson or form annotations.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * 调研问卷发布实体类
 */
public class QuestionnairePublish extends BaseEntity implements Serializable {
    
	private static final long serialVersionUID = 6913189999681572218L;
	
	private String id;
	private String psqId;	//问卷Id
    private Date startDate;	//开始日期
    private Date endDate;	//结束日期
    private String sysflagCode;	//系统代码
    
    
    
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

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getSysflagCode() {
		return sysflagCode;
	}
	
	public void setSysflagCode(String sysflagCode) {
		this.sysflagCode = sysflagCode;
	}
	
	public String getSysflagName() {
		return Cache.getItemName("TCBJ_NOTICE_SYS", getSysflagCode());
	}
}
