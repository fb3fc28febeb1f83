/*
 * Builds paged views of expense budgets and spending, and writes report lists to XLS files that
 * are streamed back over HTTP. Most query methods assemble SQL or HQL text plus a positional
 * argument list side by side, pass both to a DAO, and turn each raw result row into an entity by
 * column position. Three methods read the pre-aggregated CX_EXP_SUMMARY_REPORT table, and resetAll
 * replaces that table's entire contents. The detail queries go back to the individual application
 * and write-off records instead. The three excel methods share one flow: a header row, one row per
 * list item, a file written under the given path, then ExcelUtil.download.
 */
package com.garlalin.crm.expSummaryReport;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.employee.PersonOrgService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.ExpBase;
import com.garlalin.crm.entity.ExpSummaryReport;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.view.ChannelRegionV;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("expSummaryReportService")
public class ExpSummaryReportService {

	
	/**
	 * Handles the summary-table SQL, the entity HQL lookups in queryExpensesItemDetail, and the
	 * delete and save in resetAll.
	 */
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Used only by queryExpensesDetail, whose rows come back as maps keyed by column name rather
	 * than as arrays.
	 */
	@Autowired
	@Qualifier("newBaseDao")
	NewBaseDao newBaseDao;
	
	@Autowired
	PersonnelService personnelService;
	
	/**
	 * Supplies SQL subquery text that limits rows to an employee's organisational scope.
	 */
	@Autowired
	PersonOrgService personOrgService;
	
