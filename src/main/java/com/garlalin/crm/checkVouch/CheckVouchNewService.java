/*
 * Stocktake vouchers are handled through two stores. The local database is reached through BaseDao
 * (delete, load, save-or-update with item diffing, state update). The remote stock service is
 * reached through EasRequestHelper (save, paged query, detail query). save flattens a voucher
 * header and its items into one JSON string field of a form-style request. findCheckVouchs and
 * queryCheckVouchDetail map the remote rows back into CheckVouch and CheckVouchItem objects, and
 * the detail query calls the list query first to obtain the header. readExpBalanceByExcel fills a
 * voucher's item list from a spreadsheet, collecting per-field messages through handleMsg for the
 * caller to check before saving.
 */
package com.garlalin.crm.checkVouch;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.check.CheckVouchCondition;
import com.garlalin.crm.entity.CheckVouch;
import com.garlalin.crm.entity.CheckVouchItem;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.Log;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("checkVouchNewService")
public class CheckVouchNewService {

    @Autowired
    BaseDao baseDao;

    /**
     * Delete CheckVouch and It Items
     *
     * @param id id
     * @throws Exception ex
     */
    public void del(String id) throws Exception {
        CheckVouch cv = baseDao.get(CheckVouch.class, id);
        // Only a voucher whose flag is "1" may be deleted; any other flag raises an exception
        // before anything is removed.
        if (!cv.getCheckvouchFlag().equals("1")) {
            throw new Exception("不能删除该数据");
        }
        Object[] args = {id};
        // The items are deleted before the header, and both statements reuse the same single-id
        // argument array.
        String hql = "delete CheckVouchItem where checkVouchId=?";
        baseDao.executeHQL(hql, args);

        hql = "delete CheckVouch where id=?";
        baseDao.executeHQL(hql, args);
    }

    /**
     * Get all checkVouch Items by checkVouchId
     *
     * @param id checkVouchId
     * @return List
     */
    public List<CheckVouchItem> getCheckVouchItems(String id) {
        String hql = "from CheckVouchItem where checkVouchId=?";
        Object[] args = {id};
        return baseDao.findEntity(hql, args, CheckVouchItem.class);
    }

    /**
     * The header and its items are loaded by separate queries, and the items are attached to the
     * returned header.
     */
    public CheckVouch get(String id) {
        CheckVouch obj = baseDao.get(CheckVouch.class, id);
        obj.setCheckVouchItems(getCheckVouchItems(id));
        return obj;
    }

    /**
     * 查询简单的盘点单(仅有主单)
     * @param id
     * @return
     */
    public CheckVouch getSimpleCheckVouch(String id){
        return baseDao.get(CheckVouch.class, id);
    }

