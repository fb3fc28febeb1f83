package com.garlalin.crm.entity;

import com.garlalin.crm.tool.FM;

import java.io.Serializable;

/**
 * This is a price-calculation adjustment row. Fields annotated with FM carry their display labels,
 * and the readonly and hidden flags control how each field is presented. The audit fields declared
 * first are separate from the created, createdBy, lastUpd and lastUpdBy fields that the
 * constructors fill.
 */
public class CxPriceCalc implements Serializable {

	@FM(name="最后更新时间",readonly=true)
	private java.util.Date lastupdateDt;
	@FM(name="最后更新人",hidden=true)
	private String lastupdatorId;
	@FM(name="创建时间",readonly=true)
	private java.util.Date createDt;
	@FM(name="创建人",hidden=true)
	private String creatorId;

	/**
	 * The no-argument constructor is kept for frameworks that instantiate the class reflectively.
	 * It leaves every field null.
	 */
	public CxPriceCalc() {
	}

	public java.util.Date getLastupdateDt() {
		return lastupdateDt;
	}

	public void setLastupdateDt(java.util.Date lastupdateDt) {
		this.lastupdateDt = lastupdateDt;
	}

	public String getLastupdatorId() {
		return lastupdatorId;
	}

	public void setLastupdatorId(String lastupdatorId) {
		this.lastupdatorId = lastupdatorId;
	}

