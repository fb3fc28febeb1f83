/*
 * Describes a gift granted to a client: validity dates, the activity text, the gift source, the
 * inspected product, the inspection type and the test mode. Several getters do not return stored
 * fields but look values up in Cache from the stored ids. For example, getGiftNo and
 * getInspectProductNo read product numbers by giftId and inspectProduct. A copy constructor
 * duplicates the fields declared here, and the start and end dates are written to JSON through
 * CustomDateSerializer.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.spring.serializer.CustomDateSerializer;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Gift extends BaseEntity {

    // Fields

    private String id;

    // 有效期（止）
    private Date endDate;

    // 有效期（起）

    private Date startDate;

    // 赠送活动（需要显示的内容）
    private String activity;

    // 渠道商id
    private String clientId;

    // 赠品id
    private String giftId;

    // 赠品来源
    private String giftSource;

    // 检测/测试项目
    private String inspectProduct;

    // 赠品类型 TCBJ_CHECK_TYPE
    private String inspectType;

    // 御用商
    private String organizationId;

    // 检测类型/检测方式 TCBJ_CHECK_METHOD
    private String testMode;

    /**
     * These four are plain stored values. checkNm and giftNm have matching getters, while giftNo
     * and inspectProductNo are only written by their setters and by the copy constructor.
     */
    private String checkNm;
    private String giftNm;
    private String inspectProductNo;
    private String giftNo;

    public void setInspectProductNo(String inspectProductNo) {
        this.inspectProductNo = inspectProductNo;
    }

    public void setGiftNo(String giftNo) {
        this.giftNo = giftNo;
    }

    /**
     * Copies each field declared in this class by reference, so the Date objects are shared with
     * srcGift and changing one date in place changes both. Inherited BaseEntity fields are not
     * copied here, and a null srcGift throws NullPointerException.
     */
    public Gift(Gift srcGift) {
        this.id = srcGift.id;
        this.endDate = srcGift.endDate;
        this.startDate = srcGift.startDate;
        this.activity = srcGift.activity;
        this.clientId = srcGift.clientId;
        this.giftId = srcGift.giftId;
        this.giftSource = srcGift.giftSource;
        this.inspectProduct = srcGift.inspectProduct;
        this.inspectType = srcGift.inspectType;
        this.organizationId = srcGift.organizationId;
        this.testMode = srcGift.testMode;
        this.checkNm = srcGift.checkNm;
        this.giftNm = srcGift.giftNm;
        this.inspectProductNo = srcGift.inspectProductNo;
        this.giftNo = srcGift.giftNo;
    }

    // Constructors

    /** default constructor */
    public Gift() {
    }

    public String getCheckNm() {
        return checkNm;
    }

    public void setCheckNm(String checkNm) {
        this.checkNm = checkNm;
    }

    public String getGiftNm() {
        return giftNm;
    }

    public void setGiftNm(String giftNm) {
        this.giftNm = giftNm;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        // Looks up the client name in Cache from clientId on each call.
        return Cache.getPartnerName(getClientId());
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftNo() {
        // Returns the number Cache holds for giftId, not the giftNo field filled by setGiftNo.
        return Cache.getProductNo(getGiftId());
    }

    public String getGiftNameNo() {
        // Joins the number and the name with one space, for example "P01 Cup". A null from either
        // lookup appears as the text "null" through string concatenation.
        return getGiftNo() + " " + getGiftName();
    }

    public String getGiftName() {
        return Cache.getProductName(getGiftId());
    }

    public void setInspectProduct(String inspectProduct) {
        this.inspectProduct = inspectProduct;
    }

    public String getInspectProductNo() {
        // Like getGiftNo, this reads Cache by the inspectProduct id and ignores the
        // inspectProductNo field.
        return Cache.getProductNo(getInspectProduct());
    }

    public String getInspectProductNameNo() {
        return getInspectProductNo() + " " + getInspectProductName();
    }

    public String getInspectProductName() {
        return Cache.getProductName(getInspectProduct());
    }

    // Property accessors

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The JSON form of this date comes from CustomDateSerializer rather than from Jackson's
     * default date handling. The same applies to getStartDate.
     */
    @JsonSerialize(using = CustomDateSerializer.class)
    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getGiftId() {
        return this.giftId;
    }

    public String getInspectProduct() {
        return this.inspectProduct;
    }

    @JsonSerialize(using = CustomDateSerializer.class)
    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getActivity() {
        return this.activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getGiftSource() {
        return this.giftSource;
    }

    public String getGiftSourceName() {
        // Maps the source code to its name in the TCBJ_GIFT_SOURCE_TYPE list. getInspectTypeName
        // and getTestModeName do the same with TCBJ_CHECK_TYPE and TCBJ_CHECK_METHOD.
        return Cache.getItemName("TCBJ_GIFT_SOURCE_TYPE", getGiftSource());
    }

    public void setGiftSource(String giftSource) {
        this.giftSource = giftSource;
    }

    public String getInspectType() {
        return this.inspectType;
    }

    public String getInspectTypeName() {
        return Cache.getItemName("TCBJ_CHECK_TYPE", getInspectType());
    }

    public void setInspectType(String inspectType) {
        this.inspectType = inspectType;
    }

    public String getOrganizationId() {
        return this.organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getTestMode() {
        return this.testMode;
    }

    public String getTestModeName() {
        return Cache.getItemName("TCBJ_CHECK_METHOD", getTestMode());
    }

    public void setTestMode(String testMode) {
        this.testMode = testMode;
    }

}
