/*
 * Keeps monthly targets (twelve month values, m1 to m12, per type, year and user) for one
 * supplier, and moves amounts from a partner's target (applyerId) onto the people it is split to.
 * The splits are TargeteOver rows that hold a percentage per month. add and delete push a partner
 * row's share onto each person's stored row. getPersonTargetPage rebuilds per-person totals in
 * memory from the same shares. validate parses spreadsheet rows into TargetData and collects
 * messages, saveOrUpdate matches rows against stored ones by a composite key, and excel writes
 * rows to a workbook for download; all writes go through the shared BaseDao.
 */
package com.garlalin.crm.targetdatae;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.entity.CustomerMatchPerson;
import com.garlalin.crm.entity.EmployeeMatchCustomer;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.entity.TargeteOver;
import com.garlalin.crm.target.TargetService;
import com.garlalin.crm.targetdata.TargetDataCondition;
import com.garlalin.crm.targetdata.TargetDataService;
import com.garlalin.crm.targetover.TargeteOverCondition;
import com.garlalin.crm.targetover.TargeteOverService;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.ProductCategory;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton registered as targetDataeService; its only fields are the injected services, so
 * each call works on its arguments, those services and the database.
 */
@Service("targetDataeService")
public class TargetDataeService {
	/**
	 * targetService supplies the customer-to-person matches and the person hierarchy read by
	 * getPersonTargetPage.
	 */
	@Autowired
	TargetService targetService;
	@Autowired
	BaseDao baseDao;
	/**
	 * Used only by getPartnerContactMap to list the contacts under a parent id.
	 */
	@Autowired
	EmployeeService service;
	/**
	 * Supplies the percentage splits (TargeteOver) that add and delete apply to each person.
	 */
	@Autowired
	TargeteOverService targeteOverService;
	/**
	 * Supplies partner-level targets: the previously stored value compared in add and the full
	 * list read by getPersonTargetPage.
	 */
	@Autowired
	TargetDataService targetDataService;
	public TargetData get(String id) {
		return baseDao.get(TargetData.class, id);
	}
	/**
	 * Returns every row of one supplier and year; initMap uses it to build the lookup of stored
	 * targets that saveOrUpdate compares against.
	 */
	public List<TargetData> getList(String supplierId,Long year){
		StringBuffer hql=new StringBuffer();
		hql.append(" from TargetData o where o.supplierId = ? and o.year = ? ");
		return baseDao.findEntity(hql.toString(), new Object[]{supplierId,year}, TargetData.class);
	}
	/**
	 * Each filter is appended only when its value is given, and its argument is added in the same
	 * order as its placeholder, so the positional parameters stay aligned; with all four blank
	 * only the fixed userId condition remains.
	 */
	public List<TargetData> getList(String type,String supplierId,String applyerId,Long year){
		StringBuffer hql=new StringBuffer(" from TargetData o where o.userId <> null ");
		List<Object> args=new ArrayList();
		if(StringUtils.isNotEmpty(type)){
			hql.append(" and o.type = ?");
			args.add(type);
		}
		
		if(StringUtils.isNotEmpty(supplierId)){
			hql.append(" and o.supplierId = ?");
			args.add(supplierId);
		}
		if(StringUtils.isNotNull(year)){
			hql.append(" and o.year = ?");
			args.add(year);
		}
		if(StringUtils.isNotEmpty(applyerId)){
			hql.append(" and o.applyerId = ?");
			args.add(applyerId);
		}
		return baseDao.findEntity(hql.toString(), args.toArray(), TargetData.class);
	}
	public void save(TargetData obj) {
		baseDao.save(obj);
	}
	
	public void update(TargetData obj) {
		baseDao.update(obj);
	}
	/**
	 * Runs the given HQL text as it is, with no bound parameters.
	 */
	public void  update(String hql) {
		baseDao.executeHQL(hql);
	}
	
