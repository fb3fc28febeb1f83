package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * An order that came from the SFA system: its SFA id and number, its status (0 not passed, 9
 * passed), whether the status still has to be sent back (orderIfaceStatus), who last updated
 * it, and its lines.
 */
public class SFAOrderApply extends BaseEntity {

	private String id;
	private String sfaOrderId;
	private String sfaOrderNum;
	/**
	 * The status is a String code, so compare it with equals; "0" and "9" are the only meanings
	 * given above.
	 */
	private String orderStatus;
	/**
	 * Held as a String flag; nothing here changes it when orderStatus changes.
	 */
	private String orderIfaceStatus;
	private String lastUpdateBy;
	/**
	 * Starts as an empty list, so getItems is not null unless setItems is passed null; the list is
	 * held, not copied.
	 */
	private List<SFAOrderApplyItem> items = new ArrayList<SFAOrderApplyItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSfaOrderId() {
		return sfaOrderId;
	}

	public void setSfaOrderId(String sfaOrderId) {
		this.sfaOrderId = sfaOrderId;
	}

	public String getSfaOrderNum() {
		return sfaOrderNum;
	}

	public void setSfaOrderNum(String sfaOrderNum) {
		this.sfaOrderNum = sfaOrderNum;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderIfaceStatus() {
		return orderIfaceStatus;
	}

	public void setOrderIfaceStatus(String orderIfaceStatus) {
		this.orderIfaceStatus = orderIfaceStatus;
	}

	public String getLastUpdateBy() {
		return lastUpdateBy;
	}

	public void setLastUpdateBy(String lastUpdateBy) {
		this.lastUpdateBy = lastUpdateBy;
	}

	public List<SFAOrderApplyItem> getItems() {
		return items;
	}

	public void setItems(List<SFAOrderApplyItem> items) {
		this.items = items;
	}
}
