/*
 * Sends shop records to a Siebel "TCBJ_Store_IU_WF" workflow through the "Workflow Process
 * Manager" service. Each public method gets a session from SiebelUtil.connect, escapes the shop's
 * String fields with SiebelUtil.formatObject, renders the shop with parseShop2xml, then calls
 * RunProcess with the XML, the process name and the fixed source "TCBJCRM". In the reply, ErrCode
 * "100" means success, PrimaryRowId holds the Siebel row id and ErrDesc holds the error text. The
 * methods differ only in how they report that result, and each releases the service and logs off
 * in a finally block.
 */
package com.garlalin.crm.siebel.service;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.entity.Shop;
import com.garlalin.crm.entity.ShopAddress;
import com.garlalin.crm.entity.ShopContacts;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ShopSiebelService {
	
	private static String business = ConfigFactory.get()
			.get("siebel_business");

	/**
	 * Returns the PrimaryRowId for one shop. Any ErrCode other than "100" becomes an AppException
	 * with code "0010" carrying ErrDesc, and other exceptions are wrapped with the same code and
	 * their own message.
	 */
	public String addOrUpdateShopToSiebel(Shop shop, String type,Employee me) {

		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try {
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager");
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			input.setProperty("ProcessName", "TCBJ_Store_IU_WF");
			// The shop's String fields are XML-escaped in place here, so the caller's object keeps
			// the escaped text afterwards; escaping the same shop twice turns "&" into
			// "&amp;amp;".
			SiebelUtil.formatObject(shop);
			String xml = parseShop2xml(shop, type,me);
			System.out.println(xml);
			input.setProperty("InXml", xml);
			
			input.setProperty("Source", "TCBJCRM");

			// run service,workflow process
			businessService.invokeMethod("RunProcess", input, output);

			String rtn = output.getProperty("ErrCode");
			System.err.println("rtn--------" + rtn);
			String rtnDesc = output.getProperty("ErrDesc");
			String rowId = output.getProperty("PrimaryRowId");
			System.out.println();
			// Only "100" counts as success. Any other code, for example "200", throws with the
			// workflow's ErrDesc as the message.
			if (!rtn.equals("100")) {
				throw new AppException("0010",rtnDesc);
			}
			return rowId;
		} catch (AppException e) {
			// Rethrown unchanged so the generic handler below does not wrap it a second time and
			// replace ErrDesc with a different message.
			throw e;
		} catch (Exception e) {
        	e.printStackTrace();
            throw new AppException("0010",e.getMessage());
		}finally{
			// Exceptions during release and logoff are swallowed, so a cleanup failure cannot
			// replace the returned row id or the exception already in flight.
			try {
					businessService.release();
					dataBean.logoff();
				} catch (Exception e) {
				} 
		}
		
	}
	/**
	 * Sends each shop on its own session, opened and closed inside the loop. Workflow errors do
	 * not stop the loop: their ErrDesc values are joined, each followed by a tab, and returned, so
	 * the result is "" when every shop succeeds. For example, three shops where only the second
	 * fails with "E" return "E\t". An exception aborts the remaining shops with AppException,
	 * while earlier shops have already been sent.
	 */
	public String addShopToSiebel2(List<Shop> list, String type,Employee me){
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		Map<String, String> map=new HashMap<String, String>();
		String xml="";
		StringBuffer sBuffer = new StringBuffer("");
		for(int i=0;i<list.size();i++){
		    	try {
					dataBean = SiebelUtil.connect();
					businessService = dataBean
							.getService("Workflow Process Manager");
					SiebelPropertySet input = new SiebelPropertySet();
					SiebelPropertySet output = new SiebelPropertySet();
					input.setProperty("ProcessName", "TCBJ_Store_IU_WF");
					// Escapes the list element in place, so the caller's Shop objects hold the
					// escaped text after this call.
					SiebelUtil.formatObject(list.get(i));
					xml = parseShop2xml(list.get(i), type,me);
					input.setProperty("InXml", xml);
					input.setProperty("Source", "TCBJCRM");

					// run service,workflow process
					businessService.invokeMethod("RunProcess", input, output);

					String rtn = output.getProperty("ErrCode");
					String rtnDesc = output.getProperty("ErrDesc");
					String rowId = output.getProperty("PrimaryRowId");
	
					if (!rtn.equals("100")) {
						sBuffer.append(rtnDesc).append("\t"); 
					}else{
						map.put("siebelId", rowId);
					}
					System.out.print(list.get(i).getShopName()+"----"+i);
				} catch (Exception e) {
					e.printStackTrace();
		            throw new AppException("0010",e.getMessage());
				}finally{
					try {
						businessService.release();
						dataBean.logoff();
					} catch (SiebelException e) {
						e.printStackTrace();
					}
				} 
		
		}
		
		return sBuffer.toString();
	}
	/**
	 * Sends one shop and reports through a map instead of an exception. On ErrCode "100" the map
	 * holds only "siebelId" with the row id, and otherwise it holds only "rtnDes" with ErrDesc.
	 * Exceptions are still wrapped in AppException "0010".
	 */
	public Map<String, String> addShopToSiebel(Shop shop, String type,Employee me) {
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		Map<String, String> map=new HashMap<String, String>();
		try {
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager");
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			input.setProperty("ProcessName", "TCBJ_Store_IU_WF");
			SiebelUtil.formatObject(shop);
			String xml = parseShop2xml(shop, type,me);
			input.setProperty("InXml", xml);
			
			input.setProperty("Source", "TCBJCRM");

			// run service,workflow process
			businessService.invokeMethod("RunProcess", input, output);

			String rtn = output.getProperty("ErrCode");
			System.err.println("rtn--------" + rtn);
			String rtnDesc = output.getProperty("ErrDesc");
			String rowId = output.getProperty("PrimaryRowId");
			System.out.println();
			if (!rtn.equals("100")) {
				map.put("rtnDes", rtnDesc);
			}else{
				
				map.put("siebelId", rowId);
			}
		} catch (Exception e) {
        	e.printStackTrace();
            throw new AppException("0010",e.getMessage());
		}finally{
			try {
					businessService.release();
					dataBean.logoff();
				} catch (Exception e) {
				} 
		}
		return map;
	} 

	/**
	 * Builds the ChannelPartner XML by string concatenation, so values go in exactly as held.
	 * Callers must escape the shop with formatObject first, and the nested addresses and contacts
	 * are escaped below as they are written. StringBuilder.append writes a null value as the text
	 * "null", so fields appended without a check produce that text.
	 */
	private String parseShop2xml(Shop s, String type,Employee me) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ListOfChannelPartner><ChannelPartner>");
		sb.append("<Operation>").append(type).append("</Operation>"); //新增 或者更改标识
		// Uses the Siebel id when the shop already has one, and otherwise the local id. This is
		// how a shop sent earlier, whose Siebel id was stored, is matched again.
		if(StringUtils.isNotEmpty(s.getSiebelShopId())){
			sb.append("<Id>").append(s.getSiebelShopId()).append("</Id>"); // siebel客户id
		}else{
			sb.append("<Id>").append(s.getId()).append("</Id>"); // 抽屉客户id
		}
		sb.append("<Name>").append(s.getShopName()).append("</Name>"); // 客户名称
		sb.append("<CSN>").append(s.getShopNumber()).append("</CSN>"); // 客户代码
		// Optional text fields are written as an empty element when StringUtils.isEmpty is true,
		// rather than being left out.
		if (StringUtils.isEmpty(s.getOuterClientNo())) {
			sb.append("<ExtCSN/>");											// 外部客户号
		} else {
			// The outer client number is written as it is, with nothing before it.
			sb.append("<ExtCSN>").append(s.getOuterClientNo()).append("</ExtCSN>"); // 外部客户号
		}
		if (StringUtils.isEmpty(s.getShopTel())) {
			sb.append("<CompanyPhone/>"); // 客户主电话
		} else {
			sb.append("<CompanyPhone>").append(s.getShopTel()).append("</CompanyPhone>"); // 客户主电话
		}
		sb.append("<ParentId>").append(s.getParentDealerId()).append("</ParentId>"); // 交接经销商id
		sb.append("<ParentName>").append(s.getParentDealerName()).append("</ParentName>"); // 上级经销商名称
		sb.append("<DistrictId>").append(s.getBigAreaId()).append("</DistrictId>"); // 大区id
		sb.append("<RegionId>").append(s.getAreaId()).append("</RegionId>");// 区域id
		
		/* 固定值*/
	    sb.append("<Category>门店</Category>");
		sb.append("<Country>中国</Country>");
		sb.append("<State>").append(s.getProvinceName()).append("</State>");// 省份
																		
		sb.append("<City>").append(s.getCityName()).append("</City>"); // 城市
		if (StringUtils.isEmpty(s.getCountyName())) {
			sb.append("<County/>"); // 县
		} else {
			sb.append("<County>").append(s.getCountyName()).append("</County>"); // 县
		}
		if (StringUtils.isEmpty(s.getAddressDetails())) {
			sb.append("<CompanyAddress/>"); // 总部地址
		} else {
			sb.append("<CompanyAddress>").append(s.getAddressDetails()).append("</CompanyAddress>"); // 总部地址
		}
		sb.append("<DefRcvFlg>").append(s.getIsReceiveAllot()).append("</DefRcvFlg>"); // 是否默认接货点
		sb.append("<StoreSubType>").append(s.getShopClassifyName()).append("</StoreSubType>"); // 门店分类
		sb.append("<StoreType>").append(s.getShopTypeName()).append("</StoreType>"); // 门店类型
		// Numeric and coordinate fields are only checked for null, and a value that is present is
		// appended through its toString form.
		if (s.getShopTotalArea() == null) {
			sb.append("<TotalArea/>"); // 门店总面积
		} else {
			sb.append("<TotalArea>").append(s.getShopTotalArea()).append("</TotalArea>"); // 门店总面积
		}
		if (s.getShopBrandArea() == null) {
			sb.append("<BrandArea/>");  // 品牌面积（平方米）
		} else {
			sb.append("<BrandArea>").append(s.getShopBrandArea()).append("</BrandArea>"); // 品牌面积（平方米）
		}
		if (s.getLatitude() == null) {
			sb.append("<Latitude/>");  // 纬度（地图用）
		} else {
			sb.append("<Latitude>").append(s.getLatitude()).append("</Latitude>"); // 纬度（地图用）
		}
		if (s.getLongitude() == null) {
			sb.append("<Longitude/>");  // 经度 （地图用）
		} else {
			sb.append("<Longitude>").append(s.getLongitude()).append("</Longitude>"); // 经度 （地图用）
		}
		if (s.getPromotionNumber() == null) {
			sb.append("<PromotionPerNumber/>"); // 导购员人数
		} else {
			sb.append("<PromotionPerNumber>").append(s.getPromotionNumber()).append("</PromotionPerNumber>"); // 导购员人数
		}
		if (s.getShoppeNumber() == null) {
			sb.append("<CounterNumber/>"); // 专柜（店中店）数量 shoppeNumber
		} else {
			sb.append("<CounterNumber>").append(s.getShoppeNumber()).append("</CounterNumber>"); // 专柜（店中店）数量
																							// shoppeNumber
		}
		sb.append("<MemStoreFlg>").append(s.getIsMenberShop()).append("</MemStoreFlg>"); // T2会员门店
		sb.append("<TrmnlLvl>").append(s.getTerminalLevelName()).append("</TrmnlLvl>"); // 网点级别
		sb.append("<PromtMode>").append(s.getPromotionModeName()).append("</PromtMode>"); // 促销模式<!--定制 非定制-->
		if (StringUtils.isEmpty(s.getSalseManId())) {
			sb.append("<SalesmanId/>");
		} else {
			sb.append("<SalesmanId>").append(s.getSalseManId()).append("</SalesmanId>"); // 销售员代码
		}
		// Start and end dates are null-checked, but the create and update dates below go straight
		// to DateUtils.formartDate with a null pattern argument.
		if (s.getStartDate() == null) {
			sb.append("<StartDate></StartDate>"); // 启用日期 START_DATE
		} else {
			sb.append("<StartDate>").append(DateUtils.formartDate(s.getStartDate(), null)).append("</StartDate>"); // 启用日期
																												// START_DATE
		}
		if (s.getEndDate() == null) {
			sb.append("<EndDate></EndDate>"); // 取消日期
		} else {
			sb.append("<EndDate>").append(DateUtils.formartDate(s.getEndDate(), null)).append("</EndDate>"); // 取消日期
		}
		sb.append("<CreatorId>").append(s.getCreatorId()).append("</CreatorId>"); // 创建人
		sb.append("<CreateDt>").append(DateUtils.formartDate(s.getCreateDt(), null)).append("</CreateDt>"); // 创建时间
		sb.append("<LastUpdatorId>").append(s.getLastUpdatorId()).append("</LastUpdatorId>");  // 最后修改人
		sb.append("<LastUpdateDt>").append(DateUtils.formartDate(s.getLastUpdateDt(), null)).append("</LastUpdateDt>"); // 最后修改日期
		// The Organization element wraps the dealer OrganizationId and, nested inside it, the
		// address list. It is closed only after the addresses are written.
		sb.append("<ListOfOrganization><Organization>");//多值组开始
	 
 		if (StringUtils.isEmpty(s.getParentDealerId())) {
 			sb.append("<OrganizationId/>");//对应交接经销商经销商 ID
		} else {
			sb.append("<OrganizationId>").append(s.getParentDealerId()).append("</OrganizationId>");//对应交接经销商经销商 ID
		}
		
		// getAddresses must return a list, not null. An empty list leaves out the ListOfComAddress
		// element entirely.
		List<ShopAddress> addresses = s.getAddresses();
		if(addresses.size()>0){//多值组开始
			sb.append("<ListOfComAddress>");
			for (Iterator iterator = addresses.iterator(); iterator.hasNext();) {
				ShopAddress sa = (ShopAddress) iterator.next();
				// Each address is escaped here because formatObject on the shop only rewrites the
				// shop's own String properties, not the objects in its lists. This mutates the
				// caller's ShopAddress objects.
				SiebelUtil.formatObject(sa);
				sb.append("<ComAddress>");
				
				if(StringUtils.isEmpty(sa.getSiebelAddressId())){
					sb.append("<Id>").append(sa.getId()).append("</Id>"); //id
				}else{
					sb.append("<Id>").append(sa.getSiebelAddressId()).append("</Id>"); //id
				}
				
				sb.append("<Type>").append(sa.getAddressTypeName()).append("</Type>");
				if(StringUtils.isEmpty(sa.getContryName())){
					sb.append("<Country/>"); //国家
				}else{
					sb.append("<Country>").append(sa.getContryName()).append("</Country>"); //国家
				}
				sb.append("<State>").append(sa.getProvinceName()).append("</State>");
				sb.append("<City>").append(sa.getCityName()).append("</City>");// <!--城市-->
				sb.append("<County>").append(sa.getCountyName()).append("</County>");//<!--县-->
				sb.append("<StreetAddress>").append(sa.getAdressDetail()).append("</StreetAddress>");//<!--具体地址-->
				if(StringUtils.isEmpty(sa.getZipCode())){
					sb.append("<PostalCode/>");//<!--行政代码 中国邮编-->
				}else{
					sb.append("<PostalCode>").append(sa.getZipCode()).append("</PostalCode>"); //<!--行政代码 中国邮编-->
				}
				sb.append("<StartDate>").append(DateUtils.formartDate(sa.getStartDate(), null)).append("</StartDate>");
				if(sa.getEndDate()==null){
					sb.append("<EndDate/>");
				}else{
					sb.append("<EndDate>").append(DateUtils.formartDate(sa.getEndDate(), null)).append("</EndDate>");
				}
				sb.append("<DefPerId>").append(sa.getDefaultContacts()).append("</DefPerId>");//<!--默认联系人-->
				sb.append("<DefPerPhone>").append(sa.getContatsPhone()).append("</DefPerPhone>");//<!--紧急电话-->
				// Always sent empty, whatever the address holds.
				sb.append("<CityManId></CityManId>"); //[城市经理]  暂时不用
				sb.append("<RcvDateType>").append(sa.getReceiveTimeName()).append("</RcvDateType>"); //接货日期类型
				sb.append("<CreatorId>").append(sa.getCreatorId()).append("</CreatorId>"); //createdId
				sb.append("<CreateDt>").append(DateUtils.formartDate(sa.getCreateDt(), null)).append("</CreateDt>");
				sb.append("<LastUpdatorId>").append(sa.getLastUpdatorId()).append("</LastUpdatorId>");
				sb.append("<LastUpdateDt>").append(DateUtils.formartDate(sa.getLastUpdateDt(), null)).append("</LastUpdateDt>");
				sb.append("</ComAddress>");
			}
			sb.append("</ListOfComAddress>");//地址多值组结束
		}
		sb.append("</Organization></ListOfOrganization>");
		// getContactses must return a list, not null. An empty list leaves out ListOfContact, and
		// me is then never read, because only the contact loop uses it.
		List<ShopContacts> contatses = s.getContactses();
		if(contatses.size()>0){
			sb.append("<ListOfContact>");//联系人多值组开始
			for (Iterator iterator = contatses.iterator(); iterator.hasNext();) {
				ShopContacts c = (ShopContacts) iterator.next();
				// Contacts are escaped here in place, for the same reason as the addresses.
				SiebelUtil.formatObject(c);
				sb.append("<Contact>");
				
				if(StringUtils.isEmpty(c.getSiebelContactsId())){
					sb.append("<Id>").append(c.getId()).append("</Id>"); //id
				}else{
					sb.append("<Id>").append(c.getSiebelContactsId()).append("</Id>"); //对应siebel Id
				}
				
				sb.append("<RoleType>").append(c.getDutyTypeName()).append("</RoleType>"); //角色类型
				sb.append("<FullName>").append(c.getContactsName()).append("</FullName>"); //名字
				
				if(StringUtils.isEmpty(c.getOfficePhone())){
					sb.append("<PrimaryPhone/>"); //主电话
				}else{
					sb.append("<PrimaryPhone>").append(c.getOfficePhone()).append("</PrimaryPhone>"); //主电话
				}
				sb.append("<PhoneNumber>").append(c.getMobilePhone()).append("</PhoneNumber>");//手机电话
				// The contact's OrganizationId comes from the current employee's partner, not the
				// shop. The same element is written again further down, so each Contact carries it
				// twice.
				sb.append("<OrganizationId>").append(me.getCurrentPartner().getOrganizationid()).append("</OrganizationId>"); //对应组织id
				
				if(StringUtils.isEmpty(c.getFax())){
					sb.append("<FaxPhone/>"); //传真
				}else{
					sb.append("<FaxPhone>").append(c.getFax()).append("</FaxPhone>");	//传真
				}
				
				if(StringUtils.isEmpty(c.getQq())){
					sb.append("<QQ/>"); //QQ
				}else{
					sb.append("<QQ>").append(c.getQq()).append("</QQ>"); //QQ
				}
				
				if(StringUtils.isEmpty(c.getEmail())){
					sb.append("<Email/>");//邮箱
				}else{
					sb.append("<Email>").append(c.getEmail()).append("</Email>"); //邮箱
				}
				
				if(StringUtils.isEmpty(c.getAddress())){
					sb.append("<Address/>");//地址
				}else{
					sb.append("<Address>").append(c.getAddress()).append("</Address>"); //地址
				}
				 
				
				sb.append("<OrganizationId>").append(me.getCurrentPartner().getOrganizationid()).append("</OrganizationId>");//对应组织id
				
				if(c.getStartDate()==null){
					sb.append("<StartDate></StartDate>");//启用日期
				}else{
					sb.append("<StartDate>").append(DateUtils.formartDate(c.getStartDate(), null)).append("</StartDate>");
				}
				if(c.getEndDate()==null){
					sb.append("<EndDate></EndDate>");
				}else{
					sb.append("<EndDate>").append(DateUtils.formartDate(c.getEndDate(), null)).append("</EndDate>");//取消日期
				} 
				// The fixed Y flag is followed by an XML comment that becomes part of the payload
				// sent to the workflow.
				sb.append("<IsContactFlg>Y</IsContactFlg><!--联系人标识-->"); //联系人标识
				sb.append("<CreatorId>").append(c.getCreatorId()).append("</CreatorId>"); //创建人
				sb.append("<CreateDt>").append(DateUtils.formartDate(c.getCreateDt(), null)).append("</CreateDt>");
				sb.append("<LastUpdatorId>").append(c.getLastUpdatorId()).append("</LastUpdatorId>");
				sb.append("<LastUpdateDt>").append(DateUtils.formartDate(c.getLastUpdateDt(), null)).append("</LastUpdateDt>");
				sb.append("</Contact>");
			}
			
			sb.append("</ListOfContact>");//联系人多值组结束
		}
		sb.append("</ChannelPartner></ListOfChannelPartner>");
		String xml =  sb.toString(); 
		return xml;
	}
	/**
	 * Sends all shops over one session, reusing the same input and output property sets and
	 * overwriting InXml for each shop. Successful row ids are written back onto the Shop objects,
	 * and workflow errors are returned as tab-terminated ErrDesc text. An exception stops the run
	 * with AppException "0010", leaving earlier shops sent and updated.
	 */
	public String addShopToSiebel3(List<Shop> list, String type, Employee me) {
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		Map<String, String> map = new HashMap<String, String>();

		try {
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager");
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			input.setProperty("ProcessName", "TCBJ_Store_IU_WF");
			String xml = "";
			StringBuffer sBuffer = new StringBuffer("");
			int num = 0;
			for (int i = 0; i < list.size(); i++) {
				long start = System.currentTimeMillis();
				System.out.println(start/1000*60);
				// Mutates the list element. Combined with the id written back below, calling again
				// with the same list sends the stored Siebel id as Id.
				SiebelUtil.formatObject(list.get(i));
				xml = parseShop2xml(list.get(i), type, me);
				input.setProperty("InXml", xml);
				input.setProperty("Source", "TCBJCRM");

				// run service,workflow process
				businessService.invokeMethod("RunProcess", input, output);
				String rtn = output.getProperty("ErrCode");
				String rtnDesc = output.getProperty("ErrDesc");
				String rowId = output.getProperty("PrimaryRowId");
				if (!rtn.equals("100")) {
					sBuffer.append(rtnDesc).append("\t");
				} else {
					// Stores the new row id on the caller's Shop, which parseShop2xml then prefers
					// over the local id.
					list.get(i).setSiebelShopId(rowId);
				}
				num++;
				System.out.println(i);
				// reconnect after every 100 records
				if(num==100){
					long end =System.currentTimeMillis()-start;
					System.out.println(end/1000*60);
					num=0;
					businessService.release();
					dataBean.logoff();
					dataBean = SiebelUtil.connect();
					businessService = dataBean.getService("Workflow Process Manager");
				}
			}
			return sBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("0010",e.getMessage());
		}finally{
			try {
				businessService.release();
				dataBean.logoff();
			} catch (Exception e) {
			} 
		}
	}

}
