/*
 * Manages allot headers (QyAllot) and their rows (QyAllotRow) for the current partner, storing
 * each row with the id of its header in allotId. Writes fill init data from the acting employee
 * and set the supplier to that employee's current partner before anything is stored. Reads join
 * header and row in HQL, either to pick header ids for paging or to return rows still active on a
 * date. Rows left out of an update are not removed; deleteRow removes single rows.
 */
package com.garlalin.crm.allot;

import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qyAllotService")
public class QyAllotService {
    @Autowired
    BaseDao baseDao;
    
    @Autowired
    PersonnelService personnelService;

    /**
        获取数据
    */
    public QyAllot get(String id){
        QyAllot q = (QyAllot) baseDao.get(QyAllot.class, id);
        Object[] args = {q.getId()};
        List<QyAllotRow> list = baseDao.findEntity("from QyAllotRow where allotId = ?", args, QyAllotRow.class);
        q.setCxQyAllotRowList(list);
        return q;
    }
    
    public QyAllot getQyAllotById(String id){
        return (QyAllot) baseDao.get(QyAllot.class, id);
    }
    
    /**
     * The header is saved first so that its id can be copied onto each row before the rows are
     * saved together.
     */
    public void save(QyAllot obj, Employee me){
        obj.fillInitData(me);
        obj.setSupplierId(me.getCurrentPartner().getId());
        baseDao.save(obj);
        
        // A failure while saving rows is passed on to the caller as an unchecked exception.
        try{
            List<QyAllotRow> list = obj.getCxQyAllotRowList();
            for(QyAllotRow cxQyAllotRow : list){
                cxQyAllotRow.fillInitData(me);
                cxQyAllotRow.setAllotId(obj.getId());
            }
            baseDao.save(list);
            
        }catch(Exception e){
            throw new RuntimeException(e);
        }
        
    }
    
    /**
     * Works in two passes: the join query finds header ids that match header and row filters, and
     * a second query pages those headers. Row filters (applyer, product) are what make the join
     * needed.
     */
    public Page getList(int pageno,QyAllotCondition condition){
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        
        // Supplier is always the first parameter, so the args list stays in step with the ? marks
        // added below.
        hql.append("select o.id from QyAllot o,QyAllotRow r where o.supplierId = ?");
        args.add(condition.getSupplierId());
        
        hql.append(" and o.id = r.allotId ");
        //名称检索
        if(StringUtils.isNotEmpty(condition.getAllotName())){
            hql.append(" and o.allotName like ? ");
            args.add("%"+condition.getAllotName()+"%");
        }
        if(StringUtils.isNotNull(condition.getStartDate())){
            hql.append(" and o.startDate >= ?");
            args.add(condition.getStartDate());
        }
        if(StringUtils.isNotNull(condition.getEndDateHQL())){
            hql.append(" and o.startDate < ?");
            args.add(condition.getEndDateHQL());
        }
        if(StringUtils.isNotEmpty(condition.getApplyerId())){
            hql.append(" and r.applyerId = ? ");
            args.add(condition.getApplyerId());
        }
        if(StringUtils.isNotEmpty(condition.getProductId())){
            hql.append(" and r.productId = ? ");
            args.add(condition.getProductId());
        }
        
        
        List<Object> list = baseDao.findEntity(hql.toString(), args.toArray(),Object.class);
        // The join gives one id per matching row, so a header with three matching rows comes back
        // three times; the LinkedHashSet keeps one copy of each in query order.
        Set<String> set = new LinkedHashSet<String>();
        for(Object obj : list){
            set.add((String)obj);
        }
        
        if(set.size() > 0){
            // Builds one placeholder per id: for two ids the loop gives " ?,?," and the trim of
            // the last comma leaves " ?,?".
            String pf = " ";
            for(String s : set){
                pf = pf+"?,";
            }
            pf = pf.substring(0, pf.length()-1);
            String hql2 = " from QyAllot p where p.id in ( "+pf+")";
            
            hql2 += " order by createDt desc ";
            
            Page page = baseDao.search(hql2,set.toArray(),Constant.DEFAULT_ROWS,pageno);
            return page;
        }else{
            // With no matching ids an empty first page with a total of zero is returned instead of
            // running an IN query with no values.
            return new Page(new ArrayList(),1,Constant.DEFAULT_ROWS,0);
        }
        
    }
    
