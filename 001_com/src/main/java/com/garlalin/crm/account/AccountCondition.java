/*
 * Mutable holder of search filters that callers fill through setters and pass to AccountService,
 * which reads supplierId, applyerId and yearMounth to build query parameters. No field is
 * validated or defaulted, so an unset filter stays null.
 */
package com.garlalin.crm.account;

import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;

public class AccountCondition {
	/**
	 * Fields have package-private access, so classes in this package can read and write them
	 * directly as well as through the accessors.
	 */
	String id;
	String applyerId;
	String supplierId;
	String productId;
	Integer pageno;
	Integer rowsize;
	Employee em;
	String dis;
	String di;
	String docType;
	/**
	 * 账期
	 */
	String yearMounth;
	Customer customer;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getApplyerId() {
		return applyerId;
	}
	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public Integer getPageno() {
		return pageno;
	}
	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}
	public Integer getRowsize() {
		return rowsize;
	}
	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}
	public Employee getEm() {
		return em;
	}
	public void setEm(Employee em) {
		this.em = em;
	}
	/**
	 * The value is bound unchanged to an equality test on the month column, so it must match the
	 * format the views store. The paged lists skip the month filter when it is empty.
	 */
	public String getYearMounth() {
		return yearMounth;
	}
	public void setYearMounth(String yearMounth) {
		this.yearMounth = yearMounth;
	}
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public String getDis() {
		return dis;
	}
	public void setDis(String dis) {
		this.dis = dis;
	}
	public String getDi() {
		return di;
	}
	public void setDi(String di) {
		this.di = di;
	}
	public String getDocType() {
		return docType;
	}
	public void setDocType(String docType) {
		this.docType = docType;
	}
	

}