    /**
     * Save or update CheckVouch and its Items
     *  @param checkVouch checkVouch
     */
    public void saveOrUpdate(CheckVouch checkVouch) {
        // For a new voucher the header is saved first. The items are then linked using the id read
        // back from the header, which relies on baseDao.save filling that id in.
        if (StringUtils.isEmpty(checkVouch.getId())) {
            baseDao.save(checkVouch);
            for (CheckVouchItem checkVouchItem : checkVouch.getCheckVouchItems()) {
                checkVouchItem.setCheckVouchId(checkVouch.getId());
            }
            baseDao.save(checkVouch.getCheckVouchItems());
        }
        else {
            // For an existing voucher the incoming items are compared by id against the stored
            // ones. For example, with stored {A,B} and incoming {B,C}, B is updated, C is appended
            // under a fresh UUID, and A is deleted.
            baseDao.update(checkVouch);
            List<CheckVouchItem> newItemsCheckVouchItem = checkVouch.getCheckVouchItems();
            List<CheckVouchItem> itemsCheckVouchItem = this.getCheckVouchItems(checkVouch.getId());

            List<CheckVouchItem> updateItemsCheckVouchItem = new ArrayList<>();
            List<CheckVouchItem> appendItemsCheckVouchItem = new ArrayList<>();
            List<CheckVouchItem> delItemsCheckVouchItem = new ArrayList<>();
            // Each incoming item either updates the matching stored entity in place (i.update(ni))
            // or is treated as new.
            for (CheckVouchItem ni : newItemsCheckVouchItem) {
                boolean isnew = true;
                for (CheckVouchItem i : itemsCheckVouchItem) {
                    // equals is called on the incoming id, so every incoming item must carry a
                    // non-null id at this point.
                    if (ni.getId().equals(i.getId())) {
                        i.update(ni);
                        isnew = false;
                        updateItemsCheckVouchItem.add(i);
                        break;
                    }
                }
                if (isnew) {
                    ni.setId(UUIDUtils.getId());
                    ni.setCheckVouchId(checkVouch.getId());
                    appendItemsCheckVouchItem.add(ni);
                }
            }

            // This second pass collects the stored items that no longer appear in the incoming
            // list.
            for (CheckVouchItem i : itemsCheckVouchItem) {
                boolean isdel = true;
                for (CheckVouchItem ni : newItemsCheckVouchItem) {
                    if (ni.getId().equals(i.getId())) {
                        isdel = false;
                        break;
                    }
                }
                if (isdel) {
                    delItemsCheckVouchItem.add(i);
                }
            }

            // Each batch call is issued only when its list is non-empty.
            if (appendItemsCheckVouchItem.size() > 0) {
                baseDao.save(appendItemsCheckVouchItem);
            }
            if (updateItemsCheckVouchItem.size() > 0) {
                baseDao.update(updateItemsCheckVouchItem);
            }
            if (delItemsCheckVouchItem.size() > 0) {
                baseDao.deleteAll(delItemsCheckVouchItem);
            }
        }
    }

    public void updateState(String id, String state) {
        // Only the state column changes; items are not touched.
        String hql = "update CheckVouch set state=? where id=?";
        Object[] args = {state, id};
        baseDao.executeHQL(hql, args);
    }

    /*** 保存盘点信息 **/
    public void save(CheckVouch checkVouch, Employee emp) {
        Map<String, String> sendData = new HashMap<>();
        // This one timestamp string, taken from the voucher date, serves as inventoryTime, as the
        // default onWayTime, and as every item's status, create and update dates.
        String currentDateStr = DateUtils.formartDate(checkVouch.getCheckVouchDate(), "yyyy-MM-dd HH:mm:ss");
        String orgId = ConfigFactory.get().get("prefix");
        // The storage comes from the cache by storageId; its id and code are copied into the
        // header and into each item.
        Storage storage = Cache.getStorages().get(checkVouch.getStorageId());
        sendData.put("organization", orgId);
        sendData.put("inventoryTime", currentDateStr);

        if (Beans.isNotEmpty(checkVouch.getOnWayTime())) {
            sendData.put("onWayTime", DateUtils.formartDate(checkVouch.getOnWayTime(), "yyyy-MM-dd HH:mm:ss"));
        }
        else {
            sendData.put("onWayTime", currentDateStr);
        }
        //jsonStr
        Map<String, Object> jsonStr = new HashMap<>();
        //headData
        Map<String, String> headData = new HashMap<>();
        jsonStr.put("headData", headData);
        headData.put("comment", checkVouch.getRemark());//注释
        headData.put("inventoryCode", checkVouch.getCheckvouchId());//盘点单号
        headData.put("warehouseId", storage.getId());
        // adjustType "1" is also the filter used by findCheckVouchs, so vouchers saved here appear
        // in that listing.
        headData.put("adjustType", "1");

        List<Map<String, Object>> itemList = new ArrayList<>();
        jsonStr.put("listData", itemList);
        for (CheckVouchItem item : checkVouch.getCheckVouchItems()) {

            Product product = Cache.getProduct(item.getProductId());
            Cache.getPartner(emp.getCurrentPartner().getId());

            Map<String, Object> itemMap = new HashMap<>();
            // The partner codes come from configuration, not from the employee's partner.
            itemMap.put("partnerCode", ConfigFactory.get().get("auto_partnerShortCode"));
            itemMap.put("partnerOtherNum", ConfigFactory.get().get("auto_partnerLongCode"));
            itemMap.put("productId", product.getId());
            itemMap.put("productCode", product.getNo());
            itemMap.put("productOtherNum", product.getEasNo());
            // BigDecimal plain notation avoids exponent form. For example, 1.0E7 is sent as
            // "10000000" rather than Double.toString's "1.0E7".
            itemMap.put("quantity", new BigDecimal(item.getRealityQuantity()).toPlainString());
            itemMap.put("warehouseId", storage.getId());
            itemMap.put("warehouseCode", storage.getStorageCode());
            itemMap.put("orgId", orgId);
            itemMap.put("brandId", product.getBrand());

            itemMap.put("statusFromTime", currentDateStr);
            itemMap.put("lastUpdateMan", emp.getId());
            itemMap.put("createMan", emp.getId());
            itemMap.put("lastUpdateDate", currentDateStr);
            itemMap.put("createDate", currentDateStr);

            itemList.add(itemMap);
        }
        sendData.put("jsonStr", JSON.toJSONString(jsonStr));
        // The request goes to the stock service's addInventoryBase endpoint; its response is not
        // inspected here.
        EasRequestHelper.getInstance().sendBodyToESB(StringUtils.getEasStock() + "inventoryApi/addInventoryBase", sendData);
    }

