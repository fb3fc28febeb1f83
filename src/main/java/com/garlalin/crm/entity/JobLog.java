/*
 * Records one job run: the run time, an integer outcome code, a job type key, a remark, the
 * elapsed time, an org id and an integer run trigger code. The name getters map these codes to
 * Chinese labels and fall back to 未知 for unmatched values. The four-argument constructor fills
 * only id, runDt, state and jobType. useTime and runType must be set separately before their name
 * getters are called.
 */
package com.garlalin.crm.entity;

import com.garlalin.util.MathUtils;

import java.util.Date;

public class JobLog {

    private String id;
    private Date   runDt;
    private Integer state;
    private String jobType;
    private String remark;
    private Long   useTime;
    private String orgId;
    private Integer runType;

    public JobLog() {
    }

    public JobLog(String id, Date runDt, Integer state, String jobType) {
        this.id = id;
        this.runDt = runDt;
        this.state = state;
        this.jobType = jobType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getRunDt() {
        return runDt;
    }

    public void setRunDt(Date runDt) {
        this.runDt = runDt;
    }

    public Integer getState() {
        return state;
    }
    /**
     * Comparing the int literal with the Integer unboxes state, so a null state throws a
     * NullPointerException. Codes 1, 2 and 9 map to labels, and every other code gives 未知.
     */
    public String getStateName(){
        String name = "未知";
        if(1 == state){ name = "运行成功"; } else if(2 == state){
            name = "部分成功";
        } else if(9 == state){ name = "运行失败"; }
        return name;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getJobType() {
        return jobType;
    }
    /**
     * Each comparison calls equals on the literal, so a null jobType falls through to 未知 without
     * throwing. Matching is exact and case-sensitive, for example "safetyStock" but not
     * "safetystock".
     */
    public String getJobTypeName(){
        String name = "未知";
        if(("targetdata").equals(jobType)){ name = "销售目标数据"; } else if(("stockdsstocsp")
                                                                               .equals(jobType)){
                name = "DSS调库单";
            } else if(("pushorder").equals(jobType)){ name = "自动补货"; } else if(("initrepository")
                                                                                     .equals(jobType)){
                name = "初始化经销商库存";
            } else if(("safetyStock").equals(jobType)){
                name = "初始化安全库存";
            } else if(("grapoafee").equals(jobType)){ name = "OA折让申请"; } else if(("initwarningsummary")
                        .equals(jobType)){
                name = "效期数据更新";
            } else if(("updateOrderState").equals(jobType)){ name = "订单发货状态更新"; } else if(
                              ("dssReturnIfaceToCrmJob").equals(jobType)){
                name = "退货作业";
            } else if(("rtnorderReturnFreeGiftJob").equals(jobType)){
                name = "退货单归还免费赠品增量";
            } else if(("giftYearChear").equals(jobType)){ name = "可购赠品额度年度清零"; } else if(
                              ("giftRtnOrder").equals(jobType)){
                name = "可购赠品退货额度计算";
            }

        return name;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getUseTime() {
        return useTime;
    }

    /**
     * Divides useTime by 1000 through MathUtils.div and appends 秒, so useTime is read as
     * milliseconds. Calling doubleValue on a null useTime throws.
     */
    public String getUseTimeName(){
        return MathUtils.div(useTime.doubleValue(),1000d) + "秒" ;
    }

    public void setUseTime(Long useTime) {
        this.useTime = useTime;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Integer getRunType() {
        return runType;
    }

    /**
     * runType is unboxed like state, so it must be non-null. Code 1 is 系统, 2 is 手工, and anything
     * else is 未知.
     */
    public String getRunTypeName() {
        String name = "未知";
        if(1 == runType){
            name = "系统";
        } else if(2 == runType){
            name = "手工";
        }
        return name;
    }

    public void setRunType(Integer runType) {
        this.runType = runType;
    }
}
