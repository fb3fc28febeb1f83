/*
 * Carries one quantified allotment as the region form sends and shows it: id, name, dates, area
 * and big area, its rows as AllotRegionRowVo, and the ids of removed rows. Its lists start null,
 * so a form that sends no rows leaves them null rather than empty.
 */
package com.garlalin.crm.allotRegion;

import java.util.Date;
import java.util.List;

/**
 * A quantified allotment with its rows for the big areas or areas, as the region allotment form edits it.
 */
public class AllotRegionVo {

	private String allotId;
	/**
	 * Null until set, so code that loops over it must check for null, unlike the lists in
	 * AbilityCondition, which start empty.
	 */
	private List<AllotRegionRowVo> allotRegionRowVos;
	private String areaId;
	private String bigAreaId;
	private Date createDate;
	/**
	 * The removed row ids as a list, one entry per row, whereas AbilityCondition carries its
	 * deleted ids as a single string.
	 */
	private List<String> delIds;
	private String allotName;
	private Date endDate;
	private Date startDate;

	public String getAllotId() {
		return allotId;
	}

	public void setAllotId(String allotId) {
		this.allotId = allotId;
	}

	public List<AllotRegionRowVo> getAllotRegionRowVos() {
		return allotRegionRowVos;
	}

	public void setAllotRegionRowVos(List<AllotRegionRowVo> allotRegionRowVos) {
		this.allotRegionRowVos = allotRegionRowVos;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getBigAreaId() {
		return bigAreaId;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public List<String> getDelIds() {
		return delIds;
	}

	public void setDelIds(List<String> delIds) {
		this.delIds = delIds;
	}

	public String getAllotName() {
		return allotName;
	}

	public void setAllotName(String allotName) {
		this.allotName = allotName;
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
}
