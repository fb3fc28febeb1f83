/*
 * Serves yearly sales targets. It reads Target rows (per customer or per person, with twelve
 * monthly values M1–M12) and decomposed TargetData rows through HQL and native SQL, then groups
 * them into TargetWrap or TargetPartnerWrap objects by string keys built from union, region, brand
 * and customer ids. Writes go through update and updatePersonTarget(list), while
 * deletePersonTarget, updatePersonTarget and addPersonTarget carry a customer target's change onto
 * personnel targets in proportion to TargetSplit percentages. A customer-to-person hierarchy of
 * CustomerMatchPerson records (levels "1" to "4", linked by parentNo) is imported by saveBatch,
 * walked upward by setPersonNoAndName, and used by getTargetByNewPerson and
 * getTargetByNewPersonForPage to roll customer targets up to people. In every grouping method,
 * data rows attach only where their key equals one built from a target.
 */
package com.garlalin.crm.target;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.CustomerMatchPerson;
import com.garlalin.crm.entity.EmployeeMatchCustomer;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.entity.TargetSplit;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.targetdata.TargetDataCondition;
import com.garlalin.crm.targetdata.TargetDataService;
import com.garlalin.crm.targetdatae.TargetDataeCondition;
import com.garlalin.crm.targetdatae.TargetDataeService;
import com.garlalin.crm.targetx.TargetXService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The only fields are injected collaborators, so calls share no mutable state inside this class.
 * Several query methods do change the TargetCondition they are given (year, partner flag, page
 * size), so callers that reuse a condition must allow for that.
 */
@Service
public class TargetService {

    @Autowired
    BaseDao baseDao ;
    
    @Autowired
    NewBaseDao newBaseDao ;
    
    @Autowired
    private PactMainService pactMainService ;
    
    @Autowired
    private PersonnelService personnelService;
    
    @Autowired
    TargetDataService targetDataService;
    
    @Autowired
    TargetDataeService targetDataeService;
    
    @Autowired
    TargetXService targetXService;
    
    /**
     * Pairs the employee's own personnel targets with every TargetData row of the current partner
     * for the same optional type and year. No key matching happens here: both lists go into one
     * TargetWrap as they are.
     */
    public TargetWrap queryByEmployee(TargetCondition condition, Employee emp){
        List<Target> targetList = queryTargetByEmployee(condition, emp);
        List<TargetData> targetDataList = queryTargetDataByEmployee(condition, emp);
        TargetWrap tw = new TargetWrap();
        tw.addTargetList(targetList);
        tw.addTargetDataList(targetDataList);
        return tw;
    }
    
    /**
     * Builds one TargetWrap per customer target key on the requested page. Each wrap gets this
     * year's targets and decomposed data, plus last year's targets and data for the same key. The
     * returned Page keeps the paging figures of the current-year target query, with its list
     * replaced by the wraps in page order.
     */
    public Page queryByCustomer(TargetCondition condition, Employee emp,int pageNo,int rowsize){
        Map<String,TargetWrap> map = new LinkedHashMap<String, TargetWrap>();
        Page targetPage = queryTargetByCustomer(condition,emp,pageNo,rowsize);
        List<Target> targetList = targetPage.getList();
        TargetDataCondition con = new TargetDataCondition();
        // Integer.MAX_VALUE as row size puts every decomposed row of the year and channel on one
        // page, so each target on the requested page can find its rows whatever the paging.
        con.setRowsize(Integer.MAX_VALUE);
        // Long.valueOf throws NumberFormatException for an empty or non-numeric year, so the year
        // is required here even though the target query treats it as optional.
        con.setYear(Long.valueOf(condition.getYear()));
        con.setSaleChannelTypeCode(condition.getChannelId());
        List<TargetData> targetDataList = targetDataService.getNewTargetDatas(emp, con).getList();
        // Rewrites the caller's condition in place, so "2024" becomes "2023" and stays that way
        // after return. The next target query and con.setYear both read this lowered value, which
        // is how the previous year's rows are fetched without a second condition object.
        condition.setYear(String.valueOf((Integer.valueOf(condition.getYear())-1)));
        // Uses the same pageNo and rowsize as the current-year query; last-year targets only count
        // where their key already has a wrap.
        List<Target> targetList2 = queryTargetByCustomer(condition,emp,pageNo,rowsize).getList();
        con.setYear(Long.valueOf(condition.getYear()));
        List<TargetData> targetDataList2 = targetDataService.getNewTargetDatas(emp, con).getList();
        // The LinkedHashMap keeps wraps in the order the page returned targets.
        // queryTargetByCustomer returns only customer-type targets, so getCustomerId2 gives a
        // non-null key here.
        for(Target target : targetList){
            // The key has the shape partnerId-type-objectId-brand. For example, partner P1, type
            // A, customer C9 and brand B2 give "P1-A-C9-B2", and targets sharing all four values
            // fall into one wrap.
            String customerId = getCustomerId2(target);
            TargetWrap tw = map.get(customerId);
            if(tw==null){
                tw = new TargetWrap();
                map.put(customerId, tw);
            }
            tw.addTarget(target);
        }
        for(TargetData targetData : targetDataList){
            // Built field for field like getCustomerId2, with supplierId in place of partnerId and
            // applyerId in place of objectId. A data row for supplier P1, type A, applyer C9 and
            // brand B2 yields "P1-A-C9-B2" and joins that wrap.
            String customerId = new StringBuilder().append(targetData.getSupplierId()).
                    append("-").append(targetData.getType()).append("-").append(targetData.getApplyerId()).append("-")
                    .append(targetData.getBrand()).toString();
            TargetWrap tw = map.get(customerId);
            // Data rows with no matching target on the current page are dropped instead of
            // creating a new wrap.
            if(tw!=null){
                tw.addTargetData(targetData);
            }
        }
        // Previous-year targets and data go through addTarget2 / addTargetData2 and never create
        // wraps, so a customer present only last year is absent from the result.
        for(Target target : targetList2){
            String customerId = getCustomerId2(target);
            TargetWrap tw = map.get(customerId);
            if(tw!=null){
                tw.addTarget2(target);
            }
        }
        for(TargetData targetData : targetDataList2){
            String customerId = new StringBuilder().append(targetData.getSupplierId()).
                    append("-").append(targetData.getType()).append("-").append(targetData.getApplyerId()).append("-")
                    .append(targetData.getBrand()).toString();
            TargetWrap tw = map.get(customerId);
            if(tw!=null){
                tw.addTargetData2(targetData);
            }
        }
        List<TargetWrap> list = new ArrayList<TargetWrap>();
        list.addAll(map.values());
        // Replaces the Page's list of Target with TargetWrap objects, one per distinct key, while
        // the total count still describes the underlying target rows.
        targetPage.setList(list);
        return targetPage;
    }
    //合作伙伴年目标
    public List<TargetPartnerWrap> queryByPartner(TargetCondition condition, Employee emp,int pageNo,int rowsize){
        // Loads the partner's PactMbo target records and customer-level TargetData, then groups
        // both by year concatenated with target type; year 2024 and type "A" give "2024A".
        List<PactMbo> pactMboList = pactMainService.getPactMbos(condition, emp, pageNo, rowsize);
        // Sets the partner flag on the caller's condition, so queryTargetDataByCustomer compares
        // t.applyerId, not t.supplierId, with the current partner. The flag stays set after
        // return.
        condition.setPartner(true);
        List<TargetData> targetDataList = queryTargetDataByCustomer(condition, emp,pageNo,rowsize);
        // This is a HashMap, so unlike queryByCustomer the order of the returned list is
        // unspecified.
        Map<String,TargetPartnerWrap> map = new HashMap<String,TargetPartnerWrap>();
        for(PactMbo pactMbo : pactMboList){
            String customerId = pactMbo.getYear()+pactMbo.getTargetType();
            TargetPartnerWrap tw = map.get(customerId);
            if(tw==null){
                tw = new TargetPartnerWrap();
                map.put(customerId, tw);
            }
            tw.addTarget(pactMbo);
        }
        for(TargetData targetData : targetDataList){
            String customerId = targetData.getYear()+targetData.getType();
            TargetPartnerWrap tw = map.get(customerId);
            // Data rows for a year and type that has no PactMbo are dropped.
            if(tw!=null){
                tw.addTargetData(targetData);
            }
        }
        List<TargetPartnerWrap> list = new ArrayList<TargetPartnerWrap>();
        list.addAll(map.values());
        return list;
    }
    
    /**
     * Groups the customer targets into one wrap per union, big area and brand, then attaches the
     * year's decomposed data that has the same key.
     */
    public Page queryByBigarea(TargetCondition condition, Employee emp,int pageNo,int rowsize){
        // The caller's rowsize is not passed on; the target query asks for Integer.MAX_VALUE rows
        // so the grouping sees all matching targets together.
        Page targetPage = queryTargetByCustomer(condition,emp,pageNo,Integer.MAX_VALUE);
        List<Target> targetList = targetPage.getList();
        TargetDataCondition con = new TargetDataCondition();
        con.setRowsize(Integer.MAX_VALUE);
        con.setYear(Long.valueOf(condition.getYear()));
        con.setSaleChannelTypeCode(condition.getChannelId());
        List<TargetData> targetDataList = targetDataService.getNewTargetDatas(emp, con).getList();
        Map<String,TargetWrap> map = new HashMap<String,TargetWrap>();
        for(Target target : targetList){
            // getBigareaId returns unionId + bigareaId + "-" + brand, so "U1", "B07" and "X" give
            // "U1B07-X". The data key below is built the same way from the data row.
            String bigareaId = getBigareaId(target);
            TargetWrap tw = map.get(bigareaId);
            if(tw==null){
                tw = new TargetWrap();
                map.put(bigareaId, tw);
            }
            tw.addTarget(target);
        }
        for(TargetData targetData : targetDataList){
            String bigareaId = new StringBuilder().append(targetData.getUnionId()).append(targetData.getBigareaId())
                    .append("-").append(targetData.getBrand()).toString();
            TargetWrap tw = map.get(bigareaId);
            if(tw!=null){
                tw.addTargetData(targetData);
            }
        }
        List<TargetWrap> list = new ArrayList<TargetWrap>();
        list.addAll(map.values());
        targetPage.setList(list);
        return targetPage;
    }
    //业务人员年目标
    public Page queryBySalesman(TargetCondition condition, Employee emp,int pageNo,int rowsize ){
        // Writes rowsize into the caller's condition as its page size before the person-level
        // target page is loaded.
        condition.setPageSize(rowsize);
        // Targets here are per-person sums from getTargetByNewPersonForPage, with objectId holding
        // the person number.
        Page targetPage = getTargetByNewPersonForPage(condition, emp);
        List<Target> targetList = targetPage.getList();

        TargetDataeCondition con = new TargetDataeCondition();
        con.setRowsize(Integer.MAX_VALUE);
        con.setYear(Long.valueOf(condition.getYear()));
        // Person-level decomposed data comes from targetDataeService, with all rows of the year on
        // one page.
        List<TargetData> targetDataList = targetDataeService.getPersonTargetPage(con, emp).getList();
        Map<String,TargetWrap> map = new LinkedHashMap<String,TargetWrap>();
        for(Target target : targetList){
            // The target key is unionId followed directly by objectId, with no separator. Data
            // rows use unionId followed by userId, so they match when the data's userId equals the
            // person number.
            String bigareaId = new StringBuilder().append(target.getUnionId()).append(target.getObjectId()).toString();
            TargetWrap tw = map.get(bigareaId);
            if(tw==null){
                tw = new TargetWrap();
                map.put(bigareaId, tw);
            }
            tw.addTarget(target);
        }
        for(TargetData targetData : targetDataList){
            String bigareaId = new StringBuilder().append(targetData.getUnionId())
                    .append(targetData.getUserId()).toString();
            TargetWrap tw = map.get(bigareaId);
            if(tw!=null){
                tw.addTargetData(targetData);
            }
        }
        List<TargetWrap> list = new ArrayList<TargetWrap>();
        list.addAll(map.values());
        targetPage.setList(list);
        return targetPage;
    }

