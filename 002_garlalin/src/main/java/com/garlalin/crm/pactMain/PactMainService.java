/*
 * Stores and queries contracts (PactMain) and their child lists of targets, resources, channels,
 * activities and expenses through the injected BaseDao. It builds HQL strings with positional
 * parameters, so each argument list must be appended in the same order as the ? marks. Searches
 * limit contracts to one supplier and to the regions that PersonnelService returns for the user,
 * joining Customer on applyerId. Each child list is saved by deleting every row of that kind for
 * the contract and then saving the list carried on the contract object, stamped with the contract
 * id and the current employee. Validation helpers throw AppException when a contract number is
 * reused under the same supplier, or when dates overlap another contract of the same supplier and
 * applicant. The export turns a contract list into an .xls workbook with one row per target,
 * writes it under a given directory and sends it to the HTTP response.
 */
package com.garlalin.crm.pactMain;

import com.garlalin.crm.base.BaseService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PactActivit;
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
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("pactmainService")
public class PactMainService extends BaseService {
	
	/**
	 * Spring injects the DAO used for every query and write here; the three services below supply
	 * region codes, partner shops and customers for searches and export.
	 */
	@Autowired
	private BaseDao baseDao;
	
	@Autowired
	private PersonnelService personnelService;
	@Autowired
	private PartnerShopService partnerShopService;
	@Autowired
	private ClientService clientService;

	public PactMain get(String id) {
		return (PactMain) baseDao.get(PactMain.class, id);
	}

	/**
	 * Loads the contract by id, overwrites only its state, last-update time and updater, and
	 * writes it back; the id must refer to an existing contract.
	 */
	public void updateStatus(String id,String status,String userid) {
		PactMain p =(PactMain)baseDao.get(PactMain.class, id);
		p.setPactState(status);
		p.setLastUpdateDt(DateUtils.now());
		p.setLastUpdatorId(userid);
		baseDao.update(p);
	}
	
	public void save(PactMain obj) {
		baseDao.save(obj);

	}
	
	public void save(List<PactMain> obj) {
		baseDao.save(obj);
	}
	
	@SuppressWarnings("unchecked")
	public Page getList(final int pageno, PactMainCondition condition) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The returned region string becomes the body of both IN lists, so it must already be a
		// comma-separated list the query can parse.
		String sb = personnelService.getFRegionsByUserId(condition.getUserId());
		hql.append(" from PactMain o,Customer c where 1=1 ");
		hql.append(" and o.applyerId = c.applyerId and o.supplierId = ? ");
		args.add(condition.getFirstParty());
		hql.append(" and (c.bigAreaCode in ( ").append(sb).append(") or c.areaCode in ( ").append(sb).append(" ))");
		if(StringUtils.isNotEmpty(condition.getPactName())){
			hql.append(" and o.pactName like ? ");
			// Wrapping the text in % makes this a substring match, so a name filter of "ABC"
			// becomes "%ABC%" and matches any name containing it.
			args.add(new StringBuilder("%").append(condition.getPactName()).append("%").toString());
		}
		if(StringUtils.isNotEmpty(condition.getPactNo())){
			hql.append(" and o.pactNo like ? ");
			args.add(new StringBuilder("%").append(condition.getPactNo()).append("%").toString());
		}
		
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		
	
		if(StringUtils.isNotEmpty(condition.getAreaCode())){
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}
		
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			hql.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		
	
