/*
 * Holds one line item of a redemption order as a mutable bean with no logic of its own: each
 * setter stores its argument and the matching getter returns it unchanged. par_row_id sits
 * alongside row_id as a second identifier. The quantity and point fields are Long objects, so any
 * of them reads as null until it is set.
 */
package com.garlalin.crm.view;

import java.util.Date;

public class CxAwkOrderXmView {

	private String row_id;
	private Date created;
	private String created_by;
	private Date last_upd;
	private String last_upd_by;
	private Long modification_num;
	private String conflict_id;
	/**
	 * This is a separate identifier from row_id, and nothing here checks or fills it. Whoever
	 * builds the bean must set it for the line to carry that value.
	 */
	private String par_row_id;
	private String name;
	private String type;
	private Date db_last_upd;
	/**
	 * product_quantity is a Long, so an unset quantity is null, not zero, and arithmetic on it
	 * needs a null check first.
	 */
	private Long product_quantity;
	private String db_last_upd_src;
	private String product_id;
	private String product_code;
	private String validate_code;
	/**
	 * points is stored independently of pointsCount and product_quantity, and no getter combines
	 * them.
	 */
	private Long points;
	private String x_pro_guige; //产品规格
	private String alias_name;  //产品英文名称
	private String part_num;  // 小包装生产码
	/**
	 * This total is not derived from points and product_quantity here. It holds whatever was set,
	 * and stays null if the setter is never called.
	 */
	private Long pointsCount;  //兑换总金额
	
	public Long getPointsCount() {
		return pointsCount;
	}

	public void setPointsCount(Long pointsCount) {
		this.pointsCount = pointsCount;
	}

	public String getX_pro_guige() {
		return x_pro_guige;
	}

	public void setX_pro_guige(String x_pro_guige) {
		this.x_pro_guige = x_pro_guige;
	}

	public String getAlias_name() {
		return alias_name;
	}

	public void setAlias_name(String alias_name) {
		this.alias_name = alias_name;
	}

	public String getRow_id() {
		return row_id;
	}

	public void setRow_id(String row_id) {
		this.row_id = row_id;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setLast_upd(Date last_upd) {
		this.last_upd = last_upd;
	}

	public Date getLast_upd() {
		return last_upd;
	}

	public void setLast_upd_by(String last_upd_by) {
		this.last_upd_by = last_upd_by;
	}

	public String getLast_upd_by() {
		return last_upd_by;
	}

	public void setModification_num(Long modification_num) {
		this.modification_num = modification_num;
	}

	public Long getModification_num() {
		return modification_num;
	}

	public void setConflict_id(String conflict_id) {
		this.conflict_id = conflict_id;
	}

	public String getConflict_id() {
		return conflict_id;
	}

	public void setPar_row_id(String par_row_id) {
		this.par_row_id = par_row_id;
	}

	public String getPar_row_id() {
		return par_row_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setDb_last_upd(Date db_last_upd) {
		this.db_last_upd = db_last_upd;
	}

	public Date getDb_last_upd() {
		return db_last_upd;
	}

	public void setProduct_quantity(Long product_quantity) {
		this.product_quantity = product_quantity;
	}

	public Long getProduct_quantity() {
		return product_quantity;
	}

	public void setDb_last_upd_src(String db_last_upd_src) {
		this.db_last_upd_src = db_last_upd_src;
	}

	public String getDb_last_upd_src() {
		return db_last_upd_src;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_code(String product_code) {
		this.product_code = product_code;
	}

	public String getProduct_code() {
		return product_code;
	}

	public void setValidate_code(String validate_code) {
		this.validate_code = validate_code;
	}

	public String getValidate_code() {
		return validate_code;
	}

	public void setPoints(Long points) {
		this.points = points;
	}

	public Long getPoints() {
		return points;
	}

	public String getPart_num() {
		return part_num;
	}

	public void setPart_num(String part_num) {
		this.part_num = part_num;
	}


}
