/*
 * Serves the region allotment pages: listing, viewing and allotting partner purchase limits, and
 * Excel export and import of those limits. Each handler passes the current employee and the bound
 * condition to AllotRegionService, and handlers that need every row set the page size to
 * Integer.MAX_VALUE and read one page. Limits posted as JSON go through checkNumber, which throws
 * AppException before anything is saved. Limits uploaded in Excel go through getDataReadExcel and
 * then checkNumberExcel, which collect messages instead, and are saved only when both lists come
 * back empty.
 */
package com.garlalin.crm.allotRegion;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("allotRegion")
public class AllotRegionController extends BaseController {
    @Autowired
    private AllotRegionService allotRegionService;

    /**
     * 区域分配管理
     */
    @RequestMapping(value = "list.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String list(@ModelAttribute("condition") AllotRegionCondition condition, Model model) {
        Employee employee = getCurrentEmployee();
        Page page = allotRegionService.list(condition, employee);
        model.addAttribute("condition", condition);
        model.addAttribute("page", page);
        model.addAttribute("date",  new Timestamp(new Date().getTime()));
        return "allotRegion/list.ftl";
    }
    
    /**
     * 区域分配查看
     */
    @RequestMapping(value = "view.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String view(@ModelAttribute("condition") AllotRegionCondition condition, Model model) {
        Employee employee = getCurrentEmployee();
        QyAllot qyAllot = allotRegionService.getQyAllotById(condition.getAllotId());
        model.addAttribute("qyAllot", qyAllot);
        model.addAttribute("bigAreaId", condition.getBigAreaId());
        model.addAttribute("areaId", condition.getAreaId());
        model.addAttribute("condition", condition);
        
        // Integer.MAX_VALUE as page size makes the single page hold every matching row, so
        // getList() below returns them all.
        condition.setRowsize(Integer.MAX_VALUE);
        
        // The applicant and product filters are cleared only for this query so it returns every
        // row of the allotment, then restored; the model holds this same condition object, so the
        // template sees the restored filters, while the page size stays at Integer.MAX_VALUE.
        String applyerId = condition.getApplyerId();
        String productId = condition.getProductId();
        condition.setApplyerId(null);
        condition.setProductId(null);
        List<AllotRegionRowVo> allotRegionRowVos = allotRegionService.getAllotRegionRowPage(condition, employee).getList();
        model.addAttribute("allotRegionRowVos", JSON.toJSONString(allotRegionRowVos));
        
        condition.setApplyerId(applyerId);
        condition.setProductId(productId);
        
        return "allotRegion/view.ftl";
    }
    
    /**
     * 分页查询QyAllotRegionRow内容For区域分配查看
     */
    @RequestMapping(value = "/getAllotRegionRowPage.do", method = { RequestMethod.GET, RequestMethod.POST }, headers = "Accept=application/json,application/xml")
    @ResponseBody
    public Page getAllotRegionRowPage(AllotRegionCondition condition) {
        // Serves paged JSON for the view page; unlike view, it keeps the bound page size and every
        // bound filter.
        Employee employee = getCurrentEmployee();
        Page page = allotRegionService.getAllotRegionRowPage(condition, employee);
        return page;
    }
    
    /**
     * 分配客户页面初始化
     */
    @RequestMapping(value = "preAllotPartner.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String allotPartner(@ModelAttribute("condition") AllotRegionCondition condition, Model model) {
        Employee employee = getCurrentEmployee();
        QyAllot qyAllot = allotRegionService.getQyAllotById(condition.getAllotId());
        model.addAttribute("qyAllot", qyAllot);
        model.addAttribute("bigAreaId", condition.getBigAreaId());
        model.addAttribute("areaId", condition.getAreaId());
        model.addAttribute("condition", condition);
        
        // Two full lists go to the page: first the rows matching all bound filters, then, with
        // applicant and product filters cleared, every row of the allotment; the filters are
        // restored afterwards because the model shares this condition object.
        condition.setRowsize(Integer.MAX_VALUE);
        List<AllotRegionRowVo> allotRegionRowVos = allotRegionService.getAllotRegionRowPage(condition, employee).getList();
        model.addAttribute("allotRegionRowVos", JSON.toJSONString(allotRegionRowVos));
        
        String applyerId = condition.getApplyerId();
        String productId = condition.getProductId();
        condition.setApplyerId(null);
        condition.setProductId(null);
        List<AllotRegionRowVo> allAllotRegionRowVos = allotRegionService.getAllotRegionRowPage(condition, employee).getList();
        model.addAttribute("allAllotRegionRowVos", JSON.toJSONString(allAllotRegionRowVos));
        
        condition.setApplyerId(applyerId);
        condition.setProductId(productId);
        return "allotRegion/allot.ftl";
    }
    
