/*
 * Imports budget items from the first sheet of a JXL-read workbook at six levels: organization,
 * channel, big area, area, employee and customer. Each read method turns data rows into BudgetItem
 * objects by looking cell text up in name-to-id maps, stamps defaults through init, and appends
 * every item to the caller's list. It then runs staged checks: per-cell errors, duplicates inside
 * the file, and amount limits against stored budgets at the level above and below. Each stage
 * returns its messages as soon as it fails, so an empty result means success. On success the items
 * also carry the ids of matching stored items. str normalises every cell before lookup or parsing,
 * getItenMap builds the dictionary maps, and initMap is a separate helper that fills a
 * caller-supplied map.
 */
package com.garlalin.crm.budget;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "excelVaildateService". Apart from the injected collaborators and
 * the logger, the service keeps no instance state, so each call works only on its own arguments
 * and locals.
 */
@Service("excelVaildateService")
public class ExcelVaildateService {

	@Autowired
	BaseDao baseDao;

	/**
	 * Among the shown methods, only initMap uses this, to fetch customers by partner and user.
	 */
	@Autowired
	ClientService clientService;

	@Autowired
	Cache cache;
	
	/**
	 * Loads the stored items of each level (getItems, getChannels, getBigAreas, getAreas,
	 * getEmployees, getCustomers). The imports merge these with the parsed rows and copy ids from
	 * them.
	 */
	@Autowired
	BudgetService budgetService;
	
	/**
	 * Supplies the partner-bound lookup maps for channel, big area, area, employee and customer.
	 * It also supplies the stored per-key amounts (getOrgMapDB, getOrgMapDB2) and the per-key sums
	 * of an item list (getChannelCountAmount) that the amount checks compare.
	 */
	@Autowired
	BudgetVaildateService budgetVaildateService;
	
	/**
	 * Only the sheet's column and row counts are logged, at debug level, once per import.
	 */
	private final Logger LOG = LoggerFactory.getLogger(ExcelVaildateService.class);

	/**
	 * 机构预算导入
	 * @param filePath 文件路径
	 * @param em 当前用户
	 * @param list 初始 预算项的list
	 * @param con 
	 * @return 返回错误信息列表 如果为空 则成功，否则 失败
	 */

	@SuppressWarnings("null")
	public List<AdjustStockUtil> readOrgByExcel(String filePath, Employee em, List<BudgetItem> list, BudgetItemCondition con) {
		// Messages accumulate here across all stages. An empty list on return means the file
		// passed every check and the caller's list holds the parsed items.
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		// Declared outside the try so the finally block can reach it. It stays null when the file
		// cannot be opened or is not a readable workbook, and the finally then skips the close.
		Workbook rwb = null;
		// try-with-resources closes the stream however the block exits, including the early
		// returns below.
		try (InputStream is = new FileInputStream(filePath)) {
			rwb = Workbook.getWorkbook(is);
			// Only the first sheet is read; any other sheets in the workbook are ignored.
			Sheet st = rwb.getSheet(0);
			int myCol = st.getColumns();
			int myR = st.getRows();
			LOG.debug("//列数" + myCol + "//行数:" + myR);
			// With only a header row (myR = 1) there is nothing to import; the finally block still
			// closes the workbook.
			if (myR < 2) {
				return null;
			}

			// Both maps come from the dictionary cache and are keyed by item value, with the item
			// name as the mapped value; see getItenMap.
			Map<String, String> expenseTypeMap = this.getItenMap("TCBJ_EXPENSE_TYPE");
			Map<String, String> expenseSubTypeMap = this.getItenMap("TCBJ_PACT_EXPENSE_TYPE");
			
			String message = null;
			String result = null;
			BudgetItem budgetItem = null;
			// Sheet row 0 is the header, so j starts at 1. The message shows j + 1 so the first
			// data row (j = 1) is reported as row 2, matching the spreadsheet's own numbering.
			for (int j = 1; j < myR; j++) {
				budgetItem = new BudgetItem();
				// result is reset per row and collects every bad cell of that row, so one message
				// lists them all. For example, a bad type and a bad amount give " 费用类型 ：… 金额 ：…"
				// in a single entry.
				result = null;

				// Column 0 is never read; column 1 holds the expense type. A non-null message
				// marks the cell invalid and leaves the item's field unset.
				message = ValidataUtils.validataMap(st.getCell(1, j).getContents(), expenseTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用类型 ："+message;
				}else{
					// The lookup uses the trimmed cell text from str, so surrounding spaces in the
					// cell do not stop a match.
					budgetItem.setType(expenseTypeMap.get(str(st.getCell(1, j).getContents())));
				}

				message = ValidataUtils.validateMapOrNull(st.getCell(2, j).getContents(), expenseSubTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用项目 ："+message;
				}else{
					budgetItem.setSubType(expenseSubTypeMap.get(str(st.getCell(2, j).getContents())));
				}

				message = ValidataUtils.validataDouble(st.getCell(3, j).getContents());
				if(message != null){
					result = (result == null ? "" : result) + " 金额 ："+message;
				}else{
					// Parsing happens only after validataDouble returned null. Both amount and
					// amountUpt start from the same parsed value, for example "1500" sets both to
					// 1500.0.
					budgetItem.setAmount(Double.valueOf(str(st.getCell(3, j).getContents())));
					budgetItem.setAmountUpt(Double.valueOf(str(st.getCell(3, j).getContents())));
				}
				
				// The row's message is recorded, but its item is still built and appended below.
				// The caller's list therefore grows by one item per data row even when the import
				// ends with errors.
				if(result != null)
					megs.add(new AdjustStockUtil("第" + (j + 1) + "行:" + result));
				
				// 填充默认值
				this.init(con.getBudgetId(), budgetItem, em);
				// Every row is appended in sheet order. When the caller passes an empty list, list
				// index k corresponds to spreadsheet row k + 2.
				list.add(budgetItem);
			}
			// Stage 1 ends here. The duplicate and amount checks only run on a file whose cells
			// all passed.
			if(megs.size() > 0){
				return megs;
			}
			
			// 重复验证
			BudgetItem t1 = null;
			// Stage 2 compares each item with every later one by type concatenated with sub type,
			// which is quadratic in the row count. Each matching pair adds one message, so three
			// equal rows yield three messages. With an empty starting list, k = 0 and k2 = 2
			// report rows 2 and 4.
			BudgetItem t2 = null;
			String s1 = null;
			String s2 = null;
			for(int k = 0; k < list.size(); k++){
				t1 = list.get(k);
				s1 = t1.getType() + t1.getSubType();
				for(int k2 = k + 1; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						megs.add(new AdjustStockUtil("第" + (k+2) +"和"+(k2+2)+"行数据重复"));
					}
				}
			}
			// Duplicates stop the import before any stored data is read.
			if(megs.size() > 0){
				return megs;
			}
			
			// update row
			List<BudgetItem> sqlList = budgetService.getItems(con);
			// Each stored item from budgetService.getItems is matched to imported items on the
			// same type-plus-sub-type key. A match copies the stored id onto the imported item; if
			// several stored items share a key, the last one's id wins.
			for(int k = 0; k < sqlList.size(); k++){
				t1 = sqlList.get(k);
				s1 = t1.getType() + t1.getSubType();
				for(int k2 = 0; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						t2.setId(t1.getId()); // update key
					}
				}
			}
			
