/*
 * Serves partner (dealer) data for the current organisation by building HQL strings with
 * positional ? placeholders, gathering the bound values in a list in the same order, and running
 * them through BaseDao as lists, single rows or pages. Apply records (PartnerRecord) carry child
 * address and contact records that are saved, replaced and deleted together with their parent, and
 * the audit and Siebel methods push a record through PartnerSiebelService and keep the id it
 * returns. The two Excel readers fill a caller-supplied list and return row messages. The caller
 * should save that list with savePartnerBatch or the Siebel batch methods only when no messages
 * come back.
 */
package com.garlalin.crm.partner;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.cache.ImportDataValidateService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerContactRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.shop.ShopEnum;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.siebel.service.PartnerSiebelService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps no fields besides the injected collaborators. Every method works only from its arguments,
 * these services and the static Cache lookups.
 */
@Service("partnerService")
public class PartnerService{

	@Autowired
	private BaseDao baseDao;
	/**
	 * Its getFRegionsByUserId text is spliced directly into "in ( ... )" clauses in findPartners,
	 * getSketchCount and findPartnersAndCustomers, so it must already be a valid HQL value list
	 * for those queries to parse.
	 */
	@Autowired
	private PersonnelService personnelService;
	@Autowired
	private ShopService shopSerivce;

	/**
	 * Supplies the region, area and dictionary maps that the Excel readers check cells against.
	 * Each map is looked up with the cell text, and the value it returns is what gets stored on
	 * the record.
	 */
	@Autowired
	ImportDataValidateService validateService;

	@PostConstruct
	public void init() {

	}

	/**
	 * Lists the EmployeePartner links of one person whose type is the literal 'Partner'.
	 */
	public List<EmployeePartner> findEmployeePartners(String employeeId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from EmployeePartner where personId=? and type='Partner'");
		args.add(employeeId);
		return (List<EmployeePartner>)baseDao.findEntity(hql.toString(), args.toArray(),
				EmployeePartner.class);
	}
	
	/**
	 * Two modes chosen by from. With "next", it lists partners that have a parent partner and a
	 * customer row under a supplier other than con's partner, then filters them in memory by
	 * region through their top partner, without paging. Otherwise it returns one DAO page of
	 * partners whose customer row under con's partner lies in the employee's regions. Both modes
	 * apply the same optional filters from con, and both sort newest first.
	 */
	public Page findPartners(PartnerCondition con, int pageno,String from) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// This is the employee's region list as text. It is used inside the HQL in the default
		// mode and as a plain string for contains checks in "next" mode.
		String sb = this.personnelService.getFRegionsByUserId(con.getEmployeeId());
		// "select p" makes each result row a Partner, which the "next" loop below casts directly.
		if("next".equals(from)){
			hql.append("select p from Partner p,Customer c where 1=1");
			hql.append(" and p.id = c.applyerId and p.parentPartnerId is not null and c.supplierId  != ? ");
		}else{
			// This branch has no select clause, so each row of the two-entity query comes back as
			// an Object[] of Partner and Customer. The paging loop below reads that array.
			hql.append("from Partner p,Customer c where ");
			hql.append(" (c.bigAreaCode in ( ")
					.append(sb)
					.append(") or c.areaCode in ( ")
					.append(sb)
					.append(" ))");
			hql.append(" and p.id = c.applyerId and c.supplierId  = ? ");
		}
		
		// Binds the trailing supplierId placeholder that both branches end with. Any placeholder
		// added to either branch before it must add its own argument before this line, or every
		// value after it shifts one slot.
		args.add(con.getPartnerId());
		
		hql.append(" and p.masterOuId = ? ");
		args.add(StringUtils.getOrgId());

		if(StringUtils.isNotEmpty(con.getName())){
			hql.append(" and p.name like ?");
			// Wraps the trimmed text in % on both sides for a contains match. For example, an
			// input of " abc " is bound as "%abc%".
			args.add(new StringBuilder("%").append(con.getName().trim()).append("%").toString());
		} 
		if(con.getCreateDtS()!=null){
			hql.append(" and p.createDt >= ?");
			args.add(con.getCreateDtS());
		} 
		if(con.getCreateDtE()!=null){
			hql.append(" and p.createDt <= ?");
			args.add(con.getCreateDtE());
		} 
		if(StringUtils.isNotEmpty(con.getNo())){
			hql.append(" and p.no like ?");
			args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").toString());
		} 
		
		if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			hql.append(" and p.saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		} 
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			hql.append(" and c.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			hql.append(" and c.areaCode = ?");
			args.add(con.getAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getProvinceCode())){
			hql.append(" and p.provinceCode = ?");
			args.add(con.getProvinceCode());
		} 
		if(StringUtils.isNotEmpty(con.getCityCode())){
			hql.append(" and p.cityCode = ?");
			args.add(con.getCityCode());
		} 
		if(StringUtils.isNotEmpty(con.getAreaManagerId())){
			hql.append(" and c.areaManagerId = ?");
			args.add(con.getAreaManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getBigAreaManagerId())){
			hql.append(" and c.bigAreaManagerId = ?");
			args.add(con.getBigAreaManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getCityManagerId())){
			hql.append(" and c.cityManagerId = ?");
			args.add(con.getCityManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getMarketManagerId())){
			hql.append(" and c.marketManagerId = ?");
			args.add(con.getMarketManagerId());
		} 
		hql.append(" order by p.createDt desc");
		
		com.garlalin.framework.util.Page page = new Page();
		List<Partner> list = new ArrayList<Partner>();
		// Here the whole result is loaded, and pageno is ignored.
		if("next".equals(from)){
			List<Object> lists = baseDao.findEntity(hql.toString(), args.toArray());
			for(Object object:lists){
				Partner partner = (Partner)object;
				// This repeats the query's "parentPartnerId is not null" condition in memory, and
				// also skips empty ids.
				if(StringUtils.isEmpty(partner.getParentPartnerId())){
					continue;
				}
				// The climb starts from the partner's parent, not from the partner itself. A
				// partner whose chain never reaches an organisation within the walk is dropped.
				Partner topPartner = getTopPartner(partner.getParentPartnerId());
				if(topPartner==null) continue;
				Customer customer = null;
				// The cache key is the supplier id, a dash, and the top partner id. For example,
				// supplier "S1" and top partner "T1" look up "S1-T1". A partner whose top partner
				// has no cached customer is skipped.
				customer = Cache.getCustomer(con.getPartnerId()+"-"+topPartner.getId());
				if(customer==null) continue;
				// contains is a substring test on the whole region list text. The partner is kept
				// if the customer's big area code appears in it. Otherwise the area code is tried,
				// but only when it is non-empty.
				if(sb.contains(customer.getBigAreaCode())){
					list.add(partner);
					continue;
				}
				if(StringUtils.isNotEmpty(customer.getAreaCode())&&(sb.contains(customer.getAreaCode()))){
					list.add(partner);
				}
				
			}
		}else{
			// Only the default mode pages in the database, using Constant.DEFAULT_ROWS rows per
			// page.
			page = baseDao.search(hql.toString(), args.toArray(),
					Constant.DEFAULT_ROWS, pageno);
			List<Object[]> obgs = page.getList();
			for(Object[] objects:obgs){
				list.add((Partner)objects[0]);
			}
		}
		// In "next" mode the returned Page is a fresh object that carries only this list.
		page.setList(list);
		return page;
	}
	
