/*
 * Sends exchange orders to Siebel CRM for creation, update and deletion, either directly through
 * the Siebel Java Data Bean or by posting to an ESB HTTP endpoint. The create and update paths
 * build their XML body with addXml or updateXml, and both of those pass every field value through
 * xmlText for escaping. Each Siebel method opens its own connection via SiebelUtil.connect, runs a
 * named workflow through the business service configured under siebel_business, checks ErrCode
 * against 100 and logs off in finally. The ESB methods post the same XML along with organization
 * and source parameters, then check an outer errorCode of 00 and an inner rtn of 100. Each failure
 * reaches the caller as AppException with code 0010.
 */
package com.garlalin.crm.siebel.service;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Siebel另一个调用大类 集成
 */
@Component
public class ScoreSiebelService {
	/**
	 * Name of the Siebel business service, read once when the class loads; each Siebel method
	 * looks it up on the new connection it opens.
	 */
	private static String business = ConfigFactory.get().get("siebel_business");
	/**
	 * Creates an order through the create workflow and returns the new row id, which is also
	 * stored on apply so a caller holding the object sees it.
	 */
	public String addScoreToSiebel(ExchangeOrder apply,Employee em) throws RuntimeException {

		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try {
			// A fresh session is opened per call and nothing is kept between calls; the finally
			// block releases it.
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService(business);

			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();

			input.setProperty("ProcessName", "TCBJ_ExchangeOrderCreate_WF");

			String xml =addXml(apply,em);
			input.setProperty("InXml", xml);
			input.setProperty("Source", "CSP");
			// RunProcess runs the workflow named by ProcessName with InXml and Source as inputs
			// and fills output with the result properties read below.
			businessService.invokeMethod("RunProcess", input, output);
			
			String rtn = output.getProperty("ErrCode");
			String rtnDesc = output.getProperty("ErrDesc");
			// The create workflow returns the new id as OutPutOrderId, whereas the update and
			// delete workflows return PrimaryRowId.
			String rowId = output.getProperty("OutPutOrderId");
			// Only the code 100 counts as success; any other code, for example 200, raises
			// AppException carrying ErrDesc as its message.
			if(!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			apply.setId(rowId);
			return rowId;

		}catch(AppException es){
			// Rethrown unchanged so that the workflow's own ErrDesc is not replaced by the generic
			// wrapper below.
			throw es;
		}catch (Exception e) {
			// Any other failure, such as a connection or invocation error, is wrapped with the
			// same code 0010 and the original message.
			throw new AppException("0010", e.getMessage());
		}finally{
			// dataBean stays null if connect failed, so there is no session to log off; errors
			// from logoff are swallowed so they cannot replace the result or an exception already
			// in flight.
			if(dataBean != null){
				try{
					dataBean.logoff();
				}catch(Exception le){
				}
			}
		}
	}
	/**
	 * ESB variant of the create path that returns rowId from returnObject and sets it on apply;
	 * brand is sent only here, not in the update call.
	 */
	public String addScoreToESB(ExchangeOrder apply,Employee em) throws RuntimeException {
		Map<String,String> param = new HashMap<String,String>();
		param.put("organization", ConfigFactory.get().get("esbOrgName"));
		param.put("inxml", addXml(apply,em));
		param.put("source", "CSP");
		param.put("brand", apply.getBrand());
		String url = ConfigFactory.get().get("esb_dealerPointsRedeem");
		Map<String,Object> result = new HashMap<String,Object>();
		// errorMsg records a business error without throwing at once, so the catch block below can
		// prefer it over the message of a later exception.
		String errorMsg = "";
		String rowId = "";
		try {
			// sendBody sends param to the configured url and returns the response body, which is
			// echoed to standard output and parsed as a JSON map.
			String body = EasRequestHelper.getInstance().sendBody(url, param);
			System.out.println(body);
			result = Jsons.toBean(body, Map.class);
			// An errorCode other than 00 marks the outer call as failed, but processing continues
			// so that returnObject is still inspected.
			if(!"00".equals(result.get("errorCode"))){
				errorMsg = String.valueOf(result.get("errorMessage"));
			}
			Map<String,Object> returnObject = (Map<String, Object>) result.get("returnObject");
			// If both checks fail, the inner rtnDesc overwrites the outer errorMessage. If
			// returnObject is absent, the get call throws, and the catch reports any errorMsg
			// already recorded, or otherwise the exception text.
			if(!"100".equals(returnObject.get("rtn"))){
				errorMsg = String.valueOf(returnObject.get("rtnDesc"));
			}
			// rowId is read and set on apply before the final errorMsg check, so apply is updated
			// even when the method then throws.
			rowId = String.valueOf(returnObject.get("rowId"));
			apply.setId(rowId);
		} catch (Exception e) {
			// A recorded business message takes precedence over the exception text.
			if(StringUtils.isNotEmpty(errorMsg)){
				throw new AppException("0010", errorMsg);
			}
			throw new AppException("0010", e.getMessage());
		}
		// Reached only when no exception occurred; a recorded business error still fails the call
		// here.
		if(StringUtils.isNotEmpty(errorMsg)){
			throw new AppException("0010", errorMsg);
		}
		return rowId;
	}

	/**
	 * Updates an order through the update workflow using the XML from updateXml, and returns
	 * PrimaryRowId without setting it on apply.
	 */
	public String updateScoreToSiebel(ExchangeOrder apply) throws RuntimeException {

				SiebelDataBean dataBean = null;
				SiebelService businessService = null;
				try {
					dataBean = SiebelUtil.connect();
					businessService = dataBean.getService(business);

					SiebelPropertySet input = new SiebelPropertySet();
					SiebelPropertySet output = new SiebelPropertySet();

					input.setProperty("ProcessName", "TCBJ_ExchangeOrderUpdate_WF");

					String xml =updateXml(apply);
					input.setProperty("InXml", xml);
					input.setProperty("Source", "CSP");
					businessService.invokeMethod("RunProcess", input, output);

					String rtn = output.getProperty("ErrCode");
					String rtnDesc = output.getProperty("ErrDesc");
					String rowId = output.getProperty("PrimaryRowId");
					if(!rtn.equals("100")){
						throw new AppException("0010",rtnDesc);
					}
					return rowId;

				}catch(AppException es){
					throw es;
				}catch (Exception e) {
					throw new AppException("0010", e.getMessage());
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
	 * ESB variant of the update path with the same two-level check as addScoreToESB; it returns
	 * nothing, so success is signalled only by not throwing.
	 */
	public void updateScoreToESB(ExchangeOrder apply) throws RuntimeException {
		Map<String,String> param = new HashMap<String,String>();
		param.put("organization", ConfigFactory.get().get("esbOrgName"));
		param.put("inxml", updateXml(apply));
		param.put("source", "CSP");
		String url = ConfigFactory.get().get("esb_updateDealerExchangeOrder");
		Map<String,Object> result = new HashMap<String,Object>();
		String errorMsg = "";
		try {
			String body = EasRequestHelper.getInstance().sendBody(url, param);
			System.out.println(body);
			result = Jsons.toBean(body, Map.class);
			if(!"00".equals(result.get("errorCode"))){
				errorMsg = String.valueOf(result.get("errorMessage"));
			}
			Map<String,Object> returnObject = (Map<String, Object>) result.get("returnObject");
			if(!"100".equals(returnObject.get("rtn"))){
				errorMsg = String.valueOf(returnObject.get("rtnDesc"));
			}
		} catch (Exception e) {
			if(StringUtils.isNotEmpty(errorMsg)){
				throw new AppException("0010", errorMsg);
			}
			throw new AppException("0010", e.getMessage());
		}
		if(StringUtils.isNotEmpty(errorMsg)){
			throw new AppException("0010", errorMsg);
		}
	}
	
	/**
	 * Deletes the order with the given id; unlike create and update it sends only OrderId, with no
	 * InXml or Source.
	 */
	public String delScoreToSiebel(String id) throws RuntimeException {

		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try {
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService(business);

			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			
			
			input.setProperty("ProcessName", "TCBJ_ExcOrderDel_WF");
			
			input.setProperty("OrderId", id);
			businessService.invokeMethod("RunProcess", input, output);
			
			String rtn = output.getProperty("ErrCode");
			String rtnDesc = output.getProperty("ErrDesc");
			String rowId = output.getProperty("PrimaryRowId");
			if(!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			return rowId;

		}catch(AppException es){
			throw es;
		}catch (Exception e) {
			throw new AppException("0010", e.getMessage());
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
	 * Builds the RedeemReq XML for a new order. MemberType and OfferId are always written, while
	 * each other header tag appears only when its value is non-empty, or non-null for the date.
	 * ProdList is left out entirely when there are no details.
	 */
	private String addXml(ExchangeOrder apply,Employee em) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<RedeemReq>");
		sb.append("<MemberType>").append(xmlText(apply.getMemberType())).append("</MemberType>");
		sb.append("<OfferId>").append(xmlText(apply.getSupplierId())).append("</OfferId>");
		if(StringUtils.isNotEmpty(apply.getOrderPhone())){
			sb.append("<MemberMobileNo>").append(xmlText(apply.getOrderPhone())).append("</MemberMobileNo>");
		}
		if(StringUtils.isNotEmpty(apply.getOrderStatusName())){
			sb.append("<DeliveryStatus>").append(xmlText(apply.getOrderStatusName())).append("</DeliveryStatus>");
		}
		if(StringUtils.isNotEmpty(apply.getNo())){
			sb.append("<SerialNumber>").append(xmlText(apply.getNo())).append("</SerialNumber>");
		}
		if(StringUtils.isNotEmpty(apply.getShopNo())){
			sb.append("<StoreNo>").append(xmlText(apply.getShopNo())).append("</StoreNo>");
		}
		if(StringUtils.isNotEmpty(apply.getClerkMobileNo())){
			sb.append("<ClerkMobileNo>").append(xmlText(apply.getClerkMobileNo())).append("</ClerkMobileNo>");
		}
		if(StringUtils.isNotEmpty(apply.getPosNum())){
			sb.append("<PosNum>").append(xmlText(apply.getPosNum())).append("</PosNum>");
		}
		if(StringUtils.isNotEmpty(apply.getcSN())){
			sb.append("<CSN>").append(xmlText(apply.getcSN())).append("</CSN>");
		}
		
		if(StringUtils.isNotEmpty(apply.getChannelType())){
			sb.append("<ChannelType>").append(xmlText(apply.getChannelType())).append("</ChannelType>");
		}
		if(StringUtils.isNotEmpty(apply.getRedeemTypeName())){
			sb.append("<RedeemType>").append(xmlText(apply.getRedeemTypeName())).append("</RedeemType>");
		}
		if(StringUtils.isNotEmpty(apply.getReceiverName())){
			sb.append("<ReceiverName>").append(xmlText(apply.getReceiverName())).append("</ReceiverName>");
		}
		if(StringUtils.isNotEmpty(apply.getShippingAddress())){
			sb.append("<ReceiverAddr>").append(xmlText(apply.getShippingAddress())).append("</ReceiverAddr>");
		}
		if(StringUtils.isNotEmpty(apply.getPhone())){
			sb.append("<ReceiverPhone>").append(xmlText(apply.getPhone())).append("</ReceiverPhone>");
		}
		if(StringUtils.isNotEmpty(apply.getRemark())){
			sb.append("<ReceiverComments>").append(xmlText(apply.getRemark())).append("</ReceiverComments>");
		}
		// The date is formatted as MM/dd/yyyy, as in updateXml.
		if(StringUtils.isNotNull(apply.getDlvDate())){
			sb.append("<DeliveryDate>").append(xmlText(DateUtils.formartDate(apply.getDlvDate(), "MM/dd/yyyy"))).append("</DeliveryDate>");
		}
		if(StringUtils.isNotEmpty(apply.getDeliveryPayFlag())){
			sb.append("<DeliveryPayFlag>").append(xmlText(apply.getDeliveryPayFlag())).append("</DeliveryPayFlag>");
		}
		if(StringUtils.isNotEmpty(apply.getComments())){
			sb.append("<Comments>").append(xmlText(apply.getComments())).append("</Comments>");
		}
		if(StringUtils.isNotEmpty(apply.getCampaignId())){
			sb.append("<CampaignId>").append(xmlText(apply.getCampaignId())).append("</CampaignId>");
		}
		if(StringUtils.isNotEmpty(apply.getExchangeOrderType())){
			sb.append("<ExchangeOrderType>").append(xmlText(apply.getExchangeOrderType())).append("</ExchangeOrderType>");
		}
		List<ExchangeDetail> adList = apply.getDetails();
		if(adList.size() > 0){
			sb.append("<ProdList>");
			for(ExchangeDetail ad : adList){
				sb.append("<ProdInfo>");
				// BarCode and Quantity are written for every product line whether or not they have
				// a value.
				sb.append("<BarCode>").append(xmlText(ad.getBarCode())).append("</BarCode>");
				if(StringUtils.isNotEmpty(ad.getSecurityCode())){
					sb.append("<SecurityCode>").append(xmlText(ad.getSecurityCode())).append("</SecurityCode>");
				}else{
					// An empty element is still written, so every ProdInfo carries a SecurityCode
					// child.
					sb.append("<SecurityCode>").append("</SecurityCode>");
				}
				sb.append("<Quantity>").append(xmlText(ad.getQuantity())).append("</Quantity>");
				sb.append("</ProdInfo>");
			}
			sb.append("</ProdList>");
		}
		
		sb.append("</RedeemReq>");
		String xml = sb.toString();
		// Writes the full request XML, prefixed by an arrow marker, to standard error before
		// returning it.
		System.err.println(new StringBuilder("------------------->>>>>>>>>>>>>>>>>>>>").append(xml).toString());
		return xml;
	}

	/**
	 * Builds the RedeemReq XML for an update. Unlike addXml, SerialNumber is always written and
	 * comes first, MemberType, OfferId and MemberMobileNo are never written, and DeliveryStatus
	 * follows CSN. Each ProdInfo starts with an ItemId taken from the detail's id, and its BarCode
	 * is optional.
	 */
	private String updateXml(ExchangeOrder apply) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<RedeemReq>");
		sb.append("<SerialNumber>").append(xmlText(apply.getNo())).append("</SerialNumber>");
		if(StringUtils.isNotEmpty(apply.getShopNo())){
			sb.append("<StoreNo>").append(xmlText(apply.getShopNo())).append("</StoreNo>");
		}
		if(StringUtils.isNotEmpty(apply.getClerkMobileNo())){
			sb.append("<ClerkMobileNo>").append(xmlText(apply.getClerkMobileNo())).append("</ClerkMobileNo>");
		}
		if(StringUtils.isNotEmpty(apply.getPosNum())){
			sb.append("<PosNum>").append(xmlText(apply.getPosNum())).append("</PosNum>");
		}
		if(StringUtils.isNotEmpty(apply.getcSN())){
			sb.append("<CSN>").append(xmlText(apply.getcSN())).append("</CSN>");
		}
		if(StringUtils.isNotEmpty(apply.getOrderStatusName())){
			sb.append("<DeliveryStatus>").append(xmlText(apply.getOrderStatusName())).append("</DeliveryStatus>");
		}
		if(StringUtils.isNotEmpty(apply.getChannelType())){
			sb.append("<ChannelType>").append(xmlText(apply.getChannelType())).append("</ChannelType>");
		}
		if(StringUtils.isNotEmpty(apply.getRedeemTypeName())){
			sb.append("<RedeemType>").append(xmlText(apply.getRedeemTypeName())).append("</RedeemType>");
		}
		if(StringUtils.isNotEmpty(apply.getReceiverName())){
			sb.append("<ReceiverName>").append(xmlText(apply.getReceiverName())).append("</ReceiverName>");
		}
		if(StringUtils.isNotEmpty(apply.getShippingAddress())){
			sb.append("<ReceiverAddr>").append(xmlText(apply.getShippingAddress())).append("</ReceiverAddr>");
		}
		if(StringUtils.isNotEmpty(apply.getPhone())){
			sb.append("<ReceiverPhone>").append(xmlText(apply.getPhone())).append("</ReceiverPhone>");
		}
		if(StringUtils.isNotEmpty(apply.getRemark())){
			sb.append("<ReceiverComments>").append(xmlText(apply.getRemark())).append("</ReceiverComments>");
		}
		if(StringUtils.isNotNull(apply.getDlvDate())){
			sb.append("<DeliveryDate>").append(xmlText(DateUtils.formartDate(apply.getDlvDate(), "MM/dd/yyyy"))).append("</DeliveryDate>");
		}
		if(StringUtils.isNotEmpty(apply.getDeliveryPayFlag())){
			sb.append("<DeliveryPayFlag>").append(xmlText(apply.getDeliveryPayFlag())).append("</DeliveryPayFlag>");
		}
		if(StringUtils.isNotEmpty(apply.getComments())){
			sb.append("<Comments>").append(xmlText(apply.getComments())).append("</Comments>");
		}
		if(StringUtils.isNotEmpty(apply.getCampaignId())){
			sb.append("<CampaignId>").append(xmlText(apply.getCampaignId())).append("</CampaignId>");
		}
		if(StringUtils.isNotEmpty(apply.getExchangeOrderType())){
			sb.append("<ExchangeOrderType>").append(xmlText(apply.getExchangeOrderType())).append("</ExchangeOrderType>");
		}
		List<ExchangeDetail> adList = apply.getDetails();
		if(adList.size() > 0){
			sb.append("<ProdList>");
			for(ExchangeDetail ad : adList){
				sb.append("<ProdInfo>");
				// ItemId is written for every line, with no empty-value check.
				sb.append("<ItemId>").append(xmlText(ad.getId())).append("</ItemId>");
				if(StringUtils.isNotEmpty(ad.getBarCode())){
					sb.append("<BarCode>").append(xmlText(ad.getBarCode())).append("</BarCode>");
				}
				if(StringUtils.isNotEmpty(ad.getSecurityCode())){
					sb.append("<SecurityCode>").append(xmlText(ad.getSecurityCode())).append("</SecurityCode>");
				}else{
					sb.append("<SecurityCode>").append("</SecurityCode>");
				}
				sb.append("<Quantity>").append(xmlText(ad.getQuantity())).append("</Quantity>");
				sb.append("</ProdInfo>");
			}
			sb.append("</ProdList>");
		}
	
		sb.append("</RedeemReq>");
		String xml = sb.toString();
		System.err.println(new StringBuilder("------------------->>>>>>>>>>>>>>>>>>>>").append(xml).toString());
		return xml;
	}

	/**
	 * Escapes the five XML special characters. For example, A&B<1> becomes A&amp;B&lt;1&gt;. A
	 * null value becomes the four characters "null".
	 */
	private static String xmlText(Object value) {
		// A non-string value, such as a quantity, is escaped in its String.valueOf form.
		String s = String.valueOf(value);
		// The input length is only a starting capacity: each escaped character grows the output,
		// for example a single & adds four characters because it becomes &amp;.
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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
