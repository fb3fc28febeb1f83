package com.garlalin.crm.order;

/**
 * ApproveDto.
 */
public class ApproveDto {

	private String id;
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
