/*
 * Stores, reads and removes the logged-in Employee under one fixed session key, so getEmployee
 * returns null until setEmployee has run for that session or after clearEmployee.
 */
package com.garlalin.util;

import com.garlalin.crm.view.Employee;

import javax.servlet.http.HttpServletRequest;

public class SessionUtils {
	
	private static String CURRENT_EMPLOYEE = "current_employee";
	
	/**
	 * getSession() with no argument creates a session when none exists, so even a read opens one.
	 */
	public static Employee getEmployee(HttpServletRequest request){
		return (Employee) request.getSession().getAttribute(CURRENT_EMPLOYEE) ;
	}
	
	public static void setEmployee(HttpServletRequest request,Employee employee){
		request.getSession().setAttribute(CURRENT_EMPLOYEE, employee);
	}
	
	
	public static void clearEmployee(HttpServletRequest request){
		request.getSession().removeAttribute(CURRENT_EMPLOYEE);
	}

	
	private static Employee creatEmployee() {
		Employee e = new Employee();
		return e;
	}
	
}
