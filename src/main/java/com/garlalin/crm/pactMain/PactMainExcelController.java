/*
 * Handles Excel import and export of contracts (PactMain) for the current employee's partner. A
 * POST to intoExcel.do uploads a file, and getFileReadyExcel reads its sheets through
 * ExcelHandleService and attaches child rows to their contract by contract number. Each contract
 * is then checked for a duplicate number and for an overlapping validity period. Only when every
 * check passes are the contracts saved, a JSON snapshot of each written through saveUpdateRecord,
 * and the uploaded file recorded as a notice. contractListExcel.do runs a search scoped to the
 * logged-in employee and hands the result and the response to PactMainService.excels.
 */
package com.garlalin.crm.pactMain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.entity.NoticeE;
import com.garlalin.crm.entity.PactActivit;
import com.garlalin.crm.entity.PactChannel;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.PactResourc;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.crm.notice.NoticeService;
import com.garlalin.crm.updaterecord.UpdateRecordService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/pactMain")
public class PactMainExcelController extends BaseController{
  
  @Autowired
  PactMainService pactmainservice;
  @Autowired
  ClientService clientService;
  @Autowired
  PartnerShopService partnerShopService ;
  
  @Autowired
  ExcelHandleService excelHandleService;
  @Autowired
  NoticeService  noticeService ; 
  @Autowired
  UpdateRecordService  updateRecordService ; 
  
  /**
   * The GET handler only renders the upload page; all the work happens in the POST handler.
   */
  @RequestMapping(value="/intoExcel.do",method=RequestMethod.GET)
  public String addGet(Model model,HttpServletRequest request) throws Exception {
      return "pactmain/excel.ftl";
  }
  
