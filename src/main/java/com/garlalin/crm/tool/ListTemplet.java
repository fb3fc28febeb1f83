/*
 * Generates the list page from the listTemplet.ftl text read by the Templet base. It fills the
 * #thead#, #tbody#, #condition# and #complex# placeholders with rows built from masterFieldList.
 * Fields marked as conditions feed the search bar: the first one goes in the simple bar and the
 * rest in the advanced row.
 */
package com.garlalin.crm.tool;

import com.garlalin.crm.entity.Notice;

import java.io.IOException;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ListTemplet extends Templet{
	
	
	@Override
	public String getTempletPage() {
		return "listTemplet.ftl";
	}
	
	public ListTemplet(Class<?> clazz){
		super(clazz);
	}
	
	@Override
	public String createPage() throws IOException {
		String templet = getTemplet();
		// replaceAll reads the replacement as a regex replacement, so \$ becomes a plain $. For
		// example, the text \${(master.name)!} is written into the page as ${(master.name)!}.
		templet  = templet.replaceAll("#thead#", getThead());
		templet  = templet.replaceAll("#tbody#", getTbody());
		String condition = getCondition();
		String complex = getComplexCondition();
		templet  = templet.replaceAll("#condition#", condition);
		templet  = templet.replaceAll("#complex#", complex);
		return templet;
	}

	/**
	 * Skips the first condition field, which getCondition already shows, and adds a label cell and
	 * input cell for each later one. With zero or one condition fields it returns an empty row.
	 */
	private String getComplexCondition() {
		Element tr = DocumentHelper.createElement("tr");
		boolean flag = false;
		for(int i = 0;i < masterFieldList.size();i++){
			DisplayField df = masterFieldList.get(i);
			if(df.isCondition()){
				if(!flag){
					flag = true;
				}else{
					Element rtd = DocumentHelper.createElement("td").addAttribute("width", "80px").addAttribute("class", "right");
					rtd.addText(df.getName());
					Element ltd = DocumentHelper.createElement("td").addAttribute("class", "left");
					Element input = DocumentHelper.createElement("input").addAttribute("type", "text").addAttribute("name", df.getValue()).addAttribute("class", "u-text default").addAttribute("value", "\\${condition."+df.getValue()+"}");
					ltd.add(input);
					tr.add(rtd);
					tr.add(ltd);
						
				}
			}
		}
		return tr.asXML();
	}

	/**
	 * Uses only the first condition field, adding its input, the search button and the expander
	 * cell, then stops. If no field is a condition, i reaches the list size and the row stays
	 * empty.
	 */
	private String getCondition() {
		Element tr = DocumentHelper.createElement("tr");
		int i = 0;
		while(i < masterFieldList.size()){
			DisplayField df = masterFieldList.get(i);
			if(df.isCondition()){
				Element rtd = DocumentHelper.createElement("td").addAttribute("width", "80px").addAttribute("class", "right");
				rtd.addText(df.getName());
				Element ltd = DocumentHelper.createElement("td").addAttribute("class", "left");
				Element input = DocumentHelper.createElement("input").addAttribute("type", "text").addAttribute("name", df.getValue()).addAttribute("class", "u-text default").addAttribute("value", "\\${condition."+df.getValue()+"}");
				Element submit = DocumentHelper.createElement("input").addAttribute("type", "submit").addAttribute("value", "搜索").addAttribute("class", "m-btn");
				ltd.add(input);
				ltd.add(submit);
				tr.add(rtd);
				tr.add(ltd);
				Element std = DocumentHelper.createElement("td").addAttribute("width", "120px;");
				std.add(DocumentHelper.createElement("div").addText("点击展开高级搜索").addAttribute("class", "more"));
				tr.add(std);
				break;
			}else{
				i++;
			}
		}
		return tr.asXML();
	}

	/**
	 * One header per visible field plus a final column for the actions.
	 */
	private String getThead() {
		Element tr = DocumentHelper.createElement("tr");
		for(DisplayField df:masterFieldList){
			if(!df.hidden) tr.add(DocumentHelper.createElement("th").addAttribute("width", "50px").addText(df.getName()));
		}
		tr.add(DocumentHelper.createElement("th").addAttribute("width", "50px").addText("操作"));
		return tr.asXML();
	}

	/**
	 * Hidden fields still get a cell, styled display:none, so their values stay in the row. Date
	 * fields go through the t.d macro.
	 */
	private String getTbody() {
		Element tr = DocumentHelper.createElement("tr");
		for(DisplayField df:masterFieldList){
			if(!df.hidden){
				if(df.getInputType() == InputType.date)
					tr.add(DocumentHelper.createElement("td").addText("<@t.d master."+df.getValue()+"/>"));
				else
					tr.add(DocumentHelper.createElement("td").addText("\\${(master."+df.getValue()+")!}"));
			}else{
				tr.add(DocumentHelper.createElement("td").addAttribute("style", "display:none;").addText("\\${(master."+df.getValue()+")!}"));
			}
		}
		Element opt = DocumentHelper.createElement("td");
		StringBuffer sb = new StringBuffer();
		// Builds the edit link and a delete link keyed by master.id; the delete asks for
		// confirmation before navigating.
		sb.append("<a href='edit.do?id=").append("\\${(master.id)!}").append("'>编辑</a>  <a href='#' ")
		.append("onclick=\"javascript:{if (confirm('确认要删除此数据吗?')){self.location='delete.do?id=").append("\\${(master.id)!}").append("';}}\"")
		.append(">删除</a>");
		opt.addText(sb.toString());
		tr.add(opt);
		return tr.asXML();
	}
	
	/**
	 * Prints the list page generated for Notice to standard output.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println(new ListTemplet(Notice.class).createPage());
	}
}
