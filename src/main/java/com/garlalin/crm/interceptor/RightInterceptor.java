/*
 * Admits a request whose context-relative path exactly matches one of the configured excluded
 * URLs, or whose session already holds an employee. Any other request is redirected to relogin.do
 * and its handler is not run.
 */
package com.garlalin.crm.interceptor;

import com.garlalin.crm.right.RightService;
import com.garlalin.util.SessionUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.util.UrlPathHelper;

public class RightInterceptor extends HandlerInterceptorAdapter {

	@Autowired
	RightService rightService;

	private String[] excludeUrls;
	
	@Override
	public boolean preHandle(HttpServletRequest request,HttpServletResponse response, 
			Object handler) throws Exception {
		if(exclude(request)||SessionUtils.getEmployee(request)!=null){
			return true;
		}
		response.sendRedirect(request.getContextPath()+"/relogin.do");
		return false;

	}
	
	private boolean exclude(HttpServletRequest request){
		UrlPathHelper helper =  new UrlPathHelper();
		String uri = helper.getOriginatingRequestUri(request);
		String ctxPath = helper.getOriginatingContextPath(request);
		// The context path is removed wherever it occurs and is read as a regular expression;
		// under the root context the empty pattern leaves the URI unchanged.
		String action = uri.replaceAll(ctxPath, "");
		// Without a configured list, nothing is excluded.
		if(excludeUrls==null){
			return false;
		}
		for (String exc : excludeUrls) {
			if(exc.equals(action)){
				return true;
			}
		}
		return false;
	}
	
	public void setExcludeUrls(String[] excludeUrls) {
		this.excludeUrls = excludeUrls;
	}
	
}
