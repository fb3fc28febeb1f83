package com.garlalin.crm.base;

import com.garlalin.crm.view.Employee;
import com.garlalin.util.SessionUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class BaseService {
	/** The employee that a job runs as on its own thread, where no request is signed in. */
	public static final ThreadLocal<Employee> JOB_EMPLOYEE = new ThreadLocal<Employee>();

	/**
	 * A job thread's employee wins. Jobs must remove it when done so a pooled thread does not
	 * carry it into the next task.
	 */
	protected Employee getCurrentEmployee(){
		if (JOB_EMPLOYEE.get() != null) {
			return JOB_EMPLOYEE.get();
		}
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes()).getRequest();
		return SessionUtils.getEmployee(request);
	}

}