    @RequestMapping(value = "allotPartner.do", method = RequestMethod.POST)
    @ResponseBody
    public Result allotPartnerPost(@RequestBody AllotRegionVo vo) {
        // Validation runs first and throws AppException on any problem, so the save is reached
        // only with a list that passed every check.
        checkNumber(vo.getAllotId(), vo.getAllotRegionRowVos());
        allotRegionService.saveAllotRegionRowVosNew(vo);
        return getSuccessResult(null);
    }
    /**
     * Checks posted limits against each product's allotted total and throws on the first failure.
     * A row's quantity is its entered limit, or when none was entered its approved plus waiting
     * quantities; these are summed per product id and the running sum is compared with the
     * quotaNumber of the row's parent QyAllotRow. Example: quota 100 and rows of 40, 30 and 50
     * give sums 40, 70 and 120, so the third row throws.
     */
    private void checkNumber(String allotId, List<AllotRegionRowVo> allotRegionRowVos) {
        // 客户分配信息验证
        QyAllot qyAllot = allotRegionService.getQyAllotById(allotId);
        // A missing allotment stops validation before any row is looked up.
        if (Beans.isEmpty(qyAllot)) {
            throw new AppException("0010", "分配信息不存在！");
        }
        
        // 根据产品汇总客户限购数量
        Map<String, Double> quotaNumberGroupForProduct = new HashMap<String, Double>();
        // 客户限购数量输入验证
        for (AllotRegionRowVo vo : allotRegionRowVos) {
            // parentId names the QyAllotRow whose quotaNumber bounds this product's running sum
            // below.
            QyAllotRow row = allotRegionService.getQyAllotRowById(vo.getParentId());
            if(Beans.isEmpty(row)){
                throw new AppException("0010", vo.getProductName() + "产品分配明细不存在！");
            }
            
            // 区域明细中的已安排的产品数量
            double rowNumber = 0;
            // 验证是否有修改客户的限购数量
            if(Beans.isNotEmpty(vo.getPartnerQuotaNumber())){
                // 客户限购数量(页面输入)
                rowNumber = vo.getPartnerQuotaNumber();
                // Zero is accepted; only negative entries are rejected.
                if (rowNumber < 0) {
                    throw new AppException("0010", vo.getProductName() + "产品限购数量必须为正整数！");
                }
            } else {
                // 审核后的数量
                double approvePassNumber = allotRegionService.getProductApprovePassNumber(qyAllot, vo.getProductId(), vo.getPartnerId());
                // 未审核的数量
                double waitApproveNumber = allotRegionService.getProductWaitApproveNumber(qyAllot, vo.getProductId(), vo.getPartnerId());
                // 客户限购数量(已审核 + 未审核)
                rowNumber = approvePassNumber + waitApproveNumber ;
            }
            
            // The first row of a product starts its sum; later rows of the same product add to it.
            if(Beans.isNotEmpty(quotaNumberGroupForProduct.get(vo.getProductId()))){
                quotaNumberGroupForProduct.put(vo.getProductId(), rowNumber + quotaNumberGroupForProduct.get(vo.getProductId()));
            } else {
                quotaNumberGroupForProduct.put(vo.getProductId(), rowNumber);
            }
            
            if(quotaNumberGroupForProduct.get(vo.getProductId()) > row.getQuotaNumber()){
                throw new AppException("0010", vo.getProductName() + "产品限购数量不能超过分配总量！");
            }
        }
    }
    