			// 上下级金额验证
			Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB2(con, 1);
			// Stage 3, level 1: the check walks the stored amounts per key and rejects a key whose
			// stored amount exceeds the imported total for that key. For example, stored 500.0
			// against an imported total of 400.0 for key X adds "X不能低于渠道总金额。". Keys with no
			// imported total are not checked.
			Map<String, Double> map = budgetVaildateService.getChannelCountAmount(list, 1);
			for(Map.Entry<String, Double> entry:dbMap.entrySet()){
				if(map.get(entry.getKey()) != null && entry.getValue() > map.get(entry.getKey()))
					megs.add(new AdjustStockUtil(entry.getKey()+"不能低于渠道总金额。"));
			}
			if(megs.size() > 0){				
				return megs;
			}
			
		} catch (Exception e) {
			// Any failure is printed and reported as a message, so callers see a failed import.
			e.printStackTrace();
			// The message carries the exception text. Rows parsed before the failure remain in the
			// caller's list.
			megs.add(new AdjustStockUtil("文件读取失败：" + e.getMessage()));
		} finally {
			// The workbook and stream are closed on every path, including early returns.
			if (rwb != null) {
				// Runs on every exit path, including the early returns after each stage.
				rwb.close();
			}
		}

		// Reached either after all stages passed, with an empty list, or after the catch, with the
		// failure message.
		return megs;
	}
	
	/**
	 * 机构预算导入 渠道
	 * @param filePath 文件路径
	 * @param em 当前用户
	 * @param list 初始 预算项的list
	 * @param con 
	 * @return 返回错误信息列表 如果为空 则成功，否则 失败
	 */

	@SuppressWarnings("null")
	public List<AdjustStockUtil> readChannelByExcel(String filePath, Employee em, List<BudgetItem> list, BudgetItemCondition con) {
		// Same staged flow as readOrgByExcel, but keyed by channel as well. The amount check runs
		// against both the organization level above and the big area level below.
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		try {
			InputStream is = new FileInputStream(filePath);
			Workbook rwb = Workbook.getWorkbook(is);
			Sheet st = rwb.getSheet(0);
			int myCol = st.getColumns();
			int myR = st.getRows();
			LOG.debug("//列数" + myCol + "//行数:" + myR);
			// A header-only sheet returns null rather than an empty list, so callers must handle
			// null separately from the empty success result.
			if (myR < 2) {
				return null;
			}

			Map<String, String> expenseTypeMap = this.getItenMap("TCBJ_EXPENSE_TYPE");
			Map<String, String> expenseSubTypeMap = this.getItenMap("TCBJ_PACT_EXPENSE_TYPE");
			// The channel map is built for the current user's partner id, so a channel name that
			// is absent from that map fails validation.
			Map<String, String> channeiMap = budgetVaildateService.getChannelTypeMap(em.getCurrentPartner().getId());
			
			String message = null;
			String result = null;
			BudgetItem budgetItem = null;
			// Columns shift right by one compared with the organization import: 1 channel, 2 type,
			// 3 sub type, 4 amount.
			for (int j = 1; j < myR; j++) {
				budgetItem = new BudgetItem();
				result = null;

				message = ValidataUtils.validataMap(st.getCell(1, j).getContents(), channeiMap);
				if(message != null){
					result = (result == null ? "" : result) + " 渠道 ："+message;
				}else{
					budgetItem.setChannelId(channeiMap.get(str(st.getCell(1, j).getContents())));
				}

				message = ValidataUtils.validataMap(st.getCell(2, j).getContents(), expenseTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用类型 ："+message;
				}else{
					budgetItem.setType(expenseTypeMap.get(str(st.getCell(2, j).getContents())));
				}

				message = ValidataUtils.validateMapOrNull(st.getCell(3, j).getContents(), expenseSubTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用子类型 ："+message;
				}else{
					budgetItem.setSubType(expenseSubTypeMap.get(str(st.getCell(3, j).getContents())));
				}

				message = ValidataUtils.validataDouble(st.getCell(4, j).getContents());
				if(message != null){
					result = (result == null ? "" : result) + " 金额 ："+message;
				}else{
					budgetItem.setAmount(Double.valueOf(str(st.getCell(4, j).getContents())));
					budgetItem.setAmountUpt(Double.valueOf(str(st.getCell(4, j).getContents())));
				}
				
				if(result != null)
					megs.add(new AdjustStockUtil("第" + (j + 1) + "行:" + result));
				
				// 填充默认值
				this.init(con.getBudgetId(), budgetItem, em);
				list.add(budgetItem);
			}
			if(megs.size() > 0){
				return megs;
			}
			
			// 重复验证
			BudgetItem t1 = null;
			BudgetItem t2 = null;
			String s1 = null;
			String s2 = null;
			for(int k = 0; k < list.size(); k++){
				t1 = list.get(k);
				// The duplicate key puts the channel id before type and sub type. The same type
				// and sub type may therefore appear once per channel without being flagged.
				s1 = t1.getChannelId() + t1.getType() + t1.getSubType();
				for(int k2 = k + 1; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getChannelId() + t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						megs.add(new AdjustStockUtil("第" + (k+2) +"和"+(k2+2)+"行数据重复"));
					}
				}
			}
			if(megs.size() > 0){
				return megs;
			}
			
			// 上下级金额验证
			Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 1);
			
			// 原有的中心数据，为了储存原来的id
			List<BudgetItem> sqlList = budgetService.getChannels(con);
			// allList starts from the imported items and is topped up below with stored channel
			// items that no imported item replaces. The totals then cover imported rows plus the
			// stored rows the import leaves in place.
			List<BudgetItem> allList = new ArrayList<BudgetItem>();
			allList.addAll(list);
			
			// The merge key joins type name and sub type name with a comma. A stored item whose
			// key matches an imported one is left out of allList, so its amount is not counted
			// twice.
			Map<String, BudgetItem> listMap = new HashMap<String, BudgetItem>();
			for(BudgetItem listItem: list){
				listMap.put(listItem.getTypeName() + "," + listItem.getSubTypeName(), listItem);
			}
			
			for(BudgetItem sqlItem: sqlList){
				if(listMap.get(sqlItem.getTypeName() + "," + sqlItem.getSubTypeName()) == null){
					allList.add(sqlItem);
				}
			}
			
			// Level 1 totals of the merged list must each have a limit in dbMap and stay at or
			// below it. A total of 1200.0 against a limit of 1000.0 adds "…超出组织定义金额上限。", and a key
			// with no limit adds "…在组织未定义。".
			Map<String, Double> map = budgetVaildateService.getChannelCountAmount(allList, 1);
			for(Map.Entry<String, Double> entry:map.entrySet()){
				if(dbMap.get(entry.getKey()) != null){
					if(entry.getValue() > dbMap.get(entry.getKey()))
						megs.add(new AdjustStockUtil(entry.getKey()+"超出组织定义金额上限。"));						
				}else{
					megs.add(new AdjustStockUtil(entry.getKey()+"在组织未定义。"));
				}
			}
			if(megs.size() > 0){				
				return megs;
			}
			
			// 上下级金额验证 大区
			Map<String, Double> dbMap2 = budgetVaildateService.getOrgMapDB2(con, 2);
			// Level 2 check with the same shape as the organization import's check: a stored
			// amount above the merged total for its key is rejected with "不能低于大区总金额。".
			Map<String, Double> map2 = budgetVaildateService.getChannelCountAmount(allList, 2);
			for(Map.Entry<String, Double> entry:dbMap2.entrySet()){
				if(map2.get(entry.getKey()) != null && entry.getValue() > map2.get(entry.getKey()))
					megs.add(new AdjustStockUtil(entry.getKey()+"不能低于大区总金额。"));
			}
			if(megs.size() > 0){				
				return megs;
			}
			
			// update row
			for(int k = 0; k < sqlList.size(); k++){
				// Ids are copied only after every check has passed. The stored channel items and
				// the imported items are matched on channel id plus type plus sub type, and the
				// last stored match wins.
				t1 = sqlList.get(k);
				s1 = t1.getChannelId() + t1.getType() + t1.getSubType();
				for(int k2 = 0; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getChannelId() + t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						t2.setId(t1.getId()); // update key
					}
				}
			}
			
			rwb.close();
		} catch (Exception e) {
			e.printStackTrace();
			megs.add(new AdjustStockUtil("文件读取失败：" + e.getMessage()));
		}
		return megs;
	}
	
	/**
	 * 机构预算导入 大区
	 * @param filePath 文件路径
	 * @param em 当前用户
	 * @param list 初始 预算项的list
	 * @param con 
	 * @return 返回错误信息列表 如果为空 则成功，否则 失败
	 */

	@SuppressWarnings("null")
	public List<AdjustStockUtil> readBigAreaByExcel(String filePath, Employee em, List<BudgetItem> list, BudgetItemCondition con) {
		// Big-area variant of the staged import. Each row carries channel and big area, the upper
		// check runs against the channel level (2), and the lower check runs against the area
		// level (3).
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		try {
			InputStream is = new FileInputStream(filePath);
			Workbook rwb = Workbook.getWorkbook(is);
			Sheet st = rwb.getSheet(0);
			int myCol = st.getColumns();
			int myR = st.getRows();
			LOG.debug("//列数" + myCol + "//行数:" + myR);
			if (myR < 2) {
				return null;
			}

			Map<String, String> expenseTypeMap = this.getItenMap("TCBJ_EXPENSE_TYPE");
			Map<String, String> expenseSubTypeMap = this.getItenMap("TCBJ_PACT_EXPENSE_TYPE");
			// The channel and big area maps are both built for the current user's partner id; a
			// name missing from either map fails its column.
			Map<String, String> channeiMap = budgetVaildateService.getChannelTypeMap(em.getCurrentPartner().getId());
			Map<String, String> bigAreaMap = budgetVaildateService.getBigAreaMap(em.getCurrentPartner().getId());
			
			String message = null;
			String result = null;
			BudgetItem budgetItem = null;
			// Columns: 1 channel, 2 big area, 3 type, 4 sub type, 5 amount.
			for (int j = 1; j < myR; j++) {
				budgetItem = new BudgetItem();
				result = null;

				message = ValidataUtils.validataMap(st.getCell(1, j).getContents(), channeiMap);
				if(message != null){
					result = (result == null ? "" : result) + " 渠道 ："+message;
				}else{
					budgetItem.setChannelId(channeiMap.get(str(st.getCell(1, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(2, j).getContents(), bigAreaMap);
				if(message != null){
					result = (result == null ? "" : result) + " 大区 ："+message;
				}else{
					budgetItem.setBigareaId(bigAreaMap.get(str(st.getCell(2, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(3, j).getContents(), expenseTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用类型 ："+message;
				}else{
					budgetItem.setType(expenseTypeMap.get(str(st.getCell(3, j).getContents())));
				}

				message = ValidataUtils.validateMapOrNull(st.getCell(4, j).getContents(), expenseSubTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用子类型 ："+message;
				}else{
					budgetItem.setSubType(expenseSubTypeMap.get(str(st.getCell(4, j).getContents())));
				}

				message = ValidataUtils.validataDouble(st.getCell(5, j).getContents());
				if(message != null){
					result = (result == null ? "" : result) + " 金额 ："+message;
				}else{
					budgetItem.setAmount(Double.valueOf(str(st.getCell(5, j).getContents())));
					budgetItem.setAmountUpt(Double.valueOf(str(st.getCell(5, j).getContents())));
				}
				
				if(result != null)
					megs.add(new AdjustStockUtil("第" + (j + 1) + "行:" + result));
				
				// 填充默认值
				this.init(con.getBudgetId(), budgetItem, em);
				budgetItem.fillInitData(em);
				list.add(budgetItem);
			}
			if(megs.size() > 0){
				return megs;
			}
			
			// 重复验证
			BudgetItem t1 = null;
			BudgetItem t2 = null;
			String s1 = null;
			String s2 = null;
			for(int k = 0; k < list.size(); k++){
				t1 = list.get(k);
				// The duplicate key adds big area id after channel id, so one channel, type and
				// sub type may repeat once per big area.
				s1 = t1.getChannelId() + t1.getBigareaId() + t1.getType() + t1.getSubType();
				for(int k2 = k + 1; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getChannelId() + t2.getBigareaId() + t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						megs.add(new AdjustStockUtil("第" + (k+2) +"和"+(k2+2)+"行数据重复"));
					}
				}
			}
			if(megs.size() > 0){
				return megs;
			}
			
			// 上下级金额验证
			Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 2);
			
			// 原有的中心渠道数据，为了储存原来的id
			List<BudgetItem> sqlList = budgetService.getBigAreas(con);
			// As in the channel import, the merged list combines imported items with stored big
			// area items that no imported item replaces.
			List<BudgetItem> allList = new ArrayList<BudgetItem>();
			allList.addAll(list);
			
			Map<String, BudgetItem> listMap = new HashMap<String, BudgetItem>();
			for(BudgetItem listItem: list){
				// The merge key joins channel name, type name and sub type name with commas.
				listMap.put(listItem.getChannelName() + "," + listItem.getTypeName() + "," + listItem.getSubTypeName(), listItem);
			}
			
			for(BudgetItem sqlItem: sqlList){
				if(listMap.get(sqlItem.getChannelName() + "," + sqlItem.getTypeName() + "," + sqlItem.getSubTypeName()) == null){
					allList.add(sqlItem);
				}
			}
			
			// Level 2 totals of the merged list are checked against getOrgMapDB(con, 2). A total
			// above its limit, or a key with no limit, adds a message naming the channel level.
			Map<String, Double> map = budgetVaildateService.getChannelCountAmount(allList, 2);
			for(Map.Entry<String, Double> entry:map.entrySet()){
				if(dbMap.get(entry.getKey()) != null){
					if(entry.getValue() > dbMap.get(entry.getKey()))
						megs.add(new AdjustStockUtil(entry.getKey()+"超出渠道定义金额上限。"));						
				}else{
					megs.add(new AdjustStockUtil(entry.getKey()+"在渠道未定义。"));
				}
			}
			if(megs.size() > 0){				
				return megs;
			}
			
			// 上下级金额验证 区域
			Map<String, Double> dbMap2 = budgetVaildateService.getOrgMapDB2(con, 3);
			// Level 3 lower check: stored amounts from getOrgMapDB2(con, 3) may not exceed the
			// merged totals for the same key.
			Map<String, Double> map2 = budgetVaildateService.getChannelCountAmount(allList, 3);
			for(Map.Entry<String, Double> entry:dbMap2.entrySet()){
				if(map2.get(entry.getKey()) != null && entry.getValue() > map2.get(entry.getKey()))
					megs.add(new AdjustStockUtil(entry.getKey()+"不能低于区域总金额。"));
			}
			if(megs.size() > 0){				
				return megs;
			}
			
			// update row
			for(int k = 0; k < sqlList.size(); k++){
				// Copies stored ids on the four-part key of channel, big area, type and sub type,
				// after every check passed.
				t1 = sqlList.get(k);
				s1 = t1.getChannelId() + t1.getBigareaId() + t1.getType() + t1.getSubType();
				for(int k2 = 0; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getChannelId() + t2.getBigareaId() + t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						t2.setId(t1.getId()); // update key
					}
				}
			}
			
			rwb.close();
		} catch (Exception e) {
			e.printStackTrace();
			megs.add(new AdjustStockUtil("文件读取失败：" + e.getMessage()));
		}
		return megs;
	}
	
	/**
	 * 机构预算导入 区域
	 * @param filePath 文件路径
	 * @param em 当前用户
	 * @param list 初始 预算项的list
	 * @param con 
	 * @return 返回错误信息列表 如果为空 则成功，否则 失败
	 */

	@SuppressWarnings("null")
	public List<AdjustStockUtil> readAreaByExcel(String filePath, Employee em, List<BudgetItem> list, BudgetItemCondition con) {
		// Area variant of the staged import. Each row also carries an area, the upper check runs
		// at level 3, and the lower check runs at level 4.
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		try {
			InputStream is = new FileInputStream(filePath);
			Workbook rwb = Workbook.getWorkbook(is);
			Sheet st = rwb.getSheet(0);
			int myCol = st.getColumns();
			int myR = st.getRows();
			LOG.debug("//列数" + myCol + "//行数:" + myR);
			if (myR < 2) {
				return null;
			}

			Map<String, String> expenseTypeMap = this.getItenMap("TCBJ_EXPENSE_TYPE");
			Map<String, String> expenseSubTypeMap = this.getItenMap("TCBJ_PACT_EXPENSE_TYPE");
			Map<String, String> channeiMap = budgetVaildateService.getChannelTypeMap(em.getCurrentPartner().getId());
			Map<String, String> bigAreaMap = budgetVaildateService.getBigAreaMap(em.getCurrentPartner().getId());
			// Adds the area lookup for the current user's partner to the channel and big area
			// maps.
			Map<String, String> areaMap = budgetVaildateService.getAreaMap(em.getCurrentPartner().getId());
			
			String message = null;
			String result = null;
			BudgetItem budgetItem = null;
			// Columns: 1 channel, 2 big area, 3 area, 4 type, 5 sub type, 6 amount.
			for (int j = 1; j < myR; j++) {
				budgetItem = new BudgetItem();
				result = null;

				message = ValidataUtils.validataMap(st.getCell(1, j).getContents(), channeiMap);
				if(message != null){
					result = (result == null ? "" : result) + " 渠道 ："+message;
				}else{
					budgetItem.setChannelId(channeiMap.get(str(st.getCell(1, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(2, j).getContents(), bigAreaMap);
				if(message != null){
					result = (result == null ? "" : result) + " 大区 ："+message;
				}else{
					budgetItem.setBigareaId(bigAreaMap.get(str(st.getCell(2, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(3, j).getContents(), areaMap);
				if(message != null){
					result = (result == null ? "" : result) + " 区域 ："+message;
				}else{
					budgetItem.setAreaId(areaMap.get(str(st.getCell(3, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(4, j).getContents(), expenseTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用类型 ："+message;
				}else{
					budgetItem.setType(expenseTypeMap.get(str(st.getCell(4, j).getContents())));
				}

				message = ValidataUtils.validateMapOrNull(st.getCell(5, j).getContents(), expenseSubTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用子类型 ："+message;
				}else{
					budgetItem.setSubType(expenseSubTypeMap.get(str(st.getCell(5, j).getContents())));
				}

				message = ValidataUtils.validataDouble(st.getCell(6, j).getContents());
				if(message != null){
					result = (result == null ? "" : result) + " 金额 ："+message;
				}else{
					budgetItem.setAmount(Double.valueOf(str(st.getCell(6, j).getContents())));
					budgetItem.setAmountUpt(Double.valueOf(str(st.getCell(6, j).getContents())));
				}
				
				if(result != null)
					megs.add(new AdjustStockUtil("第" + (j + 1) + "行:" + result));
				
				// 填充默认值
				this.init(con.getBudgetId(), budgetItem, em);
				list.add(budgetItem);
			}
			if(megs.size() > 0){
				return megs;
			}
			
			// 重复验证
			BudgetItem t1 = null;
			BudgetItem t2 = null;
			String s1 = null;
			String s2 = null;
			for(int k = 0; k < list.size(); k++){
				t1 = list.get(k);
				// The five-part duplicate key (channel, big area, area, type, sub type ids) lets
				// identical type rows repeat under different areas.
				s1 = t1.getChannelId() + t1.getBigareaId() + t1.getAreaId() + t1.getType() + t1.getSubType();
				for(int k2 = k + 1; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getChannelId() + t2.getBigareaId() + t2.getAreaId() + t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						megs.add(new AdjustStockUtil("第" + (k+2) +"和"+(k2+2)+"行数据重复"));
					}
				}
			}
			if(megs.size() > 0){
				return megs;
			}
			
			// 上下级金额验证
			Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 3);
			
			// 原有的中心渠道数据，为了储存原来的id
			List<BudgetItem> sqlList = budgetService.getAreas(con);
			// Seeded with the imported items; stored area items are added below unless an imported
			// item carries the same merge key.
			List<BudgetItem> allList = new ArrayList<BudgetItem>();
			allList.addAll(list);
			
			Map<String, BudgetItem> listMap = new HashMap<String, BudgetItem>();
			for(BudgetItem listItem: list){
				// The merge key uses big area name, area id, channel name, type name and sub type
				// name, so existing items from other areas stay in the totals.
				listMap.put(listItem.getBigAreaName() + "," + listItem.getAreaId() + "," + listItem.getChannelName() + "," + listItem.getTypeName() + "," + listItem.getSubTypeName(), listItem);
			}
			
			for(BudgetItem sqlItem: sqlList){
				if(listMap.get(sqlItem.getBigAreaName() + "," + sqlItem.getAreaId() + "," + sqlItem.getChannelName() + "," + sqlItem.getTypeName() + "," + sqlItem.getSubTypeName()) == null){
					allList.add(sqlItem);
				}
			}
			
			// Level 3 totals of the merged list are checked against getOrgMapDB(con, 3), in the
			// same way as the channel import's limit check.
			Map<String, Double> map = budgetVaildateService.getChannelCountAmount(allList, 3);
			for(Map.Entry<String, Double> entry:map.entrySet()){
				if(dbMap.get(entry.getKey()) != null){
					if(entry.getValue() > dbMap.get(entry.getKey()))
						megs.add(new AdjustStockUtil(entry.getKey()+"超出大区定义金额上限。"));						
				}else{
					megs.add(new AdjustStockUtil(entry.getKey()+"在大区未定义。"));
				}
			}
			if(megs.size() > 0){				
				return megs;
			}
			
			// 上下级金额验证 人员
			Map<String, Double> dbMap2 = budgetVaildateService.getOrgMapDB2(con, 4);
			// Level 4 lower check: stored amounts from getOrgMapDB2(con, 4) may not exceed the
			// merged totals for the same key.
			Map<String, Double> map2 = budgetVaildateService.getChannelCountAmount(allList, 4);
			for(Map.Entry<String, Double> entry:dbMap2.entrySet()){
				if(map2.get(entry.getKey()) != null && entry.getValue() > map2.get(entry.getKey()))
					megs.add(new AdjustStockUtil(entry.getKey()+"不能低于人员 总金额。"));
			}
			if(megs.size() > 0){				
				return megs;
			}
			
			// update row
			for(int k = 0; k < sqlList.size(); k++){
				// Matches stored area items to imported ones on the five id fields and copies the
				// stored id.
				t1 = sqlList.get(k);
				s1 = t1.getChannelId() + t1.getBigareaId() + t1.getAreaId() + t1.getType() + t1.getSubType();
				for(int k2 = 0; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getChannelId() + t2.getBigareaId() + t2.getAreaId() + t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						t2.setId(t1.getId()); // update key
					}
				}
			}
			
			rwb.close();
		} catch (Exception e) {
			e.printStackTrace();
			megs.add(new AdjustStockUtil("文件读取失败：" + e.getMessage()));
		}
		return megs;
	}
	
	
	/**
	 * 机构预算导入 人员
	 * @param filePath 文件路径
	 * @param em 当前用户
	 * @param list 初始 预算项的list
	 * @param con 
	 * @return 返回错误信息列表 如果为空 则成功，否则 失败
	 */

	@SuppressWarnings("null")
	public List<AdjustStockUtil> readEmployeeByExcel(String filePath, Employee em, List<BudgetItem> list, BudgetItemCondition con) {
		// Employee variant: each row names a seller on top of channel, big area and area. This
		// method has only the level 4 upper check and no lower check.
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		try {
			InputStream is = new FileInputStream(filePath);
			Workbook rwb = Workbook.getWorkbook(is);
			Sheet st = rwb.getSheet(0);
			int myCol = st.getColumns();
			int myR = st.getRows();
			LOG.debug("//列数" + myCol + "//行数:" + myR);
			if (myR < 2) {
				return null;
			}

			Map<String, String> expenseTypeMap = this.getItenMap("TCBJ_EXPENSE_TYPE");
			Map<String, String> expenseSubTypeMap = this.getItenMap("TCBJ_PACT_EXPENSE_TYPE");
			Map<String, String> channeiMap = budgetVaildateService.getChannelTypeMap(em.getCurrentPartner().getId());
			Map<String, String> bigAreaMap = budgetVaildateService.getBigAreaMap(em.getCurrentPartner().getId());
			Map<String, String> areaMap = budgetVaildateService.getAreaMap(em.getCurrentPartner().getId());
			// The employee map is built for the current user's partner id; its mapped value is
			// stored as the seller id.
			Map<String, String> employeeMap = budgetVaildateService.getEmployeeMap(em.getCurrentPartner().getId());
			
			String message = null;
			String result = null;
			BudgetItem budgetItem = null;
			// Columns: 1 channel, 2 big area, 3 area, 4 employee, 5 type, 6 sub type, 7 amount.
			for (int j = 1; j < myR; j++) {
				budgetItem = new BudgetItem();
				result = null;

				message = ValidataUtils.validataMap(st.getCell(1, j).getContents(), channeiMap);
				if(message != null){
					result = (result == null ? "" : result) + " 渠道 ："+message;
				}else{
					budgetItem.setChannelId(channeiMap.get(str(st.getCell(1, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(2, j).getContents(), bigAreaMap);
				if(message != null){
					result = (result == null ? "" : result) + " 大区 ："+message;
				}else{
					budgetItem.setBigareaId(bigAreaMap.get(str(st.getCell(2, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(3, j).getContents(), areaMap);
				if(message != null){
					result = (result == null ? "" : result) + " 区域 ："+message;
				}else{
					budgetItem.setAreaId(areaMap.get(str(st.getCell(3, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(4, j).getContents(), employeeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 人员 ："+message;
				}else{
					budgetItem.setSellerId(employeeMap.get(str(st.getCell(4, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(5, j).getContents(), expenseTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用类型 ："+message;
				}else{
					budgetItem.setType(expenseTypeMap.get(str(st.getCell(5, j).getContents())));
				}

				message = ValidataUtils.validateMapOrNull(st.getCell(6, j).getContents(), expenseSubTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用子类型 ："+message;
				}else{
					budgetItem.setSubType(expenseSubTypeMap.get(str(st.getCell(6, j).getContents())));
				}

				message = ValidataUtils.validataDouble(st.getCell(7, j).getContents());
				if(message != null){
					result = (result == null ? "" : result) + " 金额 ："+message;
				}else{
					budgetItem.setAmount(Double.valueOf(str(st.getCell(7, j).getContents())));
					budgetItem.setAmountUpt(Double.valueOf(str(st.getCell(7, j).getContents())));
				}
				
				if(result != null)
					megs.add(new AdjustStockUtil("第" + (j + 1) + "行:" + result));
				
				// 填充默认值
				this.init(con.getBudgetId(), budgetItem, em);
				list.add(budgetItem);
			}
			if(megs.size() > 0){
				return megs;
			}
			
			// 重复验证
			BudgetItem t1 = null;
			BudgetItem t2 = null;
			String s1 = null;
			String s2 = null;
			for(int k = 0; k < list.size(); k++){
				t1 = list.get(k);
				// The duplicate key adds seller id after area id, so the same type rows may repeat
				// once per seller.
				s1 = t1.getChannelId() + t1.getBigareaId() + t1.getAreaId() + t1.getSellerId() + t1.getType() + t1.getSubType();
				for(int k2 = k + 1; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getChannelId() + t2.getBigareaId() + t2.getAreaId() + t2.getSellerId() + t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						megs.add(new AdjustStockUtil("第" + (k+2) +"和"+(k2+2)+"行数据重复"));
					}
				}
			}
			if(megs.size() > 0){
				return megs;
			}
			
			// 上下级金额验证
			Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 4);
			
			// 原有的中心渠道数据，为了储存原来的id
			List<BudgetItem> sqlList = budgetService.getEmployees(con);
			// Stored customer items go into allList whole, while stored employee items pass
			// through the merge filter below. The level 4 totals therefore count both employee and
			// customer budgets.
			List<BudgetItem> sqlList2 = budgetService.getCustomers(con);
			List<BudgetItem> allList = new ArrayList<BudgetItem>();
			allList.addAll(list);
			allList.addAll(sqlList2);
			
			Map<String, BudgetItem> listMap = new HashMap<String, BudgetItem>();
			for(BudgetItem listItem: list){
				// The merge key joins big area name, seller id, channel name, type name and sub
				// type name with commas.
				listMap.put(listItem.getBigAreaName() + "," + listItem.getSellerId() + "," + listItem.getChannelName() + "," + listItem.getTypeName() + "," + listItem.getSubTypeName(), listItem);
			}
			
			for(BudgetItem sqlItem: sqlList){
				if(listMap.get(sqlItem.getBigAreaName() + "," + sqlItem.getSellerId() + "," + sqlItem.getChannelName() + "," + sqlItem.getTypeName() + "," + sqlItem.getSubTypeName()) == null){
					allList.add(sqlItem);
				}
			}
			
			// Level 4 totals of the merged list are checked against getOrgMapDB(con, 4). A key
			// above its limit, or one with no limit, adds a message.
			Map<String, Double> map = budgetVaildateService.getChannelCountAmount(allList, 4);
			for(Map.Entry<String, Double> entry:map.entrySet()){
				if(dbMap.get(entry.getKey()) != null){
					if(entry.getValue() > dbMap.get(entry.getKey()))
						megs.add(new AdjustStockUtil(entry.getKey()+"超出大区定义金额上限。"));						
				}else{
					megs.add(new AdjustStockUtil(entry.getKey()+"在大区未定义。"));
				}
			}
			if(megs.size() > 0){				
				return megs;
			}
			
			
			// update row
			for(int k = 0; k < sqlList.size(); k++){
				// Copies stored employee ids onto imported items that match on channel, big area,
				// area, seller, type and sub type.
				t1 = sqlList.get(k);
				s1 = t1.getChannelId() + t1.getBigareaId() + t1.getAreaId() + t1.getSellerId() + t1.getType() + t1.getSubType();
				for(int k2 = 0; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getChannelId() + t2.getBigareaId() + t2.getAreaId() + t2.getSellerId() + t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						t2.setId(t1.getId()); // update key
					}
				}
			}
			
			rwb.close();
		} catch (Exception e) {
			e.printStackTrace();
			megs.add(new AdjustStockUtil("文件读取失败：" + e.getMessage()));
		}
		return megs;
	}
	
	
	/**
	 * 机构预算导入 客户
	 * @param filePath 文件路径
	 * @param em 当前用户
	 * @param list 初始 预算项的list
	 * @param con 
	 * @return 返回错误信息列表 如果为空 则成功，否则 失败
	 */

	@SuppressWarnings("null")
	public List<AdjustStockUtil> readCustomerByExcel(String filePath, Employee em, List<BudgetItem> list, BudgetItemCondition con) {
		// Customer variant, the mirror of readEmployeeByExcel. Customer replaces seller in every
		// key, and the stored employee items are added whole to the totals.
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		try {
			InputStream is = new FileInputStream(filePath);
			Workbook rwb = Workbook.getWorkbook(is);
			Sheet st = rwb.getSheet(0);
			int myCol = st.getColumns();
			int myR = st.getRows();
			LOG.debug("//列数" + myCol + "//行数:" + myR);
			if (myR < 2) {
				return null;
			}

			Map<String, String> expenseTypeMap = this.getItenMap("TCBJ_EXPENSE_TYPE");
			Map<String, String> expenseSubTypeMap = this.getItenMap("TCBJ_PACT_EXPENSE_TYPE");
			Map<String, String> channeiMap = budgetVaildateService.getChannelTypeMap(em.getCurrentPartner().getId());
			Map<String, String> bigAreaMap = budgetVaildateService.getBigAreaMap(em.getCurrentPartner().getId());
			Map<String, String> areaMap = budgetVaildateService.getAreaMap(em.getCurrentPartner().getId());
			// The customer map is built for the current user's partner id; its mapped value is
			// stored as the customer id.
			Map<String, String> customerMap = budgetVaildateService.getCustomerMap(em.getCurrentPartner().getId());
			
			String message = null;
			String result = null;
			BudgetItem budgetItem = null;
			// Columns: 1 channel, 2 big area, 3 area, 4 customer, 5 type, 6 sub type, 7 amount.
			for (int j = 1; j < myR; j++) {
				budgetItem = new BudgetItem();
				result = null;

				message = ValidataUtils.validataMap(st.getCell(1, j).getContents(), channeiMap);
				if(message != null){
					result = (result == null ? "" : result) + " 渠道 ："+message;
				}else{
					budgetItem.setChannelId(channeiMap.get(str(st.getCell(1, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(2, j).getContents(), bigAreaMap);
				if(message != null){
					result = (result == null ? "" : result) + " 大区 ："+message;
				}else{
					budgetItem.setBigareaId(bigAreaMap.get(str(st.getCell(2, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(3, j).getContents(), areaMap);
				if(message != null){
					result = (result == null ? "" : result) + " 区域 ："+message;
				}else{
					budgetItem.setAreaId(areaMap.get(str(st.getCell(3, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(4, j).getContents(), customerMap);
				if(message != null){
					result = (result == null ? "" : result) + " 客户 ："+message;
				}else{
					budgetItem.setCustomerId(customerMap.get(str(st.getCell(4, j).getContents())));
				}
				
				message = ValidataUtils.validataMap(st.getCell(5, j).getContents(), expenseTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用类型 ："+message;
				}else{
					budgetItem.setType(expenseTypeMap.get(str(st.getCell(5, j).getContents())));
				}

				message = ValidataUtils.validateMapOrNull(st.getCell(6, j).getContents(), expenseSubTypeMap);
				if(message != null){
					result = (result == null ? "" : result) + " 费用子类型 ："+message;
				}else{
					budgetItem.setSubType(expenseSubTypeMap.get(str(st.getCell(6, j).getContents())));
				}

				message = ValidataUtils.validataDouble(st.getCell(7, j).getContents());
				if(message != null){
					result = (result == null ? "" : result) + " 金额 ："+message;
				}else{
					budgetItem.setAmount(Double.valueOf(str(st.getCell(7, j).getContents())));
					budgetItem.setAmountUpt(Double.valueOf(str(st.getCell(7, j).getContents())));
				}
				
				if(result != null)
					megs.add(new AdjustStockUtil("第" + (j + 1) + "行:" + result));
				
				// 填充默认值
				this.init(con.getBudgetId(), budgetItem, em);
				list.add(budgetItem);
			}
			if(megs.size() > 0){
				return megs;
			}
			
			// 重复验证
			BudgetItem t1 = null;
			BudgetItem t2 = null;
			String s1 = null;
			String s2 = null;
			for(int k = 0; k < list.size(); k++){
				t1 = list.get(k);
				// The duplicate key puts customer id where the employee import has seller id.
				s1 = t1.getChannelId() + t1.getBigareaId() + t1.getAreaId() + t1.getCustomerId() + t1.getType() + t1.getSubType();
				for(int k2 = k + 1; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getChannelId() + t2.getBigareaId() + t2.getAreaId() + t2.getCustomerId() + t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						megs.add(new AdjustStockUtil("第" + (k+2) +"和"+(k2+2)+"行数据重复"));
					}
				}
			}
			if(megs.size() > 0){
				return megs;
			}
			
			// 上下级金额验证
			Map<String, Double> dbMap = budgetVaildateService.getOrgMapDB(con, 4);
			
			// 原有的中心渠道数据，为了储存原来的id
			List<BudgetItem> sqlList = budgetService.getCustomers(con);
			// Stored employee items are added whole, so the level 4 totals combine the imported
			// customer rows, stored customer rows not replaced by the import, and all employee
			// rows.
			List<BudgetItem> sqlList2 = budgetService.getEmployees(con);
			List<BudgetItem> allList = new ArrayList<BudgetItem>();
			allList.addAll(list);
			allList.addAll(sqlList2);
			
			Map<String, BudgetItem> listMap = new HashMap<String, BudgetItem>();
			for(BudgetItem listItem: list){
				// The merge key joins big area name, customer id, channel name, type name and sub
				// type name with commas.
				listMap.put(listItem.getBigAreaName() + "," + listItem.getCustomerId() + "," + listItem.getChannelName() + "," + listItem.getTypeName() + "," + listItem.getSubTypeName(), listItem);
			}
			
			for(BudgetItem sqlItem: sqlList){
				if(listMap.get(sqlItem.getBigAreaName() + "," + sqlItem.getCustomerId() + "," + sqlItem.getChannelName() + "," + sqlItem.getTypeName() + "," + sqlItem.getSubTypeName()) == null){
					allList.add(sqlItem);
				}
			}
			
			// The level 4 limit check uses the same rule and messages as the employee import.
			Map<String, Double> map = budgetVaildateService.getChannelCountAmount(allList, 4);
			for(Map.Entry<String, Double> entry:map.entrySet()){
				if(dbMap.get(entry.getKey()) != null){
					if(entry.getValue() > dbMap.get(entry.getKey()))
						megs.add(new AdjustStockUtil(entry.getKey()+"超出大区定义金额上限。"));						
				}else{
					megs.add(new AdjustStockUtil(entry.getKey()+"在大区未定义。"));
				}
			}
			if(megs.size() > 0){				
				return megs;
			}
			
			// update row
			for(int k = 0; k < sqlList.size(); k++){
				// Copies stored customer ids onto imported items that match on the six id fields.
				t1 = sqlList.get(k);
				s1 = t1.getChannelId() + t1.getBigareaId() + t1.getAreaId() + t1.getCustomerId() + t1.getType() + t1.getSubType();
				for(int k2 = 0; k2 < list.size(); k2++){
					t2 = list.get(k2);
					s2 = t2.getChannelId() + t2.getBigareaId() + t2.getAreaId() + t2.getCustomerId() + t2.getType() + t2.getSubType();
					if(s1.equals(s2)){
						t2.setId(t1.getId()); // update key
					}
				}
			}
			
			rwb.close();
		} catch (Exception e) {
			e.printStackTrace();
			megs.add(new AdjustStockUtil("文件读取失败：" + e.getMessage()));
		}
		return megs;
	}
	
	/**
	 * Called once per row before the item is appended, so even items from rows with errors carry
	 * these values. It sets the partner id from the user's current partner, the budget id passed
	 * in, state "0", zeroed used, temp and using amounts, and then calls fillInitData with the
	 * same user.
	 */
	private void init(String pid, BudgetItem budgetItem, Employee em){
		budgetItem.setPartnerId(em.getCurrentPartner().getId());
		budgetItem.setBudgetId(pid);
		budgetItem.setState("0");
		budgetItem.setUsedAmount(0.0D);
		budgetItem.setTempAmount(0.0D);
		budgetItem.setUsingAmount(0.0D);
		budgetItem.fillInitData(em);
	}
	
	/**
	 * Builds a map from each dictionary item's value to its name for the given type, read through
	 * the static Cache.getItems. When two items share a value, the later item's name replaces the
	 * earlier one.
	 */
	private Map<String, String> getItenMap(String type){
		List<DictionaryItem> items = Cache.getItems(type);
		Map<String, String> map = new HashMap<String, String>();
		for(DictionaryItem dictionaryItem: items){
			map.put(dictionaryItem.getVal(), dictionaryItem.getName());
		}
		return map;
	}
	
	
	/**
	 * 去除首尾空格，null、空串及 "NULL" 均返回空串
	 * @param str
	 *            单元格内容
	 * @return String
	 */
	public static String str(String str) {
		// The checks run before trimming and the result is never null, so callers can pass it
		// straight to Map.get. For example, "  abc " becomes "abc", and "null" in any letter case
		// becomes "".
		if (str == null || "".equals(str.trim()) || "NULL".equals(str.toUpperCase())) {
			str = "";
		}
		return str.trim();
	}
	
	/**
	 * Fills the caller's map in place, keyed by applicant code with the applicant id as value,
	 * from clientService.findRegionApplys for the given partner and user. Entries with other codes
	 * stay in the map.
	 */
	public void initMap(Map<String, String> cusMap, String partnerId, String userId) {
		List<Customer> list = clientService.findRegionApplys(partnerId, userId);
		// 生成客户 申请人编码 -> 申请人id map
		for (Customer customer : list) {
			// A later customer with the same applicant code replaces the earlier entry, in line
			// with Map.put.
			cusMap.put(customer.getApplyerCode(), customer.getApplyerId());
		}
	}
}
