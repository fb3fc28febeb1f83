/*
 * Holds one history row that ties a gift balance to an order. It records who created and last
 * updated the row, the gift type, the count and amount used, and the count and amount obtained
 * from the order. The constructor stamps the creation, update and use dates, and state starts at
 * 1. The four numeric getters turn a null field into 0 on first read, so callers that sum them
 * never unbox null. Display names are looked up in Cache from the stored ids and codes.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

public class GiftHis extends BaseEntity {

    // Fields

    private String id;
    private Date createDt;
    private String creatorId;
    private String giftBalanceId;
    private Date lastupdateDt;
    private String lastupdatorId;
    private String orderId;

    /**
     * Starts at 1 for every new instance. setState accepts any int, and nothing here checks its
     * range.
     */
    private int state = 1;

    private String orderNo;

    private Date useDate;

    private String giftType;
    /**
     * These four counts and amounts are boxed Doubles, so they stay null until set or until their
     * getters first read them.
     */
    private Double useCount;
    private Double orderGetCount;

    private Double useAmount;
    private Double orderGetAmount;

     private String type;
     private  String remark;
    // Constructors

    /** default constructor */
    public GiftHis() {
        super();
        // Each new Date() is taken separately, so the three timestamps can differ slightly when
        // the clock ticks between calls.
        createDt = new Date();
        lastupdateDt = new Date();
        useDate = new Date();
    }

    public int getState() {
        return state;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setState(int state) {
        this.state = state;
    }

    // Property accessors

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Date getCreateDt() {
        return this.createDt;
    }

    @Override
    public void setCreateDt(Date createDt) {
        this.createDt = createDt;
    }

    @Override
    public String getCreatorId() {
        return this.creatorId;
    }

    @Override
    public String getCreatorName() {
        // Looks up the creator's name in Cache from creatorId on every call. Nothing is stored, so
        // a later setCreatorId changes the result.
        return Cache.getEmployeeName(creatorId);
    }

    @Override
    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getGiftBalanceId() {
        return this.giftBalanceId;
    }

    public void setGiftBalanceId(String giftBalanceId) {
        this.giftBalanceId = giftBalanceId;
    }

    public Date getLastupdateDt() {
        return this.lastupdateDt;
    }

    public void setLastupdateDt(Date lastupdateDt) {
        this.lastupdateDt = lastupdateDt;
    }

    public String getLastupdatorId() {
        return this.lastupdatorId;
    }

    public void setLastupdatorId(String lastupdatorId) {
        this.lastupdatorId = lastupdatorId;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Double getUseCount() {
        // Writes 0 back into the field when it is null, so after the first read the field itself
        // holds 0, not null. getOrderGetCount, getUseAmount and getOrderGetAmount behave the same
        // way.
        if (useCount == null) useCount = 0d;
        return this.useCount;
    }

    public void setUseCount(Double useCount) {
        this.useCount = useCount;
    }

    public Date getUseDate() {
        return this.useDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }

    public String getGiftType() {
        return this.giftType;
    }

    public String getGiftTypeC() {
        // Does the same TCBJ_CHECK_TYPE lookup as getGiftTypeName, so both return the same name
        // for a given giftType.
        return Cache.getItemName("TCBJ_CHECK_TYPE", giftType);
    }

    public String getGiftTypeName() {
        return Cache.getItemName("TCBJ_CHECK_TYPE", giftType);
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public Double getOrderGetCount() {
        if (orderGetCount == null) orderGetCount = 0d;
        return this.orderGetCount;
    }

    public void setOrderGetCount(Double orderGetCount) {
        this.orderGetCount = orderGetCount;
    }

    public Double getUseAmount() {
        if (useAmount == null) useAmount = 0d;
        return this.useAmount;
    }

    public void setUseAmount(Double useAmount) {
        this.useAmount = useAmount;
    }

    public Double getOrderGetAmount() {
        if (orderGetAmount == null) orderGetAmount = 0d;
        return this.orderGetAmount;
    }

    public void setOrderGetAmount(Double orderGetAmount) {
        this.orderGetAmount = orderGetAmount;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
