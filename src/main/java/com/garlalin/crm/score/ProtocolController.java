/*
 * Shows and changes the partnership flag of the logged-in employee's current partner. The protocol
 * page reads the flag through PartnerService. The edit.do and proEdit.do pages send the requested
 * type through updateMent and then render with rs set to true. The listPop page only renders the
 * edit view with type Y. updateMent builds a ChannelPartner XML message with escaped Id and
 * PartnerShipFlag values and hands it to a new PartnerSiebelService.
 */
package com.garlalin.crm.score;

import com.garlalin.crm.order.base.BaseApplyController;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.siebel.service.PartnerSiebelService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/protocol")
public class ProtocolController extends BaseApplyController {
	
	@Autowired
	PartnerService partnerService;
	
	@RequestMapping(value = "/list.do", method = RequestMethod.GET)
	public String protocol(Model model, HttpServletRequest request){

		Employee e = this.getCurrentEmployee();
		String logId = e.getCurrentPartner().getId();
		// The flag is read fresh from the partner record on each request and passed to the view
		// unchanged.
		Partner partner = partnerService.getSimplePartner(logId);
		String type = partner.getPartnerShipFlag();
		model.addAttribute("type", type);
		
		return "score/protocol.ftl";
	}
	
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String approves(
			@RequestParam(value = "type", required = false) String type,

			Model model) {
		Employee em = this.getCurrentEmployee();
		String logId = em.getCurrentPartner().getId();
		// The update runs on a GET before rendering, and the view receives the requested type
		// rather than a re-read value.
		updateMent(logId, type);
		model.addAttribute("type", type);
		model.addAttribute("rs", true);
		return "score/protocol.ftl";
	}

	@RequestMapping(value = "/listPop.do", method = RequestMethod.GET)
	public String listPop(Model model) {	
		// Fixed value Y, with no lookup and no update.
		model.addAttribute("type", "Y");		
		return "score/proEdit.ftl";
	}
	
	@RequestMapping(value = "/proEdit.do", method = RequestMethod.GET)
	public String proEdit(
			@RequestParam(value = "type", required = false) String type,
			Model model) {
		Employee em = this.getCurrentEmployee();
		String logId = em.getCurrentPartner().getId();
		
		updateMent(logId, type);
		
		model.addAttribute("type", type);
		model.addAttribute("rs", true);
		return "score/proEdit.ftl";
	}	
	
	public void updateMent(String logId,String type) {
		// For logId P1 and type Y the message is the XML declaration followed by
		// <ChannelPartner><Id>P1</Id><PartnerShipFlag>Y</PartnerShipFlag></ChannelPartner>.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ChannelPartner>");
		
		// A null value still produces an empty element, so the message always carries both Id and
		// PartnerShipFlag.
		if (logId != null) {
			sb.append("<Id>").append(escapeXml(logId)).append("</Id>");
		} else {
			sb.append("<Id></Id>");
		}
		if (type != null) {
			sb.append("<PartnerShipFlag>").append(escapeXml(type)).append("</PartnerShipFlag>");
		} else {
			sb.append("<PartnerShipFlag></PartnerShipFlag>");
		}
			
		sb.append("</ChannelPartner>");
		// A new service instance is created on every call instead of being injected.
		PartnerSiebelService service = new PartnerSiebelService();
		service.updatePartnerShipFlag(sb.toString());	
	}

	// 转义XML特殊字符，防止请求参数破坏报文结构
	private static String escapeXml(String value) {
		// The ampersand must be replaced first so the entities added by later replacements are not
		// escaped again; a<b becomes a&lt;b, not a&amp;lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
