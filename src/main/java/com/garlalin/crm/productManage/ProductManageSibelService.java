/*
 * Runs named workflow processes on a Siebel business service: adding or modifying a product,
 * turning a contact into a user, updating a user, and a contact operation. Each public method
 * connects through SiebelUtil and gets the service named by the siebel_business setting. It then
 * fills an input property set with ProcessName, a payload and Source, invokes RunProcess, and
 * reads ErrCode, ErrDesc and PrimaryRowId from the output. The product and contact payloads are
 * XML built by private helpers that escape field values.
 */
package com.garlalin.crm.productManage;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.siebel.service.SiebelUtil;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service("productManageSibelService")
public class ProductManageSibelService
{
	/**
	 * Read once when the class loads and shared by every call, so a later change to
	 * siebel_business is not seen.
	 */
	private static String business = ConfigFactory.get().get("siebel_business");
	/**
	 * 新增或修改产品信息至Siebel
	 * @return
	 */
	public String addOrUpdateProductToSiebel(Product product)throws RuntimeException{
		
		SiebelDataBean dataBean = null;
		// 声明业务服务
		SiebelService businessService=null;
		long now = System.currentTimeMillis();
		String rowId = "";
		try{
			System.out.println("---------------------");
			dataBean = SiebelUtil.connect();
			// 引入业务服务
			businessService = dataBean.getService(business);
			
			
			// now first holds the start time and is overwritten here with the milliseconds spent
			// connecting and getting the service.
			now=System.currentTimeMillis()-now;
			System.out.println("-----------------------连接总共耗时："+now);
			
			// 输入参数
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			// 设置输入参数
			if(StringUtils.isBlank(product.getId())){
				input.setProperty("ProcessName", "TCBJ_ProductAdd_WF");
			}else{
				input.setProperty("ProcessName", "TCBJ_ProductModify_WF");
			}
			String xml = parseProductAddOrUpdatexml(product);
			input.setProperty("InXml", xml);
			input.setProperty("Source", "TCBJCRM");
			// 调用方法
			businessService.invokeMethod("RunProcess", input, output);
			
			String rtn = output.getProperty("ErrCode");// 成功标志
			String rtnDesc = output.getProperty("ErrDesc");// 错误描述
			rowId = output.getProperty("PrimaryRowId");// 主记录ID
			
			// Only ErrCode 100 counts as success; if ErrCode is absent, equals throws a
			// NullPointerException, which the generic catch rethrows as an AppException.
			if(!rtn.equals("100")) throw new AppException("0010", rtnDesc);
			
		}catch(AppException e){
			// AppException is rethrown unchanged so that the Siebel ErrDesc is kept rather than
			// replaced by the generic wrap below.
			throw e;
		}catch(Exception e){
			throw new AppException("0010", e.getMessage());
		}finally{
			// Cleanup errors are swallowed, including a NullPointerException when connect or
			// getService failed and left a reference null, so the exception from the try block is
			// the one that propagates.
			try{
				businessService.release();
				dataBean.logoff();
			}catch(Exception e){}
		}
		return rowId;
	}
	
	/**
	 * Runs the contact-to-user workflow, passing the employee's id, account and password as plain
	 * properties instead of XML, and returns the PrimaryRowId that Siebel reports.
	 */
	public String addUserToSiebel(Employee employee)throws RuntimeException{
		
		SiebelDataBean dataBean = null;
		// 声明业务服务
		SiebelService businessService=null;
		String rowId = "";
		try{
			dataBean = SiebelUtil.connect();
			// 引入业务服务
			businessService = dataBean.getService(business);
			
			// 输入参数
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			// 设置输入参数
			input.setProperty("ProcessName", "TCBJ_Partner_ContactToUser_WF");
			input.setProperty("UserId", employee.getId());//userId
			input.setProperty("LoginName", employee.getAccount());//userCode
			input.setProperty("Password", employee.getPassword());//userPwd
			input.setProperty("Source", "TCBJCRM");
			// 调用方法
			businessService.invokeMethod("RunProcess", input, output);
			
			String rtn = output.getProperty("ErrCode");// 成功标志
			String rtnDesc = output.getProperty("ErrDesc");// 错误描述
			rowId = output.getProperty("PrimaryRowId");// 主记录ID
			
			System.out.println("trn=="+rtn);
			System.out.println("rtnDesc=="+rtnDesc);
			
			if(!rtn.equals("100")) throw new AppException("0010", rtnDesc);
			
		}catch(AppException em){
			throw em;
		}catch(Exception e){
			throw new AppException("0010", e.getMessage());
		}finally{
			try{
				businessService.release();
				dataBean.logoff();
			}catch(Exception e){}
		}
		return rowId;
	}
	
	
	/**
	 * Same sequence as addUserToSiebel, but runs the update-user workflow and sends the password
	 * under NewPassword.
	 */
	public String updateUserToSiebel(Employee employee)throws RuntimeException{
		
		SiebelDataBean dataBean = null;
		// 声明业务服务
		SiebelService businessService=null;
		String rowId = "";
		try{
			
			dataBean = SiebelUtil.connect();
			// 引入业务服务
			businessService = dataBean.getService(business);
			
			// 输入参数
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			// 设置输入参数
			input.setProperty("ProcessName", "TCBJ_Partner_UpdateUser_WF");
			input.setProperty("UserId", employee.getId());//userId
			input.setProperty("LoginName", employee.getAccount());//userCode
			input.setProperty("NewPassword", employee.getPassword());//userPwd
			input.setProperty("Source", "TCBJCRM");
			// 调用方法
			businessService.invokeMethod("RunProcess", input, output);
			
			String rtn = output.getProperty("ErrCode");// 成功标志
			String rtnDesc = output.getProperty("ErrDesc");// 错误描述
			rowId = output.getProperty("PrimaryRowId");// 主记录ID
			
			System.out.println("trn=="+rtn);
			System.out.println("rtnDesc=="+rtnDesc);
			
			if(!rtn.equals("100")) throw new AppException("0010", rtnDesc);
			
		}catch(AppException em){
			throw em;
		}catch(Exception e){
			throw new AppException("0010", e.getMessage());
		}finally{
			try{
				businessService.release();
				dataBean.logoff();
			}catch(Exception e){}
		}
		return rowId;
	}
	
	
	/**
	 * Runs the contact workflow with the XML built by loginOut1 and returns PrimaryRowId.
	 */
	public String loginOut(Contact clv)throws RuntimeException{
		SiebelDataBean dataBean = null;
		// 声明业务服务
		SiebelService businessService=null;
		String rowId = "";
		try{
			dataBean = SiebelUtil.connect();
			// 引入业务服务
			businessService = dataBean.getService(business);
			
			// 输入参数
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			// 设置输入参数
			input.setProperty("ProcessName", "TCBJ_Contact_C_WF");
			String xml = loginOut1(clv);
			input.setProperty("InXml", xml);
			input.setProperty("Source", "TCBJCRM");
			// 调用方法
			businessService.invokeMethod("RunProcess", input, output);
			
			String rtn = output.getProperty("ErrCode");// 成功标志
			String rtnDesc = output.getProperty("ErrDesc");// 错误描述
			rowId = output.getProperty("PrimaryRowId");// 主记录ID
			
			if(!rtn.equals("100")) throw new AppException("0010", rtnDesc);
			
		}catch(AppException e){
			throw e;
		}catch(Exception e){
			throw new AppException("0010", e.getMessage());
		}finally{
			try{
				businessService.release();
				dataBean.logoff();
			}catch(Exception e){}
		}
		return rowId;
	}
	
