/*
 * Holds one fine record with two separate sets of audit data. The first is created, createdBy,
 * lastUpd and lastUpdBy, plus a modification number and a conflict id. The second is createDt,
 * creatorId, lastupdateDt and lastupdatorId. No method keeps the two sets in step, so each is read
 * and written on its own. The class implements Serializable directly rather than extending
 * BaseEntity. Its two field constructors differ only in that the longer one also sets dbLastUpd
 * and dbLastUpdSrc.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.tool.FM;

import java.io.Serializable;
import java.util.Date;

public class IntFine implements Serializable {
	/**
	 * A fixed value keeps Java serialization compatible across recompiles as long as the fields
	 * stay compatible. Changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = -7860381605483374649L;
	// Fields
	@FM(name="创建人",hidden=true,required=true)
	private Date created;
	@FM(name="创建人",hidden=true,required=true)
	private String createdBy;
	private Date lastUpd;
	private String lastUpdBy;
	/**
	 * A Long, so an unset value reads as null rather than 0.
	 */
	private Long modificationNum;
	private String conflictId;
	private Date dbLastUpd;
	private String dbLastUpdSrc;
	
	@FM(name="罚金ID",required=true)
	private String fineId;
	@FM(name="显示顺序")
	private String showId;
	
	@FM(name="流水ID",hidden=true)
	private String id;
	@FM(name="类型",selectCode="TCBJ_FINE_TYPE",required=true)
	private String moneyType;
	@FM(name="订单申请")
	private String indentApplyId;
	/**
	 * Kept as text, so any arithmetic on it needs parsing by the caller. Both field constructors
	 * also take it as a String.
	 */
	@FM(name="已扣金额")
	private String withheldMoney;
	@FM(name="罚金单号",required=true)
	private String fineNumber;
	@FM(name="最后更新时间" , required=true)
	private Date lastupdateDt;
	@FM(name="最后更新人",hidden=true)
	private String lastupdatorId;
	@FM(name="创建时间",readonly=true,hidden=true)
	private Date createDt;
	@FM(name="创建人",hidden=true,readonly=true)
	private String creatorId;
	
	
	public String getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	public String getFineNumber() {
		return fineNumber;
	}

	public void setFineNumber(String fineNumber) {
		this.fineNumber = fineNumber;
	}

	public Date getLastupdateDt() {
		return lastupdateDt;
	}

	public void setLastupdateDt(Date lastupdateDt) {
		this.lastupdateDt = lastupdateDt;
	}

	public String getLastupdatorId() {
		return lastupdatorId;
	}

	public void setLastupdatorId(String lastupdatorId) {
		this.lastupdatorId = lastupdatorId;
	}

	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	// Constructors

	/** default constructor */
	public IntFine() {
	}

	/**
	 * Sets the ten listed fields. id, moneyType, fineNumber, createDt, creatorId, lastupdateDt,
	 * lastupdatorId, dbLastUpd and dbLastUpdSrc stay null until their setters run.
	 */
	public IntFine(Date created, String createdBy, Date lastUpd,
			String lastUpdBy, Long modificationNum, String conflictId,
			String fineId, String indentApplyId,
			String showId, String withheldMoney) {
		this.created = created;
		this.createdBy = createdBy;
		this.lastUpd = lastUpd;
		this.lastUpdBy = lastUpdBy;
		this.modificationNum = modificationNum;
		this.conflictId = conflictId;
		this.fineId = fineId;
		this.indentApplyId = indentApplyId;
		this.showId = showId;
		this.withheldMoney = withheldMoney;
	}

	/**
	 * Sets the same ten fields as the shorter constructor, plus dbLastUpd and dbLastUpdSrc. id,
	 * moneyType, fineNumber and the createDt, creatorId, lastupdateDt and lastupdatorId set are
	 * still left to the setters.
	 */
	public IntFine(Date created, String createdBy, Date lastUpd,
			String lastUpdBy, Long modificationNum, String conflictId,
			String fineId, String indentApplyId,
			String showId, String withheldMoney, Date dbLastUpd,
			String dbLastUpdSrc) {
		this.created = created;
		this.createdBy = createdBy;
		this.lastUpd = lastUpd;
		this.lastUpdBy = lastUpdBy;
		this.modificationNum = modificationNum;
		this.conflictId = conflictId;
		this.fineId = fineId;
		this.indentApplyId = indentApplyId;
		this.showId = showId;
		this.withheldMoney = withheldMoney;
		this.dbLastUpd = dbLastUpd;
		this.dbLastUpdSrc = dbLastUpdSrc;
	}

	// Property accessors

	public Date getCreated() {
		return this.created;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getLastUpd() {
		return this.lastUpd;
	}

	public void setLastUpd(Date lastUpd) {
		this.lastUpd = lastUpd;
	}

	public String getLastUpdBy() {
		return this.lastUpdBy;
	}

	public void setLastUpdBy(String lastUpdBy) {
		this.lastUpdBy = lastUpdBy;
	}

	/**
	 * Returns the number as given. Nothing in this class increments it when other fields change.
	 */
	public Long getModificationNum() {
		return this.modificationNum;
	}

	public void setModificationNum(Long modificationNum) {
		this.modificationNum = modificationNum;
	}

	public String getConflictId() {
		return this.conflictId;
	}

	public void setConflictId(String conflictId) {
		this.conflictId = conflictId;
	}

	public String getFineId() {
		return this.fineId;
	}

	public void setFineId(String fineId) {
		this.fineId = fineId;
	}

	public String getIndentApplyId() {
		return this.indentApplyId;
	}

	public void setIndentApplyId(String indentApplyId) {
		this.indentApplyId = indentApplyId;
	}


	public String getShowId() {
		return this.showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public String getWithheldMoney() {
		return this.withheldMoney;
	}

	public void setWithheldMoney(String withheldMoney) {
		this.withheldMoney = withheldMoney;
	}

	

	public Date getDbLastUpd() {
		return this.dbLastUpd;
	}

	public void setDbLastUpd(Date dbLastUpd) {
		this.dbLastUpd = dbLastUpd;
	}

	
	public String getDbLastUpdSrc() {
		return this.dbLastUpdSrc;
	}

	public void setDbLastUpdSrc(String dbLastUpdSrc) {
		this.dbLastUpdSrc = dbLastUpdSrc;
	}



}
