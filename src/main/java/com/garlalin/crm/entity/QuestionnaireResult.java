/*
 * Holds one user's reply to a questionnaire: the questionnaire id in psqId, the user id, the
 * fill-in date, an isFilled flag kept as a string, and the list of QuestionnaireResultDetail
 * answers. Apart from the answer list, it is plain storage with getters and setters.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 调研问卷回复实体类
 */
public class QuestionnaireResult extends BaseEntity implements Serializable {
    
	private static final long serialVersionUID = 7056027691596623895L;

	private String id;
	private String psqId;
    private String userId;
    private Date fillinDate;	//填写日期
    private String isFilled;
    
    private List<QuestionnaireResultDetail> questionnaireResultDetails;
    
    
    
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getFillinDate() {
		return fillinDate;
	}

	public void setFillinDate(Date fillinDate) {
		this.fillinDate = fillinDate;
	}

	public String getIsFilled() {
		return isFilled;
	}

	public void setIsFilled(String isFilled) {
		this.isFilled = isFilled;
	}

	public String getPsqId() {
		return psqId;
	}

	public void setPsqId(String psqId) {
		this.psqId = psqId;
	}

	/**
	 * Creates the list lazily, so callers can add answers without a null check. After
	 * setQuestionnaireResultDetails(null), the next call replaces the list with a fresh empty one.
	 */
	public List<QuestionnaireResultDetail> getQuestionnaireResultDetails() {
        if(questionnaireResultDetails == null) {
        	questionnaireResultDetails = new ArrayList<QuestionnaireResultDetail>();
        }
        return questionnaireResultDetails;
    }

	public void setQuestionnaireResultDetails(
			List<QuestionnaireResultDetail> questionnaireResultDetails) {
		this.questionnaireResultDetails = questionnaireResultDetails;
	}
    
}
