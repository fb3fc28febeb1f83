/*
 * Serializable photo record linked by itemsId to a store entry, holding width, height and
 * description as text; unknown JSON properties are ignored on read.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

/**
 * 照片信息实体
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DesignPhoto extends BaseEntity implements Serializable{
	/**
	 * A fixed value lets Java serialization accept instances written before compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	
	private String id;//主键
	
	private String itemsId;//门店表关联外键Id
	
	/**
	 * Width and height are Strings, so no numeric format is enforced here and any arithmetic needs
	 * parsing first.
	 */
	private String pwidth;//照片宽
	
	private String phight;//照片高
	
	private String pcomment;//照片描述

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemsId() {
		return itemsId;
	}

	public void setItemsId(String itemsId) {
		this.itemsId = itemsId;
	}

	public String getPwidth() {
		return pwidth;
	}

	public void setPwidth(String pwidth) {
		this.pwidth = pwidth;
	}

	public String getPhight() {
		return phight;
	}

	public void setPhight(String phight) {
		this.phight = phight;
	}

	public String getPcomment() {
		return pcomment;
	}

	public void setPcomment(String pcomment) {
		this.pcomment = pcomment;
	}
}