	public void delete(String id) {
		baseDao.deleteById(TargetData.class,id);
	}
	/**
	 * Sums the twelve months per user, year and type for one supplier, so a user with several rows
	 * comes back as one TargetData. The partner id is always bound, and year and type narrow the
	 * result when given.
	 */
	public List<TargetData> getList(TargetDataeCondition condition){
		StringBuffer hql=new StringBuffer();
		List<Object> args=new ArrayList();
		hql.append("select o.userId,o.year,sum(o.m1),sum(o.m2),sum(o.m3),sum(o.m4),sum(o.m5),sum(o.m6),sum(o.m7),sum(o.m8),sum(o.m9)," +
				"sum(o.m10),sum(o.m11),sum(o.m12),o.type from TargetData o where o.supplierId = ? and o.userId <> null ");
		args.add(condition.getPartnerId());
		if(StringUtils.isNotNull(condition.getYear())){
			hql.append(" and o.year = ? ");
			args.add(condition.getYear());
		}
		if(Beans.isNotEmpty(condition.getType())){
			hql.append(" and o.type = ? ");
			args.add(condition.getType());
		}
		// The select list is userId, year, m1 to m12, then type, so each result array has fifteen
		// slots: index 0 is the user, 1 the year, 2 to 13 the months and 14 the type, which the
		// setters below read in that order.
		hql.append(" group by o.userId,o.year,o.type order by o.year desc");
		List<Object[]> objs=baseDao.findEntity(hql.toString(),args.toArray(), Object[].class);
		List<TargetData> list=new ArrayList<>();
		TargetData dataE=null;
		// Only the grouped fields and the sums are set; these objects are built fresh rather than
		// loaded as entities, so id and product fields stay null.
		for(Object[] object : objs){
			dataE=new TargetData();
			Object[] obj=new Object[14];
			obj=object;
			dataE.setUserId((String)obj[0]);
			dataE.setYear((Long)obj[1]);
			dataE.setM1((Double)obj[2]);
			dataE.setM2((Double)obj[3]);
			dataE.setM3((Double)obj[4]);
			dataE.setM4((Double)obj[5]);
			dataE.setM5((Double)obj[6]);
			dataE.setM6((Double)obj[7]);
			dataE.setM7((Double)obj[8]);
			dataE.setM8((Double)obj[9]);
			dataE.setM9((Double)obj[10]);
			dataE.setM10((Double)obj[11]);
			dataE.setM11((Double)obj[12]);
			dataE.setM12((Double)obj[13]);
			dataE.setType((String)obj[14]);
			list.add(dataE);
		}
		return list;
	}
	/**
	 * Returns one page of the supplier's user-level rows, narrowed by user, year and type when
	 * given; paging uses the condition's row size and the given page number.
	 */
	public Page getPage(String orgid, int pageno, TargetDataeCondition condition) {
		StringBuffer hql=new StringBuffer();
		List<Object> args=new ArrayList();
		hql.append("from TargetData o where o.supplierId = ? and o.userId <> null ");
		args.add(condition.getPartnerId());
		if(StringUtils.isNotEmpty(condition.getUserId())){
			hql.append(" and o.userId = ? ");
			args.add(condition.getUserId());
		}
		if(StringUtils.isNotNull(condition.getYear())){
			hql.append(" and o.year = ? ");
			args.add(condition.getYear());
		}
		if(StringUtils.isNotEmpty(condition.getType())){
			hql.append(" and o.type = ? ");
			args.add(condition.getType());
		}
		return baseDao.search(hql.toString(), args.toArray(), condition.getRowsize(), pageno);
	}
	/**
	 * Removes no row: for each person that the partner's target is split to, it subtracts that
	 * person's share of this target from the person's matching row. Example for one month: person
	 * row 120, share 40, partner target 200 gives 120 - 40*200/100 = 40.
	 */
	public void delete(TargetData targetData) {
		// The arguments go in as partnerId = applyerId and orgId = supplierId, following the
		// parameter order of findTargeteOver.
		List<TargeteOver> targeteOvers=findTargeteOver(targetData.getApplyerId(),targetData.getYear(),targetData.getSupplierId(),targetData.getType());	
		for(TargeteOver targeteOver : targeteOvers){
			// The person's row is matched by type, year, product type and sub type, and a person
			// with no such row is skipped. All twelve months must be non-null on the three
			// objects, because the arithmetic unboxes them.
			TargetData Data=findTargetDataUser(targetData.getType(),targetData.getYear(),targeteOver.getUserId(),targetData.getProductType(),targetData.getProductSubType());
			if(Data!=null){
				Data.setM1(Data.getM1()-targeteOver.getM1()*targetData.getM1()/100);
				Data.setM2(Data.getM2()-targeteOver.getM2()*targetData.getM2()/100);
				Data.setM3(Data.getM3()-targeteOver.getM3()*targetData.getM3()/100);
				Data.setM4(Data.getM4()-targeteOver.getM4()*targetData.getM4()/100);
				Data.setM5(Data.getM5()-targeteOver.getM5()*targetData.getM5()/100);
				Data.setM6(Data.getM6()-targeteOver.getM6()*targetData.getM6()/100);
				Data.setM7(Data.getM7()-targeteOver.getM7()*targetData.getM7()/100);
				Data.setM8(Data.getM8()-targeteOver.getM8()*targetData.getM8()/100);
				Data.setM9(Data.getM9()-targeteOver.getM9()*targetData.getM9()/100);
				Data.setM10(Data.getM10()-targeteOver.getM10()*targetData.getM10()/100);
				Data.setM11(Data.getM11()-targeteOver.getM11()*targetData.getM11()/100);
				Data.setM12(Data.getM12()-targeteOver.getM12()*targetData.getM12()/100);
				baseDao.update(Data);
			}
		}
		
	}
	/**
	 * Builds a TargeteOver condition and returns the splits of one partner in one organization for
	 * one year and type; the year is passed as text, so a null year becomes the string null.
	 */
	private List<TargeteOver> findTargeteOver(String partnerId, Long year,String orgId,String type) {
		TargeteOverCondition con=new TargeteOverCondition();
		con.setPartnerId(partnerId);
		con.setYear(String.valueOf(year));
		con.setOrgId(orgId);
		con.setType(type);
		return targeteOverService.getTargetSplits(con);
	}
	/**
	 * Pushes each incoming partner target down to the people it is split to. For each person it
	 * either creates a new person row holding the share percent of each month, or corrects the
	 * existing row by removing the share of the previously stored partner target and adding the
	 * share of the new one.
	 */
	public void add(List<TargetData> lists, Employee me) {
		List<TargeteOver> targeteOvers=new ArrayList<>();
		TargetData oldUserData;
		TargetData oldData;
		TargetData dataE=null;
		for(TargetData targetData : lists){
			// The previously stored partner target for the same type, year, partner and brand.
			// Null means there is nothing earlier to take back, so person rows only receive an
			// addition.
			oldData=targetDataService.findTargetData(targetData.getType(),targetData.getYear(),targetData.getApplyerId(),targetData.getBrand());
			// Splits are looked up with the caller's current partner as organization, so me must
			// have a current partner.
			targeteOvers=findTargeteOver(targetData.getApplyerId(),targetData.getYear(),me.getCurrentPartner().getId(),targetData.getType());	
			for(TargeteOver targeteOver : targeteOvers){
				// Persons are matched on type, year, product type and sub type; the year is
				// unboxed here, so a null year throws.
				oldUserData=findTargetDataUser(targetData.getType(),targetData.getYear().longValue(),targeteOver.getUserId(),targetData.getProductType(),targetData.getProductSubType());
				dataE=new TargetData();
				// New person row: each month is the incoming value times the share over 100, for
				// example 300 with share 20 gives 60. Its applyerId is the split's partner and its
				// supplier is the caller's partner.
				if(StringUtils.isNull(oldUserData)){
					dataE.setType(targetData.getType());
					dataE.setYear(targetData.getYear());
					dataE.setUserId(targeteOver.getUserId());
					dataE.setApplyerId(targeteOver.getPartnerId());
					dataE.setProductType(targetData.getProductType());
					dataE.setProductSubType(targetData.getProductSubType());
					dataE.setM1(targetData.getM1()*targeteOver.getM1()/100);
					dataE.setM2(targetData.getM2()*targeteOver.getM2()/100);
					dataE.setM3(targetData.getM3()*targeteOver.getM3()/100);
					dataE.setM4(targetData.getM4()*targeteOver.getM4()/100);
					dataE.setM5(targetData.getM5()*targeteOver.getM5()/100);
					dataE.setM6(targetData.getM6()*targeteOver.getM6()/100);
					dataE.setM7(targetData.getM7()*targeteOver.getM7()/100);
					dataE.setM8(targetData.getM8()*targeteOver.getM8()/100);
					dataE.setM9(targetData.getM9()*targeteOver.getM9()/100);
					dataE.setM10(targetData.getM10()*targeteOver.getM10()/100);
					dataE.setM11(targetData.getM11()*targeteOver.getM11()/100);
					dataE.setM12(targetData.getM12()*targeteOver.getM12()/100);
					dataE.setSupplierId(me.getCurrentPartner().getId());
					dataE.fillInitData(me);
					baseDao.save(dataE);
				}else {
					// Replaces the old share with the new one: person 80, old partner target 100,
					// new 200 and share 25 give 80 - 25 + 50 = 105.
					if(oldData!=null){
						oldUserData.setM1(oldUserData.getM1()-oldData.getM1()*targeteOver.getM1()/100+targetData.getM1()*targeteOver.getM1()/100);
						oldUserData.setM2(oldUserData.getM2()-oldData.getM2()*targeteOver.getM2()/100+targetData.getM2()*targeteOver.getM2()/100);
						oldUserData.setM3(oldUserData.getM3()-oldData.getM3()*targeteOver.getM3()/100+targetData.getM3()*targeteOver.getM3()/100);
						oldUserData.setM4(oldUserData.getM4()-oldData.getM4()*targeteOver.getM4()/100+targetData.getM4()*targeteOver.getM4()/100);
						oldUserData.setM5(oldUserData.getM5()-oldData.getM5()*targeteOver.getM5()/100+targetData.getM5()*targeteOver.getM5()/100);
						oldUserData.setM6(oldUserData.getM6()-oldData.getM6()*targeteOver.getM6()/100+targetData.getM6()*targeteOver.getM6()/100);
						oldUserData.setM7(oldUserData.getM7()-oldData.getM7()*targeteOver.getM7()/100+targetData.getM7()*targeteOver.getM7()/100);
						oldUserData.setM8(oldUserData.getM8()-oldData.getM8()*targeteOver.getM8()/100+targetData.getM8()*targeteOver.getM8()/100);
						oldUserData.setM9(oldUserData.getM9()-oldData.getM9()*targeteOver.getM9()/100+targetData.getM9()*targeteOver.getM9()/100);
						oldUserData.setM10(oldUserData.getM10()-oldData.getM10()*targeteOver.getM10()/100+targetData.getM10()*targeteOver.getM10()/100);
						oldUserData.setM11(oldUserData.getM11()-oldData.getM11()*targeteOver.getM11()/100+targetData.getM11()*targeteOver.getM11()/100);
						oldUserData.setM12(oldUserData.getM12()-oldData.getM12()*targeteOver.getM12()/100+targetData.getM12()*targeteOver.getM12()/100);
					}else {
						// With no earlier partner target the new share is only added: 80 +
						// 200*25/100 = 130.
						oldUserData.setM1(oldUserData.getM1()+targetData.getM1()*targeteOver.getM1()/100);
						oldUserData.setM2(oldUserData.getM2()+targetData.getM2()*targeteOver.getM2()/100);
						oldUserData.setM3(oldUserData.getM3()+targetData.getM3()*targeteOver.getM3()/100);
						oldUserData.setM4(oldUserData.getM4()+targetData.getM4()*targeteOver.getM4()/100);
						oldUserData.setM5(oldUserData.getM5()+targetData.getM5()*targeteOver.getM5()/100);
						oldUserData.setM6(oldUserData.getM6()+targetData.getM6()*targeteOver.getM6()/100);
						oldUserData.setM7(oldUserData.getM7()+targetData.getM7()*targeteOver.getM7()/100);
						oldUserData.setM8(oldUserData.getM8()+targetData.getM8()*targeteOver.getM8()/100);
						oldUserData.setM9(oldUserData.getM9()+targetData.getM9()*targeteOver.getM9()/100);
						oldUserData.setM10(oldUserData.getM10()+targetData.getM10()*targeteOver.getM10()/100);
						oldUserData.setM11(oldUserData.getM11()+targetData.getM11()*targeteOver.getM11()/100);
						oldUserData.setM12(oldUserData.getM12()+targetData.getM12()*targeteOver.getM12()/100);
					}
					// The existing person row is written back once, after all twelve months are
					// adjusted.
					baseDao.update(oldUserData);
				}
			}
		}
	}
	/**
	 * Applies an edit of one supplier's list: first deletes the comma-separated ids, then saves
	 * rows without an id and updates rows with one. Every row is stamped with the caller's partner
	 * as both applyer and supplier before it is written. Any exception is printed and rethrown
	 * wrapped in a RuntimeException.
	 */
	public void update(List<TargetData> targetDatas, String delIds, Employee me) {
		try {
			// A null delIds throws here. The catch below rethrows it, so nothing is saved in that
			// case.
			String[] ids=delIds.split(",");
			for(String id : ids){
				// Empty pieces, such as those from a leading or doubled comma in ",a,,b", are
				// skipped.
				if(StringUtils.isEmpty(id)){
					continue;
				}
				Object[] args={id,me.getCurrentPartner().getId()};
				// The supplier condition limits each delete to rows of the caller's partner; an id
				// stored under another supplier matches nothing.
				baseDao.executeHQL("delete TargetData where id= ? and supplierId = ?", args);
			}
			for(TargetData targetData : targetDatas){
				targetData.fillInitData(me);
				targetData.setApplyerId(me.getCurrentPartner().getId());
				targetData.setSupplierId(me.getCurrentPartner().getId());
				if(StringUtils.isEmpty(targetData.getId())){
					baseDao.save(targetData);
				}else if(belongsToSupplier(targetData.getId(), me.getCurrentPartner().getId())) {
					baseDao.update(targetData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * True when a row with this id exists under this supplier; only the id is selected, and any
	 * non-null first result counts as a match.
	 */
	private boolean belongsToSupplier(String id, String supplierId) {
		String hql="select o.id from TargetData o where o.id = ? and o.supplierId = ? ";
		String found=baseDao.findFirstEntity(hql, new Object[]{id,supplierId}, String.class);
		return found!=null;
	}
	/**
	 * Merges imported rows into what is stored for one supplier and year. Rows are matched on the
	 * concatenation of type, year, user, product type and sub type: an unknown key is inserted,
	 * and a known one gets only its changed months updated. Every row's year must be non-null,
	 * because toString is called on it.
	 */
	public void saveOrUpdate(List<TargetData> list, String supplierId, Long year) {
		Map<String,TargetData> map=new HashMap<String,TargetData>();
		initMap(map,supplierId,year);
		TargetData t1=null;
		TargetData t2=null;
		for(int k=0;k<list.size();k++) {
			String updateHql="";
			t1=list.get(k);
			// Null parts are concatenated as the text null, the same way initMap builds its keys,
			// so rows with no product fields still match. Example key for type A, year 1, user U1
			// and no product: A1U1nullnull.
			String s1=t1.getType()+t1.getYear().toString()+t1.getUserId()+t1.getProductType()+t1.getProductSubType();
			// A saved row's key is not added to the map, so a key that appears twice in list is
			// inserted twice.
			if(map.get(s1)==null) {
				baseDao.save(t1);
			}else {
				t2=map.get(s1);
				updateHql+=addHql(t1,t2);
				// An empty string from addHql means no month differs, so nothing is sent to the
				// database.
				if(!updateHql.equals("")) {
					baseDao.executeHQL(updateHql);
				}
			}
		}
	}
	
	/**
	 * t2为原值,t1为新值
	 * @param t1
	 * @param t2
	 * @return
	 */
	private String addHql(TargetData t1, TargetData t2) {
		// Compares each month of the new row t1 with the stored row t2 and, for every difference,
		// appends a set clause with the new value in quotes. Example: stored m1 10.0 and new 12.0,
		// with the other months equal, give update TargetData set  m1 = '12.0' where id = the id
		// of t2. The months of both rows are unboxed, so none may be null.
		StringBuffer hql=new StringBuffer("");
		String hql2="";
		boolean change=false;
		// Double.compare treats 0.0 and -0.0 as different and NaN as equal to NaN, unlike ==.
		if(Double.compare(t1.getM1(), t2.getM1())!=0) {
			hql.append(" m1 = '").append(t1.getM1()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM2(), t2.getM2())!=0) {
			hql.append(" m2 = '").append(t1.getM2()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM3(), t2.getM3())!=0) {
			hql.append(" m3 = '").append(t1.getM3()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM4(), t2.getM4())!=0) {
			hql.append(" m4 = '").append(t1.getM4()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM5(), t2.getM5())!=0) {
			hql.append(" m5 = '").append(t1.getM5()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM6(), t2.getM6())!=0) {
			hql.append(" m6 = '").append(t1.getM6()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM7(), t2.getM7())!=0) {
			hql.append(" m7 = '").append(t1.getM7()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM8(), t2.getM8())!=0) {
			hql.append(" m8 = '").append(t1.getM8()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM9(), t2.getM9())!=0) {
			hql.append(" m9 = '").append(t1.getM9()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM10(), t2.getM10())!=0) {
			hql.append(" m10 = '").append(t1.getM10()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM11(), t2.getM11())!=0) {
			hql.append(" m11 = '").append(t1.getM11()).append("',");
			change=true;
		}
		if(Double.compare(t1.getM12(), t2.getM12())!=0) {
			hql.append(" m12 = '").append(t1.getM12()).append("',");
			change=true;
		}
		if(change) {
			hql2="update TargetData set ";
			// Each clause ends with a comma, so the last character is cut off before the where
			// clause is added; change guarantees at least one clause, so the cut never empties the
			// text.
			hql2+=hql.toString().substring(0, hql.toString().length()-1);
			hql2+=" where id = '"+t2.getId()+"'";
		}
		return hql2;
	}
	/**
	 * 初始化一个供应商下的某年所有目标
	 * @param map
	 * @param supplierId
	 */
	private void initMap(Map<String, TargetData> map, String supplierId, Long year) {
		// When several stored rows share one key, the last one read keeps the slot and the earlier
		// ones are never compared.
		List<TargetData> datas=getList(supplierId,year);
		for(TargetData t1:datas) {
			map.put(t1.getType()+t1.getYear().toString()+t1.getUserId()+t1.getProductType()+t1.getProductSubType(), t1);
		}
	}
	/**
	 * Maps each contact name to its id for the contacts under parentId; when two contacts share a
	 * name, the later one in the list keeps the slot.
	 */
	private Map<String, String> getPartnerContactMap(String parentId) {
		Map<String, String> map=new HashMap<String, String>();
		List<PartnerContact> list =service.find(parentId);
		for (PartnerContact partnerContact : list) {
			map.put(partnerContact.getContactName(), partnerContact.getId());
		}
		return map;
	}
	/**
	 * Parses spreadsheet rows into TargetData and returns one message per row with errors plus one
	 * per pair of duplicate rows; an empty result means every row passed. Every parsed row is
	 * appended to list, valid or not, so list only holds usable rows when no message came back.
	 * Columns are 0 type, 1 year (taken from the year argument, not the cell), 2 person, 3 to 14
	 * the twelve months and 15 the unit.
	 */
	public List<AdjustStockUtil> validate(Long year, List<List<Object>> readExcelList, Employee emp, List<TargetData> list) {
		List<AdjustStockUtil> msglist=new ArrayList<>();
		Map<String, String> personsName=getPersonsName(emp.getCurrentPartner().getId());
		// The type dictionary is read three ways: value to name for column 0, value to unit for
		// the check on column 15, and unit to name so validataMap can accept the unit text. An
		// item named WEB_TARGET is counted in 个, and every other type in 万元.
		List<DictionaryItem> items=Cache.getItems("TCBJ_PACT_TARGET_TYPE");
		Map<String, String> itemsMap=new HashMap<>();
		Map<String, String> itemsUnitMap=new HashMap<>();
		Map<String, String> UnitMap=new HashMap<>();
		for (DictionaryItem dictionaryItem : items) {
			itemsMap.put(dictionaryItem.getVal(), dictionaryItem.getName());
			if("WEB_TARGET".equals(dictionaryItem.getName())){
				itemsUnitMap.put(dictionaryItem.getVal(), "个");
				UnitMap.put("个", dictionaryItem.getName());
			}else {
				itemsUnitMap.put(dictionaryItem.getVal(), "万元");
				UnitMap.put("万元", dictionaryItem.getName());
			}
		}
		List<ProductCategory> pcs=baseDao.findEntity("from ProductCategory", ProductCategory.class);
		Map<String, String> pcsMap=new HashMap<>();
		for (ProductCategory productCategory : pcs) {
			pcsMap.put(productCategory.getName(), productCategory.getId());
		}
		TargetData targetData=null;
		String result=null;
		String message=null;
		for(int j=0;j<readExcelList.size();j++) {		//以j定义readExcelList循环
			List<Object> data =readExcelList.get(j);	//以data为ReadExcelList中具体一行内容
			result=null;		//result为此行最终结果
			targetData=new TargetData();
			for(int i=0;i<data.size();i++) {	//以i定义每行循环
				switch (i) {
				case 0://目标类型
					// A non-null message means the cell failed its check; the text is appended to
					// the row result and the field stays unset. On success the cell holds a
					// dictionary value, and the stored type is that value's name.
					message=ValidataUtils.validataMap(data.get(i),itemsMap);
					if(message!=null) {
						result=(result==null?"":result)+" 目标类型 ："+message;
					}else {
						targetData.setType(itemsMap.get(data.get(i).toString().trim()));
					}
					break;
				case 1://年份
					targetData.setYear(year);
					break;
				case 2://人员
					// getPersonsName maps a displayed name to an employee number, so the cell
					// holds a name and the stored user is the number.
					message=ValidataUtils.validataMap(data.get(i),personsName);
					if(message!=null) {
						result=(result==null?"":result)+" 人员 ："+message;
					}else {
						targetData.setUserId(personsName.get(data.get(i).toString().trim()));
					}
					break;
				case 3://1月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 1月 ："+message;
					}else {
						targetData.setM1(toDouble(data.get(i)));
					}
					break;
				case 4://2月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 2月 ："+message;
					}else {
						targetData.setM2(toDouble(data.get(i)));
					}
					break;
				case 5://3月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 3月 ："+message;
					}else {
						targetData.setM3(toDouble(data.get(i)));
					}
					break;
				case 6://4月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 4月 ："+message;
					}else {
						targetData.setM4(toDouble(data.get(i)));
					}
					break;
				case 7://5月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 5月 ："+message;
					}else {
						targetData.setM5(toDouble(data.get(i)));
					}
					break;
				case 8://6月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 6月 ："+message;
					}else {
						targetData.setM6(toDouble(data.get(i)));
					}
					break;
				case 9://7月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 7月 ："+message;
					}else {
						targetData.setM7(toDouble(data.get(i)));
					}
					break;
				case 10://8月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 8月 ："+message;
					}else {
						targetData.setM8(toDouble(data.get(i)));
					}
					break;
				case 11://9月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 9月 ："+message;
					}else {
						targetData.setM9(toDouble(data.get(i)));
					}
					break;
				case 12://10月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 10月 ："+message;
					}else {
						targetData.setM10(toDouble(data.get(i)));
					}
					break;
				case 13://11月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 11月 ："+message;
					}else {
						targetData.setM11(toDouble(data.get(i)));
					}
					break;
				case 14://12月
					message=ValidataUtils.validataDouble(data.get(i));
					if(message!=null) {
						result=(result==null?"":result)+" 12月 ："+message;
					}else {
						targetData.setM12(toDouble(data.get(i)));
					}
					break;
				case 15://单位
					message=ValidataUtils.validataMap(data.get(i),UnitMap);
					if(message!=null) {
						result=(result==null?"":result)+" 单位 ："+message;
					}else {
						String unit=(String) data.get(i);
						// Looks up column 0 trimmed. The unit must match the unit expected for
						// that type.
						String expectedUnit=itemsUnitMap.get(String.valueOf(data.get(0)).trim());
						// A type the dictionary does not know yields no expected unit, so the unit
						// check is skipped; that row already got its own message in column 0.
						if(expectedUnit!=null && !expectedUnit.equals(unit)) {
							result=(result==null?"":result)+"数据中单位与目标类型不符合";
						}
					}
					break;
				default:
					break;
				}
				// These run after every cell, so each row with at least one cell carries the
				// caller's partner as applyer and supplier.
				targetData.setApplyerId(emp.getCurrentPartner().getId());
				targetData.setSupplierId(emp.getCurrentPartner().getId());
			}
			if(result!=null) {
				// Messages use j + 2 as the row number, so the first entry of readExcelList is
				// reported as row 2.
				msglist.add(new AdjustStockUtil("第"+(j+2)+"行:"+result));
			}
			list.add(targetData);
		}
		TargetData t1=null;
		TargetData t2=null;
		String s1=null;
		String s2=null;
		// Compares every pair once, so a key seen three times yields three messages (1 and 2, 1
		// and 3, 2 and 3). A missing year counts as 0 in the key. The numbers reported here are
		// the positions k + 1 and k2 + 1 within list.
		for(int k=0;k<list.size();k++) {
			t1=list.get(k);
			s1=t1.getType() + (t1.getYear()==null?"0":t1.getYear().toString())+t1.getUserId()+t1.getProductType()+t1.getProductSubType();
			for(int k2=k+1;k2<list.size();k2++) {
				t2=list.get(k2);
				s2=t2.getType() + (t2.getYear()==null?"0":t2.getYear().toString())+t2.getUserId()+t2.getProductType()+t2.getProductSubType();
				if(s1.equals(s2)) {
					msglist.add(new AdjustStockUtil("第"+(k+1)+"和"+(k2+1)+"行数据重复"));
				}
			}
		}
		return msglist;
	}
	
	
	/**
	 * Builds a name-to-number map for the four levels of the employee hierarchy (saleman, city,
	 * area and big area manager) in the organization given by StringUtils.getOrgId(). Each result
	 * row holds number and name pairs at indexes 0-1, 2-3, 4-5 and 6-7, and each pair is stored
	 * with the name as key; the put is skipped when the map already holds a value under the number
	 * itself.
	 */
	private Map<String, String> getPersonsName(String id){
		Map<String,String> tmpName=new HashMap<>();
		String hql=" select e.SALEMAN_NO,e.SALEMAN_NAME,e.CITYMANAGER_NO,e.CITYMANAGER_NAME,"
				+ "e.AREAMANAGER_NO,e.AREAMANAGER_NAME,e.BIGAREAMANAGER_NO,e.BIGAREAMANAGER_NAME"
				+ " from CX_EMPLOYEE_MATCH_CUSTOMER e where e.org_Id = ? group by e.SALEMAN_NO,e.SALEMAN_NAME,"
				+ "e.CITYMANAGER_NO,e.CITYMANAGER_NAME,e.AREAMANAGER_NO,e.AREAMANAGER_NAME,e.BIGAREAMANAGER_NO,e.BIGAREAMANAGER_NAME";
		List<Object[]> objs=baseDao.findBySql(hql,new Object[]{StringUtils.getOrgId()});
		for (Object[] obj : objs){
			if(Beans.isEmpty(tmpName.get((String)obj[0]))){
				tmpName.put((String)obj[1], (String)obj[0]);
			}
			if(Beans.isEmpty(tmpName.get((String)obj[2]))){
				tmpName.put((String)obj[3], (String)obj[2]);
			}
			if(Beans.isEmpty(tmpName.get((String)obj[4]))){
				tmpName.put((String)obj[5], (String)obj[4]);
			}
			if(Beans.isEmpty(tmpName.get((String)obj[6]))){
				tmpName.put((String)obj[7], (String)obj[6]);
			}
		}
		return tmpName;
	}
	/**
	 * Blank or whitespace-only text becomes 0.0; otherwise the trimmed text is parsed, so " 12.5 "
	 * gives 12.5.
	 */
	private Double toDouble(Object object) {
		return Double.parseDouble(String.valueOf(object).trim()==null||"".equals(String.valueOf(object).trim())?"0":String.valueOf(object).trim());
	}
	/**
	 * Turns a missing month into "0" for the export, so empty months print as 0 rather than null.
	 */
	private String vaildataNull(Double db) {
		if(db==null){
			return "0";
		}
		return String.valueOf(db);
	}
	/**
	 * Finds the first row for one user, type and year with the given product type and sub type. A
	 * blank product field is matched with is null, because in SQL an equals test never matches a
	 * null column.
	 */
	public TargetData findTargetDataUser(String type, Long year, String userId,String productType,String productSubType) {
		StringBuffer sb=new StringBuffer("from TargetData where type = ? and year = ? and userId = ? ");
		List<Object> args=new ArrayList<>();
		args.add(type);
		args.add(year);
		args.add(userId);
		if(StringUtils.isNotEmpty(productType)){
			sb.append(" and productType = ? ");
			args.add(productType);
		}else {
			sb.append(" and productType is null ");
		}
		if(StringUtils.isNotEmpty(productSubType)){
			sb.append(" and productSubType = ? ");
			args.add(productSubType);
		}else {
			sb.append(" and productSubType is null ");
		}
		
		return baseDao.findFirstEntity(sb.toString(), args.toArray(), TargetData.class);
	}
	/**
	 * Writes a header row and one row per target into a new .xls sheet, saves it as path, a
	 * backslash and name, then sends that file to the response through ExcelUtil.download. Every
	 * cell is written as text, year and months included. Errors while writing or downloading are
	 * only printed, and the method returns true in every case.
	 */
	public boolean excel(List<TargetData> list,String path,String name,HttpServletResponse response) {
		HSSFWorkbook wb=new HSSFWorkbook(); 					    //创建工作簿  
        HSSFSheet sheet=wb.createSheet(name); 				    //创建第一个工作表 
        Row  row=sheet.createRow(0); 							//在表中存在创建第一行 
        String[] names= {"目标类型","年份","人员","一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};
        for(int i=0;i<names.length;i++) {
        	row.createCell(i).setCellValue(names[i]); 
        }
        for(int i=0;i<list.size();i++) {  
        	row=sheet.createRow(i+1); 
            TargetData stu=list.get(i); 
            // The order here must follow names above: type name, year, user name, then the twelve
            // months.
            String[] vals= new String[] {stu.getTypeName(),String.valueOf(stu.getYear()),stu.getUserName(),vaildataNull(stu.getM1()),
            		vaildataNull(stu.getM2()),vaildataNull(stu.getM3()),vaildataNull(stu.getM4()),vaildataNull(stu.getM5()),
            		vaildataNull(stu.getM6()),vaildataNull(stu.getM7()),vaildataNull(stu.getM8()),
            		vaildataNull(stu.getM9()),vaildataNull(stu.getM10()),
            		vaildataNull(stu.getM11()),vaildataNull(stu.getM12())
            };
            for(int j=0;j<vals.length;j++) {
            	row.createCell(j).setCellValue(vals[j]); 
            }
        } 
        try {
            FileOutputStream fout= new FileOutputStream(path+"\\"+name);  //创建文件
            wb.write(fout);//保存Excel文件
            fout.close();
            ExcelUtil.download(path+"\\"+name, response);//下载文件
            } catch (Exception e) {
				e.printStackTrace();
			}
		return true;
	}
	
	/**
	 * Builds per-person monthly targets from the partner-level targets. For each partner target
	 * and each person matched to that partner, every level of that person's hierarchy (saleman,
	 * city, area and big area manager) receives the target, scaled by the person's split when one
	 * exists. Entries are keyed by user number plus year plus type, held in memory, sorted by user
	 * number and paged by hand.
	 */
	public Page getPersonTargetPage(TargetDataeCondition condition,Employee e) {
		List<TargetData> personTargetData=new ArrayList<>();
		
		Map<String,TargetData> mapTargets=new HashMap<>();
		
		TargetDataCondition con=new TargetDataCondition();
		con.setYear(condition.getYear());
		con.setType(condition.getType());
		// All partner targets are fetched as one page, so the totals include every partner.
		con.setRowsize(Integer.MAX_VALUE);
		
		List<TargetData> customerData=targetDataService.getNewTargetDatas(e,con).getList();
		
		for(TargetData  t : customerData) {
			List<CustomerMatchPerson> cmps=targetService.getCustomerMatchPersonList(t.getApplyerId(),e);			
			for(CustomerMatchPerson c : cmps){
				// The split for the matched person and this partner may be null; in that case the
				// amounts are taken in full.
				TargeteOver to=getTargeteOver(c,e,t.getYear(),t.getType());
				EmployeeMatchCustomer emp=new EmployeeMatchCustomer();
				targetService.setEmployeeMatchCustomer(emp,c);
				// First time this number is seen for this year and type: copy the partner target
				// and, when a split exists, scale it in place, for example 1000 with share 30
				// becomes 300.
				if(Beans.isNotEmpty(emp.getSalemanNo()) && Beans.isEmpty(mapTargets.get(emp.getSalemanNo()+t.getYear()+t.getType())) ) {
					TargetData target=new TargetData();
					Beans.copy(target, t);
					target.setUserId(emp.getSalemanNo());
					target.setUserName(emp.getSalemanName());
					if(Beans.isNotEmpty(to)){
						setMonthQuantity(target,to);
					}
					mapTargets.put(target.getUserId()+t.getYear()+t.getType(), target);
				}else if(Beans.isNotEmpty(emp.getSalemanNo()) && Beans.isNotEmpty(mapTargets.get(emp.getSalemanNo()+t.getYear()+t.getType()))) {
					TargetData target=mapTargets.get(emp.getSalemanNo()+t.getYear()+t.getType());
					if(Beans.isNotEmpty(to)){
						calculate(t,to,target);
					}else {
						addMonthQuantity(t,target);
					}
				}
				
				// The same create-or-add step repeats for the city, area and big area manager
				// numbers, each under its own key.
				if(Beans.isNotEmpty(emp.getCityManagerNo())&&Beans.isEmpty(mapTargets.get(emp.getCityManagerNo()+t.getYear()+t.getType()))) {
					TargetData target=new TargetData();
					Beans.copy(target, t);
					target.setUserId(emp.getCityManagerNo());
					target.setUserName(emp.getCityManagerName());
					if(Beans.isNotEmpty(to)){
						setMonthQuantity(target,to);
					}
					mapTargets.put(target.getUserId()+t.getYear()+t.getType(), target);
				}else if(Beans.isNotEmpty(emp.getCityManagerNo())&&Beans.isNotEmpty(mapTargets.get(emp.getCityManagerNo()+t.getYear()+t.getType()))) {
					TargetData target=mapTargets.get(emp.getCityManagerNo()+t.getYear()+t.getType());
					if(Beans.isNotEmpty(to)){
						calculate(t,to,target);
					}else {
						addMonthQuantity(t,target);
					}
				}
				
				if(Beans.isNotEmpty(emp.getAreaManagerNo())&&Beans.isEmpty(mapTargets.get(emp.getAreaManagerNo()+t.getYear()+t.getType()))) {
					TargetData target=new TargetData();
					Beans.copy(target, t);
					target.setUserId(emp.getAreaManagerNo());
					target.setUserName(emp.getAreaManagerName());
					if(Beans.isNotEmpty(to)){
						setMonthQuantity(target,to);
					}
					mapTargets.put(target.getUserId()+t.getYear()+t.getType(), target);
				}else if(Beans.isNotEmpty(emp.getAreaManagerNo())&&Beans.isNotEmpty(mapTargets.get(emp.getAreaManagerNo()+t.getYear()+t.getType()))) {
					TargetData target=mapTargets.get(emp.getAreaManagerNo()+t.getYear()+t.getType());
					if(Beans.isNotEmpty(to)){
						calculate(t,to,target);
					}else {
						addMonthQuantity(t,target);
					}
				}
				
				if(Beans.isNotEmpty(emp.getBigAreaManagerNo())&&Beans.isEmpty(mapTargets.get(emp.getBigAreaManagerNo()+t.getYear()+t.getType()))) {
					TargetData target=new TargetData();
					Beans.copy(target, t);
					target.setUserId(emp.getBigAreaManagerNo());
					target.setUserName(emp.getBigAreaManagerName());
					if(Beans.isNotEmpty(to)){
						setMonthQuantity(target,to);
					}
					mapTargets.put(target.getUserId()+t.getYear()+t.getType(), target);
				}else if(Beans.isNotEmpty(emp.getBigAreaManagerNo())&&Beans.isNotEmpty(mapTargets.get(emp.getBigAreaManagerNo()+t.getYear()+t.getType()))) {
					TargetData target=mapTargets.get(emp.getBigAreaManagerNo()+t.getYear()+t.getType());
					if(Beans.isNotEmpty(to)){
						calculate(t,to,target);
					}else {
						addMonthQuantity(t,target);
					}
				}
			}
		}
		
		for(String s:mapTargets.keySet()){
			personTargetData.add(mapTargets.get(s));
		}
		
		// Sorting by user number gives pages a fixed order, since HashMap key order is not
		// defined.
		Collections.sort(personTargetData, new Comparator<TargetData>() {
		    @Override
		    public int compare(TargetData t1, TargetData t2) {
		        return t1.getUserId().compareTo(t2.getUserId());
		    }
		});
		
		List<TargetData> pagelist=new ArrayList<>();
		// Page bounds: page 2 with 10 rows and 15 entries gives first 10 and last min(20, 15) =
		// 15, so five entries. Constant.DEFAULT_ROWS applies when no row size is set. Page numbers
		// start at 1, and a page past the end yields an empty list because first is not below
		// last.
		int first=(condition.getPageno()-1)*(condition.getRowsize()==null?Constant.DEFAULT_ROWS:condition.getRowsize());
		int last=condition.getPageno()*(condition.getRowsize()==null?Constant.DEFAULT_ROWS:condition.getRowsize())>personTargetData.size()?
				personTargetData.size():condition.getPageno()*(condition.getRowsize()==null?Constant.DEFAULT_ROWS:condition.getRowsize());
		for(int i=first;i<last;i++) {
			pagelist.add(personTargetData.get(i));
		}
		// The total passed to Page is the full count before paging.
		Page page=new Page(pagelist, condition.getPageno(), condition.getRowsize()==null?Constant.DEFAULT_ROWS:condition.getRowsize(), personTargetData.size());
		return page;
	}
	/**
	 * Finds a person's split for one partner in the caller's organization; the year is compared as
	 * text.
	 */
	private TargeteOver getTargeteOver(CustomerMatchPerson c, Employee e, Long year,String type) {
		String s=" from TargeteOver where orgId = ? and userId = ? and partnerId = ? and year = ? and type = ? ";
		return baseDao.findFirstEntity(s, new Object[]{e.getCurrentPartner().getOrganizationid(),
				c.getPersonNo(),c.getCustomerId(),String.valueOf(year),type}, TargeteOver.class);
	}
	/**
	 * Adds the partner target's shared portion to the running total for each month: target += t *
	 * share / 100.
	 */
	private void calculate(TargetData t, TargeteOver to, TargetData target) {
		target.setM1(t.getM1()*to.getM1()/100+target.getM1());
		target.setM2(t.getM2()*to.getM2()/100+ target.getM2());
		target.setM3(t.getM3()*to.getM3()/100+target.getM3());
		target.setM4(t.getM4()*to.getM4()/100+target.getM4());
		target.setM5(t.getM5()*to.getM5()/100+target.getM5());
		target.setM6(t.getM6()*to.getM6()/100+target.getM6());
		target.setM7(t.getM7()*to.getM7()/100+target.getM7());
		target.setM8(t.getM8()*to.getM8()/100+target.getM8());
		target.setM9(t.getM9()*to.getM9()/100+target.getM9());
		target.setM10(t.getM10()*to.getM10()/100+target.getM10());
		target.setM11(t.getM11()*to.getM11()/100+target.getM11());
		target.setM12(t.getM12()*to.getM12()/100+target.getM12());
	}
	/**
	 * Scales the target's own months in place by the share, so it runs once, right after the copy
	 * from the partner target.
	 */
	private void setMonthQuantity(TargetData target, TargeteOver to) {
		target.setM1(target.getM1()*to.getM1()/100);
		target.setM2(target.getM2()*to.getM2()/100);
		target.setM3(target.getM3()*to.getM3()/100);
		target.setM4(target.getM4()*to.getM4()/100);
		target.setM5(target.getM5()*to.getM5()/100);
		target.setM6(target.getM6()*to.getM6()/100);
		target.setM7(target.getM7()*to.getM7()/100);
		target.setM8(target.getM8()*to.getM8()/100);
		target.setM9(target.getM9()*to.getM9()/100);
		target.setM10(target.getM10()*to.getM10()/100);
		target.setM11(target.getM11()*to.getM11()/100);
		target.setM12(target.getM12()*to.getM12()/100);
	}
	/**
	 * Adds the months in full, counting a missing month on either side as 0.
	 */
	private void addMonthQuantity(TargetData t, TargetData target) {
		target.setM1(vaildata(t.getM1())+vaildata(target.getM1()));
		target.setM2(vaildata(t.getM2())+vaildata(target.getM2()));
		target.setM3(vaildata(t.getM3())+vaildata(target.getM3()));
		target.setM4(vaildata(t.getM4())+vaildata(target.getM4()));
		target.setM5(vaildata(t.getM5())+vaildata(target.getM5()));
		target.setM6(vaildata(t.getM6())+vaildata(target.getM6()));
		target.setM7(vaildata(t.getM7())+vaildata(target.getM7()));
		target.setM8(vaildata(t.getM8())+vaildata(target.getM8()));
		target.setM9(vaildata(t.getM9())+vaildata(target.getM9()));
		target.setM10(vaildata(t.getM10())+vaildata(target.getM10()));
		target.setM11(vaildata(t.getM11())+vaildata(target.getM11()));
		target.setM12(vaildata(t.getM12())+vaildata(target.getM12()));
	}
	/**
	 * Null becomes 0.0, so the sums in addMonthQuantity never unbox null.
	 */
	private Double vaildata(Double db) {
		if(db==null) {
			return 0d;
		}
		return db;
	}
	/**
	 * Finds the first split for one partner, year, type and person; the arguments are added in
	 * placeholder order, which differs from the parameter order.
	 */
	public TargeteOver findTargetOver(String customerId, String year, String salemanNo, String type) {
		String hql="from TargeteOver t where t.partnerId = ? and t.year = ? and t.type = ? and t.userId = ? ";
		List<Object> args=new ArrayList<Object>();
		args.add(customerId);
		args.add(year);
		args.add(type);
		args.add(salemanNo);
		TargeteOver ts=baseDao.findFirstEntity(hql, args.toArray(), TargeteOver.class);
		return ts;
	}
}
