/*
 * Holds one document line of a fund transfer, tied to its parent amount record through amountId,
 * with the document's number, type, date, period, amount and quantity kept as plain fields with
 * accessors; unlike docDate, the period is free text.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * 资金调拨明细
 */
public class AmountItem extends BaseEntity implements Serializable {

    /**
     * 主键
     */
    private String id;

    /**
     * 所属金额记录ID
     */
    private String amountId;
    /**
     * 单据金额
     */
    private Long docAmt;

    /**
     * 单据号码
     */
    private String docNum;

    /**
     * 单据日期
     */
    private Date docDate;

    /**
     * 单据类型
     */
    private String docType;

    /**
     * 单据归属日期
     */
    private String docYyyymm;

    /**
     * 单据数量
     */
    private Long docQuanity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * docAmt and docQuanity are boxed Longs, so they hold whole units only and are null until set;
     * unboxing an unset value throws NullPointerException.
     */
    public Long getDocAmt() {
        return docAmt;
    }

    public void setDocAmt(Long docAmt) {
        this.docAmt = docAmt;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public Long getDocQuanity() {
        return docQuanity;
    }

    public void setDocQuanity(Long docQuanity) {
        this.docQuanity = docQuanity;
    }

    public String getAmountId() {
        return amountId;
    }

    public void setAmountId(String amountId) {
        this.amountId = amountId;
    }

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    /**
     * docYyyymm is a String, not a Date, so no format is checked here and whatever the caller sets
     * is stored as it is.
     */
    public String getDocYyyymm() {
        return docYyyymm;
    }

    public void setDocYyyymm(String docYyyymm) {
        this.docYyyymm = docYyyymm;
    }
}