	/**
	 * 生成新增或修改产品的xml
	 * @param p
	 * @return
	 */
	private String parseProductAddOrUpdatexml(final Product p){
		
		// Product fields go through escapeXml, so a null field is sent as the text null, while the
		// two configuration values and the fixed Status are inserted without escaping.
		StringBuilder sb = new StringBuilder();
		sb.append("<ProductList>");
	    sb.append("<Product>");
	    if(StringUtils.isNotBlank(p.getId()))
	    	sb.append("<Id>"+escapeXml(p.getId())+"</Id>");
	    else
	    	sb.append("<Id>"+"NewRecord"+"</Id>");
	    sb.append("<OrganizationId>"+ConfigFactory.get().get("auto_orgId")+"</OrganizationId>");
	    sb.append("<ProductName>"+escapeXml(p.getName())+"</ProductName>");
	    sb.append("<EASCode>"+escapeXml(p.getEasNo())+"</EASCode>");
	    sb.append("<Type>"+escapeXml(p.getType())+"</Type>");
	    sb.append("<SubType>"+escapeXml(p.getSubType())+"</SubType>");
	    sb.append("<Brand>"+ConfigFactory.get().get("system")+"</Brand>");
	    sb.append("<Price>"+escapeXml(p.getPrice())+"</Price>");
	    sb.append("<UnitType>"+escapeXml(p.getUnitCode())+"</UnitType>");
	    sb.append("<SaleUnit>"+escapeXml(p.getMinUnit())+"</SaleUnit>");
	    sb.append("<BarCode>"+escapeXml(p.getBarCode())+"</BarCode>");
	    sb.append("<Specification>"+escapeXml(p.getSpec())+"</Specification>");
	    sb.append("<HighlightFlg>"+escapeXml(p.getHighlightFlag())+"</HighlightFlg>");
	    sb.append("<UseType>"+escapeXml(p.getUseType())+"</UseType>");
	    sb.append("<ValuationFlg>"+escapeXml(p.getValuationFlag())+"</ValuationFlg>");
	    sb.append("<Status>"+"可用"+"</Status>");
	    sb.append("</Product>");
	   	sb.append("</ProductList>");
	    
	 	String xml = sb.toString();
		System.out.println("---------xml----->>>>>>>-----"+xml);
		return xml;
	}
	
	
	private String loginOut1(Contact clv){
		
		StringBuilder sb = new StringBuilder();
		// Unlike the product XML, this payload starts with an XML declaration.
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ListOfContact><Contact>");
	    sb.append("<Id>").append(escapeXml(clv.getId())).append("</Id>");
	    // The contact's state is sent as the Operation element.
	    sb.append("<Operation>").append(escapeXml(clv.getState())).append("</Operation>");
	    // A contact with a partner id gets an empty ListOfPartner element, and otherwise it gets
	    // an empty ListOfStore element.
	    if(StringUtils.isNotEmpty(clv.getPartnerId()))
	    	sb.append("<ListOfPartner></ListOfPartner>");
			else 
			sb.append("<ListOfStore></ListOfStore>");
		sb.append("</Contact></ListOfContact>");
	    
	 	String xml = sb.toString();
		System.out.println("---------xml----->>>>>>>-----"+xml);
		return xml;
	}
	
	// 转义xml特殊字符，null仍输出为"null"
	private static String escapeXml(Object value){
		String text = String.valueOf(value);
		// The & is replaced first so that the & in entities added by the later replacements is not
		// escaped again; for example, a<b becomes a&lt;b and not a&amp;lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
