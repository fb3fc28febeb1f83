/*
 * Records one withholding against a fine application, linked by aplfineId, with the order it came
 * from and the amount withheld. The constructor stamps the creation and update times, state starts
 * at 1, and the creator name is looked up from creatorId.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * 罚金申请记录
 */
public class AplfineHis extends BaseEntity {
    private String showId;
    private String id;
    // 申请id
    private String aplfineId;
    //扣回金额
    private String withheldMoney;

    //订单Id
    private String orderId;

    /**
     * These are two separate new Date() calls, so createDt and lastUpdateDt can differ by a
     * millisecond or so.
     */
    public AplfineHis() {
        this.setCreateDt(new Date());
        this.setLastUpdateDt(new Date());
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Replaces BaseEntity's creator name with an employee-name lookup on creatorId.
     */
    @Override
    public String getCreatorName() {
        return Cache.getEmployeeName(this.getCreatorId());
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    //订单编号
    private String orderNo;

    private int state = 1;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAplfineId() {
        return aplfineId;
    }

    public void setAplfineId(String aplfineId) {
        this.aplfineId = aplfineId;
    }

    /**
     * Kept as a String, while Aplfine holds a Double, so callers must parse it before doing
     * arithmetic.
     */
    public String getWithheldMoney() {
        return withheldMoney;
    }

    public void setWithheldMoney(String withheldMoney) {
        this.withheldMoney = withheldMoney;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orerId) {
        this.orderId = orerId;
    }
}
