/*
 * Manages yearly target records (TargetData) that hold one amount per month, m1 to m12, through
 * BaseDao: single lookups, paged and unpaged listings limited to the caller's regions, saves,
 * updates, deletions, checking of spreadsheet rows, and export to an .xls file. Every query here
 * that reads TargetData only matches rows whose userId is null. Deleting a record also passes the
 * loaded entity to TargetDataeService.delete, and the batch update in update(list, year, me, map)
 * first hands the whole list to TargetDataeService.add. validate turns spreadsheet rows into
 * TargetData objects in a list the caller supplies and returns messages for the rows that failed.
 */
package com.garlalin.crm.targetdata;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.targetdatae.TargetDataeService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ProductCategory;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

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

@Service ( "targetDataService" )
public class TargetDataService {
    // Runs every query, insert, update and delete in this service.
    @Autowired
    BaseDao baseDao;

    // Supplies the region list that getPage and the unpaged getList build their region filter
    // from.
    @Autowired
    PersonnelService personnelService;
    @Autowired
    TargetDataeService targetDataeService;

    public TargetData get(String id) {
        return baseDao.get(TargetData.class, id);

    }

    // Returns the entries for one supplier and one year, leaving out rows that have a userId.
    public List<TargetData> getList(String supplierId, Long year) {
        StringBuffer hql = new StringBuffer();
        hql.append(" from TargetData o where o.supplierId = ? and o.year = ? and o.userId is null ");
        return baseDao.findEntity(hql.toString(), new Object[] { supplierId, year }, TargetData.class);
    }

    // Finds the first entry matching type, year and customer. A blank productType or
    // productSubType matches a null column rather than dropping that filter. For example,
    // productType "" and productSubType "A" give "productType is null and productSubType = ?" with
    // args [type, year, applyerId, "A"].
    public TargetData findTargetData(String type, Long year, String applyerId, String productType, String productSubType) {
        StringBuffer hql = new StringBuffer("from TargetData where type = ? and year = ? and applyerId = ? and userId is null ");
        List<Object> args = new ArrayList<Object>();
        args.add(type);
        args.add(year);
        args.add(applyerId);
        if (StringUtils.isNotEmpty(productType)) {
            hql.append(" and productType = ? ");
            args.add(productType);
        } else {
            hql.append(" and productType is null ");
        }
        if (StringUtils.isNotEmpty(productSubType)) {
            hql.append(" and productSubType = ? ");
            args.add(productSubType);
        } else {
            hql.append(" and productSubType is null ");
        }

        return baseDao.findFirstEntity(hql.toString(), args.toArray(), TargetData.class);
    }

    public void save(TargetData obj) {
        baseDao.save(obj);
    }

    // Joins each entry to its Customer by applyerId. It keeps only customers whose big area code
    // or area code appears in the region list that personnelService returns for the condition's
    // user. That list text is pasted into both in-clauses. Each optional filter adds its
    // placeholder and its argument together, so the args stay in step with the question marks.
    // Results are sorted by year, newest first, with Constant.DEFAULT_ROWS rows per page.
    public Page getPage(String orgid, int pageno, TargetDataCondition condition) {
        String sb = personnelService.getFRegionsByUserId(condition.getUserId());
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        hql.append("select o from TargetData o,Customer c where o.supplierId = ? and o.userId is null ");
        args.add(condition.getPartnerId());
        hql.append(" and o.applyerId = c.applyerId ");
        hql.append(" and (c.bigAreaCode in ( ");
        hql.append(sb);
        hql.append(") or c.areaCode in ( ");
        hql.append(sb);
        hql.append(" ))");

        if (StringUtils.isNotNull(condition.getYear())) {
            hql.append(" and o.year = ? ");
            args.add(condition.getYear());
        }
        if (StringUtils.isNotEmpty(condition.getApplyerId())) {
            hql.append(" and o.applyerId = ? ");
            args.add(condition.getApplyerId());
        }
        if (StringUtils.isNotEmpty(condition.getType())) {
            hql.append(" and o.type = ? ");
            args.add(condition.getType());
        }
        if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(condition.getAreaCode())) {
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        hql.append(" order by o.year desc");
        return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
    }

