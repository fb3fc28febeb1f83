/*
 * Spring Validator that accepts only exactly Employee.class, not subclasses; validate adds no
 * errors, so every object passes.
 */
package com.garlalin.crm.validator;

import com.garlalin.crm.view.Employee;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class EmployeeValidator implements Validator {

	public boolean supports(Class clazz) {
		return clazz.equals(Employee.class);
	}

	public void validate(Object obj, Errors errors) {
	}
}
