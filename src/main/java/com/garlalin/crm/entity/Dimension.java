/*
 * Serializable record of a size submission holding contact and company data, space type, theme,
 * trade, and creation and deadline dates. It also holds measurements for cabinet and wall add or
 * remove items, covering walls A and B, odd-shaped and special cabinets, corner arcs, door-head
 * and hanging cabinets, and ceilings, plus a file id and code number. Every measurement is held as
 * a String, and nothing is computed or validated here; the class only carries values between JSON,
 * which ignores unknown properties on read, and its callers.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * 尺寸提交
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dimension extends BaseEntity implements Serializable {
	/**
	 * Fixed so Java serialization accepts previously written instances after compatible changes to
	 * the fields.
	 */
	private static final long serialVersionUID = -5159609729772929650L;

	private String id;// 主键

	private String area;// 区域

	private String dTypes;// 空间类型

	private String company;// 公司

	/**
	 * creatDate keeps this spelling in its accessors, so the derived property is creatDate, not
	 * createDate.
	 */
	private Date creatDate;// 创建时间

	/**
	 * The deadline is only stored here; no comparison against creatDate or the current time
	 * happens in this class.
	 */
	private Date endDate;// 尺寸截止时间

	private String telephone;// 电话

	private String qq;// qq

	/**
	 * Raw status string with no label mapping in this class.
	 */
	private String state;// 状态

	private String theme;// 主题风格

	private String tradeName;// 行业名称

	/**
	 * Measurement fields are Strings, so units and numeric format are whatever the submitter sent.
	 * For example, aWidth may hold "2.4" or an empty string, and any arithmetic needs parsing
	 * first.
	 */
	private String aWidth;// 柜体增减项-A墙宽

	private String aHeight;// 柜体增减项-A墙高

	private String aLong;// 柜体增减项-A墙长

	private String aComment;// 柜体增减项-A墙备注

	private String bLong;// 柜体增减项-B墙长

	private String bWidth;// 柜体增减项-B墙宽

	private String bArea;// 柜体增减项-B墙面积

	private String standards;// 柜体增减项-异形柜柜数量

	private String sLong;// 柜体增减项-特殊单品长

	private String sWidth;// 柜体增减项-特殊单品宽

	private String sHeight;// 柜体增减项-特殊单品高

	private String arks;// 柜体增减项-整体转角柜弧长

	private String arkHeight;// 柜体增减项-弧长高度

	private String doorHeads;// 柜体增减项-头门封装柜

	private String hangings;// 柜体增减项-吊柜

	private String ceilings;// 墙体增减项-吊顶面积

	private String cComment;// 墙体增减项-吊顶面积备注

	private String cHeight;// 墙体增减项-吊顶高度

	private String oComment;// 墙体增减项-其他

	/**
	 * References a file by id only; no file data is held.
	 */
	private String fileId;// 文件Id

	private String codeNo;// 编号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * The accessors keep a lower-case letter after get or set, so JavaBeans and Jackson derive the
	 * property name dTypes, which matches the field. Renaming this to getDTypes would change the
	 * name Jackson derives to dtypes, and incoming dTypes values would then no longer bind.
	 */
	public String getdTypes() {
		return dTypes;
	}

	public void setdTypes(String dTypes) {
		this.dTypes = dTypes;
	}
	
	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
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

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	/**
	 * Follows the same naming pattern as getdTypes: getaWidth yields the property aWidth, where
	 * getAWidth would yield awidth under Jackson's default naming.
	 */
	public String getaWidth() {
		return aWidth;
	}

	public void setaWidth(String aWidth) {
		this.aWidth = aWidth;
	}

	public String getaHeight() {
		return aHeight;
	}

	public void setaHeight(String aHeight) {
		this.aHeight = aHeight;
	}

	public String getaLong() {
		return aLong;
	}

	public void setaLong(String aLong) {
		this.aLong = aLong;
	}

	public String getaComment() {
		return aComment;
	}

	public void setaComment(String aComment) {
		this.aComment = aComment;
	}

	public String getbLong() {
		return bLong;
	}

	public void setbLong(String bLong) {
		this.bLong = bLong;
	}

	public String getbWidth() {
		return bWidth;
	}

	public void setbWidth(String bWidth) {
		this.bWidth = bWidth;
	}

	public String getbArea() {
		return bArea;
	}

	public void setbArea(String bArea) {
		this.bArea = bArea;
	}

	public String getStandards() {
		return standards;
	}

	public void setStandards(String standards) {
		this.standards = standards;
	}

	public String getsLong() {
		return sLong;
	}

	public void setsLong(String sLong) {
		this.sLong = sLong;
	}

	public String getsWidth() {
		return sWidth;
	}

	public void setsWidth(String sWidth) {
		this.sWidth = sWidth;
	}

	public String getsHeight() {
		return sHeight;
	}

	public void setsHeight(String sHeight) {
		this.sHeight = sHeight;
	}

	public String getArks() {
		return arks;
	}

	public void setArks(String arks) {
		this.arks = arks;
	}

	public String getArkHeight() {
		return arkHeight;
	}

	public void setArkHeight(String arkHeight) {
		this.arkHeight = arkHeight;
	}

	public String getDoorHeads() {
		return doorHeads;
	}

	public void setDoorHeads(String doorHeads) {
		this.doorHeads = doorHeads;
	}

	public String getHangings() {
		return hangings;
	}

	public void setHangings(String hangings) {
		this.hangings = hangings;
	}

	public String getCeilings() {
		return ceilings;
	}

	public void setCeilings(String ceilings) {
		this.ceilings = ceilings;
	}

	public String getcComment() {
		return cComment;
	}

	public void setcComment(String cComment) {
		this.cComment = cComment;
	}

	public String getcHeight() {
		return cHeight;
	}

	public void setcHeight(String cHeight) {
		this.cHeight = cHeight;
	}

	public String getoComment() {
		return oComment;
	}

	public void setoComment(String oComment) {
		this.oComment = oComment;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getCodeNo() {
		return codeNo;
	}

	public void setCodeNo(String codeNo) {
		this.codeNo = codeNo;
	}
	
}
