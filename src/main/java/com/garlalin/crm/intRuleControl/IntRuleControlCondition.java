/*
 * Serializable holder for upload parameters: control content, control scope, year, organization id
 * and the logged-in employee. The controller's upload handlers fill it by request binding, then
 * set the employee themselves before passing it to the service.
 */
package com.garlalin.crm.intRuleControl;

import com.garlalin.crm.view.Employee;

import java.io.Serializable;

public class IntRuleControlCondition implements Serializable {

    private static final long serialVersionUID = -4268082319188011007L;

    //控销内容
    private String controlContent;
    //控销范围
    private String locusOfControl;
    //年份
    private String year;
    //组织id
    private String organizationid;
    //登录人
    private Employee em;

    public String getControlContent() {
        return controlContent;
    }

    public Employee getEm() {
        return em;
    }

    /**
     * Both upload handlers call this with the current employee, replacing any value that binding
     * put there.
     */
    public void setEm(Employee em) {
        this.em = em;
    }

    public void setControlContent(String controlContent) {
        this.controlContent = controlContent;
    }

    public String getLocusOfControl() {
        return locusOfControl;
    }

    public void setLocusOfControl(String locusOfControl) {
        this.locusOfControl = locusOfControl;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Request binding matches the lowercase property name organizationid through this getter and
     * setter.
     */
    public String getOrganizationid() {
        return organizationid;
    }

    public void setOrganizationid(String organizationid) {
        this.organizationid = organizationid;
    }
}
