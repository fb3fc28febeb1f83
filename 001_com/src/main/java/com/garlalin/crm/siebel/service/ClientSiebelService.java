/*
 * Sends a channel partner record and its addresses to Siebel as a single XML message and returns
 * the row id that Siebel reports back. addOrUpdatePartnerToSiebel connects through SiebelUtil and
 * builds the XML with parsePartner2xml from the partner record and the employee's current partner.
 * It then runs a workflow process through the "Workflow Process Manager JLD" business service.
 * parsePartner2xml writes the elements in a fixed order, nested as ListOfChannelPartner,
 * ChannelPartner, ListOfOrganization, Organization. Most text values pass through escapeXml on the
 * way. Every failure, including a Siebel error code other than "100", reaches the caller as an
 * AppException with code "0010".
 */
package com.garlalin.crm.siebel.service;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 与SIEBEL相关接口处理的类
 */
@Component
public class ClientSiebelService {

	/**
	 * 向Siebel传递经销商数据,以XML形式进行传递
	 * @param apply
	 * @param em 
	 * @throws RuntimeException
	 */
	public String addOrUpdatePartnerToSiebel(PartnerRecord apply,Employee em)
			throws RuntimeException {
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try {
			// The data bean from SiebelUtil.connect is the session that supplies the business
			// service, so it must exist before getService is called.
			dataBean = SiebelUtil.connect();

			// 获取业务服务
			businessService = dataBean.getService("Workflow Process Manager JLD");

			// The input set carries the process name, the XML and the source tag. The output set
			// is filled by invokeMethod and is read only after that call returns.
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();

			// --------input 入参:对对象等信息进行封装
			input.setProperty("ProcessName", "TCBJ_AccountOrganization_IU_WF");
			//--------XML字符串
			String xml = parsePartner2xml(apply, 1,em);
			
			// InXml holds the whole partner document built in one pass by parsePartner2xml. The
			// flag argument of 1 is not read by that method.
			input.setProperty("InXml", xml);
			
			input.setProperty("Source", "TCBJCRM");

			// RunProcess starts the workflow named in ProcessName. Its result comes back only
			// through the ErrCode, ErrDesc and PrimaryRowId properties of output.
			businessService.invokeMethod("RunProcess", input, output);

			String rtn = output.getProperty("ErrCode");
			String rtnDesc = output.getProperty("ErrDesc");
			String rowId = output.getProperty("PrimaryRowId");
			
			// Only the exact string "100" counts as success. Any other code raises AppException
			// "0010" carrying Siebel's ErrDesc text, so the caller sees Siebel's own message.
			if(!rtn.equals("100")){
				throw new AppException("0010",rtnDesc);
			}
			
			// On success the caller gets PrimaryRowId, the Siebel key of the partner that was
			// added or updated.
			return rowId;
		} catch (AppException es) {
			// AppException is rethrown unchanged so the Siebel ErrDesc raised above is not wrapped
			// again by the generic handler below. AppException must be unchecked, because the
			// method declares only RuntimeException.
			throw es;
		} catch (Exception e) {
			// Connection, service and property failures are all folded into AppException "0010"
			// with the original message. The stack cause is not attached.
			throw new AppException("0010",e.getMessage());
		} 
	}

