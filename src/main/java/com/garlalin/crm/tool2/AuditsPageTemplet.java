/*
 * Builds the audits.ftl list page. dom4j builds header, body and search rows from masterFieldList,
 * and each row is serialized and put in place of its marker in the template. The body row sits
 * inside a FreeMarker list over page.list, and every expression in it reads from that loop
 * variable. The first condition field feeds the simple search row and the rest feed the advanced
 * row.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.tool.DisplayField;
import com.garlalin.crm.tool.InputType;
import com.garlalin.crm.tool.Templet;

import java.io.IOException;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class AuditsPageTemplet extends Templet {


	public AuditsPageTemplet(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz,slaveList);
	}

	@Override
	public String getTempletPage() {
		return "audits.ftl";
	}

	@Override
	public String createPage() throws IOException {
		String text = getTemplet();
		text = text.replaceAll("#thead#", getThead());
		// The loop variable is the same firstToLowerCase(getMinName()) name that getTbody reads
		// from. This replaceAll turns each \$ in the row into $ for FreeMarker.
		text = text.replaceAll("#tbody#", "<#list page.list as "+firstToLowerCase(getMinName())+">"+getTbody()+"</#list>");
		String condition = getCondition();
		String complex = getComplexCondition();
		text = text.replaceAll("#condition#", condition);
		text = text.replaceAll("#complex#", complex);
		return text;
	}
	
	/**
	 * Adds a label and a text input for each condition field after the first, which getCondition
	 * shows. Example: with condition fields A, C and D, this row holds C and D. With at most one
	 * condition field, it is an empty tr.
	 */
	private String getComplexCondition() {
		Element tr = DocumentHelper.createElement("tr");
		boolean flag = false;
		for(int i=0;i<masterFieldList.size();i++){
			DisplayField df = masterFieldList.get(i);
			if(!df.isCondition()){
				continue;
			}
			if(!flag){
				flag = true;
			}else{
				Element rtd = DocumentHelper.createElement("td")
									.addAttribute("width", "80px")
									.addAttribute("class", "right");
				rtd.addText(df.getName());
				
				Element ltd = DocumentHelper.createElement("td").addAttribute("class", "left");
				
				Element input = DocumentHelper.createElement("input")
						.addAttribute("type", "text")
						.addAttribute("name", df.getValue())
						.addAttribute("class", "u-text default")
						.addAttribute("value", "\\${condition."+df.getValue()+"}");

				ltd.add(input);
				
				tr.add(rtd);
				tr.add(ltd);
			}
			
		}
		
		
		return tr.asXML();
	}

	/**
	 * Renders only the first condition field: a label, a prefilled text input, a submit button,
	 * and the cell that expands the advanced search. The break stops after that field, and with no
	 * condition field the result is an empty tr.
	 */
	private String getCondition() {
		Element tr = DocumentHelper.createElement("tr");
		for(int i=0;i<masterFieldList.size();i++){
			DisplayField df = masterFieldList.get(i);
			if(!df.isCondition()){
				continue;
			}
			Element rtd = DocumentHelper.createElement("td")
								.addAttribute("width", "80px")
								.addAttribute("class", "right");
			rtd.addText(df.getName());
			
			Element ltd = DocumentHelper.createElement("td").addAttribute("class", "left");
			
			Element input = DocumentHelper.createElement("input")
					.addAttribute("type", "text")
					.addAttribute("name", df.getValue())
					.addAttribute("class", "u-text default")
					.addAttribute("value", "\\${condition."+df.getValue()+"}");
			Element submit = DocumentHelper.createElement("input")
					.addAttribute("type", "submit")
					.addAttribute("value", "搜索")
					.addAttribute("class", "m-btn");
			
			ltd.add(input);
			ltd.add(submit);
			
			tr.add(rtd);
			tr.add(ltd);
			
			Element std = DocumentHelper.createElement("td").addAttribute("width", "120px;");
			std.add(DocumentHelper.createElement("div")
					.addText("点击展开高级搜索")
					.addAttribute("class", "more"));
			
			tr.add(std);
			break;
		}
		
		return tr.asXML();
	}

	private String getThead() {
		
		Element tr = DocumentHelper.createElement("tr");
		for(DisplayField df : masterFieldList){
			if(!df.isHidden()){
				tr.add(
						DocumentHelper.createElement("th")
							.addAttribute("width","50px")
							.addText(df.getName())
					);
			}
		}
		tr.add(
				DocumentHelper.createElement("th")
					.addAttribute("width","50px")
					.addText("操作")
			);
		return tr.asXML();
	}

	private String getTbody() {
		Element tr = DocumentHelper.createElement("tr");
		// Hidden fields still get a cell, styled display:none, so the visible cells line up with
		// the header.
		for(DisplayField df : masterFieldList){
			if(!df.isHidden()){
				// Date fields get a null check and ?date formatting. Other fields use the !
				// default, so a missing value prints nothing.
				if(df.getInputType() == InputType.date){
					tr.add(
							DocumentHelper.createElement("td").addText("<#if "+firstToLowerCase(getMinName())+"??>\\${"+firstToLowerCase(getMinName())+"."+df.getValue()+"?date} </#if>")
						);
				}else{
					tr.add(
							DocumentHelper.createElement("td").addText("\\${("+firstToLowerCase(getMinName())+"."+df.getValue()+")!}")
						);
				}
			}else{
				tr.add(
						DocumentHelper.createElement("td")
							.addAttribute("style", "display:none;")
							.addText("\\${("+firstToLowerCase(getMinName())+"."+df.getValue()+")!}")
					);
			}
		}
		Element opt = DocumentHelper.createElement("td");
		StringBuffer sb = new StringBuffer();
		sb.append("<a href='view.do?id=\\${"+firstToLowerCase(getMinName())+".id}'>查看</a>");//查看
		// The confirm link appears only when state is '1' or '2-0'. The view link is always
		// present.
		sb.append("<#if "+firstToLowerCase(getMinName())+".state=='1'||"+firstToLowerCase(getMinName())+".state=='2-0'>");
		sb.append("<a href='audit.do?id=\\${("+firstToLowerCase(getMinName())+".id)!}'>  | 确认</a>");
		sb.append("</#if>");//确认
		// A placeholder goes into the cell and the links are spliced in after asXML, because dom4j
		// escapes < and > in element text.
		opt.addText("#opt#");
		tr.add(opt);
		return tr.asXML().replace("#opt#", sb.toString());
	}
}
