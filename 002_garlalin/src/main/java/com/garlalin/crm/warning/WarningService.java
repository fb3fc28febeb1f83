/*
 * Reads and writes Warning records and builds paged queries over warnings, partners and scans
 * through baseDao, each query growing HQL text and an argument list whose order must match the '?'
 * placeholders. getList narrows warnings to customers in regions the current employee may see,
 * using PersonnelService for the region list. Expiry summaries come from WarSummary entities. list
 * runs native SQL through the second DAO against a barcode view to count stock per barcode and
 * work out the days left before a two-year expiry.
 */
package com.garlalin.crm.warning;

import com.garlalin.crm.common.BaseDao2;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.WarSummary;
import com.garlalin.crm.entity.Warning;
import com.garlalin.crm.partner.PartnerCondition;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.dao.SQLHibernateCallback;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.stereotype.Service;

@Service("warningService")
public class WarningService {
	/**
	 * Main DAO for every HQL query and CRUD call here; baseDao2 is used only by list for native
	 * SQL.
	 */
	@Autowired
	BaseDao						baseDao;
	@Autowired
	BaseDao2					baseDao2;
	/**
	 * Supplies the region ids that getList places into its IN clauses.
	 */
	@Autowired
	PersonnelService 			personnelService;
	
	
	public Warning get(String id){
		return (Warning)baseDao.get(Warning.class, id);
	}
	
	public void save(Warning wn){
		baseDao.save(wn);
	}
	
	/**
	 * Returns every Warning with no filter or paging; the controller's add page builds a partnerId
	 * map from it.
	 */
	public List<Warning> getWS() throws Exception {
		String hql = "from Warning ";
		return baseDao.findEntity(hql, Warning.class);
	}
	
	public List<Partner> getPS(){
		String hql = "from Partner ";
		return baseDao.findEntity(hql, Partner.class);
	}
	
