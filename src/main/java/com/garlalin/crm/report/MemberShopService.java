/*
 * Builds and runs the member-store report query, turns its raw result rows into
 * MemberShopCondition objects, and can export those objects as an .xls sheet that is then
 * downloaded. getSql makes one SQL string from the filter object, the caller's role and a partner
 * id. findShopReport runs it one page at a time and getMemberScoreListBySerch runs it unpaged;
 * both pass the rows through objToList. excels writes a header row and then one row per object
 * through setRow, and its column order differs from the query's column order.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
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
 * 会员店信息查询Service
 */
@Service("memberShopService")
public class MemberShopService {

	/**
	 * Runs the SQL text from getSql, both as a paged search and as a plain list query.
	 */
	@Autowired
	private BaseDao baseDao;
	@Autowired
	private PersonnelService personnelService;
	@Autowired
	private StorageService storageService;
	@Autowired
	OrderNoService orderNoService;
	
	/**
	 * 分页查询会员店信息
	 */
	@SuppressWarnings("unchecked")
	public Page findShopReport(MemberShopCondition condition,Contact ep, int pageno, String proId) {
		// The page comes back holding Object[] rows. These are swapped for converted objects so
		// callers only ever see MemberShopCondition items.
		Page page = baseDao.searchBySql(getSql(condition, ep, proId), null, Constant.DEFAULT_ROWS, pageno, null);
		//转换List<Object[]> 为List <MemberShopCondition>
		List<MemberShopCondition> list = new ArrayList<MemberShopCondition>();
		list = objToList((List <Object[]>) page.getList());
		page.setList(list);
		return page;
	}
	
