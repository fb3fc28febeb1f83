/*
 * Carries the search filters and scope for the partner activity listings. Spring binds it from
 * request parameters, and the controllers then complete it. The shown service code reads actCode,
 * partner_id, partner_name, the two creation dates, employeeId and regionFilter, plus the page
 * number, which is not declared here.
 */
package com.garlalin.crm.partneractivityInfo;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

public class PartnerActInfoCondition extends BaseCondition {
    // 达成政策编号
    private String actCode;
    // 渠道编号
    private String partner_id;
    // 渠道名称
    private String partner_name;
    // 使用最小金额
    private Double totalCountS;
    // 使用最大金额
    private Double totalCountE;
    // 创建生效开始时间
    private Date create_dates;
    // 创建生效结束时间
    private Date create_datese;
    // 修改时间
    private String modify_date;
    // 合计使用开始金额
    private Double totaluseS;
    // 合计使用金额结束
    private Double totaluseE;
    // 合计获得开始金额
    private Double totalGainS;
    // 合计获得结束金额
    private Double totalGainE;
    // 是否打回
    private String returnflag;
    // 初始金额
    private Double initvalueS;
    // 初始金额
    private Double initvalueE;

    /**
     * Filled by the controllers from the logged-in employee; with regionFilter on, the service
     * resolves this employee's partner ids and regions from it.
     */
    private String employeeId;
    /**
     * Defaults to false, so only the management list, which sets it to true, is limited by region.
     * The service unboxes it directly in an if, so it must not be set to null.
     */
    private Boolean regionFilter = false;

    /**
     * Matched with LIKE in the main listing but exactly in the manual-add listing.
     */
    public String getActCode() {
        return actCode;
    }

    public void setActCode(String actCode) {
        this.actCode = actCode;
    }

    /**
     * Matched exactly or with LIKE depending on the all flag passed with the query; applylist
     * overwrites it with the current partner's number.
     */
    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    /**
     * Matched with LIKE against the name from the joined amount table, so pairs without that
     * joined row never match a name filter.
     */
    public String getPartner_name() {
        return partner_name;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    /**
     * Lower creation bound, compared with >= against the latest creation date of each grouped
     * pair.
     */
    public Date getCreate_dates() {
        return create_dates;
    }

    public void setCreate_dates(Date create_dates) {
        this.create_dates = create_dates;
    }

    /**
     * Upper creation bound. The service compares against DateUtils.getDateAfter(value, 1) rather
     * than this value itself.
     */
    public Date getCreate_datese() {
        return create_datese;
    }

    public void setCreate_datese(Date create_datese) {
        this.create_datese = create_datese;
    }

    public String getModify_date() {
        return modify_date;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

    public String getReturnflag() {
        return returnflag;
    }

    public void setReturnflag(String returnflag) {
        this.returnflag = returnflag;
    }

    public Double getInitvalueS() {
        return initvalueS;
    }

    public void setInitvalueS(Double initvalueS) {
        this.initvalueS = initvalueS;
    }

    public Double getInitvalueE() {
        return initvalueE;
    }

    public void setInitvalueE(Double initvalueE) {
        this.initvalueE = initvalueE;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public Boolean getRegionFilter() {
        return regionFilter;
    }

    public void setRegionFilter(Boolean regionFilter) {
        this.regionFilter = regionFilter;
    }

    public Double getTotalCountS() {
        return totalCountS;
    }

    public void setTotalCountS(Double totalCountS) {
        this.totalCountS = totalCountS;
    }

    public Double getTotalCountE() {
        return totalCountE;
    }

    public void setTotalCountE(Double totalCountE) {
        this.totalCountE = totalCountE;
    }

    public Double getTotaluseS() {
        return totaluseS;
    }

    public void setTotaluseS(Double totaluseS) {
        this.totaluseS = totaluseS;
    }

    public Double getTotaluseE() {
        return totaluseE;
    }

    public void setTotaluseE(Double totaluseE) {
        this.totaluseE = totaluseE;
    }

    public Double getTotalGainS() {
        return totalGainS;
    }

    public void setTotalGainS(Double totalGainS) {
        this.totalGainS = totalGainS;
    }

    public Double getTotalGainE() {
        return totalGainE;
    }

    public void setTotalGainE(Double totalGainE) {
        this.totalGainE = totalGainE;
    }
}