    /*** 数据查询 */
    public Page findCheckVouchs(CheckVouchCondition con) {

        Map<String, String> sendData = new HashMap<>();

        // The page number is passed unchanged as fromRow, and the page size is
        // Constant.DEFAULT_ROWS.
        sendData.put("fromRow", con.getPageno().toString());
        sendData.put("maxRows", String.valueOf(Constant.DEFAULT_ROWS));
        sendData.put("organization", ConfigFactory.get().get("prefix"));
        sendData.put("adjustType", "1");
        if (StringUtils.isNotEmpty(con.getCheckvouchId())) {
            sendData.put("inventoryCode", con.getCheckvouchId());
        }
        Map<String, Object> result = EasRequestHelper.getInstance().sendBodyToESB(StringUtils.getEasStock() + "inventoryApi/queryInventoryBase", sendData);
        // The list response nests its rows under returnObject.resultQuery, and the total row count
        // under returnObject.count.
        Map<String, Object> returnObject = (Map<String, Object>) result.get("returnObject");
        List<Map<String, String>> list = (List<Map<String, String>>) returnObject.get("resultQuery");
        List<CheckVouch> checkVouchList = new ArrayList<>();
        for (Map<String, String> map : list) {
            CheckVouch checkVouch = new CheckVouch();
            checkVouch.setRemark(map.get("comment"));
            checkVouch.setCreateDt(DateUtils.autoFormatDate(map.get("inventoryDate"), null));
            checkVouch.setStorageId(map.get("warehouseId"));
            // String.valueOf copes with an id that is not a String at runtime, despite the
            // declared map type.
            checkVouch.setId(String.valueOf(map.get("id")));
            checkVouch.setCheckvouchId(map.get("inventoryCode"));
            if (Beans.isNotEmpty(map.get("onWayDate"))) {
                checkVouch.setOnWayTime(DateUtils.autoFormatDate(map.get("onWayDate"), null));
            }
            checkVouchList.add(checkVouch);
        }
        // count is the remote total across all pages; Page uses it together with the page number
        // and size.
        int count = Integer.valueOf(returnObject.get("count").toString());
        Page page = new Page(checkVouchList, con.getPageno(), Constant.DEFAULT_ROWS, count);
        return page;
    }

