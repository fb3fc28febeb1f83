/*
 * Records one job run: when it ran, its outcome code, its job type, its elapsed time and whether
 * it was started by the system or by hand. Getters turn each code into a Chinese display label and
 * fall back to 未知 (unknown) for unmatched values.
 */
package com.garlalin.crm.entity;

import com.garlalin.util.MathUtils;

import java.util.Date;

public class JobLog {
	
	private String id;
	
	private Date runDt;
	
	private Integer state;
	
	private String jobType;
	
	private String remark;
	
	private Long useTime;
	
	private String orgId;
	
	private Integer runType;
	
	

	public JobLog(){}
	public JobLog(String id,Date runDt,Integer state,String jobType){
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
	 * State codes are 1 succeeded, 2 partly succeeded and 9 failed; for example, 3 yields 未知.
	 */
	public String getStateName(){
		String name = "未知";
		if(1 == state.intValue()){
			name = "运行成功";
		}else if(2 == state.intValue()){
			name = "部分成功";
		}else if(9 == state.intValue()){
			name = "运行失败";
		}
		return name;
	}
	public void setState(Integer state) {
		this.state = state;
	}

	public String getJobType() {
		return jobType;
	}

	/**
	 * Matching uses "literal".equals(jobType), so a null or unlisted type such as "sync" falls
	 * through to 未知.
	 */
	public String getJobTypeName(){
		String name = "未知";
		if("targetdata".equals(jobType)){
			name = "销售目标数据";
		}else if("stockdsstocsp".equals(jobType)){
			name = "DSS调库单";
		}else if("pushorder".equals(jobType)){
			name = "自动补货";
		}else if("initrepository".equals(jobType)){
			name = "初始化经销商库存";
		}else if("grapoafee".equals(jobType)){
			name = "OA折让申请";
		}else if("initwarningsummary".equals(jobType)){
			name = "效期数据更新";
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
	 * Divides useTime by 1000 through MathUtils.div and appends 秒 (seconds); for example, 2500 is
	 * divided by 1000 before the suffix is added.
	 */
	public String getUseTimeName(){
		return MathUtils.div(this.useTime.doubleValue(), 1000d)+"秒";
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

	public String getRunTypeName(){
		
		String name = "未知";
		// runType is null-checked before unboxing, so an unset runType yields 未知; 1 maps to system
		// and 2 to manual.
		if(null != runType && 1 == runType.intValue()){
			name = "系统";
		}else if(null != runType && 2 == runType.intValue()){
			name = "手工";
		}
		
		return name;
	}
	
	public void setRunType(Integer runType) {
		this.runType = runType;
	}
	
	
}