    /**
     * 按条件查询全部目标数据（不分页）
     */
    public List<TargetData> getList(String orgid, TargetDataCondition condition) {
        // Builds the same query as getPage but returns every match without paging, so a filter
        // changed in one method needs the same change in the other.
        String sb = personnelService.getFRegionsByUserId(condition.getUserId());
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        hql.append("select o from TargetData o,Customer c where o.supplierId = ? and o.userId is null ");
        args.add(condition.getPartnerId());
        hql.append(" and o.applyerId = c.applyerId ");
        hql.append(" and (c.bigAreaCode in ( ");
        hql.append(sb);
        hql.append(") or c.areaCode in ( ");
        hql.append(sb);
        hql.append(" ))");

        if (StringUtils.isNotNull(condition.getYear())) {
            hql.append(" and o.year = ? ");
            args.add(condition.getYear());
        }
        if (StringUtils.isNotEmpty(condition.getApplyerId())) {
            hql.append(" and o.applyerId = ? ");
            args.add(condition.getApplyerId());
        }
        if (StringUtils.isNotEmpty(condition.getType())) {
            hql.append(" and o.type = ? ");
            args.add(condition.getType());
        }
        if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(condition.getAreaCode())) {
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        hql.append(" order by o.year desc");
        return baseDao.findEntity(hql.toString(), args.toArray(), TargetData.class);
    }

    public void update(TargetData obj) {
        baseDao.update(obj);
    }

    // Runs the given HQL string exactly as passed.
    public void update(String hql) {
        baseDao.executeHQL(hql);
    }

    // Loads the entity before deleting the row so the loaded object can still be passed to
    // targetDataeService.delete afterwards.
    public void delete(String id) {
        TargetData targetData = baseDao.get(TargetData.class, id);
        baseDao.deleteById(TargetData.class, id);
        targetDataeService.delete(targetData);

    }

    //参数map key: 目标类型，年份，客户Id，产品线, 产品子线    value：目标
    public void update(List<TargetData> list, Long year, Employee me, Map<String, TargetData> map) {
        // The map keys must use the same format as s1 below, or every row is treated as new and
        // inserted.
        TargetData t1 = null;
        TargetData t2 = null;
        // The whole list goes to targetDataeService.add before any row is inserted or updated.
        targetDataeService.add(list, me);
        for (int k = 0; k < list.size(); k++) {
            String updateHql = "";
            t1 = list.get(k);
            // The key joins type, year, customer id, product line and sub-line. A null product
            // field turns into the text "null" through string joining. For example, type "1", year
            // 2020, customer "C9" and null product fields give "12020C9nullnull".
            String s1 = t1.getType() + t1.getYear().toString() + t1.getApplyerId() + (t1.getProductType() == "" ? "null" : t1.getProductType())
                    + (t1.getProductSubType() == "" ? "null" : t1.getProductSubType());
            // With no existing entry for the key the row is inserted. Otherwise only the months
            // that changed are written, as a native SQL update, and nothing runs when none
            // changed.
            if (map.get(s1) == null) {
                baseDao.save(t1);

            } else {
                t2 = map.get(s1);
                updateHql += addHql(t1, t2);
                if (!updateHql.equals("")) {
                    baseDao.executeSQL(updateHql);
                }
            }

        }

    }