	/*
	 * 查询汇总报表
	 */
	public Page queryExpSummaryReportPageNew(ExpSummaryReportCondition con, Integer pageno,Integer pageSize) {
		// The select list fixes the array indexes read in the loop below: 0 type code, 1 item
		// code, 2 target id, 3 to 6 the four summed amounts, 7 brand, 8 year. Changing one side
		// means changing the other.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		// "where 1=1" lets every optional filter below be appended uniformly as " and ...".
		hql.append(" select EXPENSES_TYPE_CODE, EXPENSES_ITEM_CODE, BUDGET_TARGET_ID"
				+ ",sum(BUDGET_AMOUNT),sum(OCCUPY_AMOUNT),sum(BALANCE_AMOUNT),sum(SURPLUS_AMOUNT),BRAND,YEAR from CX_EXP_SUMMARY_REPORT "
				+ "where 1=1 ");
		
		// With an employee set, rows are limited to that employee's scope. For target type
		// "customer" this goes by CUSTOMER_ID through the partner account view's REGIONID.
		// Otherwise it goes by BUDGET_TARGET_ID through a channel-region subquery. The subquery is
		// spliced in as text, so it adds nothing to args.
		if(Beans.isNotEmpty(con.getEmployee())){
			if("customer".equals(con.getBudgetTargetType())){
				hql.append(" and CUSTOMER_ID IN ( select pav.PARTNERID from CX_AWK_PRTNR_ACCOUNTLIST_VIEW pav ");
				hql.append(" where pav.REGIONID IN (" + personOrgService.getQueryIdsSql(con.getEmployee().getId(), "3") + "))") ;
			}else{
				hql.append(" and budget_target_id in ( "+personOrgService.getQueryIdsSql(con.getEmployee().getId(), new ChannelRegionV())+" ) ");
			}
		}
		
		// Each filter appends exactly one "?" and one arg in the same order. The placeholders and
		// args.size() must stay equal and aligned by position.
		if (Beans.isNotEmpty(con.getYear())) {
			hql.append(" and YEAR = ?");
			args.add(con.getYear());
		}	
		
		if (Beans.isNotEmpty(con.getCustomerId())) {
			hql.append(" and CUSTOMER_ID = ?");
			args.add(con.getCustomerId());
 		}	
		if (Beans.isNotEmpty(con.getBigareaId())) {
			hql.append(" and BIGAREA_ID = ?");
			args.add(con.getBigareaId());
 		}		
		if (Beans.isNotEmpty(con.getAreaId())) {
			hql.append(" and AREA_ID = ?");
			args.add(con.getAreaId());
 		}
		
		if (Beans.isNotEmpty(con.getChannel())) {
			hql.append(" and CHANNEL = ? ");
			args.add(con.getChannel());
		}
		if (Beans.isNotEmpty(con.getExpensesTypeCode())) {
			hql.append(" and EXPENSES_TYPE_CODE = ? ");
			args.add(con.getExpensesTypeCode());
		}
		if (Beans.isNotEmpty(con.getExpensesItemCode())) {
			hql.append(" and EXPENSES_ITEM_CODE = ? ");
			args.add(con.getExpensesItemCode());
		}	
		if(Beans.isNotEmpty(con.getBudgetTargetType())){
			hql.append(" and BUDGET_TARGET_TYPE = ? ");
			args.add(con.getBudgetTargetType());
		}
		if(Beans.isNotEmpty(con.getBudgetTargetId())){
			hql.append(" and BUDGET_TARGET_ID = ? ");
			args.add(con.getBudgetTargetId());
		}
		
		if(Beans.isNotEmpty(con.getBrand())){
			hql.append(" and BRAND = ? ");
			args.add(con.getBrand());
		}
		
		// Grouping by the five non-summed columns gives one row per type, item, target, brand and
		// year. The four amounts are summed over every table row that shares those values, for
		// example across several customers or areas.
		hql.append(" group by EXPENSES_TYPE_CODE, EXPENSES_ITEM_CODE ,"
				+ "BUDGET_TARGET_ID, BRAND,YEAR ");		
		
		hql.append(" order by BUDGET_TARGET_ID desc, EXPENSES_ITEM_CODE desc");
		
		// A null pageSize falls back to Constant.DEFAULT_ROWS. The rows are still read back below
		// as Object[], in select order.
		Page page = baseDao.searchBySql(hql.toString(),args.toArray(),pageSize==null?Constant.DEFAULT_ROWS:pageSize,pageno,ExpSummaryReport.class);
		
		List list = page.getList();			
		List<ExpSummaryReport> newList = new ArrayList<ExpSummaryReport>();
	    // Null text columns become "" and null amounts become 0. Amounts pass through
	    // String.valueOf then Double.valueOf, so a driver BigDecimal of 1250.50 is stored as
	    // 1250.5.
	    for (Object object2 : list) {
			Object[] obj = (Object[]) object2;
			ExpSummaryReport exp = new ExpSummaryReport();
			exp.setExpensesTypeCode(obj[0] != null ? String.valueOf(obj[0]) : "");
			exp.setExpensesItemCode(obj[1] != null ? String.valueOf(obj[1]) : "");
			exp.setBudgetTargetId(obj[2] != null ? String.valueOf(obj[2]) : "");
			exp.setBudgetAmount(obj[3] != null ? Double.valueOf(String.valueOf(obj[3])) : 0);
			exp.setOccupyAmount(obj[4] != null ? Double.valueOf(String.valueOf(obj[4])) : 0);
			exp.setBalanceAmount(obj[5] != null ? Double.valueOf(String.valueOf(obj[5])) : 0);
			exp.setSurplusAmount(obj[6] != null ? Double.valueOf(String.valueOf(obj[6])) : 0);	
			exp.setBrand(obj[7] != null ? String.valueOf(String.valueOf(obj[7])) : "");	
			exp.setYear(obj[8] != null ? String.valueOf(String.valueOf(obj[8])) : "");	
			newList.add(exp);
		}
	    // The page keeps its paging data; only its row list is swapped for the typed objects.
	    page.setList(newList);
		
		return page;
	}
	
	
	/*
	 * 查询汇总报表
	 */
	public Page queryExpSummaryReportPage(ExpSummaryReportCondition con,Integer pageno,Integer pageSize) {
		// Here the grouping is big area, area, customer and brand, so a customer with budgets
		// under two brands appears as two rows. Indexes 0 to 7 in the loop follow this select
		// order.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		hql.append(" select BIGAREA_ID,AREA_ID,CUSTOMER_ID"
				+ ",sum(BUDGET_AMOUNT),sum(OCCUPY_AMOUNT),sum(BALANCE_AMOUNT),sum(SURPLUS_AMOUNT),BRAND from CX_EXP_SUMMARY_REPORT "
				+ "where 1=1 ");