  @RequestMapping(value="/intoExcel.do",method=RequestMethod.POST)
  public String addPost(Model model,HttpServletRequest request) throws Exception {
      Employee me = this.getCurrentEmployee() ;
      List<IUploadFile> filelist = uploadFile(request,"pactmain");
      // If nothing was uploaded, url stays empty and is still passed to the reader; the empty-data
      // check below then reports the file with an empty name.
      String url = "";
      String rtn = null;
      if (filelist.size() > 0) {
        url = filelist.get(0).getRealPath();
      }
      //得到所有要保存的数据
      List<PactMain> pactMains = new ArrayList<PactMain>() ;
      // Reader messages come first in msglist, and the loop below appends per-contract validation
      // messages to the same list.
      List<AdjustStockUtil> msglist = this.getFileReadyExcel(pactMains, url) ;
      for ( PactMain pactmain : pactMains ) {
        // A false result from getPactNo is treated as a duplicate contract number within the
        // current partner.
        boolean isNo = pactmainservice.getPactNo(pactmain.getPactNo(),me.getCurrentPartner().getId(),null) ;
        //合同编号 重复信息，
        if(!isNo){
          msglist.add(new AdjustStockUtil("编号："+pactmain.getPactNo()+"的合同，合同编号重复重复。")) ;
        }
        //有效期 重复信息，
        boolean isDate = pactmainservice.validataDateS(pactmain.getStartDate(), pactmain.getEndDate(), pactmain.getApplyerId(),me.getCurrentPartner().getId(),null) ;
        // validataDateS checks the start and end dates against the same applyer within this
        // partner; a false result means the periods cross.
        if(!isDate){
          msglist.add(new AdjustStockUtil("编号："+pactmain.getPactNo()+"的合同，合同有效期不能交叉。")) ;
        }
      }
      //自己组装的错误（主数据数据集合为空）
      if(StringUtils.isNull(pactMains)){
        // Emptiness is tested after validation, so an empty file returns this error even if the
        // reader produced messages.
        rtn = JSON.toJSONString(getErrorResult((filelist.size() > 0 ? filelist.get(0).getName() : "")+" 该文件没有数据，请检查文件")) ;
        model.addAttribute("rtn", rtn);
        return "common/iframeRtn.ftl";
      }
      //验证错误
      if(msglist.size() > 0 ){
        // Validation failures are returned through getSuccessResult with the messages as a JSON
        // array string, so the payload, not the result kind, tells them apart from the plain
        // "true:" success below.
        rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist))) ;
        model.addAttribute("rtn", rtn);
        return "common/iframeRtn.ftl";
      }
      // Saving happens only when msglist is empty, so one bad contract blocks the whole file.
      excelHandleService.save(pactMains);
      for ( PactMain pactmain : pactMains ) {
        // Runs after save because saveUpdateRecord reloads each contract and its children by id
        // from PactMainService.
        this.saveUpdateRecord(pactmain.getId(),"EXCELADD","");
      }
      if( pactMains.size() > 0 ){
        // Only one notice is written per import; it is tied to the first contract's id and carries
        // the uploaded file's suffix, web path and name.
        NoticeE n = new NoticeE();
        n.fillInitData(me);
        n.setNoticeId(pactMains.get(0).getId());
        n.setEnclosureType(filelist.get(0).getSuffix());// 附件类型
        n.setEnclosurePath(filelist.get(0).getWebPath());
        n.setEnclosureName(filelist.get(0).getName());
        noticeService.save(n);
      }
      rtn = JSON.toJSONString(getSuccessResult("true:")) ;
      model.addAttribute("rtn", rtn);
      return "common/iframeRtn.ftl";
  }
  
  /**
   * 获取使用后的合同Excel文件中的数据
   * 
   * **/
  public List<AdjustStockUtil> getFileReadyExcel(List<PactMain> pactMains,String url ) {
      Employee em =  this.getCurrentEmployee();
      PactMainExcel pactMainExcel = new PactMainExcel();
      // readSheetByExcel fills pactMainExcel with main and child rows and returns its own
      // messages; pactMains is an out-parameter supplied by the caller.
      List<AdjustStockUtil> msglist = excelHandleService.readSheetByExcel(url, em,pactMainExcel);
      pactMains.addAll(pactMainExcel.getPactMain());
      // Children are matched to contracts by equal pactNo, scanning each child list once per
      // contract. A child whose number matches no contract is dropped, and if two contracts share
      // a number such as A1, each gets every A1 child.
      for(PactMain pactMain : pactMains){
          for(PactActivit pactActivit : pactMainExcel.getPactActivit()){
              if(pactMain.getPactNo().equals(pactActivit.getPactNo())){
                  pactMain.addChild(pactActivit);
              }
          }
          for(PactChannel pactChannel : pactMainExcel.getPactChannel()){
              if(pactMain.getPactNo().equals(pactChannel.getPactNo())){
                  pactMain.addChild(pactChannel);
              }
          }
          for(PactExpense actExpense : pactMainExcel.getPactExpense()){
              if(pactMain.getPactNo().equals(actExpense.getPactNo())){
                  pactMain.addChild(actExpense);
              }
          }
          for(PactMbo pactMbo : pactMainExcel.getPactMbo()){
              if(pactMain.getPactNo().equals(pactMbo.getPactNo())){
                  pactMain.addChild(pactMbo);
              }
          }
          for(PactResourc pactResourc : pactMainExcel.getPactResourc()){
              if(pactMain.getPactNo().equals(pactResourc.getPactNo())){
                  pactMain.addChild(pactResourc);
              }
          }
      }
      return msglist;
  }
  @RequestMapping(value = "/contractListExcel.do", method = {RequestMethod.GET,RequestMethod.POST})
  public void excel(PactMainCondition condition,Model model,HttpServletRequest request,HttpServletResponse response){
      this.setYears(model);
      Employee emp =  this.getCurrentEmployee();//返回当前登录者对象
      // firstParty and userId are overwritten from the session, replacing anything the request
      // supplied for them.
      condition.setFirstParty(emp.getCurrentPartner().getId());
      condition.setUserId(emp.getId()); 
      List<PactMain> list = this.pactmainservice.getPactMainListBySerch(condition,emp);
      // The export directory is a pactMain folder under the webapp root, created on first use; its
      // path goes to excels together with the response.
      File dir = new File(request.getSession().getServletContext().getRealPath("/") + "pactMain");
      if (!dir.exists()) {
          dir.mkdirs();
      }
      this.pactmainservice.excels(list, dir.getPath(), emp,response);
  }
  
  private void setYears(Model model) {
      // Lists the next five years without the current one: for current year Y the list is Y+1 to
      // Y+5, because the counter is incremented before each add.
      int currentYear = Calendar.getInstance().get(Calendar.YEAR);
      List<Integer> years = new ArrayList<Integer>();
      for (int i = 0; i < 5; i++) {
          currentYear++;
          years.add(currentYear);
      }
      model.addAttribute("years", years);
  }
  
  /**
   * Stores a snapshot of a saved contract as an UpdateRecord. The customer, master contract,
   * partner shop and five child lists are each serialized to JSON and put in a map under fixed
   * keys, then the map is serialized again, so the operation data is JSON whose values are JSON
   * strings.
   */
  public void saveUpdateRecord(String id,String type,String remark){
      Employee e = this.getCurrentEmployee();
      PactMain pactmain =  pactmainservice.get(id);
      Map<String, String> map = new HashMap<String, String>();
      PartnerShop partnerShop = partnerShopService.get(pactmain.getApplyerId());
      Customer customer = clientService.getCustomerAlone(e.getCurrentPartner().getId(),pactmain.getApplyerId());
      map.put("customer", JSON.toJSONString(customer));
      map.put("master", JSON.toJSONString(pactmain));
      map.put("partner", JSON.toJSONString(partnerShop));
      List<PactResourc> pactResourcs = pactmainservice.getPactResourc(id);
      List<PactChannel> pactChannel = pactmainservice.getPactChannel(id);
      List<PactMbo> pactMbo = pactmainservice.getPactMbo(id);
      List<PactActivit> pactActivit = pactmainservice.getPactActivit(id);
      List<PactExpense> pactExpense = pactmainservice.getPactExpense(id);
      map.put("RowGridData1", JSON.toJSONString(pactMbo));
      map.put("RowGridData2", JSON.toJSONString(pactResourcs));
      map.put("RowGridData3", JSON.toJSONString(pactChannel));
      map.put("RowGridData4", JSON.toJSONString(pactActivit));
      // Only the expense list is written with a yyyy-MM-dd date format; the other lists use
      // fastjson's default date output.
      map.put("RowGridData5", JSON.toJSONStringWithDateFormat(pactExpense, "yyyy-MM-dd", new SerializerFeature[0]));

      UpdateRecord updateRecord = new UpdateRecord();
      updateRecord.fillInitData(e);
      // The operation code pactMain and the given type (EXCELADD from the import) label the record
      // alongside the contract id.
      updateRecord.setOperationCode("pactMain");
      updateRecord.setDataMainId(id);
      updateRecord.setOperationType(type);
      updateRecord.setRemark(remark);
      updateRecord.setOperationData(JSON.toJSONString(map));
      updateRecordService.save(updateRecord);
  }
}
