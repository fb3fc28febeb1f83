/*
 * Sends contact and user changes to Siebel by running named workflow processes through the
 * "Workflow Process Manager JLD" business service. Each public method opens its own connection
 * with SiebelUtil.connect. It fills an input property set with ProcessName, Source and either an
 * InXml document or flat user fields, invokes RunProcess, and reads ErrCode, ErrDesc and
 * PrimaryRowId from the output. An ErrCode other than "100" ends in an AppException with code
 * "0010", and the service and connection are released in finally. Contact XML comes from
 * parseContacts2xml, whose flag picks the upsert, delete or deregister shape, or from loginOut1
 * for the TCBJ_Contact_C_WF process.
 */
package com.garlalin.crm.siebel.service;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.crm.view.ShopView;
import com.garlalin.util.DateUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;

/**
 * The class holds no fields, so one Spring instance can serve concurrent callers; every call opens
 * and closes its own Siebel connection rather than sharing one.
 */
@Controller
public class ContactsSiebelService {
	
	/**
	 * 添加或者更新一个联系数据,
	 * @param clv
	 * @param pts
	 * @param sps
	 * @param partner
	 * @return
	 * @throws RuntimeException 其他异常
	 */
	public String addOrUpdateContactsToSiebel(Contact clv, List<PartnerShop> pts, List<ShopView> sps, String partner) throws RuntimeException{
		
		String rtn = "", rtnDesc = "",PrimaryRowId="";
		// x first holds the start time and is then overwritten with the elapsed milliseconds, so
		// it is only meaningful after the subtraction below.
		long x = System.currentTimeMillis();
		//--------连接
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try{
			System.out.println("---------------------");
			
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager JLD"); 
			// The timing is taken before the XML is built, so it covers only connect plus
			// getService. For example, a start of 1000 and a reading of 1250 here prints 250.
			x = System.currentTimeMillis() - x ;
			System.out.println("-----------------------连接总共耗时："+x);
			//input
			SiebelPropertySet inputs = new SiebelPropertySet();
			 //output
			SiebelPropertySet output = new SiebelPropertySet();	 
			inputs.setProperty("ProcessName","TCBJ_Contact_IU_WF"); //选择流程 
			// Flag 1 selects the full insert-or-update body. The partner argument becomes par,
			// which decides whether a ListOfPartner block is written even when the contact has
			// shop views.
			String xml = this.parseContacts2xml(clv,pts,sps,1,partner) ;//封装参数
			inputs.setProperty("InXml", xml);//InXml入参， 
			inputs.setProperty("Source","TCBJCRM"); 
			businessService.invokeMethod("RunProcess", inputs , output);
			
			//从返回结果中获取信息 
			rtn = output.getProperty("ErrCode");  //出参 
			rtnDesc = output.getProperty("ErrDesc");//出参
			PrimaryRowId = output.getProperty("PrimaryRowId");//出参 
			
			// "100" is the only success code. Any other value raises AppException with ErrDesc as
			// its message, and the PrimaryRowId read above is then discarded.
			if(!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			
		}catch(AppException e){
			// AppException is rethrown as is so the ErrDesc text from Siebel reaches the caller;
			// the catch below wraps only other failures, such as connect or invoke errors, under
			// code "0010".
			throw e;
		}catch(Exception e){
			throw new AppException("0010",e.getMessage());
		}finally{
			// The service is released before the session is logged off. Exceptions here are
			// swallowed so cleanup cannot replace the exception already thrown from the try block.
			try{
				businessService.release(); 
				dataBean.logoff();                
                }catch(Exception e){}
		}
		
		
		// The value is the row id reported by the workflow, returned only after a "100" result.
		return PrimaryRowId;
	}
	
	/**
	 * Deletion runs the same TCBJ_Contact_IU_WF process as the upsert but with flag 0. That XML
	 * carries only the state, organization, name, phone and today's date as EndDate, with no
	 * partner or store list.
	 */
	public String delContactsToSiebel(Contact clv) throws RuntimeException{
		
		String rtn = "", rtnDesc = "",PrimaryRowId="";
		
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try{
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager JLD"); 
			
			SiebelPropertySet inputs = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();	 
			inputs.setProperty("ProcessName","TCBJ_Contact_IU_WF"); //选择流程 
			String xml = this.parseContacts2xml(clv,null,null,0,"") ;//封装参数
			inputs.setProperty("InXml", xml);//InXml入参， 
			inputs.setProperty("Source","TCBJCRM"); 
			businessService.invokeMethod("RunProcess", inputs , output);
			
			//从返回结果中获取信息 
			rtn = output.getProperty("ErrCode");  //出参 
			rtnDesc = output.getProperty("ErrDesc");//出参
			PrimaryRowId = output.getProperty("PrimaryRowId");//出参  

			if(!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			
		}catch(Exception e){
			// This method has no separate AppException catch, so a non-"100" result is caught here
			// too and re-wrapped in a new AppException with code "0010" and the first exception's
			// message.
			throw new AppException("0010",e.getMessage());
		}finally{
			try{
				businessService.release(); 
				dataBean.logoff();                
                }catch(Exception e){}
		}
		
		
		return PrimaryRowId;
	}
	
	
	/**
	 * Deregistration also uses TCBJ_Contact_IU_WF, with flag 2. The XML carries an empty partner
	 * or store list chosen by the contact's partnerId.
	 */
	public String logOutContactsToSiebel(Contact clv) throws RuntimeException{
		
		String rtn = "", rtnDesc = "", PrimaryRowId = "";
		
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try{
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager JLD"); 
			
			SiebelPropertySet inputs = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();	 
			inputs.setProperty("ProcessName","TCBJ_Contact_IU_WF"); //选择流程 
			String xml = this.parseContacts2xml(clv,null,null,2,"") ;//封装参数
			inputs.setProperty("InXml", xml);//InXml入参， 
			inputs.setProperty("Source","TCBJCRM"); 
			businessService.invokeMethod("RunProcess", inputs , output);
			
			//从返回结果中获取信息 
			rtn = output.getProperty("ErrCode");  //出参 
			rtnDesc = output.getProperty("ErrDesc");//出参
			PrimaryRowId = output.getProperty("PrimaryRowId");//出参  

			
			if(!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			
		}catch(Exception e){
			throw new AppException("0010",e.getMessage());
		}finally{
			try{
				businessService.release(); 
				dataBean.logoff();                
                }catch(Exception e){}
		}
		
		
		return PrimaryRowId;
	}
	/**
	 * 将联系人创建为用户
	 * @param employee
	 * @return
	 */
	public String addUserToSiebel(Employee employee) throws RuntimeException{
		
		String rtn = "", rtnDesc = "",PrimaryRowId="";
		
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try{
			 
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager JLD"); 
			
			//input
			SiebelPropertySet inputs = new SiebelPropertySet();
			 //output
			SiebelPropertySet output = new SiebelPropertySet();	 
			// User creation sends no XML. The employee's id, account and password go to
			// TCBJ_Partner_ContactToUser_WF as separate properties.
			inputs.setProperty("ProcessName","TCBJ_Partner_ContactToUser_WF"); //选择流程 
			
			inputs.setProperty("UserId", employee.getId());
			inputs.setProperty("LoginName", employee.getAccount());
			inputs.setProperty("Password", employee.getPassword());
			inputs.setProperty("Source","TCBJCRM"); 
			businessService.invokeMethod("RunProcess", inputs , output);
			
			//从返回结果中获取信息 
			rtn = output.getProperty("ErrCode");  //出参 
			rtnDesc = output.getProperty("ErrDesc");//出参
			PrimaryRowId = output.getProperty("PrimaryRowId");//出参  
			System.out.println("trn=="+rtn);
			System.out.println("rtnDesc=="+rtnDesc);
			
			if(!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			
		}catch(AppException em){
			throw em;
		}catch(Exception e){
			throw new AppException("0010",e.getMessage());
		}finally{
			try{
				businessService.release(); 
				dataBean.logoff();                
                }catch(Exception e){}
		}
		
		return PrimaryRowId;
	}
	
	/**
	 * Mirrors addUserToSiebel but runs TCBJ_Partner_UpdateUser_WF.
	 */
	public String updateUserToSiebel(Employee employee) throws RuntimeException{
		
		String rtn = "", rtnDesc = "",PrimaryRowId="";
		
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try{
			 
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager JLD"); 
			
			//input
			SiebelPropertySet inputs = new SiebelPropertySet();
			 //output
			SiebelPropertySet output = new SiebelPropertySet();	 
			inputs.setProperty("ProcessName","TCBJ_Partner_UpdateUser_WF"); //选择流程 
			
			inputs.setProperty("UserId", employee.getId());
			inputs.setProperty("LoginName", employee.getAccount());
			// The password is sent under NewPassword here, where creation uses Password.
			inputs.setProperty("NewPassword", employee.getPassword());
			inputs.setProperty("Source","TCBJCRM"); 
			
			businessService.invokeMethod("RunProcess", inputs , output);
			
			//从返回结果中获取信息 
			rtn = output.getProperty("ErrCode");  //出参 
			rtnDesc = output.getProperty("ErrDesc");//出参
			PrimaryRowId = output.getProperty("PrimaryRowId");//出参  
			System.out.println("trn=="+rtn);
			System.out.println("rtnDesc=="+rtnDesc);
			
			if(!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			
		}catch(AppException em){
			throw em;
		}catch(Exception e){
			throw new AppException("0010",e.getMessage());
		}finally{
			try{
				businessService.release(); 
				dataBean.logoff();                
                }catch(Exception e){}
		}
		
		
		return PrimaryRowId;
	}
	
	/**
	 * Unlike logOutContactsToSiebel, this runs the TCBJ_Contact_C_WF process with the short
	 * document from loginOut1.
	 */
	public String loginOut(Contact clv) throws RuntimeException{
		
		String rtn = "", rtnDesc = "", PrimaryRowId = "";
		
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try{
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager JLD"); 
			
			SiebelPropertySet inputs = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();	 
			inputs.setProperty("ProcessName","TCBJ_Contact_C_WF"); //选择流程 
			String xml = loginOut1(clv);//封装参数
			inputs.setProperty("InXml", xml);//InXml入参， 
			inputs.setProperty("Source","TCBJCRM"); 
			businessService.invokeMethod("RunProcess", inputs , output); 
			
			//从返回结果中获取信息 
			rtn = output.getProperty("ErrCode");  //出参 
			rtnDesc = output.getProperty("ErrDesc");//出参
			PrimaryRowId = output.getProperty("PrimaryRowId");//出参  

			if(!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			
		}catch(AppException e){
			throw e;
		}catch(Exception e){
			throw new AppException("0010",e.getMessage());
		}finally{
			try{
				businessService.release(); 
				dataBean.logoff();                
                }catch(Exception e){}
		}
		
		
		return PrimaryRowId;
	}

	
	/**
	 * flag: 1 新增或更新, 0 删除, 2 注销
	 */
	private String parseContacts2xml(Contact clv , List<PartnerShop> pts, List<ShopView> sps, int flag,String par ){
		// Every flag gets the XML declaration, the ListOfContact/Contact wrapper and the Id
		// element. A flag other than 0, 1 or 2 produces a contact with only an Id.
		// DateUtils.formartDate is called with a null second argument for every date.
		StringBuilder sb = new StringBuilder();		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<ListOfContact><Contact>");
        sb.append("<Id>").append(escapeXml(clv.getId())).append("</Id>");
        
        if(flag==1){
        	// Both branches append the same element, so Operation carries getState() whatever its
        	// value.
        	if(clv.getState()=="insert"){
        		 sb.append("<Operation>").append(escapeXml(clv.getState())).append("</Operation>");
        	}else{
        		sb.append("<Operation>").append(escapeXml(clv.getState())).append("</Operation>");
        	}
        	
        	sb.append("<ExtPhone>").append(escapeXml(clv.getExtphone())).append("</ExtPhone>");
        	
        	// BirthDate is left out entirely when null, while the other dates below write an empty
        	// element instead.
        	if(clv.getBirthdate()!=null){
        		sb.append("<BirthDate>").append(DateUtils.formartDate(clv.getBirthdate(), null)).append("</BirthDate>");
        	}
        	
        	sb.append("<OrganizationId>").append(escapeXml(clv.getPartnerOrgId())).append("</OrganizationId>");
        	sb.append("<FullName>").append(escapeXml(clv.getFullname())).append("</FullName>");
        	sb.append("<PhoneNumber>").append(escapeXml(clv.getPhonenumber())).append("</PhoneNumber>");
        	sb.append("<EducationalBG>").append(escapeXml(clv.getEducationalbg())).append("</EducationalBG>");
        	sb.append("<Email>").append(escapeXml(clv.getEmail())).append("</Email>");
        	sb.append("<EmpNo>").append(escapeXml(clv.getEmpno())).append("</EmpNo>");
        	sb.append("<FaxPhone>").append(escapeXml(clv.getFaxphone())).append("</FaxPhone>");
        	// A null date still writes the tag, as <HireDate></HireDate>, so the element is always
        	// present in the upsert body.
        	if(clv.getHiredate()==null){
        		sb.append("<HireDate>").append("</HireDate>");
        	}else{
        		sb.append("<HireDate>").append(DateUtils.formartDate(clv.getHiredate(), null)).append("</HireDate>");
        	}
        	
        	if(clv.getDimissiondate()==null){
        		sb.append("<DimissionDate>").append("</DimissionDate>");
        	}else{
        		sb.append("<DimissionDate>").append(DateUtils.formartDate(clv.getDimissiondate(), null)).append("</DimissionDate>");
        	}
        	
        	sb.append("<PrimaryPhone>").append(escapeXml(clv.getPrimaryphone())).append("</PrimaryPhone>");
        	sb.append("<IDNumber>").append(escapeXml(clv.getIdnumber())).append("</IDNumber>");
        	
        	// getMf() must be non-null here. When it is already "男" or "女" (male or female) it is
        	// sent as is; any other value, such as a code, is replaced by getMfName(), so mf "1"
        	// with mfName "男" writes 男.
        	if(clv.getMf().equals("男")||clv.getMf().equals("女")){
        		 sb.append("<MF>").append(escapeXml(clv.getMf())).append("</MF>");
        	}else{
        		 sb.append("<MF>").append(escapeXml(clv.getMfName())).append("</MF>");
        	}

        	sb.append("<FamilyPhone>").append(escapeXml(clv.getFamilyphone())).append("</FamilyPhone>");
        	sb.append("<Address>").append(escapeXml(clv.getAddress())).append("</Address>");
        	if(clv.getEnddate()==null){
        		sb.append("<EndDate>").append("</EndDate>");
        	}else{
        		sb.append("<EndDate>").append(DateUtils.formartDate(clv.getEnddate(), null)).append("</EndDate>");
        	}
        	sb.append("<PersonType>").append(escapeXml(clv.getPersontype())).append("</PersonType>");
        	sb.append("<QQ>").append(escapeXml(clv.getQq())).append("</QQ>");
        	if(clv.getStartdate()==null){
        		sb.append("<StartDate>").append("</StartDate>");
        	}else{
        		sb.append("<StartDate>").append(DateUtils.formartDate(clv.getStartdate(), null)).append("</StartDate>");
        	}
        	sb.append("<RoleType>").append(escapeXml(clv.getRoletype())).append("</RoleType>");
        	// The partner list is chosen when par is non-empty or pts is non-null, and the loop
        	// then reads pts, so pts must be non-null whenever this branch runs. The store list is
        	// written only when this test fails and sps is non-null. The two lists never appear
        	// together, and with neither, no list element is written.
        	if(StringUtils.isNotEmpty(par)||pts!=null){
        			sb.append("<ListOfPartner>");
                	for(PartnerShop partner:pts){
                		sb.append("<Partner>");
                 		// Each partner contributes its Id and Name; stores below contribute only
                 		// an Id.
                 		sb.append("<Id>").append(escapeXml(partner.getId())).append("</Id>");//主键
                 		sb.append("<Name>").append(escapeXml(partner.getName())).append("</Name>");//名字
                 		sb.append("</Partner>");
                	} 
                	sb.append("</ListOfPartner>");
        	}else if(sps!=null){
        		sb.append("<ListOfStore>");
        		for(ShopView shop:sps){
	        		sb.append("<Store>");
	             	sb.append("<Id>").append(escapeXml(shop.getId())).append("</Id>");//主键
	             	sb.append("</Store>");
            	} 
        		sb.append("</ListOfStore>");
        	}
        }
        
        // For delete, Operation comes first after Id, and EndDate is set to the current date
        // rather than the contact's own end date.
        if(flag == 0){
        	sb.append("<Operation>").append(escapeXml(clv.getState())).append("</Operation>");
        	sb.append("<OrganizationId>").append(escapeXml(clv.getPartnerOrgId())).append("</OrganizationId>");
        	sb.append("<FullName>").append(escapeXml(clv.getFullname())).append("</FullName>");
        	sb.append("<PhoneNumber>").append(escapeXml(clv.getPhonenumber())).append("</PhoneNumber>");
        	sb.append("<EndDate>").append(DateUtils.formartDate(new Date(), null)).append("</EndDate>");
        }
        
        // For deregistration, the fields match delete without EndDate, and Operation follows
        // PhoneNumber.
        if(flag == 2){
        	sb.append("<OrganizationId>").append(escapeXml(clv.getPartnerOrgId())).append("</OrganizationId>");
        	sb.append("<FullName>").append(escapeXml(clv.getFullname())).append("</FullName>");
        	sb.append("<PhoneNumber>").append(escapeXml(clv.getPhonenumber())).append("</PhoneNumber>");
        	sb.append("<Operation>").append(escapeXml(clv.getState())).append("</Operation>");
        	// A non-empty partnerId sends an empty ListOfPartner, otherwise an empty ListOfStore.
        	// For example, partnerId "" or null gives <ListOfStore></ListOfStore>.
        	if(StringUtils.isNotEmpty(clv.getPartnerId())){
        		sb.append("<ListOfPartner>").append("</ListOfPartner>");
        	}else{
        		sb.append("<ListOfStore>").append("</ListOfStore>");
        	}
        }
        
        sb.append("</Contact></ListOfContact>");
		
		String xml = sb.toString();
		// The finished document, with every field value, is printed to standard output before it
		// is returned.
		System.out.println("---------xml----->>>>>>>-----"+xml);
		
		return xml;
	}
	
	
	/**
	 * Null becomes an empty string, so the element is written empty, as with null dates.
	 * Non-string values
	 * are converted with String.valueOf before escaping.
	 */
	private static String escapeXml(Object value){
		// StringEscapeUtils.escapeXml turns markup characters into entities, so a name like "A&B"
		// is written as "A&amp;B" and cannot break the element structure.
		return value == null ? "" : StringEscapeUtils.escapeXml(String.valueOf(value));
	}
	
	/**
	 * Builds the short body for loginOut: Id and Operation, then an empty partner or store list.
	 * The list follows the same partnerId rule as flag 2 in parseContacts2xml.
	 */
	private String loginOut1(Contact clv){
		StringBuilder sb = new StringBuilder();		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<ListOfContact><Contact>");
        sb.append("<Id>").append(escapeXml(clv.getId())).append("</Id>");
        sb.append("<Operation>").append(escapeXml(clv.getState())).append("</Operation>");
        if(StringUtils.isNotEmpty(clv.getPartnerId())){
    		sb.append("<ListOfPartner>").append("</ListOfPartner>");
    	}else{
    		sb.append("<ListOfStore>").append("</ListOfStore>");
    	}
        sb.append("</Contact></ListOfContact>");
		
		String xml = sb.toString();
		System.out.println("---------xml----->>>>>>>-----"+xml);
		
		return xml;
	} 
	
}
