/*
 * Holds one summary row as plain fields. issAmt, recAmt and endAmount arrive already computed,
 * because the class adds, subtracts and checks nothing. As a result, endAmount need not equal any
 * mix of the other two.
 */
package com.garlalin.crm.view;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A customer's document of a month as EAS reports it: its type, number and amounts.
 */
public class EasCustDocSummaryV implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * docDate is kept as text, not as a Date, so it is shown and compared exactly as supplied.
	 */
	private String docDate;
	private String docType;
	private String docNum;
	private String remark;
	/**
	 * BigDecimal equals() also compares scale: 1.0 and 1.00 are unequal by equals() though
	 * compareTo() returns 0, so amount comparisons should use compareTo().
	 */
	private BigDecimal issAmt;
	private BigDecimal recAmt;
	private String supplierId;
	private String applyerId;
	private String docYyyymm;
	/**
	 * Declared last but read and written like the other amounts; a null here means unset, not
	 * zero.
	 */
	private BigDecimal endAmount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocDate() {
		return docDate;
	}

	public void setDocDate(String docDate) {
		this.docDate = docDate;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getDocNum() {
		return docNum;
	}

	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public BigDecimal getIssAmt() {
		return issAmt;
	}

	public void setIssAmt(BigDecimal issAmt) {
		this.issAmt = issAmt;
	}

	public BigDecimal getRecAmt() {
		return recAmt;
	}

	public void setRecAmt(BigDecimal recAmt) {
		this.recAmt = recAmt;
	}

	public BigDecimal getEndAmount() {
		return endAmount;
	}

	public void setEndAmount(BigDecimal endAmount) {
		this.endAmount = endAmount;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getDocYyyymm() {
		return docYyyymm;
	}

	public void setDocYyyymm(String docYyyymm) {
		this.docYyyymm = docYyyymm;
	}
}
