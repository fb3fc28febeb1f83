/*
 * Carries the filter and selection values for questionnaire queries on top of the fields inherited
 * from NoticeCondition. Besides plain getters and setters, it derives display names for the
 * creator and the owning partner through Cache lookups.
 */
package com.garlalin.crm.questionnaire;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.notice.NoticeCondition;

public class QuestionnaireCondition extends NoticeCondition {
	String psqName;
	String psqId;
	String belongsId;
	/**
	 * The only private field. The others are package-private, so classes in the same package can
	 * read them directly. It holds the questionnaire id under which selected recipients are saved.
	 */
	private String psqIdz;
	String psqType;
	String publishSys;
	String status;
	String dis;
	String creatorId;

	/**
	 * The controller's user selection compares this with "inner" to choose internal contacts. Any
	 * other value, including null, chooses external contacts.
	 */
	String flag;
	String sysflagCode;

	public String getPsqName() {
		return psqName;
	}

	public void setPsqName(String psqName) {
		this.psqName = psqName;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public String getSysflagCode() {
		return sysflagCode;
	}

	public void setSysflagCode(String sysflagCode) {
		this.sysflagCode = sysflagCode;
	}


	public String getPsqId() {
		return psqId;
	}
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setPsqId(String psqId) {
		this.psqId = psqId;
	}

	public String getPsqType() {
		return psqType;
	}

	public void setPsqType(String psqType) {
		this.psqType = psqType;
	}

	public String getPublishSys() {
		return publishSys;
	}

	public void setPublishSys(String publishSys) {
		this.publishSys = publishSys;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * Nothing is stored here. Each call resolves the name through Cache from the current
	 * creatorId.
	 */
	public String getCreatorName() {
		return Cache.getEmployeeName(getCreatorId());
	}

	public String getBelongsId() {
		return belongsId;
	}

	/**
	 * Reads the field directly, so a later setBelongsId changes what this returns. The
	 * controller's condition-based loader calls it.
	 */
	public String getBelongsName() {
		return Cache.getPartnerName(belongsId);
	}

	public void setBelongsId(String belongsId) {
		this.belongsId = belongsId;
	}

	public String getPsqIdz() {
		return psqIdz;
	}

	public void setPsqIdz(String psqIdz) {
		this.psqIdz = psqIdz;
	}

}
