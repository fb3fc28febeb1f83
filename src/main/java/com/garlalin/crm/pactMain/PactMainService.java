/*
 * Manages sales contracts (PactMain) and the child rows attached to each one: targets (PactMbo),
 * market resources, sales channels, activities, period expenses and per-brand settlement rates.
 * All reads and writes go through the shared BaseDao, mostly as HQL built from a StringBuffer with
 * a parallel args list whose order must match the "?" placeholders. Child collections are saved by
 * deleting every existing row for the contract and re-inserting the list carried on the PactMain,
 * so a caller must fill that list completely before calling an update method. Listing methods
 * limit contracts to the regions the user's personnel record yields, and excels turns a contract
 * list into an .xls file, one row per target.
 */
package com.garlalin.crm.pactMain;

import com.garlalin.crm.base.BaseService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PactActivit;
import com.garlalin.crm.entity.PactBrand;
import com.garlalin.crm.entity.PactChannel;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.PactResourc;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.target.TargetCondition;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 合同
 */
@Service("pactmainService")
public class PactMainService extends BaseService {
    @Autowired
    private BaseDao      baseDao;

    @Autowired
    private PersonnelService personnelService;

    @Autowired
    private PartnerShopService partnerShopService;

    @Autowired
    private ClientService  clientService;
    
    /**
     * Plain lookup by primary key, with no child collections loaded by this service.
     */
    public PactMain get(String id){
        return baseDao.get(PactMain.class, id);
    }

    /**
     * 更新合同状态
     * 
     * @param id
     * @param status
     * @param userid
     */
    public void updateStatus(String id, String status, String userid) {
        // Loads the stored entity rather than trusting a caller's copy, so only the state and the
        // audit fields change when it is written back.
        PactMain p = baseDao.get(PactMain.class, id);
        p.setPactState(status);
        p.setLastUpdateDt(DateUtils.now());
        p.setLastUpdatorId(userid);
        baseDao.update(p);
    }

    /**
     * 保存 
     * 
     * @param obj
     */
    public void save(PactMain obj) {
        // The brand rows take obj.getId() as their pactId, which is why they are written after the
        // contract itself.
        baseDao.save(obj);
    	this.updatePactBrand(obj);
    }

    /**
     * 批量保存
     * 
     * @param obj
     */
    public void save(List<PactMain> obj) {
        // Unlike the single-object save, this writes only the contracts and leaves their brand
        // rows untouched.
        baseDao.save(obj);
    }

    /**
     * 列表 
     * 
     * @param pageno
     * @return
     */
    public Page getList(int pageno, PactMainCondition condition) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // Whatever text the personnel service returns is spliced directly into both IN (...)
        // clauses below, so it must already form a valid value list for an HQL IN clause.
        String aa = personnelService.getFRegionsByUserId(condition.getUserId());
        
        // Joining Customer on applyerId lets the region filters use the customer's bigAreaCode and
        // areaCode, and it also drops contracts whose applyer has no Customer row.
        hql.append(" from PactMain o,Customer c ");
        hql.append(" where 1=1 ");// 条件
        hql.append(" and o.applyerId = c.applyerId "); // 连接
        hql.append(" and o.supplierId = ? ");
        args.add(condition.getFirstParty());
        
        // 取当前用户负责大区，区域下面的合同
        hql.append(" and (c.bigAreaCode in ( ");
        hql.append(aa);
        hql.append(") or c.areaCode in ( ");
        hql.append(aa);
        hql.append(" ))");
        // 合同名称
        if (StringUtils.isNotEmpty(condition.getPactName())) {
            hql.append(" and o.pactName like ? ");
            // Both text filters are substring matches, so a pactName of "abc" matches "xabcx".
            args.add("%" + condition.getPactName() + "%");
        }
        
        // 合同编号
        if (StringUtils.isNotEmpty(condition.getPactNo())) {
            hql.append(" and o.pactNo like ? ");
            args.add("%" + condition.getPactNo() + "%");
        }
        