    /**
     * Groups the page's customer targets by the level that type selects and attaches the year's
     * decomposed data filtered by the same type, channel, region and object as the condition. "0"
     * keys on product sub-type and type, "1" on customer, "2" on area, "3" on big area, "4" on
     * channel and "5" on union only. Each data branch builds its key in the same shape as the
     * target branch so the two can meet in the map.
     */
    public List<TargetWrap> queryByTarget(TargetCondition condition, Employee emp,String type,int pageNo,int rowsize){
        Map<String,TargetWrap> map = new HashMap<String,TargetWrap>();
        List<Target> targetList = queryAllTargetByCustomer(condition, emp,pageNo,rowsize);
        TargetDataCondition con = new TargetDataCondition();
        con.setRowsize(Integer.MAX_VALUE);
        con.setYear(Long.valueOf(condition.getYear()));
        con.setType(condition.getTargetType());
        con.setSaleChannelTypeCode(condition.getChannelId());
        con.setBigAreaCode(condition.getBigAreaCode());
        con.setAreaCode(condition.getAreaCode());
        // The condition's objectId is passed as the data's applyerId, so an object filter narrows
        // the data to one customer.
        con.setApplyerId(condition.getObjectId());
         List<TargetData> targetDataList = targetDataService.getNewTargetDatas(emp, con).getList();
        for(Target target : targetList){
            // For a type outside "0" to "5" the key stays "" in both loops, so all targets share
            // one wrap and every data row joins it.
            String customerId = "";
            // queryAllTargetByCustomer returns only customer-type targets, so the helpers take
            // their customer branch and the keys are not null.
            if("0".equals(type)){
                // getCus gives unionId + productSubType + "-" + productType + "-" + brand, for
                // example "U1S3-P2-B5".
                customerId = getCus(target);
            } 
            else if("1".equals(type)){
                customerId = getCustomerId(target);
            }
            //区域
            else if("2".equals(type)){
                customerId = getAreaId(target);
            }
            //大区
            else if("3".equals(type)){
               customerId = getBigareaId(target);
            }
            // 渠道
            else if("4".equals(type)){
               customerId = getChannelId(target);
            }
            else if("5".equals(type)){
                // Same shape as the type "5" data key below, for example "U1-B5".
                customerId = new StringBuilder().append(target.getUnionId()).append("-").append(target.getBrand()).toString();
            }
            TargetWrap tw = map.get(customerId);
            if(tw==null){
                tw = new TargetWrap();
                map.put(customerId, tw);
            }
            tw.addTarget(target);
        }
        for(TargetData targetData : targetDataList){
            String customerId = "";
            if("0".equals(type)){
                // Mirrors getCus field for field on the data row.
                customerId = new StringBuilder().append(targetData.getUnionId())
                         .append(targetData.getProductSubType()).append("-")
                         .append(targetData.getProductType()).append("-").append(targetData.getBrand()).toString();
            } 
            else if("1".equals(type)){
                // Mirrors getCustomerId, with applyerId in place of the target's objectId.
                customerId =  new StringBuilder().append(targetData.getUnionId()).append(targetData.getApplyerId()).append("-").append(targetData.getBrand()).toString();
            }
            //区域
            else if("2".equals(type)){
                customerId = new StringBuilder().append(targetData.getUnionId()).append(targetData.getAreaId())
                .append("-").append(targetData.getBrand()).toString();
            }
            //大区
            else if("3".equals(type)){
                customerId = new StringBuilder().append(targetData.getUnionId()).append(targetData.getBigareaId())
                .append("-").append(targetData.getBrand()).toString();
            }
            //渠道
            else if("4".equals(type)){
                customerId = new StringBuilder().append(targetData.getUnionId()).append(targetData.getChannelId())
                .append("-").append(targetData.getBrand()).toString();
            }
            else if("5".equals(type)){
                customerId = new StringBuilder().append(targetData.getUnionId()).append("-").append(targetData.getBrand()).toString();
            }
            TargetWrap tw = map.get(customerId);
            if(tw!=null){
                tw.addTargetData(targetData);
            }
        }
        // HashMap order, so the wraps come back in no defined order.
        List<TargetWrap> list = new ArrayList<TargetWrap>();
        list.addAll(map.values());
        return list;
    }

    /**
     * Returns unionId followed by a partner channel type. For a customer target the attached
     * Customer supplies it. For any other target it comes from the first customer whose city
     * manager is the target's object, whose supplier is the target's partner, and who is active
     * now. Returns null when no such customer exists.
     */
    public String getChannelTypeId(Target target){
        if("客户".equals(target.getObjectType())){
            return new StringBuilder().append(target.getUnionId()).append(target.getCustomer().getPartnerChnlType()).toString();
        } else {
            String sql = " from Customer c where c.cityManagerId = ? and c.supplierId = ? and startdate <= ? and (enddate >= ? or enddate is null )";
            // Both date parameters are new Date() taken at call time. The query has no ordering,
            // and only the first matching customer is used.
            List<Customer> customers = baseDao.findEntity(sql, new Object[]{target.getObjectId(),target.getPartnerId(),new Date(),new Date()}, Customer.class);
            if(customers.size()>0){
                Customer customer = customers.get(0);
                return new StringBuilder().append(target.getUnionId()).append(customer.getPartnerChnlType()).toString();
            }
            
            return null;
        }
    }
    
    /**
     * Same lookup as getChannelTypeId, yielding unionId plus the big area code. It differs from
     * getBigareaId, which reads the target's own bigareaId and appends the brand.
     */
    public String getBigAreaId(Target target){
        if("客户".equals(target.getObjectType())){
            return new StringBuilder().append(target.getUnionId()).append(target.getCustomer().getBigAreaCode()).toString();
        } else {
            String sql = " from Customer c where c.cityManagerId = ? and c.supplierId = ? and startdate <= ? and (enddate >= ? or enddate is null )";
            List<Customer> customers = baseDao.findEntity(sql, new Object[]{target.getObjectId(),target.getPartnerId(),new Date(),new Date()}, Customer.class);
            if(customers.size()>0){
                Customer customer = customers.get(0);
                return new StringBuilder().append(target.getUnionId()).append(customer.getBigAreaCode()).toString();
            }
            return null;
        }
    }

   /**
    * Same lookup again, yielding unionId + area code + "-" + brand, for example "U1A12-B5". The
    * brand always comes from the target, even when the area comes from the looked-up customer.
    */
   public String getAreaId(Target target){
        if("客户".equals(target.getObjectType())){
            return new StringBuilder().append(target.getUnionId()).append(target.getCustomer().getAreaCode())
                    .append("-").append(target.getBrand()).toString();
        } else {
            String sql = " from Customer c where c.cityManagerId = ? and c.supplierId = ? and startdate <= ? and (enddate >= ? or enddate is null )";
            List<Customer> customers = baseDao.findEntity(sql, new Object[]{target.getObjectId(),target.getPartnerId(),new Date(),new Date()}, Customer.class);
            if(customers.size()>0){
                Customer customer = customers.get(0);
                return new StringBuilder().append(target.getUnionId()).append(customer.getAreaCode())
                        .append("-").append(target.getBrand()).toString();
            }
            
            return null;
        }
    }
   
   /**
    * For customers, keys on the customer's city manager. For any other object type the target's
    * own objectId is taken as the person, so no database lookup is needed.
    */
   public String getPersonId(Target target){
       if("客户".equals(target.getObjectType())){
           return new StringBuilder().append(target.getUnionId()).append(target.getCustomer().getCityManagerId()).toString();
       } else {
           return new StringBuilder().append(target.getUnionId()).append(target.getObjectId()).toString();
       }
   }
   
   /**
    * Only customer targets get a key; anything else returns null, and all such targets would share
    * the null key in a HashMap.
    */
   public String getCus(Target target){
       if("客户".equals(target.getObjectType())){
           return new StringBuilder().append(target.getUnionId()).append(target.getProductSubType())
                   .append("-").append(target.getProductType()).append("-")
                   .append(target.getBrand()).toString();
       } else {
          
           return null;
       }
   }
   
  /**
   * Union "U1", customer "C9" and brand "B5" give "U1C9-B5"; non-customer targets give null.
   */
  public String getCustomerId(Target target){
      if("客户".equals(target.getObjectType())){
          return new StringBuilder().append(target.getUnionId())
                  .append(target.getObjectId()).append("-").append(target.getBrand()).toString();
      } 
      return null;
  }

  //协同商编号-目标类型-客户编号-品牌
  public String getCustomerId2(Target target){
      // Unlike the other key helpers it starts from partnerId rather than unionId and puts "-"
      // between every part.
      if("客户".equals(target.getObjectType())){
          return new StringBuilder().append(target.getPartnerId()).append("-").append(target.getType())
                  .append("-")
                  .append(target.getObjectId())
                  .append("-")
                  .append(target.getBrand()).toString();
      } 
      return null;
  }
  public String getBigareaId(Target target){
      if("客户".equals(target.getObjectType())){
          return new StringBuilder().append(target.getUnionId())
                  .append(target.getBigareaId()).append("-")
                  .append(target.getBrand()).toString();
      } 
      return null;
  }
  
