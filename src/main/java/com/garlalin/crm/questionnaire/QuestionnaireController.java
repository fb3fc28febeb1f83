/*
 * Spring MVC controller under /questionnaire covering the questionnaire lifecycle: create and
 * edit, list, delete, audit, choose publishing systems, pick recipients, fill in answers, and
 * count results. Most handlers fetch the current employee, delegate to QuestionnaireService, put
 * the results in the Model, and return a FreeMarker view or a redirect. Saving runs validation, a
 * name-uniqueness check, owner and state assignment, the save itself, and then an audit record.
 * Recipient picking is a GET form, then a POST search through NoticeService that drops people
 * already chosen, then saveSelected to store the choice.
 */
package com.garlalin.crm.questionnaire;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.AuditService;
import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.crm.entity.Questionnaire;
import com.garlalin.crm.entity.QuestionnaireDetail;
import com.garlalin.crm.entity.QuestionnairePublish;
import com.garlalin.crm.entity.QuestionnaireResult;
import com.garlalin.crm.entity.QuestionnaireResultDetail;
import com.garlalin.crm.entity.QuestionnaireUser;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.notice.NoticeService;
import com.garlalin.crm.shop.ShopEnum;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/questionnaire")
public class QuestionnaireController extends BaseController {
	@Autowired
	QuestionnaireService service;
	@Autowired
	AuditService auditService;
	@Autowired
	NoticeService noticeService;

	/**
	 * Form for a new or existing questionnaire. It adds the current partner and today's date as
	 * the start date.
	 */
	@RequestMapping(value = "/apply.do", method = RequestMethod.GET)
	public String apply(@RequestParam(value = "id", required = false) String id,
			Model model) {
		loadQuestionnaire(id, model);
		EmployeePartner partner = getCurrentEmployee().getCurrentPartner();
		model.addAttribute("partner", partner);

		model.addAttribute("startDate",
				DateUtils.formartDate(new Date(), "YYYY-MM-dd"));
		return "questionnaire/apply.ftl";
	}

	@ResponseBody
	@RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	public Result apply_do(@Valid @RequestBody Questionnaire questionnaire,
			BindingResult errors, HttpServletRequest request) {
		// Bean-validation failures become an IllegalArgumentException whose message is the error
		// list as a string.
		if (errors.hasErrors()) {
			throw new IllegalArgumentException(errors.getAllErrors().toString());
		}
		Employee me = getCurrentEmployee();
		me.getCurrentPartner().getId();
		// 判断是否已存在同名的
		boolean flag = service.validateQuestionnaireName(
				questionnaire.getPsqName(), questionnaire.getId(), me);
		// A false result aborts with code "4001" and the name, before anything is saved.
		if (!flag) {
			throw new AppException("4001", questionnaire.getPsqName());
		}
		// 属于谁
		questionnaire.setBelongsOrgId(me.getCurrentPartner().getId());
		questionnaire.fillInitData(me);
		// The save flag gives the draft state and the approve flag gives the audit state. If
		// neither flag is set, the state is left as it was after fillInitData.
		if (questionnaire.isSave()) {// 保存
			questionnaire.setState(ShopEnum.ApproveState.draft.getValue());
		} else if (questionnaire.isToApprove()) {// 提交审批
			questionnaire.setState(ShopEnum.ApproveState.audit.getValue());
		}
		// Each detail row gets the same init data before the whole questionnaire is saved in one
		// call.
		for (QuestionnaireDetail item : questionnaire.getQuestionnaireDetails()) {
			item.fillInitData(me);
		}
		service.saveOrUpdate(questionnaire);
		// Runs after saveOrUpdate so the record uses the questionnaire's id and final state. The
		// audit flag also creates a record here even though it sets no state above.
		if (questionnaire.isToAudit() || questionnaire.isToApprove()) {
			AuditInfo auditInfo = new AuditInfo(questionnaire.getId(),
					"Questionnaire", questionnaire.getState(), null, me.getId(),
					DateUtils.now());
			auditService.add(auditInfo);
		}
		return getSuccessResult(null);
	}