	/**
	 * A warning qualifies when its customerId equals the applyerId of a Customer whose area or big
	 * area is in the employee's regions and whose supplierId equals the condition's partnerId.
	 * Each optional filter appends one clause and one argument in the same order, e.g. partnerId
	 * "P1", isUse "Y" and customerId "C1" give args ["P1", "Y", "P1", "C1"].
	 */
	public Page getList(int pageno,WarningCondition condition){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		// The returned string goes into both IN lists unchanged, so it has to be in HQL list
		// syntax already; condition.getEm() must be set before this call.
		String regionids = personnelService.getFRegionsByUserId(condition.getEm().getId());
		HQL.append("select distinct w from Warning w,Customer c where ( c.areaCode in (").append(regionids).append(") or c.bigAreaCode in (").append(regionids).append(") ) ");
		// The supplierId argument is added even when partnerId is empty, so it is always first in
		// args.
		HQL.append(" and c.supplierId =? and w.customerId = c.applyerId ");
		args.add(condition.getPartnerId());
		if(StringUtils.isNotEmpty(condition.getAreaId())){
			HQL.append(" and c.areaCode =? ");
			args.add(condition.getAreaId());
		}
		//--按大区 
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			HQL.append(" and c.bigAreaCode =? ");
			args.add(condition.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getIsUse())){
			HQL.append(" and w.isUse =? ");
			args.add(condition.getIsUse());
		}
		if(StringUtils.isNotEmpty(condition.getExpireDate())){
			// Substring match: an expireDate of "30" becomes the pattern "%30%", which also
			// matches "130天".
			HQL.append(" and expireDate like ? ");
			args.add("%"+condition.getExpireDate()+"%");
		}
		if(StringUtils.isNotEmpty(condition.getPartnerId())){
			HQL.append(" and w.partnerId = ? ");
			args.add(condition.getPartnerId());
		}
		if(StringUtils.isNotEmpty(condition.getCustomerId())){
			HQL.append(" and w.customerId = ? ");
			args.add(condition.getCustomerId());
		}
		// Matched against the same customerId column as the filter above, so setting both to
		// different values yields no rows.
		if(StringUtils.isNotEmpty(condition.getCustomerCode())){
			HQL.append(" and w.customerId = ? ");
			args.add(condition.getCustomerCode());
		}
		HQL.append("order by w.createDt ");
		return baseDao.searchForPager2(HQL.toString(), args.toArray(),Constant.DEFAULT_ROWS,pageno);
	}
	
	/**
	 * Unlike getList, this applies no region or partner restriction; only the customer and an
	 * expireDate substring filter.
	 */
	Page getMyList(WarningCondition condition,int pageno){
		String hql = "from Warning w where 1=1 ";
		List<Object> args = new ArrayList<Object>();
		if(StringUtils.isNotEmpty(condition.getCustomerId())){
			hql+="and w.customerId = ? ";
			args.add(condition.getCustomerId());
		}
		if(StringUtils.isNotEmpty(condition.getExpireDate())){
			hql+="and w.expireDate like ?";
			// Reads the package-private field directly; it holds the same value getExpireDate
			// returns.
			args.add("%"+condition.expireDate+"%");
		}
		return baseDao.search(hql, args.toArray(), Constant.DEFAULT_ROWS,pageno);
	}
	
	List<Warning> getwns(String customerId){
		String hql = " from Warning w where w.customerId = ? order by w.expireDate ";
		return baseDao.findEntity(hql, new Object[]{customerId}, Warning.class);
	}
	
	
	public void update(Warning obj) {
		baseDao.update(obj);
	}
	
	public void delete(String id) {
			baseDao.deleteById(Warning.class, id);
	}
	/**
	 * Only isUse and partnerId filters apply; an empty condition pages through all warnings.
	 */
	public Page page(int pageno, WarningCondition condition) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" from Warning where 1=1 ");
		if(StringUtils.isNotEmpty(condition.getIsUse())){
			HQL.append(" and isUse =? ");
			args.add(condition.getIsUse());
		}
		if(StringUtils.isNotEmpty(condition.getPartnerId())){
			HQL.append(" and partnerId =? ");
			args.add(condition.getPartnerId());
		}
		
		return baseDao.search(HQL.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	/**
	 * Paged partners; each non-empty string or non-null date on the condition adds one clause, and
	 * the name is trimmed before the substring match.
	 */
	public Page findPartners(PartnerCondition con,int pageno){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from Partner where 1=1");
		
		//--指定父渠道
		if(StringUtils.isNotEmpty(con.getPartnerId())){
			HQL.append(" and parentPartnerId=?");
			args.add(con.getPartnerId());
		}
		if(StringUtils.isNotEmpty(con.getEmployeeId())){
			HQL.append(" and creatorId = ?");
			args.add(con.getEmployeeId());
		}
		//--渠道名称
		if(StringUtils.isNotEmpty(con.getName())){
			HQL.append(" and name like ?");
			args.add("%"+con.getName().trim()+"%");
		}
		//--创建时间（始）
		if(con.getCreateDtS()!= null){
			// Both date bounds are inclusive.
			HQL.append(" and createDt >= ?");
			args.add(con.getCreateDtS());
		}
		//--创建时间（末）
		if(con.getCreateDtE()!= null){
			HQL.append(" and createDt <= ?");
			args.add(con.getCreateDtE());
		}
		//--按大区 
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			HQL.append(" and bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		//--按区
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			HQL.append(" and areaCode = ?");
			args.add(con.getAreaCode());
		}
		//--渠道类型
		if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			HQL.append(" and saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		}
		
		HQL.append(" order by createDt ");
		return baseDao.search(HQL.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	/**
	 * One WarSummary per distinct batchNo and productNo pair for the client, built with the
	 * two-argument constructor, so only those two values are filled from the query.
	 */
	public List<WarSummary> getWarSummarysGroupBy(String outClientNo){
		String hql = "select new WarSummary(w.batchNo,w.productNo) from WarSummary w where w.outClientNo = ? group by w.batchNo,w.productNo ";
		return baseDao.findEntity(hql, new Object[]{outClientNo}, WarSummary.class);
	}
	
	public List<WarSummary> getWarSummarysAll(String outClientNo){
		String hql = "from WarSummary w where w.outClientNo = ? ";
		return baseDao.findEntity(hql, new Object[]{outClientNo}, WarSummary.class);
	}
	
	Page getScans(WarSummaryCondition con,int pageno){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		HQL.append("from Scan s where 1=1");
		if(StringUtils.isNotEmpty(con.getCustomerNo())){
			HQL.append(" and s.customerNo = ? ");
			args.add(con.getCustomerNo());
		}
		if(StringUtils.isNotEmpty(con.getExpireDate())){
			// The expiry bound is compared with <=, an upper limit rather than an exact match.
			HQL.append(" and s.expireDate <= ?");
			args.add(con.getExpireDate());
		}
		if(StringUtils.isNotEmpty(con.getProductNo())){
			HQL.append(" and s.productNo = ?");
			args.add(con.getProductNo());
		}
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	/**
	 * One row per barcode, item, batch, production date and zid, with COUNT(*), the production
	 * date plus two years, and the days from now until then. Only rows whose remaining days are
	 * below the fourth argument are kept: with expireDate "30", a batch produced two years minus
	 * 20 days ago has 20 days left and is returned.
	 */
	List<Object> list(String outClientNo,WarSummaryCondition con){
		String sql = "select Barcode,itemcode,batch,productiondate,zid,COUNT(*),"+//--正品数量 加密码
				"DATEADD(yy, 2,ProductionDate) as y,"+//--过期时间
				"DATEDIFF(DAY, SYSDATETIME(),  DATEADD(YEAR, 2,ProductionDate)) as d "+//-- 剩余天数
				"from V_DealerBarcodeLib " +
				"where zid= ? and " +
				"itemcode = ? and " +
				"batch = ? and " +
				"(SELECT DATEDIFF(DAY, SYSDATETIME(),  DATEADD(YEAR, 2,ProductionDate))) < ? " +
				"group by Barcode,itemcode,batch,productiondate,zid";
		// The argument array binds in order zid, item code, batch and day threshold, matching the
		// four '?' markers above.
		return (List<Object>) baseDao2.execute((HibernateCallback) new SQLHibernateCallback(sql.toString(), 
				new Object[] { outClientNo,con.getProductNo(),con.getBatchNo(),con.getExpireDate()},0));
	}
}