		if(StringUtils.isNotNull(condition.getSignDate())){
			hql.append(" and o.signDate >= ? ");
			args.add(condition.getSignDate());
		}
		// getSignEndDateHQL is the upper bound of the signing range, paired with the lower bound
		// from getSignDate above.
		if(StringUtils.isNotNull(condition.getSignEndDateHQL())){
			hql.append(" and o.signDate <= ? ");
			args.add(condition.getSignEndDateHQL());
		}
		if(StringUtils.isNotNull(condition.getStartDate())){
			hql.append(" and o.startDate >= ? ");
			args.add(condition.getStartDate());
		}
		// Both start-date filters bound o.startDate, with getStartDate as the lower bound and
		// getEndDateHQL as the upper, so this pair never looks at o.endDate.
		if(StringUtils.isNotNull(condition.getEndDateHQL())){
			hql.append(" and o.startDate <= ? ");
			args.add(condition.getEndDateHQL());
		}
		if(StringUtils.isNotEmpty(condition.getPactState())){
			hql.append(" and o.pactState = ? ");
			args.add(condition.getPactState());
		}
		hql.append(" order by o.createDt desc ");
		Page page =baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS,pageno);
		
		// The query names two entities, so each page row is an Object[] of {PactMain, Customer};
		// only element 0 is kept, and the page's list is replaced with plain contracts.
		List<PactMain> list = new ArrayList<PactMain>();
		List<Object[]> obgs =page.getList();
		for (Object[] objects : obgs) {
			list.add((PactMain)objects[0]);
		}
		page.setList(list);
		return page;
	}
	
	public void update(PactMain obj) {
		baseDao.update(obj);
	}


	public void delete(String id) {
		baseDao.deleteById(PactMain.class, id);

	}
	
	/**
	 * 检查合同号在该甲方下是否未被其他合同使用
	 * 
	 * @param pactNo
	 * @param partnerId
	 * @param id
	 * @return 未被使用时为true
	 */ 
	public boolean getPactNo(String pactNo,String partnerId,String id)
	{
		// Looks for a contract of the same supplier with exactly this number. A non-empty id
		// excludes that contract, so editing a contract does not clash with itself, while an empty
		// id (a new contract) checks against all of them.
		StringBuffer hql = new StringBuffer();
		hql.append(" from PactMain o where supplierId = ? and pactNo = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		args.add(pactNo);
		if(StringUtils.isNotEmpty(id)){
			hql.append(" and id != ?");
			args.add(id);
		}
		
		PactMain pactMain =(PactMain)baseDao.findFirstEntity(hql.toString(), args.toArray(), PactMain.class);
		// No match means the number is free, so the result is true; any match gives false.
		if(StringUtils.isNull(pactMain)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 验证合同时间是否有重合
	 * 
	 * @param startDate
	 * @param endDate
	 * @param applyerId
	 * @param partnerId
	 * @param id
	 * @return 无重合时为true
	 */ 
	public boolean validataDateS(Date startDate,Date endDate,String applyerId,String partnerId,String id)
	{
		// Finds another contract of the same supplier and applicant whose dates overlap the range.
		// The four clauses match one that spans the new start, spans the new end, starts inside
		// the range or ends inside it, all with strict comparisons. For example, for a new range
		// of 1 to 10 March, an existing contract from 5 to 20 March matches, so the result is
		// false.
		StringBuffer hql = new StringBuffer();
		hql.append(" from PactMain o where supplierId = ? and applyerId = ? ");
		hql.append(" and ((startDate < ? and endDate > ?) or (startDate < ? and endDate > ?) or (startDate > ? and startDate < ?) or (endDate > ? and endDate < ?) ) ");
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		args.add(applyerId);
		// Arguments follow the ? order above: start twice, end twice, then start and end twice
		// more for the two inside-the-range tests.
		args.add(startDate);
		args.add(startDate);
		args.add(endDate);
		args.add(endDate);
		args.add(startDate);
		args.add(endDate);
		args.add(startDate);
		args.add(endDate);
		if(StringUtils.isNotEmpty(id)){
			hql.append(" and id != ?");
			args.add(id);
		}
		
		PactMain pactMain =(PactMain)baseDao.findFirstEntity(hql.toString(), args.toArray(), PactMain.class);
		if(StringUtils.isNull(pactMain)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns a state '1' contract for this supplier and applicant that either covers findDate or
	 * has already ended by it. Sorting by endDate descending puts a covering contract (ending on
	 * or after findDate) ahead of ended ones. The first result is therefore the covering contract
	 * when one exists, and otherwise the one that ended most recently.
	 */
	public PactMain getPactMain(String applyerId, String supplierId,Date findDate) {
		StringBuffer hql = new StringBuffer();
		hql.append(" from PactMain o where pactState = '1' ");
		List<Object> args = new ArrayList<Object>();
		hql.append(" and supplierId = ? and applyerId = ? ");
		args.add(supplierId);
		args.add(applyerId);
		hql.append(" and ((startDate <= ? and endDate >= ? )");
		args.add(findDate);
		args.add(findDate);
		hql.append(" or endDate <= ?) ");
		args.add(findDate);
		hql.append(" order by endDate desc ");
		PactMain pactMain =(PactMain)baseDao.findFirstEntity(hql.toString(), args.toArray(), PactMain.class);
		return pactMain;
	}
	
	/**
	 * Looks up by supplier and exact contract number, whatever the state; if several contracts
	 * share the number, the one with the latest endDate comes first.
	 */
	public PactMain getPactMain(String supplierId,String contractNo) {
		StringBuffer hql = new StringBuffer();
		hql.append(" from PactMain where ");
		List<Object> args = new ArrayList<Object>();
		hql.append(" supplierId = ?  ");
		args.add(supplierId);
		hql.append(" and pactNo=? ");
		args.add(contractNo);
		hql.append(" order by endDate desc ");
		PactMain pactMain =(PactMain)baseDao.findFirstEntity(hql.toString(), args.toArray(), PactMain.class);
		return pactMain;
	}
	
	/**
	 * Lists the state '1' contracts for the supplier and applicant, newest created first, with no
	 * date limit.
	 */
	public List<PactMain> getPactMainList(String applyerId, String supplierId) {
		StringBuffer hql = new StringBuffer();
		hql.append(" from PactMain o where pactState = '1' ");
		List<Object> args = new ArrayList<Object>();
		hql.append(" and supplierId = ? and applyerId = ? ");
		args.add(supplierId);
		args.add(applyerId);
		hql.append(" order by createDt desc ");
		return baseDao.findEntity(hql.toString(), args.toArray(), PactMain.class);
	}
	
	/**
	 * Replaces the contract's target rows. Every PactMbo row with this pactMainId is deleted
	 * first; then each target in obj.getPactMbo() gets the contract id and initial data from the
	 * current employee and is saved. Deleting first matters because the delete matches by
	 * pactMainId and would also remove rows saved before it. An empty list leaves the contract
	 * with no targets; the list must not be null.
	 */
	public void updatePactMbo(PactMain obj) {
		String hql =  "delete PactMbo where pactMainId = ? ";
		baseDao.executeHQL(hql, new Object[]{obj.getId()});
		List<PactMbo> pactMbos = obj.getPactMbo();
		for (PactMbo pactMbo : pactMbos) {
			pactMbo.setPactMainId(obj.getId());
			pactMbo.fillInitData(this.getCurrentEmployee());
		}
		baseDao.save(pactMbos);
	}
	public List<PactResourc> getPactResourc(String pactId) {
		return baseDao.findEntity("from PactResourc a where a.pactId=?", new Object[]{pactId}, PactResourc.class);
	}
	
	public List<PactMbo> getPactMbo(String id) {
		return baseDao.findEntity("from PactMbo a where a.pactMainId=?", new Object[]{id}, PactMbo.class);
	}
	
	/**
	 * Same delete-then-save replacement as updatePactMbo, for resource rows keyed by pactId.
	 */
	public void updatePactResourc(PactMain obj) {
		String hql =  "delete PactResourc where pactId = ? ";
		baseDao.executeHQL(hql, new Object[]{obj.getId()});
		List<PactResourc> pactMbos = obj.getPactResourc();
		for (PactResourc pactMbo : pactMbos) {
			pactMbo.setPactId(obj.getId());
			pactMbo.fillInitData(this.getCurrentEmployee());
		}
		baseDao.save(pactMbos);
	}
	
	/**
	 * Same delete-then-save replacement, for channel rows keyed by pactId.
	 */
	public void updatePactChannel(PactMain obj) {
		String hql =  "delete PactChannel where pactId = ? ";
		baseDao.executeHQL(hql, new Object[]{obj.getId()});
		List<PactChannel> pactMbos = obj.getPactChannel();
		for (PactChannel pactMbo : pactMbos) {
			pactMbo.setPactId(obj.getId());
			pactMbo.fillInitData(this.getCurrentEmployee());
		}
		baseDao.save(pactMbos);
	}
	
	public List<PactChannel> getPactChannel(String id) {
		return baseDao.findEntity("from PactChannel a where a.pactId=?", new Object[]{id}, PactChannel.class);
	}
	
	public List<PactActivit> getPactActivit(String id) {
		return baseDao.findEntity("from PactActivit a where a.pactId=?", new Object[]{id}, PactActivit.class);
	}
	
	/**
	 * Same delete-then-save replacement, for activity rows keyed by pactId.
	 */
	public void updatePactActivit(PactMain obj) {
		String hql =  "delete PactActivit where pactId = ? ";
		baseDao.executeHQL(hql, new Object[]{obj.getId()});
		List<PactActivit> pactMbos = obj.getPactActivit();
		for (PactActivit pactMbo : pactMbos) {
			pactMbo.setPactId(obj.getId());
			pactMbo.fillInitData(this.getCurrentEmployee());
		}
		baseDao.save(pactMbos);
	}
	public List<PactExpense> getPactExpense(String id) {
		return baseDao.findEntity("from PactExpense a where a.pactId=?", new Object[]{id}, PactExpense.class);
	}
	/**
	 * Same delete-then-save replacement for expense rows, with the two money fields defaulted per
	 * row.
	 */
	public void updatePactExpense(PactMain obj) {
		String hql =  "delete PactExpense where pactId = ? ";
		baseDao.executeHQL(hql, new Object[]{obj.getId()});
		List<PactExpense> pactMbos = obj.getPactExpense();
		for (PactExpense pactMbo : pactMbos) {
			pactMbo.setPactId(obj.getId());
			pactMbo.fillInitData(this.getCurrentEmployee());
			// A missing employ or occupy amount is stored as zero, so saved expense rows carry a
			// number in both fields.
			pactMbo.setEmployMoney(pactMbo.getEmployMoney()==null?0:pactMbo.getEmployMoney());
			pactMbo.setOccupyMoney(pactMbo.getOccupyMoney()==null?0:pactMbo.getOccupyMoney());
		}
		baseDao.save(pactMbos);
	}
	
	
	/**
	 * Throws AppException with code "1101" when getPactNo finds the number already used by another
	 * contract of the supplier; otherwise returns normally.
	 */
	public void validataPactNo(String pactNo, String partnerId,
			String id) {
		boolean isPactNo = getPactNo( pactNo,  partnerId,
					 id);
		if(!isPactNo){
			throw new AppException("1101");
		}
	}
	
	/**
	 * Throws AppException with code "1102" when validataDateS finds an overlapping contract for
	 * the same supplier and applicant; otherwise returns normally.
	 */
	public void validataDate(Date startDate, Date endDate,String applyerId,
			String partnerId, String id) {
		boolean isPactNo = validataDateS( startDate, endDate,applyerId,
				 partnerId,  id);
		if(!isPactNo){
			throw new AppException("1102");
		}
	}

	/**
	 * 得到合同目标
	 */
	public List<PactMbo> getPactMbos(TargetCondition condition, Employee emp, int pageNo, int rowsize) {
		// Returns one page of targets for the given year and target type. The contracts must have
		// the current partner as applicant, and as supplier the partner's parent, or the partner
		// itself when getParPartnerId() is null.
		StringBuffer hql = new StringBuffer();
		hql.append("select p from PactMbo p,PactMain t where p.pactMainId = t.id ");
		hql.append("and p.year = ? ");
		hql.append("and t.supplierId = ? ");
		hql.append("and t.applyerId = ? ");
		hql.append("and p.targetType = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(Long.valueOf(condition.getYear()));
		args.add(emp.getCurrentPartner().getParPartnerId()==null?emp.getCurrentPartner().getId():emp.getCurrentPartner().getParPartnerId());
		args.add(emp.getCurrentPartner().getId());
		args.add(condition.getTargetType());
		// A null start date is replaced with now, so it passes start <= now; a null end date is
		// replaced with DateUtils.getEndTime() before the end >= now test. Only contracts whose
		// range contains the current moment contribute targets.
		hql.append(" and nvl(t.startDate,?) <= ? and nvl(t.endDate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		return baseDao.findEntity(hql.toString(),args.toArray(),pageNo,rowsize,PactMbo.class);
	}
	
	/**
	 * Applies the same supplier, region and optional filters as getList, but selects only the
	 * contract and returns the whole unpaged list, as the export needs.
	 */
	public List<PactMain> getPactMainListBySerch(PactMainCondition condition,Employee emp) {
		String sb = personnelService.getFRegionsByUserId(condition.getUserId());
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" select o from PactMain o,Customer c where 1=1 ");
		hql.append(" and o.applyerId = c.applyerId and o.supplierId = ? ");
		args.add(condition.getFirstParty());
		hql.append(" and (c.bigAreaCode in ( ").append(sb).append(") or c.areaCode in ( ").append(sb).append(" ))");
		if(StringUtils.isNotEmpty(condition.getPactName())){
			hql.append(" and o.pactName like ? ");
			args.add(new StringBuilder("%").append(condition.getPactName()).append("%").toString());
		}
		if(StringUtils.isNotEmpty(condition.getPactNo())){
			hql.append(" and o.pactNo like ? ");
			args.add(new StringBuilder("%").append(condition.getPactNo()).append("%").toString());
		}
		
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		
	
		if(StringUtils.isNotEmpty(condition.getAreaCode())){
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}
		
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			hql.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		
	
		if(StringUtils.isNotNull(condition.getSignDate())){
			hql.append(" and o.signDate >= ? ");
			args.add(condition.getSignDate());
		}
		if(StringUtils.isNotNull(condition.getSignEndDateHQL())){
			hql.append(" and o.signDate <= ? ");
			args.add(condition.getSignEndDateHQL());
		}
		if(StringUtils.isNotNull(condition.getStartDate())){
			hql.append(" and o.startDate >= ? ");
			args.add(condition.getStartDate());
		}
		if(StringUtils.isNotNull(condition.getEndDateHQL())){
			hql.append(" and o.startDate <= ? ");
			args.add(condition.getEndDateHQL());
		}
		if(StringUtils.isNotEmpty(condition.getPactState())){
			hql.append(" and o.pactState = ? ");
			args.add(condition.getPactState());
		}
		hql.append(" order by o.createDt desc ");
		return baseDao.findEntity(hql.toString(), args.toArray(), PactMain.class);
	}
	
	/**
	 * Builds the workbook: a header row of 55 titles, then, for each contract, one row per target,
	 * or a single row with a new empty PactMbo when it has none, so every contract appears at
	 * least once.
	 */
	public boolean excels(List<PactMain> list,String path,Employee emp,HttpServletResponse response){
		
		// The name (partner number, a dash, today's yyyyMMdd date and .xls) is used both as the
		// sheet name and as the file name under path.
		String name = emp.getCurrentPartner().getNo()+"-"
				+DateUtils.getCurrentDate("yyyyMMdd") + ".xls";
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		// The order of the titles must match cell indices 0 to 54 in setRow; adding a column means
		// changing both.
		String[] names = {"合同编号","合同名称","甲方名称","乙方助记码","乙方名称",
				"合作模式","签署日期","品牌发展基金额度比例(%)","推广基金额度比例(%)",
				"银行名称","账号","销售目标(万元)","结算折扣率(%)","销售区域范围","销售渠道",
				"合同生效开始日期","合同生效结束日期","退换货免费额度比例(%)","超出部分金额比例(%)",
				"信用额度(万元)","可购产品与赠品比例类型","可购产品与赠品比例(%)",
				"免费产品与赠品比例类型","免费产品与赠品比例(%)",
				"违约金第一次(元)","违约金第二次(元)","违约金第三次(元)",
				"违约金第四次(元)","销售支持","客户类型","销售渠道","销售区域省",
				"销售区域市","销售区域县区","大区","大区经理","区域","区域经理",
				"目标类型","目标","单位","年","合计","1月","2月","3月","4月","5月","6月",
				"7月","8月","9月","10月","11月","12月"};
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		// j is the sheet row index, shared across all contracts. For example, contract A with two
		// targets fills rows 1 and 2, and contract B with none fills row 3.
		int j = 0;
		for (int i = 0; i < list.size(); i++) {
			PactMain stu = list.get(i);
			//获取合作伙伴
			PartnerShop partnerShop = partnerShopService.get(stu.getApplyerId());
			//获取客户对象
			Customer customer = clientService.getCustomerAlone(emp.getCurrentPartner().getId(),stu.getApplyerId());
			//获取合同目标，每个目标占一行
			List<PactMbo> pactMboList = this.getPactMbo(stu.getId());
			if(pactMboList.size()!=0){
				for (PactMbo pactMbo : pactMboList) {
					j++;
					row = sheet.createRow(j);
					this.setRow(partnerShop,customer,stu,row,pactMbo);
				}
			}else{
				j++;
				row = sheet.createRow(j);
				this.setRow(partnerShop,customer,stu,row,new PactMbo());
			}
			
		}
		// The workbook is written to disk, then handed to ExcelUtil.download by the same path. Any
		// exception is caught and printed, so the method returns true on every path.
		try {
			FileOutputStream fout = new FileOutputStream(path+"\\" + name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path+"\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	/**
	 * Turns a null string into "" so every text cell receives a value.
	 */
	public String strEmp(String str){
		if(str==null){
			return "";
		}
		return str;
	}
	/**
	 * Turns a null Double into 0 so every numeric cell receives a value.
	 */
	public Double douEmp(Double dou){
		if(dou==null){
			return 0D;
		}
		return dou;
	}
	/**
	 * Fills one export row: contract fields go in cells 0 to 29 and partner shop fields in 30 to
	 * 33. Customer region and manager names go in 34 to 37, and the target's type, name, unit,
	 * year, total and twelve months in 38 to 54. A null partnerShop yields blank cells, but
	 * customer must not be null.
	 */
	public void setRow(PartnerShop partnerShop,Customer customer,
			PactMain stu,Row row,PactMbo pactMbo){
		row.createCell(0).setCellValue(strEmp(stu.getPactNo()));
		row.createCell(1).setCellValue(strEmp(stu.getPactName()));
		row.createCell(2).setCellValue(strEmp(stu.getSupplierName()));
		row.createCell(3).setCellValue(strEmp(customer.getApplyerCode()));
		row.createCell(4).setCellValue(strEmp(customer.getApplyerName()));
		row.createCell(5).setCellValue(strEmp(stu.getCopModel()));
		row.createCell(6).setCellValue(stu.getSignDate());
		row.createCell(7).setCellValue(douEmp(stu.getBrandDevRate()));
		row.createCell(8).setCellValue(douEmp(stu.getFoundationRate()));
		row.createCell(9).setCellValue(strEmp(stu.getBankName()));
		row.createCell(10).setCellValue(strEmp(stu.getAccount()));
		row.createCell(11).setCellValue(douEmp(stu.getSalesTarget()));
		row.createCell(12).setCellValue(douEmp(stu.getSettleRate()));
		row.createCell(13).setCellValue(strEmp(stu.getSalesArea()));
		row.createCell(14).setCellValue(strEmp(stu.getSalesChannel()));
		row.createCell(15).setCellValue(stu.getStartDate());
		row.createCell(16).setCellValue(stu.getEndDate());
		row.createCell(17).setCellValue(douEmp(stu.getReturnsFreeQuota()));
		row.createCell(18).setCellValue(douEmp(stu.getOvertopMoneyQuota()));
		row.createCell(19).setCellValue(douEmp(stu.getCreditQuota()));
		row.createCell(20).setCellValue(strEmp(stu.getScaleType()));
		row.createCell(21).setCellValue(douEmp(stu.getScale()));
		row.createCell(22).setCellValue(strEmp(stu.getFreeScaleType()));
		row.createCell(23).setCellValue(douEmp(stu.getFreeScale()));
		row.createCell(24).setCellValue(douEmp(stu.getPenaltyMoney1()));
		row.createCell(25).setCellValue(douEmp(stu.getPenaltyMoney2()));
		row.createCell(26).setCellValue(douEmp(stu.getPenaltyMoney3()));
		row.createCell(27).setCellValue(douEmp(stu.getPenaltyMoney4()));
		row.createCell(28).setCellValue(strEmp(stu.getSalesSupport()));
		row.createCell(29).setCellValue(strEmp(stu.getCusType()));
		// Cell 30 has the same "sales channel" title as cell 14, but holds the partner shop's
		// channel type name rather than the contract's own channel field.
		row.createCell(30).setCellValue(partnerShop==null?"":partnerShop.getSaleChannelTypeName());
		row.createCell(31).setCellValue(partnerShop==null?"":partnerShop.getProvinceName());
		row.createCell(32).setCellValue(partnerShop==null?"":partnerShop.getCityName());
		row.createCell(33).setCellValue(partnerShop==null?"":partnerShop.getCountyName());
		row.createCell(34).setCellValue(strEmp(customer.getBigAreaName()));
		row.createCell(35).setCellValue(strEmp(customer.getBigAreaManagerName()));
		row.createCell(36).setCellValue(strEmp(customer.getAreaName()));
		row.createCell(37).setCellValue(strEmp(customer.getAreaManagerName()));
		row.createCell(38).setCellValue(strEmp(pactMbo.getTargetTypeName()));
		row.createCell(39).setCellValue(strEmp(pactMbo.getTargetName()));
		row.createCell(40).setCellValue(strEmp(pactMbo.getUnit()));
		// A null year is written as 0, keeping the cell numeric like the amounts that follow.
		row.createCell(41).setCellValue(pactMbo.getYear()==null?0:pactMbo.getYear());
		row.createCell(42).setCellValue(douEmp(pactMbo.getSum()));
		row.createCell(43).setCellValue(douEmp(pactMbo.getMonth1()));
		row.createCell(44).setCellValue(douEmp(pactMbo.getMonth2()));
		row.createCell(45).setCellValue(douEmp(pactMbo.getMonth3()));
		row.createCell(46).setCellValue(douEmp(pactMbo.getMonth4()));
		row.createCell(47).setCellValue(douEmp(pactMbo.getMonth5()));
		row.createCell(48).setCellValue(douEmp(pactMbo.getMonth6()));
		row.createCell(49).setCellValue(douEmp(pactMbo.getMonth7()));
		row.createCell(50).setCellValue(douEmp(pactMbo.getMonth8()));
		row.createCell(51).setCellValue(douEmp(pactMbo.getMonth9()));
		row.createCell(52).setCellValue(douEmp(pactMbo.getMonth10()));
		row.createCell(53).setCellValue(douEmp(pactMbo.getMonth11()));
		row.createCell(54).setCellValue(douEmp(pactMbo.getMonth12()));
	}
}
