/*
 * A data holder that Jackson fills from JSON, read by FreeGiftService. Its filter fields (userId,
 * applyerId, supplierId, rebateNo) narrow the allocation list query. Its remaining fields carry
 * one save of an area's allocations: rows to delete, rows to write, and the area they belong to.
 */
package com.garlalin.crm.freegift;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.base.BaseCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown JSON properties are dropped instead of failing the bind, so the client may send extra
 * fields.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FreeGiftCondition extends BaseCondition {
	private String supplierId;
	private String applyerId;

	private String rebateNo;
	private String userId;

	/**
	 * Starts as an empty list, so the getter returns null only if a caller passes null to the
	 * setter; saveAllot still checks for null and empty.
	 */
	List<GiftIntRebatemgWrap> giftIntRebatemgList = new ArrayList<GiftIntRebatemgWrap>();

	/**
	 * Comma-separated GiftIntRebatemg ids to delete; saveAllot skips blank entries such as the one
	 * between two adjacent commas.
	 */
	String delIds;
	
	/**
	 * Id of the RebateArea whose allocations are being saved; it also becomes each new row's area
	 * link.
	 */
	String giftRegionIntrebatemgId;
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRebateNo() {
		return rebateNo;
	}

	public void setRebateNo(String rebateNo) {
		this.rebateNo = rebateNo;
	}

	public List<GiftIntRebatemgWrap> getGiftIntRebatemgList() {
		return giftIntRebatemgList;
	}

	public void setGiftIntRebatemgList(List<GiftIntRebatemgWrap> giftIntRebatemgList) {
		this.giftIntRebatemgList = giftIntRebatemgList;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public String getGiftRegionIntrebatemgId() {
		return giftRegionIntrebatemgId;
	}

	public void setGiftRegionIntrebatemgId(String giftRegionIntrebatemgId) {
		this.giftRegionIntrebatemgId = giftRegionIntrebatemgId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

}
