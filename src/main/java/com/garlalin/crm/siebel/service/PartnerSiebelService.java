/*
 * Sends partner records to Siebel by running Siebel workflows through the "Workflow Process
 * Manager JLD" business service. Each public method opens its own connection with
 * SiebelUtil.connect and runs a named workflow with RunProcess, passing an XML payload plus a
 * Source of TCBJCRM. It then reads ErrCode, ErrDesc and PrimaryRowId from the output. Full create
 * or update payloads come from parsePartner2xml, a narrower update payload comes from
 * parsePartPartner2xml, and the ship-flag method forwards XML supplied by its caller. Any ErrCode
 * other than "100", and any other exception, ends as an AppException with code "0010". The service
 * is released and the session logged off whatever the outcome.
 */
package com.garlalin.crm.siebel.service;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerContactRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Has no fields, so a single shared bean instance keeps no state between calls; every call builds,
 * uses and tears down its own Siebel connection and property sets.
 */
@Component
public class PartnerSiebelService {

	/**
	 * The loop value goes straight to parsePartner2xml: 1 builds an update keyed on the record's
	 * Siebel id, and any other value builds an insert. The flag argument is fixed at 1. The return
	 * value is the PrimaryRowId the workflow reports, and it is reached only when ErrCode equals
	 * "100".
	 */
	public String addOrUpdatePartnerToSiebel(PartnerRecord apply, int loop)
			throws RuntimeException {

		// The handles are declared outside the try so the finally block can reach them. If connect
		// throws, both stay null; the release call in finally then throws a NullPointerException,
		// which the empty catch there absorbs, so the caller still sees the AppException from the
		// catch blocks.
		SiebelDataBean dataBean = null;// SiebelDataBean 是Client Java API中的最常用的类之一,用于建立和释放Siebel连接并得到SiebelBusinessService
		SiebelService businessService = null;
		String rtn = null;
		String rtnDesc = null;
		String rowId = null;

		try {
			// A new connection is opened on every call and closed in finally, so no session is
			// shared across calls or threads.
			dataBean = SiebelUtil.connect();

			businessService = dataBean
					.getService("Workflow Process Manager JLD");
			// 设置参数
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();

			// ProcessName picks the workflow the manager service runs. This method, the delete
			// method and the partial update all use the same partner insert/update workflow and
			// differ only in the XML they send.
			input.setProperty("ProcessName", "TCBJ_Partner_IU_WF");

			// Build the payload before invokeMethod, because the workflow reads it from the InXml
			// property of the same input set.
			String xml = parsePartner2xml(apply, 1, loop);

			input.setProperty("InXml", xml);
			input.setProperty("Source", "TCBJCRM");

			// RunProcess fills output with the workflow's result properties. The three getProperty
			// calls below read from that set, not from input.
			businessService.invokeMethod("RunProcess", input, output);

			rtn = output.getProperty("ErrCode");
			rtnDesc = output.getProperty("ErrDesc");
			rowId = output.getProperty("PrimaryRowId");

			// "100" is the only code treated as success. If ErrCode is absent, rtn is null and
			// equals throws a NullPointerException; the generic catch below then turns it into
			// AppException "0010" carrying that exception's message.
			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
		} catch (AppException es) {
			// Rethrown unchanged so the workflow's ErrDesc reaches the caller intact instead of
			// being rewrapped by the generic catch that follows.
			throw es;
		} catch (Exception e) {
			// Connection, lookup and invocation failures all collapse to code "0010". Only the
			// exception's message text is passed to AppException.
			throw new AppException("0010", e.getMessage());
		}

		finally {
			// Release the business service before logging off the data bean that supplied it. The
			// empty catch keeps a cleanup failure from replacing the exception or the return value
			// already on its way out of the try.
			try {
				businessService.release();// 终止连接
				dataBean.logoff();
			} catch (Exception e) {
			}
		}

		return rowId;
	}

	/**
	 * Runs the same workflow and the same payload builder as the add path, with loop 0 and flag 0,
	 * and returns the PrimaryRowId the workflow reports.
	 */
	public String delPartnerToSiebel(PartnerRecord apply)
			throws RuntimeException {

		SiebelDataBean dataBean = null;
		SiebelService businessService = null;

		String rtn = null;
		String rtnDesc = null;
		String rowId = null;

		try {
			dataBean = SiebelUtil.connect();

			businessService = dataBean
					.getService("Workflow Process Manager JLD");

			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();

			input.setProperty("ProcessName", "TCBJ_Partner_IU_WF");

			// Loop 0 takes the insert branch of parsePartner2xml, so the Id element is filled only
			// when the record already has a Siebel id, and the Operation element says insert.
			String xml = parsePartner2xml(apply, 0, 0);

			input.setProperty("InXml", xml);
			input.setProperty("Source", "TCBJCRM");

			businessService.invokeMethod("RunProcess", input, output);

			rtn = output.getProperty("ErrCode");
			rtnDesc = output.getProperty("ErrDesc");
			rowId = output.getProperty("PrimaryRowId");

			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
		} catch (AppException es) {
			throw es;
		} catch (Exception e) {
			throw new AppException("0010", e.getMessage());
		}

		finally {
			try {
				businessService.release();
				dataBean.logoff();
			} catch (Exception e) {
			}
		}

		return rowId;
	}