        // 大区代码
        if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
        }
        // 区域代码
        if (StringUtils.isNotEmpty(condition.getAreaCode())) {
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        // 客户代码
        if (StringUtils.isNotEmpty(condition.getApplyerId())) {
            hql.append(" and o.applyerId = ? ");
            args.add(condition.getApplyerId());
        }
        // 签订日期
        if (StringUtils.isNotNull(condition.getSignDate())) {
            hql.append(" and o.signDate >= ? ");
            args.add(condition.getSignDate());
        }
        // Upper date bounds come from the condition's ...HQL getters, not the raw end-date fields,
        // and are paired with >= on the start value to form a range.
        if (StringUtils.isNotNull(condition.getSignEndDateHQL())) {
            hql.append(" and o.signDate <= ? ");
            args.add(condition.getSignEndDateHQL());
        }
        
        // 生效时间
        if (StringUtils.isNotNull(condition.getStartDate())) {
            hql.append(" and o.startDate >= ? ");
            args.add(condition.getStartDate());
        }
        // Both bounds of the effective-date filter are tested against o.startDate, so a contract
        // matches by when it begins, not by whether it is in force.
        if (StringUtils.isNotNull(condition.getEndDateHQL())) {
            hql.append(" and o.startDate <= ? ");
            args.add(condition.getEndDateHQL());
        }
        
        // 合同状态
        if (StringUtils.isNotEmpty(condition.getPactState())) {
            hql.append(" and o.pactState = ? ");
            args.add(condition.getPactState());
        }
        
        hql.append(" order by o.createDt desc , o.pactName desc");
        
        // Each result row is an Object[] holding the PactMain and the Customer from the two-entity
        // FROM clause.
        Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
        
        List<PactMain> list = new ArrayList<PactMain>();
        List<Object[]> obgs = page.getList();
        for (Object[] objects : obgs) {
            // Keeps only element 0 so the page handed back holds PactMain objects alone.
            list.add((PactMain) objects[0]);
        }
        page.setList(list);
        return page;
    }

    /**
     * 修改
     * 
     * @param obj
     */
    public void update(PactMain obj) {
        baseDao.update(obj);
    }

    /**
     * 删除
     * 
     * @param id
     */
    public void delete(String id) {
        baseDao.deleteById(PactMain.class, id);
    }

    /**
     * 验证合同编号 在同一个经销商下是否重复 若该经销商代理其他商的相同合同号 则为 false | 在该商底下没有 则为 true
     * 
     * @param pactNo
     * @param partnerId
     * @param id
     * @return
     */
    public boolean getPactNo(String pactNo, String partnerId, String id) {
        // Returns true when the number is free for this supplier. For example, pactNo "P01"
        // already used by another contract of the same supplier gives false.
        StringBuffer hql = new StringBuffer();
        hql.append(" from PactMain o where supplierId = ? and pactNo = ? ");
        List<Object> args = new ArrayList<Object>();
        args.add(partnerId);
        args.add(pactNo);
        // When editing, passing the contract's own id excludes its stored row, so re-saving an
        // unchanged number still passes.
        if (StringUtils.isNotEmpty(id)) {
            hql.append(" and id != ?");
            args.add(id);
        }
        PactMain pactMain = baseDao.findFirstEntity(hql.toString(), args.toArray(),
                PactMain.class);
        if (StringUtils.isNull(pactMain)) {
            return true;
        }
        return false;
    }

    /**
     * 已审核完成 的合同 生效日期范围 重叠问题
     * 
     * @param startDate
     * @param endDate
     * @param applyerId
     * @param partnerId
     * @param id
     * @return
     */
    public boolean validataDateS(Date startDate, Date endDate, String applyerId, String partnerId,
            String id) {
        StringBuffer hql = new StringBuffer();
        // Contracts in state '2' never count as overlapping.
        hql.append(" from PactMain o where supplierId = ? and applyerId = ? and pactState != '2' ");
        hql.append(" and ( ");
        // The four clauses catch every overlap: an existing contract covering the new start,
        // covering the new end, starting inside the new range, or ending inside it. For example,
        // new days 10–20 against existing 5–12 matches the first clause and makes the method
        // return false.
        hql.append(" (startDate <= ? and endDate >= ?) ");
        hql.append(" or (startDate <= ? and endDate >= ?)");
        hql.append(" or (startDate >= ? and startDate <= ?)");
        hql.append(" or (endDate >= ? and endDate <= ?)");
        hql.append(" ) ");
        List<Object> args = new ArrayList<Object>();
        args.add(partnerId);
        args.add(applyerId);
        // Ten arguments follow in placeholder order: supplier, applyer, then start/start, end/end,
        // start/end, start/end for the four range clauses.
        args.add(startDate);
        args.add(startDate);
        args.add(endDate);
        args.add(endDate);
        args.add(startDate);
        args.add(endDate);
        args.add(startDate);
        args.add(endDate);

        // As in getPactNo, a non-empty id keeps the contract being edited from clashing with
        // itself.
        if (StringUtils.isNotEmpty(id)) {
            hql.append(" and id != ?");
            args.add(id);
        }
        PactMain pactMain = baseDao.findFirstEntity(hql.toString(), args.toArray(),
                PactMain.class);
        if (StringUtils.isNull(pactMain)) {
            return true;
        }
        return false;
    }

    /**
     * 根据经销商、药店、日期 获取合同
     * 
     * @param applyerId
     * @param supplierId
     * @return
     */
    public PactMain getPactMain(String applyerId, String supplierId, Date findDate) {
        StringBuffer hql = new StringBuffer();
        // Only contracts in state '1' are considered.
        hql.append(" from PactMain o where pactState = '1' ");
        List<Object> args = new ArrayList<Object>();
        hql.append(" and supplierId = ? and applyerId = ? ");
        args.add(supplierId);
        args.add(applyerId);
        // 正在生效的合同
        hql.append(" and ((startDate <= ? and endDate >= ? )");
        args.add(findDate);
        args.add(findDate);
        // 过期合同 endDate <= 查询日期
        hql.append(" or endDate <= ?) ");
        args.add(findDate);
        // An in-force contract has endDate >= findDate and an ended one has endDate <= findDate,
        // so the in-force contract sorts first when there is one. For example, with findDate day
        // 15, contract A spanning days 10–30 is returned ahead of B spanning days 1–12.
        hql.append(" order by endDate desc ");// 取最晚结束的合同
        PactMain pactMain = baseDao.findFirstEntity(hql.toString(), args.toArray(),
                PactMain.class);

        return pactMain;
    }
    
    
    /**
     * 根据经销商、合同编号 获取结束日期最晚的合同
     * 
     * @param supplierId, contractNo
     * @return
     */
    public PactMain getPactMain(String supplierId,  String contractNo) {
        StringBuffer hql = new StringBuffer();
        // No state filter here, so contracts in any pactState can be returned.
        hql.append(" from PactMain where ");
        List<Object> args = new ArrayList<Object>();
        hql.append(" supplierId = ?  ");
        args.add(supplierId);
        hql.append(" and pactNo=? ");
        args.add(contractNo);
        hql.append(" order by endDate desc ");// 取最晚结束的合同
        PactMain pactMain = baseDao.findFirstEntity(hql.toString(), args.toArray(),
                PactMain.class);

        return pactMain;
    }

    /**
     * 根据经销商、药店 获取审核完成的合同
     * 
     * @param applyerId
     * @param supplierId
     * @return
     */
    public List<PactMain> getPactMainList(String applyerId, String supplierId) {
        StringBuffer hql = new StringBuffer();
        // Every state-'1' contract between the pair is returned, newest created first.
        hql.append(" from PactMain o where pactState = '1' ");
        List<Object> args = new ArrayList<Object>();
        hql.append(" and supplierId = ? and applyerId = ? ");
        args.add(supplierId);
        args.add(applyerId);

        hql.append(" order by createDt desc ");

        return baseDao.findEntity(hql.toString(), args.toArray(), PactMain.class);
    }

    /**
     * 更新提成
     * 
     * @param obj
     */
    public void updatePactMbo(PactMain obj) {
        // Replaces the whole target set: the delete removes every stored row, so an empty list
        // leaves the contract with no targets, and the list must not be null because it is
        // iterated.
        String hql = "delete PactMbo where pactMainId = ? ";
        baseDao.executeHQL(hql, new Object[] { obj.getId() });
        List<PactMbo> pactMbos = obj.getPactMbo();
        for (PactMbo pactMbo : pactMbos) {
            pactMbo.setPactMainId(obj.getId());
            // fillInitData stamps each row with the current employee before the batch save.
            pactMbo.fillInitData(getCurrentEmployee());
        }
        baseDao.save(pactMbos);
    }

    /**
     * 查询合同市场资源
     * 
     * @param pactId
     * @return
     */
    public List<PactResourc> getPactResourc(String pactId) {
        return baseDao.findEntity("from PactResourc a where a.pactId = ?", new Object[] { pactId },
                PactResourc.class);

    }

    /**
     * 查询合同目标
     * 
     * @param id
     * @return
     */
    public List<PactMbo> getPactMbo(String id) {
        return baseDao.findEntity("from PactMbo a where a.pactMainId = ?", new Object[] { id },
                PactMbo.class);

    }

    /**
     * 更新增加市场资源
     * 
     * @param obj
     */
    public void updatePactResourc(PactMain obj) {
        // Same delete-then-insert replacement as the targets, keyed on pactId instead of
        // pactMainId.
        String hql = "delete PactResourc where pactId = ? ";
        baseDao.executeHQL(hql, new Object[] { obj.getId() });
        List<PactResourc> pactMbos = obj.getPactResourc();
        for (PactResourc pactMbo : pactMbos) {
            pactMbo.setPactId(obj.getId());
            pactMbo.fillInitData(getCurrentEmployee());
        }
        baseDao.save(pactMbos);
    }

    /**
     * 更新销售渠道
     * 
     * @param obj
     */
    public void updatePactChannel(PactMain obj) {
        // Replaces the channel rows using the same delete-then-insert pattern.
        String hql = "delete PactChannel where pactId = ? ";
        baseDao.executeHQL(hql, new Object[] { obj.getId() });
        List<PactChannel> pactMbos = obj.getPactChannel();
        for (PactChannel pactMbo : pactMbos) {
            pactMbo.setPactId(obj.getId());
            pactMbo.fillInitData(getCurrentEmployee());
        }
        baseDao.save(pactMbos);
    }

    public List<PactChannel> getPactChannel(String id) {
        return baseDao.findEntity("from PactChannel a where a.pactId = ?", new Object[] { id },
                PactChannel.class);
    }

    public List<PactActivit> getPactActivit(String id) {
        return baseDao.findEntity("from PactActivit a where a.pactId = ?", new Object[] { id },
                PactActivit.class);
    }

    /**
     * 更新市场活动
     * 
     * @param obj
     */
    public void updatePactActivit(PactMain obj) {
        // Replaces the activity rows using the same delete-then-insert pattern.
        String hql = "delete PactActivit where pactId = ? ";
        baseDao.executeHQL(hql, new Object[] { obj.getId() });
        List<PactActivit> pactMbos = obj.getPactActivit();
        for (PactActivit pactMbo : pactMbos) {
            pactMbo.setPactId(obj.getId());
            pactMbo.fillInitData(getCurrentEmployee());
        }
        baseDao.save(pactMbos);
    }

    public List<PactExpense> getPactExpense(String id) {
        return baseDao.findEntity("from PactExpense a where a.pactId = ?", new Object[] { id },
                PactExpense.class);
    }

    /**
     * 更新期间费用 合同资源
     * 
     * @param obj
     */
    public void updatePactExpense(PactMain obj) {
        // The entity name is taken from PactExpense's simple class name, so the HQL follows the
        // class if it is renamed.
        String hql = "delete " + PactExpense.class.getSimpleName() + " where pactId = ? ";
        baseDao.executeHQL(hql, new Object[] { obj.getId() });
        // 期间费用
        List<PactExpense> pactMbos = obj.getPactExpense();
        for (PactExpense pactMbo : pactMbos) {
            pactMbo.setPactId(obj.getId());
            pactMbo.fillInitData(getCurrentEmployee());
            // Missing amounts are stored as 0 rather than null, so later sums over these columns
            // need no null handling.
            pactMbo.setEmployMoney(pactMbo.getEmployMoney() == null ? 0 : pactMbo.getEmployMoney());
            pactMbo.setOccupyMoney(pactMbo.getOccupyMoney() == null ? 0 : pactMbo.getOccupyMoney());
        }
        baseDao.save(pactMbos);
    }

    /**
     * Turns getPactNo's false into AppException "1101", for callers that want a failure instead of
     * a flag.
     */
    public void validataPactNo(String pactNo, String partnerId, String id) {
        boolean isPactNo = this.getPactNo(pactNo, partnerId, id);
        if (isPactNo == false) {
            throw new AppException("1101");
        }
    }

    /**
     * 验证合同生效日期范围
     * 
     * @param startDate
     * @param endDate
     * @param applyerId
     * @param partnerId
     * @param id
     */
    public void validataDate(Date startDate, Date endDate, String applyerId, String partnerId,
            String id) {
        // 验证合同之间的日期问题
        boolean isPactNo = this
                .validataDateS(startDate, endDate, applyerId, partnerId, id);
        // A clash found by validataDateS surfaces as AppException "1102".
        if (isPactNo == false) {
            throw new AppException("1102");
        }
    }

    /**
     * 根据另一种条件查询提成
     * 
     * @param condition
     * @param emp
     * @param pageNo
     * @param rowsize
     */
    public List<PactMbo> getPactMbos(TargetCondition condition, Employee emp, int pageNo,
            int rowsize) {
        StringBuffer hql = new StringBuffer();
        hql.append("select p from PactMbo p,PactMain t ");
        hql.append("where p.pactMainId = t.id and p.year = ? ");
        hql.append("and t.supplierId = ? and t.applyerId = ? and p.targetType = ? ");
        List<Object> args = new ArrayList<Object>();
        // The year is parsed as a Long, so a non-numeric year from the condition throws
        // NumberFormatException before any query runs.
        args.add(Long.valueOf(condition.getYear()));
        // The supplier is the current partner's parent partner when it has one, otherwise the
        // partner itself. The partner's own id is always used as the applyer.
        args.add(emp.getCurrentPartner().getParPartnerId() == null ? emp.getCurrentPartner()
                .getId() : emp.getCurrentPartner().getParPartnerId());
        args.add(emp.getCurrentPartner().getId());
        args.add(condition.getTargetType());
        // nvl fills in missing contract dates: a null startDate becomes now and passes, and a null
        // endDate becomes DateUtils.getEndTime(). The net effect is that only contracts in force
        // at the current moment contribute targets.
        hql.append(" and nvl(t.startDate,?) <= ? and nvl(t.endDate,?) >= ? ");
        args.add(DateUtils.now());
        args.add(DateUtils.now());
        args.add(DateUtils.getEndTime());
        args.add(DateUtils.now());
        // Results are paged by pageNo and rowsize as handled by the DAO.
        return baseDao.findEntity(hql.toString(), args.toArray(), pageNo, rowsize, PactMbo.class);
    }
    
    /**
     * 查询
     * 
     * @param condition
     * @param emp
     * @return
     */
    public List<PactMain> getPactMainListBySerch(PactMainCondition condition, Employee emp) {
    	// Same filters as getList, but the result is not paged, only PactMain is selected, and
    	// ordering is by createDt alone.
    	String aa = personnelService.getFRegionsByUserId(condition.getUserId());
    	StringBuffer hql = new StringBuffer();
    	List<Object> args = new ArrayList<Object>();
        hql.append(" select o from PactMain o,Customer c ");
        hql.append(" where 1=1 ");// 条件
        hql.append(" and o.applyerId = c.applyerId "); // 连接
        hql.append(" and o.supplierId = ? ");
        args.add(condition.getFirstParty());
        
        // 取当前用户负责大区，区域下面的合同
        hql.append(" and (c.bigAreaCode in ( ");
        hql.append(aa);
        hql.append(") or c.areaCode in ( ");
        hql.append(aa);
        hql.append(" ))");
        if (StringUtils.isNotEmpty(condition.getPactName())) {
        	//合同名称
            hql.append(" and o.pactName like ? ");
            args.add("%" + condition.getPactName() + "%");
        }	
        if (StringUtils.isNotEmpty(condition.getPactNo())) {
        	//合同编号
            hql.append(" and o.pactNo like ? ");
            args.add("%" + condition.getPactNo() + "%");
        }	
        if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
        	//大区
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
	    }	
        if (StringUtils.isNotEmpty(condition.getAreaCode())) {
        	//区域
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
	    }	
        if (StringUtils.isNotEmpty(condition.getApplyerId())) {
        	//经销商
            hql.append(" and o.applyerId = ? ");
            args.add(condition.getApplyerId());
	    }		
        if (StringUtils.isNotNull(condition.getSignDate())) {
        	//签订日期
            hql.append(" and o.signDate >= ? ");
            args.add(condition.getSignDate());
        }		
        if (StringUtils.isNotNull(condition.getSignEndDateHQL())) {
        	//签订结束日期
            hql.append(" and o.signDate <= ? ");
            args.add(condition.getSignEndDateHQL());
        }
        if (StringUtils.isNotNull(condition.getStartDate())) {
        	//起始时间
            hql.append(" and o.startDate >= ? ");
            args.add(condition.getStartDate());
        }		
        if (StringUtils.isNotNull(condition.getEndDateHQL())) {
        	//生效时间
            hql.append(" and o.startDate <= ? ");
            args.add(condition.getEndDateHQL());
        }	
        if (StringUtils.isNotEmpty(condition.getPactState())) {
        	//合同状态
            hql.append(" and o.pactState = ? ");
            args.add(condition.getPactState());
        }
        hql.append(" order by o.createDt desc ");
        
        
        
        // With "select o", each result is already a PactMain, so no unwrapping of Object[] is
        // needed.
        return baseDao.findEntity(hql.toString(),args.toArray(), PactMain.class);
    }
    
    /**
     * 导出Excel
     * 
     * @param list
     * @param path
     * @param emp
     * @param response
     * @return
     */
    public boolean excels(List<PactMain> list,String path,Employee emp,HttpServletResponse response) {
    	//创建excel文件
    	String name = emp.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls";
    	// 第一步 ：创建一个workbook 对应一个Excel文件  
    	HSSFWorkbook wb = new HSSFWorkbook();
    	 // 第二步 ：在workbook中添加一个sheet，对应excel中的一个sheet 
    	 HSSFSheet sheet = wb.createSheet(name); 
    	 // 第三步 : （创建表头）在sheet中添加表头row 
    	 Row row = sheet.createRow(0); 
    	 // Header order must match the cell indexes in setRow: indexes 0–59 are fixed columns, and
    	 // index 60 titles where the variable number of brand columns begins.
    	 String[] names = {
    			 				"合同编号",
    			 				"合同名称",
    			 				"甲方名称",
    			 				"乙方助记码",
    			 				"经销商名称",
    			 				"合作模式",
    			 				"签订日期",
    			 				"品牌发展基金额度比例(%)",
    			 				"推广基金额度比例(%)",
    			 				"银行名称",
    			 				"账号",
    			 				"销售目标(万元)",
    			 				"结算折扣率(%)",
    			 				"销售区域范围",
    			 				"销售渠道",
    			 				"合同生效开始日期",
    			 				"合同生效结束日期",
    			 				"退换货免费额度比例(%)",
    			 				"超出部分金额比例(%)",
    			 				"信用额度(万元)",
    			 				"可购产品与赠品比例类型",
    			 				"可购产品与赠品比例(%)",
    			 				"免费产品与赠品比例类型",
    			 				"免费产品与赠品金额类型",
    			 				"免费产品与赠品比例(%)",
    			 				"违约金第一次(元)",
    			 				"违约金第二次(元)",
    			 				"违约金第三次(元)",
    			 				"违约金第四次(元)",
    			 				"销售支持",
    			 				"客户类型",
    			 				"免赠方式",
    			 				"是否流入公共池",
    			 				"单品组",
    			 				"公共池组",
    			 				"销售渠道",
    			 				"销售区域省",
    			 				"销售区域市",
    			 				"销售区域县区",
    			 				"大区",
    			 				"大区经理",
    			 				"区域",
    			 				"区域经理",
    			 				"目标类型",
    			 				"目标",
    			 				"单位",
    			 				"年",
    			 				"合计",
    			 				"1月",
    			 				"2月",
    			 				"3月",
    			 				"4月",
    			 				"5月",
    			 				"6月",
    			 				"7月",
    			 				"8月",
    			 				"9月",
    			 				"10月",
    			 				"11月",
    			 				"12月",
    			 				"多品牌折扣率(多列)"
    			 		   };
    	 for(int i=0;i<names.length;i++){ 
    	 row.createCell(i).setCellValue(names[i]); 
    	 } 
    	 // One style and one data format are created per workbook and shared by every date cell,
    	 // so setCellStyleStr reconfigures the same style instead of adding new ones.
    	 HSSFCellStyle style = wb.createCellStyle();
    	 HSSFDataFormat format= wb.createDataFormat();
    	 // 第四步 : 循环写入数据，创建内容行
			int j = 0;
			// j is the last written row index. The header is row 0, so data starts at row 1 and
			// continues across contracts without gaps.
			for (int i = 0; i < list.size(); i++) {
				PactMain stu = list.get(i);
				// The partner shop and customer are looked up once per contract and reused for
				// each of that contract's target rows.
				PartnerShop partnerShop = partnerShopService.get(stu.getApplyerId());
				Customer customer = clientService.getCustomerAlone(emp.getCurrentPartner()
						.getId(), stu.getApplyerId());
	            List<PactMbo> pactMboList = this.getPactMbo(stu.getId());
	            // Brands come from the contract object's own collection rather than a query, so
	            // callers should load them first, e.g. with loadingPactMainBrand.
	            List<PactBrand> pactBrand = list.get(i).getPactBrand();
				
				// A contract with k targets yields k rows that repeat its contract columns. A
				// contract with none still gets one row, filled from an empty PactMbo.
				if(pactMboList.size() != 0){
					for (PactMbo pactMbo : pactMboList) {// 表体内容
						j++; 
						// 从第二行开始创建数据行
						row = sheet.createRow(j);
						this.setRow(partnerShop, customer, stu, row, pactMbo,style,format,pactBrand);
					}	
				}else{
					j++; 
					row = sheet.createRow(j);
					this.setRow(partnerShop, customer, stu, row, new PactMbo(),style,format,pactBrand);
				}
				
			}
    	 // 第五步，将文件存到指定位置 
    	 try { 
    		// The file is written under path and then streamed to the response by
    		// ExcelUtil.download. Any exception is only printed, and the method returns true
    		// regardless.
    		try (FileOutputStream fout = new FileOutputStream(path + "\\" + name)) {
				wb.write(fout);  
			}
			ExcelUtil.download(path + "\\" + name, response);
    	 } catch (Exception e) { 
    	 e.printStackTrace(); 
    	 } 
    	return true;
    }
    
    /**
     * 导出Excel 空字符串
     * @param str
     * @return
     */
    public String strEmp(String str){
    	// Null becomes "" so the cell gets an empty string value.
    	if(str == null){
    		return "";
    	}
    	return str;
    }
    
    /**
     * 导出Excel 空值 Double
     * @param dou
     * @return
     */
    public Double douEmp(Double dou){
    	// Null becomes 0, so a missing number and a real zero look the same in the export.
    	if(dou == null){
    		return 0d;
    	}
    	return dou;
    }
    
    /**
     * Fills one export row: contract columns from stu, applyer details from customer and
     * partnerShop (blank when they are null), target figures from pactMbo, then one cell per
     * brand.
     */
    public void setRow(PartnerShop partnerShop,Customer customer, PactMain stu,Row row,PactMbo pactMbo,HSSFCellStyle style,HSSFDataFormat format,List<PactBrand> pactBrand){
    	row.createCell(0).setCellValue(strEmp(stu.getPactNo()));
		row.createCell(1).setCellValue(strEmp(stu.getPactName()));
		row.createCell(2).setCellValue(strEmp(stu.getSupplierName()));
		row.createCell(3).setCellValue(customer == null ? "" : strEmp(customer.getApplyerCode()));
		row.createCell(4).setCellValue(customer == null ? "" : strEmp(customer.getApplyerName()));
		//合作模式 A:专销 B:非专销
		String copModel = strEmp(stu.getCopModel());
		// Codes "A" and "B" become their display labels. Any other value is written as is, and
		// null becomes "".
		copModel = "A".equals(copModel) ? "专销" : "B".equals(copModel) ? "非专销" : copModel;
		row.createCell(5).setCellValue(copModel);
		//签订日期
		Cell sDate = row.createCell(6);
		// Date cells are forced to text format so the formatted "yyyy-MM-dd" string is kept as
		// typed text.
		setCellStyleStr(style, format, sDate);
		sDate.setCellValue(DateUtils.formartDate2(stu.getSignDate(), "yyyy-MM-dd"));
		
		//品牌发展基金额度比例(%)
		row.createCell(7).setCellValue(douEmp(stu.getBrandDevRate()));
		//推广基金额度比例(%)
		row.createCell(8).setCellValue(douEmp(stu.getFoundationRate()));
		//银行名称
		row.createCell(9).setCellValue(strEmp(stu.getBankName()));
		//账号
		row.createCell(10).setCellValue(strEmp(stu.getAccount()));
		//销售目标(万元)
		row.createCell(11).setCellValue(douEmp(stu.getSalesTarget()));
		//结算折扣率(%)
		row.createCell(12).setCellValue(douEmp(stu.getSettleRate()));
		row.createCell(13).setCellValue(strEmp(stu.getSalesArea()));
		//销售渠道
		String salesChannel = strEmp(stu.getSalesChannel());
		salesChannel = "A".equals(salesChannel) ? "药店" : "B".equals(salesChannel) ? "商超" : salesChannel;
		row.createCell(14).setCellValue(salesChannel);

		//合同生效开始日期
		Cell stDate = row.createCell(15);
		setCellStyleStr(style, format, stDate);
		stDate.setCellValue(DateUtils.formartDate2(stu.getStartDate(), "yyyy-MM-dd"));
		
		//合同生效结束日期
		Cell eDate = row.createCell(16);
		setCellStyleStr(style, format, eDate);
		eDate.setCellValue(DateUtils.formartDate2(stu.getEndDate(), "yyyy-MM-dd"));
		
		row.createCell(17).setCellValue(douEmp(stu.getReturnsFreeQuota()));
		row.createCell(18).setCellValue(douEmp(stu.getOvertopMoneyQuota()));
		row.createCell(19).setCellValue(douEmp(stu.getCreditQuota()));
		row.createCell(20).setCellValue(strEmp(stu.getScaleTypeName()));
		row.createCell(21).setCellValue(douEmp(stu.getScale()));
		row.createCell(22).setCellValue(strEmp(stu.getFreeScaleTypeName()));
		row.createCell(23).setCellValue(strEmp(stu.getFreeMoneyTypeName()));
		row.createCell(24).setCellValue(douEmp(stu.getFreeScale()));
		row.createCell(25).setCellValue(douEmp(stu.getPenaltyMoney1()));
		row.createCell(26).setCellValue(douEmp(stu.getPenaltyMoney2()));
		row.createCell(27).setCellValue(douEmp(stu.getPenaltyMoney3()));
		row.createCell(28).setCellValue(douEmp(stu.getPenaltyMoney4()));
		row.createCell(29).setCellValue(strEmp(stu.getSalesSupport()));
		String cusType = strEmp(stu.getCusType());
		// Three customer-type codes are mapped to labels. Unknown codes pass through unchanged.
		cusType = "A".equals(cusType) ? "经销商" : "B".equals(cusType) ? "直供连锁" : "C".equals(cusType) ? "商超" : cusType;
		row.createCell(30).setCellValue(cusType);
		row.createCell(31).setCellValue(stu.getFreeTypeName());
		row.createCell(32).setCellValue(stu.getPublicPoolSwitchName());
		// The product group name is exported only when freeType is "single", and the pool name
		// only when the pool switch is "Y". Otherwise the cell is left as an empty string.
		row.createCell(33).setCellValue("single".equals(stu.getFreeType()) ? stu.getProductGroupName() : "");
		row.createCell(34).setCellValue("Y".equals(stu.getPublicPoolSwitch()) ? stu.getPublicPoolName() : "");
		//销售渠道
		row.createCell(35).setCellValue(partnerShop == null ? "" : partnerShop.getSaleChannelTypeName());
		row.createCell(36).setCellValue(partnerShop == null ? "" : partnerShop.getProvinceName());
		row.createCell(37).setCellValue(partnerShop == null ? "" : partnerShop.getCityName());
		row.createCell(38).setCellValue(partnerShop == null ? "" : partnerShop.getCountyName());
		row.createCell(39).setCellValue(customer == null ? "" : strEmp(customer.getBigAreaName()));
		row.createCell(40).setCellValue(customer == null ? "" : strEmp(customer.getBigAreaManagerName()));
		row.createCell(41).setCellValue(customer == null ? "" : strEmp(customer.getAreaName()));
		row.createCell(42).setCellValue(customer == null ? "" : strEmp(customer.getAreaManagerName()));
		row.createCell(43).setCellValue(strEmp(pactMbo.getTargetTypeName()));
		row.createCell(44).setCellValue(strEmp(pactMbo.getTargetName()));
		row.createCell(45).setCellValue(strEmp(pactMbo.getUnit()));
		// A missing year is written as 0, matching the empty PactMbo used for contracts without
		// targets.
		row.createCell(46).setCellValue(pactMbo.getYear() == null ? 0 : pactMbo.getYear());
		row.createCell(47).setCellValue(douEmp(pactMbo.getSum()));
		row.createCell(48).setCellValue(douEmp(pactMbo.getMonth1()));
		row.createCell(49).setCellValue(douEmp(pactMbo.getMonth2()));
		row.createCell(50).setCellValue(douEmp(pactMbo.getMonth3()));
		row.createCell(51).setCellValue(douEmp(pactMbo.getMonth4()));
		row.createCell(52).setCellValue(douEmp(pactMbo.getMonth5()));
		row.createCell(53).setCellValue(douEmp(pactMbo.getMonth6()));
		row.createCell(54).setCellValue(douEmp(pactMbo.getMonth7()));
		row.createCell(55).setCellValue(douEmp(pactMbo.getMonth8()));
		row.createCell(56).setCellValue(douEmp(pactMbo.getMonth9()));
		row.createCell(57).setCellValue(douEmp(pactMbo.getMonth10()));
		row.createCell(58).setCellValue(douEmp(pactMbo.getMonth11()));
		row.createCell(59).setCellValue(douEmp(pactMbo.getMonth12()));
		
		//多品牌结算折扣率，从最后一个月份列之后开始
		Integer count = 59;
		// Brand cells continue after the last month column at index 59. For example, two brands
		// fill cells 60 and 61 with text such as "name:rate".
		for (PactBrand pb : pactBrand) {
			count++;
			String brand = pb.getBrandName();
			Double settleRate = pb.getSettleRate();
			row.createCell(count).setCellValue(brand + ":" + settleRate);
		}
    }
    
    /**
     * 表格定义为字符
     * @param style
     * @param format
     * @param cell
     * @return
     */
    public Cell setCellStyleStr(HSSFCellStyle style, HSSFDataFormat format,Cell cell){
    	// "@" is the built-in Excel text format.
    	style.setDataFormat(format.getFormat("@"));
    	cell.setCellStyle(style);
    	// Type 1 is POI's numeric constant for a string cell, which matches the text format set
    	// above.
    	cell.setCellType(1);
    	return cell;
    }
    
	/**
	 * 保存 多品牌合同结算折扣率              
	 * 
	 * @param pactmain
	 */
	public void updatePactBrand(PactMain pactmain) {
		if (Beans.isEmpty(pactmain) && Beans.isEmpty(pactmain.getId())) {
			throw new AppException("8001");
		}
		// Replaces all brand rows for the contract with the ones on pactmain, using the same
		// delete-then-insert pattern as the other child collections.
		String hql = "delete PactBrand where pactId = ? ";
		baseDao.executeHQL(hql, new Object[] { pactmain.getId() });
		List<PactBrand> pactBrands = pactmain.getPactBrand();
		for (PactBrand pactBrand : pactBrands) {
			pactBrand.setPactId(pactmain.getId());
			pactBrand.fillInitData(getCurrentEmployee());
		}
		baseDao.save(pactBrands);
	}

	/**
	 * ajax 用
	 * 
	 * @param id
	 * @return
	 */
	public List<PactBrand> getPactBrand(String id) {
		// Reads the brand rows straight from the table, independent of any collection on a loaded
		// PactMain.
		return baseDao.findEntity("from PactBrand a where a.pactId = ?", new Object[] { id },
				PactBrand.class);
	}



	/**
	 * 加载合同品牌
	 * 
	 * @param pactMains
	 */
	public void loadingPactMainBrand(List<PactMain> pactMains) {
		
		// The map routes each fetched brand back to its contract by id. If the same id appears
		// twice, brands attach only to the last instance.
		Map<String,PactMain> map = new HashMap<String,PactMain>();
		
		StringBuffer pactMainIds = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		for(int i = 0; i < pactMains.size(); i++){
			PactMain pactMain = pactMains.get(i);
			map.put(pactMain.getId(), pactMain);
			// Builds one placeholder per contract, so three contracts give "?,?,?", with the ids
			// in args in the same order.
			pactMainIds.append("?");
			args.add(pactMain.getId());
			if(i != (pactMains.size()-1)){
				pactMainIds.append(",");
			}
		}
		
		// A single query fetches the brands of every contract at once instead of one query per
		// contract.
		List<PactBrand> pactBrands = baseDao.findEntity("from PactBrand where pactId in ("+ pactMainIds.toString() +")" ,args.toArray(),PactBrand.class);
		
		for(PactBrand pactBrand : pactBrands){
			PactMain pactMain = map.get(pactBrand.getPactId());
			// Appends to each contract's existing brand list, so that list must be non-null, and
			// calling this twice duplicates the entries.
			pactMain.getPactBrand().add(pactBrand);
		}
	}
	
	

}
