/*
 * Manual run against the exchange order update operation: it builds a Member XML element with
 * personal fields, then calls exchangeOrderUpdate through ExchangeOrderUpdateProxy with InXml set
 * to test and an empty Source, and prints the returned ErrCode and ErrDesc.
 */
package com.siebel.asi.TCBJ;

import java.io.StringWriter;
import java.rmi.RemoteException;

import javax.xml.rpc.holders.StringHolder;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class Test {

    public static void main(String[] args) throws RemoteException, DocumentException {

    	Element e = DocumentHelper.createElement("Member");
        
        getAddElement(e, "MemberType", "个人");	
        getAddElement(e, "MobilePhone", "13800000000");
        getAddElement(e, "EnrollChannel", "骨健100APP");
        getAddElement(e, "TradePWD", "123");
        getAddElement(e, "LastName", "张三");
        getAddElement(e, "Gender", "男");
        
        
        Document _document = DocumentHelper.createDocument();
        _document.add(e);
		
        ExchangeOrderUpdateProxy service = new ExchangeOrderUpdateProxy();
        StringHolder outXml =new StringHolder();
        StringHolder errCode =new StringHolder();
        StringHolder errDesc =new StringHolder();
        
        service.exchangeOrderUpdate("test", "", errCode, errDesc);
        System.out.println("errCode:"+errCode.value);
        System.out.println("errDesc:"+errDesc.value);
	}

	/**
	 * Appends a child element named name with value as its text and returns the child, so e gains
	 * one element per call.
	 */
	public static Element getAddElement(Element e, String name, String value){
		Element sub_Element = e.addElement(name);
		sub_Element.addText(value);
		return sub_Element;
	}
	
	public static String getFormatXml(Document doc) {
		String result = "";
		try {
			// An empty indent with newlines on puts each element on its own line without leading
			// spaces; any failure is printed and an empty string returned.
			OutputFormat format = new OutputFormat("", true);
			format.setEncoding("UTF-8");
			StringWriter out = new StringWriter();
			XMLWriter xmlWriter = new XMLWriter(out, format);
			xmlWriter.write(doc);
			xmlWriter.flush();
			result = out.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
