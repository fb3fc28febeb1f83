/*
 * Sends a partner record to Siebel. addOrUpdatePartnerToSiebel opens a connection with SiebelUtil,
 * builds XML for the partner's organization settings and addresses with parsePartner2xml, and runs
 * a named workflow through a business service. A reply ErrCode other than "100" becomes an
 * AppException with code "0010" that carries ErrDesc. Any other exception is wrapped the same way,
 * so failures surface as AppException. escapeXml makes each value safe as element text and turns
 * null into an empty element.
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
 * 
 * 经销商暂存档 重新申请 历史申请档 新增服务
 */
@Component
public class ClientSiebelService {

	/**
	 * Runs the TCBJ_AccountOrganization_IU_WF workflow with the partner XML and returns the
	 * PrimaryRowId from the output set when ErrCode is "100".
	 */
	public String addOrUpdatePartnerToSiebel(PartnerRecord apply, Employee em)
			throws RuntimeException {
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try {
			dataBean = SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager MRMJ");

			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();

			input.setProperty("ProcessName",
					"TCBJ_AccountOrganization_IU_WF");
			String xml = parsePartner2xml(apply, 1, em);

			input.setProperty("InXml", xml);
			input.setProperty("Source", "TCBJCRM");

			// RunProcess fills output with ErrCode, ErrDesc and PrimaryRowId, which are read right
			// after.
			businessService.invokeMethod("RunProcess", input, output);
			String rtn = output.getProperty("ErrCode");
			String rtnDesc = output.getProperty("ErrDesc");
			String rowId = output.getProperty("PrimaryRowId");
			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
			return rowId;
		} catch (AppException es) {
			throw es;
		} catch (Exception e) {
			throw new AppException("0010", e.getMessage());
		}
	}

