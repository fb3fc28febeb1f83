/*
 * Describes a survey questionnaire: its owning organisation, whether it is fully open, its name,
 * type code, start and end dates, approval state, and its list of QuestionnaireDetail items.
 * getBelongsOrgName and getPsqTypeName turn the stored id and code into names through Cache.
 * getStateName turns the state code into a label. Three boolean flags sent with the form record
 * which action was requested. The class is Serializable, and unknown JSON properties are ignored
 * when binding.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 调研问卷实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Questionnaire extends BaseEntity implements Serializable {

	/**
	 * Changing this number makes previously serialized Questionnaire instances fail to deserialize
	 * under Java serialization.
	 */
	private static final long serialVersionUID = 7288639703604242073L;
	
	@FM(name="调研问卷Id",hidden = true)
	private String id;
	
	/**
	 * Starts as an empty list, so getQuestionnaireDetails returns a list for new instances.
	 * setQuestionnaireDetails stores whatever it is given, including null.
	 */
	private List<QuestionnaireDetail> questionnaireDetails = new ArrayList<QuestionnaireDetail>();
	
	@FM(name="归属组织", validator = "required:true", validatorMsg = "required:'请选择归属组织'")
    private String belongsOrgId;		//归属组织
	@FM(name="是否完全公开")
    private String isOpen;				//是否完全公开TCBJ_NY
	@FM(name="调研问卷名称", validator = "required:true", validatorMsg = "required:'调查问卷名称不能为空'", type=InputType.text , condition = true)
    private String psqName;				//调研问卷名称
	/**
	 * getPsqTypeName passes this same TCBJ_SURVEY_TYPE key to Cache.getItemName, so keep the two
	 * in step.
	 */
	@FM(name="问卷类型", selectCode="TCBJ_SURVEY_TYPE", type=InputType.select, validator = "required:true", validatorMsg = "required:'调查问卷名称不能为空'")
    private String psqTypeCode;			//调研问卷类型
	@FM(name="开始日期", validator = "required:true", validatorMsg = "required:'开始日期不能为空'", type=InputType.date)
    private Date startDate;
	@FM(name="结束日期", type=InputType.date)
    private Date endDate;
	private String state;				//审批状态
	
	public List<QuestionnaireDetail> getQuestionnaireDetails() {
		return questionnaireDetails;
	}
	public void setQuestionnaireDetails(
			List<QuestionnaireDetail> questionnaireDetails) {
		this.questionnaireDetails = questionnaireDetails;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBelongsOrgId() {
		return belongsOrgId;
	}
	public void setBelongsOrgId(String belongsOrgId) {
		this.belongsOrgId = belongsOrgId;
	}
	public String getBelongsOrgName() {
		return Cache.getPartnerName(getBelongsOrgId());
	}
	public String getIsOpen() {
		return isOpen;
	}
	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}
	public String getPsqName() {
		return psqName;
	}
	public void setPsqName(String psqName) {
		this.psqName = psqName;
	}
	public String getPsqTypeCode() {
		return psqTypeCode;
	}
	public void setPsqTypeCode(String psqTypeCode) {
		this.psqTypeCode = psqTypeCode;
	}
	
	public String getPsqTypeName() {
		return Cache.getItemName("TCBJ_SURVEY_TYPE", getPsqTypeCode());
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
	
	/**
	 * When StringUtils.isEmpty judges the state empty, this reports "0", the code getStateName
	 * labels as a draft. The field itself is left unchanged.
	 */
	public String getState() {
		if (StringUtils.isEmpty(state)){
			return "0";
		}
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * Maps state codes to labels: 0 is draft, 1 pending approval, 2 approved, 3 rejected and 9
	 * deleted. It tests the field directly, so any other value, null included, yields the empty
	 * string held in name.
	 */
	public String getStateName(){
		String name = "";
        if ("0".equals(state)) {
            return "草稿";
        }else if ("1".equals(state)){
        	return "待审批";
        }else if ("2".equals(state)){
        	return "审批通过";
        }else if ("3".equals(state)){
        	return "审批不通过";
        }else if ("9".equals(state)) {
            return "已删除";
        }
        return name;
	}

	/** Set by the form when the questionnaire is saved as a draft. */
	private boolean save;
	/** Set by the form when the questionnaire is sent to be checked. */
	private boolean toAudit;
	/** Set by the form when the questionnaire is sent for approval. */
	private boolean toApprove;

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public boolean isToAudit() {
		return toAudit;
	}

	public void setToAudit(boolean toAudit) {
		this.toAudit = toAudit;
	}

	public boolean isToApprove() {
		return toApprove;
	}

	public void setToApprove(boolean toApprove) {
		this.toApprove = toApprove;
	}
}