	/**
	 * Builds the document in one StringBuilder with no XML library, so element order and nesting
	 * depend entirely on the order of the append calls. Optional fields are still written as empty
	 * elements rather than left out, which keeps the element set the same for every partner.
	 */
	private String parsePartner2xml(PartnerRecord pa,int flag ,Employee em) {
		StringBuilder sb4 = new StringBuilder();
		sb4.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb4.append("<ListOfChannelPartner>");
		
		sb4.append("<ChannelPartner>");

		sb4.append("<Id>").append(escapeXml(pa.getId()))
				.append("</Id>");

		sb4.append("<ParentId>").append(
				"</ParentId>");

		sb4.append("<ListOfOrganization>");

		sb4.append("<Organization>");

		// OrganizationId comes from the employee's current partner, not from the record being
		// sent. The caller must supply an Employee whose getCurrentPartner() is set.
		sb4.append("<OrganizationId>").append(escapeXml(em.getCurrentPartner().getId()))
				.append("</OrganizationId>");

		sb4.append("<DistrictId>").append(escapeXml(pa.getBigAreaCode()))
				.append("</DistrictId>");

		sb4.append("<RegionId>").append(escapeXml(pa.getAreaCode()))
				.append("</RegionId>");

		sb4.append("<DistrictMan>").append(escapeXml(pa.getBigAreaManagerName()))
				.append("</DistrictMan>");

		sb4.append("<DistrictManId>").append(escapeXml(pa.getBigAreaManagerId()))
				.append("</DistrictManId>");

		sb4.append("<RegionMan>").append(escapeXml(pa.getAreaManagerName())).append(
				"</RegionMan>");

		sb4.append("<RegionManId>").append(escapeXml(pa.getAreaManagerId())).append(
				"</RegionManId>");

		sb4.append("<CityMan>").append(escapeXml(pa.getCityManagerName()))
				.append("</CityMan>");

		if (StringUtils.isNotEmpty(pa.getCityManagerId())) {
			sb4.append("<CityManId>").append(escapeXml(pa.getCityManagerId())).append(
					"</CityManId>");
		} else {
			sb4.append("<CityManId>").append("</CityManId>");
		}

		sb4.append("<MktRep>").append(escapeXml(pa.getMarketManagerName())).append(
				"</MktRep>");

		sb4.append("<MktRepId>").append(escapeXml(pa.getMarketManagerId())).append(
				"</MktRepId>");
	
		sb4.append("<CurcyCode>").append(
				escapeXml(pa.getCurrencyCode())).append("</CurcyCode>");

		sb4.append("<TaxCode>").append(
				escapeXml(pa.getSaleTaxName())).append("</TaxCode>");

		sb4.append("<BillType>").append(
				escapeXml(pa.getInvoiceTypeName())).append("</BillType>");

		sb4.append("<InvFrozenFlg>").append(
				escapeXml(pa.getIsInvoiceFreezed())).append("</InvFrozenFlg>");

		sb4.append("<OrderFrozenFlg>").append(
				escapeXml(pa.getIsOrderFreezed())).append("</OrderFrozenFlg>");

		sb4.append("<ShipFrozenFlg>").append(
				escapeXml(pa.getIsDeliveryFreezed())).append("</ShipFrozenFlg>");

		sb4.append("<CrdtManFlg>").append(
				escapeXml(pa.getIsCreditManaged())).append("</CrdtManFlg>");

		sb4.append("<OrgInvFlg>").append(
				escapeXml(pa.getIsStockShow())).append("</OrgInvFlg>");

		sb4.append("<DefRcvFlg>").append(
				escapeXml(pa.getIsStockReceived())).append("</DefRcvFlg>");

		// The additional ratio is tested both for null and for an empty toString() result. In
		// either case an empty RepCalValue element is written.
		if (pa.getAdditionalRatio() == null || StringUtils.isEmpty(pa.getAdditionalRatio().toString())) {
			sb4.append("<RepCalValue>").append("</RepCalValue>");
		} else {
			sb4.append("<RepCalValue>").append(
					escapeXml(pa.getAdditionalRatio()))
					.append("</RepCalValue>");
		}

		if (pa.getIsAdditionalCal() == null || StringUtils.isEmpty(pa.getIsAdditionalCal().toString())) {
			sb4.append("<RepCalFlg>").append("</RepCalFlg>");
		} else {
			sb4.append("<RepCalFlg>").append(
					escapeXml(pa.getIsAdditionalCal()))
					.append("</RepCalFlg>");
		}

		if (StringUtils.isEmpty(pa.getZdbhFlg())) {
			sb4.append("<AutoReplenishFlg>").append(
					"</AutoReplenishFlg>");
		} else {
			sb4.append("<AutoReplenishFlg>").append(
					escapeXml(pa.getZdbhFlg())).append(
					"</AutoReplenishFlg>");
		}

		// The presence test uses the gift control mode code, but the element receives the mode's
		// display name from getGiftCtrlModeName.
		if (StringUtils.isNotEmpty(pa.getGiftCtrlMode())) {
			sb4.append("<GiftCtrlMode>").append(
					escapeXml(pa.getGiftCtrlModeName())).append("</GiftCtrlMode>");
		} else {
			sb4.append("<GiftCtrlMode>").append("</GiftCtrlMode>");
		}

		if (StringUtils.isNotEmpty(pa.gettHCJGiftBalance())) {
			sb4.append("<THCJGiftBalance>").append(
					escapeXml(pa.gettHCJGiftBalance())).append(
					"</THCJGiftBalance>");
		} else {
			sb4.append("<THCJGiftBalance>").append(
					"</THCJGiftBalance>");
		}

		sb4.append("<ShipType>").append(
				escapeXml(pa.getDeliveryCodeName())).append("</ShipType>");

		sb4.append("<DefRcvType>").append(
				escapeXml(pa.getStockReceiveTypeName())).append("</DefRcvType>");

		sb4.append("<PartnerLevel>").append(
				escapeXml(pa.getPartnerLevelName())).append("</PartnerLevel>");

		sb4.append("<CreditLvl>").append(
				escapeXml(pa.getCreditLevelName())).append("</CreditLvl>");

		sb4.append("<OrderType>").append(
				escapeXml(pa.getOrderTypeName())).append("</OrderType>");

		sb4.append("<RetOrderType>").append(
				escapeXml(pa.getRtnOrderTypeName())).append("</RetOrderType>");

		sb4.append("<PurchaseMode>").append(
				escapeXml(pa.getPurchaseSaleName())).append("</PurchaseMode>");

		sb4.append("<SettleMode>").append(
				escapeXml(pa.getSettlementModeName())).append("</SettleMode>");

		sb4.append("<ShipPriority>").append(
				escapeXml(pa.getDeliveryLevelName())).append("</ShipPriority>");

		sb4.append("<TrnsprtPeriod>").append(
				escapeXml(pa.getTransportOnlineCode())).append("</TrnsprtPeriod>");

		if (pa.getStartDt() == null) {
			sb4.append("<StartDate></StartDate>");
		} else {
			// Dates are written as month/day/year through DateUtils.formartDate with the pattern
			// "MM/dd/yyyy" and are not passed through escapeXml. A null start date gives an empty
			// StartDate element instead.
			sb4.append("<StartDate>").append(
					DateUtils.formartDate(pa.getStartDt(),
							"MM/dd/yyyy"))
					.append("</StartDate>");
		}

		if (pa.getEndDt() == null) {
			sb4.append("<EndDate></EndDate>");
		} else {
			sb4.append("<EndDate>").append(
					DateUtils.formartDate(pa.getEndDt(),
							"MM/dd/yyyy"))
					.append("</EndDate>");
		}

		if (StringUtils.isNotEmpty(pa.getNothingCanOrderFlg())) {
			sb4.append("<NothingCanOrderFlg>").append(
					escapeXml(pa.getNothingCanOrderFlg())).append(
					"</NothingCanOrderFlg>");
		} else {
			sb4.append("<NothingCanOrderFlg>").append(
					"</NothingCanOrderFlg>");
		}

		if (StringUtils.isNotEmpty(pa.getPackCtrlFlg())) {
			sb4.append("<PackControlFlg>").append(
					escapeXml(pa.getPackCtrlFlg())).append("</PackControlFlg>");
		} else {
			sb4.append("<PackControlFlg>").append("</PackControlFlg>");
		}

		if (StringUtils.isNotEmpty(pa.getZxbzsFlg())) {
			sb4.append("<ZXBZSFlag>").append(escapeXml(pa.getZxbzsFlg())).append(
					"</ZXBZSFlag>");
		} else {
			sb4.append("<ZXBZSFlag>").append("</ZXBZSFlag>");
		}
		if (StringUtils.isNotEmpty(pa.getPriceDecimalDigits())) {
			sb4.append("<DecimalDigits>").append(
					escapeXml(pa.getPriceDecimalDigits())).append(
					"</DecimalDigits>");
		} else {
			sb4.append("<DecimalDigits>").append("</DecimalDigits>");
		}

		if (StringUtils.isNotEmpty(pa.getRelatedDelearId())) {
			sb4.append("<RelatedPartnerId>").append(
					escapeXml(pa.getRelatedDelearId())).append("</RelatedPartnerId>");
		} else {
			sb4.append("<RelatedPartnerId>").append("</RelatedPartnerId>");
		}

		List<PartnerAddressRecord> adList = pa.getAddresses();

		// When the address list is empty, the ListOfComAddress wrapper is left out entirely rather
		// than written empty.
		if (adList.size() > 0) {

			sb4.append("<ListOfComAddress>");
			for (PartnerAddressRecord ad : adList) {

				sb4.append("<ComAddress>");

				// An address that already has a Siebel id sends that id so Siebel can match the
				// existing row. A new address gets a temporary id instead.
				if (StringUtils.isNotEmpty(ad.getSiebelId())) { 
					sb4.append("<Id>").append(escapeXml(ad.getSiebelId()))
							.append("</Id>");
				} else {
					// 新地址:用随机数作临时Id
					sb4.append("<Id>").append(
							String.valueOf(Math.random()).substring(0, 10))
							.append("</Id>");
				}
				// Address fields that hold coded lookups, such as type, state and receive time,
				// are sent by their display names.
				sb4.append("<Type>").append(
						escapeXml(ad.getAddressTypeName())).append("</Type>");

				sb4.append("<Country>")
						.append(escapeXml(ad.getCountryName()))
						.append("</Country>");

				sb4.append("<State>").append(
						 escapeXml(ad.getProvinceName())).append(
						"</State>");

				sb4.append("<City>")
						.append(escapeXml(ad.getCityName()))
						.append("</City>");

				sb4.append("<County>").append(
						 escapeXml(ad.getCountyName())).append(
						"</County>");

				sb4.append("<StreetAddress>").append(
						escapeXml(ad.getAddress())).append("</StreetAddress>");

				sb4.append("<PostalCode>").append(escapeXml(ad.getZip()))
						.append("</PostalCode>");

				// CityManId appears both at organization level and per address. The address value
				// comes from the address record, not from the partner.
				if (StringUtils.isEmpty(ad.getCityManagerId())) {
					sb4.append("<CityManId>").append("</CityManId>");
				} else {
					sb4.append("<CityManId>").append(
							escapeXml(ad.getCityManagerId())).append("</CityManId>");
				}
				if (ad.getStartDt() == null) {
					sb4.append("<StartDate></StartDate>");
				} else {
					sb4.append("<StartDate>").append(
							DateUtils.formartDate(ad.getStartDt(),
									"MM/dd/yyyy"))
							.append("</StartDate>");
				}

				if (ad.getEndDt() == null) {
					sb4.append("<EndDate></EndDate>");
				} else {
					sb4.append("<EndDate>").append(
							DateUtils.formartDate(ad.getEndDt(),
									"MM/dd/yyyy"))
							.append("</EndDate>");
				}

				sb4.append("<DefPerId>").append(
						escapeXml(ad.getContactCode())).append("</DefPerId>");

				sb4.append("<DefPerPhone>").append(
						escapeXml(ad.getContactPhone())).append("</DefPerPhone>");

				sb4.append("<RcvDateType>").append(
						escapeXml(ad.getReceiveTimeName())).append("</RcvDateType>");

				if (StringUtils.isNotEmpty(ad.getHarvestWarehouse())) {
					sb4.append("<DefWareHouseId>").append(
							escapeXml(ad.getHarvestWarehouse())).append("</DefWareHouseId>");
				} else {
					sb4.append("<DefWareHouseId>").append("</DefWareHouseId>");
				}

				if (StringUtils.isNotEmpty(ad.getDisDelearId())) {
					sb4.append("<DisPartnerId>").append(
							escapeXml(ad.getDisDelearId())).append("</DisPartnerId>");
				} else {
					sb4.append("<DisPartnerId>").append("</DisPartnerId>");
				}

				sb4.append("<CreatorId>").append(
						escapeXml(ad.getCreatorId())).append("</CreatorId>");

				// Unlike StartDate and EndDate, the creation and last-update dates have no null
				// branch, so they always go straight to DateUtils.formartDate.
				sb4.append("<CreateDt>").append(
						DateUtils.formartDate(ad.getCreateDt(),
								"MM/dd/yyyy")).append(
						"</CreateDt>");

				sb4.append("<LastUpdatorId>").append(
						escapeXml(ad.getLastUpdatorId())).append("</LastUpdatorId>");

				sb4.append("<LastUpdateDt>").append(
						DateUtils.formartDate(ad.getLastUpdateDt(),
								"MM/dd/yyyy")).append("</LastUpdateDt>");


				sb4.append("</ComAddress>");
			}
			sb4.append("</ListOfComAddress>");
			}
		
		// The closing tags must mirror the opening order: Organization, ListOfOrganization,
		// ChannelPartner, then ListOfChannelPartner.
		sb4.append("</Organization>");

		sb4.append("</ListOfOrganization>");

		sb4.append("</ChannelPartner>");
			
		sb4.append("</ListOfChannelPartner>");

		String xml = sb4.toString();
		return xml;
	}

	/**
	 * Replaces the five XML special characters with entity references so that values cannot break
	 * the element structure. For example, "A&B <1>" becomes "A&amp;B &lt;1&gt;". A null value
	 * becomes an empty string, and any other object is converted with String.valueOf first.
	 */
	private static String escapeXml(Object value) {
		String s = value == null ? "" : String.valueOf(value);
		// The builder is sized to the input length, which is the output size when no character
		// needs escaping. Each escaped character only makes the output longer.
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