	/**
	 * Listing for GET and POST. The bound condition goes back to the view so the filter fields
	 * stay filled.
	 */
	@RequestMapping(value = { "/applys.do" }, method = { RequestMethod.GET,
			RequestMethod.POST })
	public String applys(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") QuestionnaireCondition condition,
			String dis, Model model) {
		addType2Model(model);// 获取问卷类型
		getCurrentEmployee();
		findQuestionnaires(condition, model, pageno);
		model.addAttribute("condition", condition);

		return "questionnaire/applys.ftl";
	}

	/**
	 * Questionnaire type options come from the dictionary under "TCBJ_SURVEY_TYPE".
	 */
	private void addType2Model(Model model) {
		List<DictionaryItem> psqTypeList = Cache
				.getItems("TCBJ_SURVEY_TYPE");
		model.addAttribute("psqTypeList", psqTypeList);
	}

	@RequestMapping(value = "/approve.do", method = RequestMethod.GET)
	public String approve(String psqId, Model model) {
		loadQuestionnaire(psqId, model);
		model.addAttribute("psqId", psqId);
		return "questionnaire/approve.ftl";
	}

	/**
	 * Passes id and status to the service unchanged and always redirects back to the list.
	 */
	@RequestMapping("/del.do")
	public String del(@RequestParam(value = "id", required = false) String id,
			Model model, String status) {
		service.del(id, status);
		
		return "redirect:applys.do";
	}

	private void findQuestionnaires(QuestionnaireCondition condition,
			Model model, int pageno) {

		Employee me = getCurrentEmployee();
		Page page = service.findQuestionnaires(condition, me, pageno);//条件查询
		model.addAttribute("page", page);
	}

	/**
	 * Maps dictionary name to value. If two items share a name, the later one wins.
	 */
	private void addPublishSys2Model(Model model) {
		List<DictionaryItem> dicList = Cache
				.getItems("TCBJ_NOTICE_SYS");
		Map<String, String> m = new HashMap<>();

		for (DictionaryItem dictionaryItem : dicList) {
			m.put(dictionaryItem.getName(), dictionaryItem.getVal());
		}
		model.addAttribute("sysFlag", m);
	}