    // Compares m1 to m12 of the new record t1 with the stored t2 using Double.compare. Each month
    // that differs adds "mN = 'value'," with t1's value, and the statement targets t2's id in
    // CX_TARGET_DATA. For example, if only m3 differs (5.0 against 4.0), the result is "update
    // CX_TARGET_DATA set  m3 = '5.0' where row_id = '<t2 id>'". If no month differs it returns "".
    private String addHql(TargetData t1, TargetData t2) {
        StringBuffer hql = new StringBuffer("");
        String hql2 = "";
        boolean flag = false;

        if (Double.compare(t1.getM1(), t2.getM1()) != 0) {
            hql.append(" m1 = '").append(String.valueOf(t1.getM1())).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM2(), t2.getM2()) != 0) {
            hql.append(" m2 = '").append(t1.getM2()).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM3(), t2.getM3()) != 0) {
            hql.append(" m3 = '").append(t1.getM3()).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM4(), t2.getM4()) != 0) {
            hql.append(" m4 = '").append(t1.getM4()).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM5(), t2.getM5()) != 0) {
            hql.append(" m5 = '").append(t1.getM5()).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM6(), t2.getM6()) != 0) {
            hql.append(" m6 = '").append(t1.getM6()).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM7(), t2.getM7()) != 0) {
            hql.append(" m7 = '").append(t1.getM7()).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM8(), t2.getM8()) != 0) {
            hql.append(" m8 = '").append(t1.getM8()).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM9(), t2.getM9()) != 0) {
            hql.append(" m9 = '").append(t1.getM9()).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM10(), t2.getM10()) != 0) {
            hql.append(" m10 = '").append(t1.getM10()).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM11(), t2.getM11()) != 0) {
            hql.append(" m11 = '").append(t1.getM11()).append("',");
            flag = true;
        }
        if (Double.compare(t1.getM12(), t2.getM12()) != 0) {
            hql.append(" m12 = '").append(t1.getM12()).append("',");
            flag = true;
        }

        if (flag) {
            hql2 = "update CX_TARGET_DATA set ";
            // Drops the trailing comma left by the last changed month.
            hql2 += hql.toString().substring(0, hql.toString().length() - 1);
            hql2 = hql2 + " where row_id = '" + t2.getId() + "'";
        }
        return hql2;
    }

    // delIds is a comma-separated list of ids to delete, and empty pieces are skipped, so "a,,b,"
    // deletes a and b. Deletions run first, then each submitted record is saved or updated. Any
    // exception is printed and rethrown wrapped in a RuntimeException.
    public void update(List<TargetData> targetDatas, String delIds, Employee me) {

        try {
            String[] ids = delIds.split(",");
            for (String id : ids) {
                if (!StringUtils.isEmpty(id)) {
                    Object[] args = { id };
                    // Loads the entity before the HQL delete so the old object can still go to
                    // targetDataeService.delete.
                    TargetData targetData = get(id);
                    baseDao.executeHQL("delete TargetData where id= ?", args);
                    targetDataeService.delete(targetData);
                }
            }

            for (TargetData targetData : targetDatas) {
                // Stamps the record from the employee. The supplier is always the employee's
                // current partner, and the channel is the parent of the cached region for the
                // record's bigareaId.
                targetData.fillInitData(me);
                targetData.setSupplierId(me.getCurrentPartner().getId());
                targetData.setChannelId(Cache.getRegions(targetData.getBigareaId()).getParentId());
                // A blank id means a new record to insert; any other id updates the existing row.
                if (StringUtils.isEmpty(targetData.getId())) {
                    baseDao.save(targetData);
                } else {
                    baseDao.update(targetData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * 客户信息map，key：客户助记码，value：客户Id
     */
    private Map<String, String> getCustomerMap(String parentId) {
        // Keys the map by customer code (applyerCode). If two customers of the supplier share a
        // code, the one read later wins.
        Map<String, String> map = new HashMap<String, String>();
        StringBuffer sb = new StringBuffer();
        sb.append("from Customer where supplierId = ? ");
        Object[] args = { parentId };
        List<Customer> list = baseDao.findEntity(sb.toString(), args, Customer.class);
        for (Customer customer : list) {
            map.put(customer.getApplyerCode(), customer.getApplyerId());
        }
        return map;
    }

    // Checks each spreadsheet row and builds one TargetData per row into list, adding failed rows
    // to the list as well. It returns messages for invalid cells and for rows whose type, year,
    // customer and product fields repeat. Errors in a row are joined into one message, prefixed
    // with the label of the column at fault.
    public List<AdjustStockUtil> validate(Long year, List<List<Object>> readExcelList, Employee emp, List<TargetData> list) {
        List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
        Map<String, String> customerMap = getCustomerMap(emp.getCurrentPartner().getId());
        // itemsMap maps each dictionary val to its name, and the type stored on a record is that
        // name. The unit is "个" for the item named WEB_TARGET and "万元" for all other items.
        // UnitMap maps a unit back to a name, so its only keys are those two units.
        List<DictionaryItem> items = Cache.getItems("TCBJ_PACT_TARGET_TYPE");
        Map<String, String> itemsMap = new HashMap<String, String>();
        Map<String, String> itemsUnitMap = new HashMap<String, String>();
        Map<String, String> UnitMap = new HashMap<String, String>();
        for (DictionaryItem dictionaryItem : items) {
            itemsMap.put(dictionaryItem.getVal(), dictionaryItem.getName());
            if ("WEB_TARGET".equals(dictionaryItem.getName())) {
                itemsUnitMap.put(dictionaryItem.getVal(), "个");
                UnitMap.put("个", dictionaryItem.getName());
            } else {
                itemsUnitMap.put(dictionaryItem.getVal(), "万元");
                UnitMap.put("万元", dictionaryItem.getName());
            }
        }
        List<ProductCategory> pcs = baseDao.findEntity("from ProductCategory", ProductCategory.class);
        Map<String, String> pcsMap = new HashMap<String, String>();
        for (ProductCategory productCategory : pcs) {
            pcsMap.put(productCategory.getName(), productCategory.getId());
        }

        for (int j = 0; j < readExcelList.size(); j++) {
            List<Object> data = readExcelList.get(j);
            String result = null;
            String message = null;
            TargetData targetData = new TargetData();
            // Columns are read by position: 0 is the type, 1 only triggers setting the year from
            // the parameter, 2 is the customer code, 4 to 15 are January to December, and 16 is
            // the unit. Column 3 and any later columns are ignored.
            for (int i = 0; i < data.size(); i++) {
                switch (i) {
                case 0:
                    message = ValidataUtils.validataMap(data.get(i), itemsMap);
                    if (message != null) {

                        result = (result == null ? "" : result) + " 目标类型 ：" + message;
                    } else {
                        // The trimmed cell is the dictionary val, and the record stores that val's
                        // name.
                        targetData.setType(itemsMap.get(data.get(i).toString().trim()));
                    }
                    break;
                case 1:
                    targetData.setYear(year);
                    break;
                case 2:
                    message = ValidataUtils.validataMap(data.get(i), customerMap);
                    if (message != null) {

                        result = (result == null ? "" : result) + " 客户助记码 ：" + message;
                    } else {
                        targetData.setApplyerId(customerMap.get(data.get(i).toString().trim()));
                    }
                    break;
                case 4:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 1月 ：" + message;
                    } else {
                        targetData.setM1(toDouble(data.get(i)));
                    }
                    break;
                case 5:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 2月 ：" + message;
                    } else {
                        targetData.setM2(toDouble(data.get(i)));
                    }
                    break;
                case 6:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 3月 ：" + message;
                    } else {
                        targetData.setM3(toDouble(data.get(i)));
                    }
                    break;
                case 7:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 4月 ：" + message;
                    } else {
                        targetData.setM4(toDouble(data.get(i)));
                    }
                    break;
                case 8:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 5月 ：" + message;
                    } else {
                        targetData.setM5(toDouble(data.get(i)));
                    }
                    break;
                case 9:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 6月 ：" + message;
                    } else {
                        targetData.setM6(toDouble(data.get(i)));
                    }
                    break;
                case 10:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 7月 ：" + message;
                    } else {
                        targetData.setM7(toDouble(data.get(i)));
                    }
                    break;
                case 11:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 8月 ：" + message;
                    } else {
                        targetData.setM8(toDouble(data.get(i)));
                    }
                    break;
                case 12:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 9月 ：" + message;
                    } else {
                        targetData.setM9(toDouble(data.get(i)));
                    }
                    break;
                case 13:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 10月 ：" + message;
                    } else {
                        targetData.setM10(toDouble(data.get(i)));
                    }
                    break;
                case 14:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 11月 ：" + message;
                    } else {
                        targetData.setM11(toDouble(data.get(i)));
                    }
                    break;
                case 15:
                    message = ValidataUtils.validataDouble(data.get(i));
                    if (message != null) {

                        result = (result == null ? "" : result) + " 12月 ：" + message;
                    } else {
                        targetData.setM12(toDouble(data.get(i)));
                    }
                    break;
                case 16:
                    message = ValidataUtils.validataMap(data.get(i), UnitMap);
                    if (message != null) {

                        result = (result == null ? "" : result) + " 单位 ：" + message;
                    } else {
                        String unit = (String) data.get(i);
                        // The unit must match the unit for the type in column 0. For example, a
                        // type whose name is WEB_TARGET expects "个", so "万元" adds the mismatch
                        // message.
                        if (!unit.equals(itemsUnitMap.get(String.valueOf(data.get(0)).trim()))) {
                            result = (result == null ? "" : result) + "数据中单位与目标类型不符合";
                        }
                    }
                    break;
                }

            }
            if (result != null) {
                // The row number is j+2, because data row 0 is the second spreadsheet row, after
                // the header.
                msglist.add(new AdjustStockUtil("第" + (j + 2) + "行:" + result));
            }
            // The customer is looked up in the cache under "partnerId-applyerId". Only when it is
            // found are the channel, big area and area filled in.
            Customer customer = Cache.getCustomer(emp.getCurrentPartner().getId() + "-" + targetData.getApplyerId());
            if (customer != null) {
                targetData.setChannelId(Cache.getRegions(customer.getBigAreaCode()).getParentId());
                targetData.setBigareaId(customer.getBigAreaCode());
                targetData.setAreaId(customer.getAreaCode());
            }
            targetData.setSupplierId(emp.getCurrentPartner().getId());
            list.add(targetData);
        }

        TargetData t1 = null;
        TargetData t2 = null;
        String s1 = null;
        String s2 = null;
        // Compares every pair in list, including entries that were already in it before this call,
        // using the same field key as update but with "0" for a null year. These messages give
        // list positions counted from 1, not spreadsheet row numbers.
        for (int k = 0; k < list.size(); k++) {

            t1 = list.get(k);
            s1 = t1.getType() + (t1.getYear() == null ? "0" : t1.getYear().toString()) + t1.getApplyerId() + t1.getProductType() + t1.getProductSubType();

            for (int k2 = k + 1; k2 < list.size(); k2++) {
                t2 = list.get(k2);
                s2 = t2.getType() + (t2.getYear() == null ? "0" : t2.getYear().toString()) + t2.getApplyerId() + t2.getProductType() + t2.getProductSubType();
                if (s1.equals(s2)) {
                    msglist.add(new AdjustStockUtil("第" + (k + 1) + "和" + (k2 + 1) + "行数据重复"));
                }
            }
        }
        return msglist;
    }

    // A blank or whitespace-only value becomes 0; otherwise the trimmed text is parsed, so " 12.5
    // " gives 12.5. Text that is not a number makes Double.parseDouble throw
    // NumberFormatException.
    private Double toDouble(Object object) {
        return Double.parseDouble(String.valueOf(object).trim() == null || "".equals(String.valueOf(object).trim()) ? "0" : String.valueOf(object).trim());
    }

    // Writes a header row with 16 columns, then one row per record starting at row 1, with every
    // cell written as a string. The workbook is saved as path + "\" + name, and ExcelUtil.download
    // sends that same file to the response. Exceptions are printed, and the method returns true in
    // every case.
    public boolean excels(List<TargetData> list, String path, String name, HttpServletResponse response) {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet(name);
        Row row = sheet.createRow((int) 0);

        String names[] = { "目标类型", "年份", "客户助记码", "客户名称", "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
        for (int i = 0; i < names.length; i++) {

            row.createCell(i).setCellValue(names[i]);
        }
        for (int i = 0; i < list.size(); i++) {
            row = sheet.createRow(i + 1);
            TargetData stu = list.get(i);

            String vals[] = { stu.getTypeName(), String.valueOf(stu.getYear()), stu.getApplyerCode(), stu.getApplyerName(), vaildataNull(stu.getM1()),
                    vaildataNull(stu.getM2()), vaildataNull(stu.getM3()), vaildataNull(stu.getM4()), vaildataNull(stu.getM5()), vaildataNull(stu.getM6()),
                    vaildataNull(stu.getM7()), vaildataNull(stu.getM8()), vaildataNull(stu.getM9()), vaildataNull(stu.getM10()), vaildataNull(stu.getM11()),
                    vaildataNull(stu.getM12()) };
            for (int j = 0; j < vals.length; j++) {
                row.createCell(j).setCellValue(vals[j]);
            }

        }
        try {
            FileOutputStream fout = new FileOutputStream(path + "\\" + name);
            wb.write(fout);
            fout.close();
            ExcelUtil.download(path + "\\" + name, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // A null month amount is exported as "0"; any other value uses String.valueOf, so 3.0 becomes
    // "3.0".
    private String vaildataNull(Double db) {
        if (db == null) {
            return "0";
        }
        return String.valueOf(db);
    }

}
