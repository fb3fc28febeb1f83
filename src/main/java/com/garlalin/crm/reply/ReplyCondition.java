package com.garlalin.crm.reply;

import com.garlalin.crm.base.BaseCondition;

/**
 * Filters for reply queries. The fields have package access, so classes in this package can read
 * and set them without the accessors.
 */
public class ReplyCondition extends BaseCondition {
	String title;
	String supplierId;
	String applyerId;
	/**
	 * @return the supplierId
	 */
	public String getSupplierId() {
		return supplierId;
	}
	/**
	 * @param supplierId the supplierId to set
	 */
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	/**
	 * @return the applyerId
	 */
	public String getApplyerId() {
		return applyerId;
	}
	/**
	 * @param applyerId the applyerId to set
	 */
	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	

	
	
	

}
