/*
 * Serializable transfer-order record with two groups of fields: unannotated audit columns, and
 * FM-annotated business fields for the order number, source and destination organisation,
 * warehouse and address, document status, type and confirmation. It is a plain data holder whose
 * accessors read and write fields without checks. Three constructors fill different subsets of
 * fields, and none of them assigns id.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.tool.FM;

import java.io.Serializable;
import java.util.Date;

public class CxTransferring implements Serializable {
	
	/**
	 * Audit and sync fields with no annotation. The short constructor sets only the six from
	 * created to conflictId, so dbLastUpd and dbLastUpdSrc need the full constructor or their
	 * setters.
	 */
	private Date created ;
	private String createdBy ;
	private Date lastUpd ;
	private String lastUpdBy ;
	private Long modificationNum ;
	private String conflictId ;
	private Date dbLastUpd ;
	private String dbLastUpdSrc ;
	
	/**
	 * Two parallel sets of audit data exist: createDt, creatorId, lastupdateDt and lastupdatorId
	 * below, against created, createdBy, lastUpd and lastUpdBy above. Nothing in this class keeps
	 * them in step. No constructor assigns id; setId is the only way to set it here.
	 */
	@FM(name="主键", hidden = true)
	private String id;
	
	@FM(name="最后更新时间",readonly=true)
	private Date lastupdateDt;
	
	@FM(name="最后更新人",hidden=true)
	private String lastupdatorId;
	
	@FM(name="创建时间",readonly=true)
	private Date createDt;
	
	@FM(name="创建人",hidden=true)
	private String creatorId;
	
	@FM(name="调拔单编号")
	private String transferringOrderId;
	
	/**
	 * exportorgId has a lower-case o, unlike importOrgId, and its accessors keep that spelling, so
	 * the derived bean property names differ in case between the two.
	 */
	@FM(name="调出组织")
	private String exportorgId;
	
	@FM(name="调出仓库")
	private String exportStorageId;
	
	@FM(name="调入组织")
	private String importOrgId;
	
	/**
	 * Document status is kept as a raw string; no mapping to labels happens in this class.
	 */
	@FM(name="单据状态")
	private String invoicesFlag;
	
	/**
	 * Confirmation time and confirmer are stored independently; setting one does not set the
	 * other.
	 */
	@FM(name="确认时间")
	private Date collateDate;
	
	@FM(name="调拔类型")
	private String transferringOrderType;
	
	@FM(name="调出地址")
	private String exportLocation;
	
	@FM(name="调入地址")
	private String importLocation;
	
	@FM(name="调入仓库")
	private String importStorageId;
	
	@FM(name="确认人")
	private String collator;
	
	/**
	 * Leaves every field null, so values can then be filled only through the setters.
	 */
	public CxTransferring() {
		super();
	}

	/**
	 * Sets only the six audit fields; id, the two db fields and every business field stay null.
	 */
	public CxTransferring(Date created, String createdBy, Date lastUpd,
			String lastUpdBy, Long modificationNum, String conflictId) {
		super();
		this.created = created;
		this.createdBy = createdBy;
		this.lastUpd = lastUpd;
		this.lastUpdBy = lastUpdBy;
		this.modificationNum = modificationNum;
		this.conflictId = conflictId;
	}

	/**
	 * Sets every field except id. After the first six, the parameters follow neither field
	 * declaration order nor grouping. Most of them are Strings, so positional callers must match
	 * this list exactly; for example, swapping exportLocation and exportStorageId still compiles.
	 */
	public CxTransferring(Date created, String createdBy, Date lastUpd,
			String lastUpdBy, Long modificationNum, String conflictId,
			Date collateDate, Date createDt, Date dbLastUpd,
			Date lastupdateDt, String collator, String creatorId,
			String dbLastUpdSrc, String exportorgId, String exportLocation,
			String exportStorageId, String importLocation, String importOrgId,
			String importStorageId, String invoicesFlag, String lastupdatorId,
			String transferringOrderId, String transferringOrderType) {
		super();
		this.created = created;
		this.createdBy = createdBy;
		this.lastUpd = lastUpd;
		this.lastUpdBy = lastUpdBy;
		this.modificationNum = modificationNum;
		this.conflictId = conflictId;
		this.collateDate = collateDate;
		this.createDt = createDt;
		this.dbLastUpd = dbLastUpd;
		this.lastupdateDt = lastupdateDt;
		this.collator = collator;
		this.creatorId = creatorId;
		this.dbLastUpdSrc = dbLastUpdSrc;
		this.exportorgId = exportorgId;
		this.exportLocation = exportLocation;
		this.exportStorageId = exportStorageId;
		this.importLocation = importLocation;
		this.importOrgId = importOrgId;
		this.importStorageId = importStorageId;
		this.invoicesFlag = invoicesFlag;
		this.lastupdatorId = lastupdatorId;
		this.transferringOrderId = transferringOrderId;
		this.transferringOrderType = transferringOrderType;
	}

	public Date getCreated() {
		return created;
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
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public Date getLastUpd() {
		return lastUpd;
	}
	public void setLastUpd(Date lastUpd) {
		this.lastUpd = lastUpd;
	}
	public String getLastUpdBy() {
		return lastUpdBy;
	}
	public void setLastUpdBy(String lastUpdBy) {
		this.lastUpdBy = lastUpdBy;
	}
	public Long getModificationNum() {
		return modificationNum;
	}
	public void setModificationNum(Long modificationNum) {
		this.modificationNum = modificationNum;
	}
	public String getConflictId() {
		return conflictId;
	}
	public void setConflictId(String conflictId) {
		this.conflictId = conflictId;
	}
	public Date getCollateDate() {
		return collateDate;
	}
	public void setCollateDate(Date collateDate) {
		this.collateDate = collateDate;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public Date getDbLastUpd() {
		return dbLastUpd;
	}
	public void setDbLastUpd(Date dbLastUpd) {
		this.dbLastUpd = dbLastUpd;
	}
	public Date getLastupdateDt() {
		return lastupdateDt;
	}
	public void setLastupdateDt(Date lastupdateDt) {
		this.lastupdateDt = lastupdateDt;
	}
	public String getCollator() {
		return collator;
	}
	public void setCollator(String collator) {
		this.collator = collator;
	}
	public String getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	public String getDbLastUpdSrc() {
		return dbLastUpdSrc;
	}
	public void setDbLastUpdSrc(String dbLastUpdSrc) {
		this.dbLastUpdSrc = dbLastUpdSrc;
	}
	public String getExportorgId() {
		return exportorgId;
	}
	public void setExportorgId(String exportorgId) {
		this.exportorgId = exportorgId;
	}
	public String getExportLocation() {
		return exportLocation;
	}
	public void setExportLocation(String exportLocation) {
		this.exportLocation = exportLocation;
	}
	public String getExportStorageId() {
		return exportStorageId;
	}
	public void setExportStorageId(String exportStorageId) {
		this.exportStorageId = exportStorageId;
	}
	public String getImportLocation() {
		return importLocation;
	}
	public void setImportLocation(String importLocation) {
		this.importLocation = importLocation;
	}
	public String getImportOrgId() {
		return importOrgId;
	}
	public void setImportOrgId(String importOrgId) {
		this.importOrgId = importOrgId;
	}
	public String getImportStorageId() {
		return importStorageId;
	}
	public void setImportStorageId(String importStorageId) {
		this.importStorageId = importStorageId;
	}
	public String getInvoicesFlag() {
		return invoicesFlag;
	}
	public void setInvoicesFlag(String invoicesFlag) {
		this.invoicesFlag = invoicesFlag;
	}
	public String getLastupdatorId() {
		return lastupdatorId;
	}
	public void setLastupdatorId(String lastupdatorId) {
		this.lastupdatorId = lastupdatorId;
	}
	public String getTransferringOrderId() {
		return transferringOrderId;
	}
	public void setTransferringOrderId(String transferringOrderId) {
		this.transferringOrderId = transferringOrderId;
	}
	public String getTransferringOrderType() {
		return transferringOrderType;
	}
	public void setTransferringOrderType(String transferringOrderType) {
		this.transferringOrderType = transferringOrderType;
	}
	
	
	
}
