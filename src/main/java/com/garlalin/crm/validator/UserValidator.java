/*
 * Spring Validator also bound to exactly Employee.class, not subclasses; validate leaves Errors
 * untouched, so nothing is rejected.
 */
package com.garlalin.crm.validator;

import com.garlalin.crm.view.Employee;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class UserValidator implements Validator {

	public boolean supports(Class clazz) {
		return clazz.equals(Employee.class);
	}

	public void validate(Object obj, Errors errors) {
	}
}