	/**
	 * An empty or null id builds a blank questionnaire prefilled for the current employee.
	 * Otherwise it loads by id. The detail rows are also serialised to a JSON string for the page.
	 */
	private Questionnaire loadQuestionnaire(String id, Model model) {
		Employee me = getCurrentEmployee();
		Questionnaire questionnaire = null;
		if (StringUtils.isEmpty(id)) {
			questionnaire = new Questionnaire();
			questionnaire.fillInitData(me);
		} else {
			questionnaire = service.get(id);
		}
		model.addAttribute("me", me);
		model.addAttribute("questionnaire", questionnaire);
		model.addAttribute("questionnaireDetailItems",
				JSON.toJSONString(questionnaire.getQuestionnaireDetails()));
		return questionnaire;
	}

	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = false) String id,
			Model model) {
		loadQuestionnaire(id, model);

		// Adds the audit history recorded by apply_do for this questionnaire.
		model.addAttribute("auditInfos", auditService.find(id));

		return "questionnaire/view.ftl";
	}

	/**
	 * Shows the questionnaire, its existing publish settings as a map, and all "TCBJ_NOTICE_SYS"
	 * systems to choose from.
	 */
	@RequestMapping(value = "/publishSys.do", method = RequestMethod.GET)
	public String push(String psqId, Model model) {
		List<DictionaryItem> dicList = Cache
				.getItems("TCBJ_NOTICE_SYS");
		model.addAttribute("questionnaire", service.findQuestionnaireById(psqId));
		Map<String, QuestionnairePublish> map = service.findPublishSysById(psqId);
		model.addAttribute("questionnairePublish", map);
		model.addAttribute("sysFlag", dicList);
		return "questionnaire/publishSys.ftl";
	}

	@RequestMapping(value = "/addPushSys.do", method = RequestMethod.POST)
	public String push(QuestionnairePublish publishSys, String[] systemFlag,
			Model model) {
		// Prints the stack trace first. Unchecked exceptions are rethrown as they are, and checked
		// ones are wrapped in a RuntimeException.
		try {
			Employee e = getCurrentEmployee();
			service.savePublishSys(e, publishSys,systemFlag);

		} catch (Exception e) {

			e.printStackTrace();
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}
		return redirect("/questionnaire/applys.do");
	}
	
	/**
	 * GET only renders the selection form. POST runs the contact search and hides people already
	 * chosen.
	 */
	@RequestMapping(value = { "/selectUser.do" }, method = { RequestMethod.GET, RequestMethod.POST })
	public String selectUser(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") QuestionnaireCondition condition, 
			String psqId,Model model,HttpServletRequest request) {
		// The questionnaire is looked up from condition.psqId, while the already-selected list
		// below uses the separate psqId parameter.
		Questionnaire psq=service.findQuestionnaireById(condition.getPsqId());
		Employee me = getCurrentEmployee();
		if (request.getMethod().toUpperCase().endsWith("GET")) {
			model.addAttribute("select", "select");
			model.addAttribute("condition", condition);
			model.addAttribute("questionnaire",psq);
			return "/questionnaire/selectUsers.ftl";
		} else {
			try {
				// 选择内部或外部人员
				List<Contact> contactList = null;
				// "inner" queries internal staff; any other flag value queries external contacts.
				// The flag is echoed to the view.
				if ("inner".equals(condition.getFlag())) {
					contactList = noticeService.getInnerPerson(me,
							condition);
					model.addAttribute("flag", "inner");
				} else {
					contactList = noticeService.getOuterPerson(me, condition);
					model.addAttribute("flag", "outer");
				}
				List<QuestionnaireUser> listY =service.getSelectedList(psqId);
			 
				// Selected user ids are keyed in a map for constant-time membership checks.
				Map<String,String> map=new HashMap<String,String>();
				for (QuestionnaireUser u : listY) {
					map.put(u.getUserId(), u.getUserId());
				}
				// Removal goes through the iterator because removing from the list inside a
				// for-each would throw ConcurrentModificationException. For example, with contacts
				// A, B and C where B is already selected, the page lists A and C.
				Iterator<Contact> iterator = contactList.iterator();
				while(iterator.hasNext()){
					Contact emp=iterator.next();
					if(map.get(emp.getId())!=null){
						 iterator.remove();
					}
				}
				model.addAttribute("questionnaire",psq);
				model.addAttribute("condition", condition);
				model.addAttribute("list", contactList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only POST reaches this point. The flag picks the internal or the external selection
		// template.
		if ("inner".equals(condition.getFlag())) {
			model.addAttribute("condition", condition);
			return "/questionnaire/selectUsers.ftl";

		} else {
			model.addAttribute("condition", condition);
			return "questionnaire/selectOuter.ftl";
		}
	}

	/**
	 * Opens the external-contact picker directly, without running a search.
	 */
	@RequestMapping(value = "/toSelectOuter.do", method = RequestMethod.GET)
	public String toSelectOuter(QuestionnaireCondition condition,
			Model model) {
		Questionnaire psq=service.findQuestionnaireById(condition.getPsqId());
		model.addAttribute("select", "select");
		model.addAttribute("condition", condition);
		model.addAttribute("questionnaire",psq);
		return "questionnaire/selectOuter.ftl";
	}

	@RequestMapping(value = "/saveSelected.do", method = RequestMethod.POST)
	public String saveSelected(String[] userIds, String psqIdz) {
		try {
			Employee e = getCurrentEmployee();
			// With no ids submitted nothing is saved, but the redirect still happens.
			if (userIds != null) {
				service.saveSelectedUser(psqIdz, userIds, e);

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}

		return redirect("/questionnaire/applys.do");
	}

	/**
	 * Lists the recipients already stored for psqId, filtered by the condition. Errors are printed
	 * and the page still renders.
	 */
	@RequestMapping(value = { "/selectedUser.do" }, method = {
			RequestMethod.GET, RequestMethod.POST })
	public String viewSelectedUser(QuestionnaireCondition condition,
			String psqId, Model model) {
		try {
			getCurrentEmployee();
			Questionnaire psq = service.findQuestionnaireById(psqId);
			List<Contact> list = service.getSelectedUser(psqId,
					condition);
			model.addAttribute("list", list);
			model.addAttribute("questionnaire", psq);
			model.addAttribute("condition", condition);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return "questionnaire/selectedUsers.ftl";
	}

	@RequestMapping(value = { "/deleteuser.do" }, method = { RequestMethod.GET,
			RequestMethod.POST })
	public String deleteUser(String psqId, String userIds,Model model) {
		Questionnaire psq = service.findQuestionnaireById(psqId);
		// userIds arrives as a single string and is passed to the service unparsed. The redirect
		// then reopens the selected-user list for the same questionnaire.
		service.deletePsqUser(psqId, userIds);
		model.addAttribute("questionnaire", psq);
		return redirect("/questionnaire/selectedUser.do?psqId=" + psqId);
	}

	@RequestMapping(value = { "/auditPSQ.do" }, method = { RequestMethod.GET,
			RequestMethod.POST })
	public String auditPSQ(String psqId, String type, Model model) {
		Employee me = getCurrentEmployee();
		service.modifyPSQ(me, psqId, type);

		return redirect("/questionnaire/applys.do?dis=1&status=1");
	}

	/**
	 * Paged list of questionnaires assigned to the current employee.
	 */
	@RequestMapping(value = { "/myPsqs.do" }, method = RequestMethod.GET)
	public String myPsqs(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@ModelAttribute("condition") QuestionnaireCondition condition,
			Model model) {
		Employee e = getCurrentEmployee();
		Page page = service.findMyQuestionnaires(condition, e, pageno);
		model.addAttribute("page", page);
		return "questionnaire/myQuestionnaires.ftl";
	}

	/**
	 * Loads the questionnaire header and its detail rows to build the answer form.
	 */
	@RequestMapping(value = { "/editPsq.do" }, method = RequestMethod.GET)
	public String editPsq(String psqId, Model model) {
		getCurrentEmployee();
		List<QuestionnaireDetail> detailList = service
				.getQuestionnaireDetail(psqId);
		model.addAttribute("psq", service.getSimpleQuestionnaire(psqId));
		model.addAttribute("detailList", detailList);
		return "questionnaire/fillPsq.ftl";

	}

	/**
	 * Stores the submitted answers for the current employee, then returns to that employee's list.
	 */
	@RequestMapping(value = { "/fillPsq.do" }, method = RequestMethod.POST)
	public String fillPsq(QuestionnaireResult resultDetail, String psqId,
			Model model) {
		Employee me = getCurrentEmployee();
		service.saveQuestionnaireResult(resultDetail, me, psqId);
		return redirect("/questionnaire/myPsqs.do");
	}

	@RequestMapping(value = { "/viewMyPsq.do" }, method = RequestMethod.GET)
	public String viewPsq(String resutlId, Model model) {
		getCurrentEmployee();
		QuestionnaireResultDetail detail = service.getResultDetail(resutlId);
		model.addAttribute("detail", detail);
		return "questionnaire/psqView.ftl";
	}

	/**
	 * GET shows the statistics page with only the current employee loaded. The POST variants add
	 * results.
	 */
	@RequestMapping(value = { "/count.do" }, method = RequestMethod.GET)
	public String count(String resutlId, Model model) {
		loadEmp(model);
		return "questionnaire/count.ftl";
	}

	private void loadEmp(Model model) {
		Employee me = getCurrentEmployee();
		model.addAttribute("me", me);
	}

	@RequestMapping(value = { "/count.do" }, method = RequestMethod.POST)
	public String countbyConent(String type, QuestionnaireCondition conditon,
			Model model) {
		// The "content" mode selects how the service groups the counts.
		List countResult = service.getCountByConent(conditon, "content");
		loadEmp(model);
		loadQuestionnaire(conditon, model);

		model.addAttribute("countResult", countResult);
		return "questionnaire/count.ftl";
	}

	/**
	 * Overload keyed by the condition's psqId. It also puts the condition back on the page so the
	 * statistics filters stay filled.
	 */
	private void loadQuestionnaire(QuestionnaireCondition condition, Model model) {
		Questionnaire questionnaire = service.findQuestionnaireById(condition
				.getPsqId());
		model.addAttribute("condition", condition);
		// 所属机构
		System.err.println(condition.getBelongsName());
		model.addAttribute("questionnaire", questionnaire);
	}

	@RequestMapping(value = { "/countPersonType.do" }, method = RequestMethod.POST)

	public String countPersonType(String type, QuestionnaireCondition conditon,
			Model model) {
		// Same page as the content count, but the results are grouped by role type.
		List countResult = service.getCountByRoleType(conditon);
		loadQuestionnaire(conditon, model);
		loadEmp(model);
		model.addAttribute("countResult", countResult);
		return "questionnaire/count.ftl";
	}

}
