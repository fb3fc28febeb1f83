/*
 * Carries a stock-count document: organization, storage, document number, remark, snapshot times
 * and who took them, close date and person, and its list of CheckVouchItem lines. The item list
 * starts empty, so callers can add to it without a null check, and the name getters resolve org,
 * storage and snapshot-person ids through Cache on every call. checkvouchFlag starts at "0" and
 * submitType carries the action the form asks for. Unknown JSON properties are ignored, so posted
 * forms that carry the computed names still bind.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 盘点单
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckVouch extends BaseEntity implements Serializable {
    /**
     * Package-private, and replaced as a whole by setCheckVouchItems, which stores the caller's
     * list itself; passing null makes getCheckVouchItems return null.
     */
    List<CheckVouchItem> checkVouchItems = new ArrayList<>();

    /**
     * The partner name comes from orgId, the organization field, because this class has no partner
     * id.
     */
    public String getPartnerName() {
        return Cache.getPartnerName(orgId);
    }

    public String getStorageName() {
        return Cache.getStorageName(storageId);
    }

    public List<CheckVouchItem> getCheckVouchItems() {
        return checkVouchItems;
    }

    public void setCheckVouchItems(List<CheckVouchItem> checkVouchItems) {
        this.checkVouchItems = checkVouchItems;
    }

    /**
     * Only orgId and storageId carry required validators in their FM tags; the other tagged fields
     * have none.
     */
    @FM(name = "组织名称", validator = "required:true", validatorMsg = "required:必须选择组织")
    private String orgId;

    @FM(name = "仓库", validator = "required:true", validatorMsg = "required:必须选择仓库")
    private String storageId;

    private String adjustNumber;

    /**
     * By its FM flags, the document number is read-only in the form and can be used as a search
     * condition.
     */
    @FM(name = "盘点单编号", readonly = true, condition = true)
    private String checkvouchId;

    /**
     * closeDate, closePerson, the snapshot fields and checkvouchFlag carry no FM metadata.
     */
    private Date closeDate;

    private String closePerson;

    @FM(name = "备注")
    private String remark;
    private Date secondSnapshoot;
    /**
     * Starts at "0" for each new instance, and a JSON payload without the flag keeps that value.
     */
    private String checkvouchFlag = "0";
    private Date firstSnapshoot;
    private String firstSnapshootPerson;
    private String secondSnapshootPerson;

    @FM(name = "主键", hidden = true)
    private String id;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public String getAdjustNumber() {
        return adjustNumber;
    }

    public void setAdjustNumber(String adjustNumber) {
        this.adjustNumber = adjustNumber;
    }

    public String getCheckvouchId() {
        return checkvouchId;
    }

    public void setCheckvouchId(String checkvouchId) {
        this.checkvouchId = checkvouchId;
    }

    public Date getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getSecondSnapshoot() {
        return secondSnapshoot;
    }

    public void setSecondSnapshoot(Date secondSnapshoot) {
        this.secondSnapshoot = secondSnapshoot;
    }

    public String getCheckvouchFlag() {
        return checkvouchFlag;
    }

    public void setCheckvouchFlag(String checkvouchFlag) {
        this.checkvouchFlag = checkvouchFlag;
    }

    public Date getFirstSnapshoot() {
        return firstSnapshoot;
    }

    public void setFirstSnapshoot(Date firstSnapshoot) {
        this.firstSnapshoot = firstSnapshoot;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSecondSnapshootPerson() {
        return secondSnapshootPerson;
    }

    public void setSecondSnapshootPerson(String secondSnapshootPerson) {
        this.secondSnapshootPerson = secondSnapshootPerson;
    }

    public String getFirstSnapshootPerson() {
        return firstSnapshootPerson;
    }

    public void setFirstSnapshootPerson(String firstSnapshootPerson) {
        this.firstSnapshootPerson = firstSnapshootPerson;
    }

    /**
     * Both person-name getters resolve the stored ids through the employee-name lookup.
     */
    public String getFirstSnapshootPersonName() {
        return Cache.getEmployeeName(firstSnapshootPerson);
    }

    public String getSecondSnapshootPersonName() {
        return Cache.getEmployeeName(secondSnapshootPerson);
    }

    public String getClosePerson() {
        return closePerson;
    }

    public void setClosePerson(String closePerson) {
        this.closePerson = closePerson;
    }

    /** What the form asks for: save, second (review) or ok. */
    private String submitType;
    /**
     * checkVouchDate and onWayTime have no FM tag and no derived getters; they are plain stored
     * dates.
     */
    private Date checkVouchDate;
    private Date onWayTime;

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public Date getCheckVouchDate() {
        return checkVouchDate;
    }

    public void setCheckVouchDate(Date checkVouchDate) {
        this.checkVouchDate = checkVouchDate;
    }

    public Date getOnWayTime() {
        return onWayTime;
    }

    public void setOnWayTime(Date onWayTime) {
        this.onWayTime = onWayTime;
    }
}
