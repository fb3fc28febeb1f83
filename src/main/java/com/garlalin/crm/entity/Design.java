/*
 * Carries a design application as a flat bean with header data as strings and dates. Several text
 * fields hold JSON or lists of ids, and other code parses and writes them. The accessors only
 * store and return values, so callers must keep json, pjson, ids and fileId consistent with each
 * other.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

/**
 * A design application sent for OA review: the applying company, area, theme and contact, its
 * dates and state. json and pjson carry its items and their photos as JSON, ids the photos
 * and fileId the files deleted on an edit; itemCode and the photo fields are the item columns
 * of the OA form.
 */
public class Design extends BaseEntity {

	private String id;
	private String codeNo;
	private String company;
	private String area;
	private String theme;
	private String telephone;
	/**
	 * Kept as text like telephone, so leading zeros and any separators survive exactly as entered.
	 */
	private String qq;
	/**
	 * Compared as text; no fixed set of values is enforced here, so any string can be stored.
	 */
	private String state;
	/**
	 * creatDate and endDate are returned as the stored Date objects, so mutating a returned date
	 * changes the entity.
	 */
	private Date creatDate;
	private Date endDate;
	/**
	 * Raw JSON text; nothing here checks that it parses, so malformed text is stored and returned
	 * unchanged.
	 */
	private String json;
	private String pjson;
	private String ids;
	private String fileId;
	private String itemCode;
	private String photoComment;
	/**
	 * Width and height are strings, so any size arithmetic must parse them first, and a
	 * non-numeric value fails there; Integer.parseInt("abc") throws NumberFormatException.
	 */
	private String photoWidth;
	private String photoHeight;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCodeNo() {
		return codeNo;
	}

	public void setCodeNo(String codeNo) {
		this.codeNo = codeNo;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getCreatDate() {
		return creatDate;
	}

	public void setCreatDate(Date creatDate) {
		this.creatDate = creatDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getPjson() {
		return pjson;
	}

	public void setPjson(String pjson) {
		this.pjson = pjson;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getPhotoComment() {
		return photoComment;
	}

	public void setPhotoComment(String photoComment) {
		this.photoComment = photoComment;
	}

	public String getPhotoWidth() {
		return photoWidth;
	}

	public void setPhotoWidth(String photoWidth) {
		this.photoWidth = photoWidth;
	}

	public String getPhotoHeight() {
		return photoHeight;
	}

	public void setPhotoHeight(String photoHeight) {
		this.photoHeight = photoHeight;
	}
}
