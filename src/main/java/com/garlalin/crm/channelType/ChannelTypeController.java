/*
 * Web endpoints for listing, adding, editing, viewing and soft-deleting channel types, each scoped
 * to the current employee's partner. Add and edit reject a name the partner already uses with
 * error code 5107. They then stamp the partner id and audit data, persist the record, reload the
 * channel-type cache and queue a synchronization record with the matching action code. Edit and
 * delete first compare the stored record's partner id with the session partner and throw
 * SecurityException on a mismatch. Delete keeps the row and only sets its end date.
 */
package com.garlalin.crm.channelType;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.dataSynchro.DataSynchroHandleService;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;

import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/channelType")
public class ChannelTypeController extends BaseController {
	@Autowired
	ChannelTypeService channelTypeService;

	@Autowired
	Cache cache;

	@Autowired
	DataSynchroHandleService dataSynchroHandle;

	@RequestMapping("list.do")
	public String get_list(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			ChannelTypeCondition con, Model model) {
		Employee em = getCurrentEmployee();
		// The partner id from the session replaces any value bound from the request, so the page
		// lists only the current partner's types.
		con.setPartnerId(em.getCurrentPartner().getId());
		Page page = channelTypeService.getList(con, pageno);
		model.addAttribute("con", con);
		model.addAttribute("page", page);
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "channeltype/list.ftl";
	}

	@RequestMapping(value = { "/add.do" }, method = RequestMethod.GET)
	public String get_add(ChannelType channelType, Model model) {
		model.addAttribute("channelType", channelType);
		model.addAttribute("date", DateUtils.now());
		return "channeltype/add.ftl";
	}

	@RequestMapping(value = { "/add.do" }, method = RequestMethod.POST)
	@ResponseBody
	public Result add(@Valid @RequestBody ChannelType channelType,
			BindingResult errors, HttpServletRequest request, Model model) {
		// Binding or validation failures are raised as an IllegalArgumentException carrying the
		// text of all errors.
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.getAllErrors().toString());
		}
		Employee em = getCurrentEmployee();
		// 检查渠道名称是否重复
		boolean isExist = channelTypeService.isName(em.getCurrentPartner()
				.getId(), channelType.getName(), null);
		// A null id is passed to isName here, while edit passes the record's own id.
		if (isExist) {
			throw new AppException("5107");
		}
		// The partner id always comes from the session, never from the request body.
		channelType.setPartnerId(em.getCurrentPartner().getId());
		// No prior entity is given to fillInitData on add. Delete passes the loaded entity
		// instead.
		channelType.fillInitData(null, em);
		channelTypeService.savetp(channelType);
		// The cache is reloaded after saving and before the sync record is queued with the
		// channel_add code.
		cache.initChannelType();
		dataSynchroHandle.saveThread(channelType,
				Constant.CspDataSynchro.channel_add.value, em);
		return getSuccessResult(null);

	}

	@RequestMapping(value = { "/edit.do" }, method = RequestMethod.GET)
	public String get_edit(String id, Model model) {
		ChannelType channelType = channelTypeService.getById(id);
		model.addAttribute("channelType", channelType);
		model.addAttribute("id", id);
		return "channeltype/edit.ftl";
	}

	@RequestMapping(value = { "/edit.do" }, method = RequestMethod.POST)
	@ResponseBody
	public Result edit(@Valid @RequestBody ChannelType channelType,
			BindingResult errors, HttpServletRequest request, Model model) {
		Employee em = getCurrentEmployee();
		// 检查渠道名称是否重复
		boolean isExist = channelTypeService.isName(em.getCurrentPartner()
				.getId(), channelType.getName(), channelType.getId());
		if (isExist) {
			throw new AppException("5107");
		}
		// Both ids pass through String.valueOf, so a null partner id becomes the text "null" and
		// Long or String ids compare by text. A missing record or another partner's record is
		// rejected.
		ChannelType old = channelTypeService.getById(channelType.getId());
		if (old == null || !String.valueOf(em.getCurrentPartner().getId()).equals(String.valueOf(old.getPartnerId()))) {
			throw new SecurityException();
		}
		// The partner id is set again from the session, so the update cannot move the record to
		// another partner.
		channelType.setPartnerId(em.getCurrentPartner().getId());
		channelType.fillInitData(null, em);
		channelTypeService.update(channelType);
		// The cache is refreshed, then the sync record is queued with the channel_edit code.
		cache.initChannelType();
		dataSynchroHandle.saveThread(channelType,
				Constant.CspDataSynchro.channel_edit.value, em);
		return getSuccessResult(null);

	}

	@RequestMapping("/view.do")
	public String view(String id, Model model) {
		ChannelType channelType = channelTypeService.getById(id);
		model.addAttribute("channelType", channelType);
		return "channeltype/view.ftl";
	}

	@RequestMapping("/del.do")
	public String del(String id, Model model) {
		ChannelType channelType = channelTypeService.getById(id);
		// Ownership is checked the same way as in edit before anything changes.
		if (!String.valueOf(getCurrentEmployee().getCurrentPartner().getId()).equals(String.valueOf(channelType.getPartnerId()))) {
			throw new SecurityException();
		}
		channelType.fillInitData(channelType, getCurrentEmployee());
		// A soft delete sets the end date to now and updates the row instead of removing it.
		channelType.setEndDt(DateUtils.now());
		channelTypeService.update(channelType);

		// The sync record carries the channel_del code. The call then redirects to the list page.
		dataSynchroHandle.saveThread(channelType,
				Constant.CspDataSynchro.channel_del.value, getCurrentEmployee());
		return "redirect:list.do";
	}
}
