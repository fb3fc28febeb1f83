package com.garlalin.crm.productSubType;

import com.garlalin.crm.entity.ProductTypeExtend;
import com.garlalin.crm.entity.SiebelLov;

/**
 * A product sub-type: its list-of-values entry (name and discount) with the organisation's
 * extension row (shown or not); also the condition of the sub-type list.
 */
public class ProductSubType {

	private String name;
	private String siebelId;
	private String id;
	private String discount;
	private String isShow;

	public ProductSubType() {
	}

	/**
	 * id is the extension row's id and siebelId is the list-of-values entry's id. The discount is
	 * the entry's low value, kept as text. Both arguments are dereferenced, so neither may be
	 * null.
	 */
	public ProductSubType(SiebelLov lov, ProductTypeExtend extend) {
		this.id = extend.getId();
		this.siebelId = lov.getId();
		this.name = lov.getVal();
		this.discount = lov.getLow();
		this.isShow = extend.getIsShow();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSiebelId() {
		return siebelId;
	}

	public void setSiebelId(String siebelId) {
		this.siebelId = siebelId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}
}
