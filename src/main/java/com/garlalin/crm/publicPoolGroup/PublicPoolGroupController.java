/*
 * Serves the public pool group pages: listing, creating, editing, viewing and deleting groups,
 * showing a group's ledger with its totals, exporting that ledger to Excel, importing partner
 * numbers from an uploaded Excel sheet, and building the partner tree used to pick assignees. Each
 * request first takes the organization of the current employee's partner, and queries and
 * ownership checks are filtered by it. For add and update, the JSON body carries the chosen
 * assignees as a partnerJson string, which is turned into PublicPoolAllot rows before
 * PublicPoolGroupService saves the group. Upload and delete outcomes are shown through
 * common/iframeRtn.ftl, with the result in the "rtn" attribute.
 */
package com.garlalin.crm.publicPoolGroup;

import com.garlalin.crm.activityPlat.ActivityPartnerService;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.PublicPoolAllot;
import com.garlalin.crm.entity.PublicPoolDetail;
import com.garlalin.crm.entity.PublicPoolGroup;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.Jsons;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@SuppressWarnings({"unchecked", "rawtypes"})
@Controller
@RequestMapping("/publicPool")
public class PublicPoolGroupController extends BaseController {

    @Autowired
    private PublicPoolGroupService publicPoolService;
    @Autowired
    private OrderNoService orderNoService;
    @Autowired
    private ActivityPartnerService activityPartnerService;

    @RequestMapping(value = "/list.do", method = {RequestMethod.GET, RequestMethod.POST})
    public String list(@ModelAttribute("condition") PublicPoolGroupCondition condition, Model model) {
    	Employee employee = getCurrentEmployee();
        // The organization is always overwritten from the current employee, so any orgId sent with
        // the form is ignored and only the caller's own groups are listed.
        condition.setOrgId(employee.getCurrentPartner().getOrganizationid());
        Page page = publicPoolService.list(condition);
        model.addAttribute("condition", condition);
        model.addAttribute("page", page);
        return "publicPool/list.ftl";
    }

    @RequestMapping(value = "/add.do", method = RequestMethod.GET)
    public String add() {
        return "publicPool/add.ftl";
    }

    @RequestMapping(value = "/add.do", method = RequestMethod.POST)
    @ResponseBody
    public Result addPost(@RequestBody PublicPoolGroup group) {
    	Employee employee = getCurrentEmployee();
    	//填充初始化数据
    	fillInitData(group, employee);
    	
    	//将对象里面的partnerJson 转换为 partnerList 然后保存
        transPartnerJsonToPartnerList(group, employee);
        publicPoolService.saveGroup(group);
        return getSuccessResult(null);
    }

    @RequestMapping(value = "/update.do", method = RequestMethod.GET)
    public String update(@RequestParam(value="id", required = true)String id, Model model) {
        PublicPoolGroup group = publicPoolService.getByRowId(id);
        // A group owned by another organization is not shown; the user is sent back to the list
        // instead.
        if (!Objects.equals(group.getOrgId(), getCurrentEmployee().getCurrentPartner().getOrganizationid())) {
            return "redirect:/publicPool/list.do";
        }
        model.addAttribute("publicPool", group);
        // The assignees are passed to the page as a JSON string so its script can rebuild the
        // selection.
        model.addAttribute("partnerList", Jsons.toJson(group.getPartnerList()));
        return "publicPool/update.ftl";
    }
    
    @RequestMapping(value = "/update.do", method = RequestMethod.POST)
    @ResponseBody
    public Result updatePost(@RequestBody PublicPoolGroup group) {
    	Employee employee = getCurrentEmployee();
        // Unlike addPost, no initial data is filled in; the service copies only name and ratio
        // onto the stored group and replaces its assignees with this list.
        transPartnerJsonToPartnerList(group,employee);
        publicPoolService.updateGroup(group, employee);
        return getSuccessResult(null);
    }

