/*
 * Turns a master class's annotated fields into page markup for a template. The constructors
 * collect FM-annotated fields sorted by order. create stores the configuration, runs the
 * subclass's createPage, and then undoes the XML escaping of &, < and >. createPage usually loads
 * the template through getTemplet and fills it with rows from createTableContent (inputs) or
 * createTable (read-only values), and both of those read the stored configuration.
 */
package com.garlalin.crm.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public abstract class Templet {
	
	
	public Templet setTextClass(String clazz){
		return this;
	}
	/**
	 * Keyed by each slave class's full name; only the two-argument constructor fills it.
	 */
	protected Map<String,List<DisplayField>> slaveMap = new HashMap<String,List<DisplayField>>();
	protected List<DisplayField> masterFieldList;
	protected Class<?> masterClazz;
	protected List<Class<?>> slaveList;
	/**
	 * Set by create, so methods that read it cannot run before create.
	 */
	Configuration config;
	public Templet(Class<?> clz){
		this.masterClazz = clz;
		masterFieldList = getDisplayFieldList(clz);
	}
	/**
	 * The slave list must be non-null, because it is iterated directly.
	 */
	public Templet(Class<?> clz,List<Class<?>> slaveList) {
		if(clz==null){
			throw new NullPointerException("主表对象不能为空");
		}
		this.masterClazz = clz;
		this.slaveList = slaveList;
		masterFieldList = getDisplayFieldList(clz);
		for(Class<?> cls : slaveList){
			List<DisplayField> l = getDisplayFieldList(cls);
			this.slaveMap.put(cls.getName(), l);
		}
	}
	
	public String getClassName(Class<?> clz){
		String fullName = clz.getName();
		return fullName.substring(fullName.lastIndexOf(".") + 1);
	}
	/**
	 * Only fields declared directly on clz are scanned, not inherited ones. Collections.sort is
	 * stable, so fields with equal orders keep the order getDeclaredFields returned them in;
	 * orders 3, 1, 3 give 1, 3, 3.
	 */
	public static List<DisplayField> getDisplayFieldList(Class<?> clz){
		Field[] fields =  clz.getDeclaredFields();
		List<DisplayField> list = new ArrayList<DisplayField>();
		for(Field f:fields){
			FM fm = f.getAnnotation(FM.class);
			if(fm!=null){
				DisplayField field = new DisplayField(fm,f);
				list.add(field);
			}
		}
		Collections.sort(list, new  Comparator<DisplayField>() {   
			public int compare(DisplayField df1, DisplayField df2) {  
				return df1.getOrder() - df2.getOrder();
			}   
		}); 
		return list;
	}
	protected String getTemplet() throws IOException{
		// The page name from getTempletPage is resolved relative to the runtime subclass's
		// package, and the resource must be a plain file because it is opened through File.
		URL url = this.getClass().getResource(getTempletPage());
		URI uri = null;
		try {
			uri = url.toURI();
		} catch (URISyntaxException e) {
			throw new FileNotFoundException("listTemplet.ftl模板文件未找到");
		}
		File file = new File(uri);
		if(file.exists()){
			InputStream in = new FileInputStream(file);
			try {
				byte[] buff = new byte[in.available()];
				in.read(buff);
				String templet = new String(buff);
				return templet;
			} finally {
				in.close();
			}
		}else{
			throw new FileNotFoundException("listTemplet.ftl模板文件未找到");
		}
	}

	public abstract String getTempletPage();
	
	public final String create(Configuration config) throws Exception{
		this.config = config;
		String templet = createPage();
		// dom4j's asXML escapes &, < and > in text and attributes; these replacements restore them
		// so FreeMarker tags such as the <#if ...> in date inputs survive.
		templet = templet.replaceAll("\\&amp;","\\&");
		templet = templet.replaceAll("\\&lt;","\\<");
		templet = templet.replaceAll("\\&gt;","\\>");
		return templet;
	}
	
	public abstract String createPage() throws Exception;
	/**
	 * Appends to an existing attribute with a space separator, so class="date" plus "required"
	 * becomes "date required"; otherwise the attribute is created.
	 */
	public static void appendAttributeValue(Element e, String name, String value) {
		String classValue = e.attributeValue(name);
		if (classValue != null) {
			e.remove(e.attribute(name));
			e.addAttribute(name, classValue + " " + value);
		} else {
			e.addAttribute(name, value);
		}
	}
	/**
	 * Each value becomes a FreeMarker expression on the lowercased master name, and \$ becomes a
	 * literal $ once a subclass inserts the markup with replaceAll. For master Customer and field
	 * name it reads ${(customer.name)!}, where ! renders empty when the value is missing.
	 */
	public Element getInputText(DisplayField df){
		InputType type = df.getInputType();
		String name = df.getValue();
		boolean required = df.isRequired();
		
		Element input = type.toElement(firstToLowerCase(getMinName()),df);
		input.addAttribute("name", name);
		// Date inputs guard both the object and the field before applying ?date, which fails on a
		// null value.
		if(df.getInputType()==InputType.date){
			 input.addAttribute("value", "<#if "+firstToLowerCase(getMinName())+"?? #and# "+firstToLowerCase(getMinName())+"."+name+"?? >\\${"+firstToLowerCase(getMinName())+"."+name+"?date}</#if>");
		}else{
			 input.addAttribute("value", "\\${("+firstToLowerCase(getMinName())+"."+name+")!}");
		}
		if(required){
			appendAttributeValue(input,"class","required");
		}
		
		return input;
	}
	protected String getMinName(){
		String fullName = masterClazz.getName();
		return fullName.substring(fullName.lastIndexOf(".") + 1);
	}
	protected String getPackageName(){
		return config.getPackageName();
	}
	protected String createTableContent() {
		Element tbody = DocumentHelper.createElement("tbody");
		Element tr = null;
		Element hiddenTr = DocumentHelper.createElement("tr").addAttribute("style", "display:none;");
		int j = 0;
		tbody.add(hiddenTr);
		// Hidden fields all go into one hidden row, while visible fields are packed getClos() per
		// row with a label and an input cell each. With getClos() 2 and five visible fields the
		// rows hold 2, 2 and 1. getClos() must be positive.
		for (int i = 0; i < masterFieldList.size(); i++) {
			DisplayField df = masterFieldList.get(i);
			if (df.hidden) {
				createInput(hiddenTr, df);
			} else {
				if (j % config.getClos()  == 0) {
					tr = DocumentHelper.createElement("tr");
					tbody.add(tr);
				}
				j++;
				createInput(tr, df);
			}
		}

		return tbody.asXML();
	}
	protected String createTable() {
		Element tbody = DocumentHelper.createElement("tbody");
		Element tr = null;
		Element hiddenTr = DocumentHelper.createElement("tr").addAttribute("style", "display:none;");
		int j = 0;
		tbody.add(hiddenTr);
		for (int i = 0; i < masterFieldList.size(); i++) {
			DisplayField df = masterFieldList.get(i);
			if (df.hidden) {
				createLable(hiddenTr, df);
			} else {
				if (j % config.getClos()  == 0) {
					tr = DocumentHelper.createElement("tr");
					tbody.add(tr);
				}
				j++;
				createLable(tr, df);
			}
		}

		return tbody.asXML();
	}
	private void createLable(Element tr,DisplayField df){
		Element rtd = DocumentHelper.createElement("td").addAttribute("class", "right").addAttribute("width", "80px;");
		rtd.addText(df.getName());
		if (df.isRequired()) {
			rtd.add(DocumentHelper.createElement("i").addText("*"));
		}
		Element ltd = DocumentHelper.createElement("td").addAttribute("class", "left");
		tr.add(rtd);
		tr.add(ltd);
		ltd.addText("\\${("+firstToLowerCase(getMinName())+"."+df.getValue()+")!}");
	}
	private void createInput(Element tr,DisplayField df){
		Element rtd = DocumentHelper.createElement("td").addAttribute("class", "right").addAttribute("width", "80px;");
		rtd.addText(df.getName());
		if (df.isRequired()) {
			rtd.add(DocumentHelper.createElement("i").addText("*"));
		}
		Element ltd = DocumentHelper.createElement("td").addAttribute("class", "left");
		tr.add(rtd);
		tr.add(ltd);
		ltd.add(getInputText(df));
	}
	/**
	 * Lowercases only the first character, so CustomerInfo becomes customerInfo; the name must be
	 * non-empty.
	 */
	public String firstToLowerCase(String name){
		char c = name.charAt(0); 
		String s = String.valueOf(c).toLowerCase();
		s = s + name.substring(1);
		return s;
	}
}