    /**
     * 导出excel
     */
    @RequestMapping(value = "excel.do", method = RequestMethod.GET)
    public void excel(AllotRegionCondition condition, HttpServletResponse response) throws Exception {

        Employee employee = getCurrentEmployee();
        
        // qyAllot supplies the file and sheet names and decides the quota column header.
        QyAllot qyAllot = allotRegionService.getQyAllotById(condition.getAllotId());
        // 一次性查出表中所有记录
        condition.setRowsize(Integer.MAX_VALUE);
        List<AllotRegionRowVo> allotRegionRowVos = allotRegionService.getAllotRegionRowPage(condition, employee).getList();
        // For an allotment of type "bigArea" the quota column is headed as a big-area total,
        // otherwise as an area total.
        String temp = "bigArea".equals(qyAllot.getAllotType()) ? "大区分配总量" : "区域分配总量";
        // titles and pop are paired by index, 13 entries each, so every header sits above the row
        // property at the same position; positions 3, 5 and 10 (partner code, product code, limit)
        // are the columns getDataReadExcel reads back on import.
        String[] titles = { "大区名称", "区域名称", "客户名称", "客户编码", "产品名称", "产品编码", temp, "单位", "规格", "最小包装数", "限购数量", "已购数量", "待审核数量" };
        String[] pop = { "bigAreaName", "areaName", "partnerName", "partnerCode", "productName", "productCode", "quotaNumber", "units",
             "norms", "minUnit", "partnerQuotaNumber", "approvePassNumber", "waitApproveNumber" };
        // 导出Excel
        ExcelUtils.exportExcelNew(qyAllot.getAllotName() + "-" + DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
            qyAllot.getAllotName(), ".xls", titles, allotRegionRowVos, pop, response);
    }
    
    /**
     * 上传Excel文件，读取客户限购数量
     */
    @RequestMapping(value = "importData.do", method = RequestMethod.POST)
    public String importData(AllotRegionCondition condition, Model model, HttpServletRequest request) {
        Employee employee = getCurrentEmployee();
        
        // 获取客户区域分配明细
        condition.setRowsize(Integer.MAX_VALUE);
        // getDataReadExcel writes imported limits into these same objects, and it is this whole
        // list that is later checked and saved.
        List<AllotRegionRowVo> list = allotRegionService.getAllotRegionRowPage(condition, employee).getList();
        
        // 获取Excel中的数据
        List<String> errorMsg = getDataReadExcel(request, list);
        
        // (1) 客户限购数量输入验证失败
        Map<String, Object> rtn = new HashMap<String, Object>();
        // Format errors return early, so the total checks run only on well-formed input; a failure
        // is still wrapped in getSuccessResult and told apart by its "type" entry.
        if (Beans.isNotEmpty(errorMsg)) {
            rtn.put("type", "fail");
            rtn.put("result", errorMsg);
            model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
            return "common/iframeRtn.ftl";
        }
        
        errorMsg = checkNumberExcel(condition.getAllotId(), list);
        if(Beans.isNotEmpty(errorMsg)){
            rtn.put("type", "fail");
            rtn.put("result", errorMsg);
            model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
            return "common/iframeRtn.ftl";
        }
        
        // (2) 客户限购数量输入验证成功
        rtn.put("type", "success");
        // The result is placed in the model before saving; the save itself runs only after both
        // checks returned no messages.
        model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
        
        // 保存客户区域分配明细
        allotRegionService.saveAllotRegionRowVos(condition.getAllotId(), condition.getBigAreaId(), condition.getAreaId(), list);
        
        return "common/iframeRtn.ftl";
    }
    
