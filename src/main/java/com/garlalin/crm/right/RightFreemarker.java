/*
 * Template method that takes a user id and a comma-separated list of function codes. It returns
 * true as soon as RightService reports that the user holds any one of them, so "A,B" is true when
 * only B is granted.
 */
package com.garlalin.crm.right;

import com.garlalin.util.ApplicationContextUtils;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * 权限管理freemarker方法
 * 
 * 
 */
public class RightFreemarker implements TemplateMethodModel{
	RightService rightService;

	public Object exec(@SuppressWarnings("rawtypes") List list) throws TemplateModelException {
		// Both arguments are required; any extra ones are ignored.
		if(list.size()<2)throw new IllegalArgumentException("参数个数不正确");
		RightService rightService = (RightService)ApplicationContextUtils.getContext().getBean("rightService");
		if(rightService==null)throw new NullPointerException("没有找到rightService实例");

		String userId = list.get(0).toString();
		String funCode = list.get(1).toString();
		String[] funCodes = funCode.split(",");
		for(String code:funCodes){
			if(rightService.hasRightByUser(userId, code)){//有一个为true就返回true
				return true;
			}
		}
		return false;
	}

}
