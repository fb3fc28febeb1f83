/*
 * Query condition bound from request parameters for the gift balance pages. It carries an id, a
 * page size, a client and a gift id, and filters such as gift source, activity, inspection type
 * and product. It also holds organisation, use type, test mode, a start and end date, and the
 * current employee set by the controller. Every member is a plain property except getEndDateHQL,
 * which derives a shifted end date.
 */
package com.garlalin.crm.fgift;

import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;

public class FGiftCondition {

    private String id;
    private Integer rowsize; // 每页显示个数
    private String clientId;
    /**
     * The controller's list and export handlers overwrite this with the logged-in employee before
     * querying, so a value bound from the request does not reach the service there.
     */
    private Employee em;
    String giftId;
    String giftSource;
    String activity;
    String inspectType;
    String inspectProduct;
    Date startDate;
    Date endDate;
    String orgId;
    /**
     * The controller reads this as '1' or '2' to preselect a balance filter option; null or any
     * other value preselects option 0.
     */
    String useType;
    String testMode;

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns null when endDate is unset. Otherwise it returns the result of
     * DateUtils.getDateAfter on endDate with an offset of 1, and endDate itself is left unchanged.
     */
    public Date getEndDateHQL(){
    	if(StringUtils.isNotNull(getEndDate())){
    		return DateUtils.getDateAfter(getEndDate(),1);
    	}
    	return null;
    }
    
    public void setId(String id) {
        this.id = id;
    }

    public Employee getEm() {
        return em;
    }

    public void setEm(Employee em) {
        this.em = em;
    }

    public Integer getRowsize() {
        return rowsize;
    }

    public void setRowsize(Integer rowsize) {
        this.rowsize = rowsize;
    }

    public String getClientId() {
        return clientId;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getGiftSource() {
        return giftSource;
    }

    public void setGiftSource(String giftSource) {
        this.giftSource = giftSource;
    }

    public String getInspectProduct() {
        return inspectProduct;
    }

    public void setInspectProduct(String inspectProduct) {
        this.inspectProduct = inspectProduct;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getInspectType() {
        return inspectType;
    }

    public void setInspectType(String inspectType) {
        this.inspectType = inspectType;
    }

    public String getTestMode() {
        return testMode;
    }

    public void setTestMode(String testMode) {
        this.testMode = testMode;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