    /**
     * 查询盘点单明细
     *
     * @param checkvouchId
     * @return
     */
    public CheckVouch queryCheckVouchDetail(String checkvouchId) {
        CheckVouch checkVouch;
        // 查询盘点单
        CheckVouchCondition con = new CheckVouchCondition();
        con.setCheckvouchId(checkvouchId);
        // The header is taken from the first row of the list query filtered by this voucher code.
        List checkVouchs = this.findCheckVouchs(con).getList();
        if (checkVouchs.size() == 0) {
            throw new AppException("0010", "无法找到对应的盘点单!");
        }
        checkVouch = (CheckVouch) checkVouchs.get(0);


        // 查询盘点单明细
        Map<String, String> sendData = new HashMap<>();
        sendData.put("organization", ConfigFactory.get().get("prefix"));
        sendData.put("inventoryCode", checkvouchId);
        // fromRow comes from the fresh condition's default page number. maxRows is
        // Integer.MAX_VALUE so that all lines arrive in one call.
        sendData.put("fromRow", con.getPageno().toString());
        sendData.put("maxRows", String.valueOf(Integer.MAX_VALUE));
        // This endpoint goes through sendBodyToESBResult, whose map holds resultQuery directly,
        // without the returnObject wrapper of the list query.
        Map<String, Object> result = (Map<String, Object>) EasRequestHelper.getInstance().sendBodyToESBResult(StringUtils.getEasStock() + "inventoryApi/queryInventoryBaseDetail", sendData);
        List<Map<String, String>> items = (List<Map<String, String>>) result.get("resultQuery");
        List<CheckVouchItem> checkVouchItems = new ArrayList<>();
        for (Map<String, String> map : items) {
            CheckVouchItem item = new CheckVouchItem();
            // Products are matched by code. An unknown code leaves the product id and name unset,
            // but the quantity is still kept.
            Product product = Cache.getProductByNo(map.get("productCode"));
            if (Beans.isNotEmpty(product)) {
                item.setProductId(product.getId());
                item.setProductName(product.getName());
            }
            item.setRealityQuantity(Double.parseDouble(map.get("quantity")));
            checkVouchItems.add(item);
        }
        checkVouch.setCheckVouchItems(checkVouchItems);


        return checkVouch;
    }

    /***
     * 根据文件读取盘点数据下信息
     * @param filePath
     * @param me
     * @param checkVouch
     * @return 错误信息
     */
    public List<AdjustStockUtil> readExpBalanceByExcel(String filePath, Employee me, CheckVouch checkVouch) {
        List<AdjustStockUtil> megs = new ArrayList<>();
        List<Map> datas = null;
        // The first two spreadsheet columns are read under the keys productCode and
        // realityQuantity.
        String[] headers = {"productCode", "realityQuantity"};
        try {
            datas = Excels.readExcel(filePath, new FileInputStream(filePath), headers);

        } catch (FileNotFoundException e) {
            Log.error("upload error", e);

        }

        List<CheckVouchItem> checkVouchItems = checkVouch.getCheckVouchItems();


        int line = 2;
        for (Map<String, String> data : datas) {
            CheckVouchItem checkVouchItem = new CheckVouchItem();

            // The product lookup runs only when the code passes validation; a code that is not
            // found adds its own message.
            if (handleMsg(line,
                "产品编号",
                ValidataUtils.validataString(data.get("productCode")),
                megs)) {
                Product product = Cache.getProductByNo(data.get("productCode"));
                if (Beans.isEmpty(product)) {
                    handleMsg(line, "产品编号", "没有找到对应的产品", megs);
                }
                else {
                    checkVouchItem.setProductId(product.getId());
                }
            }

            // The quantity is parsed only when the double validator returns no message.
            if (handleMsg(line,
                "盘点数量",
                ValidataUtils.validataDouble(data.get("realityQuantity")),
                megs)) {

                checkVouchItem.setRealityQuantity(Double.valueOf(data.get("realityQuantity")));

            }
            // Each row is appended even if a field failed, so the list can hold incomplete items.
            // The controller refuses to save whenever any message was returned.
            checkVouchItems.add(checkVouchItem);
            line++;
        }

        return megs;
    }

    /**
     * 组装导入信息
     *
     * @param line      line
     * @param fieldName 字段名称
     * @param msg       错误信息
     * @param megs      返回的错误信息
     * @return 无错误信息时为 true
     */
    private boolean handleMsg(int line,
                              String fieldName,
                              String msg,
                              List<AdjustStockUtil> megs) {
        // A non-empty message becomes text such as "Excel中第3行:(盘点数量)" followed by the message, and
        // false is returned. True means the field passed and the caller may use it.
        if (StringUtils.isNotEmpty(msg)) {
            String result = "Excel中第" + line + "行:" + "(" + fieldName + ")" + msg;
            megs.add(new AdjustStockUtil(result));
            return false;
        }
        return true;
    }
}
