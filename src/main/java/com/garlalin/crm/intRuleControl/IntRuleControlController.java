/*
 * Spring MVC controller under /intRuleControl that lists, uploads and shows sales control data.
 * Listing and viewing read through IntRuleControlService and IntRuleService and render FreeMarker
 * templates. Both upload endpoints store the request's files, read the first one as Excel rows and
 * load reference rows for the current employee. They pass these to saveOrUpdate or saveOrUpdate2,
 * which return error messages. Both uploads reply through the same iframe template with a JSON
 * result string.
 */
package com.garlalin.crm.intRuleControl;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.IntRuleControl;
import com.garlalin.crm.intRule.IntRuleCondition;
import com.garlalin.crm.intRule.IntRuleService;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.Beans;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/intRuleControl")
public class IntRuleControlController extends BaseController{
    @Autowired
    IntRuleControlService intRuleControlService;
    @Autowired
    IntRuleService intruleservice;
    /**
     * The page number defaults to 1, and paging uses the current partner's id rather than an
     * organization id.
     */
    @RequestMapping(value = "/list.do",method={RequestMethod.GET,RequestMethod.POST})
    public String list(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno, IntRuleCondition condition, Model model,
            HttpServletRequest request) throws Exception {
        Employee e = getCurrentEmployee();
        condition.setEm(getCurrentEmployee());
        //未指定控销内容时默认为MON_AMT_HIGH
        if(StringUtils.isEmpty(condition.getControlContent())){
            condition.setControlContent("MON_AMT_HIGH");
        }
        model.addAttribute("page", intRuleControlService.getPage(e.getCurrentPartner().getId(), pageno, condition));
        model.addAttribute("condition", condition);	
        model.addAttribute("date",new Timestamp(new Date().getTime()));	
        return "intrulecontrol/list.ftl";
    }
    @RequestMapping(value = "/upload.do",method = RequestMethod.GET)
    public String upload(String id,Model model){
        model.addAttribute("id", id);
        return "intrulecontrol/upload.ftl";
    }
    @RequestMapping(value = "/upload.do",method = RequestMethod.POST)
    public String upload(IntRuleControlCondition condition,HttpServletRequest request, Model model) {
        List<IUploadFile> list=uploadFile(request, "intRuleControl");
        Employee emp = getCurrentEmployee();
        condition.setEm(emp);
        String rtn = null;
        // Only the first uploaded file is read. When no file arrives, the handler skips the
        // service and still reports "true:".
        if(list.size() > 0){
            IUploadFile file = list.get(0);
            List<List<Object>> datas =	ExcelHandle.readExcel(file.getRealPath());
            Employee e = getCurrentEmployee();
            List<Object[]> list2 =intRuleControlService.getList(e);
            List<String> errorList = intRuleControlService.saveOrUpdate(datas,condition,list2);
            if(errorList.size() > 0){
                //失败
                rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));
                model.addAttribute("rtn", rtn);
                return "common/iframeRtn.ftl";
            }
        }
        rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
    }
    
  //===========================================
  //================控销金额上传================
  //===========================================
  @RequestMapping(value = "/upload2.do",method = RequestMethod.POST)
  public String upload2(IntRuleControlCondition condition,HttpServletRequest request, Model model) {
      List<IUploadFile> list=uploadFile(request, "intRuleControl");
      Employee emp = getCurrentEmployee();
      condition.setEm(emp);
      String rtn = null;
      if(list.size() > 0){
          IUploadFile file = list.get(0);
          List<List<Object>> datas =	ExcelHandle.readExcel(file.getRealPath());
          Employee e = getCurrentEmployee();
          List<Object[]> list2 =intRuleControlService.getList(e);
          // This flow matches the POST to /upload.do except that the rows go to saveOrUpdate2. Its
          // replies are built the same way.
          List<String> errorList = intRuleControlService.saveOrUpdate2(datas,condition,list2);
          if(errorList.size() > 0){
              //失败
              rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(errorList)));
              model.addAttribute("rtn", rtn);
              return "common/iframeRtn.ftl";
          }
      }
      rtn = JSON.toJSONString(getSuccessResult("true:"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
  }
    
    @RequestMapping(value = "/look.do",method = RequestMethod.GET)
    public String look(String id, String controlContent, Model model,HttpServletRequest request) throws Exception{
        // A null or empty id and an id with no stored rule both lead to the generic error page.
        if (id == null || "".equals(id)) {
            return "common/error.ftl";
        }
        IntRule intRule = intruleservice.get(id);
        if (Beans.isEmpty(intRule)) {
            return "common/error.ftl";
        }
        //如果选择进货额，则页面结构发生变化
        if ("TIME_AMT_HIGH".equals(controlContent))
        {
            model.addAttribute("master", intRule);
            return "intrulecontrol/look-2.ftl";
        }
        // Any controlContent other than TIME_AMT_HIGH shows the rule's control records, limited to
        // the current partner's organization id.
        List<IntRuleControl>  list = intRuleControlService.getListByIntRule(intRule,getCurrentEmployee().getCurrentPartner().getOrganizationid());
        model.addAttribute("list", list);
        return "intrulecontrol/look.ftl";
    }
}
