/*
 * Keeps the logged-in employee and partner in the HTTP session under two fixed attribute keys.
 * getSession() creates a session when none exists, so a getter on a fresh request returns null
 * rather than failing.
 */
package com.garlalin.util;

import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;

import javax.servlet.http.HttpServletRequest;

public class SessionUtils {
	private static String CURRENT_EMPLOYEE = "current_employee";
	private static String CURRENT_PARTNER = "current_partner";
	
	public static Employee getEmployee(HttpServletRequest request){
		// The cast throws ClassCastException if something other than an Employee was stored under
		// this key.
		Employee employee = (Employee) request.getSession().getAttribute(CURRENT_EMPLOYEE);
		return employee;
	}
	
	public static void setEmployee(HttpServletRequest request, Employee employee){
		request.getSession().setAttribute(CURRENT_EMPLOYEE, employee);
	}

	public static void clearEmployee(HttpServletRequest request){
		request.getSession().removeAttribute(CURRENT_EMPLOYEE);
	}
	
	private static Employee creatEmployee(){
		Employee employee = new Employee();
		return employee;
	}
	
	public static void setPartner(HttpServletRequest request,Partner 	partner){
		request.getSession().setAttribute(CURRENT_PARTNER, partner);
	}
	
	public static Partner getPartner(HttpServletRequest request){
		Partner partner =  (Partner) request.getSession().getAttribute(CURRENT_PARTNER);
		return partner;
	}
}