    @RequestMapping(value = "/view.do", method = RequestMethod.GET)
    public String view(@RequestParam(value="id", required = true)String id, Model model) {
        PublicPoolGroup group = publicPoolService.getByRowId(id);
        if (!Objects.equals(group.getOrgId(), getCurrentEmployee().getCurrentPartner().getOrganizationid())) {
            return "redirect:/publicPool/list.do";
        }
        model.addAttribute("publicPool", group);
        model.addAttribute("partnerList", Jsons.toJson(group.getPartnerList()));
        return "publicPool/view.ftl";
    }

    @RequestMapping(value = "/detailItems.do", method = {RequestMethod.GET, RequestMethod.POST})
    public String detailItems(@ModelAttribute("condition") PublicPoolGroupCondition condition, Model model) {
        Employee em = getCurrentEmployee();
        condition.setOrgId(em.getCurrentPartner().getOrganizationid());
        // The page size is fixed at Constant.DEFAULT_ROWS; the export below asks for every row
        // instead.
        condition.setPageSize(Constant.DEFAULT_ROWS);
        Page page = publicPoolService.getDetailItems(condition);
        model.addAttribute("page", page);
        model.addAttribute("publicPoolId", condition.getPublicPoolId());
        // Both sums are taken over all of the pool's ledger rows of the matching types, not just
        // the rows on the current page.
        model.addAttribute("totalAmount", publicPoolService.getTotalAmount(condition));
        model.addAttribute("useAmount", publicPoolService.getUseAmount(condition));
        return "publicPool/detailItems.ftl";
    }