    /**
     * 客户限购数量输入验证(Excel)
     * 
     * 各产品的客户限购数量之和不能超过分配总量，且不能小于已购数量与待审核数量之和
     */
    private List<String> checkNumberExcel(String allotId, List<AllotRegionRowVo> allotRegionRowVos) {
        // 客户分配信息验证
        QyAllot qyAllot = allotRegionService.getQyAllotById(allotId);
        
        // Two passes collect messages rather than throw. The first sums entered limits per product
        // and rejects any limit above its row's quotaNumber; a row that would push the sum over is
        // flagged and left out of it, e.g. with quota 100, entries 60 then 50 store 60, flag 50
        // since 110 exceeds 100, and the sum stays 60.
        List<String> errorMsg = new ArrayList<String>();
        // 根据产品汇总客户限购数量
        Map<String, Double> quotaNumberGroupForProduct = new HashMap<String, Double>();
        // (1) Excel客户限购数量输入验证
        for (AllotRegionRowVo vo : allotRegionRowVos) {
            
            // Rows with no entered limit are skipped here and handled in the second pass.
            if(Beans.isNotEmpty(vo.getPartnerQuotaNumber())){
                if (vo.getPartnerQuotaNumber() > vo.getQuotaNumber()) {
                    // 客户限购数量不能超过区域分配总量限制
                    errorMsg.add(vo.getProductName() + "产品限购数量不能超过分配总量！");
                }
                
                if(Beans.isNotEmpty(quotaNumberGroupForProduct.get(vo.getProductId()))){
                    if((vo.getPartnerQuotaNumber() + quotaNumberGroupForProduct.get(vo.getProductId())) > vo.getQuotaNumber()){
                        errorMsg.add(vo.getProductName() + "产品限购数量不能超过分配总量！");
                    } else {
                        quotaNumberGroupForProduct.put(vo.getProductId(), vo.getPartnerQuotaNumber() + quotaNumberGroupForProduct.get(vo.getProductId()));
                    }
                } else {
                    quotaNumberGroupForProduct.put(vo.getProductId(), vo.getPartnerQuotaNumber());
                }
            }
        }
        
        // (2) Excel客户限购数量与已购数量、待审核数量和比较
        for (AllotRegionRowVo vo : allotRegionRowVos) {
            // 审核后的数量
            double approvePassNumber = allotRegionService.getProductApprovePassNumber(qyAllot, vo.getProductId(), vo.getPartnerId());
            // 未审核的数量
            double waitApproveNumber = allotRegionService.getProductWaitApproveNumber(qyAllot, vo.getProductId(), vo.getPartnerId());
            
            // A blank row is given what remains of the product total after the entered limits;
            // e.g. quota 100 with 70 entered leaves 30, so approved 20 plus waiting 15, which is
            // 35, is flagged.
            if (Beans.isEmpty(vo.getPartnerQuotaNumber())) {
                double rowNumber = quotaNumberGroupForProduct.get(vo.getProductId()) == null ? 0 : quotaNumberGroupForProduct.get(vo.getProductId());
                double partnerQuotaNumber = vo.getQuotaNumber() - rowNumber;
                if ((partnerQuotaNumber) < (approvePassNumber + waitApproveNumber)) {
                    errorMsg.add(vo.getProductName() + "产品限购数量不能超过分配总量！");
                }
            } else if ((vo.getPartnerQuotaNumber()) < (approvePassNumber + waitApproveNumber)) {
                // Excel限购数量(excel中存入) < (审核后的数量 + 未审核的数量)
                errorMsg.add(vo.getPartnerName() + "的" + vo.getProductName() + "产品限购数量不能小于已购数量与待审核数量之和！");
            }
        }
        
        return errorMsg;
    }
    