	/**
	 * Sends only the fields produced by parsePartPartner2xml (contact details, phone, fax,
	 * address, parent, CSN, report flag and contacts) through the same workflow, with the same
	 * success and error rules as the other senders.
	 */
	public String updatePartPartnerToSiebel(PartnerRecord apply)
			throws RuntimeException {

		SiebelDataBean dataBean = null;
		SiebelService businessService = null;

		String rtn = null;
		String rtnDesc = null;
		String rowId = null;

		try {
			dataBean = SiebelUtil.connect();

			businessService = dataBean
					.getService("Workflow Process Manager JLD");

			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();

			input.setProperty("ProcessName", "TCBJ_Partner_IU_WF");

			// This payload always carries Operation update and has no organization or address
			// section, so addresses and sales settings are not part of this request.
			String xml = parsePartPartner2xml(apply);

			input.setProperty("InXml", xml);
			input.setProperty("Source", "TCBJCRM");

			businessService.invokeMethod("RunProcess", input, output);
			rtn = output.getProperty("ErrCode");
			rtnDesc = output.getProperty("ErrDesc");
			rowId = output.getProperty("PrimaryRowId");
			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}

		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("0010", e.getMessage());
		}

		finally {
			try {
				businessService.release();
				dataBean.logoff();
			} catch (Exception e) {
			}
		}

