package com.garlalin.crm.order;

/**
 * The order and the remark that an approval posts.
 */
public class ApproveDto {

	/**
	 * Id of the order the approval refers to.
	 */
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
