/*
 * Reads, filters and pages partnership reminder (Warning) records, partner lists, scan records and
 * warranty summaries for the CRM, and writes single Warning rows. Most queries are HQL built from
 * optional condition fields through BaseDao. Each filter adds a clause and its bind value to a
 * list in the same order, so the `?` placeholders and arguments stay aligned. getList also limits
 * reminders to customers in the current user's regions, taken from PersonnelService. The barcode
 * query in list is native SQL run through BaseDao2.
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

/**
 * Registered under the bean name "warningService", so other beans can look it up by that name.
 */
@Service("warningService")
public class WarningService {

	@Autowired
	BaseDao baseDao;
	@Autowired
	BaseDao2 baseDao2;
	@Autowired
	PersonnelService personnelService;

	public Warning get(String id) {
		return	baseDao.get(Warning.class, id);
	}

	public void save(Warning wn) {
		baseDao.save(wn);
	}

	//获取合作提醒设置
	public List<Warning> getWS() throws Exception {
		// Has no where clause, so it returns every Warning row regardless of organisation or
		// partner.
		String hql = "from Warning ";
		return baseDao.findEntity(hql, Warning.class);
	}

	//获取合作伙伴
	public List<Partner> getPS() {
		// Keeps only partners whose master organisation is the one StringUtils.getOrgId returns
		// for the current context.
		String hql = "from Partner p where p.masterOuId = ? ";
		return baseDao.findEntity(hql, new Object[] { StringUtils.getOrgId() }, Partner.class);
	}

