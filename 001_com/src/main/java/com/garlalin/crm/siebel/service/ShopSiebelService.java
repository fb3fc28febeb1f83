/*
 * Sends shop records to a Siebel workflow and reports how each send went. Every public method
 * opens a connection through SiebelUtil, gets the "Workflow Process Manager JLD" service, and
 * names TCBJ_Store_IU_WF as the process. It passes the XML built by parseShop2xml as InXml with
 * Source "TCBJCRM", then reads ErrCode, ErrDesc and PrimaryRowId from the output set, where
 * ErrCode "100" means success. The three methods differ in how they report failure: a thrown
 * AppException, a joined message string, or a map entry. Each releases the service and logs off in
 * its finally block.
 */
package com.garlalin.crm.siebel.service;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.crm.entity.Shop;
import com.garlalin.crm.entity.ShopAddress;
import com.garlalin.crm.entity.ShopContacts;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Spring bean with no fields, so calls share no state and each call opens and closes its own
 * Siebel connection.
 */
@Service
public class ShopSiebelService {
	/**
	 * What	  : * 调用siebel工作流：TCBJ_Store_IU_WF添加门店到siebel系统
	 * @param shop
	 * @param type 操作类型
	 * @return siebel返回的PrimaryRowId
	 */
	public String addOrUpdateShopToSiebel(Shop shop,String type,Employee me){
		// These start as null so the finally block can reach them; if connect fails, the release
		// call there throws on null, the empty catch absorbs it, and the original exception still
		// propagates.
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		String rowId = null;
	
		try {
			//B获取连接
			dataBean = SiebelUtil.connect();
			//B获取服务
			businessService = dataBean.getService("Workflow Process Manager JLD");
			//B设置输入输出的PropertySet
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			
			// ProcessName tells the workflow manager service which workflow RunProcess should
			// execute.
			input.setProperty("ProcessName","TCBJ_Store_IU_WF");
			String xml=parseShop2xml(shop,type,me);
			input.setProperty("InXml", xml);
			input.setProperty("Source", "TCBJCRM");
			// Output properties are read only after this call has filled the output set.
			businessService.invokeMethod("RunProcess", input, output);
			String rtn = output.getProperty("ErrCode");
			System.err.println("rtn--------"+rtn);
			String rtnDesc = output.getProperty("ErrDesc");
			rowId = output.getProperty("PrimaryRowId");
			System.out.println();
			
			// Any ErrCode other than "100" is a failure whose ErrDesc becomes the exception
			// message; if ErrCode is absent, rtn is null and the resulting NullPointerException is
			// turned into an AppException by the generic catch below.
			if(!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
		} catch (AppException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new AppException("0010",e.getMessage());
		} finally{
			// The service is released before the session logs off, and any cleanup exception is
			// swallowed so it cannot replace the method's result or exception.
			try{
				//B释放
				businessService.release();
				dataBean.logoff();
				
			}catch(Exception e){
			}
		}
		// Reached only when ErrCode was "100", so this is the row id Siebel reported for the shop.
		return rowId;
	}
	
	
	/**
	 * @Title: addShopToSiebel2  
	 * @Description: 调用siebel工作流：TCBJ_Store_IU_WF添加(修改)门店到siebel系统
	 * @param shops
	 * @return 门店修改到siebel出现的问题
	 */
	public String addShopToSiebel2(List<Shop> shops,String type,Employee me){
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		Map<String,String> map = new HashMap<String,String>();
		try {
			//B获取连接
			dataBean = SiebelUtil.connect();
			//B获取服务
			businessService = dataBean.getService("Workflow Process Manager JLD");
			//B设置输入输出的PropertySet
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			input.setProperty("ProcessName","TCBJ_Store_IU_WF");
			String xml="";
			String rtn="";
			// Collects the ErrDesc of every failed shop, each followed by a tab. For example,
			// failures "A" and "B" give "A\tB\t", and an empty string means every shop succeeded.
			StringBuffer sBuffer = new StringBuffer("");
			// One connection and one input set serve the whole list; each pass overwrites InXml
			// and Source before invoking the workflow again.
			for(int i=0;i<shops.size();i++){
				xml=parseShop2xml(shops.get(i),type,me);
				input.setProperty("InXml", xml);
				input.setProperty("Source", "TCBJCRM");
				businessService.invokeMethod("RunProcess", input, output);
				rtn = output.getProperty("ErrCode");
				String rtnDesc = output.getProperty("ErrDesc");
				String rowId = output.getProperty("PrimaryRowId");
				// A failed ErrCode does not stop the loop, so later shops are still sent and their
				// errors are appended.
				if(!rtn.equals("100")){
					sBuffer.append(rtnDesc).append("\t");
				}else{
					map.put("siebelId", rowId);
				}
			}
			return sBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("0010",e.getMessage());
		} finally{
			
			try{
				//B释放
				businessService.release();
				dataBean.logoff();
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * What	  : * 调用siebel工作流：TCBJ_Store_IU_WF添加门店到siebel系统
	 * @param shop
	 * @param type 操作类型
	 * @return 成功时含siebelId，失败时含rtnDes
	 */
	public Map<String,String> addShopToSiebel(Shop shop,String type,Employee me){
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		// Holds exactly one key after a normal return: "siebelId" on success or "rtnDes" on
		// failure.
		Map<String,String> map = new HashMap<String,String>();
		try {
			//B获取连接
			dataBean = SiebelUtil.connect();
			//B获取服务
			businessService = dataBean.getService("Workflow Process Manager JLD");
			//B设置输入输出的PropertySet
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			
			input.setProperty("ProcessName","TCBJ_Store_IU_WF");
			String xml=parseShop2xml(shop,type,me);
			input.setProperty("InXml", xml);
			input.setProperty("Source", "TCBJCRM");
			businessService.invokeMethod("RunProcess", input, output);
			String rtn = output.getProperty("ErrCode");
			System.err.println("rtn--------"+rtn);
			String rtnDesc = output.getProperty("ErrDesc");
			String rowId = output.getProperty("PrimaryRowId");
			System.out.println();
			
			// Unlike addOrUpdateShopToSiebel, a Siebel-side failure is reported through the map
			// instead of being thrown, so callers must check which key is present.
			if(!rtn.equals("100")){
				map.put("rtnDes", rtnDesc); 
			}else{
				map.put("siebelId", rowId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("0010",e.getMessage());
		} finally{
			
			try{
				//B释放
				businessService.release();
				dataBean.logoff();
			}catch(Exception e){
			}
			
		}
		return map;
	}
	
	
	
	/**
	 * What	  : * 构造门店XML
	 * @param s
	 * @param type
	 * @return 门店XML
	 */
	private String parseShop2xml(Shop s,String type,Employee me){
		// Builds one ListOfChannelPartner document holding one ChannelPartner, written as a fixed
		// sequence of elements followed by the nested organization, address and contact lists.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ListOfChannelPartner><ChannelPartner>");
		// The caller's operation type is copied verbatim into Operation; in the batch method every
		// shop gets the same value.
		sb.append("<Operation>").append(escapeXml(type)).append("</Operation>");
		// A stored Siebel shop id takes precedence so an existing Siebel record is addressed;
		// otherwise the local id is sent.
		if(StringUtils.isNotEmpty(s.getSiebelShopId())){
			sb.append("<Id>").append(escapeXml(s.getSiebelShopId())).append("</Id>");
		}else{
			sb.append("<Id>").append(escapeXml(s.getId())).append("</Id>");
		}
		sb.append("<Name>").append(escapeXml(s.getShopName())).append("</Name>");
		sb.append("<CSN>").append(escapeXml(s.getShopNumber())).append("</CSN>");
		// Optional text fields become self-closing empty elements when empty, because escapeXml
		// would write a null as the literal text "null".
		if(StringUtils.isEmpty(s.getOuterClientNo())){
			sb.append("<ExtCSN/>");
		}else {
			sb.append("<ExtCSN>").append(escapeXml(s.getOuterClientNo())).append("</ExtCSN>");
		}
		if(StringUtils.isEmpty(s.getShopTel())){
			sb.append("<CompanyPhone/>");
		}else {
			sb.append("<CompanyPhone>").append(escapeXml(s.getShopTel())).append("</CompanyPhone>");
		}
		// These fields are written without a check, so a null value is sent as the text "null".
		sb.append("<ParentId>").append(escapeXml(s.getParentDealerId())).append("</ParentId>");
		sb.append("<ParentName>").append(escapeXml(s.getParentDealerName())).append("</ParentName>");
		sb.append("<DistrictId>").append(escapeXml(s.getBigAreaId())).append("</DistrictId>");
		sb.append("<RegionId>").append(escapeXml(s.getAreaId())).append("</RegionId>");
		// Category and Country are fixed literals and are sent the same way for every shop.
		sb.append("<Category>门店</Category>");
		sb.append("<Country>中国</Country>");
		sb.append("<State>").append(escapeXml(s.getProvinceName())).append("</State>");
		sb.append("<City>").append(escapeXml(s.getCityName())).append("</City>");
		if(StringUtils.isEmpty(s.getCountyName())){
			sb.append("<County/>");
		}else {
			sb.append("<County>").append(escapeXml(s.getCountyName())).append("</County>");
		}

		if(StringUtils.isEmpty(s.getAddressDetails())){
			sb.append("<CompanyAddress/>");
		}else {
			sb.append("<CompanyAddress>").append(escapeXml(s.getAddressDetails())).append("</CompanyAddress>");
		}
		sb.append("<DefRcvFlg>").append(escapeXml(s.getIsReceiveAllot())).append("</DefRcvFlg>");
		sb.append("<StoreSubType>").append(escapeXml(s.getShopClassifyName())).append("</StoreSubType>");
		sb.append("<StoreType>").append(escapeXml(s.getShopTypeName())).append("</StoreType>");
		// Area, coordinate and count fields are checked only against null, not emptiness, and any
		// non-null value is written through its String form.
		if(s.getShopTotalArea()==null){
			sb.append("<TotalArea/>");
		}else {
			sb.append("<TotalArea>").append(escapeXml(s.getShopTotalArea())).append("</TotalArea>");
		}
		
		if(s.getShopBrandArea()==null){
			sb.append("<BrandArea/>");
		}else {
			sb.append("<BrandArea>").append(escapeXml(s.getShopBrandArea())).append("</BrandArea>");
		}
		if(s.getLatitude()==null){
			sb.append("<Latitude/>");
		}else {
			sb.append("<Latitude>").append(escapeXml(s.getLatitude())).append("</Latitude>");
		}
		if(s.getLongitude()==null){
			sb.append("<Longitude/>");
		}else {
			sb.append("<Longitude>").append(escapeXml(s.getLongitude())).append("</Longitude>");
		}
		if(s.getPromotionNumber()==null){
			sb.append("<PromotionPerNumber/>");
		}else {
			sb.append("<PromotionPerNumber>").append(escapeXml(s.getPromotionNumber())).append("</PromotionPerNumber>");
		}
		if(s.getShoppeNumber()==null){
			sb.append("<CounterNumber/>");
		}else {
			sb.append("<CounterNumber>").append(escapeXml(s.getShoppeNumber())).append("</CounterNumber>");
		}
		sb.append("<MemStoreFlg>").append(escapeXml(s.getIsMenberShop())).append("</MemStoreFlg>");
		sb.append("<TrmnlLvl>").append(escapeXml(s.getTerminalLevelName())).append("</TrmnlLvl>");
		sb.append("<PromtMode>").append(escapeXml(s.getPromotionModeName())).append("</PromtMode>");
		if(StringUtils.isEmpty(s.getSalseManId())){
			sb.append("<SalesmanId/>");
		}else {
			sb.append("<SalesmanId>").append(escapeXml(s.getSalseManId())).append("</SalesmanId>");
		}
		// Dates are formatted with DateUtils.formartDate and a null second argument; a missing
		// start or end date yields an empty open-close element pair.
		if(s.getStartDate()==null){
			sb.append("<StartDate></StartDate>");
		}else {
			sb.append("<StartDate>").append(DateUtils.formartDate(s.getStartDate(), null)).append("</StartDate>");
		}
		if(s.getEndDate()==null){
			sb.append("<EndDate></EndDate>");
		}else {
			sb.append("<EndDate>").append(DateUtils.formartDate(s.getEndDate(), null)).append("</EndDate>");
		}
		sb.append("<CreatorId>").append(escapeXml(s.getCreatorId())).append("</CreatorId>");
		// CreateDt and LastUpdateDt have no null check and are formatted directly.
		sb.append("<CreateDt>").append(DateUtils.formartDate(s.getCreateDt(), null)).append("</CreateDt>");
		sb.append("<LastUpdatorId>").append(escapeXml(s.getLastUpdatorId())).append("</LastUpdatorId>");
		sb.append("<LastUpdateDt>").append(DateUtils.formartDate(s.getLastUpdateDt(), null)).append("</LastUpdateDt>");
	
		// The Organization block is always written, even with no addresses, and its OrganizationId
		// is the parent dealer id.
		sb.append("<ListOfOrganization><Organization>");
		if(StringUtils.isEmpty(s.getParentDealerId())){
			sb.append("<OrganizationId/>");
		}else {
			sb.append("<OrganizationId>").append(escapeXml(s.getParentDealerId())).append("</OrganizationId>");
		}
		
		// The address list must not be null; an empty list leaves out the ListOfComAddress wrapper
		// entirely.
		List<ShopAddress> addresses = s.getAddresses();
		if(addresses.size()>0){
			sb.append("<ListOfComAddress>");
			for(ShopAddress sa : addresses){
				sb.append("<ComAddress>");
				// Each address follows the same id rule as the shop: the Siebel address id when
				// present, else the local id.
				if(StringUtils.isEmpty(sa.getSiebelAddressId())){
					sb.append("<Id>").append(escapeXml(sa.getId())).append("</Id>");
				}else {
					sb.append("<Id>").append(escapeXml(sa.getSiebelAddressId())).append("</Id>");
				}
				sb.append("<Type>").append(escapeXml(sa.getAddressTypeName())).append("</Type>");
				if(StringUtils.isEmpty(sa.getContryName())){
					sb.append("<Country/>");
				}else {
					sb.append("<Country>").append(escapeXml(sa.getContryName())).append("</Country>");
				}
				sb.append("<State>").append(escapeXml(sa.getProvinceName())).append("</State>");
				sb.append("<City>").append(escapeXml(sa.getCityName())).append("</City>");
				sb.append("<County>").append(escapeXml(sa.getCountyName())).append("</County>");
				sb.append("<StreetAddress>").append(escapeXml(sa.getAdressDetail())).append("</StreetAddress>");
				if(StringUtils.isEmpty(sa.getZipCode())){
					sb.append("<PostalCode/>");
				}else {
					sb.append("<PostalCode>").append(escapeXml(sa.getZipCode())).append("</PostalCode>");
				}
				sb.append("<StartDate>").append(DateUtils.formartDate(sa.getStartDate(), null)).append("</StartDate>");
				if(sa.getEndDate()==null){
					sb.append("<EndDate/>");
				}else {
					sb.append("<EndDate>").append(DateUtils.formartDate(sa.getEndDate(), null)).append("</EndDate>");
				}
				
				sb.append("<DefPerId>").append(escapeXml(sa.getDefaultContacts())).append("</DefPerId>");
				sb.append("<DefPerPhone>").append(escapeXml(sa.getContatsPhone())).append("</DefPerPhone>");
				// CityManId is always sent empty.
				sb.append("<CityManId></CityManId>");
				sb.append("<RcvDateType>").append(escapeXml(sa.getReceiveTimeName())).append("</RcvDateType>");
				sb.append("<CreatorId>").append(escapeXml(sa.getCreatorId())).append("</CreatorId>");
				sb.append("<CreateDt>").append(DateUtils.formartDate(sa.getCreateDt(), null)).append("</CreateDt>");
				sb.append("<LastUpdatorId>").append(escapeXml(sa.getLastUpdatorId())).append("</LastUpdatorId>");
				sb.append("<LastUpdateDt>").append(DateUtils.formartDate(sa.getLastUpdateDt(), null)).append("</LastUpdateDt>");
				sb.append("</ComAddress>");
			}
			sb.append("</ListOfComAddress>");
		}
		sb.append("</Organization></ListOfOrganization>");
		// The contact list must not be null either; when it is empty, no contact is written and
		// the employee argument is never dereferenced.
		List<ShopContacts> contatses = s.getContactses();
		if(contatses.size()>0){
			sb.append("<ListOfContact>");
			for(ShopContacts c : contatses){
				sb.append("<Contact>");
				if(StringUtils.isEmpty(c.getSiebelContactsId())){
					sb.append("<Id>").append(escapeXml(c.getId())).append("</Id>");
				}else {
					sb.append("<Id>").append(escapeXml(c.getSiebelContactsId())).append("</Id>");
				}
				sb.append("<RoleType>").append(escapeXml(c.getDutyTypeName())).append("</RoleType>");
				sb.append("<FullName>").append(escapeXml(c.getContactsName())).append("</FullName>");
				if(StringUtils.isEmpty(c.getOfficePhone())){
					sb.append("<PrimaryPhone/>");
				}else {
					sb.append("<PrimaryPhone>").append(escapeXml(c.getOfficePhone())).append("</PrimaryPhone>");
				}
				sb.append("<PhoneNumber>").append(escapeXml(c.getMobilePhone())).append("</PhoneNumber>");
				// The contact's OrganizationId comes from the calling employee's current partner,
				// not from the shop, so the employee and its partner must be non-null whenever the
				// shop has contacts.
				sb.append("<OrganizationId>").append(escapeXml(me.getCurrentPartner().getOrganizationid())).append("</OrganizationId>");
				if(StringUtils.isEmpty(c.getFax())){
					sb.append("<FaxPhone/>");
				}else {
					sb.append("<FaxPhone>").append(escapeXml(c.getFax())).append("</FaxPhone>");
				}
				if(StringUtils.isEmpty(c.getQq())){
					sb.append("<QQ/>");
				}else {
					sb.append("<QQ>").append(escapeXml(c.getQq())).append("</QQ>");
				}
				if(StringUtils.isEmpty(c.getEmail())){
					sb.append("<Email/>");
				}else {
					sb.append("<Email>").append(escapeXml(c.getEmail())).append("</Email>");
				}
				if(StringUtils.isEmpty(c.getAddress())){
					sb.append("<Address/>");
				}else {
					sb.append("<Address>").append(escapeXml(c.getAddress())).append("</Address>");
				}
				// The same OrganizationId element is written a second time here, after Address.
				sb.append("<OrganizationId>").append(escapeXml(me.getCurrentPartner().getOrganizationid())).append("</OrganizationId>");
				if(c.getStartDate()==null){
					sb.append("<StartDate></StartDate>");
				}else {
					sb.append("<StartDate>").append(DateUtils.formartDate(c.getStartDate(), null)).append("</StartDate>");
				}
				if(c.getEndDate()==null){
					sb.append("<EndDate></EndDate>");
				}else {
					sb.append("<EndDate>").append(DateUtils.formartDate(c.getEndDate(), null)).append("</EndDate>");
				}
				// Every contact is sent with IsContactFlg set to Y, and the inline XML comment is
				// part of the payload text.
				sb.append("<IsContactFlg>Y</IsContactFlg><!--联系人标识-->");
				sb.append("<CreatorId>").append(escapeXml(c.getCreatorId())).append("</CreatorId>");
				sb.append("<CreateDt>").append(DateUtils.formartDate(c.getCreateDt(), null)).append("</CreateDt>");
				sb.append("<LastUpdatorId>").append(escapeXml(c.getLastUpdatorId())).append("</LastUpdatorId>");
				sb.append("<LastUpdateDt>").append(DateUtils.formartDate(c.getLastUpdateDt(), null)).append("</LastUpdateDt>");
				sb.append("</Contact>");
			}
			sb.append("</ListOfContact>");
		}
		// Closes the ChannelPartner and root elements opened at the start, so the document is
		// well-formed regardless of which optional lists were emitted.
		sb.append("</ChannelPartner></ListOfChannelPartner>");
		String xml = sb.toString();
		return xml;
	}
	
	/**
	 * Turns any value into element text by escaping the five XML special characters. The value
	 * goes through String.valueOf first, so a null argument becomes the four letters "null". That
	 * is why optional fields are checked before this is called and get an empty element instead.
	 * Example: "A&B<1>" becomes "A&amp;B&lt;1&gt;".
	 */
	private static String escapeXml(Object value){
		String text = String.valueOf(value);
		// The buffer starts at the input length and grows as five- or six-character entities
		// replace single characters.
		StringBuilder out = new StringBuilder(text.length());
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			switch(c){
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