		if (Beans.isNotEmpty(con.getYear())) {
			hql.append(" and YEAR = ?");
			args.add(con.getYear());
		}	
		
		if (Beans.isNotEmpty(con.getCustomerId())) {
			hql.append(" and CUSTOMER_ID = ?");
			args.add(con.getCustomerId());
 		}	
		
		if (Beans.isNotEmpty(con.getExpensesTypeCode())) {
			hql.append(" and EXPENSES_TYPE_CODE = ? ");
			args.add(con.getExpensesTypeCode());
		}
		if (Beans.isNotEmpty(con.getExpensesItemCode())) {
			hql.append(" and EXPENSES_ITEM_CODE = ? ");
			args.add(con.getExpensesItemCode());
		}	
		// Rows with no customer id are always left out, whatever filters are set.
		hql.append(" and CUSTOMER_ID is not null ");
		hql.append(" group by BIGAREA_ID,AREA_ID,CUSTOMER_ID,BRAND ");		
		
		hql.append(" order by BIGAREA_ID desc, AREA_ID desc, CUSTOMER_ID desc");
		
		// Same default as the other queries when the caller gives no page size.
		if (pageSize == null) {
			pageSize = Constant.DEFAULT_ROWS;
		}

		Page page = baseDao.searchBySql(hql.toString(),args.toArray(),pageSize,pageno,ExpSummaryReport.class);
		
		List list = page.getList();			
		List<ExpSummaryReport> newList = new ArrayList<ExpSummaryReport>();
		
	    // Same null defaults as the other mapping loops: "" for text, 0 for amounts.
	    for (Object object2 : list) {
			Object[] obj = (Object[]) object2;
			ExpSummaryReport exp = new ExpSummaryReport();
			exp.setBigareaId(obj[0] != null ? String.valueOf(obj[0]) : "");
			exp.setAreaId(obj[1] != null ? String.valueOf(obj[1]) : "");
			exp.setCustomerId(obj[2] != null ? String.valueOf(obj[2]) : "");
			exp.setBudgetAmount(obj[3] != null ? Double.valueOf(String.valueOf(obj[3])) : 0);
			exp.setOccupyAmount(obj[4] != null ? Double.valueOf(String.valueOf(obj[4])) : 0);
			exp.setBalanceAmount(obj[5] != null ? Double.valueOf(String.valueOf(obj[5])) : 0);
			exp.setSurplusAmount(obj[6] != null ? Double.valueOf(String.valueOf(obj[6])) : 0);	
			exp.setBrand(obj[7] != null ? String.valueOf(obj[7]) : "");	
			newList.add(exp);
		}
	    
	    page.setList(newList);
	    