	//合作提醒列表
	public Page getList(int pageno, WarningCondition condition) {
		// Each optional filter below appends a clause and then adds its value, so args must be
		// filled in the same order the `?` marks appear in HQL.
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		//user所在大区/区域
		String regionids = personnelService.getFRegionsByUserId(condition.getEm().getId());

		// The region id string is put straight into both IN lists, so a customer passes if either
		// its area or its big area is among the user's regions. distinct keeps a warning once even
		// when it joins to several matching customers.
		HQL.append("select distinct w from Warning w,Customer c where ( c.areaCode in ("+regionids+") or c.bigAreaCode in ("+regionids+") ) ");//权限控制
		// Warnings join customers through w.customerId = c.applyerId, and the partner id from the
		// condition is always bound to c.supplierId, even when it is empty.
		HQL.append(" and c.supplierId =? and w.customerId = c.applyerId ");
		args.add(condition.getPartnerId());
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			HQL.append(" and c.areaCode =? ");
			args.add(condition.getAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			HQL.append(" and c.bigAreaCode =? ");
			args.add(condition.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(condition.getIsUse())) {
			HQL.append(" and w.isUse =? ");
			args.add(condition.getIsUse());
		}
		if (StringUtils.isNotEmpty(condition.getExpireDate())) {
			HQL.append(" and w.expireDate like ? ");
			// Both ends are wildcarded, so the expire date matches as a substring; an input of
			// "05" is bound as "%05%".
			args.add("%" + condition.getExpireDate() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getPartnerId())) {
			HQL.append(" and w.partnerId = ? ");
			args.add(condition.getPartnerId());
		}
		if (StringUtils.isNotEmpty(condition.getCustomerId())) {
			HQL.append(" and w.customerId = ? ");
			args.add(condition.getCustomerId());
		}
		if (StringUtils.isNotEmpty(condition.getCustomerCode())) {
			HQL.append(" and w.customerId = ? ");
			args.add(condition.getCustomerCode());
		}
		
		HQL.append("order by w.createDt ");

		// Pages with Constant.DEFAULT_ROWS rows per page through searchForPager2, which is not the
		// search method the other pagers call.
		return baseDao.searchForPager2(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	//我的合作提醒
	Page getMyList(WarningCondition condition, int pageno) {
		// The "1=1" clause lets every optional filter start with "and", whether or not an earlier
		// filter was added.
		String hql = "from Warning w where 1=1 ";
		List<Object> args = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(condition.getCustomerId())) {
			hql += "and w.customerId = ? ";
			args.add(condition.getCustomerId());
		}
		if (StringUtils.isNotEmpty(condition.getExpireDate())) {
			hql += "and w.expireDate like ?";
			args.add("%" + condition.expireDate + "%");
		}
		return baseDao.search(hql, args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	//获取合作提醒	
	List<Warning> getwns(String customerId) {
		// Returns all reminders for one customer with the earliest expireDate first.
		String hql = " from Warning w where w.customerId = ? order by w.expireDate ";
		return baseDao.findEntity(hql, new Object[] { customerId }, Warning.class);

	}

	public void update(Warning obj) {
		baseDao.update(obj);
	}

	public void delete(String id) {
		baseDao.deleteById(Warning.class, id);
	}
	
	public Page page(int pageno,WarningCondition condition){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// With no isUse or partnerId in the condition, this pages through every Warning.
		HQL.append(" from Warning where 1=1 ");
		if(StringUtils.isNotEmpty(condition.getIsUse())){
			HQL.append(" and isUse =? ");
			args.add(condition.getIsUse());
		}
		if(StringUtils.isNotEmpty(condition.getPartnerId())){
			HQL.append(" and partnerId =? ");
			args.add(condition.getPartnerId());
		}
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	//合作伙伴
	public Page findPartners(PartnerCondition con , int pageno){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The organisation filter always comes first, so the current org id is always the first
		// bind value.
		HQL.append("from Partner where masterOuId = ? ");
		args.add(StringUtils.getOrgId());
		if(StringUtils.isNotEmpty(con.getPartnerId())){
			HQL.append(" and parentPartnerId=?");
			args.add(con.getPartnerId());
		}
		if(StringUtils.isNotEmpty(con.getEmployeeId())){
			HQL.append(" and creatorId = ?");
			args.add(con.getEmployeeId());
		}
		if(StringUtils.isNotEmpty(con.getName())){
			HQL.append(" and name like ?");
			// The name is trimmed before it is wrapped in wildcards, so " abc " is bound as
			// "%abc%".
			args.add("%"+con.getName().trim()+"%");
		}
		// Either date bound may be null. Each bound is inclusive and is applied on its own.
		if(con.getCreateDtS()!=null){
			HQL.append(" and createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if(con.getCreateDtE()!=null){
			HQL.append(" and createDt <= ?");
			args.add(con.getCreateDtE());
		}
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			HQL.append(" and bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			HQL.append(" and areaCode = ?");
			args.add(con.getAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			HQL.append(" and saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		}
		HQL.append(" order by createDt ");
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	public List<WarSummary> getWarSummarysGroupBy(String outClientNo){
		// The constructor expression returns one WarSummary per distinct batchNo and productNo
		// pair, with only those two values filled in.
		String hql = "select new WarSummary(w.batchNo,w.productNo) from WarSummary w where w.outClientNo = ? group by w.batchNo,w.productNo ";
		return baseDao.findEntity(hql, new Object[]{outClientNo}, WarSummary.class);
	}
	public List<WarSummary> getWarSummarysAll(String outClientNo){
		String hql = "from WarSummary w where w.outClientNo = ? ";
		return baseDao.findEntity(hql, new Object[]{outClientNo}, WarSummary.class);
	}
	Page getScans(WarSummaryCondition con , int pageno){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from Scan s where 1=1");
		if(StringUtils.isNotEmpty(con.getCustomerNo())){
			HQL.append( " and s.customerNo = ? ");
			args.add(con.getCustomerNo());
		}
		if(StringUtils.isNotEmpty(con.getExpireDate())){
			// Keeps scans whose expireDate is on or before the given value, compared as the
			// condition supplies it.
			HQL.append( " and s.expireDate <= ?");
			args.add(con.getExpireDate());
		}
		if(StringUtils.isNotEmpty(con.getProductNo())){
			HQL .append( " and s.productNo = ?");
			args.add(con.getProductNo());
		}
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	//条码库中按批次统计，剩余有效天数（生产日期起两年）小于给定值的记录
	List<Object> list(String outClientNo,WarSummaryCondition con){
		// In SQL Server syntax, y is the production date plus two years and d is the number of
		// days from now until then. Only rows with d below the threshold are kept, so a batch 30
		// days from that date passes a threshold of 60. Bind order is zid, itemcode, batch,
		// threshold.
		String sql = "select Barcode,itemcode,batch,productiondate,zid,COUNT(*),DATEADD(yy, 2,ProductionDate) as y," +
		"DATEDIFF(DAY, SYSDATETIME(),  DATEADD(YEAR, 2,ProductionDate)) as d" +
		" from V_DealerBarcodeLib where zid= ? and itemcode = ? and batch = ?" +
		" and (SELECT DATEDIFF(DAY, SYSDATETIME(),  DATEADD(YEAR, 2,ProductionDate))) < ?" +
		" group by Barcode,itemcode,batch,productiondate,zid";
		// The native SQL runs through baseDao2's execute with a SQLHibernateCallback, and its
		// result is cast to a raw List.
		List<Object> list = (List)baseDao2.execute((HibernateCallback)new SQLHibernateCallback(sql.toString(),new Object[]{outClientNo,con.getProductNo(),con.getBatchNo(),con.getExpireDate()}, 0));
		return list;
	}
}
