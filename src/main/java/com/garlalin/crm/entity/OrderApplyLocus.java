package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * One step in the track of an order: who handled it, when, the step and a remark.
 */
public class OrderApplyLocus extends BaseEntity {

	/**
	 * The steps of an order's track; the codes follow the order's audit states
	 * (TCBJEnum.AuditState), approveInvert is the approval taken back.
	 */
	public enum LocusType {
		/**
		 * The codes are strings, not numbers, because several carry a dash suffix such as "2-0" or
		 * "4-1". Compare them as text.
		 */
		apply("1"), approveNoPass("2-0"), approveInvert("2-1"), approvePass("3"), balancePass("4"), billing("4-1"),
		balanceNoPass("4-2"), sended("5"), received("6");

		private final String value;

		LocusType(String value) {
			this.value = value;
		}

		/**
		 * getValue returns the code, so billing gives "4-1" while name() gives "billing". Use the
		 * one the stored data expects.
		 */
		public String getValue() {
			return value;
		}
	}

	private String id;
	private String orderId;
	private Date handleDt;
	private String handleType;
	private String remark;
	private String handleId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Date getHandleDt() {
		return handleDt;
	}

	public void setHandleDt(Date handleDt) {
		this.handleDt = handleDt;
	}

	public String getHandleType() {
		return handleType;
	}

	public void setHandleType(String handleType) {
		this.handleType = handleType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getHandleId() {
		return handleId;
	}

	public void setHandleId(String handleId) {
		this.handleId = handleId;
	}
}
