/*
 * Creates, updates and deletes exchange (redeem) orders through a Siebel workflow business service
 * and returns the row id that the workflow reports. Each public method opens its own connection
 * with SiebelUtil.connect and looks up the "Workflow Process Manager JLD" service. It then fills
 * an input property set with a ProcessName plus either an XML request built by addXml or
 * updateXml, or a bare order id, and invokes "RunProcess". The output's ErrCode, ErrDesc and
 * PrimaryRowId decide the result. An ErrCode other than "100", or any other exception, surfaces as
 * AppException "0010", and the finally block logs off whether the call succeeded or not.
 */
package com.garlalin.crm.siebel.service;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Holds no fields, so one Spring instance can serve concurrent callers; each call gets and
 * releases its own SiebelDataBean.
 */
@Component
public class ScoreSiebelService {

	//新增积分兑换订单
	public String addScoreToSiebel(ExchangeOrder apply,Employee em) throws RuntimeException{
		// Declared outside the try so the finally block can reach it; if connect throws, it stays
		// null and logoff is skipped.
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try{
			dataBean =SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager JLD");
			SiebelPropertySet input= new SiebelPropertySet();
			SiebelPropertySet output= new SiebelPropertySet();
			
			input.setProperty("ProcessName", "TCBJ_ExchangeOrderCreate_WF");
			// The request body is the XML string; the workflow reads it from the InXml property,
			// and Source tags the caller as "CSP".
			String xml = addXml(apply,em);
			input.setProperty("InXml", xml);
			input.setProperty("Source", "CSP");
	
			// RunProcess runs the workflow named by ProcessName with the input properties and
			// writes its results into output.
			businessService.invokeMethod("RunProcess", input, output);
	
			String rtn = output.getProperty("ErrCode");//错误代码
			String rtnDesc = output.getProperty("ErrDesc");//错误信息
			String rowId = output.getProperty("PrimaryRowId");//订单号
			// Only "100" counts as success. If ErrCode is absent, rtn is null, and the resulting
			// NullPointerException is caught below and rewrapped as AppException "0010" with that
			// exception's message.
			if (!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			return rowId;
		}catch(AppException es){
			throw es;
		}catch(Exception e){
			// Every other failure (connect, service lookup, XML building, invoke) is reported
			// under the same code "0010" with the original message.
			throw new AppException("0010",e.getMessage());
		}finally{
			if(dataBean != null){
				try{
					// Logoff errors are swallowed so they cannot replace the returned row id or an
					// exception already propagating.
					dataBean.logoff();
				}catch(Exception le){
				}
			}
		}
	}
	
	//修改积分兑换订单
	public String updateScoreToSiebel(ExchangeOrder apply) throws RuntimeException{
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try{
			dataBean =SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager JLD");
			SiebelPropertySet input= new SiebelPropertySet();
			SiebelPropertySet output= new SiebelPropertySet();
			
			// Same flow as addScoreToSiebel, but it runs the update workflow, and its XML comes
			// from updateXml, which takes no employee.
			input.setProperty("ProcessName", "TCBJ_ExchangeOrderUpdate_WF");
			String xml = updateXml(apply);
			input.setProperty("InXml", xml);
			input.setProperty("Source", "CSP");
			
			businessService.invokeMethod("RunProcess", input, output);
			
			String rtn = output.getProperty("ErrCode");//错误代码
			String rtnDesc = output.getProperty("ErrDesc");//错误信息
			String rowId = output.getProperty("PrimaryRowId");//订单号
			if (!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			return rowId;
		}catch(AppException es){
			throw es;
		}catch(Exception e){
			throw new AppException("0010",e.getMessage());
		}finally{
			if(dataBean != null){
				try{
					dataBean.logoff();
				}catch(Exception le){
				}
			}
		}
	}
	
	//删除积分兑换订单
	public String delScoreToSiebel(String id) throws RuntimeException{
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try{
			dataBean =SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager JLD");
			SiebelPropertySet input= new SiebelPropertySet();
			SiebelPropertySet output= new SiebelPropertySet();
			
			// Delete sends no XML, only the order id in the OrderId property; the return value is
			// whatever PrimaryRowId the workflow reports.
			input.setProperty("ProcessName","TCBJ_ExcOrderDel_WF");
			input.setProperty("OrderId", id);
	
			businessService.invokeMethod("RunProcess", input, output);
	
			String rtn = output.getProperty("ErrCode");//错误代码
			String rtnDesc = output.getProperty("ErrDesc");//错误信息
			String rowId = output.getProperty("PrimaryRowId");//订单号
			if (!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			return rowId;
		}catch(AppException es){
			throw es;
		}catch(Exception e){
			throw new AppException("0010",e.getMessage());
		}finally{
			if(dataBean != null){
				try{
					dataBean.logoff();
				}catch(Exception le){
				}
			}
		}
	}
	
	/**
	 * "&" is replaced first so the entities added by the later replacements are not escaped a
	 * second time: "A<B" becomes "A&lt;B", not "A&amp;lt;B". A null input returns null.
	 */
	private static String escapeXml(String s){
		if(s == null){
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Builds the RedeemReq document for order creation. MemberType and OfferId are always written,
	 * and a null value appends the text "null". Every other element is written only when its value
	 * is non-empty, or non-null for the date.
	 */
	private String addXml(ExchangeOrder apply,Employee em){
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<RedeemReq>");
		sb.append("<MemberType>").append(apply.getMemberType()).append("</MemberType>");
		// The order's supplier id is sent as the OfferId element.
		sb.append("<OfferId>").append(apply.getSupplierId()).append("</OfferId>");
		if(StringUtils.isNotEmpty(apply.getOrderPhone())){sb.append("<MemberMobileNo>").append(apply.getOrderPhone()).append("</MemberMobileNo>");}
		if(StringUtils.isNotEmpty(apply.getOrderStatusName())){sb.append("<DeliveryStatus>").append(apply.getOrderStatusName()).append("</DeliveryStatus>");}
		
		if(StringUtils.isNotEmpty(apply.getNo())){sb.append("<SerialNumber>").append(apply.getNo()).append("</SerialNumber>");}
		if(StringUtils.isNotEmpty(apply.getShopNo())){sb.append("<StoreNo>").append(apply.getShopNo()).append("</StoreNo>");}
		if(StringUtils.isNotEmpty(apply.getClerkMobileNo())){sb.append("<ClerkMobileNo>").append(apply.getClerkMobileNo()).append("</ClerkMobileNo>");}
		if(StringUtils.isNotEmpty(apply.getPosNum())){sb.append("<PosNum>").append(apply.getPosNum()).append("</PosNum>");}
		if(StringUtils.isNotEmpty(apply.getcSN())){sb.append("<CSN>").append(apply.getcSN()).append("</CSN>");}
		if(StringUtils.isNotEmpty(apply.getChannelType())){sb.append("<ChannelType>").append(apply.getChannelType()).append("</ChannelType>");}
		if(StringUtils.isNotEmpty(apply.getRedeemTypeName())){sb.append("<RedeemType>").append(apply.getRedeemTypeName()).append("</RedeemType>");}
		// Receiver name, address, remark and comments pass through escapeXml; the other values are
		// appended as they are.
		if(StringUtils.isNotEmpty(apply.getReceiverName())){sb.append("<ReceiverName>").append(escapeXml(apply.getReceiverName())).append("</ReceiverName>");}
		if(StringUtils.isNotEmpty(apply.getShippingAddress())){sb.append("<ReceiverAddr>").append(escapeXml(apply.getShippingAddress())).append("</ReceiverAddr>");}
		if(StringUtils.isNotEmpty(apply.getPhone())){sb.append("<ReceiverPhone>").append(apply.getPhone()).append("</ReceiverPhone>");}
		if(StringUtils.isNotEmpty(apply.getRemark())){sb.append("<ReceiverComments>").append(escapeXml(apply.getRemark())).append("</ReceiverComments>");}
		// The date is written month first as MM/dd/yyyy, with a four-digit year.
		if(StringUtils.isNotNull(apply.getDlvDate())){sb.append("<DeliveryDate>").append(DateUtils.formartDate(apply.getDlvDate(), "MM/dd/yyyy")).append("</DeliveryDate>");}
		if(StringUtils.isNotEmpty(apply.getDeliveryPayFlag())){sb.append("<DeliveryPayFlag>").append(apply.getDeliveryPayFlag()).append("</DeliveryPayFlag>");}
		if(StringUtils.isNotEmpty(apply.getComments())){sb.append("<Comments>").append(escapeXml(apply.getComments())).append("</Comments>");}
		if(StringUtils.isNotEmpty(apply.getCampaignId())){sb.append("<CampaignId>").append(apply.getCampaignId()).append("</CampaignId>");}
		if(StringUtils.isNotEmpty(apply.getExchangeOrderType())){sb.append("<ExchangeOrderType>").append(apply.getExchangeOrderType()).append("</ExchangeOrderType>");}
		// getDetails must return a list, not null. An empty list leaves out the whole ProdList
		// element, so the request carries no items.
		List<ExchangeDetail> adList = apply.getDetails();
		if(adList.size() > 0 ){
			sb.append("<ProdList>");
			for(ExchangeDetail ad : adList){
				sb.append("<ProdInfo>");
				// In a create request, each item is identified by its bar code, written even when
				// empty.
				sb.append("<BarCode>").append(ad.getBarCode()).append("</BarCode>");
				// SecurityCode is always present for each item; a missing code yields an empty
				// element rather than no element.
				if(StringUtils.isNotEmpty(ad.getSecurityCode())){
					sb.append("<SecurityCode>").append(ad.getSecurityCode()).append("</SecurityCode>");
				}else{
					sb.append("<SecurityCode>").append("</SecurityCode>");
				}
				// Quantity is appended through its string form, with no formatting or escaping.
				sb.append("<Quantity>").append(ad.getQuantity()).append("</Quantity>");
				sb.append("</ProdInfo>");
			}
			sb.append("</ProdList>");
		}
		sb.append("</RedeemReq>");
		String xml = sb.toString();
		// Prints the complete request XML to standard error on every call, receiver details
		// included.
		System.err.println("------------------->>>>>>>>>>>>>>>>>>>>"+xml);
		return xml;
	}
	
	/**
	 * Builds the RedeemReq document for an update. The order is identified by SerialNumber, which
	 * is written even when empty. MemberType, OfferId and MemberMobileNo are never sent, and the
	 * other optional elements follow the same non-empty rule as addXml.
	 */
	private String updateXml(ExchangeOrder apply){
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<RedeemReq>");
		sb.append("<SerialNumber>").append(apply.getNo()).append("</SerialNumber>");
		if(StringUtils.isNotEmpty(apply.getShopNo())){sb.append("<StoreNo>").append(apply.getShopNo()).append("</StoreNo>");}
		if(StringUtils.isNotEmpty(apply.getClerkMobileNo())){sb.append("<ClerkMobileNo>").append(apply.getClerkMobileNo()).append("</ClerkMobileNo>");}
		if(StringUtils.isNotEmpty(apply.getPosNum())){sb.append("<PosNum>").append(apply.getPosNum()).append("</PosNum>");}
		if(StringUtils.isNotEmpty(apply.getcSN())){sb.append("<CSN>").append(apply.getcSN()).append("</CSN>");}
		if(StringUtils.isNotEmpty(apply.getOrderStatusName())){sb.append("<DeliveryStatus>").append(apply.getOrderStatusName()).append("</DeliveryStatus>");}
		if(StringUtils.isNotEmpty(apply.getChannelType())){sb.append("<ChannelType>").append(apply.getChannelType()).append("</ChannelType>");}
		if(StringUtils.isNotEmpty(apply.getRedeemTypeName())){sb.append("<RedeemType>").append(apply.getRedeemTypeName()).append("</RedeemType>");}
		if(StringUtils.isNotEmpty(apply.getReceiverName())){sb.append("<ReceiverName>").append(escapeXml(apply.getReceiverName())).append("</ReceiverName>");}
		if(StringUtils.isNotEmpty(apply.getShippingAddress())){sb.append("<ReceiverAddr>").append(escapeXml(apply.getShippingAddress())).append("</ReceiverAddr>");}
		if(StringUtils.isNotEmpty(apply.getPhone())){sb.append("<ReceiverPhone>").append(apply.getPhone()).append("</ReceiverPhone>");}
		if(StringUtils.isNotEmpty(apply.getRemark())){sb.append("<ReceiverComments>").append(escapeXml(apply.getRemark())).append("</ReceiverComments>");}
		if(StringUtils.isNotNull(apply.getDlvDate())){sb.append("<DeliveryDate>").append(DateUtils.formartDate(apply.getDlvDate(), "MM/dd/yyyy")).append("</DeliveryDate>");}
		if(StringUtils.isNotEmpty(apply.getDeliveryPayFlag())){sb.append("<DeliveryPayFlag>").append(apply.getDeliveryPayFlag()).append("</DeliveryPayFlag>");}
		if(StringUtils.isNotEmpty(apply.getComments())){sb.append("<Comments>").append(escapeXml(apply.getComments())).append("</Comments>");}
		if(StringUtils.isNotEmpty(apply.getCampaignId())){sb.append("<CampaignId>").append(apply.getCampaignId()).append("</CampaignId>");}
		if(StringUtils.isNotEmpty(apply.getExchangeOrderType())){sb.append("<ExchangeOrderType>").append(apply.getExchangeOrderType()).append("</ExchangeOrderType>");}
		List<ExchangeDetail> adList = apply.getDetails();
		if(adList.size() > 0 ){
			sb.append("<ProdList>");
			for(ExchangeDetail ad : adList){
				sb.append("<ProdInfo>");
				// In an update, each item is keyed by the detail's id. BarCode, which addXml
				// always writes, is optional here.
				sb.append("<ItemId>").append(ad.getId()).append("</ItemId>");
				if(StringUtils.isNotEmpty(ad.getBarCode())){sb.append("<BarCode>").append(ad.getBarCode()).append("</BarCode>");}
				if(StringUtils.isNotEmpty(ad.getSecurityCode())){
					sb.append("<SecurityCode>").append(ad.getSecurityCode()).append("</SecurityCode>");
				}else{
					// As in addXml, an empty SecurityCode element is sent when the item has no
					// code.
					sb.append("<SecurityCode>").append("</SecurityCode>");
				}
				sb.append("<Quantity>").append(ad.getQuantity()).append("</Quantity>");
				sb.append("</ProdInfo>");
			}
			sb.append("</ProdList>");
		}
		sb.append("</RedeemReq>");
		String xml = sb.toString();
		// As in addXml, the full update XML is printed to standard error before it is returned.
		System.err.println("------------------->>>>>>>>>>>>>>>>>>>>"+xml);
		return xml;
	}
}
