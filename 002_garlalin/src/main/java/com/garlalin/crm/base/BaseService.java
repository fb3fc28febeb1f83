package com.garlalin.crm.base;

import com.garlalin.crm.view.Employee;
import com.garlalin.util.SessionUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class BaseService {
	protected Employee getCurrentEmployee(){
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes()).getRequest();
		return SessionUtils.getEmployee(request);
	}

}