	/**
	 * 解析经销商
	 * 
	 * @param pa
	 * @param flag
	 * @return
	 */
	private String parsePartner2xml(PartnerRecord pa, int flag, Employee em) {
		// Every element below except the address list is always written, holding empty text when
		// its value is missing. The receiver therefore sees a fixed set of tags in a fixed order.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ListOfChannelPartner><ChannelPartner>");
		sb.append("<Id>").append(escapeXml(pa.getId())).append("</Id>");//经销商Id
		// ParentId is always sent empty.
		sb.append("<ParentId></ParentId>");

		sb.append("<ListOfOrganization><Organization>");
		// OrganizationId comes from the caller's current partner, not from the record being sent.
		sb.append("<OrganizationId>").append(escapeXml(em.getCurrentPartner().getId())).append("</OrganizationId>");
		sb.append("<DistrictId>").append(escapeXml(pa.getBigAreaCode())).append("</DistrictId>");
		sb.append("<RegionId>").append(escapeXml(pa.getAreaCode())).append("</RegionId>");
		sb.append("<DistrictMan>").append(escapeXml(pa.getBigAreaManagerName())).append("</DistrictMan>");
		sb.append("<DistrictManId>").append(escapeXml(pa.getBigAreaManagerId())).append("</DistrictManId>");
		sb.append("<RegionMan>").append(escapeXml(pa.getAreaManagerName())).append("</RegionMan>");
		sb.append("<RegionManId>").append(escapeXml(pa.getAreaManagerId())).append("</RegionManId>");
		sb.append("<CityMan>").append(escapeXml(pa.getCityManagerName())).append("</CityMan>");
		// Both branches yield the same text for null or empty input, since escapeXml maps null to
		// "". The same holds for the other empty-or-value pairs below.
		if (StringUtils.isNotEmpty(pa.getCityManagerId())) {

			sb.append("<CityManId>").append(escapeXml(pa.getCityManagerId())).append("</CityManId>");
		} else {
			sb.append("<CityManId>").append("").append("</CityManId>");
		}

		sb.append("<MktRep>").append(escapeXml(pa.getMarketManagerName())).append("</MktRep>");
		sb.append("<MktRepId>").append(escapeXml(pa.getMarketManagerId())).append("</MktRepId>");

		sb.append("<CurcyCode>").append(escapeXml(pa.getCurrencyCode())).append("</CurcyCode>");
		sb.append("<TaxCode>").append(escapeXml(pa.getSaleTaxName())).append("</TaxCode>");
		sb.append("<BillType>").append(escapeXml(pa.getInvoiceTypeName())).append("</BillType>");
		sb.append("<InvFrozenFlg>").append(escapeXml(pa.getIsInvoiceFreezed())).append("</InvFrozenFlg>");
		sb.append("<OrderFrozenFlg>").append(escapeXml(pa.getIsOrderFreezed())).append("</OrderFrozenFlg>");
		sb.append("<ShipFrozenFlg>").append(escapeXml(pa.getIsDeliveryFreezed())).append("</ShipFrozenFlg>");
		sb.append("<CrdtManFlg>").append(escapeXml(pa.getIsCreditManaged())).append("</CrdtManFlg>");
		sb.append("<OrgInvFlg>").append(escapeXml(pa.getIsStockShow())).append("</OrgInvFlg>");
		sb.append("<DefRcvFlg>").append(escapeXml(pa.getIsStockReceived())).append("</DefRcvFlg>");
		// The ratio is tested through toString, so a value whose text is empty is sent as an empty
		// element like null.
		if (pa.getAdditionalRatio() == null || StringUtils.isEmpty(pa.getAdditionalRatio().toString())) {
			sb.append("<RepCalValue>").append("").append("</RepCalValue>");
		} else {
			sb.append("<RepCalValue>").append(escapeXml(pa.getAdditionalRatio())).append("</RepCalValue>");
		}
		if (pa.getIsAdditionalCal() == null || StringUtils.isEmpty(pa.getIsAdditionalCal().toString())) {
			sb.append("<RepCalFlg>").append("").append("</RepCalFlg>");
		} else {
			sb.append("<RepCalFlg>").append(escapeXml(pa.getIsAdditionalCal())).append("</RepCalFlg>");
		}
		if (StringUtils.isEmpty(pa.getZdbhFlg())) {
			sb.append("<AutoReplenishFlg>").append("").append("</AutoReplenishFlg>");
		} else {
			sb.append("<AutoReplenishFlg>").append(escapeXml(pa.getZdbhFlg())).append("</AutoReplenishFlg>");
		}
		// The test is on the gift control code, but the element carries the gift control name.
		if (StringUtils.isNotEmpty(pa.getGiftCtrlMode())) {
			sb.append("<GiftCtrlMode>").append(escapeXml(pa.getGiftCtrlModeName())).append("</GiftCtrlMode>");
		} else {

			sb.append("<GiftCtrlMode>").append("").append("</GiftCtrlMode>");

		}
		if (StringUtils.isNotEmpty(pa.gettHCJGiftBalance())) {

			sb.append("<THCJGiftBalance>").append(escapeXml(pa.gettHCJGiftBalance()))
					.append("</THCJGiftBalance>");
		} else {
			sb.append("<THCJGiftBalance>").append("").append("</THCJGiftBalance>");

		}
		sb.append("<ShipType>").append(escapeXml(pa.getDeliveryCodeName())).append("</ShipType>");
		sb.append("<DefRcvType>").append(escapeXml(pa.getStockReceiveTypeName())).append("</DefRcvType>");
		sb.append("<PartnerLevel>").append(escapeXml(pa.getPartnerLevelName())).append("</PartnerLevel>");
		sb.append("<CreditLvl>").append(escapeXml(pa.getCreditLevelName())).append("</CreditLvl>");
		sb.append("<OrderType>").append(escapeXml(pa.getOrderTypeName())).append("</OrderType>");
		sb.append("<RetOrderType>").append(escapeXml(pa.getRtnOrderTypeName())).append("</RetOrderType>");
		sb.append("<PurchaseMode>").append(escapeXml(pa.getPurchaseSaleName())).append("</PurchaseMode>");
		sb.append("<SettleMode>").append(escapeXml(pa.getSettlementModeName())).append("</SettleMode>");
		sb.append("<ShipPriority>").append(escapeXml(pa.getDeliveryLevelName())).append("</ShipPriority>");
		sb.append("<TrnsprtPeriod>").append(escapeXml(pa.getTransportOnlineCode())).append("</TrnsprtPeriod>");
		// Dates go out as MM/dd/yyyy. They skip escapeXml because the pattern yields only digits
		// and slashes.
		if (pa.getStartDt() == null) {
			sb.append("<StartDate>").append("").append("</StartDate>");

		} else {
			sb.append("<StartDate>").append(DateUtils.formartDate(pa.getStartDt(), "MM/dd/yyyy"))
					.append("</StartDate>");

		}
		if (pa.getEndDt() == null) {
			sb.append("<EndDate>").append("").append("</EndDate>");

		} else {
			sb.append("<EndDate>").append(DateUtils.formartDate(pa.getEndDt(), "MM/dd/yyyy"))
					.append("</EndDate>");
		}
		if (StringUtils.isNotEmpty(pa.getNothingCanOrderFlg())) {

			sb.append("<NothingCanOrderFlg>").append(escapeXml(pa.getNothingCanOrderFlg()))
					.append("</NothingCanOrderFlg>");

		} else {

			sb.append("<NothingCanOrderFlg>").append("").append("</NothingCanOrderFlg>");
		}
		if (StringUtils.isNotEmpty(pa.getPackCtrlFlg())) {
			sb.append("<PackControlFlg>").append(escapeXml(pa.getPackCtrlFlg())).append("</PackControlFlg>");

		} else {

			sb.append("<PackControlFlg>").append("").append("</PackControlFlg>");
		}
		if (StringUtils.isNotEmpty(pa.getZxbzsFlg())) {

			sb.append("<ZXBZSFlag>").append(escapeXml(pa.getZxbzsFlg())).append("</ZXBZSFlag>");
		} else {
			sb.append("<ZXBZSFlag>").append("").append("</ZXBZSFlag>");

		}
		if (StringUtils.isNotEmpty(pa.getPriceDecimalDigits())) {

			sb.append("<DecimalDigits>").append(escapeXml(pa.getPriceDecimalDigits()))
					.append("</DecimalDigits>");

		} else {

			sb.append("<DecimalDigits>").append("").append("</DecimalDigits>");
		}
		if (StringUtils.isNotEmpty(pa.getRelatedDelearId())) {

			sb.append("<RelatedPartnerId>").append(escapeXml(pa.getRelatedDelearId()))
					.append("</RelatedPartnerId>");

		} else {

			sb.append("<RelatedPartnerId>").append("").append("</RelatedPartnerId>");
		}

			// getAddresses must not be null. When the list is empty, the whole ListOfComAddress
			// wrapper is left out rather than sent empty.
			List<PartnerAddressRecord> adList = pa.getAddresses();
			if (adList.size() > 0) {
				sb.append("<ListOfComAddress>");
				for (PartnerAddressRecord ad : adList) {

					sb.append("<ComAddress>");
					// An address without a Siebel id gets a throwaway id: the first ten characters
					// of a random number's text, e.g. "0.7315092846521" becomes "0.73150928".
					if (StringUtils.isNotEmpty(ad.getSiebelId())) {
						sb.append("<Id>").append(escapeXml(ad.getSiebelId())).append("</Id>");
					} else {
						// 无siebel地址Id时生成临时Id
						sb.append("<Id>").append(String.valueOf(Math.random()).substring(0, 10))
								.append("</Id>");
					}
					sb.append("<Type>").append(escapeXml(ad.getAddressTypeName())).append("</Type>");
					sb.append("<Country>").append(escapeXml(ad.getCountryName())).append("</Country>");// 国家
					sb.append("<State>").append(escapeXml(ad.getProvinceName())).append("</State>");// 省份
					sb.append("<City>").append(escapeXml(ad.getCityName())).append("</City>");// 地区/市
					sb.append("<County>").append(escapeXml(ad.getCountyName())).append("</County>");// 县级
					sb.append("<StreetAddress>").append(escapeXml(ad.getAddress())).append("</StreetAddress>");
					sb.append("<PostalCode>").append(escapeXml(ad.getZip())).append("</PostalCode>");// 邮编

					if (StringUtils.isEmpty(ad.getCityManagerId())) {

						sb.append("<CityManId>").append("").append("</CityManId>");

					} else {
						sb.append("<CityManId>").append(escapeXml(ad.getCityManagerId())).append("</CityManId>");
					}

					if (ad.getStartDt() == null) {
						sb.append("<StartDate>").append("").append("</StartDate>");

					} else {
						sb.append("<StartDate>")
								.append(DateUtils.formartDate(ad.getStartDt(), "MM/dd/yyyy"))
								.append("</StartDate>");

					}
					if (ad.getEndDt() == null) {
						sb.append("<EndDate>").append("").append("</EndDate>");

					} else {
						sb.append("<EndDate>")
								.append(DateUtils.formartDate(ad.getEndDt(), "MM/dd/yyyy"))
								.append("</EndDate>");
					}
					sb.append("<DefPerId>").append(escapeXml(ad.getContactCode())).append("</DefPerId>");
					sb.append("<DefPerPhone>").append(escapeXml(ad.getContactPhone())).append("</DefPerPhone>");
					sb.append("<RcvDateType>").append(escapeXml(ad.getReceiveTimeName())).append("</RcvDateType>");
					if (StringUtils.isNotEmpty(ad.getHarvestWarehouse())) {

						sb.append("<DefWareHouseId>").append(escapeXml(ad.getHarvestWarehouse()))
								.append("</DefWareHouseId>");
					} else {

						sb.append("<DefWareHouseId>").append("").append("</DefWareHouseId>");
					}
					if (StringUtils.isNotEmpty(ad.getDisDelearId())) {

						sb.append("<DisPartnerId>").append(escapeXml(ad.getDisDelearId()))
								.append("</DisPartnerId>");

					} else {

						sb.append("<DisPartnerId>").append("").append("</DisPartnerId>");
					}
					sb.append("<CreatorId>").append(escapeXml(ad.getCreatorId())).append("</CreatorId>");
					// Creation and last-update dates are formatted directly, with no empty-element
					// branch like the start and end dates have.
					sb.append("<CreateDt>")
							.append(DateUtils.formartDate(ad.getCreateDt(), "MM/dd/yyyy"))
							.append("</CreateDt>");
					sb.append("<LastUpdatorId>").append(escapeXml(ad.getLastUpdatorId()))
							.append("</LastUpdatorId>");
					sb.append("<LastUpdateDt>")
							.append(DateUtils.formartDate(ad.getLastUpdateDt(), "MM/dd/yyyy"))
							.append("</LastUpdateDt>");
					sb.append("</ComAddress>");
				}
				sb.append("</ListOfComAddress>");
			}

		sb.append("</Organization></ListOfOrganization></ChannelPartner></ListOfChannelPartner>");

		String xml = sb.toString();
		return xml;

	}

	/**
	 * Turns any value into element text with String.valueOf, so numbers and flags work too, and
	 * null gives "". The five XML special characters become entities and the rest pass through,
	 * e.g. A&B<1> becomes A&amp;B&lt;1&gt;.
	 */
	private static String escapeXml(Object value) {
		String s = value == null ? "" : String.valueOf(value);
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
