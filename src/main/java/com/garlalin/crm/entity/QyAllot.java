/*
 * Header of a fixed-quantity allotment: a supplier, name, type, a show-quantity setting, start and
 * end dates, the list of QyAllotRow rows, and delIds for row ids to remove. Every value is stored
 * as given; only the constructor sets a default.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * 定量配货主表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QyAllot extends BaseEntity{
	
	private String supplierId;

	@FM(name = "开始时间", type = InputType.date, required = true)
	private Date startDate;
	
	@FM(name = "配货ID",hidden = true)
	private String id;

	@FM(name = "定量配货名称")
	private String allotName;
	private String allotType;
	private String showQuantity;

	@FM(name = "结束时间", type = InputType.date, required = true)
	private Date endDate;
	
	/**
	 * Package-private and not initialized, so the row list stays null until it is set.
	 */
	List<QyAllotRow> cxQyAllotRowList;
	
	/**
	 * Carried as one string next to the row list, so a single object holds both the rows and the
	 * ids of rows to delete.
	 */
	String delIds;			/*删除的定量配货行ID*/
	
	
	
	public List<QyAllotRow> getCxQyAllotRowList() {
		return cxQyAllotRowList;
	}

	public void setCxQyAllotRowList(List<QyAllotRow> cxQyAllotRowList) {
		this.cxQyAllotRowList = cxQyAllotRowList;
	}
	/**
	 * Jackson instantiates through this constructor, so startDate defaults to the current time
	 * unless the input supplies one. endDate stays null.
	 */
	public QyAllot() {
		setStartDate(DateUtils.now());
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getAllotName() {
		return allotName;
	}

	public void setAllotName(String allotName) {
		this.allotName = allotName;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public String getAllotType() {
		return allotType;
	}

	public void setAllotType(String allotType) {
		this.allotType = allotType;
	}

	public String getShowQuantity() {
		return showQuantity;
	}

	public void setShowQuantity(String showQuantity) {
		this.showQuantity = showQuantity;
	}
}
