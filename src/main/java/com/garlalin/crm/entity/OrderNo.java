package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * The counter of the numbers handed out under a key on a day: the key, the day and the count.
 */
public class OrderNo extends BaseEntity {

	private String id;
	private Date dt;
	/**
	 * count is an Integer tied to the key id and the day dt.
	 */
	private Integer count;

	/**
	 * With the no-arg constructor, count starts as null, not 0. Unboxing it before it is set
	 * throws.
	 */
	public OrderNo() {
	}

	public OrderNo(String id, Date dt, Integer count) {
		this.id = id;
		this.dt = dt;
		this.count = count;
	}

	public Date getDt() {
		return dt;
	}

	public void setDt(Date dt) {
		this.dt = dt;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
