/*
 * Holds the filter values for searching order applications, extending BaseCondition. Most fields
 * are plain values read and written through accessors. A few getters supply defaults or derived
 * values: getOrderStates creates an empty list on first use, getNature falls back to the buy
 * nature, and the two area-name getters look names up in Cache from the stored codes. Some
 * setters, such as setApplyerId and setNo, return the condition for chaining; the rest return
 * nothing.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderApplyCondition extends BaseCondition
{
    private String                applyerId;
    
    private String                supplierId;
    
    private String                creatorId;
    
    private String                submitorId;
    
    private String                auditorId;
    
    /**
     * The S/E date fields come in pairs (createDtS/createDtE, billDtS/billDtE, dtS/dtE), and each
     * is null until set.
     */
    private Date                  createDtS;
    
    private Date                  createDtE;
    
    private Date                  billDtS;
    
    private Date                  billDtE;
    
    private Date                  dtS;
    
    private Date                  dtE;
    
    private String                no;
    
    private String                state;
    
    private String                nature;
    
    /**
     * Null until setOrderStates or getOrderStates assigns it.
     */
    private List<String>          orderStates;
    
    private String                employeeId;
    
    /**
     * Initialized to false and written through the primitive-typed setRegionFilter, so
     * isRegionFilter's unboxing has a value to read.
     */
    private Boolean           regionFilter = false;
    
    private String                applyerName;
    
    /**
     * Like the date pairs, the quantity and money S/E fields are boxed Doubles that stay null
     * until set.
     */
    private Double            quantityS;
    
    private Double            quantityE;
    
    private Double            moneyS;
    
    private Double            moneyE;
    
    private String                contacts;
    
    private String                purchaseNo;         //收货方编号
    
    private String                saleChannelTypeCode;
    
    private String                bigAreaCode;        //大标段代码
    
    private String                areaCode;   //小标段代码
    
    private String                productNo;  //产品号
    
    private String                productId;  //产品ID
    
    private String                shopName;   //店铺名
    
    private String                currentPartnerId;   //当前用户ID
    
    private String                id;     //订单Id
    
    private String                reportType; //报表页面的标识
    
    /**
     * The field name starts with capitals, and its accessors are getERPNumber and setERPNumber.
     */
    private String                ERPNumber;                  //ERP单据号用于查询
    /**
     * These two fields keep their underscore names, and their accessors follow them, as in
     * getEas_order_number.
     */
    private String                eas_order_number;
    private String                eas_delivered_note;
    
    private String                brand;
    
    public String getApplyerId() {
        return applyerId;
    }
    
    /**
     * The parameter is named partnerId but fills applyerId. Returning this allows chains such as
     * new OrderApplyCondition().setApplyerId(a).setNo(n).
     */
    public OrderApplyCondition setApplyerId(String partnerId) {
        this.applyerId = partnerId;
        return this;
    }
    
    public Date getCreateDtS() {
        return createDtS;
    }
    
    public OrderApplyCondition setCreateDtS(Date createDtS) {
        this.createDtS = createDtS;
        return this;
    }
    
    public Date getCreateDtE() {
        return createDtE;
    }
    
    public OrderApplyCondition setCreateDtE(Date createDtE) {
        this.createDtE = createDtE;
        return this;
    }
    
    public String getCreatorId() {
        return creatorId;
    }
    
    public OrderApplyCondition setCreatorId(String creatorId) {
        this.creatorId = creatorId;
        return this;
    }
    
    public String getSubmitorId() {
        return submitorId;
    }
    
    public OrderApplyCondition setSubmitorId(String submitorId) {
        this.submitorId = submitorId;
        return this;
    }
    
    public String getAuditorId() {
        return auditorId;
    }
    
    public OrderApplyCondition setAuditorId(String auditorId) {
        this.auditorId = auditorId;
        return this;
    }
    
    public List<String> getOrderStates() {
        // Created lazily so callers can add states to the returned list without a null check. The
        // stored list itself is returned, so additions change this condition.
        if(orderStates == null){
            orderStates = new ArrayList<String>();
        }
        return orderStates;
    }
    
    /**
     * A null argument is allowed; the next getOrderStates call replaces it with an empty list.
     */
    public OrderApplyCondition setOrderStates(List<String> orderStates) {
        this.orderStates = orderStates;
        return this;
    }
    
    public String getNo() {
        return no;
    }
    
    public OrderApplyCondition setNo(String no) {
        this.no = no;
        return this;
    }
    
    public String getSupplierId() {
        return supplierId;
    }
    
    public OrderApplyCondition setSupplierId(String supplierId) {
        this.supplierId = supplierId;
        return this;
    }
    
    /**
     * Overrides BaseCondition's state accessors so they read and write this class's own state
     * field.
     */
    @Override
    public String getState() {
        return state;
    }
    
    @Override
    public void setState(String state) {
        this.state = state;
    }
    
    public String getNature() {
        // A null nature is replaced by TCBJEnum.OrderNature.buy and stored, so even after
        // setNature(null) this getter returns buy.
        if (nature == null) {
            nature = TCBJEnum.OrderNature.buy.getValue();
        }
        return nature;
    }
    
    public void setNature(String nature) {
        this.nature = nature;
    }
    
    public String getEmployeeId() {
        return employeeId;
    }
    
    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
    
    /**
     * Unboxes regionFilter to a primitive.
     */
    public boolean isRegionFilter() {
        return regionFilter;
    }
    
    public void setRegionFilter(boolean regionFilter) {
        this.regionFilter = regionFilter;
    }
    
    public String getApplyerName() {
        return applyerName;
    }
    
    public void setApplyerName(String applyerName) {
        this.applyerName = applyerName;
    }
    
    public Double getQuantityS() {
        return quantityS;
    }
    
    public void setQuantityS(Double quantityS) {
        this.quantityS = quantityS;
    }
    
    public Double getQuantityE() {
        return quantityE;
    }
    
    public void setQuantityE(Double quantityE) {
        this.quantityE = quantityE;
    }
    
    public Double getMoneyS() {
        return moneyS;
    }
    
    public void setMoneyS(Double moneyS) {
        this.moneyS = moneyS;
    }
    
    public Double getMoneyE() {
        return moneyE;
    }
    
    public void setMoneyE(Double moneyE) {
        this.moneyE = moneyE;
    }
    
    public String getContacts() {
        return contacts;
    }
    
    public void setContacts(String contacts) {
        this.contacts = contacts;
    }
    
    public String getPurchaseNo() {
        return purchaseNo;
    }
    
    public void setPurchaseNo(String purchaseNo) {
        this.purchaseNo = purchaseNo;
    }
    
    /**
     * 获取 渠道维度.
     */
    public String getSaleChannelTypeCode() {
        return saleChannelTypeCode;
    }
    
    /**
     * 设置 渠道维度.
     */
    public void setSaleChannelTypeCode(String saleChannelTypeCode) {
        this.saleChannelTypeCode = saleChannelTypeCode;
    }
    
    /**
     * 获取 大标段.
     */
    public String getBigAreaCode() {
        return bigAreaCode;
    }
    
    /**
     * 设置 大标段.
     */
    public void setBigAreaCode(String bigAreaCode) {
        this.bigAreaCode = bigAreaCode;
    }
    
    /**
     * 获取 小标段.
     */
    public String getAreaCode() {
        return areaCode;
    }
    
    /**
     * 设置 小标段.
     */
    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
    
    /**
     * 获取 小标段.
     */
    public String getAreaName() {
        // Derived on each call from areaCode through Cache and never stored; a null areaCode is
        // passed on to Cache.getRegionsName as is.
        return Cache.getRegionsName(this.getAreaCode());
    }
    
    /**
     * 获取 大标段.
     */
    public String getBigAreaName() {
        // Derived the same way from bigAreaCode on every call.
        return Cache.getRegionsName(this.getBigAreaCode());
    }
    
    public String getProductNo() {
        return productNo;
    }
    
    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }
    
    public String getShopName() {
        return shopName;
    }
    
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
    
    public String getCurrentPartnerId() {
        return currentPartnerId;
    }
    
    public void setCurrentPartnerId(String currentPartnerId) {
        this.currentPartnerId = currentPartnerId;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getReportType() {
        return reportType;
    }
    
    public void setReportType(String reportType) {
        this.reportType = reportType;
    }
    
    public Date getDtS() {
        return dtS;
    }
    
    public void setDtS(Date dtS) {
        this.dtS = dtS;
    }
    
    public Date getDtE() {
        return dtE;
    }
    
    public void setDtE(Date dtE) {
        this.dtE = dtE;
    }
    
    public String getERPNumber() {
        return ERPNumber;
    }
    
    /**
     * The parameter name differs from the field name, so the assignment needs no this qualifier.
     */
    public void setERPNumber(String eRPNumber) {
        ERPNumber = eRPNumber;
    }

    public String getEas_order_number() {
        return eas_order_number;
    }

    public void setEas_order_number(String eas_order_number) {
        this.eas_order_number = eas_order_number;
    }

    public String getEas_delivered_note() {
        return eas_delivered_note;
    }

    public void setEas_delivered_note(String eas_delivered_note) {
        this.eas_delivered_note = eas_delivered_note;
    }
    
    public String getBrand() {
        return brand;
    }
    
    public void setBrand(String brand) {
        this.brand = brand;
    }
    
    public Date getBillDtS() {
        return billDtS;
    }
    
    public void setBillDtS(Date billDtS) {
        this.billDtS = billDtS;
    }
    
    public Date getBillDtE() {
        return billDtE;
    }
    
    public void setBillDtE(Date billDtE) {
        this.billDtE = billDtE;
    }
    
    public String getProductId() {
        return productId;
    }
    
    public void setProductId(String productId) {
        this.productId = productId;
    }
}