  /**
   * Channel counterpart of getBigareaId: unionId + channelId + "-" + brand, all from the target's
   * own fields.
   */
  public String getChannelId(Target target){
      if("客户".equals(target.getObjectType())){
          return new StringBuilder().append(target.getUnionId())
                  .append(target.getChannelId()).append("-")
                  .append(target.getBrand()).toString();
      } 
      return null;
  }
  /**
   * 员工年目标查询  无pageNo
   * @param condition
   * @param emp
   * @return
   */
  public List<Target> queryTargetByEmployee(TargetCondition condition, Employee emp){
      // Builds HQL with positional parameters. Each optional clause appends its "?" and its
      // argument together, so the args list lines up with the placeholders in order.
      StringBuffer hql = new StringBuffer();
      hql.append("select t from Target t where t.partnerId = ? and t.objectId = ? and t.objectType = '人员'");
      List<Object> args = new ArrayList<Object>();
      args.add(emp.getCurrentPartner().getId());
      args.add(emp.getId());
      if(StringUtils.isNotEmpty(condition.getTargetType())){
          hql.append(" and t.type = ? ");
          args.add(condition.getTargetType());
      }
      if(StringUtils.isNotEmpty(condition.getYear())){
          hql.append(" and t.year = ? ");
          // A non-empty year that is not numeric makes Long.valueOf throw before any query runs.
          args.add(Long.valueOf(condition.getYear()));
      }
      List<Target> list = baseDao.findEntity(hql.toString(), args.toArray(), Target.class);
      return list;
  }
    /**
     * 查询客户目标
     * @param condition
     * @param emp
     * @return
     */
    public Page queryTargetByCustomer(TargetCondition condition, Employee emp, int pageNo, int rowsize){
        // Restricts customer targets to the current partner and to regions the employee may see. A
        // target passes when either its area or its big area is in the list that personnelService
        // returns.
        StringBuffer hql = new StringBuffer();
        hql.append("select t from Target t,Customer c where t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");
        List<Object> args = new ArrayList<Object>();
        args.add(emp.getCurrentPartner().getId());
        // The returned string is inserted verbatim between the parentheses of both IN clauses, so
        // it must already be valid HQL value-list text.
        String regions = personnelService.getFRegionsByUserId(emp.getId());
        hql.append(" and ( t.areaId in  (");
        hql.append(regions);
        hql.append(" )");
        hql.append("or t.bigareaId in(");
        hql.append(regions);
        hql.append(") )");
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        if(StringUtils.isNotEmpty(condition.getObjectId())){
            hql.append(" and t.objectId = ? ");
            args.add(condition.getObjectId());
        }
        if(StringUtils.isNotEmpty(condition.getChannelType())){
            hql.append(" and c.partnerChnlType = ? ");
            args.add(condition.getChannelType());
        }
        if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getAreaCode())){
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getCustomerName())){
            hql.append(" and c.applyerName like ? ");
            // The name filter is a contains match: "acme" becomes "%acme%".
            args.add("%"+condition.getCustomerName()+"%");
        }
        // In this DAO call the row size comes before the page number.
        Page page = baseDao.search(hql.toString(), args.toArray(),rowsize,pageNo);
        return page;
    }
    
    /**
     * 查询员工年分解目标
     * @param condition
     * @param emp
     * @return
     */
    public List<TargetData> queryTargetDataByEmployee(TargetCondition condition, Employee emp){
        // The employee supplies only the current partner id. Rows are filtered by that supplier
        // plus optional type and year, so the result is the partner's whole decomposition for
        // those filters.
        StringBuffer hql = new StringBuffer();
        hql.append("select t from TargetData t where t.supplierId = ? ");
        List<Object> args = new ArrayList<Object>();
        args.add(emp.getCurrentPartner().getId());
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        List<TargetData> list = baseDao.findEntity(hql.toString(), args.toArray(), TargetData.class);
        return list;
    }
    
    /**
     * 查询客户分解目标
     * @param condition
     * @param emp
     * @return
     */
    public List<TargetData> queryTargetDataByCustomer(TargetCondition condition, Employee emp,int pageNo,int rowsize){
        // Returns customer-level decomposed rows (userId null) joined to their Partner and
        // Customer, limited by the employee's regions as in queryTargetByCustomer.
        StringBuffer hql = new StringBuffer();
        hql.append("select t from TargetData t,Partner p,Customer c where t.userId is null and p.id = t.supplierId and c.supplierId = t.supplierId and c.applyerId = t.applyerId ");
        List<Object> args = new ArrayList<Object>();
        String regions = personnelService.getFRegionsByUserId(emp.getId());
        hql.append(" and ( t.areaId in  (");
        hql.append(regions);
        hql.append(" )");
        hql.append("or t.bigareaId in(");
        hql.append(regions);
        hql.append(") )");
        // Chooses which column the current partner id is compared with: applyerId when the
        // condition carries the partner flag (set by queryByPartner), otherwise supplierId. The
        // single argument added next fills this placeholder, so it must be added after the branch
        // and before any optional filter.
        if(condition.isPartner()){
            hql.append(" and t.applyerId = ? ");
        } else {
            hql.append(" and t.supplierId = ? ");
        }
        args.add(emp.getCurrentPartner().getId());
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        if(StringUtils.isNotEmpty(condition.getObjectId())){
            hql.append(" and t.userId = ? ");
            args.add(condition.getObjectId());
        }
        if(StringUtils.isNotEmpty(condition.getChannelType())){
            hql.append(" and c.partnerChnlType = ? ");
            args.add(condition.getChannelType());
        }
        if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getAreaCode())){
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getCustomerName())){
            hql.append(" and c.applyerName like ? ");
            args.add("%"+condition.getCustomerName()+"%");
        }
        Page page = baseDao.search(hql.toString(), args.toArray(),rowsize,pageNo);
        return page.getList();
    }
    
    /**
     * Returns paged personnel targets of the current partner ordered by objectId, with optional
     * year, object and type filters.
     */
    private Page queryTargetBySalesman(TargetCondition condition, Employee emp,int pageNo,int rowsize){
        StringBuffer hql = new StringBuffer();
        hql.append("select t from Target t where t.partnerId = ? and t.objectType = '人员'");
        List<Object> args = new ArrayList<Object>();
        args.add(emp.getCurrentPartner().getId());
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        if(StringUtils.isNotEmpty(condition.getObjectId())){
            hql.append(" and t.objectId = ? ");
            args.add(condition.getObjectId());
        }
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        hql.append(" order by t.objectId ");
        Page page = baseDao.search(hql.toString(), args.toArray(),rowsize,pageNo);
        return page;
    }
    
    /**
     * Returns paged person-level decomposed rows of the current partner, those carrying a userId,
     * ordered by type.
     */
    private List<TargetData> queryTargetDataBySalesman(TargetCondition condition, Employee emp,int pageNo,int rowsize){
        StringBuffer hql = new StringBuffer();
        hql.append("select t from TargetData t where t.userId <> null and t.supplierId = ? ");
        List<Object> args = new ArrayList<Object>();
        args.add(emp.getCurrentPartner().getId());
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        if(StringUtils.isNotEmpty(condition.getObjectId())){
            hql.append(" and t.userId = ? ");
            args.add(condition.getObjectId());
        }
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        hql.append(" order by t.type ");
        Page page = baseDao.search(hql.toString(), args.toArray(),rowsize,pageNo);
        return page.getList();
    }
    
    /**
     * Returns paged customer targets joined to the customer's Partner record (p.id = c.applyerId).
     * The channel filter therefore reads the partner's saleChannelTypeCode rather than the
     * customer's partnerChnlType as in queryTargetByCustomer. No region restriction applies.
     */
    public Page getTargetPageByCustomer(TargetCondition condition, Employee emp){
        StringBuffer hql = new StringBuffer();
        hql.append("select t from Target t,Partner p,Customer c where p.id = c.applyerId and t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");
        List<Object> args = new ArrayList<Object>();
        args.add(emp.getCurrentPartner().getId());
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        if(StringUtils.isNotEmpty(condition.getObjectId())){
            hql.append(" and t.objectId = ? ");
            args.add(condition.getObjectId());
        }
        if(StringUtils.isNotEmpty(condition.getChannelType())){
            hql.append(" and p.saleChannelTypeCode = ? ");
            args.add(condition.getChannelType());
        }
        if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getAreaCode())){
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getCustomerName())){
            hql.append(" and c.applyerName like ? ");
            args.add("%"+condition.getCustomerName()+"%");
        }
        hql.append(" order by t.objectId ");
        // Row size falls back to Constant.DEFAULT_ROWS when the condition carries none; the page
        // number is used as given.
        Page page = baseDao.search(hql.toString(), args.toArray(),condition.getRowsize() == null ? Constant.DEFAULT_ROWS : condition.getRowsize(),condition.getPageno());
        return page;
        
    }
    
    /**
     * Unpaged twin of getTargetPageByCustomer, with the same joins and filters and no ordering.
     */
    public List<Target> getTargetListByCustomer(TargetCondition condition, Employee emp){
        StringBuffer hql = new StringBuffer();
        hql.append("select t from Target t,Partner p,Customer c where p.id = c.applyerId and t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");
        List<Object> args = new ArrayList<Object>();
        args.add(emp.getCurrentPartner().getId());
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        if(StringUtils.isNotEmpty(condition.getObjectId())){
            hql.append(" and t.objectId = ? ");
            args.add(condition.getObjectId());
        }
        if(StringUtils.isNotEmpty(condition.getChannelType())){
            hql.append(" and p.saleChannelTypeCode = ? ");
            args.add(condition.getChannelType());
        }
        if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getAreaCode())){
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getCustomerName())){
            hql.append(" and c.applyerName like ? ");
            args.add("%"+condition.getCustomerName()+"%");
        }
        List<Target> list = baseDao.findEntity(hql.toString(), args.toArray(), Target.class);
        return list;
        
    }
    
    /**
     * Returns paged personnel targets joined to PartnerContact so the person name can be filtered;
     * distinct keeps one copy of a target per result. The region filters compare the target's own
     * channel, big area and area columns.
     */
    public Page getTargetPageByPerson(TargetCondition condition, Employee emp){
        StringBuffer hql = new StringBuffer();
        hql.append("select distinct t from Target t,PartnerContact e where t.objectId = e.id and t.partnerId = ? and t.objectType = '人员'");
        List<Object> args = new ArrayList<Object>();
        args.add(emp.getCurrentPartner().getId());
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        if(StringUtils.isNotEmpty(condition.getObjectId())){
            hql.append(" and t.objectId = ? ");
            args.add(condition.getObjectId());
        }
        if(StringUtils.isNotEmpty(condition.getChannelType())){
            hql.append(" and t.channelId = ? ");
            args.add(condition.getChannelType());
        }
        if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
            hql.append(" and t.bigareaId = ? ");
            args.add(condition.getBigAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getAreaCode())){
            hql.append(" and t.areaId = ? ");
            args.add(condition.getAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getPersonName())){
            hql.append(" and e.name like ? ");
            args.add("%"+condition.getPersonName()+"%");
        }
        hql.append(" order by t.objectId ");
        Page page = baseDao.searchForPager2(hql.toString(), args.toArray(),condition.getRowsize() == null ? Constant.DEFAULT_ROWS : condition.getRowsize(),condition.getPageno());
        return page;
        
    }
    
    /**
     * Unpaged twin of getTargetPageByPerson, with the same joins and filters and no ordering.
     */
    public List<Target> getTargetListByPerson(TargetCondition condition, Employee emp){
        StringBuffer hql = new StringBuffer();
        hql.append("select distinct t from Target t,PartnerContact e where t.objectId = e.id and t.partnerId = ? and t.objectType = '人员'");
        List<Object> args = new ArrayList<Object>();
        args.add(emp.getCurrentPartner().getId());
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        if(StringUtils.isNotEmpty(condition.getObjectId())){
            hql.append(" and t.objectId = ? ");
            args.add(condition.getObjectId());
        }
        if(StringUtils.isNotEmpty(condition.getChannelType())){
            hql.append(" and t.channelId = ? ");
            args.add(condition.getChannelType());
        }
        if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
            hql.append(" and t.bigareaId = ? ");
            args.add(condition.getBigAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getAreaCode())){
            hql.append(" and t.areaId = ? ");
            args.add(condition.getAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getPersonName())){
            hql.append(" and e.name like ? ");
            args.add("%"+condition.getPersonName()+"%");
        }
        List<Target> list = baseDao.findEntity(hql.toString(), args.toArray(), Target.class);
        return list;
        
    }
    
    /**
     * Saves edited customer targets for the current partner. It first deletes every id in delIds,
     * then inserts targets that have no id and rewrites existing ones column by column with native
     * SQL.
     */
    public void update(List<Target> targetList,String delIds,Employee me){
        // delIds is a comma-separated id list; empty pieces, as in ",a,,b", are skipped, leaving a
        // and b. The partner id in the delete limits it to rows of the current partner.
        String[] ids = delIds.split(",");
        for(String id : ids){
            if(StringUtils.isEmpty(id)){
                continue;
            }
            Object[] args = {id, me.getCurrentPartner().getId()};
            Target target= baseDao.get(Target.class, id);
            baseDao.executeHQL("delete Target where id= ? and partnerId = ?", args);
        }
        for(Target target : targetList){
            // fillInitData and setPartnerId run before either path, so both the insert and the
            // update write the current partner.
            target.fillInitData(me);
            target.setPartnerId(me.getCurrentPartner().getId());
            if(target.getBigareaId()!=null){
                // The channel is derived rather than taken from input: it is the parent region of
                // the big area found in Cache. When bigareaId is null the channel is left as
                // submitted.
                target.setChannelId(Cache.getRegions(target.getBigareaId()).getParentId());
            }
            // An empty id marks a new row. Any failure is rethrown unchecked, which stops the rest
            // of the list.
            if(StringUtils.isEmpty(target.getId())){
                try {
                    baseDao.save(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            else {
                try {
                    Target target1 = baseDao.get(Target.class, target.getId());
                    List<Object> args2 = new ArrayList<Object>();
                    // The native update sets every business column, including the twelve months,
                    // and writes each null month as 0 through vaildataNull. Parameters are
                    // appended in the order of the SET list, ending with OBJECT_TYPE and then
                    // ROW_ID for the WHERE clause.
                    String sql = " update CX_TARGET set PARTNER_ID = ? ,year = ?,type = ?,CHANNEL_ID = ?,BIGAREA_ID = ?,AREA_ID = ?,OBJECT_ID = ?,PRODUCT_TYPE = ?,PRODUCT_SUB_TYPE = ?,BRAND = ?,";
                    args2.add(target.getPartnerId());
                    args2.add(target.getYear());
                    args2.add(target.getType());
                    args2.add(target.getChannelId());
                    args2.add(target.getBigareaId());
                    args2.add(target.getAreaId());
                    args2.add(target.getObjectId());
                    args2.add(target.getProductType());
                    args2.add(target.getProductSubType());
                    args2.add(target.getBrand());
                    sql+="M1 = ?,";
                    args2.add(vaildataNull(target.getM1()));
                    sql+="M2 = ?,";
                    args2.add(vaildataNull(target.getM2()));
                    sql+="M3 = ?,";
                    args2.add(vaildataNull(target.getM3()));
                    sql+="M4 = ?,";
                    args2.add(vaildataNull(target.getM4()));
                    sql+="M5 = ?,";
                    args2.add(vaildataNull(target.getM5()));
                    sql+="M6 = ?,";
                    args2.add(vaildataNull(target.getM6()));
                    sql+="M7 = ?,";
                    args2.add(vaildataNull(target.getM7()));
                    sql+="M8 = ?,";
                    args2.add(vaildataNull(target.getM8()));
                    sql+="M9 = ?,";
                    args2.add(vaildataNull(target.getM9()));
                    sql+="M10 = ?,";
                    args2.add(vaildataNull(target.getM10()));
                    sql+="M11 = ?,";
                    args2.add(vaildataNull(target.getM11()));
                    sql+="M12 = ?,";
                    args2.add(vaildataNull(target.getM12()));
                    sql+=" OBJECT_TYPE = ? where ROW_ID = ? ";
                    args2.add(target.getObjectType());
                    args2.add(target.getId());
                    baseDao.executeSQL(sql, args2.toArray());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                
                }
        }
    }
    
    /**
     * Takes a customer target's shares back out of the personnel targets it was split onto.
     * Personnel targets return at once, since they have nothing to undo.
     */
    public void deletePersonTarget(Target oldTarget){
        if("人员".equals(oldTarget.getObjectType())){
             return;
        }
        // Split rows are found with orgId equal to the target's partnerId, partnerId equal to the
        // target's objectId (the customer), the year as a string, and the same type.
        List<TargetSplit> list = baseDao.findEntity("from TargetSplit t where t.orgId = ? and t.partnerId = ? and year = ? and type = ? ", 
                new Object[]{oldTarget.getPartnerId(),oldTarget.getObjectId(),String.valueOf(oldTarget.getYear()),oldTarget.getType()}, TargetSplit.class);
        for(TargetSplit ts : list){
            List<Object> args = new ArrayList<Object>();
            String hql = "from Target t where t.objectType = '人员' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
            args.add(oldTarget.getPartnerId());
            args.add(oldTarget.getYear());
            args.add(oldTarget.getType());
            args.add(ts.getUserId());
            // The person's target is matched on partner, year, type and the split's userId only;
            // product type is not part of this match, unlike in updatePersonTarget.
            Target personTarget = baseDao.findFirstEntity(hql, args.toArray(),Target.class);
            if(personTarget!=null){
                // Each month subtracts split percent × old month / 100, so split 20 and old M1 500
                // remove 100. The values are unboxed with no null-to-zero step, so every month on
                // both targets and on the split must be set.
                personTarget.setM1(personTarget.getM1()-ts.getM1()*oldTarget.getM1()/100.0);
                personTarget.setM2(personTarget.getM2()-ts.getM2()*oldTarget.getM2()/100.0);
                personTarget.setM3(personTarget.getM3()-ts.getM3()*oldTarget.getM3()/100.0);
                personTarget.setM4(personTarget.getM4()-ts.getM4()*oldTarget.getM4()/100.0);
                personTarget.setM5(personTarget.getM5()-ts.getM5()*oldTarget.getM5()/100.0);
                personTarget.setM6(personTarget.getM6()-ts.getM6()*oldTarget.getM6()/100.0);
                personTarget.setM7(personTarget.getM7()-ts.getM7()*oldTarget.getM7()/100.0);
                personTarget.setM8(personTarget.getM8()-ts.getM8()*oldTarget.getM8()/100.0);
                personTarget.setM9(personTarget.getM9()-ts.getM9()*oldTarget.getM9()/100.0);
                personTarget.setM10(personTarget.getM10()-ts.getM10()*oldTarget.getM10()/100.0);
                personTarget.setM11(personTarget.getM11()-ts.getM11()*oldTarget.getM11()/100.0);
                personTarget.setM12(personTarget.getM12()-ts.getM12()*oldTarget.getM12()/100.0);
                baseDao.update(personTarget);
            }
       }
    }
    
    /**
     * 根据员工分解表修改分解到员工头上的目标
     * @param oldTarget
     * @param target
     */
    public void updatePersonTarget(Target oldTarget,Target target){
        // Applies the difference between the old and new customer target to each person it is
        // split onto; personnel targets are skipped.
        if("人员".equals(oldTarget.getObjectType())){
            return ;
        }
        // Split rows are looked up with the new target's keys, while the person's target is
        // matched on the old target's partner, year, type and product fields.
        List<TargetSplit> list = baseDao.findEntity("from TargetSplit t where t.orgId = ? and t.partnerId = ? and year = ? and type = ? ", 
                new Object[]{target.getPartnerId(),target.getObjectId(),String.valueOf(target.getYear()),target.getType()}, TargetSplit.class);
        for(TargetSplit ts : list){
            List<Object> args = new ArrayList<Object>();
            args.add(oldTarget.getPartnerId());
            args.add(oldTarget.getYear());
            args.add(oldTarget.getType());
            args.add(ts.getUserId());
            String hql = "from Target t where t.objectType = '人员' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
            // An empty product type matches only personnel targets whose product type is null,
            // which keeps product-level and total targets apart; the sub-type follows the same
            // rule.
            if(StringUtils.isNotEmpty(oldTarget.getProductType())){
                hql += " and t.productType = ? ";
                args.add(oldTarget.getProductType());
            } else {
                hql += " and t.productType is null ";
            }
            if(StringUtils.isNotEmpty(oldTarget.getProductSubType())){
                hql += " and t.productSubType = ? ";
                args.add(oldTarget.getProductSubType());
            } else {
                hql += " and t.productSubType is null ";
            }
            Target personTarget = baseDao.findFirstEntity(hql, args.toArray(),Target.class);
            if(personTarget!=null){
                //更改人员分解量
                personTarget.setM1(personTarget.getM1()+ts.getM1()*vaildataNull(target.getM1())/100.0-ts.getM1()*oldTarget.getM1()/100.0);
                // Adds the new share and removes the old one. With split 25, old M2 400 and new M2
                // 600, the change is +150 − 100 = +50. A null new month counts as 0.
                personTarget.setM2(personTarget.getM2()+ts.getM2()*vaildataNull(target.getM2())/100.0-ts.getM2()*oldTarget.getM2()/100.0);
                personTarget.setM3(personTarget.getM3()+ts.getM3()*vaildataNull(target.getM3())/100.0-ts.getM3()*oldTarget.getM3()/100.0);
                personTarget.setM4(personTarget.getM4()+ts.getM4()*vaildataNull(target.getM4())/100.0-ts.getM4()*oldTarget.getM4()/100.0);
                personTarget.setM5(personTarget.getM5()+ts.getM5()*vaildataNull(target.getM5())/100.0-ts.getM5()*oldTarget.getM5()/100.0);
                personTarget.setM6(personTarget.getM6()+ts.getM6()*vaildataNull(target.getM6())/100.0-ts.getM6()*oldTarget.getM6()/100.0);
                personTarget.setM7(personTarget.getM7()+ts.getM7()*vaildataNull(target.getM7())/100.0-ts.getM7()*oldTarget.getM7()/100.0);
                personTarget.setM8(personTarget.getM8()+ts.getM8()*vaildataNull(target.getM8())/100.0-ts.getM8()*oldTarget.getM8()/100.0);
                personTarget.setM9(personTarget.getM9()+ts.getM9()*vaildataNull(target.getM9())/100.0-ts.getM9()*oldTarget.getM9()/100.0);
                personTarget.setM10(personTarget.getM10()+ts.getM10()*vaildataNull(target.getM10())/100.0-ts.getM10()*oldTarget.getM10()/100.0);
                personTarget.setM11(personTarget.getM11()+ts.getM11()*vaildataNull(target.getM11())/100.0-ts.getM11()*oldTarget.getM11()/100.0);
                personTarget.setM12(personTarget.getM12()+ts.getM12()*vaildataNull(target.getM12())/100.0-ts.getM12()*oldTarget.getM12()/100.0);
                baseDao.update(personTarget);
            } else {
              if(target!=null){
                // A person with no matching target gets a fresh one holding just the new share.
                insertPersonTarget(target, ts);
              }
            }
       }
    }
    /**
     * 根据员工分解表增加分解到员工头上的目标
     * @param newTarget
     */
    public void addPersonTarget(Target newTarget){
        // Adds a new customer target's split shares to the matching personnel targets and creates
        // any that are missing; personnel targets are skipped.
        if("人员".equals(newTarget.getObjectType())){
            return;
       }
       List<TargetSplit> list = baseDao.findEntity("from TargetSplit t where t.orgId = ? and t.partnerId = ? and year = ? and type = ? ", 
               new Object[]{newTarget.getPartnerId(),newTarget.getObjectId(),String.valueOf(newTarget.getYear()),newTarget.getType()}, TargetSplit.class);
       for(TargetSplit ts : list){
           List<Object> args2 = new ArrayList<Object>();
           args2.add(newTarget.getPartnerId());
           args2.add(newTarget.getYear());
           args2.add(newTarget.getType());
           args2.add(ts.getUserId());
           String hql = "from Target t where t.objectType = '人员' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
           if(StringUtils.isNotEmpty(newTarget.getProductType())){
               hql += " and t.productType = ? ";
               args2.add(newTarget.getProductType());
           } else {
               hql += " and t.productType is null ";
           }
           if(StringUtils.isNotEmpty(newTarget.getProductSubType())){
               hql += " and t.productSubType = ? ";
               args2.add(newTarget.getProductSubType());
           } else {
               hql += " and t.productSubType is null ";
           }
           Target _target = baseDao.findFirstEntity(hql, args2.toArray(),Target.class);
           if(_target!=null){
               //更改人员分解量
               List<Object> args3 = new ArrayList<Object>();
               // Each value is the current month plus split percent × new month / 100; for
               // example, M3 100 + 10 × 800 / 100 = 180.
               args3.add(_target.getM1()+ts.getM1()*vaildataNull(newTarget.getM1())/100.0);
               args3.add(_target.getM2()+ts.getM2()*vaildataNull(newTarget.getM2())/100.0);
               args3.add(_target.getM3()+ts.getM3()*vaildataNull(newTarget.getM3())/100.0);
               args3.add(_target.getM4()+ts.getM4()*vaildataNull(newTarget.getM4())/100.0);
               args3.add(_target.getM5()+ts.getM5()*vaildataNull(newTarget.getM5())/100.0);
               args3.add(_target.getM6()+ts.getM6()*vaildataNull(newTarget.getM6())/100.0);
               args3.add(_target.getM7()+ts.getM7()*vaildataNull(newTarget.getM7())/100.0);
               args3.add(_target.getM8()+ts.getM8()*vaildataNull(newTarget.getM8())/100.0);
               args3.add(_target.getM9()+ts.getM9()*vaildataNull(newTarget.getM9())/100.0);
               args3.add(_target.getM10()+ts.getM10()*vaildataNull(newTarget.getM10())/100.0);
               args3.add(_target.getM11()+ts.getM11()*vaildataNull(newTarget.getM11())/100.0);
               args3.add(_target.getM12()+ts.getM12()*vaildataNull(newTarget.getM12())/100.0);
               // The lookup arguments follow the twelve month values, matching the native WHERE
               // clause. Its product conditions use the same isNotEmpty tests as the HQL above, so
               // optional arguments and placeholders stay in step.
               args3.addAll(args2);
               String usql = " update CX_TARGET set m1 = ? ,m2 = ? ,m3 = ? ,m4 = ? ,m5 = ? ,m6 = ? ,m7 = ? ,m8 = ? ,m9 = ? ,m10 = ?,m11 = ? ,m12 = ?  where OBJECT_TYPE = '人员' and PARTNER_ID = ? and YEAR = ? and TYPE = ? and OBJECT_ID = ? ";
               usql += StringUtils.isNotEmpty(newTarget.getProductType()) ? " and PRODUCT_TYPE = ? " : " and PRODUCT_TYPE is null ";
               usql += StringUtils.isNotEmpty(newTarget.getProductSubType()) ? " and PRODUCT_SUB_TYPE = ? " : " and PRODUCT_SUB_TYPE is null ";
               // The update matches on business keys, not on id, so every personnel row with the
               // same partner, year, type, person and product fields gets the same values.
               baseDao.executeSQL(usql, args3.toArray());
           } else {
               insertPersonTarget(newTarget, ts);
           }
      }
   }
    /**
     * Same delete-then-save flow as update, but months are zero-filled on the entity and persisted
     * through baseDao.update or save instead of native SQL.
     */
    public void updatePersonTarget(List<Target> targetList,String delIds,Employee me){
        String[] ids = delIds.split(",");
        for(String id : ids){
            if(StringUtils.isEmpty(id)){
                continue;
            }
            Object[] args = {id, me.getCurrentPartner().getId()};
            baseDao.executeHQL("delete Target where id= ? and partnerId = ?", args);
        }
        for(Target target : targetList){
            target.fillInitData(me);
            target.setPartnerId(me.getCurrentPartner().getId());
            if(target.getBigareaId()!=null){
                target.setChannelId(Cache.getRegions(target.getBigareaId()).getParentId());
            }
            // Null months become 0.0 before persisting, so later arithmetic that unboxes them, as
            // in deletePersonTarget, finds numbers.
            validataTarget(target);
            if(StringUtils.isNotEmpty(target.getId())){
                baseDao.update(target);
            } else {
                baseDao.save(target);
            }
        }
   }
    
    //空的月份目标置为0
    private void validataTarget(Target target){
        target.setM1(vaildataNull(target.getM1()));
        target.setM2(vaildataNull(target.getM2()));
        target.setM3(vaildataNull(target.getM3()));
        target.setM4(vaildataNull(target.getM4()));
        target.setM5(vaildataNull(target.getM5()));
        target.setM6(vaildataNull(target.getM6()));
        target.setM7(vaildataNull(target.getM7()));
        target.setM8(vaildataNull(target.getM8()));
        target.setM9(vaildataNull(target.getM9()));
        target.setM10(vaildataNull(target.getM10()));
        target.setM11(vaildataNull(target.getM11()));
        target.setM12(vaildataNull(target.getM12()));
    }
    
    /**
     * Writes a header row and then one row per target into a single-sheet workbook, saves it as
     * path + "\\" + name, and sends that file through ExcelUtil.download. Null months print as 0.
     * Errors while writing or sending are only printed, and the method returns true in every case.
     */
    public static boolean excels(List<Target> list,String path,String name,HttpServletResponse response){
        HSSFWorkbook wb = new HSSFWorkbook();
        // 创建一张Excel表单
        HSSFSheet sheet = wb.createSheet(name);
        Row row = sheet.createRow(0);
        // The "八月" + "" concatenation yields one element, so there are 17 headers for columns 0 to
        // 16, matching the 17 cells each data row fills.
        String[] names = {"目标类型","客户助记码","客户","品牌","一月","二月","三月","四月","五月","六月","七月","八月" +
                "","九月","十月","十一月","十二月","单位"};
        for(int i = 0;i<names.length;i++){
            row.createCell(i).setCellValue(names[i]);
        }
        // 创建内容
        for (int i = 0; i < list.size(); i++) {
            row = sheet.createRow(i + 1);
            Target stu = list.get(i);
            row.createCell(0).setCellValue(stu.getTypeName());
            row.createCell(1).setCellValue(stu.getApplyerCode());
            row.createCell(2).setCellValue(stu.getApplyerName());
            row.createCell(3).setCellValue(stu.getBrandName());
            row.createCell(4).setCellValue(vaildataNull(stu.getM1()));
            row.createCell(5).setCellValue(vaildataNull(stu.getM2()));
            row.createCell(6).setCellValue(vaildataNull(stu.getM3()));
            row.createCell(7).setCellValue(vaildataNull(stu.getM4()));
            row.createCell(8).setCellValue(vaildataNull(stu.getM5()));
            row.createCell(9).setCellValue(vaildataNull(stu.getM6()));
            row.createCell(10).setCellValue(vaildataNull(stu.getM7()));
            row.createCell(11).setCellValue(vaildataNull(stu.getM8()));
            row.createCell(12).setCellValue(vaildataNull(stu.getM9()));
            row.createCell(13).setCellValue(vaildataNull(stu.getM10()));
            row.createCell(14).setCellValue(vaildataNull(stu.getM11()));
            row.createCell(15).setCellValue(vaildataNull(stu.getM12()));
            row.createCell(16).setCellValue(stu.getUnit());
        }
        // 创建一个文件 把wb写入到文件输出流中  
        try {
            // The sheet and the file both take name; the path is joined to it with a backslash.
            FileOutputStream fout = new FileOutputStream(path+"\\"+name);
            wb.write(fout);
            fout.close();
            ExcelUtil.download(path+"\\"+name, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * Person variant of excels. The headers are type, year, person, twelve months and unit, and
     * every cell, months included, is written as a string.
     */
    public static boolean excelsPerson(List<Target> list,String path,String name,HttpServletResponse response){
        HSSFWorkbook wb = new HSSFWorkbook();
        // 创建一张Excel表单
        HSSFSheet sheet = wb.createSheet(name);
        Row row = sheet.createRow(0);
        String[] names = {"目标类型","年份","人员","一月","二月","三月","四月","五月","六月","七月","八月" +
                "","九月","十月","十一月","十二月","单位"};
        for(int i = 0;i<names.length;i++){
            row.createCell(i).setCellValue(names[i]);
        }
        // 创建内容
        for (int i = 0; i < list.size(); i++) {
            row = sheet.createRow(i + 1);
            Target stu = list.get(i);
            // There are 16 strings, one per header. String.valueOf turns a null year or unit into
            // the text "null".
            String[] vals = {stu.getTypeName(),String.valueOf(stu.getYear()),stu.getObjectName(),String.valueOf(vaildataNull(stu.getM1())),String.valueOf(vaildataNull(stu.getM2())),String.valueOf(vaildataNull(stu.getM3())),
                    String.valueOf(vaildataNull(stu.getM4())),String.valueOf(vaildataNull(stu.getM5())),String.valueOf(vaildataNull(stu.getM6())),String.valueOf(vaildataNull(stu.getM7())),
                    String.valueOf(vaildataNull(stu.getM8())),String.valueOf(vaildataNull(stu.getM9())),String.valueOf(vaildataNull(stu.getM10())),String.valueOf(vaildataNull(stu.getM11())),String.valueOf(vaildataNull(stu.getM12())),String.valueOf(stu.getUnit())};
            for(int j=0;j<vals.length;j++){
                row.createCell(j).setCellValue(vals[j]);
            }
            
            }
        // 创建一个文件 把wb写入到文件输出流中  
        try {
            FileOutputStream fout = new FileOutputStream(path+"\\"+name);
            wb.write(fout);  
            fout.close();
            ExcelUtil.download(path+"\\"+name, response);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return true;
    }
    
    
    /**
     * Writes only a two-row header. Seven key columns are merged down rows 0–1, then 19 period
     * titles are each merged across three columns, with their three sub-headers in row 1. The
     * sheet is named after today's date in yyyyMMdd form plus ".xls".
     */
    public static boolean exportCustomer(List<TargetWrap> list,String path,String name,HttpServletResponse response){
        HSSFWorkbook wb = new HSSFWorkbook();
        // 创建一张Excel表单
        HSSFSheet sheet = wb.createSheet(DateUtils.getCurrentDate("yyyyMMdd")+".xls");
        HSSFCellStyle style = wb.createCellStyle();  
        style.setVerticalAlignment(VerticalAlignment.CENTER);  
        style.setAlignment(HorizontalAlignment.CENTER);  
        Row row = sheet.createRow(0);
        Row row2 = sheet.createRow(1);
        String[] name1 = {"目标类型","单位","年份","渠道","大区","区域","客户"};
        String[] name2 = {"一月","二月","三月","第一季度","四月","五月","六月","第二季度","前半年","七月","八月",
                "九月","第三季度","十月","十一月","十二月","第四季度","后半年","全年"};
        String[] name3 = {"目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率",
                "目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率",
                "去年完成率","今年完成率","增长率",
                "目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率",
                "目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率",
                "去年完成率","今年完成率","增长率",
                "目标","实际","完成率"};
        for(int i = 0;i<name1.length;i++){
            // Merges rows 0–1 in column i so each key title fills both header rows.
            sheet.addMergedRegion(new CellRangeAddress(0,1,i,(short)i));  
            HSSFCell cell = (HSSFCell) row.createCell((short) i);
            cell.setCellValue(name1[i]);
            cell.setCellStyle(style);
        }
        int ce = name1.length;
        for(int i = 0;i<name2.length;i++){
            // Period i spans columns 7 + 3i to 9 + 3i: "一月" covers 7–9 and the last title, "全年",
            // covers 61–63.
            sheet.addMergedRegion(new CellRangeAddress(0,0,ce+i*3,(short)ce+i*3+2));
            HSSFCell cell = (HSSFCell) row.createCell((short)(ce+i*3));
            cell.setCellValue(name2[i]);
            cell.setCellStyle(style);
        }
        for(int i = 0;i<name3.length;i++){
            // name3 has 57 entries, 19 × 3, filling columns 7 to 63 of row 1 under the merged
            // period titles.
            HSSFCell s1 = (HSSFCell) row2.createCell((short)(ce)+i);
            s1.setCellValue(name3[i]);
            s1.setCellStyle(style);
        }
    try {
        FileOutputStream fout = new FileOutputStream(path+"\\"+name);
        wb.write(fout);  
        fout.close();
        ExcelUtil.download(path+"\\"+name, response);
    } catch (Exception e) {
        e.printStackTrace();
    } 
        
    return true;
    }
    
    /**
     * Inserts a personnel target for the split's user that holds split percent × customer month /
     * 100 for each month, for example 30 × 900 / 100 = 270. The 25 arguments follow the column
     * list in order. ROW_ID is a new UUIDUtils id, and a null channel, big area or area is stored
     * as a single space.
     */
    private void insertPersonTarget(Target newTarget, TargetSplit ts){
        List<Object> args = new ArrayList<Object>();
        args.add(newTarget.getPartnerId());
        args.add(newTarget.getYear());
        args.add(newTarget.getType());
        args.add(ts.getUserId());
        args.add(ts.getM1()*vaildataNull(newTarget.getM1())/100.0);
        args.add(ts.getM2()*vaildataNull(newTarget.getM2())/100.0);
        args.add(ts.getM3()*vaildataNull(newTarget.getM3())/100.0);
        args.add(ts.getM4()*vaildataNull(newTarget.getM4())/100.0);
        args.add(ts.getM5()*vaildataNull(newTarget.getM5())/100.0);
        args.add(ts.getM6()*vaildataNull(newTarget.getM6())/100.0);
        args.add(ts.getM7()*vaildataNull(newTarget.getM7())/100.0);
        args.add(ts.getM8()*vaildataNull(newTarget.getM8())/100.0);
        args.add(ts.getM9()*vaildataNull(newTarget.getM9())/100.0);
        args.add(ts.getM10()*vaildataNull(newTarget.getM10())/100.0);
        args.add(ts.getM11()*vaildataNull(newTarget.getM11())/100.0);
        args.add(ts.getM12()*vaildataNull(newTarget.getM12())/100.0);
        args.add("人员");
        args.add(UUIDUtils.getId());
        args.add("0-2");
        args.add(new Date());
        args.add("0-2");
        args.add(new Date());
        args.add(newTarget.getChannelId()==null ? " " : newTarget.getChannelId());
        args.add(newTarget.getBigareaId()==null ? " " : newTarget.getBigareaId());
        args.add(newTarget.getAreaId()==null ? " " : newTarget.getAreaId());
        baseDao.executeSQL(" insert into CX_TARGET (PARTNER_ID,year,type,OBJECT_ID,M1,M2,M3,M4,M5,M6,M7,M8,M9,M10,M11,M12,OBJECT_TYPE,ROW_ID,CREATED_BY,CREATED,LAST_UPD_BY,LAST_UPD,CHANNEL_ID,BIGAREA_ID,AREA_ID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", args.toArray());
    }
    
    /**
     * Returns 0.0 for null and the value otherwise; it is used wherever a month may be unset
     * before arithmetic or output.
     */
    private static Double vaildataNull(Double db){
       if(db == null){
           db = 0.0;
       }
       return db;
    }
    
    /**
     * Same query as queryTargetByCustomer, returning only the page's rows.
     */
    public List<Target> queryAllTargetByCustomer(TargetCondition condition, Employee emp, int pageNo, int rowsize){
        
        StringBuffer hql = new StringBuffer();
        hql.append("select t from Target t,Customer c where t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");
        List<Object> args = new ArrayList<Object>();
        args.add(emp.getCurrentPartner().getId());
        String regions = personnelService.getFRegionsByUserId(emp.getId());
        hql.append(" and ( t.areaId in  (");
        hql.append(regions);
        hql.append(" )");
        hql.append("or t.bigareaId in(");
        hql.append(regions);
        hql.append(") )");
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        if(StringUtils.isNotEmpty(condition.getObjectId())){
            hql.append(" and t.objectId = ? ");
            args.add(condition.getObjectId());
        }
        if(StringUtils.isNotEmpty(condition.getChannelType())){
            hql.append(" and c.partnerChnlType = ? ");
            args.add(condition.getChannelType());
        }
        if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getAreaCode())){
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getCustomerName())){
            hql.append(" and c.applyerName like ? ");
            args.add("%"+condition.getCustomerName()+"%");
        }
        Page page = baseDao.search(hql.toString(), args.toArray(),rowsize,pageNo);
        return page.getList();
        
    }
    
    /**
     * Same query as queryTargetDataByCustomer, including the partner-flag choice of applyerId or
     * supplierId, returning only the page's rows.
     */
    public List<TargetData> queryAllTargetDataByCustomer(TargetCondition condition, Employee emp,int pageNo,int rowsize){
        StringBuffer hql = new StringBuffer();
        hql.append("select t from TargetData t,Partner p,Customer c where t.userId is null and p.id = t.supplierId and c.supplierId = t.supplierId and c.applyerId = t.applyerId ");
        List<Object> args = new ArrayList<Object>();
        String regions = personnelService.getFRegionsByUserId(emp.getId());
        hql.append(" and ( t.areaId in  (");
        hql.append(regions);
        hql.append(" )");
        hql.append("or t.bigareaId in(");
        hql.append(regions);
        hql.append(") )");
        if(condition.isPartner()){
            hql.append(" and t.applyerId = ? ");
        } else {
            hql.append(" and t.supplierId = ? ");
        }
        args.add(emp.getCurrentPartner().getId());
        if(StringUtils.isNotEmpty(condition.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(condition.getTargetType());
        }
        if(StringUtils.isNotEmpty(condition.getYear())){
            hql.append(" and t.year = ? ");
            args.add(Long.valueOf(condition.getYear()));
        }
        if(StringUtils.isNotEmpty(condition.getObjectId())){
            hql.append(" and t.userId = ? ");
            args.add(condition.getObjectId());
        }
        if(StringUtils.isNotEmpty(condition.getChannelType())){
            hql.append(" and c.partnerChnlType = ? ");
            args.add(condition.getChannelType());
        }
        if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getAreaCode())){
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getCustomerName())){
            hql.append(" and c.applyerName like ? ");
            args.add("%"+condition.getCustomerName()+"%");
        }
        Page page = baseDao.search(hql.toString(), args.toArray(),rowsize,pageNo);
        return page.getList();
    }

    /**
     * Returns paged EmployeeMatchCustomer rows of the current organization, optionally for one
     * customer, ordered by customer id. The page size falls back to Constant.DEFAULT_ROWS.
     */
    public Page getCustomerTargetPage(EmployeeMatchCustomerCondition con ,Employee em){
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from EmployeeMatchCustomer emp where emp.orgId = ? ");
        args.add(em.getCurrentPartner().getOrganizationid());
        if(Beans.isNotEmpty(con.getCustomerId())){
            hql.append(" and emp.customerId = ? ");
            args.add(con.getCustomerId());
        }
        hql.append(" order by emp.customerId");
        Page page = baseDao.search(hql.toString(), args.toArray(), con.getPageSize()==null ? Constant.DEFAULT_ROWS : con.getPageSize(), con.getPageno());
        return page;
    }
    
    /**
     * Validates imported customer-to-person rows and, when nothing fails, replaces the
     * organization's CustomerMatchPerson hierarchy with them. Each row may name a salesman (level
     * "1"), city manager ("2"), area manager ("3") and big-area manager ("4"). Each named person
     * becomes a record for that customer whose parentNo points to the next named level above. The
     * returned list holds one message per problem and is empty on success.
     */
    public List<String> saveBatch(List<EmployeeMatchCustomer> emcList , Employee em){
        Map<String,CustomerMatchPerson>  personMap = new HashMap<String,CustomerMatchPerson>();
        List<String> messages = new ArrayList<String>();
        List<CustomerMatchPerson> list = new ArrayList<CustomerMatchPerson>();
        // i is the 1-based row number shown in the messages.
        int i = 0;
        for(EmployeeMatchCustomer emp : emcList){
            i++;
            CustomerMatchPerson salePerson = new CustomerMatchPerson();
            CustomerMatchPerson cityPerson = new CustomerMatchPerson();
            CustomerMatchPerson areaPerson = new CustomerMatchPerson();
            CustomerMatchPerson bigAreaPerson = new CustomerMatchPerson();
              salePerson.setOrgId(em.getCurrentPartner().getOrganizationid());
              salePerson.setCustomerId(emp.getCustomerId());
              salePerson.setCustomerNo(emp.getCustomerNo());
              salePerson.setCustomerName(emp.getCustomerName());
              cityPerson.setOrgId(em.getCurrentPartner().getOrganizationid());
              cityPerson.setCustomerId(emp.getCustomerId());
              cityPerson.setCustomerNo(emp.getCustomerNo());
              cityPerson.setCustomerName(emp.getCustomerName());
              areaPerson.setOrgId(em.getCurrentPartner().getOrganizationid());
              areaPerson.setCustomerId(emp.getCustomerId());
              areaPerson.setCustomerNo(emp.getCustomerNo());
              areaPerson.setCustomerName(emp.getCustomerName());
              bigAreaPerson.setOrgId(em.getCurrentPartner().getOrganizationid());
              bigAreaPerson.setCustomerId(emp.getCustomerId());
              bigAreaPerson.setCustomerNo(emp.getCustomerNo());
              bigAreaPerson.setCustomerName(emp.getCustomerName());
              // Name and number must both be present or both absent; one without the other adds a
              // message.
              if(Beans.isNotEmpty(emp.getSalemanName())&&Beans.isNotEmpty(emp.getSalemanNo())){
                  // personMap remembers each person number accepted so far in this batch. A number
                  // seen before is rejected when its earlier level differs or, at the same level,
                  // when its name differs. The same person at the same level on another row is
                  // accepted again for that row's customer.
                  if(Beans.isNotEmpty(personMap.get(emp.getSalemanNo())) && !"1".equals(personMap.get(emp.getSalemanNo()).getLevel())  ){
                      messages.add("第"+i+"行数据中业务人员"+emp.getSalemanName()+"不能同时担任多个职位");
                  } else if(Beans.isNotEmpty(personMap.get(emp.getSalemanNo())) &&!personMap.get(emp.getSalemanNo()).getPersonName().equals(emp.getSalemanName()) ){
                      messages.add("第"+i+"行数据中业务人员"+emp.getSalemanName()+"的编号"+emp.getSalemanNo()+"已被使用");
                  } else {
                      salePerson.setPersonName(emp.getSalemanName());
                      salePerson.setPersonNo(emp.getSalemanNo());
                      salePerson.setLevel("1");
                      list.add(salePerson);
                      personMap.put(salePerson.getPersonNo(), salePerson);
                  }
              }else if(Beans.isEmpty(emp.getSalemanName())&&Beans.isNotEmpty(emp.getSalemanNo())){
                  messages.add("第"+i+"行数据中业务人员的姓名不能为空");
              } else if(Beans.isNotEmpty(emp.getSalemanName())&&Beans.isEmpty(emp.getSalemanNo())){
                  messages.add("第"+i+"行数据中业务人员的编号不能为空");
              }
              if(Beans.isNotEmpty(emp.getCityManagerName())&&Beans.isNotEmpty(emp.getCityManagerNo())){
                  if(Beans.isNotEmpty(personMap.get(emp.getCityManagerNo())) && !"2".equals(personMap.get(emp.getCityManagerNo()).getLevel())  ){
                      messages.add("第"+i+"行数据中城市经理"+emp.getCityManagerName()+"不能同时担任多个职位");
                  } else if(Beans.isNotEmpty(personMap.get(emp.getCityManagerNo())) &&!personMap.get(emp.getCityManagerNo()).getPersonName().equals(emp.getCityManagerName()) ){
                      messages.add("第"+i+"行数据中城市经理"+emp.getCityManagerName()+"的编号"+emp.getCityManagerNo()+"已被使用");
                  } else {
                      cityPerson.setPersonName(emp.getCityManagerName());
                      cityPerson.setPersonNo(emp.getCityManagerNo());
                      cityPerson.setLevel("2");
                      list.add(cityPerson);
                      personMap.put(cityPerson.getPersonNo(), cityPerson);
                      // The salesman reports to the city manager when one is accepted.
                      salePerson.setParentNo(emp.getCityManagerNo());
                  }
              }else if(Beans.isEmpty(emp.getCityManagerName())&&Beans.isNotEmpty(emp.getCityManagerNo())){
                  messages.add("第"+i+"行数据中城市经理的姓名不能为空");
              } else if(Beans.isNotEmpty(emp.getCityManagerName())&&Beans.isEmpty(emp.getCityManagerNo())){
                  messages.add("第"+i+"行数据中城市经理的编号不能为空");
              }
              if(Beans.isNotEmpty(emp.getAreaManagerName())&&Beans.isNotEmpty(emp.getAreaManagerNo())){
                  if(Beans.isNotEmpty(personMap.get(emp.getAreaManagerNo())) && !"3".equals(personMap.get(emp.getAreaManagerNo()).getLevel())  ){
                      messages.add("第"+i+"行数据中区域经理"+emp.getAreaManagerName()+"不能同时担任多个职位");
                  } else if(Beans.isNotEmpty(personMap.get(emp.getAreaManagerNo())) &&!personMap.get(emp.getAreaManagerNo()).getPersonName().equals(emp.getAreaManagerName()) ){
                      messages.add("第"+i+"行数据中区域经理"+emp.getAreaManagerName()+"的编号"+emp.getAreaManagerNo()+"已被使用");
                  } else {
                      areaPerson.setPersonName(emp.getAreaManagerName());
                      areaPerson.setPersonNo(emp.getAreaManagerNo());
                      areaPerson.setLevel("3");
                      list.add(areaPerson);
                      personMap.put(areaPerson.getPersonNo(), areaPerson);
                      // The area manager becomes the parent of the city manager when the row names
                      // one, otherwise of the salesman.
                      if(!Beans.isEmpty(emp.getCityManagerName())&&!Beans.isEmpty(emp.getCityManagerNo()) ){
                          cityPerson.setParentNo(emp.getAreaManagerNo());
                      } else {
                          salePerson.setParentNo(emp.getAreaManagerNo());
                      }
                  }
              }else if(Beans.isEmpty(emp.getAreaManagerName())&&Beans.isNotEmpty(emp.getAreaManagerNo())){
                  messages.add("第"+i+"行数据中区域经理的姓名不能为空");
              } else if(Beans.isNotEmpty(emp.getAreaManagerName())&&Beans.isEmpty(emp.getAreaManagerNo())){
                  messages.add("第"+i+"行数据中区域经理的编号不能为空");
              }
              if(Beans.isNotEmpty(emp.getBigAreaManagerName())&&Beans.isNotEmpty(emp.getBigAreaManagerNo())){
                  if(Beans.isNotEmpty(personMap.get(emp.getBigAreaManagerNo())) && !"4".equals(personMap.get(emp.getBigAreaManagerNo()).getLevel())  ){
                      messages.add("第"+i+"行数据中大区经理"+emp.getBigAreaManagerName()+"不能同时担任多个职位");
                      // continue only skips to the next row; the message already recorded still
                      // blocks the save at the end.
                      continue;
                  } else if(Beans.isNotEmpty(personMap.get(emp.getBigAreaManagerNo())) &&!personMap.get(emp.getBigAreaManagerNo()).getPersonName().equals(emp.getBigAreaManagerName()) ){
                      messages.add("第"+i+"行数据中大区经理"+emp.getBigAreaManagerName()+"的编号"+emp.getBigAreaManagerNo()+"已被使用");
                      continue;
                  }
                  bigAreaPerson.setPersonName(emp.getBigAreaManagerName());
                  bigAreaPerson.setPersonNo(emp.getBigAreaManagerNo());
                  bigAreaPerson.setLevel("4");
                  list.add(bigAreaPerson);
                  personMap.put(bigAreaPerson.getPersonNo(), bigAreaPerson);
                  // The big-area manager is the parent of the nearest named level below: the area
                  // manager, otherwise the city manager, otherwise the salesman.
                  if(!Beans.isEmpty(emp.getAreaManagerName())&&!Beans.isEmpty(emp.getAreaManagerNo()) ){
                      areaPerson.setParentNo(emp.getBigAreaManagerNo());
                  } else if(!Beans.isEmpty(emp.getCityManagerName())&&!Beans.isEmpty(emp.getCityManagerNo())) {
                      cityPerson.setParentNo(emp.getBigAreaManagerNo());
                  } else {
                      salePerson.setParentNo(emp.getBigAreaManagerNo());
                  }
              }else if(Beans.isEmpty(emp.getBigAreaManagerName())&&Beans.isNotEmpty(emp.getBigAreaManagerNo())){
                  messages.add("第"+i+"行数据中大区经理的姓名不能为空");
                  continue;
              } else if(Beans.isNotEmpty(emp.getBigAreaManagerName())&&Beans.isEmpty(emp.getBigAreaManagerNo())){
                  messages.add("第"+i+"行数据中大区经理的编号不能为空");
                  continue;
              }
        }
            // Nothing is written unless every row passed. In that case the organization's existing
            // hierarchy is deleted before the new records go in.
            if(messages.size()==0){
                String orgId = em.getCurrentPartner().getOrganizationid();
                //清空数据
                baseDao.executeHQL(" delete CustomerMatchPerson where orgId = ? ", new Object[]{orgId});
                for(CustomerMatchPerson c : list){
                    StringBuilder hql = new StringBuilder();
                    List<Object> args = new ArrayList<Object>();
                    hql.append(" from CustomerMatchPerson c where c.orgId = ? ");
                    args.add(c.getOrgId());
                    hql.append(" and c.customerId = ? ");
                    args.add(c.getCustomerId());
                    hql.append(" and c.personNo = ? ");
                    args.add(c.getPersonNo());
                    // Records for the same organization, customer and person number are updated in
                    // place instead of being saved a second time.
                    CustomerMatchPerson cmp = baseDao.findFirstEntity(hql.toString(), args.toArray(), CustomerMatchPerson.class);
                    if(Beans.isEmpty(cmp)){
                        baseDao.save(c);
                    } else {
                        cmp.setCustomerNo(c.getCustomerNo());
                        cmp.setCustomerName(c.getCustomerName());
                        cmp.setPersonName(c.getPersonName());
                        cmp.setParentNo(c.getParentNo());
                        cmp.setLevel(c.getLevel());
                        baseDao.update(cmp);
                    }
                }
            }
            return messages;
    }
    
    /**
     * 查询目标时调用
     * @param con
     * @param em
     * @return
     */
    public Page getTargetByNewPersonForPage(TargetCondition con ,Employee em){
        //查询属于人员所有的目标
        StringBuilder hql = new StringBuilder();
        // Native SQL sums the twelve months of every customer target per matched person number and
        // name, type and year, with optional year and type filters, grouped and ordered by those
        // four columns. Each customer's target is counted in full for every person matched to it,
        // without split percentages.
        List<Object> args = new ArrayList<Object>();
        hql.append(" select p.person_no,p.person_name,c.type,c.year,");
        hql.append("sum(c.m1),sum(c.m2),sum(c.m3),sum(c.m4),sum(c.m5),sum(c.m6),sum(c.m7),sum(c.m8),sum(c.m9),sum(c.m10),sum(c.m11),sum(c.m12) ");
        hql.append("from cx_target c ,cx_customer_match_person p ");
        // Joins on customer id only, so every CustomerMatchPerson row of the customer, managers
        // included, gets that customer's target.
        hql.append(" where c.object_id = p.customer_id and c.object_type = '客户' and p.org_id = ?  ");
        args.add(em.getCurrentPartner().getOrganizationid());
        if(Beans.isNotEmpty(con.getYear())){
            hql.append(" and c.year = ?");
            args.add(con.getYear());
        }
        if(Beans.isNotEmpty(con.getTargetType())){
            hql.append(" and c.type = ?");
            args.add(con.getTargetType());
        }
        hql.append(" group by p.person_no,p.person_name,c.type,c.year order by p.person_no,p.person_name,c.type,c.year ");
        // The page size falls back to Constant.DEFAULT_ROWS; rows come back as Object arrays in
        // select order.
        Page page = baseDao.searchBySql(hql.toString(),args.toArray(), con.getRowsize() == null ? Constant.DEFAULT_ROWS : con.getRowsize(), con.getPageno() ,Object.class);
        List<Object> list = page.getList();
        List<Target> targets = new ArrayList<Target>();
        for(Object object : list){
            Object[] obj = (Object[]) object;
            Target target = new Target();
            // Columns 0 to 3 are person number, name, type and year; columns 4 to 15 are the month
            // sums M1 to M12.
            target.setObjectId(String.valueOf(obj[0]));
            target.setObjectName(String.valueOf(obj[1]));
            target.setType(String.valueOf(obj[2]));
            // partnerId is set to the organization id of the current partner, not to a partner id.
            target.setPartnerId(em.getCurrentPartner().getOrganizationid());
            target.setYear(Long.valueOf(String.valueOf(obj[3])));
            // Values go through String.valueOf and then Double.valueOf, so a null sum would arrive
            // as "null" and throw NumberFormatException.
            target.setM1(Double.valueOf(String.valueOf(obj[4])));
            target.setM2(Double.valueOf(String.valueOf(obj[5])));
            target.setM3(Double.valueOf(String.valueOf(obj[6])));
            target.setM4(Double.valueOf(String.valueOf(obj[7])));
            target.setM5(Double.valueOf(String.valueOf(obj[8])));
            target.setM6(Double.valueOf(String.valueOf(obj[9])));
            target.setM7(Double.valueOf(String.valueOf(obj[10])));
            target.setM8(Double.valueOf(String.valueOf(obj[11])));
            target.setM9(Double.valueOf(String.valueOf(obj[12])));
            target.setM10(Double.valueOf(String.valueOf(obj[13])));
            target.setM11(Double.valueOf(String.valueOf(obj[14])));
            target.setM12(Double.valueOf(String.valueOf(obj[15])));
            targets.add(target);
        }
        page.setList(targets);
        return page;
    }
    
    /**
     * Computes per-person targets from customer targets in memory and returns either a Page or the
     * full list, depending on clazz. For each customer target of the year (and type, if given) it
     * finds the customer's leaf CustomerMatchPerson records, rebuilds each chain up to the
     * big-area manager, and credits every person on the chain. The first time a person number and
     * type appear, a new Target copied from the customer target is scaled by the split. Later hits
     * add the split share or, when there is no split, the full months.
     */
    @SuppressWarnings("unchecked")
    public <T>T getTargetByNewPerson(TargetCondition con ,Employee em,Class<T> clazz){
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        // The query has no partner filter; the employee only supplies the organization id used to
        // match persons and splits.
        hql.append(" from Target t where t.year = ? and t.objectType = '客户' ");
        args.add(Long.valueOf(con.getYear()));
        if(Beans.isNotEmpty(con.getTargetType())){
            hql.append(" and t.type = ? ");
            args.add(con.getTargetType());
        }
        List<Target> customers = baseDao.findEntity(hql.toString(),args.toArray(),Target.class);
        Map<String,Target> persons = new HashMap<String,Target>();
        for(Target t : customers){
            List<CustomerMatchPerson> cmps = getCustomerMatchPersonList(t.getObjectId(),em);
            for(CustomerMatchPerson c : cmps){
                // The split is looked up for the leaf person only and applied to every person on
                // that chain for this customer.
                TargetSplit ts = getTargetSplit(c,em,t.getYear(),t.getType());
                EmployeeMatchCustomer emp = new EmployeeMatchCustomer();
                setEmployeeMatchCustomer(emp,c);
                // persons is keyed by person number plus type, so "S001" and "A" give "S001A". The
                // year is fixed by the query, so it is not part of the key.
                if(Beans.isNotEmpty(emp.getSalemanNo()) && Beans.isEmpty(persons.get(new StringBuilder(emp.getSalemanNo()).append(t.getType()).toString()))){
                    Target target = new Target();
                    Beans.copy(target, t);
                    target.setObjectId(emp.getSalemanNo());
                    target.setObjectName(emp.getSalemanName());
                    if(Beans.isNotEmpty(ts)){
                        // On the first hit the copy's months become customer month × split percent
                        // / 100, for example 400 × 25 / 100 = 100. Without a split the copy keeps
                        // the customer's full months.
                        setMonthQuantity(target,ts);
                        
                    }
                    persons.put(new StringBuilder(target.getObjectId()).append(t.getType()).toString(), target);
                } else if(Beans.isNotEmpty(emp.getSalemanNo()) && Beans.isNotEmpty(persons.get(new StringBuilder(emp.getSalemanNo()).append(t.getType()).toString()))){
                    //累加  计算
                    Target target = persons.get(new StringBuilder(emp.getSalemanNo()).append(t.getType()).toString());
                    // On later hits this customer's share is added to the running total: the
                    // split-scaled months when a split exists, otherwise the full months.
                    if(Beans.isNotEmpty(ts)){
                        calculate(t,ts,target);
                    } else {
                        add(t,target);
                    }
                }
                
                if(Beans.isNotEmpty(emp.getCityManagerNo()) && Beans.isEmpty(persons.get(new StringBuilder(emp.getCityManagerNo()).append(t.getType()).toString()))){
                    Target target = new Target();
                    Beans.copy(target, t);
                    target.setObjectId(emp.getCityManagerNo());
                    target.setObjectName(emp.getCityManagerName());
                    if(Beans.isNotEmpty(ts)){
                        setMonthQuantity(target,ts);
                    }
                    persons.put(new StringBuilder(target.getObjectId()).append(t.getType()).toString(), target);
                } else if(Beans.isNotEmpty(emp.getCityManagerNo()) && Beans.isNotEmpty(persons.get(new StringBuilder(emp.getCityManagerNo()).append(t.getType()).toString()))){
                    //累加  计算
                    Target target = persons.get(new StringBuilder(emp.getCityManagerNo()).append(t.getType()).toString());
                    if(Beans.isNotEmpty(ts)){
                        calculate(t,ts,target);
                    } else {
                        add(t,target);
                    }
                }
                
                if(Beans.isNotEmpty(emp.getAreaManagerNo()) && Beans.isEmpty(persons.get(new StringBuilder(emp.getAreaManagerNo()).append(t.getType()).toString()))){
                    Target target = new Target();
                    Beans.copy(target, t);
                    target.setObjectId(emp.getAreaManagerNo());
                    target.setObjectName(emp.getAreaManagerName());
                    if(Beans.isNotEmpty(ts)){
                        setMonthQuantity(target,ts);
                    }
                    persons.put(new StringBuilder(target.getObjectId()).append(t.getType()).toString(), target);
                } else if(Beans.isNotEmpty(emp.getAreaManagerNo()) && Beans.isNotEmpty(persons.get(new StringBuilder(emp.getAreaManagerNo()).append(t.getType()).toString()))){
                    //累加   计算
                    Target target = persons.get(new StringBuilder(emp.getAreaManagerNo()).append(t.getType()).toString());
                    if(Beans.isNotEmpty(ts)){
                        calculate(t,ts,target);
                    } else {
                        add(t,target);
                    }
                }
                
                if(Beans.isNotEmpty(emp.getBigAreaManagerNo()) && Beans.isEmpty(persons.get(new StringBuilder(emp.getBigAreaManagerNo()).append(t.getType()).toString()))){
                    Target target = new Target();
                    Beans.copy(target, t);
                    target.setObjectId(emp.getBigAreaManagerNo());
                    target.setObjectName(emp.getBigAreaManagerName());
                    if(Beans.isNotEmpty(ts)){
                        setMonthQuantity(target,ts);
                    }
                    persons.put(new StringBuilder(target.getObjectId()).append(t.getType()).toString(), target);
                } else if(Beans.isNotEmpty(emp.getBigAreaManagerNo()) && Beans.isNotEmpty(persons.get(new StringBuilder(emp.getBigAreaManagerNo()).append(t.getType()).toString()))){
                    //累加 计算
                    Target target = persons.get(new StringBuilder(emp.getBigAreaManagerNo()).append(t.getType()).toString());
                    if(Beans.isNotEmpty(ts)){
                        calculate(t,ts,target);
                    } else {
                        add(t,target);
                    }
                }
            }
        }
        List<Target> newTargets = new ArrayList<Target>();
        // HashMap iteration order does not matter here because the sort that follows fixes the
        // order.
        for(String no : persons.keySet()){
            newTargets.add(persons.get(no));
        }
        // 按人员编号排序
        Collections.sort(newTargets,new Comparator<Target>(){
           public int compare(Target t1,Target t2){
               // Natural String order on person number, so "S10" sorts before "S9".
               return t1.getObjectId().compareTo(t2.getObjectId());
           }
        });
        T t= null;
        // For Page, slices the sorted list by page number and size. Page 2 of size 10 over 25
        // results takes indexes 10 to 19, and page 3 takes 20 to 24. Page 4 gives first 30 and
        // last 25, so the page is empty. The Page records the full result count.
        if(clazz==Page.class){
             List<Target> pagelist = new ArrayList<Target>();
             int first = (con.getPageno()-1)*(con.getPageSize()==null? Constant.DEFAULT_ROWS  : con.getPageSize());
             int last = ((con.getPageno())*(con.getPageSize()==null? Constant.DEFAULT_ROWS  : con.getPageSize())>newTargets.size()) ? newTargets.size() : (con.getPageno())*(con.getPageSize()==null ? Constant.DEFAULT_ROWS : con.getPageSize());
              for(int i =first;i<last;i++){
                  pagelist.add(newTargets.get(i));
              }
              Page page = new Page(pagelist, con.getPageno(),con.getPageSize()==null ? Constant.DEFAULT_ROWS : con.getPageSize(),newTargets.size());
              t = (T) page;
        } else {
            // Any other clazz gets the whole sorted List cast to T. The cast is unchecked, so
            // clazz must match the type the caller expects.
            t = (T) newTargets;
        }
        return t;
    }
    
    /**
     * Finds the split for one person and customer: orgId is the current organization, userId the
     * person number, partnerId the customer id, and the year is passed as a string. Callers test
     * the result with Beans.isNotEmpty before using it.
     */
    public TargetSplit getTargetSplit(CustomerMatchPerson c,Employee em ,Long year,String type){
        String s = " from TargetSplit where orgId = ? and userId = ? and partnerId = ? and year = ? and type = ? ";
        return baseDao.findFirstEntity(s, new Object[]{
                em.getCurrentPartner().getOrganizationid(),c.getPersonNo(),c.getCustomerId(),String.valueOf(year),type}, TargetSplit.class);
    }
    
    
    /**
     * Returns the customer's CustomerMatchPerson records in the current organization whose person
     * number is nobody's parentNo, which is the lowest level present for that customer. The
     * subquery checks parent links across all rows of the table.
     */
    public List<CustomerMatchPerson> getCustomerMatchPersonList(String objectId ,Employee em){
        //根据客户编号查询customermatchperson表
       StringBuilder hql = new StringBuilder();
       List<Object> args = new ArrayList<Object>();
       hql.append(" from CustomerMatchPerson c where c.orgId = ? and customerId = ? and  not exists(select 1 from CustomerMatchPerson m where c.personNo = m.parentNo )");
       args.add(em.getCurrentPartner().getOrganizationid());
       args.add(objectId);
       List<CustomerMatchPerson> list = baseDao.findEntity(hql.toString(),args.toArray(),CustomerMatchPerson.class);
       return list;
    }
    
    /**
     * Scales the copied months in place to month × split / 100. The months are unboxed, so they
     * must be non-null.
     */
    private void setMonthQuantity(Target saleTarget,TargetSplit ts){
        saleTarget.setM1(saleTarget.getM1()*ts.getM1()/100);
        saleTarget.setM2(saleTarget.getM2()*ts.getM2()/100);
        saleTarget.setM3(saleTarget.getM3()*ts.getM3()/100);
        saleTarget.setM4(saleTarget.getM4()*ts.getM4()/100);
        saleTarget.setM5(saleTarget.getM5()*ts.getM5()/100);
        saleTarget.setM6(saleTarget.getM6()*ts.getM6()/100);
        saleTarget.setM7(saleTarget.getM7()*ts.getM7()/100);
        saleTarget.setM8(saleTarget.getM8()*ts.getM8()/100);
        saleTarget.setM9(saleTarget.getM9()*ts.getM9()/100);
        saleTarget.setM10(saleTarget.getM10()*ts.getM10()/100);
        saleTarget.setM11(saleTarget.getM11()*ts.getM11()/100);
        saleTarget.setM12(saleTarget.getM12()*ts.getM12()/100);
    }
    
    /**
     * Adds the split share of each customer month to the running person total.
     */
    private void calculate(Target t,TargetSplit ts,Target saleTarget){
        saleTarget.setM1(t.getM1()*ts.getM1()/100 + saleTarget.getM1());
        saleTarget.setM2(t.getM2()*ts.getM2()/100 + saleTarget.getM2());
        saleTarget.setM3(t.getM3()*ts.getM3()/100 + saleTarget.getM3());
        saleTarget.setM4(t.getM4()*ts.getM4()/100 + saleTarget.getM4());
        saleTarget.setM5(t.getM5()*ts.getM5()/100 + saleTarget.getM5());
        saleTarget.setM6(t.getM6()*ts.getM6()/100 + saleTarget.getM6());
        saleTarget.setM7(t.getM7()*ts.getM7()/100 + saleTarget.getM7());
        saleTarget.setM8(t.getM8()*ts.getM8()/100 + saleTarget.getM8());
        saleTarget.setM9(t.getM9()*ts.getM9()/100 + saleTarget.getM9());
        saleTarget.setM10(t.getM10()*ts.getM10()/100 + saleTarget.getM10());
        saleTarget.setM11(t.getM11()*ts.getM11()/100 + saleTarget.getM11());
        saleTarget.setM12(t.getM12()*ts.getM12()/100 + saleTarget.getM12());
    }
    
    /**
     * Adds each customer month in full to the running total; this is the path used when the person
     * has no split.
     */
    private void add(Target t,Target saleTarget){
            saleTarget.setM1(t.getM1() + saleTarget.getM1());
            saleTarget.setM2(t.getM2() + saleTarget.getM2());
            saleTarget.setM3(t.getM3() + saleTarget.getM3());
            saleTarget.setM4(t.getM4() + saleTarget.getM4());
            saleTarget.setM5(t.getM5() + saleTarget.getM5());
            saleTarget.setM6(t.getM6() + saleTarget.getM6());
            saleTarget.setM7(t.getM7() + saleTarget.getM7());
            saleTarget.setM8(t.getM8() + saleTarget.getM8());
            saleTarget.setM9(t.getM9() + saleTarget.getM9());
            saleTarget.setM10(t.getM10() + saleTarget.getM10());
            saleTarget.setM11(t.getM11() + saleTarget.getM11());
            saleTarget.setM12(t.getM12() + saleTarget.getM12());
    }
    
    /**
     * Page 1 with Integer.MAX_VALUE as page size, so all leaf records of the customer come back as
     * EmployeeMatchCustomer rows with their chains filled.
     */
    public List<EmployeeMatchCustomer> getEmcListByCustomer(String objectId,Employee em){
        EmployeeMatchCustomerCondition con = new EmployeeMatchCustomerCondition();
        con.setPageno(1);
        con.setPageSize(Integer.MAX_VALUE);
        con.setCustomerId(objectId);
        List<EmployeeMatchCustomer> emclist = getCustomerMatchPerson(con, em).getList();
        return emclist;
    }
    
    
    
    /**
     * Unlike getTargetSplit, this lookup has no organization filter and takes the year already as
     * a string; partnerId holds the customer id.
     */
    public TargetSplit findTargetSplit(String customerId,String year,String salemanNo,String type){
        String hql = "from TargetSplit t where t.partnerId = ? and t.year = ? and t.type = ? and t.userId = ? ";
        List<Object> args = new ArrayList<Object>();
        args.add(customerId);
        args.add(year);
        args.add(type);
        args.add(salemanNo);
        TargetSplit ts = baseDao.findFirstEntity(hql, args.toArray(), TargetSplit.class);
        return ts;
    }
    
    /**
     * Pages the organization's leaf CustomerMatchPerson records, ordered by customer id, and turns
     * each into an EmployeeMatchCustomer that holds the whole chain of people above it.
     */
    public Page getCustomerMatchPerson(EmployeeMatchCustomerCondition con ,Employee em){
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from CustomerMatchPerson c where c.orgId = ? and  not exists(select 1 from CustomerMatchPerson m where c.personNo = m.parentNo )");
        args.add(em.getCurrentPartner().getOrganizationid());
        if(Beans.isNotEmpty(con.getCustomerId())){
            hql.append(" and c.customerId = ? ");
            args.add(con.getCustomerId());
        }
        hql.append(" order by c.customerId");
        Page page = baseDao.search(hql.toString(), args.toArray(), con.getPageSize()==null ? Constant.DEFAULT_ROWS : con.getPageSize(), con.getPageno());
        List<CustomerMatchPerson> list = page.getList();
        List<EmployeeMatchCustomer> newlist = new ArrayList<EmployeeMatchCustomer>();
        for(CustomerMatchPerson c : list){
            EmployeeMatchCustomer emp = new EmployeeMatchCustomer();
            setEmployeeMatchCustomer(emp,c);
            newlist.add(emp);
        }
        page.setList(newlist);
        return page;
    }
    
    /**
     * Copies the customer fields, then fills the person fields level by level through
     * setPersonNoAndName.
     */
    public void setEmployeeMatchCustomer(EmployeeMatchCustomer emp ,CustomerMatchPerson c){
        emp.setCustomerId(c.getCustomerId());
        emp.setCustomerName(c.getCustomerName());
        emp.setCustomerNo(c.getCustomerNo());
        emp.setOrgId(c.getOrgId());
        setPersonNoAndName(emp,c);
    }
    
    /**
     * Puts this record's person into the field for its level ("1" salesman, "2" city manager, "3"
     * area manager, "4" big-area manager). It then recurses to the parent found by parentNo in the
     * same organization until a record has no parentNo. Every parentNo must resolve to a record,
     * because a null parent would fail on c.getLevel(). A level outside "1" to "4" fills no field
     * but still follows its parent.
     */
    public void setPersonNoAndName(EmployeeMatchCustomer emp , CustomerMatchPerson c){
        if("1".equals(c.getLevel())){
            emp.setSalemanName(c.getPersonName());
            emp.setSalemanNo(c.getPersonNo());
        } else if("2".equals(c.getLevel())){
            emp.setCityManagerName(c.getPersonName());
            emp.setCityManagerNo(c.getPersonNo());
        } else if("3".equals(c.getLevel())){
            emp.setAreaManagerName(c.getPersonName());
            emp.setAreaManagerNo(c.getPersonNo());
        } else if("4".equals(c.getLevel())){
            emp.setBigAreaManagerName(c.getPersonName());
            emp.setBigAreaManagerNo(c.getPersonNo());
        }
        if(Beans.isNotEmpty(c.getParentNo())){
            CustomerMatchPerson cmp = getCustomerMatchPersonByPersonNo(c.getParentNo(), c.getOrgId());
            setPersonNoAndName(emp,cmp);
        }
    }
    
    /**
     * Returns the first record in the organization with this person number. Several records may
     * share the number, one per customer, and saveBatch gives them the same name and level, so any
     * of them serves.
     */
    public CustomerMatchPerson getCustomerMatchPersonByPersonNo(String parentNo,String orgId){
        return baseDao.findFirstEntity(" from CustomerMatchPerson where personNo = ? and orgId = ? ", new Object[]{parentNo,orgId}, CustomerMatchPerson.class);
    }
    
}