		return page;
	}
	
	/*
	 * 清空汇总表后重新写入
	 */
	public void resetAll(List<ExpSummaryReport> summaryReports) {
		// Every row is removed first, so afterwards the table holds only what save writes from
		// summaryReports. The order matters: saving first would have the new rows deleted too.
		baseDao.executeSQL("delete from CX_EXP_SUMMARY_REPORT where 1=1");
		baseDao.save(summaryReports);
	}
	
	/*
	 * Excel下载 
	 */
	public void excels(List<ExpSummaryReport> list, String path, String name, HttpServletResponse response) {
		// The sheet is named after the file name. Row 0 holds the nine header labels, with column
		// i holding names[i]. List item i goes to row i + 1.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		
		String[] names = new String[]{"品牌","大区","区域","客户名称","客户助记码","预算总额","占用费用","核销费用","剩余可用费用"};
		
		for (int i = 0; i < names.length; i++) {			
			row.createCell(i).setCellValue(names[i]);
		}
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i + 1);
			ExpSummaryReport summaryReport = list.get(i);
			row.createCell(0).setCellValue(summaryReport.getBrandName());
			row.createCell(1).setCellValue(summaryReport.getBigareaName());
			row.createCell(2).setCellValue(summaryReport.getAreaName());
			row.createCell(3).setCellValue(summaryReport.getCustomerName());
			row.createCell(4).setCellValue(summaryReport.getCsn());			
			// Amounts are written as text, not numeric cells, and a null amount gives an empty
			// string.
			row.createCell(5).setCellValue(summaryReport.getBudgetAmount()==null?"":summaryReport.getBudgetAmount().toString());
			row.createCell(6).setCellValue(summaryReport.getOccupyAmount()==null?"":summaryReport.getOccupyAmount().toString());
			row.createCell(7).setCellValue(summaryReport.getBalanceAmount()==null?"":summaryReport.getBalanceAmount().toString());
			row.createCell(8).setCellValue(summaryReport.getSurplusAmount()==null?"":summaryReport.getSurplusAmount().toString());
		}
		try {
			// The workbook is written to path and name joined by a backslash, and that same string
			// is handed to ExcelUtil.download. Any exception is printed and not rethrown, so the
			// method returns normally either way.
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);				
			fout.close();
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Excel下载 
	 */
	public void excels2(List<ExpSummaryReport> list, String path, String name, HttpServletResponse response) {
		// Same layout as excels, but with eleven columns. Expense type and item names sit at 5 and
		// 6, which shifts the four amounts to columns 7 to 10.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		
		String[] names = new String[]{"品牌","大区","区域","客户名称","客户助记码","会计科目","费用项目","预算总额","占用费用","核销费用","剩余可用费用"};
		
		for (int i = 0; i < names.length; i++) {			
			row.createCell(i).setCellValue(names[i]);
		}
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i + 1);
			ExpSummaryReport summaryReport = list.get(i);
			row.createCell(0).setCellValue(summaryReport.getBrandName());
			row.createCell(1).setCellValue(summaryReport.getBigareaName());
			row.createCell(2).setCellValue(summaryReport.getAreaName());
			row.createCell(3).setCellValue(summaryReport.getCustomerName());
			row.createCell(4).setCellValue(summaryReport.getCsn());	
			row.createCell(5).setCellValue(summaryReport.getExpensesTypeName());
			row.createCell(6).setCellValue(summaryReport.getExpensesItemName());
			row.createCell(7).setCellValue(summaryReport.getBudgetAmount()==null?"":summaryReport.getBudgetAmount().toString());
			row.createCell(8).setCellValue(summaryReport.getOccupyAmount()==null?"":summaryReport.getOccupyAmount().toString());
			row.createCell(9).setCellValue(summaryReport.getBalanceAmount()==null?"":summaryReport.getBalanceAmount().toString());
			row.createCell(10).setCellValue(summaryReport.getSurplusAmount()==null?"":summaryReport.getSurplusAmount().toString());
		}
		try {
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);				
			fout.close();
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Excel下载 
	 */
	public void excels3(List<ExpSummaryReportDetail> list, String path, String name, HttpServletResponse response) {
		// Ten columns built from detail rows, with no brand column. The type column carries the
		// label set when the detail rows were built.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		
		String[] names = new String[]{"大区","区域","客户名称","客户助记码","会计科目","费用项目","费用方式","使用金额","创建时间","状态"};
		
		for (int i = 0; i < names.length; i++) {			
			row.createCell(i).setCellValue(names[i]);
		}
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i + 1);
			ExpSummaryReportDetail summaryReportDetail = list.get(i);
			row.createCell(0).setCellValue(summaryReportDetail.getBigareaName());
			row.createCell(1).setCellValue(summaryReportDetail.getAreaName());
			row.createCell(2).setCellValue(summaryReportDetail.getCustomerName());
			row.createCell(3).setCellValue(summaryReportDetail.getCsn());			
			row.createCell(4).setCellValue(summaryReportDetail.getExpensesTypeName());
			row.createCell(5).setCellValue(summaryReportDetail.getExpensesItemName());
			row.createCell(6).setCellValue(summaryReportDetail.getType());
			row.createCell(7).setCellValue(summaryReportDetail.getAmount()==null?"":summaryReportDetail.getAmount().toString());
			// Dates are formatted with the pattern yyyy-MM-dd, so an operate date in March of a
			// year shows as that year-03-day. A null date gives "".
			row.createCell(8).setCellValue(summaryReportDetail.getCreateDt()==null?"":DateUtils.formartDate(summaryReportDetail.getCreateDt(),"yyyy-MM-dd"));
			// A null state name gives an empty cell instead of passing null to the cell.
			row.createCell(9).setCellValue(summaryReportDetail.getStateName()==null?"":summaryReportDetail.getStateName());
		}
		try {
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);				
			fout.close();
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 查询费用项目
	 */
	public Page queryExpensesItem(ExpSummaryReportCondition con, int pageno, Integer pageSize) {
		// The customer filter is added unconditionally, so callers must set con's customer id.
		// Type, item and brand stay optional.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		hql.append(" select BIGAREA_ID,AREA_ID,CUSTOMER_ID"
				+ ",EXPENSES_TYPE_CODE,EXPENSES_ITEM_CODE,sum(BUDGET_AMOUNT)" 
				+ ",sum(OCCUPY_AMOUNT),sum(BALANCE_AMOUNT),sum(SURPLUS_AMOUNT),BRAND from CX_EXP_SUMMARY_REPORT "
				+ "where 1=1 ");

		hql.append(" and CUSTOMER_ID = ? ");
		args.add(con.getCustomerId());
		
		if (Beans.isNotEmpty(con.getExpensesTypeCode())) {
			hql.append(" and EXPENSES_TYPE_CODE = ? ");
			args.add(con.getExpensesTypeCode());
		}
		if (Beans.isNotEmpty(con.getExpensesItemCode())) {
			hql.append(" and EXPENSES_ITEM_CODE = ? ");
			args.add(con.getExpensesItemCode());
		}
		if(Beans.isNotEmpty(con.getBrand())){
			hql.append(" and BRAND = ? ");
			args.add(con.getBrand());
		}
		
		// The grouping goes down to expense type and item, so each row is one item's totals for a
		// customer and brand.
		hql.append(" group by BIGAREA_ID,AREA_ID,CUSTOMER_ID,CSN,EXPENSES_TYPE_CODE,EXPENSES_ITEM_CODE,BRAND ");		
		
		hql.append(" order by BIGAREA_ID desc, AREA_ID desc, CUSTOMER_ID desc");
		
		if (pageSize == null) {
			pageSize = Constant.DEFAULT_ROWS;
		}
		Page page = baseDao.searchBySql(hql.toString(),args.toArray(),pageSize,pageno,ExpSummaryReport.class);
		
		List list = page.getList();			
		List<ExpSummaryReport> newList = new ArrayList<ExpSummaryReport>();
	    // Indexes 0 to 9 follow the select order: area ids, customer, type and item codes, four
	    // summed amounts, then brand.
	    for (Object object2 : list) {
			Object[] obj = (Object[]) object2;
			ExpSummaryReport exp = new ExpSummaryReport();
			exp.setBigareaId(obj[0] != null ? String.valueOf(obj[0]) : "");
			exp.setAreaId(obj[1] != null ? String.valueOf(obj[1]) : "");
			exp.setCustomerId(obj[2] != null ? String.valueOf(obj[2]) : "");
			exp.setExpensesTypeCode(obj[3] != null ? String.valueOf(obj[3]) : "");
			exp.setExpensesItemCode(obj[4] != null ? String.valueOf(obj[4]) : "");
			exp.setBudgetAmount(obj[5] != null ? Double.valueOf(String.valueOf(obj[5])) : 0);
			exp.setOccupyAmount(obj[6] != null ? Double.valueOf(String.valueOf(obj[6])) : 0);
			exp.setBalanceAmount(obj[7] != null ? Double.valueOf(String.valueOf(obj[7])) : 0);
			exp.setSurplusAmount(obj[8] != null ? Double.valueOf(String.valueOf(obj[8])) : 0);
			exp.setBrand(obj[9] != null ? String.valueOf(String.valueOf(obj[9])) : "");	
			newList.add(exp);
		}
	    page.setList(newList);
		
		return page;
	}
	/*
	 * 查询费用项目详细
	 */
	public Page queryExpensesItemDetail(int pageno, Integer pageSize,ExpSummaryReport summaryReport) {
		// Collects the application records, then the write-off records, that match one summary
		// row: its customer id as budgetTargetId, its type and item, and its brand if set.
		// Applications therefore come first, and each group is ordered newest first by operateDt.
		List<ExpSummaryReportDetail> newList = new ArrayList<ExpSummaryReportDetail>();
		
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		// This is HQL against the ExpApply entity, so filters use property names such as
		// budgetTargetId, not column names.
		hql.append(" from ExpApply where 1=1 ");
		
		hql.append(" and budgetTargetId = ? ");
		args.add(summaryReport.getCustomerId());
		
		hql.append(" and expensesTypeCode = ? ");
		args.add(summaryReport.getExpensesTypeCode());
		
		if(Beans.isNotEmpty(summaryReport.getBrand())){
			hql.append(" AND brand = ? ");
			args.add(summaryReport.getBrand());
		}
		
		// The item filter and ordering go last, so the args line up as customer, type, optional
		// brand, then item.
		hql.append(" and expensesItemCode = ? order by operateDt desc ");
		args.add(summaryReport.getExpensesItemCode());
		
		List<ExpApply> expApplys = baseDao.findEntity(hql.toString(), args.toArray(), ExpApply.class);
		if(expApplys.size() > 0){
			// Location, customer and code fields come from the summary row passed in. Amount, date
			// and state come from each record, and the fixed type label marks which table the row
			// came from.
			for (ExpApply expApply : expApplys) {
				ExpSummaryReportDetail exp = new ExpSummaryReportDetail();
				exp.setAreaId(summaryReport.getAreaId());
				exp.setBigareaId(summaryReport.getBigareaId());
				exp.setCustomerId(summaryReport.getCustomerId());
				exp.setCsn(summaryReport.getCsn());
				exp.setExpensesTypeCode(summaryReport.getExpensesTypeCode());
				exp.setExpensesItemCode(summaryReport.getExpensesItemCode());
				
				exp.setType("费用申请");
				exp.setAmount(expApply.getAmount());
				exp.setCreateDt(expApply.getOperateDt());
				exp.setState(expApply.getState());
				newList.add(exp);
			}
		}
		
		// This mirrors the application query with its own builder and arg list, so the two
		// parameter sequences never mix.
		StringBuffer hql2 = new StringBuffer();
		List<Object> args2 = new ArrayList<Object>();
		
		hql2.append(" from ExpBalance where 1=1 ");
		
		hql2.append(" and budgetTargetId = ? ");
		args2.add(summaryReport.getCustomerId());
		
		hql2.append(" and expensesTypeCode = ? ");
		args2.add(summaryReport.getExpensesTypeCode());
		
		if(Beans.isNotEmpty(summaryReport.getBrand())){
			hql2.append(" AND brand = ? ");
			args2.add(summaryReport.getBrand());
		}
		
		hql2.append(" and expensesItemCode = ? order by operateDt desc ");
		args2.add(summaryReport.getExpensesItemCode());
		
		List<ExpBalance> expBalances = baseDao.findEntity(hql2.toString(), args2.toArray(), ExpBalance.class);
		if(expBalances.size() > 0){
			for (ExpBalance expBalance : expBalances) {
				ExpSummaryReportDetail exp = new ExpSummaryReportDetail();
				exp.setAreaId(summaryReport.getAreaId());
				exp.setBigareaId(summaryReport.getBigareaId());
				exp.setCustomerId(summaryReport.getCustomerId());
				exp.setCsn(summaryReport.getCsn());
				exp.setExpensesTypeCode(summaryReport.getExpensesTypeCode());
				exp.setExpensesItemCode(summaryReport.getExpensesItemCode());
				
				exp.setType("费用核销");
				exp.setAmount(expBalance.getAmount());
				exp.setCreateDt(expBalance.getOperateDt());
				exp.setState(expBalance.getState());
				newList.add(exp);
			}
		}
		// The page is assembled in memory from both lists in full, with pageno recorded as the
		// current page.
		Page page = new Page();
		if (pageSize == null) {
			page.setPageSize(Constant.DEFAULT_ROWS); } 
		page.setCurrentPage(pageno);
		page.setList(newList);	
		return page;
	}
	
	/**
	 * 查询 申请费用和核销费用的总共数据
	 */
	public Page queryExpensesDetail(ExpSummaryReportCondition con, int pageno){
		// Application and write-off rows are merged with UNION ALL. A literal TYPE of '0' or '1'
		// records which table each row came from, and duplicate rows are kept.
		StringBuffer sql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sql.append("SELECT * FROM ( ");
		sql.append(" SELECT ID, ");
		sql.append("\t\tNO, ");
		sql.append("\t\tEXTENAL_FROM_ID, ");
		sql.append("\t\t'0' AS TYPE, ");
		sql.append("\t\tAPPLYER_ID, ");
		sql.append("\t\tSUPPLIER_ID, ");
		sql.append("\t\tBUDGET_TARGET_ID, ");
		sql.append("\t\tBUDGET_TARGET_TYPE, ");
		sql.append("\t\tEXPENSES_TYPE_CODE, ");
		sql.append("\t\tEXPENSES_ITEM_CODE, ");
		sql.append("\t\tOPERATE_DT, ");
		sql.append("\t\tAMOUNT, ");
		sql.append("\t\tSTATE, ");
		sql.append("\t\tYEAR, ");
		sql.append("\t\tBRAND ");
		sql.append(" FROM CX_EXP_APPLY_CUSTOM ");
		sql.append(" UNION ALL ");
		sql.append(" SELECT ID, ");
		sql.append("\t\tNO, ");
		sql.append("\t\tEXTENAL_FROM_ID, ");
		sql.append("\t\t'1' AS TYPE, ");
		sql.append("\t\tAPPLYER_ID, ");
		sql.append("\t\tSUPPLIER_ID, ");
		sql.append("\t\tBUDGET_TARGET_ID, ");
		sql.append("\t\tBUDGET_TARGET_TYPE, ");
		sql.append("\t\tEXPENSES_TYPE_CODE, ");
		sql.append("\t\tEXPENSES_ITEM_CODE, ");
		sql.append("\t\tOPERATE_DT, ");
		sql.append("\t\tAMOUNT, ");
		sql.append("\t\tSTATE, ");
		sql.append("\t\tYEAR, ");
		sql.append("\t\tBRAND ");
		sql.append(" FROM CX_EXP_BALANCE_CUSTOM ");
		// The filters sit on the outer query, so each one applies to both branches of the union at
		// once.
		sql.append(" ) WHERE 1=1 ");
		
		//费用类型
		if(Beans.isNotEmpty(con.getExpensesTypeCode())){
			sql.append(" AND EXPENSES_TYPE_CODE = ? ");
			args.add(con.getExpensesTypeCode());
		}
		//费用项目
		if(Beans.isNotEmpty(con.getExpensesItemCode())){
			sql.append(" AND EXPENSES_ITEM_CODE = ? ");
			args.add(con.getExpensesItemCode());
		}
		//品牌
		if(Beans.isNotEmpty(con.getBrand())){
			sql.append(" AND BRAND = ? ");
			args.add(con.getBrand());
		}
		//月份
		if(Beans.isNotEmpty(con.getMonth()) && !"mm".equals(con.getMonth())){
			sql.append(" AND to_number(to_char(OPERATE_DT,'MM')) = ? ");
			args.add(con.getMonth());
		}
		//年份
		if(Beans.isNotEmpty(con.getYear())){
			sql.append(" AND to_number(to_char(OPERATE_DT,'YYYY')) = ? ");
			args.add(con.getYear());
		}
		
		
		//预算对象
		if(Beans.isNotEmpty(con.getBudgetTargetId())){
			
			// The same id is looked up as both a channel and a region. If it matches a channel,
			// the region branch is never used.
			ChannelType channel = Cache.getChannel(con.getBudgetTargetId());
			
			Region region = Cache.getRegionById(con.getBudgetTargetId());
			
			//渠道
			if(Beans.isNotEmpty(channel)){
				// A channel target matches rows booked to the channel itself, to provisional
				// dealers by CHANNEL_CODE, or to formal dealers by CHANNELTYPE. The three
				// placeholders take the same id.
				sql.append(" AND ( ");
				
				sql.append(" BUDGET_TARGET_ID = ? OR");
				args.add(con.getBudgetTargetId());
				//渠道下的暂定经销商
				sql.append(" BUDGET_TARGET_ID IN( SELECT ROW_ID FROM CX_REGION_MAIN WHERE CHANNEL_CODE = ? ) OR ");
				args.add(con.getBudgetTargetId());
				//渠道下正式经销商
				sql.append(" BUDGET_TARGET_ID IN( SELECT ROW_ID FROM CX_AWK_PARTNERLIST_VIEW WHERE CHANNELTYPE = ? ) ");
				args.add(con.getBudgetTargetId());
				
				sql.append(" ) ");
			}
			//客户以上
			else if(Beans.isNotEmpty(region)){
				// CONNECT BY PRIOR ROW_ID = PARENT_ID, starting at the id, gathers that region and
				// every region below it. Partners whose REGIONID or DISTRICTID equals the id are
				// added, which is why the id is bound twice there.
				sql.append(" AND ( ");
				//客户部分
				sql.append(" BUDGET_TARGET_ID IN( SELECT ROW_ID FROM CX_REGION_MAIN START WITH ROW_ID = ? CONNECT BY PRIOR ROW_ID =  PARENT_ID ) OR ");
				args.add(con.getBudgetTargetId());
				sql.append(" BUDGET_TARGET_ID IN( SELECT ROW_ID FROM CX_AWK_PARTNERLIST_VIEW WHERE REGIONID = ? OR  DISTRICTID = ? ) ");
				args.add(con.getBudgetTargetId());
				args.add(con.getBudgetTargetId());
				
				sql.append(" ) ");
			}else{
				//经销商
				sql.append(" AND BUDGET_TARGET_ID = ? ");
				args.add(con.getBudgetTargetId());
			}
		}
		
		// The arg list is passed as a list here, and the page size is always
		// Constant.DEFAULT_ROWS.
		Page page = newBaseDao.findPageBySql(sql.toString(), args,pageno,Constant.DEFAULT_ROWS);
		List<ExpBase> list = new ArrayList<ExpBase>();
		// Each row is a map keyed by column name. AMOUNT and YEAR are cast to BigDecimal and
		// unboxed with no null check, so every row needs both values.
		for(Object object : page.getList()){
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)object;
			ExpBase exp = new ExpBase();
			exp.setApplyerId((String)map.get("APPLYER_ID"));
			exp.setSupplierId((String)map.get("SUPPLIER_ID"));
			exp.setNo((String)map.get("NO"));
			exp.setExtenalFromId((String)map.get("EXTENAL_FROM_ID"));
			exp.setOperateDt((Date)map.get("OPERATE_DT"));
			exp.setBudgetTargetId((String)map.get("BUDGET_TARGET_ID"));
			exp.setBudgetTargetType((String)map.get("BUDGET_TARGET_TYPE"));
			exp.setExpensesTypeCode((String)map.get("EXPENSES_TYPE_CODE"));
			exp.setExpensesItemCode((String)map.get("EXPENSES_ITEM_CODE"));
			exp.setAmount(((BigDecimal)map.get("AMOUNT")).doubleValue());
			exp.setState((String)map.get("STATE"));
			exp.setYear(((BigDecimal)map.get("YEAR")).longValue());
			// A TYPE of '0' becomes the application label; any other value becomes the write-off
			// label.
			exp.setRemark(((Character)map.get("TYPE")).toString().equals("0")?"费用申请":"费用核销");
			list.add(exp);
		}
		page.setList(list);
		return page;
	}
}