	/**
	 * Runs the same SQL as findShopReport with no page size or page number, so every matching row
	 * is read and converted.
	 */
	public List<MemberShopCondition> getMemberScoreListBySerch(MemberShopCondition condition,Contact ep,String proId){
		List<Object[]> listObj = baseDao.findBySql(getSql(condition, ep, proId));
		return objToList(listObj);//转换List<Object[]> 为List <MemberShopCondition>
	}
	/**
	 * 转换类型
	 * @param listObj
	 * @return
	 */
	public List<MemberShopCondition> objToList(List <Object[]> listObj){
		List<MemberShopCondition> listMemberShop = new ArrayList<MemberShopCondition>();
		// Each array must follow the select list in getSql, with indexes 0 to 18. Reordering or
		// adding a selected column shifts every later index here.
		for (Object[] objects : listObj) {
			MemberShopCondition membershop = new MemberShopCondition();
			membershop.setStoreId(checkEmp(objects[0]));//bh_storeid
			membershop.setBigareaName(checkEmp(objects[1]));//大区
			membershop.setAreaName(checkEmp(objects[2]));//区域
			membershop.setCity(checkEmp(objects[3]));//城市
			membershop.setPertnerName_1(checkEmp(objects[4]));//一级经销商
			membershop.setPertnerCode_1(checkEmp(objects[5]));//一级编码
			membershop.setPertnerName_2(checkEmp(objects[6]));//二级经销商
			membershop.setPertnerCode_2(checkEmp(objects[7]));//二级编码
			membershop.setPertnerName_3(checkEmp(objects[8]));//三级
			membershop.setPertnerCode_3(checkEmp(objects[9]));//三级
			membershop.setStoreCode(checkEmp(objects[10]));//会员店编号
			membershop.setStoreName(checkEmp(objects[11]));//会员店名称
			// Index 12 is the ISCLERK CASE column, which is only the text true or false. Each
			// value is turned into the Chinese yes or no, and any other text passes through
			// unchanged.
			String trueorflase = checkEmp(objects[12]);
			if("true".equals(trueorflase)){
				trueorflase = "是";
			}else if("false".equals(trueorflase)){
				trueorflase = "否";
			}
			membershop.setTrueorflase(trueorflase);//是否有效会员店
			//日期
			String dateTrueorflaseString = checkEmp(objects[13]);
			// Keeps only the first 10 characters of a longer date-time text. For example, a
			// 21-character value is cut to 10 and a 10-character value is kept whole. checkEmp
			// turns null into an empty string, so length() here never sees null.
			if(dateTrueorflaseString.length()>10){
				dateTrueorflaseString = dateTrueorflaseString.substring(0,10);
			}
			membershop.setTrueorflaseDate(dateTrueorflaseString);//有效日期
			String trueorflasePoint = checkEmp(objects[14]);
			if("true".equals(trueorflasePoint)){
				trueorflasePoint = "是";
			}else if("false".equals(trueorflasePoint)){
				trueorflasePoint = "否";
			}
			membershop.setTrueorflasePoint(trueorflasePoint);//是否积分
			//日期
			String dateFirstString = checkEmp(objects[15]);
			if(dateFirstString.length()>10){
				dateFirstString = dateFirstString.substring(0,10);
			}
			membershop.setFirstDate(dateFirstString);//首次积分日期
			membershop.setManagerName(checkEmp(objects[16]));//店长姓名
			membershop.setMemberTelphone(checkEmp(objects[17]));//门店联系电话
			// Index 18 is s.clerk_num, stored as its string form.
			membershop.setMemberCount(checkEmp(objects[18]));//店员数量
			
			listMemberShop.add(membershop);
		}
		
		return listMemberShop;
	}
	
	
	/**
	 * 获取拼接sql
	 * @param condition
	 * @param ep
	 * @param proId
	 * @return
	 */
	public String getSql(MemberShopCondition condition,Contact ep,String proId){
		// Subquery that lists the csn values linked to the given P1ID. It is used below to limit
		// which store numbers a non-SysAdmin caller can see.
		String sql = new StringBuilder("select c.csn from cx_awk_rptpartner_forgw2  c where c.P1ID='")
									.append(escapeSql(proId)).append("' ").toString();
		
		List<Object> params = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		// The order of these selected columns is what objToList reads by index.
		sb.append(" select distinct s.BH_STOREID,e.BIG_REGION_NAME,e.REGION_NAME,e.city,e.p1,e.p1no,e.p2,e.p2no,e.p3,e.p3no,");
		sb.append(" e.bh_no,e.bh_name,");
		// The ISCLERK and ISPOINTS flags are the literal strings false or true, which objToList
		// relies on when it converts them.
		sb.append(" (CASE WHEN s.CLERK_NUM IS NULL THEN 'false' ELSE 'true' END )  AS ISCLERK,s.REGISTER_DT,");
		sb.append("(CASE WHEN s.BH_TOTAL_GAIN_POINTS IS NULL THEN 'false' ELSE 'true' END )  AS ISPOINTS,s.BH_FIRST_POINTS_DATE,");
		sb.append("e.bh_manager,e.bh_manager_telephone,s.clerk_num ");
		sb.append(" from CX_AWK_STORE_STAT s left join cx_awk_regionInfo_v e");
		sb.append(" on e.BH_STOREID=s.BH_STOREID ");
		// The always-true predicate lets every later filter begin with " and " whatever filters
		// come before it.
		sb.append(" where 1=1 ");
		/*超级管理员不需要过滤会员店权限*/
		if (!"SysAdmin".equals(ep.getRoletype())) {//超级管理员
			sb.append(" and s.BH_STORENO in (").append(sql).append(")");
		}
		// A null condition adds no filters, so only the role restriction applies.
		if (condition!=null) {
			if (!StringUtils.isEmpty(condition.getBigareaName())) {//大区
				sb.append(" and e.BIG_REGION_NAME like '%")
				.append(escapeSql(condition.getBigareaName())).append("%' ");
			}
			if (!StringUtils.isEmpty(condition.getAreaName())){//区域
				sb.append(" and e.REGION_NAME like '%")
				.append(escapeSql(condition.getAreaName())).append("%' ");
			}
			if (!StringUtils.isEmpty(condition.getCity())){//城市
				sb.append(" and e.city like '%")
				.append(escapeSql(condition.getCity())).append("%' ");
			}
			//经销商名称（一级、二级、三级）
			if (!StringUtils.isEmpty(condition.getSupperStoreName())) {
				sb.append(" and (e.p1 like '%")
				.append(escapeSql(condition.getSupperStoreName())).append("%' or ");
				sb.append(" e.p2 like '%")
				.append(escapeSql(condition.getSupperStoreName())).append("%' or");
				sb.append(" e.p3 like '%")
				.append(escapeSql(condition.getSupperStoreName())).append("%')");
			}
			//经销商编码（一级、二级、三级）
			if (!StringUtils.isEmpty(condition.getSupperStoreCode())) {
				sb.append(" and (e.p1no like '%")
				.append(escapeSql(condition.getSupperStoreCode())).append("%' or");
				sb.append(" e.p2no like '%")
				.append(escapeSql(condition.getSupperStoreCode())).append("%' or");
				sb.append(" e.p3no like '%")
				.append(escapeSql(condition.getSupperStoreCode())).append("%')");
			}
			if (!StringUtils.isEmpty(condition.getStoreCode())) {//会员店编码
				sb.append(" and s.BH_STORENO like '%")
				.append(escapeSql(condition.getStoreCode())).append("%' ");
			}
			if (!StringUtils.isEmpty(condition.getStoreName())) {//会员店名称
				sb.append(" and s.BH_STORENAME like '%")
				.append(escapeSql(condition.getStoreName())).append("%' ");
			}
			//是否有效会员店
			if (!StringUtils.isEmpty(condition.getTrueorflase())) {
				if("true".equals(condition.getTrueorflase())){
					sb.append(" and s.CLERK_NUM IS NOT NULL");
				}else if("false".equals(condition.getTrueorflase())){
					sb.append(" and s.CLERK_NUM IS NULL");
				}
			}
			//是否积分
			if (!StringUtils.isEmpty(condition.getTrueorflasePoint())) {
				if("true".equals(condition.getTrueorflasePoint())){
					sb.append(" and s.BH_TOTAL_GAIN_POINTS IS NOT NULL");
				}else if("false".equals(condition.getTrueorflasePoint())){
					sb.append(" and s.BH_TOTAL_GAIN_POINTS IS NULL");
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 转义sql字符串字面量中的单引号
	 */
	private String escapeSql(String value){
		// Doubles each single quote so a value stays inside its quoted literal. For example,
		// O'Neil becomes O''Neil. Null is returned as null.
		if(value == null){
			return null;
		}
		return value.replace("'", "''");
	}
	
	/**
	 * Converts any column value to text, with null becoming an empty string.
	 */
	public String checkEmp(Object obj){
		if(obj != null){
			return obj.toString();
		}else{
			return "";
		}
	}
	
	/**
	 * 数组转换为map
	 * 
	 * @param keys
	 * 
	 *            字段
	 * @param array
	 * 
	 *            对应的值
	 * @return
	 */
	private Map<String, Object> convertArrayToMap(String[] keys, Object[] array) {
		// Pairs keys and values by position. If the array is shorter, the remaining keys map to
		// null. If it is longer, the extra values are dropped. A key that repeats keeps the last
		// value.
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Object value = null;
			// 防止array数组的元素比key数组少的情况，缺少的值为null
			if (array.length > i) {
				value = array[i];
			}
			map.put(key, value);
		}
		return map;
	}
	
	/**
	 * 导出xls格式
	 * @param list
	 * @param path
	 * @param emp
	 * @param response
	 * @return
	 */
	public boolean excels(List<MemberShopCondition> list,String path,Employee emp,HttpServletResponse response){
		
		// The file name and the sheet name are both the current partner's number, the report
		// title, the current yyyyMMdd date and .xls.
		String name =  new StringBuilder(String.valueOf(emp.getCurrentPartner().getNo()))
				.append("-会员店信息查询报表")
				.append("-").append(DateUtils.getCurrentDate("yyyyMMdd")).append(".xls").toString();
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);

		
		// Row 0 holds the 18 headers, so data row i goes to sheet row i + 1.
		Row row = sheet.createRow(0);
		//创建表头
		String[] names = {"大区","区域","城市","一级经销商编码","一级经销商","二级经销商编码","二级经销商/连锁","三级经销商编码","三级经销商/连锁",
				"会员店编码","会员店名称","是否有效会员店","有效日期","是否积分","首次积分日期","店长姓名","门店联系电话","店员数量"};
		for(int i=0;i<names.length;i++){
			row.createCell(i).setCellValue(names[i]);
		}
		
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i + 1);
			setRow(list.get(i), row, new PactMbo());
		}
		try {
			// The workbook is written to a file under path. The stream is closed in finally before
			// the same file is handed to ExcelUtil.download.
			FileOutputStream fout = new FileOutputStream(path+"\\"+name);
			try {
				wb.write(fout);
			} finally {
				fout.close();
			}

			ExcelUtil.download(path+"\\"+name, response);//执行下载功能
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return true;
	}
	
	
	/**
	 * 生成xls格式 行
	 */

	public void setRow(MemberShopCondition membershop, Row row, PactMbo pactMbo) {
		
		// Cells 0 to 17 must line up with the names array in excels. Each null field becomes an
		// empty string through strEmp.
		row.createCell(0).setCellValue(strEmp(membershop.getBigareaName()));//大区
		row.createCell(1).setCellValue(strEmp(membershop.getAreaName()));//区域

		row.createCell(2).setCellValue(strEmp(membershop.getCity()));//城市

		//一级经销商编码
		row.createCell(3).setCellValue(strEmp(membershop.getPertnerCode_1()));//一级经销商编码
		//一级经销商
		row.createCell(4).setCellValue(strEmp(membershop.getPertnerName_1()));//一级经销商
		//二级经销商编码
		row.createCell(5).setCellValue(strEmp(membershop.getPertnerCode_2()));//二级经销商编码
		//二级经销商/连锁
		row.createCell(6).setCellValue(strEmp(membershop.getPertnerName_2()));//二级经销商/连锁
		//三级经销商编码
		row.createCell(7).setCellValue(strEmp(membershop.getPertnerCode_3()));//三级经销商编码
		//三级经销商/连锁
		row.createCell(8).setCellValue(strEmp(membershop.getPertnerName_3()));//三级经销商/连锁
		//会员店编码
		row.createCell(9).setCellValue(strEmp(membershop.getStoreCode()));//会员店编码
		
		//会员店名称
		row.createCell(10).setCellValue(strEmp(membershop.getStoreName()));//会员店名称
		//是否有效会员店
		row.createCell(11).setCellValue(strEmp(membershop.getTrueorflase()));//是否有效会员店
		//有效日期
		row.createCell(12).setCellValue(strEmp(membershop.getTrueorflaseDate()));//有效日期
		//是否积分
		row.createCell(13).setCellValue(strEmp(membershop.getTrueorflasePoint()));//是否积分
		//首次积分时间
		row.createCell(14).setCellValue(strEmp(membershop.getFirstDate()));//首次积分时间
		//店长姓名
		row.createCell(15).setCellValue(strEmp(membershop.getManagerName()));//店长姓名
		//门店联系电话
		row.createCell(16).setCellValue(strEmp(membershop.getMemberTelphone()));//门店联系电话
		//店员数量
		row.createCell(17).setCellValue(strEmp(membershop.getMemberCount()));//店员数量
	}
	
	public String strEmp(String str){
		if(str == null){
			return "";
		}else{
			return str;
		}
		
	}
	
	/**
	 * Replaces a null Double with 0.0 and returns any other value unchanged.
	 */
	public Double douEmp(Double dou){
		if(dou == null){
			return 0.0;
		}else{
			return dou;
		}
	}

}
