/*
 * Sends contact and partner-user changes to Siebel by running named workflow processes through one
 * business service. Each public method opens its own connection with SiebelUtil.connect and looks
 * up the service named by the shared business field. It fills an input property set with
 * ProcessName, Source and either an XML payload or user fields, then calls RunProcess. The reply's
 * ErrCode must be 100; otherwise an AppException with code 0010 carries ErrDesc, and on success
 * PrimaryRowId is returned. Contact payloads come from parseContacts2xml, whose flag picks the
 * full, delete or invalidate form, or from loginOut1, with text passed through escapeXml.
 */
package com.garlalin.crm.siebel.service;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.crm.view.ShopView;
import com.garlalin.util.DateUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;

/**
 * 项目名称：CRM 类名称：ContactsSiebelService
 * 类描述：联系人数据同步
 */
@Controller
public class ContactsSiebelService {

	/**
	 * Name of the Siebel business service, read from the siebel_business configuration key when
	 * the class is loaded and shared by every call; each method passes it to getService.
	 */
	private static String business = ConfigFactory.get()
			.get("siebel_business");

	/**
	 * 方法描述：联系人新增或编辑
	 * 方法名：addOrUpdateContactsToSiebel
	 * Contact
	 */
	public String addOrUpdateContactsToSiebel(Contact clv,
			List<PartnerShop> pts, List<ShopView> sps, String partner)
			throws RuntimeException {
		// Timing starts before connecting, so the printed figure covers connect and service lookup
		// only, not the workflow run.
		long startTime = System.currentTimeMillis();
		// Both handles start null so the finally block can reach them; if connect or getService
		// fails, release or logoff meets a null and the empty catch there absorbs it.
		SiebelDataBean siebelBean = null;
		SiebelService service = null;
		try {
			System.out.println("---------------------");
			siebelBean = SiebelUtil.connect();
			service = siebelBean.getService(business);

			System.out
					.println("-----------------------连接总共耗时："
							+ (System.currentTimeMillis() - startTime));
			SiebelPropertySet inPs = new SiebelPropertySet();
			SiebelPropertySet outPs = new SiebelPropertySet();

			inPs.setProperty("ProcessName", "TCBJ_Contact_IU_WF");
			// Flag 1 selects the full add-or-update form; the partner id and the two lists decide
			// whether a partner list, a store list or neither is attached.
			String inputXml = parseContacts2xml(clv, pts, sps, 1, partner);
			inPs.setProperty("InXml", inputXml);
			inPs.setProperty("Source", "TCBJCRM");

			service.invokeMethod("RunProcess", inPs, outPs);

			// ErrCode 100 is the only success value. If the reply has no ErrCode, equals throws
			// and the generic clause turns that into an AppException as well.
			String rtn = outPs.getProperty("ErrCode");
			String rtnDesc = outPs.getProperty("ErrDesc");
			String rowId = outPs.getProperty("PrimaryRowId");

			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
			return rowId;

		} catch (AppException e) {
			// AppException is rethrown as is, so the ErrDesc from the workflow is not wrapped a
			// second time by the clause below.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a connection or invocation error, becomes an AppException
			// with code 0010 and the original message.
			throw new AppException("0010", e.getMessage());
		} finally {

			// Release comes before logoff in one shared try, so if release throws, logoff is
			// skipped; errors here are discarded so they cannot replace the result or the
			// exception already in flight.
			try {
				service.release();
				siebelBean.logoff();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 方法描述：联系人删除
	 * 方法名：delContactsToSiebel
	 * Contact
	 * */
	public String delContactsToSiebel(Contact clv) throws RuntimeException {
		SiebelDataBean siebelBean = null;
		SiebelService service = null;
		try {

			siebelBean = SiebelUtil.connect();
			service = siebelBean.getService(business);
			SiebelPropertySet inPs = new SiebelPropertySet();
			SiebelPropertySet outPs = new SiebelPropertySet();

			inPs.setProperty("ProcessName", "TCBJ_Contact_IU_WF");
			// Flag 0 selects the delete form; no lists or partner id are passed because that form
			// writes neither.
			String inputXml = parseContacts2xml(clv, null, null, 0, "");
			inPs.setProperty("InXml", inputXml);
			inPs.setProperty("Source", "TCBJCRM");

			service.invokeMethod("RunProcess", inPs, outPs);

			String rtn = outPs.getProperty("ErrCode");
			String rtnDesc = outPs.getProperty("ErrDesc");
			String rowId = outPs.getProperty("PrimaryRowId");

			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
			return rowId;

		} catch (Exception e) {
			// With no separate AppException clause here, the AppException raised for a non-100
			// code also lands in this clause and is wrapped again using its message.
			throw new AppException("0010", e.getMessage());
		} finally {

			try {
				service.release();
				siebelBean.logoff();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 方法描述：联系人失效
	 * 方法名：logOutContactsToSiebel
	 * Contact
	 * */
	public String logOutContactsToSiebel(Contact clv) throws RuntimeException {
		SiebelDataBean siebelBean = null;
		SiebelService service = null;
		try {

			siebelBean = SiebelUtil.connect();
			service = siebelBean.getService(business);
			SiebelPropertySet inPs = new SiebelPropertySet();
			SiebelPropertySet outPs = new SiebelPropertySet();

			inPs.setProperty("ProcessName", "TCBJ_Contact_IU_WF");
			// Flag 2 selects the invalidate form, which sends organisation, name, phone and state
			// plus an empty partner or store list.
			String inputXml = parseContacts2xml(clv, null, null, 2, "");
			inPs.setProperty("InXml", inputXml);
			inPs.setProperty("Source", "TCBJCRM");

			service.invokeMethod("RunProcess", inPs, outPs);

			String rtn = outPs.getProperty("ErrCode");
			String rtnDesc = outPs.getProperty("ErrDesc");
			String rowId = outPs.getProperty("PrimaryRowId");

			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
			return rowId;

		} catch (Exception e) {
			throw new AppException("0010", e.getMessage());
		} finally {

			try {
				service.release();
				siebelBean.logoff();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 方法描述：为联系人创建用户
	 * 方法名：addUserToSiebel
	 * Employee
	 */
	public String addUserToSiebel(Employee employee) throws RuntimeException {
		SiebelDataBean siebelBean = null;
		SiebelService service = null;
		try {
			siebelBean = SiebelUtil.connect();
			service = siebelBean.getService(business);
			SiebelPropertySet inPs = new SiebelPropertySet();
			SiebelPropertySet outPs = new SiebelPropertySet();
			
			//set properties
			inPs.setProperty("ProcessName", "TCBJ_Partner_ContactToUser_WF");
			// User creation passes the fields as separate properties rather than an InXml payload;
			// the password goes under Password here, whereas the update workflow reads
			// NewPassword.
			inPs.setProperty("UserId", employee.getId());
			inPs.setProperty("LoginName", employee.getAccount());
			inPs.setProperty("Password", employee.getPassword());
			inPs.setProperty("Source", "TCBJCRM");

			service.invokeMethod("RunProcess", inPs, outPs);

			String rtn = outPs.getProperty("ErrCode");
			String rtnDesc = outPs.getProperty("ErrDesc");
			String rowId = outPs.getProperty("PrimaryRowId");

			// The raw code and description are printed before the check, so they appear on
			// standard output for both success and failure.
			System.out.println("trn==" + rtn);
			System.out.println("rtnDesc==" + rtnDesc);

			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
			return rowId;

		} catch (AppException em) {
			throw em;

		} catch (Exception e) {
			throw new AppException("0010", e.getMessage());

		} finally {
			try {
				service.release();
				siebelBean.logoff();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 方法描述：更新用户登录名与密码
	 * 方法名：updateUserToSiebel
	 * Employee
	 */
	public String updateUserToSiebel(Employee employee) throws RuntimeException {
		SiebelDataBean siebelBean = null;
		SiebelService service = null;
		try {
			siebelBean = SiebelUtil.connect();
			service = siebelBean.getService(business);
			SiebelPropertySet inPs = new SiebelPropertySet();
			SiebelPropertySet outPs = new SiebelPropertySet();
			
			//set properties
			inPs.setProperty("ProcessName", "TCBJ_Partner_UpdateUser_WF");
			inPs.setProperty("UserId", employee.getId());
			inPs.setProperty("LoginName", employee.getAccount());
			// The login name is sent alongside the new password, so a single call carries both
			// values.
			inPs.setProperty("NewPassword", employee.getPassword());
			inPs.setProperty("Source", "TCBJCRM");

			service.invokeMethod("RunProcess", inPs, outPs);

			String rtn = outPs.getProperty("ErrCode");
			String rtnDesc = outPs.getProperty("ErrDesc");
			String rowId = outPs.getProperty("PrimaryRowId");

			System.out.println("trn==" + rtn);
			System.out.println("rtnDesc==" + rtnDesc);

			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
			return rowId;

		} catch (AppException em) {
			throw em;

		} catch (Exception e) {
			throw new AppException("0010", e.getMessage());

		} finally {
			try {
				service.release();
				siebelBean.logoff();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 方法描述：联系人注销
	 * 方法名：loginOut
	 * Contact
	 * */
	public String loginOut(Contact clv) throws RuntimeException {
		SiebelDataBean siebelBean = null;
		SiebelService service = null;
		try {

			siebelBean = SiebelUtil.connect();
			service = siebelBean.getService(business);
			SiebelPropertySet inPs = new SiebelPropertySet();
			SiebelPropertySet outPs = new SiebelPropertySet();

			// Cancellation runs a different workflow from the other contact methods and sends the
			// short payload from loginOut1 instead of parseContacts2xml.
			inPs.setProperty("ProcessName", "TCBJ_Contact_C_WF");
			String inputXml = loginOut1(clv);
			inPs.setProperty("InXml", inputXml);
			inPs.setProperty("Source", "TCBJCRM");

			service.invokeMethod("RunProcess", inPs, outPs);

			String rtn = outPs.getProperty("ErrCode");
			String rtnDesc = outPs.getProperty("ErrDesc");
			String rowId = outPs.getProperty("PrimaryRowId");

			if (!rtn.equals("100")) {
				throw new AppException("0010", rtnDesc);
			}
			return rowId;

		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("0010", e.getMessage());

		} finally {

			try {
				service.release();
				siebelBean.logoff();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds the InXml payload for TCBJ_Contact_IU_WF as one ListOfContact holding one Contact.
	 * Flag 1 writes every field, flag 0 the delete form and flag 2 the invalidate form; any other
	 * flag yields only the Id. The blocks are independent ifs, so at most one runs for a given
	 * flag.
	 */
	private String parseContacts2xml(Contact clv, List<PartnerShop> pts,
			List<ShopView> sps, int flag, String par) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ListOfContact><Contact>");
		sb.append("<Id>").append(escapeXml(clv.getId())).append("</Id>");

		// Both branches write the state unchanged, so the Operation value is whatever the caller
		// stored as the contact state.
		if (flag == 1) {
			if (clv.getState() == "insert") {
				sb.append("<Operation>").append(escapeXml(clv.getState()))
						.append("</Operation>");
			} else {
				sb.append("<Operation>").append(escapeXml(clv.getState()))
						.append("</Operation>");
			}

			// Most fields are written as an empty element when blank, so the element set stays
			// fixed; StringUtils.isNotEmpty treats null and the empty string alike.
			if (StringUtils.isNotEmpty(clv.getExtphone())) {
				sb.append("<ExtPhone>").append(escapeXml(clv.getExtphone()))
						.append("</ExtPhone>");
			} else {
				sb.append("<ExtPhone>").append("</ExtPhone>");
			}

			// BirthDate differs from the other dates: when null the element is left out entirely
			// rather than sent empty.
			if (clv.getBirthdate() != null) {
				sb.append("<BirthDate>")
						.append(DateUtils.formartDate(clv.getBirthdate(), null))
						.append("</BirthDate>");
			}

			if (StringUtils.isNotEmpty(clv.getPartnerOrgId())) {
				sb.append("<OrganizationId>").append(escapeXml(clv.getPartnerOrgId()))
						.append("</OrganizationId>");
			} else {
				sb.append("<OrganizationId>").append("</OrganizationId>");
			}

			if (StringUtils.isNotEmpty(clv.getFullname())) {
				sb.append("<FullName>").append(escapeXml(clv.getFullname()))
						.append("</FullName>");
			} else {
				sb.append("<FullName>").append("</FullName>");
			}

			if (StringUtils.isNotEmpty(clv.getPhonenumber())) {
				sb.append("<PhoneNumber>").append(escapeXml(clv.getPhonenumber()))
						.append("</PhoneNumber>");
			} else {
				sb.append("<PhoneNumber>").append("</PhoneNumber>");
			}

			if (StringUtils.isNotEmpty(clv.getEducationalbg())) {
				sb.append("<EducationalBG>").append(escapeXml(clv.getEducationalbg()))
						.append("</EducationalBG>");
			} else {
				sb.append("<EducationalBG>").append("</EducationalBG>");
			}

			if (StringUtils.isNotEmpty(clv.getEmail())) {
				sb.append("<Email>").append(escapeXml(clv.getEmail())).append("</Email>");
			} else {
				sb.append("<Email>").append("</Email>");
			}

			if (StringUtils.isNotEmpty(clv.getEmpno())) {
				sb.append("<EmpNo>").append(escapeXml(clv.getEmpno())).append("</EmpNo>");
			} else {
				sb.append("<EmpNo>").append("</EmpNo>");
			}

			if (StringUtils.isNotEmpty(clv.getFaxphone())) {
				sb.append("<FaxPhone>").append(escapeXml(clv.getFaxphone()))
						.append("</FaxPhone>");
			} else {
				sb.append("<FaxPhone>").append("</FaxPhone>");
			}

			if (clv.getHiredate() == null) {
				sb.append("<HireDate>").append("</HireDate>");
			} else {
				sb.append("<HireDate>")
						.append(DateUtils.formartDate(clv.getHiredate(), null))
						.append("</HireDate>");
			}

			if (clv.getDimissiondate() == null) {
				sb.append("<DimissionDate>").append("</DimissionDate>");
			} else {
				sb.append("<DimissionDate>")
						.append(DateUtils.formartDate(clv.getDimissiondate(),
								null)).append("</DimissionDate>");
			}

			if (StringUtils.isNotEmpty(clv.getPrimaryphone())) {
				sb.append("<PrimaryPhone>").append(escapeXml(clv.getPrimaryphone()))
						.append("</PrimaryPhone>");
			} else {
				sb.append("<PrimaryPhone>").append("</PrimaryPhone>");
			}

			if (StringUtils.isNotEmpty(clv.getIdnumber())) {
				sb.append("<IDNumber>").append(escapeXml(clv.getIdnumber()))
						.append("</IDNumber>");
			} else {
				sb.append("<IDNumber>").append("</IDNumber>");
			}

			if (StringUtils.isNotEmpty(clv.getMf())) {
				 // 性别已是中文时直接使用，否则取显示名
				 if(clv.getMf().equals("男") ||clv.getMf().equals("女")){
					 sb.append("<MF>").append(escapeXml(clv.getMf())).append("</MF>");
				 }else{
					 sb.append("<MF>").append(escapeXml(clv.getMfName())).append("</MF>");
				 }

			} else {
				sb.append("<MF>").append("</MF>");
			}

			if (StringUtils.isNotEmpty(clv.getFamilyphone())) {
				sb.append("<FamilyPhone>").append(escapeXml(clv.getFamilyphone()))
						.append("</FamilyPhone>");
			} else {
				sb.append("<FamilyPhone>").append("</FamilyPhone>");
			}

			if (StringUtils.isNotEmpty(clv.getAddress())) {
				sb.append("<Address>").append(escapeXml(clv.getAddress()))
						.append("</Address>");
			} else {
				sb.append("<Address>").append("</Address>");
			}

			if (clv.getEnddate() == null) {
				sb.append("<EndDate>").append("</EndDate>");
			} else {
				sb.append("<EndDate>")
						.append(DateUtils.formartDate(clv.getEnddate(), null))
						.append("</EndDate>");
			}

			if (StringUtils.isNotEmpty(clv.getPersontype())) {
				sb.append("<PersonType>").append(escapeXml(clv.getPersontype()))
						.append("</PersonType>");
			} else {
				sb.append("<PersonType>").append("</PersonType>");
			}

			if (StringUtils.isNotEmpty(clv.getQq())) {
				sb.append("<QQ>").append(escapeXml(clv.getQq())).append("</QQ>");
			} else {
				sb.append("<QQ>").append("</QQ>");
			}

			if (clv.getStartdate() == null) {
				sb.append("<StartDate>").append("</StartDate>");
			} else {
				sb.append("<StartDate>")
						.append(DateUtils.formartDate(clv.getStartdate(), null))
						.append("</StartDate>");
			}

			if (StringUtils.isNotEmpty(clv.getRoletype())) {
				sb.append("<RoleType>").append(escapeXml(clv.getRoletype()))
						.append("</RoleType>");
			} else {
				sb.append("<RoleType>").append("</RoleType>");
			}

			// The list is chosen in this order: a non-empty partner id or a non-null partner list
			// gives ListOfPartner, otherwise a non-null shop list gives ListOfStore, otherwise
			// neither. For example par empty, pts null and sps holding one shop yields ListOfStore
			// with one Store; par set with pts null yields an empty ListOfPartner.
			if (!StringUtils.isEmpty(par) || pts != null) {
				sb.append("<ListOfPartner>");
				// The null check is needed because a non-empty par alone can reach this branch.
				if (pts != null)
				for (PartnerShop partner : pts) {
					sb.append("<Partner>");
					sb.append("<Id>").append(escapeXml(partner.getId())).append("</Id>");
					sb.append("<Name>").append(escapeXml(partner.getName()))
							.append("</Name>");
					sb.append("</Partner>");
				}
				sb.append("</ListOfPartner>");
			} else if (sps != null) {
				sb.append("<ListOfStore>");
				// Stores carry only their id, whereas partners also send a name.
				for (ShopView shop : sps) {
					sb.append("<Store>");
					sb.append("<Id>").append(escapeXml(shop.getId())).append("</Id>");
					sb.append("</Store>");
				}
				sb.append("</ListOfStore>");
			}
		}
		if (flag == 0) {
			sb.append("<Operation>").append(escapeXml(clv.getState()))
					.append("</Operation>");
			// In the delete form the fields are written without empty checks. escapeXml writes a
			// null getter result as an empty element.
			sb.append("<OrganizationId>").append(escapeXml(clv.getPartnerOrgId()))
					.append("</OrganizationId>");
			sb.append("<FullName>").append(escapeXml(clv.getFullname()))
					.append("</FullName>");
			sb.append("<PhoneNumber>").append(escapeXml(clv.getPhonenumber()))
					.append("</PhoneNumber>");
			// The delete form stamps EndDate with the current time, ignoring any end date already
			// on the contact.
			sb.append("<EndDate>")
					.append(DateUtils.formartDate(new Date(), null))
					.append("</EndDate>");
		}

		if (flag == 2) {
			// In this form Operation follows the phone number, and no EndDate is written.
			sb.append("<OrganizationId>").append(escapeXml(clv.getPartnerOrgId()))
					.append("</OrganizationId>");
			sb.append("<FullName>").append(escapeXml(clv.getFullname()))
					.append("</FullName>");
			sb.append("<PhoneNumber>").append(escapeXml(clv.getPhonenumber()))
					.append("</PhoneNumber>");
			sb.append("<Operation>").append(escapeXml(clv.getState()))
					.append("</Operation>");

			// Which empty list is sent depends on the partner id: an empty ListOfPartner when the
			// contact has one, otherwise an empty ListOfStore.
			if (StringUtils.isNotEmpty(clv.getPartnerId())) {
				sb.append("<ListOfPartner></ListOfPartner>");
			} else {
				sb.append("<ListOfStore></ListOfStore>");
			}
		}

		sb.append("</Contact></ListOfContact>");

		String xml = sb.toString();
		// The whole payload is printed to standard output before it is returned, including field
		// values such as phone and ID numbers.
		System.out.println("---------xml----->>>>>>>-----" + xml);
		return xml;
	}

	/**
	 * Replaces the five XML special characters with entities so that field text cannot break the
	 * element structure. For example, A&B<1> becomes A&amp;B&lt;1&gt;. A null value becomes an
	 * empty string, so its element is written empty; other values go through String.valueOf. All
	 * other characters are copied unchanged.
	 */
	private static String escapeXml(Object value) {
		// Null is mapped to an empty string before valueOf, since String.valueOf on a null Object
		// would give the text null.
		String text = value == null ? "" : String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		// The builder starts at the input length; each escaped character adds up to five more, for
		// example & grows by four to &amp;, and the builder expands as needed.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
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
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Builds the short cancellation payload: the id, the state as Operation, and an empty
	 * ListOfPartner when the contact has a partner id or an empty ListOfStore otherwise. No other
	 * fields are sent.
	 */
	private String loginOut1(Contact clv) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ListOfContact><Contact>");
		sb.append("<Id>").append(escapeXml(clv.getId())).append("</Id>");

		sb.append("<Operation>").append(escapeXml(clv.getState())).append("</Operation>");

		if (StringUtils.isNotEmpty(clv.getPartnerId())) {
			sb.append("<ListOfPartner></ListOfPartner>");
		} else {
			sb.append("<ListOfStore></ListOfStore>");
		}
		sb.append("</Contact></ListOfContact>");

		String xml = sb.toString();
		System.out.println("---------xml----->>>>>>>-----" + xml);
		return xml;
	}
}
