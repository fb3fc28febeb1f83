package com.garlalin.crm.account;

import com.garlalin.crm.view.EasCustDocDetailV;
import com.garlalin.crm.view.Employee;

import java.util.List;

/**
 * The product lines of one of a customer's documents (docNum) in EAS, with the customer's
 * statement of the month.
 */
public class EasCustProductDto extends EasCustDto {

	private String docNum;
	private List<EasCustDocDetailV> productList;

	public EasCustProductDto(AccountCondition condition, Employee employee) {
		super(condition.getSupplierId(), condition.getApplyerId(), condition.getYearMounth(), employee);
		this.docNum = condition.getDocNum();
		// This runs after super(), which sets accountService. The employee must have a current
		// partner, because its organization scopes the docNum lookup.
		this.productList = accountService.getEasCustProductList(employee.getCurrentPartner().getOrganizationid(), docNum);
	}

	public String getDocNum() {
		return docNum;
	}

	public List<EasCustDocDetailV> getProductList() {
		return productList;
	}
}
