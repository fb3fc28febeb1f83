/*
 * Builds paged forecast reports that compare forecast quantities with actual shipment quantities
 * per product for the current partner's organization. Each entry point first finds a config by
 * looking back up to six months from the predict date. It then queries forecast items for the
 * predict date's month, fetches that month's shipments from a remote stock service, and turns them
 * into percentage rates. list sums items per product across the organization and sets a company
 * quantity from adjustment records, while customerList shows the current partner's own items under
 * a config bound to its region. The only state is the injected beans, and baseDao runs every
 * query.
 */
package com.garlalin.crm.predictReport;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PredictAdjustTotal;
import com.garlalin.crm.entity.PredictApplyItem;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.predictApply.PredictApplyService;
import com.garlalin.crm.util.RequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("predictReportService")
public class PredictReportService {


    @Autowired
    BaseDao baseDao;
    @Autowired
    private PersonnelService personnelService;
    @Autowired
    private PredictApplyService predictApplyService;


    public Page list(PredictReportCondition con, Employee em, int pageSize) {
        // The same placeholder page is returned unchanged when the date is missing or no config is
        // found, so callers get an empty page rather than null.
        Page page = new Page(null, 1, 10, 0);
        if(Beans.isEmpty(con.getPredictDate())){
            return page;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(con.getPredictDate());
        //找最近的有效配置
        PredictConfig pc = this.getpredictConfig(con.getPredictDate(), em);
        if(Beans.isEmpty(pc)){
            return page;
        }
        //按产品汇总该配置下的上报数据
        page = this.companyList(pc,con, em, pageSize);
        // The cast holds because companyList has already replaced the page's raw rows with one DTO
        // per product.
        List<PredictExcelDto> dtos = (List<PredictExcelDto>) page.getList();
        // Shipments are fetched once per call, before the loop, and each product's value is then
        // looked up by product id.
        Map<String, Double> monthQuantity = this.getMonthAverageShipmentByProduct(con.getPredictDate());
        if(Beans.isNotEmpty(dtos)){
            for(PredictExcelDto dto : dtos){
                Double companyQuantity = null;
                // An allowAdjust of "0" takes the sum of the final quantities adjusted per partner.
                // Any other value takes the final total adjusted for the whole organization for
                // that product.
                if("0".equals(pc.getAllowAdjust())){
                    // The month is passed as the 1-based calendar month with no zero padding, the
                    // same form companyList uses for predictMonth.
                    companyQuantity=this.getFinallyQuantityPartner(pc.getId(), dto.getProductId(), em.getCurrentPartner().getOrganizationid(),String.valueOf(cal.get(Calendar.MONTH) + 1));
                }else{
                    companyQuantity=this.getFinallyQuantityPartnerTotal(pc.getId(), dto.getProductId(), em.getCurrentPartner().getOrganizationid(),String.valueOf(cal.get(Calendar.MONTH) + 1));
                }
                dto.setCompanyQuantity(companyQuantity);
                dto.setRealQuantity(monthQuantity.get(dto.getProductId()));
                DecimalFormat df = new DecimalFormat("#.00");
                // Example: with 90 shipped and a company quantity of 120, 90 / 120 * 100 = 75
                // formats as "75.00". The rate is blank when the company quantity is null or zero
                // or the product had no shipment. Because the pattern is "#.00", a rate below 1
                // loses its leading zero, so 0.5 becomes ".50".
                String companyRate =(companyQuantity != null && companyQuantity != 0 && dto.getRealQuantity() != null ) ? df.format(dto.getRealQuantity() / companyQuantity * 100) : "";
                dto.setCompanyRate(companyRate);
                // Same calculation against the summed customer quantity, so 90 shipped against 60
                // forecast gives "150.00".
                String customerRate = (dto.getCustomerQuantity() != null && dto.getCustomerQuantity() != 0 && dto.getRealQuantity() != null ) ? df.format(dto.getRealQuantity() / dto.getCustomerQuantity() * 100) : "";
                dto.setCustomerRate(customerRate);
            }
            return page;
        }
        return page;
    }


    public Map<String,Object> getCustomerQuantity(String id, String orgId, String productId, String month) {
        // Native SQL on the table, unlike the HQL elsewhere. At most one grouped row can come back
        // because product id is fixed by the filter.
        String s = " select pa.product_Id,sum(pa.quantity) from CX_PREDICT_APPLY_ITEM pa where pa.config_Id = ? and pa.org_Id = ? and pa.product_Id = ? and pa.predict_month = ? group by pa.product_Id ";
        List<Object[]> list = baseDao.findBySql(s,new Object[]{id,orgId,productId,month});
        Map<String,Object> result = new HashMap<String, Object>();
        if(Beans.isNotEmpty(list) && list.size() > 0){
            // The key is set only when a row exists, so a miss yields an empty map rather than a
            // zero.
            result.put("customerQuantity",list.get(0)[1]);
        }
        return result;
    }

    public Double getFinallyQuantityPartner(String id, String productId, String orgId, String month) {
        String s = " select sum(quantity) from PredictAdjustPartner where configId = ? and productId = ? and orgId = ? and month = ? and adjustType = 'finality'  ";
        // The 'finality' rows of all partners for the product are added up. Returns null when there
        // is none, which makes the company rate blank.
        return baseDao.findFirstEntity(s,new Object[]{id,productId,orgId,month},Double.class);
    }

    public Double getFinallyQuantityPartnerTotal(String id, String productId, String orgId, String month) {
        String s = " from PredictAdjustTotal where configId = ? and productId = ? and orgId = ? and month = ? and adjustType = 'finality'  ";
        // Organization-wide counterpart of getFinallyQuantityPartner, from the total rows. It
        // returns null the same way when nothing matches.
        PredictAdjustTotal pa = baseDao.findFirstEntity(s,new Object[]{id,productId,orgId,month},PredictAdjustTotal.class);
        return Beans.isNotEmpty(pa) ? pa.getQuantity() : null;
    }

    public PredictConfig getpredictConfig(Date predictDate, Employee em) {
        // 从上个月起往前寻找填报计划，最多找六个月
        PredictConfig pc = new PredictConfig();
        // i starts at 1, so the predict date's own month is never searched. Example: for a predict
        // date in March the loop tries February, then January, and so on, six months in all.
        for (int i = 1; i <= 6; i++) {
            Date date = DateUtils.getDateBeforeMonth(DateUtils.getStartTime(predictDate), i);
            List<Object> args = new ArrayList<Object>();
            StringBuilder hql = new StringBuilder(" select pc from PredictConfig pc where pc.predictType = 'A' and pc.state = '5' ");
            hql.append(" and pc.predictDate = ? " );
            args.add(date);
            hql.append(" and pc.orgId = ? " );
            args.add(em.getCurrentPartner().getOrganizationid());
            // If several configs match the same month, the most recently updated one wins.
            hql.append(" order by pc.lastUpdateDate desc ");
            pc=baseDao.findFirstEntity(hql.toString(), args.toArray(), PredictConfig.class);
            // A row without an id counts as a miss, and the search moves on to the next earlier
            // month.
            if (Beans.isNotEmpty(pc) && Beans.isNotEmpty(pc.getId())) {
                return pc;
            }
        }
        // Reached after six empty months. Both callers treat null as "no report" and return their
        // placeholder page.
        return null;
    }


    public Page companyList(PredictConfig pc, PredictReportCondition con, Employee em, int pageSize) {
        StringBuffer sb = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // Grouping by product in the query means the page counts distinct products, not items.
        sb.append(" select pa.productId, sum(pa.quantity) from PredictApplyItem pa where pa.configId = ? and pa.orgId = ? ");
        args.add(pc.getId());
        args.add(em.getCurrentPartner().getOrganizationid());
        sb.append(" and pa.predictMonth = ? ");
        Calendar cal = Calendar.getInstance();
        cal.setTime(con.getPredictDate());
        // Calendar.MONTH is 0-based, hence the +1, so March is matched as "3".
        args.add(String.valueOf(cal.get(Calendar.MONTH) + 1));
        // The product filter is optional. With no product id set, every product in the config is
        // listed.
        if(Beans.isNotEmpty(con.getProductId())){
            sb.append(" and pa.productId = ? ");
            args.add(con.getProductId());
        }
        sb.append(" group by pa.productId ");

        // The page number comes from the condition and the page size from the caller.
        Page page = this.baseDao.search(sb.toString(), args.toArray(), pageSize, con.getPageno().intValue());
        List<Object[]> list = (List<Object[]>) page.getList();
        List<PredictExcelDto> newlist = new ArrayList<PredictExcelDto>();
        Map<String,PredictExcelDto> dtoMap = new HashMap<String,PredictExcelDto>();
        // The query sums each product's items, so a product stands on one page with its whole
        // total and the page counts products. The page's list is replaced by one DTO per product,
        // in HashMap order.
        for(Object[] apply : list){
            PredictExcelDto dto = dtoMap.get((String) apply[0]);
            if(Beans.isEmpty(dto)){
                dto = new PredictExcelDto();
                dto.setProductId((String) apply[0]);
                dto.setCustomerQuantity(0d);
                dtoMap.put(dto.getProductId(),dto);
            }
            dtoMap.remove(dto.getProductId());
            // The summed quantity is added to a starting value of 0. A product whose items all lack
            // a quantity sums to null and throws on unboxing.
            dto.setCustomerQuantity(dto.getCustomerQuantity()+(Double) apply[1]);
            dtoMap.put(dto.getProductId(),dto);
        }
        // The DTO order follows HashMap iteration, not the order of the query rows.
        for(Map.Entry<String,PredictExcelDto> map : dtoMap.entrySet()){
            newlist.add(map.getValue());
        }
        // The page keeps the total count from the search but now holds DTOs instead of Object[]
        // rows.
        page.setList(newlist);
        return page;

    }



    public Page customerList(PredictReportCondition con, Employee em, int pageSize) {
        Page page = new Page(null, 1, 10, 0);
        if(Beans.isEmpty(con.getPredictDate())){
            return page;
        }
        //找最近的有效配置
        PredictConfig pc = this.getCustomerPredictConfig(con.getPredictDate(), em);
        if(Beans.isEmpty(pc)){
            return page;
        }
        StringBuffer sb = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // Unlike companyList, this lists raw items, one per row, limited to those applied by the
        // current partner itself.
        sb.append(" select pa from PredictApplyItem pa where pa.configId = ? and pa.orgId = ? ");
        args.add(pc.getId());
        args.add(em.getCurrentPartner().getOrganizationid());
        sb.append(" and pa.applyerId = ? ");
        // The partner id fills the applyerId filter here. getCustomerPredictConfig uses the same
        // id as one of its region business ids.
        args.add(em.getCurrentPartner().getId());
        sb.append(" and pa.predictMonth = ? ");
        Calendar cal = Calendar.getInstance();
        cal.setTime(con.getPredictDate());
        args.add(String.valueOf(cal.get(Calendar.MONTH) + 1));
        if(Beans.isNotEmpty(con.getProductId())){
            sb.append(" and pa.productId = ? ");
            args.add(con.getProductId());
        }
        page = this.baseDao.search(sb.toString(), args.toArray(), pageSize, con.getPageno().intValue());
        List<PredictApplyItem> list = (List<PredictApplyItem>) page.getList();
        List<PredictExcelDto> newlist = new ArrayList<PredictExcelDto>();
        // Only used for realQuantity here. The rate below is computed from the item's own
        // monthAverage, not from this shipment map.
        Map<String,Double> monthQuantity = this.getMonthAverageShipmentByProduct(con.getPredictDate());
        for(PredictApplyItem apply : list){
            PredictExcelDto dto = new PredictExcelDto();
            dto.setPartnerId(em.getCurrentPartner().getId());
            dto.setProductId(apply.getProductId());
            dto.setCustomerQuantity((Double) apply.getQuantity());
            dto.setRealQuantity(monthQuantity.get(dto.getProductId()));
            DecimalFormat df = new DecimalFormat("#.00");
            // Example: monthAverage 45 against a forecast quantity of 60 gives 45 / 60 * 100 = 75,
            // which formats as "75.00". The rate is blank if either value is null or the quantity
            // is zero.
            String rate = (apply.getQuantity() != null && apply.getMonthAverage() != null && apply.getQuantity() != 0) ? df.format(apply.getMonthAverage() / apply.getQuantity() * 100) : "";
            dto.setCustomerRate(rate);
            newlist.add(dto);
        }
        page.setList(newlist);
        return page;
    }

    /**
     * Same six-month backward search as getpredictConfig, with one more condition: the config must
     * have a customer-region row for this partner.
     */
    public PredictConfig getCustomerPredictConfig(Date predictDate, Employee em) {
        // 从上个月起往前寻找填报计划，最多找六个月
        PredictConfig pc = new PredictConfig();
        for (int i = 1; i <= 6; i++) {
            Date date = DateUtils.getDateBeforeMonth(DateUtils.getStartTime(predictDate), i);
            List<Object> args = new ArrayList<Object>();
            StringBuilder hql = new StringBuilder(" select pc from PredictConfig pc where pc.predictType = 'A' and pc.state = '5' ");
            hql.append(" and pc.predictDate = ? " );
            args.add(date);
            hql.append(" and pc.orgId = ? " );
            args.add(em.getCurrentPartner().getOrganizationid());
            // The region row may name the partner directly, its area code, or its big area code.
            // Any one of the three is enough for the config to apply.
            hql.append(" and exists (select 1 from PredictConfigCustomerRegion pccr where pc.id = pccr.configId ");
            hql.append("  and ( pccr.businessId = ? or pccr.businessId = ? or pccr.businessId = ? ))");
            args.add(em.getCurrentPartner().getId());
            args.add(Cache.getPartnerById(em.getCurrentPartner().getId()).getAreaCode());
            args.add(Cache.getPartnerById(em.getCurrentPartner().getId()).getBigAreaCode());
            hql.append(" order by pc.lastUpdateDate desc ");
            pc=baseDao.findFirstEntity(hql.toString(), args.toArray(), PredictConfig.class);
            if (Beans.isNotEmpty(pc) && Beans.isNotEmpty(pc.getId())) {
                return pc;
            }
        }
        return null;
    }


    public Map<String,Double> getMonthAverageShipmentByProduct(Date month){
        // Formats the given date's own month as year-month text, which must equal FBIZDATE
        // exactly.
        String preMonth=DateUtils.formartDate2(month,"yyyy-MM");
        Map<String,Double> result = new HashMap<String,Double>();
        Map<String,Object> param = new HashMap<String, Object>();
        // The product number is the text after the last '.' in FMATERIALNUMBER, so "10.20.P001"
        // becomes "P001". A number with no dot is kept whole, since instr returns 0 and substr
        // then starts at 1.
        String selectSql = " substr(FMATERIALNUMBER, instr(FMATERIALNUMBER, '.', -1) + 1)  as productNo, sum(FQTY) as quantity ";
        // The query groups by the full material number, so two materials with the same tail come
        // back as separate rows and are merged in the loop below.
        String whereSql = new StringBuilder(" where FBIZDATE = '").append(preMonth).append("' group by FMATERIALNUMBER").toString();
        param.put("where", whereSql);
        param.put("sql", selectSql);
        param.put("currentPage",1);
        param.put("pageSize",1000);
        // The endpoint is the configured "eas_stock" base with the query name appended. Only the
        // first page of up to 1000 rows is requested, and rows beyond that are not read.
        List<Map<String, Object>> rtn=(List<Map<String, Object>>)RequestHelper.getInstance().sendRequest(new StringBuilder().append(ConfigFactory.get().get("eas_stock")).append("queryIssueQtyAmountNoCustomer").toString(), param);
        if(Beans.isNotEmpty(rtn)){
            for(Map<String, Object> stock : rtn){
                // Rows whose product number is not in Cache are dropped. A null QUANTITY is stored
                // as 0. If several material numbers map to the same product, their quantities are
                // added together.
                Product p = Cache.getProductByNo(stock.get("PRODUCTNO").toString());
                if(Beans.isNotEmpty(p)){
                    Double previous = result.containsKey(p.getId()) ? result.get(p.getId()) : 0d;
                    result.put(p.getId(),previous + (Beans.isEmpty(stock.get("QUANTITY"))?0d:Double.valueOf(stock.get("QUANTITY").toString())));
                }
            }
            // Both returns give the same map, which is empty when the service returns nothing.
            return result;
        }
        return result;
    }

    public Map<String,Double> getMonthAverageShipmentByProductAndPartner(String partnerId, Date month){
        // Same query as getMonthAverageShipmentByProduct, further limited to the customer number
        // that Cache holds for the partner.
        String partnerNo = Cache.getPartnerCSN(partnerId);
        String preMonth=DateUtils.formartDate2(month,"yyyy-MM");
        Map<String,Double> result = new HashMap<String,Double>();
        Map<String,Object> param = new HashMap<String, Object>();
        String selectSql = " substr(FMATERIALNUMBER, instr(FMATERIALNUMBER, '.', -1) + 1)  as productNo, sum(FQTY) as quantity ";
        // The customer number is concatenated into the where clause the same way as the month.
        String whereSql = new StringBuilder(" where FBIZDATE = '").append(preMonth).append("' and FCUSTOMERNUMBER = '").append(partnerNo).append("' group by FMATERIALNUMBER").toString();
        param.put("where", whereSql);
        param.put("sql", selectSql);
        param.put("currentPage",1);
        param.put("pageSize",1000);
        List<Map<String, Object>> rtn=(List<Map<String, Object>>)RequestHelper.getInstance().sendRequest(new StringBuilder().append(ConfigFactory.get().get("eas_stock")).append("queryIssueQtyAmountNoCustomer").toString(), param);
        if(Beans.isNotEmpty(rtn)){
            for(Map<String, Object> stock : rtn){
                Product p = Cache.getProductByNo(stock.get("PRODUCTNO").toString());
                if(Beans.isNotEmpty(p)){
                    // Unlike the organization-wide version, a later row for the same product
                    // overwrites the earlier one instead of adding to it, so only the last
                    // material's quantity is kept.
                    result.put(p.getId(),Beans.isEmpty(stock.get("QUANTITY"))?0d:Double.valueOf(stock.get("QUANTITY").toString()));
                }
            }
            return result;
        }
        return result;
    }

}
