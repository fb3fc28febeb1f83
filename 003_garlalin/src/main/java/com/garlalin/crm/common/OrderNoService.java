/*
 * Hands out sequential business numbers from OrderNo counter rows, each keyed by a string and read
 * with LockMode.UPGRADE so that callers in concurrent transactions wait on the same row. Three
 * methods restart their count each calendar day, comparing the stored date with today as formatted
 * day strings, and build the number from a prefix, that day and the count. Three others count up
 * from a fixed seed. They create a missing row at the seed either way, but write later increments
 * back only when the state flag is true. One method ignores the counter rows and takes the next
 * value of a database sequence through idDao.
 */
package com.garlalin.crm.common;

import com.garlalin.crm.entity.OrderNo;
import com.garlalin.crm.exception.AppException;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.LockMode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("orderNoService")
public class OrderNoService {

    public final static String ORDER_APPLY = "01";// 库存调货申请
    public final static String ORDER_RTN = "02";// 库存调货退货
    public final static String ORDER_OUT = "03";// 库存调货出库
    public final static String ORDER_IN = "04";// 库存调货入库
    public final static String ORDER_CHECK = "05";// 库存调货审核
    public final static String ORDER_APLFINE = "06";// 库存调货处罚
    public final static String ORDER_ADJUST = "07";// 库存调整
    public final static String ORDER_INTRE = "08";// 库存调货入库反馈
    public final static String ORDER_STORAGE = "09";// 代理商库存导入

    public final static String DESIGN_CODE = "pmsj";
    public final static String DIMENSION_CODE = "swsj";  //尺寸
    public final static String PARTNER_CODE = "10001";

    /**
     * Key suffix of the daily counter in updateOrderApplyExcelNo; the row key is partnerNo + "_" +
     * this value.
     */
    public final static String ORDER_APPLY_EXCEL_NO = "order_excel_fph";//新增日常申请批量申请流水号10000


    @Autowired
    private BaseDao baseDao;
    /**
     * Second DAO, chosen by the bean name idDao, used here only for the raw sequence query in
     * saveBalanceShopNo.
     */
    @Autowired
    @Qualifier("idDao")
    private NewBaseDao idDao;

    /**
     * Returns partnerNo + type + yyMMdd + count, with the count restarting at 1 on the first call
     * of each day; null when either argument is null, and then no row is touched. For partnerNo A7
     * and type 03, the third call of a day gives A703, then the six date digits, then 03.
     */
    public String maxNo(String partnerNo, String type) {
        if (partnerNo == null || type == null) {
            return null;
        }
        // Partner and type are joined with an underscore, so each partner/type pair has its own
        // counter row.
        String id = new StringBuilder(partnerNo).append("_").append(type).toString();
        // The row stays locked until the transaction ends, so two concurrent calls take turns and
        // hand out different numbers.
        OrderNo no = baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
        // 对比当前日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        Date now = new Date();
        if (no == null) {
            // A first-ever call creates the row at count 1 dated now, so it yields count 01.
            no = new OrderNo(id, now, 1);

            baseDao.save(no);
        } else {
            // 比较日期
            Date dt = no.getDt();
            // Days are compared by their yyMMdd text, so any time on the same calendar day counts
            // as the same day; on a new day the count resets to 1 and the stored date moves to
            // now.
            if (sdf.format(now).equals(sdf.format(dt))) {
                no.setCount(no.getCount() + 1);
            } else {
                no.setCount(1);
                no.setDt(now);
            }
            baseDao.update(no);
        }
        int count = no.getCount();
        String strCount = null;
        // Only one leading zero is added: 7 becomes 07, 12 stays 12 and 123 keeps three digits.
        if (count < 10) {
            strCount = new StringBuilder("0").append(String.valueOf(count)).toString();
        } else {
            strCount = String.valueOf(count);
        }
        return new StringBuilder(partnerNo).append(type).append(sdf.format(no.getDt())).append(strCount).toString();
    }

    /**
     * Returns the next count without saving it unless state is true. When the row is new, this
     * returns 100001, where the counter starts.
     */
    public String updateNo(String id, boolean state) {
        OrderNo no = baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
        Date now = new Date();
        Integer countI = 100001;
        // A missing row is saved at the seed even when state is false, so the next call returns
        // 100002.
        if (no == null) {
            no = new OrderNo(id, now, countI);

            baseDao.save(no);
        } else {
            // With state false the stored count is left alone, so repeated calls keep returning
            // the same value: a stored 100005 gives 100006 each time until a call passes true.
            countI = no.getCount() + 1;
            if (state) {
                no.setCount(no.getCount() + 1);
                no.setDt(now);
                baseDao.update(no);
            }
        }

        String count = countI.toString();
        return count;
    }