    /**
     * Rows that carry an id are updated and rows without one are saved as new; every row is
     * pointed at this header first.
     */
    public void update(QyAllot obj, Employee me){
        obj.fillInitData(me);
        obj.setSupplierId(me.getCurrentPartner().getId());
        baseDao.update(obj);
        
        try{
            List<QyAllotRow> list = obj.getCxQyAllotRowList();
            for(QyAllotRow cxQyAllotRow : list){
                cxQyAllotRow.setAllotId(obj.getId());
                cxQyAllotRow.fillInitData(me);
                if(StringUtils.isNotEmpty(cxQyAllotRow.getId())){
                    baseDao.update(cxQyAllotRow);
                }else{
                    baseDao.save(cxQyAllotRow);
                }
            }
            
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Ends the allot by setting its end date to now; no header or row is removed here.
     */
    public void delete(String id){
        QyAllot qyAllot = (QyAllot) baseDao.get(QyAllot.class, id);
        qyAllot.setEndDate(DateUtils.now());
        
    }
    
    public void deleteRow(String id){
        
        baseDao.deleteById(QyAllotRow.class, id);
        
    }

    /**
     * Returns rows of allots active on findDate, oldest start first. A null end date is replaced
     * by DateUtils.getEndTime() through nvl, so open-ended allots count as active. Each result is
     * an array with the header at index 0 and the row at index 1, matching the order in the from
     * clause.
     */
    public List<QyAllotRow> getList(String applyerId, String supplierId, Date findDate) {
        List<Object> args = new ArrayList<Object>();
        StringBuffer hql = new StringBuffer();
        
        hql.append("from QyAllot p,QyAllotRow a where a.allotId = p.id ");
        
        if(StringUtils.isNotEmpty(supplierId)){
            hql.append(" and p.supplierId = ?");
            args.add(supplierId);
        }
        
        
        if(StringUtils.isNotEmpty(applyerId)){
            hql.append(" and a.applyerId = ?");
            args.add(applyerId);
        }
        
        hql.append(" and p.startDate <= ? and nvl(p.endDate,?) >= ? ");
        args.add(findDate);
        args.add(DateUtils.getEndTime());
        args.add(findDate);
        
        hql.append(" order by p.startDate asc ");
        
        List<Object[]> objects = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
        
        List<QyAllotRow> list = new ArrayList<QyAllotRow>();
        for(Object[] obj : objects){
            QyAllotRow qyrow = (QyAllotRow)obj[1];
            QyAllot qy = (QyAllot)obj[0];
            
            // The header's dates are copied onto each row so callers get the active period without
            // loading the header.
            qyrow.setStartDate(qy.getStartDate());
            
            qyrow.setEndDate(qy.getEndDate());
            
            list.add(qyrow);
        }
        
        
        return list;
    }

    /**
     * Pages the rows of one allot (condition id), kept only where the row's applyer is a customer
     * whose big area or area code is among the user's regions. The regions text is placed as is
     * inside both IN lists. Each page entry is a row and customer pair, and only the row at index
     * 0 is kept in the returned page.
     */
    public Page getPageQyAllotRows(QyAllotRowCondition condition) {
        StringBuffer sb = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        String regions = personnelService.getFRegionsByUserId(condition.getUserId());
        sb.append("from QyAllotRow q,Customer c where q.allotId=? ");
        args.add(condition.getId());

        sb.append(" and c.applyerId = q.applyerId ");
        sb.append(" and (c.bigAreaCode in ( ");
        sb.append(regions);
        sb.append(") or c.areaCode in ( ");
        sb.append(regions);
        sb.append(" ))");
        
        if(StringUtils.isNotEmpty(condition.getApplyerId())){
            sb.append(" and q.applyerId=? ");
            args.add(condition.getApplyerId());
        }
        if(StringUtils.isNotEmpty(condition.getProductId())){
            sb.append(" and q.productId=? ");
            args.add(condition.getProductId());
        }
        
        Page page = baseDao.search(sb.toString(), args.toArray(),condition.getRowsize(),condition.getPageno());
        List<QyAllotRow> list = new ArrayList<QyAllotRow>();
        for( Object[] objects : (List<Object[]>)page.getList()){
            list.add((QyAllotRow)objects[0]);
        }
        page.setList(list);
        return page;
    }

    /**
     * Maps "applyerNo_productNo" to the name of an allot active now, e.g. applyer A01 with product
     * P9 gives key "A01_P9". When several active allots cover the same pair, the one returned last
     * by the query wins.
     */
    public Map<String, String> getQyAllotRows(String partnerId) {
        List<Object> args = new ArrayList<Object>();
        StringBuffer hql = new StringBuffer();
        
        hql.append("from QyAllot p,QyAllotRow a where a.allotId = p.id ");
        
        if(StringUtils.isNotEmpty(partnerId)){
            hql.append(" and p.supplierId = ?");
            args.add(partnerId);
        }
        
        hql.append(" and p.startDate <= ? and nvl(p.endDate,?) >= ? ");
        args.add(DateUtils.now());
        args.add(DateUtils.getEndTime());
        args.add(DateUtils.now());
        
        
        List<Object[]> objects = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
        
        Map<String,String> map = new HashMap<String,String>();
        for(Object[] obj : objects){
            QyAllotRow row = (QyAllotRow)obj[1];
            QyAllot allot = (QyAllot)obj[0];
            map.put(row.getApplyerNo() + "_" + row.getProductNo(), allot.getAllotName());
        }
        
        return map;
    }

    /**
     * Returns true when another allot of the same partner already has this name; passing an id
     * excludes that allot, so an edit may keep its own name.
     */
    public boolean validateName(String name, String id, String partnerId) {
        StringBuffer sb = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        sb.append("from QyAllot where supplierId = ? and allotName = ? ");
        args.add(partnerId);
        args.add(name);
        
        if(StringUtils.isNotEmpty(id)){
            sb.append(" and id != ? ");
            args.add(id);
        }
        
        QyAllot qyAllot = (QyAllot)baseDao.findFirstEntity(sb.toString(), args.toArray(), QyAllot.class);
        if(StringUtils.isNotNull(qyAllot)){
            return true;                                               
        }
        
        return false;
    }

}