    /**
     * 获取Excel中的数据
     */
    private List<String> getDataReadExcel(HttpServletRequest request, List<AllotRegionRowVo> list) {
        
        List<String> errorMsg = new ArrayList<String>();
        
        // 获取Excel文件(上传)
        List<IUploadFile> files = uploadFile(request, "allotRegion");
        // Only the first uploaded file is read; with no file the method stops with a single
        // message.
        if (files.size() <= 0) {
            errorMsg.add("请选择Excel文件！");
            return errorMsg;
        }
        
        // key : partnerCode + productCode, value : AllotRegionRowVo
        Map<String, AllotRegionRowVo> map = new HashMap<String, AllotRegionRowVo>();
        // Rows are keyed by partner code followed directly by product code, the same concatenation
        // used to look up each Excel entry.
        for (AllotRegionRowVo vo : list) {
            map.put(vo.getPartnerCode()+vo.getProductCode(), vo);
        }
        
        // 读取Excel文件
        List<List<Object>> excelDataList = ExcelHandle.readExcel(files.get(0).getRealPath());
        // An empty sheet returns one message and changes no row.
        if (Beans.isEmpty(excelDataList)) {
            errorMsg.add("对不起您导入的表格中没有数据，请重新导入！");
            return errorMsg;
        }
        
        //遍历读取的数据，检验客户编码、产品编码是否存在
        int j = 1;
        // j starts at 1 and is raised before use, so the first data entry is reported as row 2.
        // Columns 3, 5 and 10 hold partner code, product code and limit, matching the export
        // layout, and all messages for one entry are joined in msg and added as a single list
        // element.
        for (List<Object> data : excelDataList) {
            String msg = "";
            
            // Excel表格第j行
            j++;
            // 客户编码
            if(Beans.isEmpty(data.get(3))){
                    msg = msg + "第" + j + "行客户编码不能为空！";
            }else {
                    //从缓存中读取客户进行验证
                    Partner partner = Cache.getPartnerByNo(data.get(3).toString());
                    if(Beans.isEmpty(partner)){
                        msg = msg + "第" + j + "行客户编码不存在！";
                    }
            }
            // 产品编码
            if(Beans.isEmpty(data.get(5))){
                    msg = msg + "第" + j + "行产品编码不能为空！";
            }else {
                    //从缓存中读取产品进行验证
                    Product product = Cache.getProductByNo(data.get(5).toString());
                    if(Beans.isEmpty(product)){
                        msg = msg + "第" + j + "行产品编码不存在！";
                    }
            }
            
            // An entry whose code pair is not among the allotment's rows is reported together with
            // any code messages gathered so far and skipped, so its limit is never read.
            AllotRegionRowVo vo = map.get(data.get(3).toString()+data.get(5).toString());
            if (vo == null) {
                errorMsg.add(msg + "第" + j + "行客户编码与产品编码不在分配明细中！");
                continue;
            }
            
            // 限购数量
            if (Beans.isNotEmpty(data.get(10))) {
                // flag turns false at the first failed check, which skips every later check and
                // leaves the row with the limit it was loaded with.
                boolean flag = true;
                
                Double number = 0d;
                try {
                    number = Double.valueOf(data.get(10).toString());
                } catch (Exception e) {
                    flag = false;
                    msg = msg + "第" + j + "行限购数量必须为正整数！";
                }
                
                // 不能为负数
                if (flag && number < 0) {
                    flag = false;
                    msg = msg + "第" + j + "行限购数量必须为正整数！";
                }

                // 必须是最小包装数的倍数
                if (flag && vo.getMinUnit() != null && number % vo.getMinUnit() != 0) {
                    flag = false;
                    msg = msg + "第" + j + "行限购数量必须是最小包装数的倍数！";
                }
                
                // This lower bound applies only when both the approved and the waiting quantity
                // are present on the row.
                if(flag && vo.getApprovePassNumber() != null && vo.getWaitApproveNumber() != null
                        && number < vo.getApprovePassNumber() + vo.getWaitApproveNumber() ){
                    flag = false;
                    msg = msg + "第" + j + "行限购数量不能小于已购数量与待审核数量之和！";
                }
                // 客户限购数量，重新赋值
                if (flag) {
                    // The write goes into the object held in the caller's list, so the later
                    // checks and the save see the imported value.
                    vo.setPartnerQuotaNumber(number);
                }
            } else {
                // A blank limit cell clears the row's limit, which checkNumberExcel then covers
                // from the product's remaining total.
                vo.setPartnerQuotaNumber(null);
            }
            
            if(Beans.isNotEmpty(msg)){
                errorMsg.add(msg);
            }
        }
        
        return errorMsg;
    }

}