		return rowId;
	}

	/**
	 * Replaces the five XML special characters with entities and copies every other character as
	 * it is. For example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. The argument goes through
	 * String.valueOf, so a null value yields the four-letter text null, and numbers or other
	 * objects yield their toString text.
	 */
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		// The builder starts at the input length and grows as needed, because each entity is
		// longer than the character it replaces.
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(ch);
			}
		}
		return out.toString();
	}

	/**
	 * Builds an update-only ChannelPartner document. Each optional field is written as an empty
	 * element when its value is missing, rather than being left out, so every listed element
	 * appears once per partner and once per contact. getContacts() must return a list; an empty
	 * list leaves out the ListOfContact wrapper entirely.
	 */
	private String parsePartPartner2xml(PartnerRecord pa) {

		StringBuilder sb = new StringBuilder();
		sb
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ListOfChannelPartner><ChannelPartner>");

		sb.append("<Operation>update</Operation>");
		// The record is identified by its Siebel id when it has one, and otherwise by its local id
		// from getId().
		if (StringUtils.isNotEmpty(pa.getSiebelId())) {
			sb.append("<Id>").append(escapeXml(pa.getSiebelId())).append("</Id>");
		} else {
			sb.append("<Id>").append(escapeXml(pa.getId())).append("</Id>");
		}
		if (StringUtils.isEmpty(pa.getFax())) {
			sb.append("<FaxPhone>").append("</FaxPhone>");
		} else {
			sb.append("<FaxPhone>").append(escapeXml(pa.getFax())).append("</FaxPhone>");
		}
		if (StringUtils.isNotEmpty(pa.getPhone())) {
			sb.append("<CompanyPhone>").append(escapeXml(pa.getPhone())).append(
					"</CompanyPhone>");

		} else {
			sb.append("<CompanyPhone>").append("</CompanyPhone>");
		}

		if (StringUtils.isNotEmpty(pa.getAddress())) {
			sb.append("<CompanyAddress>").append(escapeXml(pa.getAddress())).append(
					"</CompanyAddress>");

		} else {
			sb.append("<CompanyAddress>").append("</CompanyAddress>");
		}

		// This check uses isNotNull rather than isNotEmpty, unlike the neighbouring fields.
		if (StringUtils.isNotNull(pa.getParentPartnerId())) {
			sb.append("<ParentId>").append(escapeXml(pa.getParentPartnerId())).append(
					"</ParentId>");
		} else {
			sb.append("<ParentId>").append("</ParentId>");
		}

		if (StringUtils.isNotEmpty(pa.getNo())) {
			sb.append("<CSN>").append(escapeXml(pa.getNo())).append("</CSN>");
		} else {
			sb.append("<CSN>").append("</CSN>");
		}
		if (StringUtils.isNotEmpty(pa.getIsReport())) {
			sb.append("<RprtFlg>").append(escapeXml(pa.getIsReport())).append("</RprtFlg>");
		} else {
			sb.append("<RprtFlg>").append("</RprtFlg>");
		}

		// The updater id and update date are written without an emptiness check. They pass through
		// escapeXml and DateUtils directly.
		sb.append("<LastUpdatorId>").append(escapeXml(pa.getLastUpdatorId())).append(
				"</LastUpdatorId>");
		sb.append("<LastUpdateDt>").append(
				DateUtils.formartDate(pa.getLastUpdateDt(), "MM/dd/yyyy"))
				.append("</LastUpdateDt>");

		// Contacts are nested directly under ChannelPartner, each with the same fixed set of child
		// elements in the same order.
		List<PartnerContactRecord> cList = pa.getContacts();
		if (cList.size() > 0) {
			sb.append("<ListOfContact>");
			for (PartnerContactRecord c : cList) {
				sb.append("<Contact>");

				// The contact Id always comes from the local contact id; there is no Siebel-id
				// fallback here, unlike the partner Id above.
				sb.append("<Id>").append(escapeXml(c.getId())).append("</Id>");
				if (StringUtils.isNotEmpty(c.getDutyTypeName())) {
					sb.append("<RoleType>").append(escapeXml(c.getDutyTypeName())).append(
							"</RoleType>");
				} else {
					sb.append("<RoleType>").append("</RoleType>");
				}
				if (StringUtils.isNotEmpty(c.getContactName())) {
					sb.append("<FullName>").append(escapeXml(c.getContactName())).append(
							"</FullName>");
				} else {
					sb.append("<FullName>").append("</FullName>");
				}
				if (StringUtils.isNotEmpty(c.getTel())) {
					sb.append("<PrimaryPhone>").append(escapeXml(c.getTel())).append(
							"</PrimaryPhone>");
				} else {
					sb.append("<PrimaryPhone>").append("</PrimaryPhone>");
				}
				if (StringUtils.isNotEmpty(c.getMobile())) {
					sb.append("<PhoneNumber>").append(escapeXml(c.getMobile())).append(
							"</PhoneNumber>");
				} else {
					sb.append("<PhoneNumber>").append("</PhoneNumber>");
				}
				if (StringUtils.isNotEmpty(c.getFax())) {
					sb.append("<FaxPhone>").append(escapeXml(c.getFax())).append(
							"</FaxPhone>");
				} else {
					sb.append("<FaxPhone>").append("</FaxPhone>");
				}
				if (StringUtils.isNotEmpty(c.getQq())) {
					sb.append("<QQ>").append(escapeXml(c.getQq())).append("</QQ>");
				} else {
					sb.append("<QQ>").append("</QQ>");
				}
				if (StringUtils.isNotEmpty(c.getEmail())) {
					sb.append("<Email>").append(escapeXml(c.getEmail())).append("</Email>");
				} else {
					sb.append("<Email>").append("</Email>");
				}

				if (StringUtils.isNotEmpty(c.getAddress())) {
					sb.append("<Address>").append(escapeXml(c.getAddress())).append(
							"</Address>");
				} else {
					sb.append("<Address>").append("</Address>");
				}

				if (c.getStartDate() == null) {
					sb.append("<StartDate></StartDate>");
				} else {
					sb.append("<StartDate>").append(
							DateUtils.formartDate(c.getStartDate(),
									"MM/dd/yyyy")).append("</StartDate>");
				}
				if (c.getEndDate() == null) {
					sb.append("<EndDate></EndDate>");
				} else {
					sb.append("<EndDate>").append(
							DateUtils.formartDate(c.getEndDate(), "MM/dd/yyyy"))
							.append("</EndDate>");
				}

				// Only the exact string "N" yields N. A null, empty, "n" or any other value yields
				// Y.
				if ("N".equals(c.getIsContact())) {
					sb.append("<IsContactFlg>N</IsContactFlg>");
				} else {
					sb.append("<IsContactFlg>Y</IsContactFlg>");
				}
				sb.append("<LastUpdatorId>").append(escapeXml(c.getLastUpdatorId()))
						.append("</LastUpdatorId>");
				sb.append("<LastUpdateDt>").append(
						DateUtils.formartDate(c.getLastUpdateDt(),
								"MM/dd/yyyy")).append("</LastUpdateDt>");

				// OrganizationId for every contact comes from the partner's master OU, not from
				// the contact, so all contacts in one document share the same value.
				if(StringUtils.isNotNull(pa.getMasterOuId())){
					sb.append("<OrganizationId>").append(escapeXml(pa.getMasterOuId()))
					.append("</OrganizationId>");	
				}else{
					sb.append("<OrganizationId>").append("</OrganizationId>");	
									}

				sb.append("</Contact>");
			}
			sb.append("</ListOfContact>");
		}

		// Close the two outer wrappers opened at the start, so the document has a single
		// ListOfChannelPartner root holding one ChannelPartner.
		sb.append("</ChannelPartner></ListOfChannelPartner>");

		String xml = sb.toString();
		return xml;
	}

	/**
	 * 作成/编辑转xml
	 * 
	 * @param pa
	 * @return
	 */
	private String parsePartner2xml(PartnerRecord pa, int flag, int loop) {

		// Builds the full ChannelPartner document for the add and delete paths. The document
		// contains partner fields, an Organization block with sales settings and addresses, and a
		// contact list. The loop argument chooses update (1) or insert (anything else) and also
		// decides whether ParentId is sent. The flag argument is not read in the body shown.
		// Element order follows the append order below.
		StringBuilder sb = new StringBuilder();
		sb
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ListOfChannelPartner><ChannelPartner>");

		// loop == 1 表示更新，否则插入
		if (loop == 1) {
			// On update the Siebel id is written without an emptiness check, so this branch relies
			// on the caller supplying a record that already has one.
			sb.append("<Operation>update</Operation>");
			sb.append("<Id>").append(escapeXml(pa.getSiebelId())).append("</Id>");
		} else {
			// On insert the Id is written only when a Siebel id exists, and otherwise left empty.
			sb.append("<Id>").append(StringUtils.isNotEmpty(pa.getSiebelId()) ? escapeXml(pa.getSiebelId()) : "").append("</Id>");
			sb.append("<Operation>insert</Operation>");
		}

		if (StringUtils.isNotEmpty(pa.getName())) {
			sb.append("<Name>").append(escapeXml(pa.getName())).append("</Name>");
		} else {
			sb.append("<Name>").append("</Name>");
		}
		if (StringUtils.isNotEmpty(pa.getShortName())) {
			sb.append("<Alias>").append(escapeXml(pa.getShortName())).append("</Alias>");
		} else {
			sb.append("<Alias>").append("</Alias>");
		}

		if (StringUtils.isNotEmpty(pa.getNo())) {
			sb.append("<CSN>").append(escapeXml(pa.getNo())).append("</CSN>");
		} else {
			sb.append("<CSN>").append("</CSN>");
		}

		if (StringUtils.isNotEmpty(pa.getClientAppNo())) {
			sb.append("<ExtCSN>").append(escapeXml(pa.getClientAppNo())).append(
					"</ExtCSN>");
		} else {
			sb.append("<ExtCSN>").append("</ExtCSN>");
		}
		if (StringUtils.isNotEmpty(pa.getFax())) {
			sb.append("<FaxPhone>").append(escapeXml(pa.getFax())).append("</FaxPhone>");
		} else {
			sb.append("<FaxPhone>").append("</FaxPhone>");
		}

		if (StringUtils.isNotEmpty(pa.getPhone())) {
			sb.append("<CompanyPhone>").append(escapeXml(pa.getPhone())).append(
					"</CompanyPhone>");
		} else {
			sb.append("<CompanyPhone>").append("</CompanyPhone>");
		}

		// ParentId is sent only on insert. Updates leave the parent link out, while ParentName and
		// ParentCSN below are sent on both paths.
		if (loop != 1) {
			sb.append("<ParentId>").append(escapeXml(pa.getParentPartnerId())).append(
					"</ParentId>");
		}
		sb.append("<ParentName>").append(escapeXml(pa.getParentPartnerName())).append(
				"</ParentName>");
		sb.append("<ParentCSN>").append(escapeXml(pa.getParentPartnerCSN())).append(
				"</ParentCSN>");
		if (StringUtils.isNotEmpty(pa.getOrgTypeName())) {
			sb.append("<Category>").append(escapeXml(pa.getOrgTypeName())).append(
					"</Category>");
		} else {
			sb.append("<Category>").append("</Category>");
		}
		if (StringUtils.isNotEmpty(pa.getCountryName())) {
			sb.append("<Country>").append(escapeXml(pa.getCountryName())).append(
					"</Country>");
		} else {
			sb.append("<Country>").append("</Country>");
		}
		if (StringUtils.isNotEmpty(pa.getProvinceName())) {
			sb.append("<State>").append(escapeXml(pa.getProvinceName())).append("</State>");
		} else {
			sb.append("<State>").append("</State>");
		}
		if (StringUtils.isNotEmpty(pa.getCityName())) {
			sb.append("<City>").append(escapeXml(pa.getCityName())).append("</City>");
		} else {
			sb.append("<City>").append("</City>");
		}
		if (StringUtils.isEmpty(pa.getCountyName())) {
			sb.append("<County>").append("</County>");
		} else {
			sb.append("<County>").append(escapeXml(pa.getCountyName())).append("</County>");
		}

		if (StringUtils.isNotEmpty(pa.getAddress())) {
			sb.append("<CompanyAddress>").append(escapeXml(pa.getAddress())).append(
					"</CompanyAddress>");
		} else {
			sb.append("<CompanyAddress>").append("</CompanyAddress>");
		}

		if (StringUtils.isNotEmpty(pa.getSaleChannelTypeCode())) {
			sb.append("<ChannelType>").append(escapeXml(pa.getSaleChannelTypeCode()))
					.append("</ChannelType>");
		} else {
			sb.append("<ChannelType>").append("</ChannelType>");
		}

		if (StringUtils.isNotEmpty(pa.getTaxNo())) {
			sb.append("<TaxId>").append(escapeXml(pa.getTaxNo())).append("</TaxId>");
		} else {
			sb.append("<TaxId>").append("</TaxId>");
		}
		if (StringUtils.isNotEmpty(pa.getTaxRegistNo())) {
			sb.append("<TaxRgstNumber>").append(escapeXml(pa.getTaxRegistNo())).append(
					"</TaxRgstNumber>");
		} else {
			sb.append("<TaxRgstNumber>").append("</TaxRgstNumber>");
		}

		if (StringUtils.isNotEmpty(pa.getIsReport())) {
			sb.append("<RprtFlg>").append(escapeXml(pa.getIsReport())).append("</RprtFlg>");
		} else {
			sb.append("<RprtFlg>").append("</RprtFlg>");
		}

		sb.append("<CreatorId>").append(escapeXml(pa.getCreatorId())).append(
				"</CreatorId>");
		sb.append("<CreateDt>").append(
				DateUtils.formartDate(pa.getCreateDt(), "MM/dd/yyyy")).append(
				"</CreateDt>");
		sb.append("<LastUpdatorId>").append(escapeXml(pa.getLastUpdatorId())).append(
				"</LastUpdatorId>");
		sb.append("<LastUpdateDt>").append(
				DateUtils.formartDate(pa.getLastUpdateDt(), "MM/dd/yyyy"))
				.append("</LastUpdateDt>");

		// ExternalId carries the local record id, alongside the Siebel Id element written at the
		// top.
		sb.append("<ExternalId>").append(escapeXml(pa.getId())).append("</ExternalId>");

		// The Organization block holds the sales-organization settings and, further down, the
		// address list. Its OrganizationId is taken from the parent partner id, not from the
		// master OU used for contacts.
		sb.append("<ListOfOrganization><Organization>");
		sb.append("<OrganizationId>").append(escapeXml(pa.getParentPartnerId())).append(
				"</OrganizationId>");

		if (StringUtils.isNotEmpty(pa.getBigAreaCode())) {
			sb.append("<DistrictId>").append(escapeXml(pa.getBigAreaCode())).append(
					"</DistrictId>");
		} else {
			sb.append("<DistrictId>").append("</DistrictId>");
		}

		if (StringUtils.isNotEmpty(pa.getAreaCode())) {
			sb.append("<RegionId>").append(escapeXml(pa.getAreaCode())).append(
					"</RegionId>");
		} else {
			sb.append("<RegionId>").append("</RegionId>");
		}

		if (StringUtils.isNotEmpty(pa.getBigAreaManagerName())) {
			sb.append("<DistrictMan>").append(escapeXml(pa.getBigAreaManagerName()))
					.append("</DistrictMan>");
		} else {
			sb.append("<DistrictMan>").append("</DistrictMan>");
		}

		if (StringUtils.isNotEmpty(pa.getBigAreaManagerId())) {
			sb.append("<DistrictManId>").append(escapeXml(pa.getBigAreaManagerId()))
					.append("</DistrictManId>");
		} else {
			sb.append("<DistrictManId>").append("</DistrictManId>");
		}

		if (StringUtils.isNotEmpty(pa.getAreaManagerName())) {
			sb.append("<RegionMan>").append(escapeXml(pa.getAreaManagerName())).append(
					"</RegionMan>");
		} else {
			sb.append("<RegionMan>").append("</RegionMan>");
		}

		if (StringUtils.isNotEmpty(pa.getAreaManagerId())) {
			sb.append("<RegionManId>").append(escapeXml(pa.getAreaManagerId())).append(
					"</RegionManId>");
		} else {
			sb.append("<RegionManId>").append("</RegionManId>");
		}

		if (StringUtils.isNotEmpty(pa.getCityManagerName())) {
			sb.append("<CityMan>").append(escapeXml(pa.getCityManagerName())).append(
					"</CityMan>");
		} else {
			sb.append("<CityMan>").append("</CityMan>");
		}

		if (StringUtils.isNotEmpty(pa.getCityManagerId())) {
			sb.append("<CityManId>").append(escapeXml(pa.getCityManagerId())).append(
					"</CityManId>");
		} else {
			sb.append("<CityManId>").append("</CityManId>");
		}

		if (StringUtils.isNotEmpty(pa.getMarketManagerName())) {
			sb.append("<MktRep>").append(escapeXml(pa.getMarketManagerName())).append(
					"</MktRep>");
		} else {
			sb.append("<MktRep>").append("</MktRep>");
		}

		if (StringUtils.isNotEmpty(pa.getMarketManagerId())) {
			sb.append("<MktRepId>").append(escapeXml(pa.getMarketManagerId())).append(
					"</MktRepId>");
		} else {
			sb.append("<MktRepId>").append("</MktRepId>");
		}

		if (StringUtils.isNotEmpty(pa.getCurrencyCode())) {
			sb.append("<CurcyCode>").append(escapeXml(pa.getCurrencyCode())).append(
					"</CurcyCode>");
		} else {
			sb.append("<CurcyCode>").append("</CurcyCode>");
		}

		if (StringUtils.isNotEmpty(pa.getSaleTaxName())) {
			sb.append("<TaxCode>").append(escapeXml(pa.getSaleTaxName())).append(
					"</TaxCode>");
		} else {
			sb.append("<TaxCode>").append("</TaxCode>");
		}

		if (StringUtils.isNotEmpty(pa.getInvoiceTypeName())) {
			sb.append("<BillType>").append(escapeXml(pa.getInvoiceTypeName())).append(
					"</BillType>");
		} else {
			sb.append("<BillType>").append("</BillType>");
		}

		if (StringUtils.isNotEmpty(pa.getIsInvoiceFreezed())) {
			sb.append("<InvFrozenFlg>").append(escapeXml(pa.getIsInvoiceFreezed())).append(
					"</InvFrozenFlg>");
		} else {
			sb.append("<InvFrozenFlg>").append("</InvFrozenFlg>");
		}

		if (StringUtils.isNotEmpty(pa.getIsOrderFreezed())) {
			sb.append("<OrderFrozenFlg>").append(escapeXml(pa.getIsOrderFreezed()))
					.append("</OrderFrozenFlg>");
		} else {
			sb.append("<OrderFrozenFlg>").append("</OrderFrozenFlg>");
		}

		if (StringUtils.isNotEmpty(pa.getIsDeliveryFreezed())) {
			sb.append("<ShipFrozenFlg>").append(escapeXml(pa.getIsDeliveryFreezed()))
					.append("</ShipFrozenFlg>");
		} else {
			sb.append("<ShipFrozenFlg>").append("</ShipFrozenFlg>");
		}

		if (StringUtils.isNotEmpty(pa.getIsCreditManaged())) {
			sb.append("<CrdtManFlg>").append(escapeXml(pa.getIsCreditManaged())).append(
					"</CrdtManFlg>");
		} else {
			sb.append("<CrdtManFlg>").append("</CrdtManFlg>");
		}

		if (StringUtils.isNotEmpty(pa.getIsStockShow())) {
			sb.append("<OrgInvFlg>").append(escapeXml(pa.getIsStockShow())).append(
					"</OrgInvFlg>");
		} else {
			sb.append("<OrgInvFlg>").append("</OrgInvFlg>");
		}

		if (StringUtils.isNotEmpty(pa.getIsStockReceived())) {
			sb.append("<DefRcvFlg>").append(escapeXml(pa.getIsStockReceived())).append(
					"</DefRcvFlg>");
		} else {
			sb.append("<DefRcvFlg>").append("</DefRcvFlg>");
		}

		if (StringUtils.isNotNull(pa.getAdditionalRatio())) {
			sb.append("<RepCalValue>").append(escapeXml(pa.getAdditionalRatio())).append(
					"</RepCalValue>");
		} else {
			sb.append("<RepCalValue>").append("</RepCalValue>");
		}

		// From here through DeliveryCodeName, a missing value leaves the element out altogether,
		// instead of writing it empty as the fields above do.
		if (StringUtils.isNotEmpty(pa.getIsAdditionalCal())) {
			sb.append("<RepCalFlg>").append(escapeXml(pa.getIsAdditionalCal())).append(
					"</RepCalFlg>");
		}

		if (StringUtils.isNotEmpty(pa.getPartnerLevelName())) {
			sb.append("<PartnerLevel>").append(escapeXml(pa.getPartnerLevelName())).append(
					"</PartnerLevel>");
		}

		if (StringUtils.isNotEmpty(pa.getCreditLevelName())) {
			sb.append("<CreditLvl>").append(escapeXml(pa.getCreditLevelName())).append(
					"</CreditLvl>");
		}

		if (StringUtils.isNotEmpty(pa.getOrderTypeName())) {
			sb.append("<OrderType>").append(escapeXml(pa.getOrderTypeName())).append(
					"</OrderType>");
		}

		if (StringUtils.isNotEmpty(pa.getRtnOrderTypeName())) {
			sb.append("<RetOrderType>").append(escapeXml(pa.getRtnOrderTypeName())).append(
					"</RetOrderType>");
		}

		if (StringUtils.isNotEmpty(pa.getStockReceiveTypeName())) {
			sb.append("<DefRcvType>").append(escapeXml(pa.getStockReceiveTypeName()))
					.append("</DefRcvType>");
		}

		if (StringUtils.isNotEmpty(pa.getPurchaseSaleName())) {
			sb.append("<PurchaseMode>").append(escapeXml(pa.getPurchaseSaleName())).append(
					"</PurchaseMode>");
		}

		if (StringUtils.isNotEmpty(pa.getSettlementModeName())) {
			sb.append("<SettleMode>").append(escapeXml(pa.getSettlementModeName())).append(
					"</SettleMode>");
		}

		if (StringUtils.isNotEmpty(pa.getDeliveryLevelName())) {
			sb.append("<ShipPriority>").append(escapeXml(pa.getDeliveryLevelName()))
					.append("</ShipPriority>");
		}

		if (StringUtils.isNotEmpty(pa.getDeliveryCodeName())) {
			sb.append("<ShipType>").append(escapeXml(pa.getDeliveryCodeName())).append(
					"</ShipType>");
		}

		// The transport period uses isNotNull, like ParentId in the partial builder, rather than
		// isNotEmpty.
		if (StringUtils.isNotNull(pa.getTransportOnlineCode())) {
			sb.append("<TrnsprtPeriod>").append(escapeXml(pa.getTransportOnlineCode()))
					.append("</TrnsprtPeriod>");
		} else {
			sb.append("<TrnsprtPeriod>").append("</TrnsprtPeriod>");
		}

		if (pa.getStartDt() == null) {
			sb.append("<StartDate></StartDate>");
		} else {
			sb.append("<StartDate>").append(
					DateUtils.formartDate(pa.getStartDt(), "MM/dd/yyyy"))
					.append("</StartDate>");
		}

		if (pa.getEndDt() == null) {
			sb.append("<EndDate></EndDate>");
		} else {
			sb.append("<EndDate>").append(
					DateUtils.formartDate(pa.getEndDt(), "MM/dd/yyyy")).append(
					"</EndDate>");
		}

		// Whether the element is filled is decided by the gift control mode code, but the value
		// written is the mode's name from getGiftCtrlModeName.
		if (StringUtils.isNotEmpty(pa.getGiftCtrlMode())) {
			sb.append("<GiftCtrlMode>").append(escapeXml(pa.getGiftCtrlModeName()))
					.append("</GiftCtrlMode>");
		} else {
			sb.append("<GiftCtrlMode>").append("</GiftCtrlMode>");
		}

		if (StringUtils.isNotEmpty(pa.gettHCJGiftBalance())) {
			sb.append("<THCJGiftBalance>").append(escapeXml(pa.gettHCJGiftBalance()))
					.append("</THCJGiftBalance>");
		} else {
			sb.append("<THCJGiftBalance>").append("</THCJGiftBalance>");
		}

		if (StringUtils.isNotEmpty(pa.getNothingCanOrderFlg())) {
			sb.append("<NothingCanOrderFlg>").append(escapeXml(pa.getNothingCanOrderFlg()))
					.append("</NothingCanOrderFlg>");
		} else {
			sb.append("<NothingCanOrderFlg>").append("</NothingCanOrderFlg>");
		}

		if (StringUtils.isNotEmpty(pa.getPackCtrlFlg())) {
			sb.append("<PackControlFlg>").append(escapeXml(pa.getPackCtrlFlg())).append(
					"</PackControlFlg>");
		} else {
			sb.append("<PackControlFlg>").append("</PackControlFlg>");
		}

		if (StringUtils.isNotEmpty(pa.getZxbzsFlg())) {
			sb.append("<ZXBZSFlag>").append(escapeXml(pa.getZxbzsFlg())).append(
					"</ZXBZSFlag>");
		} else {
			sb.append("<ZXBZSFlag>").append("</ZXBZSFlag>");
		}

		if (StringUtils.isNotEmpty(pa.getPriceDecimalDigits())) {
			sb.append("<DecimalDigits>").append(escapeXml(pa.getPriceDecimalDigits()))
					.append("</DecimalDigits>");
		} else {
			sb.append("<DecimalDigits>").append("</DecimalDigits>");
		}

		if (StringUtils.isNotEmpty(pa.getRelatedDelearId())) {
			sb.append("<RelatedPartnerId>").append(escapeXml(pa.getRelatedDelearId()))
					.append("</RelatedPartnerId>");
		} else {
			sb.append("<RelatedPartnerId>").append("</RelatedPartnerId>");
		}

		// Addresses sit inside the Organization element; the Organization closing tag is written
		// only after this list. getAddresses() must return a list, and an empty list leaves out
		// ListOfComAddress.
		List<PartnerAddressRecord> adList = pa.getAddresses();
		if (adList.size() > 0) {
			sb.append("<ListOfComAddress>");
			for (PartnerAddressRecord ad : adList) {
				sb.append("<ComAddress>");
				// An address that already has a Siebel id keeps it as its Id.
				if (StringUtils.isNotEmpty(ad.getSiebelId())) {
					sb.append("<Id>").append(escapeXml(ad.getSiebelId())).append("</Id>");
				} else {
					sb.append("<Id>").append(
							String.valueOf(Math.random()).substring(0, 10))
							.append("</Id>");
				}
				// Type, Country, State, City and County are left out when empty, while
				// StreetAddress and PostalCode below are always written, empty if needed.
				if (StringUtils.isNotEmpty(ad.getAddressTypeName())) {
					sb.append("<Type>").append(escapeXml(ad.getAddressTypeName())).append(
							"</Type>");
				}
				if (StringUtils.isNotEmpty(ad.getCountryName())) {
					sb.append("<Country>").append(escapeXml(ad.getCountryName())).append(
							"</Country>");
				}
				if (StringUtils.isNotEmpty(ad.getProvinceName())) {
					sb.append("<State>").append(escapeXml(ad.getProvinceName())).append(
							"</State>");
				}
				if (StringUtils.isNotEmpty(ad.getCityName())) {
					sb.append("<City>").append(escapeXml(ad.getCityName())).append("</City>");
				}

				if (StringUtils.isNotEmpty(ad.getCountyName())) {
					sb.append("<County>").append(escapeXml(ad.getCountyName()))
							.append("</County>");
				}

				if (StringUtils.isNotEmpty(ad.getAddress())) {
					sb.append("<StreetAddress>").append(escapeXml(ad.getAddress())).append(
							"</StreetAddress>");
				} else {
					sb.append("<StreetAddress>").append("</StreetAddress>");
				}
				if (StringUtils.isEmpty(ad.getZip())) {
					sb.append("<PostalCode>").append("</PostalCode>");
				} else {
					sb.append("<PostalCode>").append(escapeXml(ad.getZip())).append(
							"</PostalCode>");
				}

				if (StringUtils.isEmpty(ad.getCityManagerId())) {
					sb.append("<CityManId>").append("</CityManId>");
				} else {
					sb.append("<CityManId>").append(escapeXml(ad.getCityManagerId()))
							.append("</CityManId>");
				}

				// Null start and end dates give empty elements; non-null dates are formatted
				// MM/dd/yyyy by DateUtils.
				if (ad.getStartDt() == null) {
					sb.append("<StartDate></StartDate>");
				} else {
					sb.append("<StartDate>").append(
							DateUtils.formartDate(ad.getStartDt(),
									"MM/dd/yyyy")).append("</StartDate>");
				}
				if (ad.getEndDt() == null) {
					sb.append("<EndDate></EndDate>");
				} else {
					sb.append("<EndDate>").append(
							DateUtils.formartDate(ad.getEndDt(), "MM/dd/yyyy"))
							.append("</EndDate>");
				}
				// The default contact id, its phone and the receive-time type are optional and are
				// left out when empty.
				if (StringUtils.isNotEmpty(ad.getContactCode())) {
					sb.append("<DefPerId>").append(escapeXml(ad.getContactCode())).append(
							"</DefPerId>");
				}
				if (StringUtils.isNotEmpty(ad.getContactPhone())) {
					sb.append("<DefPerPhone>").append(escapeXml(ad.getContactPhone()))
							.append("</DefPerPhone>");
				}
				if (StringUtils.isNotEmpty(ad.getReceiveTimeName())) {
					sb.append("<RcvDateType>").append(escapeXml(ad.getReceiveTimeName()))
							.append("</RcvDateType>");
				}

				if (StringUtils.isNotEmpty(ad.getCityManagerId())) {
					sb.append("<CityManId>").append(escapeXml(ad.getCityManagerId()))
							.append("</CityManId>");
				}else{
					sb.append("<CityManId>").append("</CityManId>");					
				}
				if (StringUtils.isNotEmpty(ad.getHarvestWarehouse())) {
					sb.append("<DefWareHouseId>").append(escapeXml(ad.getHarvestWarehouse()))
							.append("</DefWareHouseId>");
				}else{
					sb.append("<DefWareHouseId>").append("</DefWareHouseId>");					
				}
				if (StringUtils.isNotEmpty(ad.getDisDelearId())) {
					sb.append("<DisPartnerId>").append(escapeXml(ad.getDisDelearId()))
							.append("</DisPartnerId>");
				}else{
					sb.append("<DisPartnerId>").append("</DisPartnerId>");					
				}

				// Audit fields are written unconditionally for each address, using the same
				// escaping and date format as the partner-level audit fields.
				sb.append("<CreatorId>").append(escapeXml(ad.getCreatorId())).append(
						"</CreatorId>");
				sb.append("<CreateDt>")
						.append(
								DateUtils.formartDate(ad.getCreateDt(),
										"MM/dd/yyyy")).append("</CreateDt>");
				sb.append("<LastUpdatorId>").append(escapeXml(ad.getLastUpdatorId()))
						.append("</LastUpdatorId>");
				sb.append("<LastUpdateDt>").append(
						DateUtils.formartDate(ad.getLastUpdateDt(),
								"MM/dd/yyyy")).append("</LastUpdateDt>");

				sb.append("</ComAddress>");
			}
			sb.append("</ListOfComAddress>");
		}

		sb.append("</Organization></ListOfOrganization>");
		// Contacts follow the closed Organization block and sit directly under ChannelPartner, as
		// in the partial update document.
		List<PartnerContactRecord> cList = pa.getContacts();
		if (cList.size() > 0) {
			sb.append("<ListOfContact>");
			for (PartnerContactRecord c : cList) {
				sb.append("<Contact>");
				// RoleType, FullName and PhoneNumber are left out when empty in this builder,
				// while the other contact fields are written empty.
				sb.append("<Id>").append(escapeXml(c.getId())).append("</Id>");
				if (StringUtils.isNotEmpty(c.getDutyTypeName())) {
					sb.append("<RoleType>").append(escapeXml(c.getDutyTypeName())).append(
							"</RoleType>");
				}
				if (StringUtils.isNotEmpty(c.getContactName())) {
					sb.append("<FullName>").append(escapeXml(c.getContactName())).append(
							"</FullName>");
				}
				if (StringUtils.isNotEmpty(c.getTel())) {
					sb.append("<PrimaryPhone>").append(escapeXml(c.getTel())).append(
							"</PrimaryPhone>");
				} else {
					sb.append("<PrimaryPhone>").append("</PrimaryPhone>");
				}
				if (StringUtils.isNotEmpty(c.getMobile())) {
					sb.append("<PhoneNumber>").append(escapeXml(c.getMobile())).append(
							"</PhoneNumber>");
				}
				if (StringUtils.isNotEmpty(c.getFax())) {
					sb.append("<FaxPhone>").append(escapeXml(c.getFax())).append(
							"</FaxPhone>");
				} else {
					sb.append("<FaxPhone>").append("</FaxPhone>");
				}

				// As in the partial builder, every contact's OrganizationId comes from the
				// partner's master OU, here placed between FaxPhone and QQ.
				if(StringUtils.isNotNull(pa.getMasterOuId())){
					sb.append("<OrganizationId>").append(escapeXml(pa.getMasterOuId()))
					.append("</OrganizationId>");	
				}else{
					sb.append("<OrganizationId>").append("</OrganizationId>");	
				}

				if (StringUtils.isNotEmpty(c.getQq())) {
					sb.append("<QQ>").append(escapeXml(c.getQq())).append("</QQ>");
				} else {
					sb.append("<QQ>").append("</QQ>");
				}
				if (StringUtils.isNotEmpty(c.getEmail())) {
					sb.append("<Email>").append(escapeXml(c.getEmail())).append("</Email>");
				} else {
					sb.append("<Email>").append("</Email>");
				}

				if (StringUtils.isNotEmpty(c.getAddress())) {
					sb.append("<Address>").append(escapeXml(c.getAddress())).append(
							"</Address>");
				} else {
					sb.append("<Address>").append("</Address>");
				}

				if (c.getStartDate() == null) {
					sb.append("<StartDate></StartDate>");
				} else {
					sb.append("<StartDate>").append(
							DateUtils.formartDate(c.getStartDate(),
									"MM/dd/yyyy")).append("</StartDate>");
				}
				if (c.getEndDate() == null) {
					sb.append("<EndDate></EndDate>");
				} else {
					sb.append("<EndDate>").append(
							DateUtils.formartDate(c.getEndDate(), "MM/dd/yyyy"))
							.append("</EndDate>");
				}

				// Any value other than exactly "N", including null, is sent as Y.
				if ("N".equals(c.getIsContact())) {
					sb.append("<IsContactFlg>N</IsContactFlg>");
				} else {
					sb.append("<IsContactFlg>Y</IsContactFlg>");
				}
				// Unlike the partial update, each contact here also carries creator id and
				// creation date before the update audit fields.
				sb.append("<CreatorId>").append(escapeXml(c.getCreatorId())).append(
						"</CreatorId>");
				sb.append("<CreateDt>").append(
						DateUtils.formartDate(c.getCreateDt(), "MM/dd/yyyy"))
						.append("</CreateDt>");
				sb.append("<LastUpdatorId>").append(escapeXml(c.getLastUpdatorId()))
						.append("</LastUpdatorId>");
				sb.append("<LastUpdateDt>").append(
						DateUtils.formartDate(c.getLastUpdateDt(),
								"MM/dd/yyyy")).append("</LastUpdateDt>");

				sb.append("</Contact>");
			}

			sb.append("</ListOfContact>");
		}

		// Closing the outer wrappers completes one ChannelPartner per document, matching the
		// opening tags written at the start.
		sb.append("</ChannelPartner></ListOfChannelPartner>");

		String xml = sb.toString();
		System.err.println("------------------->>>>>>>>>>>>>>>>>>>>" + xml);
		return xml;

	}

	/**
	 * Passes caller-built XML unchanged to a separate ship-flag workflow. Nothing here escapes or
	 * checks that XML. It returns the workflow's PrimaryRowId, with the same "100" success rule,
	 * "0010" error code and cleanup as the partner senders.
	 */
	public String updatePartnerShipFlag(String xml) throws RuntimeException {
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		String rtn = null;
		String rtnDesc = null;
		String rowId = null;
		try {
			dataBean = SiebelUtil.connect();
			businessService = dataBean
					.getService("Workflow Process Manager JLD");
			// 设置参数
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			// This is the only method that runs the ship-flag workflow; all the others use the
			// partner insert/update workflow.
			input.setProperty("ProcessName", "TCBJ_UpdPrtnShipFlg_WF");
			input.setProperty("InXml", xml);
			input.setProperty("Source", "TCBJCRM");
			businessService.invokeMethod("RunProcess", input, output);
			rtn = output.getProperty("ErrCode");
			rtnDesc = output.getProperty("ErrDesc");
			rowId = output.getProperty("PrimaryRowId");
			// A missing ErrCode leads to the same NullPointerException path as in the other
			// senders and ends as AppException "0010".
			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
		} catch (AppException es) {
			throw es;
		} catch (Exception e) {
			throw new AppException("0010", e.getMessage());
		} finally {
			try {
				// Release first, then log off; the surrounding empty catch keeps cleanup errors
				// from replacing the result or the exception.
				businessService.release();// 终止连接
				dataBean.logoff();
			} catch (Exception e) {
			}
		}
		return rowId;
	}
}
