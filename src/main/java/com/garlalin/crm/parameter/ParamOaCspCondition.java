/*
 * A serializable request holder for the OA parameter batch-edit screen. It carries paging values,
 * the rows being edited, the ids to delete, and filter fields such as the parameter name, parent,
 * CRM and OA template parameters, and the validity flag. ParameterController binds it from query
 * parameters when listing, and from a JSON request body when saving. It holds only plain getters
 * and setters with no logic or validation of its own.
 */
package com.garlalin.crm.parameter;

import com.garlalin.crm.entity.ParamsOaCsp;

import java.io.Serializable;
import java.util.List;

/**
 * 用于批量修改oa参数
 */
public class ParamOaCspCondition implements Serializable {
    /**
     * A fixed serialization id keeps serialized forms compatible as long as the field layout stays
     * the same.
     */
    private static final long serialVersionUID = 2777004255837734842L;
    private String id; //参数数据表格id
    /**
     * The current page and rows-per-page are paging inputs for the list query.
     */
    private Integer pageno; //当前页
    private Integer rowsize; //每页条数
    /**
     * The edited rows posted from the batch-edit grid. On save, the whole condition, including
     * these rows, goes to ParameterService.update.
     */
    private List<ParamsOaCsp> params; //集合数组
    /**
     * The ids of deleted rows are sent as one string and passed to the service next to the
     * condition.
     */
    private String delIds;     //删除的参数ids
    private String comments;  //参数名称
    private String parentName; //父节点参数名称
    private String parentId;  //父节点参数id
    private String cspParams; //crm参数
    private String relateParam; //关联参数
    private String oaParams; //OA参数模板
    /**
     * When the flag is empty, ParameterController.oaItem sets it to "1" before the page is shown.
     */
    private String flag;     // 可用标识状态：0、无效；1、有效
    private String orderBy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getPageno() {
        return pageno;
    }

    public void setPageno(Integer pageno) {
        this.pageno = pageno;
    }

    public Integer getRowsize() {
        return rowsize;
    }

    public void setRowsize(Integer rowsize) {
        this.rowsize = rowsize;
    }

    public List<ParamsOaCsp> getParams() {
        return params;
    }

    public void setParams(List<ParamsOaCsp> params) {
        this.params = params;
    }

    public String getDelIds() {
        return delIds;
    }

    public void setDelIds(String delIds) {
        this.delIds = delIds;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getCspParams() {
        return cspParams;
    }

    public void setCspParams(String cspParams) {
        this.cspParams = cspParams;
    }

    public String getRelateParam() {
        return relateParam;
    }

    public void setRelateParam(String relateParam) {
        this.relateParam = relateParam;
    }

    public String getOaParams() {
        return oaParams;
    }

    public void setOaParams(String oaParams) {
        this.oaParams = oaParams;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
