/*
 * Records one use of a gift or cash-gift balance against an order: which balance and order, how
 * much quantity and amount was used and was available, plus audit fields. A new instance stamps
 * its creation, last-update and use dates in the constructor and starts with state 1. The four
 * quantity and amount getters turn null into 0.0 and store it, so merely reading a record changes
 * its fields. Label getters ask the static Cache for employee and check-type names.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * 
 * @Description  赠品或礼金使用明细
 */
public class GiftHis extends BaseEntity{
    
	/**
     * 主键
     */
    private String id;

    /**
     * 创建时间
     */
    private Date createDt;

    /**
     * 创建人
     */
    private String creatorId;

    /**
     * 礼金或赠品ID
     */
    private String giftBalanceId;

    /**
     * 最后修改时间
     */
    private Date lastupdateDt;

    /**
     * 最后修改人
     */
    private String lastupdatorId;

    /**
     * 订单ID
     */
    private String orderId;
    
    /**
     * 有效标志
     */
    private int state=1;
    /**
     * Order number kept alongside orderId; nothing here checks that the two refer to the same
     * order.
     */
    private String orderNo;
    
    /**
     * 日期
     */
    private Date useDate;
    
    /**
     * 类型(赠品或礼金)
     */
    private String giftType;
    
    /**
     * 本次使用数量
     */
    private Double useCount;
    
    /**
     * 可用数量
     */
    private Double orderGetCount;

    /**
     * 本次使用金额
     */
    private Double useAmount;
    
    /**
     * 可用金额
     */
    private Double orderGetAmount;
        
    private String type;
    
    /**
     * 赠品池订单备注
     */
    private String remark;
    
    /**
     * 订单类型     
     */
    private String orderType;

    /**
     * Each date comes from a separate new Date() call, so the three stamps can differ by a
     * millisecond; the setters can replace them afterwards.
     */
    public GiftHis(){
        super();
        this.createDt=new Date();
        this.lastupdateDt=new Date();
        this.useDate = new Date();
    }
    
    /**
     * Starts at 1 from the field initializer and changes only through setState.
     */
    public int getState() {
    	return state;
    }

    public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
     * 设置有效标志
     * @param state
     */
    public void setState(int state) {
    	this.state = state;
    }

    public String getId() {
        return id;
    }




    public void setId(String id) {
        this.id = id;
    }




    @Override
    public Date getCreateDt() {
        return createDt;
    }




    @Override
    public void setCreateDt(Date createDt) {
        this.createDt = createDt;
    }




    @Override
    public String getCreatorId() {
        return creatorId;
    }


    /**
     * The creator name is looked up in the employee cache by creatorId on each call, not stored.
     */
    @Override
    public String getCreatorName(){
        return Cache.getEmployeeName(creatorId);
    }


    @Override
    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }




    public String getGiftBalanceId() {
        return giftBalanceId;
    }




    public void setGiftBalanceId(String giftBalanceId) {
        this.giftBalanceId = giftBalanceId;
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




    public String getOrderId() {
        return orderId;
    }




    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Null becomes 0.0 and is written back, so after one read the field stays non-null until
     * setUseCount(null) runs. The same rule holds for orderGetCount, useAmount and orderGetAmount.
     */
    public Double getUseCount() {
        if(useCount==null) useCount = 0.0;
        return useCount;
    }

    public void setUseCount(Double useCount) {
        this.useCount = useCount;
    }


    public Date getUseDate() {
        return useDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }

    public String getGiftType() {
        return giftType;
    }
    
    /**
     * Performs the same TCBJ_CHECK_TYPE lookup as getGiftTypeName, so both getters return
     * identical results.
     */
    public String getGiftTypeC(){
        return Cache.getItemName("TCBJ_CHECK_TYPE", giftType);
    }
    
    public String getGiftTypeName(){
        return Cache.getItemName("TCBJ_CHECK_TYPE", giftType);
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public Double getOrderGetCount() {
        if(orderGetCount==null) orderGetCount=0.0;
        return orderGetCount;
    }

    public void setOrderGetCount(Double orderGetCount) {
        this.orderGetCount = orderGetCount;
    }
    
    public Double getUseAmount() {
        if(useAmount==null) useAmount=0.0;
        return useAmount;
    }

    public void setUseAmount(Double useAmount) {
        this.useAmount = useAmount;
    }

    public Double getOrderGetAmount() {
        if(orderGetAmount==null) orderGetAmount=0.0;
        return orderGetAmount;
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

    public String getOrderType() {
        return orderType;
    }
    
    /**
     * Only the exact code rtn_order yields 退货订单; every other value, including null, yields 销售订单.
     */
    public String getOrderTypeName() {
    	if("rtn_order".equals(orderType)) return "退货订单";
    	return "销售订单";
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }   
    
   

}
