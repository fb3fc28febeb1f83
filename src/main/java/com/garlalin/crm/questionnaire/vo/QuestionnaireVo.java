/*
 * One row per questionnaire and fill-in result, with creation, fill and date-range fields and a
 * type code. Whether the questionnaire is filled is worked out from filledDate when it is read,
 * not from a stored flag.
 */
package com.garlalin.crm.questionnaire.vo;

import java.util.Date;

public class QuestionnaireVo {
	private String psqId;
	private String resultId;
	private String psqName;
	private String isFilled;	
	private Date filledDate;
	private Date createDt;
	private String creatorId;
	private String fillUserId;
	private Date statDate;
	private Date endDate;
	private String psqTypeCode;
	
	
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getPsqId() {
		return psqId;
	}
	public void setPsqId(String psqId) {
		this.psqId = psqId;
	}
	public String getPsqName() {
		return psqName;
	}
	public void setPsqName(String psqName) {
		this.psqName = psqName;
	}
	/**
	 * Returns "是" (yes) when filledDate is set and "否" (no) when it is null. The value passed to
	 * setIsFilled does not change this result, so a row counts as filled only through
	 * setFilledDate.
	 */
	public String getIsFilled() {
		return filledDate == null? "否": "是";
	}
	public void setIsFilled(String isFilled) {
		this.isFilled = isFilled;
	}
	public void setPsqState(String psqState){
		
	}
	public Date getFilledDate() {
		return filledDate;
	}
	public void setFilledDate(Date filledDate) {
		this.filledDate = filledDate;
	}
	public String getResultId() {
		return resultId;
	}
	public void setResultId(String resultId) {
		this.resultId = resultId;
	}
	public String getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	public Date getStatDate() {
		return statDate;
	}
	public void setStatDate(Date statDate) {
		this.statDate = statDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getPsqTypeCode() {
		return psqTypeCode;
	}
	public void setPsqTypeCode(String psqTypeCode) {
		this.psqTypeCode = psqTypeCode;
	}
	public String getFillUserId() {
		return fillUserId;
	}
	public void setFillUserId(String fillUserId) {
		this.fillUserId = fillUserId;
	}
}
