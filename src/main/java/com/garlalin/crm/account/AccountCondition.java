/*
 * Holds the search and lookup parameters that the account pages bind from requests: ids, paging,
 * document filters, a year-month key and a start and end month. Two helpers turn the month strings
 * into the first day of the start month and the last day of the end month for range queries.
 */
package com.garlalin.crm.account;

import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class AccountCondition {
	String id;
	String applyerId;
	String supplierId;
	String productId;
	
	Integer pageno;
	Integer rowsize;
	Employee em;
	
	String dis;
	String di;
	String docType; //单据类型
	String docNum; //单据号
	
	/**
	 * Passed unchanged by the controller to the summary DTO and used as the export file-name
	 * prefix.
	 */
	String yearMounth;
	
	Customer customer;
	//搜索条件
	private String dateStart;
	private String dateEnd;
	private String custNo;
	
	
	public String getDocNum() {
		return docNum;
	}
	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}
	public String getCustNo() {
		return custNo;
	}
	public void setCustNo(String custNo) {
		this.custNo = custNo;
	}
	public String getDateStart() {
		return dateStart;
	}
	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}
	public String getDateEnd() {
		return dateEnd;
	}
	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}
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
	
	
	/**
	 * @return 搜索时起始月第1天
	 */
	public Date getMonthFirst(){
		// dateStart is expected in "yyyy-MM" form, and "-01" is appended to parse it as the first
		// day of that month. It returns null when the start is empty.
		if(Beans.isNotEmpty(dateStart)){
			String date = dateStart+"-01";
			Date d = DateUtils.formDate(date, "yyyy-MM-dd");
			return d;
		}
		return null;
	}
	
	/**
	 * @return 搜索时结束月最后1天
	 */
	public Date getMonthLast(){
		if(Beans.isNotEmpty(dateEnd)){
			// The parse starts on the first day of the end month. The day is then set to that
			// month's actual maximum, so a February in a leap year gives day 29. The time of day
			// is whatever the parse produced, not the end of the day.
			Date d = DateUtils.formDate(dateEnd, "yyyy-MM");
			Calendar ca = Calendar.getInstance();
			ca.setTime(d);
			ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
			return ca.getTime();
		}
		return null;
	}

	
}