	//向上查找直接挂在组织下的那一级经销商，最多查四层
	private Partner getTopPartner(String partnerId){
		Partner current = Cache.getPartner(partnerId);
		if(current == null || current.isOrg()){
			return null;
		}
		else{
			Partner parent =  Cache.getPartner(current.getParentPartnerId());
			if(parent.isOrg()){ 
				return current;
			}else{
				Partner grandParent =  Cache.getPartner(parent.getParentPartnerId());
				if(grandParent.isOrg()){
					return parent;
				}else{
					Partner greatGrandParent =  Cache.getPartner(grandParent.getParentPartnerId());
					if(greatGrandParent.isOrg()){
						return grandParent;
					}else{
						Partner topCandidate =  Cache.getPartner(greatGrandParent.getParentPartnerId());
						if(topCandidate.isOrg()){
							return greatGrandParent;
						}else{
							return null;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Pages through every PartnerRecord with the given siebelId, newest createDt first.
	 */
	public Page findPartnerRecords(String siebelId, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from PartnerRecord where siebelId=?");
		args.add(siebelId);
		
		hql.append(" order by createDt desc ");
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * Pages through apply records filed under con's partner as parent, leaving out records whose
	 * applyType is '2'. Every other condition is optional: each one is added only when its value
	 * in con is non-empty or non-null.
	 */
	public Page findPartnerApplys(PartnerCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from PartnerRecord where applyType <> '2' and parentPartnerId=?");
		args.add(con.getPartnerId());

		// When an employee id is given, only records that this employee created are listed.
		if(StringUtils.isNotEmpty(con.getEmployeeId())){
			hql.append(" and creatorId = ?");
			args.add(con.getEmployeeId());
		} 
		if(StringUtils.isNotEmpty(con.getName())){
			hql.append(" and name like ?");
			args.add(new StringBuilder("%").append(con.getName().trim()).append("%").toString());
		} 
		if(StringUtils.isNotEmpty(con.getNo())){
			hql.append(" and no like ?");
			args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").toString());
		} 
		if(con.getCreateDtS()!=null){
			hql.append(" and createDt >= ?");
			args.add(con.getCreateDtS());
		} 
		if(con.getCreateDtE()!=null){
			hql.append(" and createDt <= ?");
			args.add(con.getCreateDtE());
		} 
		if(StringUtils.isNotEmpty(con.getApplyState())){
			hql.append(" and applyState = ?");
			args.add(con.getApplyState());
		} 
		
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			hql.append(" and areaCode = ?");
			args.add(con.getAreaCode());
		} 
		
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			hql.append(" and bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		} 
		
		if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			hql.append(" and saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		} 
		if(StringUtils.isNotEmpty(con.getProvinceCode())){
			hql.append(" and provinceCode = ?");
			args.add(con.getProvinceCode());
		} 
		if(StringUtils.isNotEmpty(con.getCityCode())){
			hql.append(" and cityCode = ?");
			args.add(con.getCityCode());
		} 
		if(StringUtils.isNotEmpty(con.getAreaManagerId())){
			hql.append(" and areaManagerId = ?");
			args.add(con.getAreaManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getBigAreaManagerId())){
			hql.append(" and bigAreaManagerId = ?");
			args.add(con.getBigAreaManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getCityManagerId())){
			hql.append(" and cityManagerId = ?");
			args.add(con.getCityManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getMarketManagerId())){
			hql.append(" and marketManagerId = ?");
			args.add(con.getMarketManagerId());
		} 
		// Sorts by most recent update first, then by applyState for records with the same update
		// time.
		hql.append(" order by lastUpdateDt desc,applyState ");
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}
	
	/**
	 * Runs in two steps. First it selects the ids of apply records in any region currently
	 * assigned to the employee. Then it pages over PartnerRecord by those ids. The id step is
	 * needed because the joins to ContactRegion and Region can return one record several times,
	 * once per matching assignment.
	 */
	public Page findPartnerApplyCompanys(PartnerCondition con, int pageno) {
		StringBuffer hql2 = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The employee id is bound twice because the user condition appears once in each branch of
		// the OR: one branch matches on big area, the other on area.
		hql2.append("select p.id from PartnerRecord p ,ContactRegion c ,Region r where ((p.bigAreaCode = c.regionId and c.userId = ?) or (p.areaCode = c.regionId and c.userId = ?)) and p.applyType <> '2' ");
		args.add(con.getEmployeeId());
		args.add(con.getEmployeeId());
		hql2.append(" and c.regionId = r.id ");
		// An assignment counts when it started by now and ends at or after now. nvl replaces a
		// missing endDate with DateUtils.getEndTime(), so open-ended assignments still match.
		hql2.append(" and c.startDate <= ? and nvl(c.endDate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		if(StringUtils.isNotEmpty(con.getName())){
			hql2.append(" and p.name like ?");
			args.add(new StringBuilder("%").append(con.getName().trim()).append("%").toString());
		} 
		if(StringUtils.isNotEmpty(con.getNo())){
			hql2.append(" and p.no like ?");
			args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").toString());
		} 
		if(con.getCreateDtS()!=null){
			hql2.append(" and p.createDt >= ?");
			args.add(con.getCreateDtS());
		} 
		if(con.getCreateDtE()!=null){
			hql2.append(" and p.createDt <= ?");
			args.add(con.getCreateDtE());
		} 
		if(StringUtils.isNotEmpty(con.getApplyState())){
			hql2.append(" and p.applyState = ?");
			args.add(con.getApplyState());
		} 
		
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			hql2.append(" and p.areaCode = ?");
			args.add(con.getAreaCode());
		} 
		
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			hql2.append(" and p.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		} 
		
		if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			hql2.append(" and p.saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		} 
		if(StringUtils.isNotEmpty(con.getProvinceCode())){
			hql2.append(" and p.provinceCode = ?");
			args.add(con.getProvinceCode());
		} 
		if(StringUtils.isNotEmpty(con.getCityCode())){
			hql2.append(" and p.cityCode = ?");
			args.add(con.getCityCode());
		} 
		if(StringUtils.isNotEmpty(con.getAreaManagerId())){
			hql2.append(" and p.areaManagerId = ?");
			args.add(con.getAreaManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getBigAreaManagerId())){
			hql2.append(" and p.bigAreaManagerId = ?");
			args.add(con.getBigAreaManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getCityManagerId())){
			hql2.append(" and p.cityManagerId = ?");
			args.add(con.getCityManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getMarketManagerId())){
			hql2.append(" and p.marketManagerId = ?");
			args.add(con.getMarketManagerId());
		} 
		hql2.append(" order by p.lastUpdateDt desc,p.applyState ");
		List<Object> idlist = (List<Object>) baseDao.findEntity(hql2.toString(), args.toArray(), Object.class);
		
		// LinkedHashSet drops the duplicate ids produced by the joins and keeps the order of their
		// first appearance.
		Set<String> set  = new LinkedHashSet<String>();
		
		Iterator<Object> iter = idlist.iterator();
		while(iter.hasNext()){
			Object element = (Object) iter.next();
			set.add((String)element);
		}
		// Builds one placeholder per id. For three ids the loop gives " ?,?,?,", and cutting the
		// last character leaves " ?,?,?".
		if(set.size()>0){
			String pf =" ";
			for(String s:set){
				pf = pf + "?,";
			}
			pf = pf.substring(0,pf.length()-1);
			// This query has no order by, so the row order of the page is set by the database
			// rather than by the first query's sort.
			String hql =" from PartnerRecord p where p.id in ( " + pf + ")";
			Page page = baseDao.search(hql, set.toArray(),
					Constant.DEFAULT_ROWS, pageno);
			return page;
		}else{
			// With no ids, it returns an empty first page built directly, because "in ( )" with no
			// values could not be queried.
			return new Page(new ArrayList(), 1, Constant.DEFAULT_ROWS, 0);
		}
	}
	
	/**
	 * Uses the same two-step id-then-page scheme as findPartnerApplyCompanys. In addition,
	 * auditType "dealing" limits results to records in the audit state, and "dealed" limits them
	 * to passed or not-passed records.
	 */
	public Page findPartnerAudits(PartnerCondition con, int pageno) {
		StringBuffer hql2 = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql2.append("select p.id from PartnerRecord p ,ContactRegion c ,Region r where ((p.bigAreaCode = c.regionId and c.userId = ?) or (p.areaCode = c.regionId and c.userId = ?)) and p.applyType <> '2' ");
		args.add(con.getEmployeeId());
		args.add(con.getEmployeeId());
		hql2.append(" and c.regionId = r.id ");
		hql2.append(" and c.startDate <= ? and nvl(c.endDate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		if(StringUtils.isNotEmpty(con.getName())){
			hql2.append(" and p.name like ?");
			args.add(new StringBuilder("%").append(con.getName().trim()).append("%").toString());
		} 
		if(StringUtils.isNotEmpty(con.getNo())){
			hql2.append(" and p.no like ?");
			args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").toString());
		} 
		if(con.getCreateDtS()!=null){
			hql2.append(" and p.createDt >= ?");
			args.add(con.getCreateDtS());
		} 
		if(con.getCreateDtE()!=null){
			hql2.append(" and p.createDt <= ?");
			args.add(con.getCreateDtE());
		} 
		if(StringUtils.isNotEmpty(con.getApplyState())){
			hql2.append(" and p.applyState = ?");
			args.add(con.getApplyState());
		} 
		
		// All conditions are joined with and. If an explicit applyState is also given, it must
		// equal the audit state as well, or nothing matches.
		if("dealing".equals(con.getAuditType())){
			hql2.append(" and p.applyState = ?");
			args.add(TCBJEnum.ApplyState.audit.getValue());
		}
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			hql2.append(" and p.areaCode = ?");
			args.add(con.getAreaCode());
		} 
		
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			hql2.append(" and p.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		} 
		
		if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			hql2.append(" and p.saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		} 
		if(StringUtils.isNotEmpty(con.getProvinceCode())){
			hql2.append(" and p.provinceCode = ?");
			args.add(con.getProvinceCode());
		} 
		if(StringUtils.isNotEmpty(con.getCityCode())){
			hql2.append(" and p.cityCode = ?");
			args.add(con.getCityCode());
		} 
		if(StringUtils.isNotEmpty(con.getAreaManagerId())){
			hql2.append(" and p.areaManagerId = ?");
			args.add(con.getAreaManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getBigAreaManagerId())){
			hql2.append(" and p.bigAreaManagerId = ?");
			args.add(con.getBigAreaManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getCityManagerId())){
			hql2.append(" and p.cityManagerId = ?");
			args.add(con.getCityManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getMarketManagerId())){
			hql2.append(" and p.marketManagerId = ?");
			args.add(con.getMarketManagerId());
		} 
		// This condition is added after the other filters but before the order by, so its two
		// arguments stay in step with their placeholders.
		if("dealed".equals(con.getAuditType())){
			hql2.append(" and (p.applyState = ? or p.applyState=?)");
			args.add(TCBJEnum.ApplyState.pass.getValue());
			args.add(TCBJEnum.ApplyState.notpass.getValue());
		}
		hql2.append(" order by p.lastUpdateDt desc,p.applyState ");
		List<Object> idlist = (List<Object>) baseDao.findEntity(hql2.toString(), args.toArray(), Object.class);
		
		Set<String> set  = new LinkedHashSet<String>();
		
		Iterator<Object> iter = idlist.iterator();
		while(iter.hasNext()){
			Object element = (Object) iter.next();
			set.add((String)element);
		}
		if(set.size()>0){
			String pf =" ";
			for(String s:set){
				pf = pf + "?,";
			}
			pf = pf.substring(0,pf.length()-1);
			String hql =" from PartnerRecord p where p.id in ( " + pf + ")";
			Page page = baseDao.search(hql, set.toArray(),
					Constant.DEFAULT_ROWS, pageno);
			return page;
		}else{
			return new Page(new ArrayList(), 1, Constant.DEFAULT_ROWS, 0);
		}
	}
	/**
	 * Loads the address rows of one apply record by its id. getPartnerRecord uses it to fill the
	 * record.
	 */
	private List<PartnerAddressRecord> getAddresses(String id){
		String hql = "from PartnerAddressRecord where partnerId=?";
		Object[] args = new Object[] { id };
		return baseDao.findEntity(hql, args, PartnerAddressRecord.class);
	}

	/**
	 * Loads the contact rows of one apply record by its id. getPartnerRecord uses it to fill the
	 * record.
	 */
	private List<PartnerContactRecord> getContacts(String id){
		String hql = "from PartnerContactRecord where partnerId=?";
		Object[] args = new Object[] { id };
		return baseDao.findEntity(hql, args, PartnerContactRecord.class);
	}
	
	/**
	 * Loads an apply record by primary key and attaches its address and contact lists read from
	 * their own tables, so callers such as audit can push the full record to Siebel.
	 */
	public PartnerRecord getPartnerRecord(String id) {
		PartnerRecord apply = (PartnerRecord)baseDao.get(PartnerRecord.class, id);
		apply.setAddresses(getAddresses(id));
		apply.setContacts(getContacts(id));
		return apply;
	}
 
	/**
	 * Creates an apply record and its children. The record is saved first under a new id. Then
	 * each contact gets audit data from me, its own new id, and the parent id. Addresses are saved
	 * through addAddress, and contacts are saved last.
	 */
	public void add(PartnerRecord partner, Employee me){
		// This replaces any id the caller had set, so the children below are always linked to the
		// freshly generated id.
		partner.setId(UUIDUtils.getId());
		baseDao.save(partner);
		
		for(PartnerContactRecord contact: partner.getContacts()){
			contact.fillInitData(me);
			contact.setId(UUIDUtils.getId());
			contact.setPartnerId(partner.getId()); 
		}
		this.addAddress(partner.getAddresses(), partner.getId(), me);
		
		baseDao.save(partner.getContacts());
	}
	
	/**
	 * Stamps each address with audit data from me, a new id and the given parent id, then saves
	 * the whole list in one call. It is also used on its own to attach addresses to an existing
	 * apply record.
	 */
	public void addAddress(List<PartnerAddressRecord> partnerAddressRecords,String partnerId,Employee me){
		for(PartnerAddressRecord address: partnerAddressRecords){
			address.fillInitData(me);
			address.setId(UUIDUtils.getId());
			address.setPartnerId(partnerId);
		}
		baseDao.save(partnerAddressRecords);
	}
	/**
	 * Variant used for records that arrive already approved, such as those from addSiebel and the
	 * Excel batch. Children get new ids and the parent link but no fillInitData stamping, and the
	 * sourceSystem argument takes no part in the work.
	 */
	public void add(PartnerRecord partner, String sourceSystem) {
		partner.setId(UUIDUtils.getId());
		baseDao.save(partner);
		
		for(PartnerAddressRecord address: partner.getAddresses()){
			address.setId(UUIDUtils.getId());
			address.setPartnerId(partner.getId()); 
		}
		// Runs before the contacts are saved, so any Siebel contact ids matched by sendContact are
		// already set on the contact objects when they are written at the end.
		if(Beans.isNotEmpty(partner.getSiebelId())){
			sendContact(partner.getSiebelId(),partner);	
		}
		for(PartnerContactRecord contact: partner.getContacts()){
			contact.setId(UUIDUtils.getId());
			contact.setPartnerId(partner.getId()); 
		}
		
		baseDao.save(partner.getAddresses());
		baseDao.save(partner.getContacts());
		
	}
	
	/**
	 * Updates the apply record, then replaces all of its children. The existing address and
	 * contact rows are deleted and the caller's lists are inserted again with new ids. Any child
	 * the caller leaves out is therefore removed.
	 */
	public void update(PartnerRecord partner, Employee me) {
		Object[] args = { partner.getId() };
		baseDao.update(partner);
		// The deletes must run before the saves. The new children reuse the same partnerId, so
		// running the deletes afterwards would remove the rows just inserted.
		baseDao.executeHQL("delete PartnerAddressRecord where partnerId=?", args);
		baseDao.executeHQL("delete PartnerContactRecord where partnerId=?", args);
		for(PartnerAddressRecord address: partner.getAddresses()){
			address.fillInitData(me);
			address.setId(UUIDUtils.getId());
			address.setPartnerId(partner.getId()); 
		}
		for(PartnerContactRecord contact: partner.getContacts()){
			contact.fillInitData(me);
			contact.setId(UUIDUtils.getId());
			contact.setPartnerId(partner.getId()); 
		}
		baseDao.save(partner.getAddresses());
		baseDao.save(partner.getContacts());
	}
	
	/**
	 * Records an audit decision on one apply record: the state, the opinion, the auditor and the
	 * time. Only for applyState "2" is the full record loaded, pushed to Siebel in mode 0, and its
	 * returned id stored. The method returns the loaded record, or null on any other state.
	 */
	public PartnerRecord audit(String id,String applyState,Employee me,String opinion){
		String siebelId = null;
		PartnerRecord partnerRecord = null;
		if(applyState.equals("2")){
			PartnerSiebelService ss=new PartnerSiebelService();
			partnerRecord = getPartnerRecord(id);
			// The organisation of the auditor's current partner becomes the record's master
			// organisation before the push.
			partnerRecord.setMasterOuId(me.getCurrentPartner().getOrganizationid());
			siebelId = ss.addOrUpdatePartnerToSiebel(partnerRecord,0);
			partnerRecord.setSiebelId(siebelId);
			String hql = "update PartnerRecord set applyState=?,opinion=?,auditorId=?,auditDt=?,siebelId=? where id=?";
			Object[] args = new Object[] { applyState, opinion, me.getId(), DateUtils.now(),siebelId,id };
			baseDao.executeHQL(hql, args);
		}else{
			String hql = "update PartnerRecord set applyState=?,opinion=?,auditorId=?,auditDt=? where id=?";
			Object[] args = new Object[] { applyState, opinion, me.getId(), DateUtils.now(),id };
			baseDao.executeHQL(hql, args);
		}
		// sendContact changes only the contact objects of the given record in memory. Nothing is
		// saved after this call.
		this.sendContact(siebelId,partnerRecord);
		return partnerRecord;
	}
 
	/**
	 * Creates an approved record directly. It marks the record as an approved add, pushes it to
	 * Siebel first so the returned id can be stored, then saves it locally together with its
	 * children through add.
	 */
	public String addSiebel(PartnerRecord partnerRecord,Employee me){
		PartnerSiebelService ss=new PartnerSiebelService();
		partnerRecord.setApplyType(ShopEnum.ApplyType.add.getValue());
		partnerRecord.setApplyState(TCBJEnum.ApplyState.pass.getValue());
		String siebelId = ss.addOrUpdatePartnerToSiebel(partnerRecord,0);
		partnerRecord.setSiebelId(siebelId);
		this.add(partnerRecord, "CSP"); 
		return siebelId;
	}
	
	/**
	 * Sends a partial update of an existing partner to Siebel. Nothing is written locally.
	 */
	public void updateMyPartner(PartnerRecord partner){
		PartnerSiebelService ss=new PartnerSiebelService();
		ss.updatePartPartnerToSiebel(partner);
	}
	
	/**
	 * Saves a new local apply record for an existing partner, pushes it to Siebel in mode 1, and
	 * matches its contacts against the Siebel contacts under the returned id.
	 */
	public String updatePartner(PartnerRecord partner,Employee me){
		// The partner's current id is copied into siebelId before add replaces the id with a new
		// one, so the new record keeps a link to the partner it changes.
		partner.setSiebelId(partner.getId());
		this.add(partner, me);
		PartnerSiebelService ss=new PartnerSiebelService();
		String siebelId = ss.addOrUpdatePartnerToSiebel(partner,1);
		this.sendContact(siebelId, partner);
		return siebelId;
	}
	
	/**
	 * Returns two counts for one supplier within the user's regions. Index 0 counts apply records
	 * in state '0', and index 1 counts those in state '1'. Both counts come from the size of fully
	 * loaded lists.
	 */
	public int[] getSketchCount(String userId,String suplierId){
		
		String sb = this.personnelService.getFRegionsByUserId(userId);
		String hql1 = "from PartnerRecord where parentPartnerId=? and applyState='0'";
		Object[] args1 = new Object[]{suplierId};
		hql1 = hql1  + " and (areaCode in(" + sb + ") or bigAreaCode in (" + sb + "))";
		List<PartnerRecord> list1 = baseDao.findEntity(hql1, args1, PartnerRecord.class);
		
		String hql2 = "from PartnerRecord where parentPartnerId=? and applyState='1'";
		Object[] args2 = new Object[]{suplierId};
		hql2 = hql2  + " and (areaCode in(" + sb + ") or bigAreaCode in (" + sb + "))";
		List<PartnerRecord> list2 = baseDao.findEntity(hql2, args2, PartnerRecord.class);
		int[] counts = new int[] { list1.size(), list2.size() };
		return counts;
	}

	/**
	 * Returns the first PartnerContact with this id, or whatever findFirstEntity gives when there
	 * is none.
	 */
	public PartnerContact getPartnerContact(String id) {

		return (PartnerContact) baseDao.findFirstEntity("from PartnerContact where id = ?",
				new Object[] { id }, PartnerContact.class);
	}

	/**
	 * Lists a partner's contacts, keeping only those flagged isContact = 'Y'.
	 */
	public List<PartnerContact> getPartnerContacts(String partnerId) {
		return baseDao.findEntity(" from PartnerContact where partnerId=? and isContact='Y' ",
				new Object[] { partnerId }, PartnerContact.class);
	}
	
	/**
	 * Loads a partner by key and attaches its flagged contacts and all of its addresses.
	 * getSimplePartner below skips these two extra queries.
	 */
	public Partner getPartner(String id) {
		Partner partner = (Partner) baseDao.get(Partner.class, id);
		
		String hql = "from PartnerContact where partnerId=? and isContact='Y'";
		String hql1 = "from PartnerAddress where partnerId=?";
		
		Object[] args = new Object[] { id };
		partner.setContacts(baseDao.findEntity(hql, args, PartnerContact.class));
		partner.setAddresses(baseDao.findEntity(hql1, args, PartnerAddress.class));
		return partner;
	}
	
	public Partner getSimplePartner(String id) {
		Partner partner = (Partner) baseDao.get(Partner.class, id);
		return partner;
	}
	
	/**
	 * Deletes an apply record together with its addresses and contacts, but only while the record
	 * is still in draft state. Any other state throws AppException with code "2001" before
	 * anything is deleted.
	 */
	public void del(String id) {
		PartnerRecord partner = (PartnerRecord) baseDao.get(PartnerRecord.class, id);
		if(!partner.getApplyState().equals(TCBJEnum.ApplyState.draft.getValue())){
			throw new AppException("2001");
		}
		Object[] args = { partner.getId() };
		// Children are deleted first, then the parent.
		baseDao.executeHQL("delete PartnerAddressRecord where partnerId=?", args);
		baseDao.executeHQL("delete PartnerContactRecord where partnerId=?", args);
		baseDao.executeHQL("delete PartnerRecord where id=?", args);
	}
	
	/**
	 * Renders the given partner as a one-node JSON array. The node is marked open, parent and
	 * root, and has no checkbox. getChildTree then supplies the children of any node.
	 */
	public String partnerTree(Partner p) throws JSONException{
		String str = "";
		JSONArray nodes = new JSONArray();
		
		JSONObject node = new JSONObject();
		node.put("id", p.getId());
		node.put("pId", p.getParentPartnerId());
		node.put("name", p.getName());
		node.put("open", "true");
		node.put("nocheck", "true"); 
		node.put("iconSkin", "root");
		node.put("isParent", "true");
		nodes.put(node);
		
		// The array always holds exactly one node at this point, so str always becomes the array
		// text.
		if (nodes.length() > 0) {
			str = nodes.toString();
		}
		return str;

	}
	/**
	 * Lists only the direct children of the given partner as JSON nodes. Each node is flagged
	 * isParent, so its own children are requested through another call rather than loaded here.
	 */
	public String getChildTree(String id,String orgId) throws JSONException{
		JSONArray nodes = new JSONArray();
		
		List<Partner> pts=baseDao.findEntity("from Partner p " +
				"where p.parentPartnerId = ? ", new Object[]{id}, Partner.class);
		Iterator<Partner> pt=pts.iterator();
		while(pt.hasNext()){
			 JSONObject node2 = new JSONObject();
				Partner pn = (Partner)pt.next();
        		node2.put("id", pn.getId()); 
        		node2.put("pId", pn.getParentPartnerId());
        		node2.put("name", pn.getName()); 
        		node2.put("isParent", "true");
        		nodes.put(node2);
		}
		return nodes.toString();
	}
	public Partner getCodeByPartner(String code, String supplierId) {
		
		Object[] args = new Object[]{code,supplierId}; 
		return (Partner) baseDao.findFirstEntity("from Partner where parentPartnerId = ? and no =? ", args, Partner.class);
	}
	/**
	 * distinct(p) keeps each partner of the organisation only once in the list.
	 */
	public List<Partner> getOrgByPartner(String orgId) {
		
		Object[] args = new Object[]{orgId}; 
		//去掉重复的记录
		return (List<Partner>) baseDao.findEntity(" select distinct(p) from Partner p where p.masterOuId = ? ", args, Partner.class);
	}
	/**
	 * Returns true when getCodeByPartner finds no partner, that is, when the code is still free.
	 */
	public boolean isPartner(String code, String supplierId) {
		if (StringUtils.isNotNull(getCodeByPartner(code,supplierId)))
			return false;
		else
			return true;
	}
	/**
	 * Returns true when another apply record already uses this no. A non-empty id excludes that
	 * record, so an edit does not clash with itself. Example: checking no "P1" with id "r7"
	 * ignores record r7 and reports any other record that has "P1".
	 */
	public boolean isPartnerRecord(String no, String id) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from PartnerRecord where no = ? ";
		args.add(no);
		if(StringUtils.isNotEmpty(id)){
			hql = hql + " and id != ?";
			args.add(id);
		}
		PartnerRecord partnerRecord = (PartnerRecord) baseDao.findFirstEntity(hql,args.toArray(), PartnerRecord.class);
		if(StringUtils.isNotNull(partnerRecord))
			return true;
		else
			return false;
	}
	
	/**
	 * Same check as the two-argument version, limited to records under one parent partner.
	 */
	public boolean isPartnerRecord(String partnerId,String no, String id) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from PartnerRecord where no = ? and parentPartnerId = ? ";
		args.add(no);
		args.add(partnerId);
		if(StringUtils.isNotEmpty(id)){
			hql = hql + " and id != ?";
			args.add(id);
		}
		PartnerRecord partnerRecord = (PartnerRecord) baseDao.findFirstEntity(hql,args.toArray(), PartnerRecord.class);
		if(StringUtils.isNotNull(partnerRecord))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Returns true when another Partner of the given organisation uses this no. The partnerId
	 * argument is compared with masterOuId.
	 */
	public boolean isPartnerNo(String partnerId,String no, String id) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from Partner where no = ? and masterOuId = ? ";
		args.add(no);
		args.add(partnerId);
		if(StringUtils.isNotEmpty(id)){
			hql = hql + " and id != ?";
			args.add(id);
		}
		Partner partner = (Partner) baseDao.findFirstEntity(hql,args.toArray(), Partner.class);
		if(StringUtils.isNotNull(partner))
			return true;
		else
			return false;
	}
	
	/**
	 * Same check against the organisation returned by StringUtils.getOrgId().
	 */
	public boolean isPartnerNo(String no, String id) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from Partner where no = ? and masterOuId = ? ";
		args.add(no);
		args.add(StringUtils.getOrgId());
		if(StringUtils.isNotEmpty(id)){
			hql = hql + " and id != ?";
			args.add(id);
		}
		Partner partner = (Partner) baseDao.findFirstEntity(hql,args.toArray(), Partner.class);
		if(StringUtils.isNotNull(partner))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true when another apply record under this parent already has the client app number
	 * at the given partner level. Its argument order differs from the three-argument overload
	 * further down.
	 */
	public boolean isPartnerRecordClientAppNo(String partnerId,String clientAppNo, String id,String partnerLevelCode) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from PartnerRecord where clientAppNo = ? and parentPartnerId = ? and partnerLevelCode = ? ";
		args.add(clientAppNo);
		args.add(partnerId);
		args.add(partnerLevelCode);
		if(StringUtils.isNotEmpty(id)){
			hql = hql + " and id != ?";
			args.add(id);
		}
		PartnerRecord partnerRecord = (PartnerRecord) baseDao.findFirstEntity(hql,args.toArray(), PartnerRecord.class);
		if(StringUtils.isNotNull(partnerRecord))
			return true;
		else
			return false;
	}
	
	/**
	 * Same check against the extCode of customer rows under one supplier. The id is compared with
	 * PARTNERID to skip the partner being edited.
	 */
	public boolean isPartnerClientAppNo(String partnerId,String clientAppNo, String id,String partnerLevelCode) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from Customer where extCode = ? and supplierId = ? and partnerLevelCode = ? ";
		args.add(clientAppNo);
		args.add(partnerId);
		args.add(partnerLevelCode);
		if(StringUtils.isNotEmpty(id)){
			hql = hql + " and PARTNERID != ?";
			args.add(id);
		}
		Customer partner = (Customer) baseDao.findFirstEntity(hql,args.toArray(), Customer.class);
		if(StringUtils.isNotNull(partner))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true when another apply record under this parent partner has exactly this name.
	 */
	public boolean isPartnerRecordName(String partnerId,String name, String id) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from PartnerRecord where parentPartnerId = ? and name = ? ";
		args.add(partnerId);
		args.add(name);
		if(StringUtils.isNotEmpty(id)){
			hql = hql + " and id != ?";
			args.add(id);
		}
		PartnerRecord partnerRecord = (PartnerRecord) baseDao.findFirstEntity(hql,args.toArray(), PartnerRecord.class);
		if(StringUtils.isNotNull(partnerRecord))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true when another Partner of the organisation has exactly this name. The partnerId
	 * argument is compared with masterOuId.
	 */
	public boolean isPartnerName(String partnerId,String name, String id) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from Partner where masterOuId = ? and name = ? ";
		args.add(partnerId);
		args.add(name);
		if(StringUtils.isNotEmpty(id)){
			hql = hql + " and id != ?";
			args.add(id);
		}
		Partner partner = (Partner) baseDao.findFirstEntity(hql,args.toArray(), Partner.class);
		if(StringUtils.isNotNull(partner))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Pages through the partners of the current user's organisation, with optional name and number
	 * contains-matches and exact province and city filters, sorted by no.
	 */
	public Page findSubPartners(PartnerCondition con, Employee me,
			int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from Partner p where p.masterOuId = ?  ");
		args.add(me.getCurrentPartner().getOrganizationid());
		
		if (StringUtils.isNotEmpty(con.getName())) {
			hql.append(" and p.name like ?");
			args.add(new StringBuilder("%").append(con.getName().trim()).append("%").toString());
		}
		
		if (StringUtils.isNotEmpty(con.getNo())) {
			hql.append(" and p.no like ?");
			args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").toString());
		}

		if (StringUtils.isNotEmpty(con.getProvinceCode())) {
			hql.append(" and p.provinceCode = ?");
			args.add(con.getProvinceCode());
		}

		if (StringUtils.isNotEmpty(con.getCityCode())) {
			hql.append(" and p.cityCode = ?");
			args.add(con.getCityCode());
		}
		
		hql.append(" order by p.no");
		
		Page page = baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
		return page;
	}
	
	/**
	 * Maps no to id for every partner of the user's organisation, using a constructor projection
	 * so only three columns load. If two partners share a no, the one read later replaces the
	 * earlier one. The Excel import uses this map to resolve the related dealer column.
	 */
	public Map<String,String> findSubPartnersMap(Employee me) {
		String hql = "select new Partner(p.id,p.name,p.no) from Partner p where p.masterOuId = ? ";
		List<Partner> list = baseDao.findEntity(hql, new Object[]{me.getCurrentPartner().getOrganizationid()}, Partner.class);
		Map<String,String> map = new HashMap<String,String>();
		for (Partner p : list) {
			map.put(p.getNo(), p.getId());
		}
		return map;
	}
	
	/**
	 * Finds the first partner of the current organisation whose clientAppNo matches.
	 */
	public Partner getPartnerByEasNo(String easno) {
		return (Partner)baseDao.findFirstEntity("from Partner where clientAppNo = ? and masterOuId = ? ",
				new Object[]{easno, StringUtils.getOrgId()}, Partner.class);
	}
	
	
	/**
	 * Finds the first partner with this no under the given parent partner.
	 */
	public Partner getPartnerByPartnerNo(String no,String parentPartnerId) {
		return (Partner)baseDao.findFirstEntity("from Partner where no = ? and parentPartnerId = ? ",
				new Object[]{no, parentPartnerId}, Partner.class);
	}
	
	
	/**
	 * Returns the newest apply record with this no, by createDt. The address import attaches
	 * addresses to this record.
	 */
	public PartnerRecord getFirstPartnerByNo(String no) {
		return (PartnerRecord)baseDao.findFirstEntity("from PartnerRecord where no = ? order by createDt desc ",
				new Object[]{no}, PartnerRecord.class);
	}
	
	/**
	 * Returns the newest partner with this no, by createDt, across all organisations.
	 */
	public Partner getPartnerByNo(String no) {
		return (Partner)baseDao.findFirstEntity("from Partner where no = ? order by createDt desc ",
				new Object[]{no}, Partner.class);
	}
	
	/**
	 * For each contact of partnerRecord whose name and mobile match an existing flagged contact of
	 * the Siebel partner, it copies that contact's id into the record contact's siebelId. Only the
	 * objects in memory change. When two existing contacts share a key, the one read later wins.
	 */
	public void sendContact(String siebelId,PartnerRecord partnerRecord){
		//按“联系人名__手机号”建立已有联系人的映射
		List<PartnerContact> listContact = baseDao.findEntity("from PartnerContact p where p.partnerId = ? "
        		+ " and isContact='Y' ", new Object[]{siebelId}, PartnerContact.class);
		Map<String,PartnerContact> mapContact = new HashMap<String,PartnerContact>();
		for(PartnerContact partnerContact:listContact){
			// The key joins the name and the mobile with "__". For example, "Ann" and "555" give
			// "Ann__555", and a null name becomes the text "null" through string concatenation.
			String key = partnerContact.getContactName()+"__"+partnerContact.getMobile();
			if(Beans.isNotEmpty(key)){
				mapContact.put(key, partnerContact);
			}
		}
		if(Beans.isNotEmpty(partnerRecord)){
			for(PartnerContactRecord contact:partnerRecord.getContacts()){
				String key = contact.getContactName()+"__"+contact.getMobile();
				if(Beans.isNotEmpty(mapContact.get(key))){
					contact.setSiebelId(mapContact.get(key).getId());
				}
			}
		}
	}
	
	/**
	 * Runs the same query as the default mode of findPartners without paging and without the
	 * masterOuId filter. Because there is no select clause, each element is an Object[] holding a
	 * Partner and its Customer.
	 */
	public List<Object> findPartnersAndCustomers(PartnerCondition con) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String sb = this.personnelService.getFRegionsByUserId(con.getEmployeeId());

		hql.append("from Partner p,Customer c where ");
		hql.append(" (c.bigAreaCode in ( ")
				.append(sb)
				.append(") or c.areaCode in ( ")
				.append(sb)
				.append(" ))");
		hql.append(" and p.id = c.applyerId and c.supplierId  = ? ");
		args.add(con.getPartnerId());
		
		if(StringUtils.isNotEmpty(con.getName())){
			hql.append(" and p.name like ?");
			args.add(new StringBuilder("%").append(con.getName().trim()).append("%").toString());
		} 
		if(con.getCreateDtS()!=null){
			hql.append(" and p.createDt >= ?");
			args.add(con.getCreateDtS());
		} 
		if(con.getCreateDtE()!=null){
			hql.append(" and p.createDt <= ?");
			args.add(con.getCreateDtE());
		} 
		if(StringUtils.isNotEmpty(con.getNo())){
			hql.append(" and p.no like ?");
			args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").toString());
		} 
		
		if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			hql.append(" and p.saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		} 
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			hql.append(" and c.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			hql.append(" and c.areaCode = ?");
			args.add(con.getAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getProvinceCode())){
			hql.append(" and p.provinceCode = ?");
			args.add(con.getProvinceCode());
		} 
		if(StringUtils.isNotEmpty(con.getCityCode())){
			hql.append(" and p.cityCode = ?");
			args.add(con.getCityCode());
		} 
		if(StringUtils.isNotEmpty(con.getAreaManagerId())){
			hql.append(" and c.areaManagerId = ?");
			args.add(con.getAreaManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getBigAreaManagerId())){
			hql.append(" and c.bigAreaManagerId = ?");
			args.add(con.getBigAreaManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getCityManagerId())){
			hql.append(" and c.cityManagerId = ?");
			args.add(con.getCityManagerId());
		} 
		if(StringUtils.isNotEmpty(con.getMarketManagerId())){
			hql.append(" and c.marketManagerId = ?");
			args.add(con.getMarketManagerId());
		} 
		hql.append(" order by p.createDt desc");
		
		List<Object> list = baseDao.findEntity(hql.toString(), args.toArray());
		
		return list;
	}
	
	
	/**
	 * excel生成对象
	 */
	public List<AdjustStockUtil> ReadPartnerByExcel(String filePath,Employee me,List<PartnerRecord> list){
		// Reads partner rows from the Excel file into new approved PartnerRecords appended to
		// list, and returns messages. The result is null for a file with no data rows. It holds
		// one message per faulty row, or else one per value repeated within the file, or an error
		// message if an exception occurs. An empty result means every row is valid and list is
		// ready to save.
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		try {
			// These names become the keys of each row Map read below. A column without a matching
			// key here cannot be read.
			String[] headers = { "name", "shortName", "no",
					"saleChannel", "channel", "bigAreaCode", "areaCode",
					"bigAreaManagerId", "areaManagerId","clientAppNo", "cityManagerId", 
					"marketManagerId", "relatedDelearId","provinceCode","cityCode",
					"countyCode" };
			List<Map> datas=Excels.readExcel(filePath,new FileInputStream(filePath),headers);
			if(Beans.isEmpty(datas)){
				return null ;
			}
			// All lookup maps are built once before the loop, so each row costs only map lookups
			// plus the duplicate queries.
			Map<String,String> partnerMap = this.findSubPartnersMap(me);
			Map<String, String> saleManMap = this.personnelService.getByOrgMapJustName(me.getCurrentPartner().getOrganizationid());
			Map<String, String> regionMap = validateService.getRegionMap(me);
			Map<String, String> areaMap = validateService.getAreaMap(me);
			
			Map<String, String> provinceTypeMap = validateService.getItenMap("STATE_ABBREV");
			Map<String, String> cityTypeMap = validateService.getItenMap("TCBJ_CITY");
			Map<String, String> countyTypeMap =  validateService.getItenMap("COUNTY");
			Map<String, String> saleChennelMap =  validateService.getItenMap("TCBJ_PARTNER_LEVEL");
			Map<String, String> brandMap =  validateService.getItenMap("TCBJ_PRODUCT_BRAND");	
			String message = null;
			String result = null;
			int j = 1;
			for(Map data:datas){
				PartnerRecord partner = new PartnerRecord();
				// Every row starts as an approved add that begins now, under the user's current
				// partner and its organisation, whatever the later checks find.
				partner.initialize();
				partner.fillInitData(me);
				partner.setStartDt(DateUtils.now());
				partner.setParentPartnerId(me.getCurrentPartner().getId());
				partner.setMasterOuId(me.getCurrentPartner().getOrganizationid());
				partner.setApplyType(ShopEnum.ApplyType.add.getValue());
				partner.setApplyState(TCBJEnum.ApplyState.pass.getValue());
				// result collects this row's problems. It stays null while the row is clean, and
				// each failed check appends its text to the end.
				result = null;
				message = ValidataUtils.validataMap(data.get("bigAreaCode"), regionMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 大区 ："+ message + ";";
				} else { 
					partner.setBigAreaCode((String) regionMap.get(data.get("bigAreaCode")));
				}
				
				message = ValidataUtils.validataMap(data.get("areaCode"), areaMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 区域 ："+ message + ";";
				} else { 
					partner.setAreaCode((String) areaMap.get(data.get("areaCode")));
				}
				
				if(Beans.isNotEmpty(data.get("bigAreaManagerId"))){
					message = ValidataUtils.validataMap(data.get("bigAreaManagerId"), saleManMap);
					if (message != null) { 
						result = (result == null ? "" : result)
								+ " 大区经理 ："+ message + ";";
					} else { 
						partner.setBigAreaManagerId((String) saleManMap.get(data.get("bigAreaManagerId")));
					}
				}
				
				if(Beans.isNotEmpty(data.get("areaManagerId"))){
					message = ValidataUtils.validataMap(data.get("areaManagerId"), saleManMap);
					if (message != null) { 
						result = (result == null ? "" : result)
								+ " 区域经理 ："+ message + ";";
					} else { 
						partner.setAreaManagerId((String) saleManMap.get(data.get("areaManagerId")));
					}
				}
				
				if(Beans.isNotEmpty(data.get("cityManagerId"))){
					message = ValidataUtils.validataMap(data.get("cityManagerId"), saleManMap);
					if (message != null) { 
						result = (result == null ? "" : result)
								+ " 城市经理 ："+ message + ";";
					} else { 
						partner.setCityManagerId((String) saleManMap.get(data.get("cityManagerId")));
					}
				}
				
				// The saleChannel cell is checked against the product brand dictionary, and the
				// mapped code is stored through setFax.
				message = ValidataUtils.validataMap(data.get("saleChannel"), brandMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 经营主品牌 ："+ message + ";";
				} else { 
					partner.setFax((String) brandMap.get(data.get("saleChannel")));
				}
				
				// A related dealer number is looked up in the organisation's no → id map from
				// findSubPartnersMap, and the id is stored.
				message = ValidataUtils.validateMapOrNull(data.get("relatedDelearId"), partnerMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 关联交易经销商 ："+ message + ";";
				} else { 
					partner.setRelatedDelearId((String) partnerMap.get(data.get("relatedDelearId")));
				}
				//渠道
				if(Beans.isEmpty(data.get("channel"))){
					result = (result == null ? "" : result)
							+ "渠道不能为空;";
				}else{
					// The channel name must match a ChannelType of the user's current partner. An
					// unknown name adds an error, and the code is not set.
					String saleChannelTypeCode =this.getchannelTypeCodeByName(data.get("channel").toString(),me);
					if(Beans.isEmpty(saleChannelTypeCode)){
						result = (result == null ? "" : result)
								+ "渠道名称有误";
					}else{
						partner.setSaleChannelTypeCode(saleChannelTypeCode);
					}
				}
				
				String provinceId = StringUtils.objToStr(data.get("provinceCode"));
				String cityId = StringUtils.objToStr(data.get("cityCode"));
				String countyId = StringUtils.objToStr(data.get("countyCode"));
				DictionaryItem province = null;
				DictionaryItem city = null;
				DictionaryItem county = null;
				message = ValidataUtils.validataMap(data.get("provinceCode"), provinceTypeMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 省份 ："+ message + ";";
				} else { 
					province =Cache.getItem("STATE_ABBREV", (String)provinceTypeMap.get(provinceId));
					partner.setProvinceCode((String) provinceTypeMap.get(data.get("provinceCode")));
				}
				
				message = ValidataUtils.validataMap(data.get("cityCode"), cityTypeMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 城市 ："+ message + ";";
				} else { 
					city =Cache.getItem("TCBJ_CITY", (String)cityTypeMap.get(cityId));
					partner.setCityCode((String) cityTypeMap.get(data.get("cityCode")));
				}
				
				message = ValidataUtils.validateMapOrNull(data.get("countyCode"), countyTypeMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 县城 ："+ message + ";";
				} else { 
					if( Beans.isNotEmpty(data.get("countyCode"))){
						county =Cache.getItem("COUNTY",(String)countyTypeMap.get(countyId));
						partner.setCountyCode((String) countyTypeMap.get(data.get("countyCode")));
					}
				}
				// The city's parent name must equal the province's name, and the county's parent
				// name must equal the city's name. Because of the else-if, at most one mismatch is
				// reported per row, and the province–city check comes first.
				if(city!=null&&province!=null&&(!city.getParName().equals(province.getName()))){
					result = (result == null ? "" : result)
							+ " 省份 ："+provinceId+"与城市"+cityId+"不匹配;";
				}else if(county!=null&&city!=null&&(!county.getParName().equals(city.getName()))){
					result = (result == null ? "" : result)
							+ " 城市 ："+cityId+"与县城"+countyId+"不匹配;";
				} 
				
				message = ValidataUtils.validateMapOrNull(data.get("marketManagerId"), saleManMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 市场代表 ："+ message + ";";
				} else { 
					partner.setMarketManagerId( (String) saleManMap.get(data.get("marketManagerId")));
				}
				
				//外围编号
				if(Beans.isNotEmpty(data.get("clientAppNo"))){
					// The saleChannel cell is also mapped through the partner level dictionary to
					// get the level. The row is flagged only when both an apply record and a
					// customer already have this number at that level.
					if(this.isPartnerRecordClientAppNo(data.get("clientAppNo").toString(), (String) saleChennelMap.get(data.get("saleChannel")), null) 
						&& this.isPartnerClientAppNo(data.get("clientAppNo").toString(), (String) saleChennelMap.get(data.get("saleChannel")), null) 
							){
						result = (result == null ? "" : result)
								+ "外围编号+销售渠道有重复;";
					}else{
						partner.setClientAppNo(data.get("clientAppNo").toString());
					}
				}
				//助记编码
				if(Beans.isEmpty(data.get("no"))){
					result = (result == null ? "" : result)
							+ "助记编码不能为空;";
				}else if(this.isPartnerRecord(data.get("no").toString(),null)&&this.isPartnerNo(data.get("no").toString(),null)){
					result = (result == null ? "" : result)
							+ "已经存在的助记编码;";
				}else{
					partner.setNo(data.get("no").toString());
				}
				//经销商名称
				if(Beans.isEmpty(data.get("name"))){
					result = (result == null ? "" : result)
							+ "经销商名称不能为空;";
				}else if(this.isPartnerRecordName(me.getCurrentPartner().getOrganizationid(),data.get("name").toString(),null)&&this.isPartnerName(me.getCurrentPartner().getOrganizationid(),data.get("name").toString(),null)){
					result = (result == null ? "" : result)
							+ "已经存在的经销商名称;";
				}else{
					partner.setName(data.get("name").toString());
				}
				//简称
				if(Beans.isNotEmpty(data.get("shortName"))){
					partner.setShortName(data.get("shortName").toString());
				}else{
					result = (result == null ? "" : result)
							+ "简称不能为空;";
				}
				if(result!=null)
				megs.add(new AdjustStockUtil("第"+(j+1)+"行:"+result));
				// Rows are appended even when they have errors, so list is complete but only
				// usable when the returned messages are empty.
				list.add(partner);
				j++;
			}
			if(megs.size()>0){
				return megs;
			}
			// This second pass runs only when every row is valid, and it looks for repeats within
			// the file. Example: if rows with no "A1", "B2" and "A1" arrive in that order, the
			// third row adds one message for "A1". Each further repeat adds another message.
			List<String> dupNo = new ArrayList<String>();
			List<String> dupName = new ArrayList<String>();
			List<String> dupClientNo = new ArrayList<String>();
			for(PartnerRecord partner:list){
				if(dupNo.contains(partner.getNo())){
					megs.add(new AdjustStockUtil("助记编码："+partner.getNo()+"有重复;"));
				}else{
					dupNo.add(partner.getNo());
				}
				
				if(dupName.contains(partner.getName())){
					megs.add(new AdjustStockUtil("经销商名称："+partner.getName()+"有重复;"));
				}else{
					dupName.add(partner.getName());
				}
				
				// Rows without a client app number take no part in this duplicate check.
				if(Beans.isNotEmpty(partner.getClientAppNo())){
					if(dupClientNo.contains(partner.getClientAppNo())){
						megs.add(new AdjustStockUtil("外围系统编号："+partner.getClientAppNo()+"有重复;"));
					}else{
						dupClientNo.add(partner.getClientAppNo());
					}
				}
			}
			if(megs.size()>0){
				return megs;
			}
		} catch (Exception e) {
			e.printStackTrace();
			megs.add(new AdjustStockUtil("导入出错:"+e.getMessage()));
		}
		// Reached with an empty list when both passes found nothing, which the caller treats as
		// success.
		return megs;
	}
	/**
	 * Reads address rows into PartnerAddressRecords appended to list, with the same message rules
	 * as ReadPartnerByExcel. Each row is attached to an existing apply record by its no. There is
	 * no in-file duplicate pass.
	 */
	public List<AdjustStockUtil> ReadPartnerAddressByExcel(String filePath,Employee me,List<PartnerAddressRecord> list){
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		try {
			String[] headers = { "name", "no", "addressTypeCode",
					"provinceCode", "cityCode", "countyCode", "address","cityManagerId",
					"contactCode", "contactPhone", "startDt", "endDt", "zip",
					"receiveTimeCode" };
			List<Map> datas=Excels.readExcel(filePath,new FileInputStream(filePath),headers);
			if(Beans.isEmpty(datas)){
				// A file without data rows gives null instead of a message list.
				return null ;
			}
			Map<String, String> saleManMap = this.personnelService.getByOrgMapJustName(me.getCurrentPartner().getOrganizationid());
			Map<String, String> addressTypeMap = validateService.getItenMap("ADDR_TYPE");
			
			Map<String, String> provinceTypeMap = validateService.getItenMap("STATE_ABBREV");
			Map<String, String> cityTypeMap = validateService.getItenMap("TCBJ_CITY");
			Map<String, String> countyTypeMap =  validateService.getItenMap("COUNTY");
			
			Map<String, String> receiveTimeMap = validateService.getItenMap("TCBJ_RECEIVE_DATE_TYPE");
			String message = null;
			String result = null;
			int j = 1;
			for(Map data:datas){
				PartnerAddressRecord partner =new PartnerAddressRecord();
				partner.fillInitData(me);
				result = null;
				if(Beans.isEmpty(data.get("name"))){
					result = (result == null ? "" : result)
							+ "经销商名称不能为空;";
				}else{
					partner.setName(data.get("name").toString());
				}
				
				if(Beans.isEmpty(data.get("no"))){
					result = (result == null ? "" : result)
							+ "助记编码不能为空;";
				}else if(!this.isPartnerRecord(data.get("no").toString(),null)&&!this.isPartnerNo(data.get("no").toString(),null)){
					result = (result == null ? "" : result)
							+ "不存在的助记编码;";
				}else{
					// When the number exists, the address is attached to the newest PartnerRecord
					// with that no. A row whose no has no such record is reported.
					PartnerRecord p = this.getFirstPartnerByNo(data.get("no").toString());
					if(p==null){
						result = (result == null ? "" : result)
								+ "不存在的助记编码;";
					}else{
						partner.setPartnerId(p.getId());
					}
				}
				
				message = ValidataUtils.validataMap(data.get("addressTypeCode"), addressTypeMap);
				if (message != null) {
					result = (result == null ? "" : result)
							+ " 地址类型 ："+ message + ";";
				} else {
					partner.setAddressTypeCode(
							(String) addressTypeMap.get(data.get("addressTypeCode"))
					);
				}
				
				if(Beans.isEmpty(data.get("address"))){
					result = (result == null ? "" : result)
							+ "助记编码不能为空;";
				}else{
					partner.setAddress(data.get("address").toString());
				}

				message = ValidataUtils.validataMap(data.get("cityManagerId"), saleManMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 城市经理 ："+ message + ";";
				} else { 
					partner.setCityManagerId((String) saleManMap.get(data.get("cityManagerId")));
				}
				
				if(Beans.isEmpty(data.get("contactCode"))){
					result = (result == null ? "" : result)
							+ "默认联系人不能为空;";
				}else{
					partner.setContactCode(data.get("contactCode").toString());
				}
				
				if(Beans.isEmpty(data.get("contactPhone"))){
					result = (result == null ? "" : result)
							+ "联系人电话不能为空;";
				}else{
					partner.setContactPhone(data.get("contactPhone").toString());
				}
				
				if(Beans.isEmpty(data.get("startDt"))){
					result = (result == null ? "" : result)
							+ "开始时间不能为空;";
				}else{
					// Dates are parsed with the single pattern yyyy-MM-dd. A start date is
					// required, but an end date is set only when given.
					partner.setStartDt(DateUtils.autoFormatDate(data.get("startDt").toString(),new String[]{"yyyy-MM-dd"}));
				}
				
				if(Beans.isNotEmpty(data.get("endDt"))){
					partner.setEndDt(DateUtils.autoFormatDate(data.get("endDt").toString(),new String[]{"yyyy-MM-dd"}));
				}
				
				if(Beans.isEmpty(data.get("zip"))){
					result = (result == null ? "" : result)
							+ "预计天数不能为空;";
				}else{
					partner.setZip(data.get("zip").toString());
				}
				
				message = ValidataUtils.validataMap(data.get("receiveTimeCode"), receiveTimeMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 收货时间 ："+ message + ";";
				} else { 
					partner.setReceiveTimeCode((String) receiveTimeMap.get(
							data.get("receiveTimeCode")));
				}
				
				String provinceId = StringUtils.objToStr(data.get("province"));
				String cityId = StringUtils.objToStr(data.get("city"));
				String countyId = StringUtils.objToStr(data.get("area"));
				DictionaryItem province = null;
				DictionaryItem city = null;
				DictionaryItem county = null;
				message = ValidataUtils.validataMap(data.get("provinceCode"), provinceTypeMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 省份 ："+ message + ";";
				} else { 
					province =Cache.getItem("STATE_ABBREV", (String)provinceTypeMap.get(provinceId));
					partner.setProvinceCode((String) provinceTypeMap.get(data.get("provinceCode")));
				}
				
				message = ValidataUtils.validataMap(data.get("cityCode"), cityTypeMap);
				if (message != null) { 
					result = (result == null ? "" : result)
							+ " 城市 ："+ message + ";";
				} else { 
					city =Cache.getItem("TCBJ_CITY", (String)cityTypeMap.get(cityId));
					partner.setCityCode((String) cityTypeMap.get(data.get("cityCode")));
				}
				
				// The county is optional. An empty cell skips both the check and the lookup.
				if(Beans.isNotEmpty(data.get("countyCode"))){
					message = ValidataUtils.validateMapOrNull(data.get("countyCode"), countyTypeMap);
					if (message != null) { 
						result = (result == null ? "" : result)
								+ " 县城 ："+ message + ";";
					} else { 
						if(Beans.isNotEmpty(data.get("countyCode"))){
							county = Cache.getItem("COUNTY",(String)countyTypeMap.get(countyId));
							partner.setCountyCode((String) countyTypeMap.get(data.get("countyCode")));
						}
					}
				}
				if(city!=null&&province!=null&&(!city.getParName().equals(province.getName()))){
					result = (result == null ? "" : result)
							+ " 省份 ："+provinceId+"与城市"+cityId+"不匹配;";
				}else if(county!=null&&city!=null&&(!county.getParName().equals(city.getName()))){
					result = (result == null ? "" : result)
							+ " 城市 ："+cityId+"与县城"+countyId+"不匹配;";
				} 
				if(result!=null)
				megs.add(new AdjustStockUtil("第"+(j+1)+"行:"+result));
				// As in the partner import, rows with errors are still appended, so the messages
				// decide whether list can be used.
				list.add(partner);
				j++;
			}
			if(megs.size()>0){
				return megs;
			}
			return megs;
		} catch (Exception e) {
			e.printStackTrace();
			megs.add(new AdjustStockUtil("导入出错:"+e.getMessage()));
		}
		return megs;
	}
	
	/**
	 * Resolves a channel name to the id of the ChannelType owned by the user's current partner,
	 * and returns null when there is no such name.
	 */
	public String getchannelTypeCodeByName(String channelname,Employee me){
  		ChannelType ct = (ChannelType) baseDao.findFirstEntity(
  				"from ChannelType p where p.name = ? and partnerId = ? ", new Object[]{channelname,me.getCurrentPartner().getId()}, ChannelType.class);
  		if(Beans.isEmpty(ct)){
    		return null;
    	}
		String channelid=ct.getId();
		return channelid;
		
	}
	
	
	
	/**
	 * Returns true when an apply record already has this client app number. The partner level is
	 * matched only when it is non-empty, and a non-empty id excludes that record. The Excel import
	 * calls this overload with id null.
	 */
	public boolean isPartnerRecordClientAppNo(String clientAppNo, String partnerLevelCode, String id) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from PartnerRecord where clientAppNo = ? ";
		args.add(clientAppNo);
		if(StringUtils.isNotEmpty(partnerLevelCode)){
			hql = hql + " and partnerLevelCode = ?";
			args.add(partnerLevelCode);
		}
		if(StringUtils.isNotEmpty(id)){
			hql = hql + " and id != ?";
			args.add(id);
		}
		PartnerRecord partnerRecord = (PartnerRecord) baseDao.findFirstEntity(hql,args.toArray(), PartnerRecord.class);
		if(StringUtils.isNotNull(partnerRecord))
			return true;
		else
			return false;
	}
	
	/**
	 * Same check against customer extCode. The level is optional, and the id is compared with
	 * PARTNERID.
	 */
	public boolean isPartnerClientAppNo(String clientAppNo, String partnerLevelCode, String id) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from Customer where extCode = ? ";
		args.add(clientAppNo);
		if(StringUtils.isNotEmpty(partnerLevelCode)){
			hql = hql + " and partnerLevelCode = ?";
			args.add(partnerLevelCode);
		}
		if(StringUtils.isNotEmpty(id)){
			hql = hql + " and PARTNERID != ?";
			args.add(id);
		}
		Customer customer = (Customer) baseDao.findFirstEntity(hql,args.toArray(), Customer.class);
		if(StringUtils.isNotNull(customer))
			return true;
		else
			return false;
	}
	
	/**
	 * Saves each imported record with add(pr, "CSP"). Each record gets a fresh id and its children
	 * are saved with it. Nothing is sent to Siebel here.
	 */
	public void savePartnerBatch(List<PartnerRecord> list,Employee me){
		for(PartnerRecord pr:list){
			this.add(pr, "CSP");
		}
	}
	
	public void savePartnerAddressBatch(List<PartnerAddressRecord> list,Employee me){
		for(PartnerAddressRecord record:list){
		}
	}
	
	/**
	 * Hands the whole list to Siebel in one batch call in mode 0 and returns the service's message
	 * text.
	 */
	public String partnerToSiebelBatchAdd(List<PartnerRecord> list){
		PartnerSiebelService ss=new PartnerSiebelService();
		String msg = ss.batchAddToSiebel(list,0) ;
		return msg;
	}
	
	
	/**
	 * Pushes each record to Siebel in mode 1 and collects the no of every record for which no id
	 * came back. The numbers are joined with no separator, so failures for "P1" and "P2" give
	 * "P1P2". An empty string means every call returned an id.
	 */
	public String partnerAddressToSiebelBatchAdd(List<PartnerRecord> list){
		PartnerSiebelService ss=new PartnerSiebelService();
		StringBuffer sb = new StringBuffer("");
		for(PartnerRecord pr:list){
			String siebelId = ss.addOrUpdatePartnerToSiebel(pr,1);
			if(Beans.isEmpty(siebelId)){
				sb.append(pr.getNo());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns the most recently updated apply record linked to this Siebel id.
	 */
	public PartnerRecord getPartnerRecordBySiebelId(String id) {
		PartnerRecord pr = (PartnerRecord)baseDao.findFirstEntity(" from PartnerRecord p where p.siebelId = ? order by lastUpdateDt desc "
				,new Object[]{id},PartnerRecord.class);
		return pr;
	}

}