	public java.util.Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(java.util.Date createDt) {
		this.createDt = createDt;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * This constructor fills the audit and adjustment columns but leaves id, dbLastUpd,
	 * adjustMode, adjustType, coefficient, coefficientType, dbLastUpdSrc and the FM-annotated
	 * audit fields null. Arguments are stored as given, with no validation, so numberFrom may
	 * exceed numberTo.
	 */
	public CxPriceCalc(java.util.Date created, String createdBy,
			java.util.Date lastUpd, String lastUpdBy, Long modificationNum,
			String conflictId, String adjustmentId, String adjustAfter,
			String adjustBefore, String adjustOrder, Long numberFrom,
			Long numberTo, String orderLineRowId) {
		// Object is the superclass, so this call only makes the implicit constructor call
		// explicit.
		super();
		this.created = created;
		this.createdBy = createdBy;
		this.lastUpd = lastUpd;
		this.lastUpdBy = lastUpdBy;
		this.modificationNum = modificationNum;
		this.conflictId = conflictId;
		this.adjustmentId = adjustmentId;
		this.adjustAfter = adjustAfter;
		this.adjustBefore = adjustBefore;
		this.adjustOrder = adjustOrder;
		this.numberFrom = numberFrom;
		this.numberTo = numberTo;
		this.orderLineRowId = orderLineRowId;
	}

	/**
	 * This constructor extends the previous one with the database update stamp, the adjustment
	 * mode and type, and the coefficient and its type. id and the FM-annotated audit fields still
	 * stay null. Parameters of the same type that sit next to each other, such as the adjustBefore
	 * and adjustAfter strings, are easy to swap, so the argument order must match the signature.
	 */
	public CxPriceCalc(java.util.Date created, String createdBy,
			java.util.Date lastUpd, String lastUpdBy, Long modificationNum,
			String conflictId, String adjustmentId, String adjustAfter,
			String adjustBefore, String adjustOrder, Long numberFrom,
			Long numberTo, String orderLineRowId, java.util.Date dbLastUpd,
			String adjustMode, String adjustType, String coefficient,
			String coefficientType, String dbLastUpdSrc) {
		super();
		this.created = created;
		this.createdBy = createdBy;
		this.lastUpd = lastUpd;
		this.lastUpdBy = lastUpdBy;
		this.modificationNum = modificationNum;
		this.conflictId = conflictId;
		this.adjustmentId = adjustmentId;
		this.adjustAfter = adjustAfter;
		this.adjustBefore = adjustBefore;
		this.adjustOrder = adjustOrder;
		this.numberFrom = numberFrom;
		this.numberTo = numberTo;
		this.orderLineRowId = orderLineRowId;
		this.dbLastUpd = dbLastUpd;
		this.adjustMode = adjustMode;
		this.adjustType = adjustType;
		this.coefficient = coefficient;
		this.coefficientType = coefficientType;
		this.dbLastUpdSrc = dbLastUpdSrc;
	}

	/**
	 * The id is hidden in forms and is never set by either full constructor, so it must be
	 * assigned through setId.
	 */
	@FM(name = "主键",hidden=true)
	private String id;
	/**
	 * The coefficient is held as a String, so any arithmetic on it requires the caller to parse it
	 * first.
	 */
	@FM(name = "系数")
	private String coefficient;
	
	@FM(name = "调整量Id")
	private String adjustmentId;
	@FM(name = "调整前")
	private String adjustBefore;
	/**
	 * numberFrom and numberTo are wrapper Longs, so either may be null when an adjustment has no
	 * quantity bound. Unboxing a null value throws.
	 */
	@FM(name = "数量从")
	private Long numberFrom;
	@FM(name = "相关订单行号")
	private String orderLineRowId;
	@FM(name = "调整方式")
	private String adjustMode;
	@FM(name = "调整类型")
	private String adjustType;
	@FM(name = "系数类型")
	private String coefficientType;
	@FM(name = "调整后")
	private String adjustAfter;
	@FM(name = "调整顺序")
	private String adjustOrder;
	@FM(name = "数量至")
	private Long numberTo;

	/**
	 * created is distinct from createDt. The constructors fill created, while createDt is only set
	 * through its own setter.
	 */
	private java.util.Date created;

	/**
	 * getter method
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * setter method
	 * 
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	public java.util.Date getCreated() {
		return created;
	}

	/**
	 * setter method
	 * 
	 * @param created
	 *            the created to set
	 */
	public void setCreated(java.util.Date created) {
		this.created = created;
	}

	private String createdBy;

	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * setter method
	 * 
	 * @param createdBy
	 *            the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	private java.util.Date lastUpd;

	public java.util.Date getLastUpd() {
		return lastUpd;
	}

	/**
	 * setter method
	 * 
	 * @param lastUpd
	 *            the lastUpd to set
	 */
	public void setLastUpd(java.util.Date lastUpd) {
		this.lastUpd = lastUpd;
	}

	private String lastUpdBy;

	public String getLastUpdBy() {
		return lastUpdBy;
	}

	/**
	 * setter method
	 * 
	 * @param lastUpdBy
	 *            the lastUpdBy to set
	 */
	public void setLastUpdBy(String lastUpdBy) {
		this.lastUpdBy = lastUpdBy;
	}

	/**
	 * modificationNum is a Long, so it stays null until it is set explicitly and is never
	 * defaulted to zero.
	 */
	private Long modificationNum;

	public Long getModificationNum() {
		return modificationNum;
	}

	/**
	 * setter method
	 * 
	 * @param modificationNum
	 *            the modificationNum to set
	 */
	public void setModificationNum(Long modificationNum) {
		this.modificationNum = modificationNum;
	}

	private String conflictId;

	public String getConflictId() {
		return conflictId;
	}

	/**
	 * setter method
	 * 
	 * @param conflictId
	 *            the conflictId to set
	 */
	public void setConflictId(String conflictId) {
		this.conflictId = conflictId;
	}

	public String getAdjustmentId() {
		return adjustmentId;
	}

	/**
	 * setter method
	 * 
	 * @param adjustmentId
	 *            the adjustmentId to set
	 */
	public void setAdjustmentId(String adjustmentId) {
		this.adjustmentId = adjustmentId;
	}

	public String getAdjustAfter() {
		return adjustAfter;
	}

	/**
	 * setter method
	 * 
	 * @param adjustAfter
	 *            the adjustAfter to set
	 */
	public void setAdjustAfter(String adjustAfter) {
		this.adjustAfter = adjustAfter;
	}

	public String getAdjustBefore() {
		return adjustBefore;
	}

	/**
	 * setter method
	 * 
	 * @param adjustBefore
	 *            the adjustBefore to set
	 */
	public void setAdjustBefore(String adjustBefore) {
		this.adjustBefore = adjustBefore;
	}

	public String getAdjustOrder() {
		return adjustOrder;
	}

	/**
	 * setter method
	 * 
	 * @param adjustOrder
	 *            the adjustOrder to set
	 */
	public void setAdjustOrder(String adjustOrder) {
		this.adjustOrder = adjustOrder;
	}

	public Long getNumberFrom() {
		return numberFrom;
	}

	/**
	 * setter method
	 * 
	 * @param numberFrom
	 *            the numberFrom to set
	 */
	public void setNumberFrom(Long numberFrom) {
		this.numberFrom = numberFrom;
	}

	public Long getNumberTo() {
		return numberTo;
	}

	/**
	 * setter method
	 * 
	 * @param numberTo
	 *            the numberTo to set
	 */
	public void setNumberTo(Long numberTo) {
		this.numberTo = numberTo;
	}

	public String getOrderLineRowId() {
		return orderLineRowId;
	}

	/**
	 * setter method
	 * 
	 * @param orderLineRowId
	 *            the orderLineRowId to set
	 */
	public void setOrderLineRowId(String orderLineRowId) {
		this.orderLineRowId = orderLineRowId;
	}

	/**
	 * dbLastUpd is only set by the longer constructor or by its setter. After the shorter
	 * constructor it remains null.
	 */
	private java.util.Date dbLastUpd;

	public java.util.Date getDbLastUpd() {
		return dbLastUpd;
	}

	/**
	 * setter method
	 * 
	 * @param dbLastUpd
	 *            the dbLastUpd to set
	 */
	public void setDbLastUpd(java.util.Date dbLastUpd) {
		this.dbLastUpd = dbLastUpd;
	}

	public String getAdjustMode() {
		return adjustMode;
	}

	/**
	 * setter method
	 * 
	 * @param adjustMode
	 *            the adjustMode to set
	 */
	public void setAdjustMode(String adjustMode) {
		this.adjustMode = adjustMode;
	}

	public String getAdjustType() {
		return adjustType;
	}

	/**
	 * setter method
	 * 
	 * @param adjustType
	 *            the adjustType to set
	 */
	public void setAdjustType(String adjustType) {
		this.adjustType = adjustType;
	}

	public String getCoefficient() {
		return coefficient;
	}

	/**
	 * setter method
	 * 
	 * @param coefficient
	 *            the coefficient to set
	 */
	public void setCoefficient(String coefficient) {
		this.coefficient = coefficient;
	}

	public String getCoefficientType() {
		return coefficientType;
	}

	/**
	 * setter method
	 * 
	 * @param coefficientType
	 *            the coefficientType to set
	 */
	public void setCoefficientType(String coefficientType) {
		this.coefficientType = coefficientType;
	}

	private String dbLastUpdSrc;

	public String getDbLastUpdSrc() {
		return dbLastUpdSrc;
	}

	/**
	 * setter method
	 * 
	 * @param dbLastUpdSrc
	 *            the dbLastUpdSrc to set
	 */
	public void setDbLastUpdSrc(String dbLastUpdSrc) {
		this.dbLastUpdSrc = dbLastUpdSrc;
	}

}