    /**
     * Returns type followed by the counter, e.g. type X gives X10001 on the row's first call and
     * X10002 on the next. The row is keyed by PARTNER_CODE plus StringUtils.getPrefix(), so each
     * prefix counts separately.
     */
    public String updatePartnerNo(String type, boolean state) {
        String prefix = StringUtils.getPrefix();
        // The row is looked up and saved under PARTNER_CODE with the prefix appended.
        OrderNo no = baseDao.get(OrderNo.class, new StringBuilder(PARTNER_CODE).append(prefix).toString(), LockMode.UPGRADE);
        Date now = new Date();
        // PARTNER_CODE is also the seed, parsed to the number 10001.
        Integer countI = Integer.parseInt(PARTNER_CODE);
        if (no == null) {
            no = new OrderNo(new StringBuilder(PARTNER_CODE).append(prefix).toString(), now, countI);

            baseDao.save(no);
        } else {
            countI = no.getCount() + 1;
            if (state) {
                no.setCount(no.getCount() + 1);
                no.setDt(now);
                baseDao.update(no);
            }
        }

        String count = countI.toString();
        return new StringBuilder(String.valueOf(type)).append(count).toString();
    }

    /**
     * Same scheme as updateNo with its own seed: a new row starts at 200001, and later calls
     * return the stored count plus one, saved only when state is true.
     */
    public String updateShopNo(String id, boolean state) {
        OrderNo no = baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
        Date now = new Date();
        Integer countI = 200001;
        if (no == null) {
            no = new OrderNo(id, now, countI);

            baseDao.save(no);
        } else {
            countI = no.getCount() + 1;
            if (state) {
                no.setCount(no.getCount() + 1);
                no.setDt(now);
                baseDao.update(no);
            }
        }

        String count = countI.toString();
        return count;
    }

    /**
     * Returns the next cx_shop_record_s sequence value as text; each call consumes one value, and
     * no counter row is read or written.
     */
    public String saveBalanceShopNo(String id, boolean state) {
        // 调用序列生成器
        List<Map<String, Object>> list = this.idDao.findBySql(" select cx_shop_record_s.nextval as \"id\" from dual ");

        String no = StringUtils.objToStr(list.get(0).get("id"));

        // An empty id column raises AppException with a user-facing message instead of returning
        // an empty number.
        if (StringUtils.isEmpty(no)) {
            throw new AppException("门店序列生成器异常,请联系技术人员");
        }

        return no;
    }

    /**
     * 生成新增申请批量申请单号
     *
     * @param partnerNo
     * @return 格式：yyyyMMdd + 5位数流水
     */
    public String updateOrderApplyExcelNo(String partnerNo) {

        // A null partnerNo returns null without reading or creating a row.
        if (partnerNo == null) {
            return null;
        }

        String id = new StringBuilder(partnerNo).append("_").append(ORDER_APPLY_EXCEL_NO).toString();
        OrderNo no = baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
        // 对比当前日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        if (no == null) {
            // The daily count starts at 10000, so the first call of a day returns the eight date
            // digits followed by 10000, and the next returns 10001.
            no = new OrderNo(id, now, 10000);

            baseDao.save(no);
        } else {
            // 比较日期
            Date dt = no.getDt();
            if (sdf.format(now).equals(sdf.format(dt))) {
                no.setCount(no.getCount() + 1);
            } else {

                no.setCount(10000);//从10000开始
                no.setDt(now);
            }
            baseDao.update(no);
        }

        // The count is appended unpadded; it has five digits only while it stays below 100000.
        return new StringBuilder(sdf.format(no.getDt())).append(no.getCount()).toString();
    }

    /**
     * Daily counter keyed by type alone and shared by every partner. Returns type + yyyyMMdd + the
     * count padded to four digits, or null for a null type.
     */
    public String maxNoPredictConfig(String type) {
        if (type == null) {
            return null;
        }
        String id = type;
        OrderNo no = baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
        // 对比当前日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        if (no == null) {
            no = new OrderNo(id, now, 1);

            baseDao.save(no);
        } else {
            // 比较日期
            Date dt = no.getDt();
            if (sdf.format(now).equals(sdf.format(dt))) {
                no.setCount(no.getCount() + 1);
            } else {
                no.setCount(1);
                no.setDt(now);
            }
            baseDao.update(no);
        }
        int count = no.getCount();
        String strCount = null;
        // Padding gives 7 → 0007, 42 → 0042 and 512 → 0512, while 12345 keeps all five digits.
        if (count < 10) {
            strCount = new StringBuilder("000").append(String.valueOf(count)).toString();
        } else if (count < 100) {
            strCount = new StringBuilder("00").append(String.valueOf(count)).toString();
        } else if (count < 1000) {
            strCount = new StringBuilder("0").append(String.valueOf(count)).toString();
        } else {
            strCount = String.valueOf(count);
        }
        return new StringBuilder(type).append(sdf.format(no.getDt())).append(strCount).toString();
    }

}