    @RequestMapping(value = "/excel.do", method = RequestMethod.GET)
    public void excel(PublicPoolGroupCondition condition, HttpServletResponse response) throws Exception {
        Employee em = getCurrentEmployee();
        condition.setOrgId(em.getCurrentPartner().getOrganizationid());
        // With Integer.MAX_VALUE as the page size, a single page holds every ledger row, so the
        // export is not cut off.
        condition.setPageSize(Integer.MAX_VALUE);
        List<PublicPoolDetail> publicPoolDetails = publicPoolService.getDetailItems(condition).getList();
        List<Map<String, Object>> list = new ArrayList<>();
        for (PublicPoolDetail detail : publicPoolDetails) {
            Map<String, Object> map = new HashMap<>();
            map.put("partnerName", detail.getCustomerName());
            map.put("businessNo", detail.getBusinessNo());
            map.put("typeName", detail.getTypeName());
            map.put("amount", detail.getAmount());
            // The date is written as formatted text, so the spreadsheet cell holds a string rather
            // than a date value.
            map.put("date", DateUtils.formartDate2(detail.getDate(), "yyyy-MM-dd HH:mm:ss"));
            list.add(map);
        }
        // titles and pop are parallel arrays: the i-th title heads the column filled from the i-th
        // map key, so both must change together.
        String[] titles = new String[] {
                "经销商",	"订单编码",	"类型",	"流水金额",	"流水时间"	};

        String[] pop = new String[] {
                "partnerName","businessNo","typeName","amount","date"};

        // The current time is appended to the file name, so repeated exports get different names.
        ExcelUtils.exportExcelNew("公共池流水-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:ss"), "公共池流水", ".xlsx", titles,
                list, pop, response);
    }

    @RequestMapping("/del.do")
    public String delete(@RequestParam(value="id", required = true)String id, Model model) {
    	Employee employee = getCurrentEmployee();
    	// Deletion is refused while any contract references the group; the returned script shows
    	// an alert and then goes back to the list.
    	if(publicPoolService.usingByPactMain(id,employee)){
            model.addAttribute("rtn", "<script language=\"javascript\">alert('该公共池组有合同正在使用，您无法删除！');window.location.href=base+'/publicPool/list.do'</script>");
            return "common/iframeRtn.ftl";
        }
        // Deletes the group's assignee rows and the group, then writes a "delete" operation log.
        publicPoolService.deleteGroup(id, employee);
        return "redirect:/publicPool/list.do";
    }
    
    
    /**
     * 填充初始化数据
     * @param group 公共池组对象
     * @param employee 当前用户
     */
    private void fillInitData(PublicPoolGroup group, Employee employee){
    	group.setCreatorId(employee.getId());
    	group.setCreateDt(new Date());
    	group.setOrgId(employee.getCurrentPartner().getOrganizationid());
    	//生成编码
    	group.setCode(orderNoService.maxNoPredictConfig("PPG"));
    }
    
    /**
     * 将对象里面的partnerJson 转换为 partnerList
     * @param group 公共池组对象
     * @param employee 当前用户
     */
    private void transPartnerJsonToPartnerList(PublicPoolGroup group, Employee employee){
    	// partnerJson is expected to be a JSON array of objects, each with allotId, allotName and
    	// allotType.
    	List<Map<String, Object>> list = (List<Map<String, Object>>) Jsons.toBean(group.getPartnerJson(), List.class);
        List<PublicPoolAllot> partnerList = new ArrayList<>();
        for (Map<String, Object> map : list) {
            PublicPoolAllot allot = new PublicPoolAllot();
            allot.setAllotId(map.get("allotId").toString());
            allot.setAllotName(map.get("allotName").toString());
            allot.setAllotType(map.get("allotType").toString());
            // Every assignee row is stamped with the caller's organization, whatever the request
            // sent.
            allot.setOrgId(employee.getCurrentPartner().getOrganizationid());
            partnerList.add(allot);
        }
        group.setPartnerList(partnerList);
    }

    @RequestMapping(value = "/partnerImport.do", method = RequestMethod.POST)
    public String partnerImport(Model model, HttpServletRequest request) {
        try {
            Employee me = getCurrentEmployee(); //当前用户
            List<IUploadFile> filelist = uploadFile(request,"partnerImport");
            String url = "";
            if (filelist.size() > 0) {
                for (IUploadFile file : filelist) {
                    // Only the file field "uploadfile_2" is used, and if several files match, the
                    // last one wins. If none matches, url stays empty, the service fails to open
                    // it, and its read-failure message is returned.
                    if (file.getFieldName().equals("uploadfile_2")) {
                        url = file.getRealPath();
                    }
                }
                List<Partner> partners = new ArrayList<>();
                // The service fills partners in place with the matched partners and returns the
                // problems it found, one message per row.
                List<String> errorMsgs = publicPoolService.readPartnersByExcel(url,partners,me);
                if(errorMsgs.size()>0){
                    Map<String,Object> rtn = new HashMap<>();
                    // Both outcomes are wrapped in a success Result, so the page tells them apart
                    // by the inner code: "-1" carries the error messages, "200" carries the
                    // partners.
                    rtn.put("code","-1");
                    rtn.put("data",errorMsgs);
                    model.addAttribute("rtn", Jsons.toJson(getSuccessResult(rtn)));
                    return "common/iframeRtn.ftl";
                }
                Map<String,Object> rtn = new HashMap<>();
                rtn.put("code","200");
                rtn.put("data",partners);
                model.addAttribute("rtn", Jsons.toJson(getSuccessResult(rtn)));
                return "common/iframeRtn.ftl";
            }else{
                model.addAttribute("rtn",Jsons.toJson(getErrorResult("请上传Excel文件")));
                return "common/iframeRtn.ftl";
            }
        } catch (Exception e) {
            // Any failure during upload or reading is reported with one generic error message, and
            // the stack trace is printed.
            e.printStackTrace();
            model.addAttribute("rtn", Jsons.toJson(getErrorResult(" 系统异常，导入失败")));
            return "common/iframeRtn.ftl";
        }
    }

    @RequestMapping("/partnerTree.do")
    public String tree(HttpServletRequest request, String ids, Model model) throws Exception {
        Employee e = getCurrentEmployee();
        // The tree starts from the current partner; ids is passed through unchanged.
        String tree = activityPartnerService.getOrgTree(e.getCurrentPartner().getId(), ids);
        model.addAttribute("tree", tree);
        return "publicPool/partnerTree.ftl";
    }

    @RequestMapping("/ajaxGetChildNode.do")
    public void ajaxGetChildNode(String parentId, String level, String check, HttpServletResponse response) {
        Employee em = getCurrentEmployee();
        try{
            String result = activityPartnerService.getChildNodeTree(parentId, level, check, em);
            // The service's string is written straight to the response. If an exception occurs it
            // is only printed, and the client gets an empty body.
            response.getWriter().write(result);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
