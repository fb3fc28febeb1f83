/*
 * Generates sequential document numbers from OrderNo rows keyed by a string id, each read with
 * LockMode.UPGRADE, which takes a pessimistic row lock, and then saved or updated through BaseDao.
 * maxNo keeps a daily counter per partner and type that restarts at 1 when the stored day differs
 * from today. updateNo and updateShopNo keep running counters that start at 100001 and 200001 and
 * only persist the increment when asked. None of the string constants is used inside this class.
 */
package com.garlalin.crm.common;

import com.garlalin.crm.entity.OrderNo;
import com.garlalin.framework.dao.BaseDao;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.hibernate.LockMode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 订单编号生成
 */
@Service("orderNoService")
public class OrderNoService {

	public static final String ORDER_APPLY = "01"; // 采购订单类别代码
	public static final String ORDER_RTN = "02"; // 退货订单类别代码
	public static final String ORDER_OUT = "03"; // 调出订单类别代码
	public static final String ORDER_IN = "04"; // 调入订单类别代码
	public static final String ORDER_CHECK = "05"; // 库存检查单号编码
	public static final String ORDER_APLFINE = "06"; // 发票申请
	public static final String ORDER_ADJUST = "07";// 库存调整
	public static final String ORDER_INTRE = "08";// 库存转移
	public static final String ORDER_STORAGE = "09";// 仓库管理

	public static final String DESIGN_CODE="pmsj";// 设计单编码
	public static final String DIMENSION_CODE="swsj";// 丈量单编码
	
	@Autowired
	private BaseDao baseDao;

	/**
	 * 获取最大订单号
	 * 
	 * @param partnerNo
	 * @param type
	 * @return 合作伙伴编号 + 类别 + yyMMdd + 当日序号
	 */
	public String maxNo(String partnerNo, String type) {
		// A null partner or type returns null and never reads or writes the table.
		if (partnerNo == null || type == null) {
			return null;
		}
		// The row key joins partner and type with an underscore, so partner "P1" with type "01"
		// uses row "P1_01".
		String id = partnerNo + "_" + type;
		OrderNo no = (OrderNo) baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Date now = new Date();
		if (no == null) {
			no = new OrderNo(id, now, 1);
			baseDao.save(no);
		} else {
			Date dt = no.getDt();
			// Days are compared as yyMMdd text. A matching day increments the count; any other day
			// resets it to 1 and stamps now, so the date appended below is always today.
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
		// Pads the count to at least two digits: 3 becomes "03" and 12 stays "12". From 100 on the
		// suffix grows to three digits.
		if (count < 10) {
			strCount = new StringBuilder("0").append(String.valueOf(count))
					.toString();
		} else {
			strCount = String.valueOf(count);
		}
		// Result is partnerNo, then type, then yyMMdd, then the padded count. For example, "P1" +
		// "01" + day + "03".
		return new StringBuilder(String.valueOf(partnerNo)).append(type)
				.append(sdf.format(no.getDt())).append(strCount).toString();
	}

	/**
	 * 调整工作单号，生成新的字符串，如果字符串不存在生成一个
	 * 
	 * @param id
	 * @param state 是否保存递增后的单号
	 * @return 递增后的单号
	 */
	public String updateNo(String id, boolean state) {
		OrderNo no = (OrderNo) baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
		Date now = new Date();
		Integer countI = 0;
		// A new row starts stored at 100001, and this call returns that stored value.
		if (no == null) {
			no = new OrderNo(id, now, 100001);
			baseDao.save(no);
			countI = no.getCount();
		} else {
			// An existing row returns its count plus one. The row is only written when state is
			// true, so repeated calls with state false keep returning the same number.
			countI = (no.getCount()) + 1;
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
	 * 调整门店信息中单号，生成新的字符串，如果字符串不存在生成一个
	 * 
	 * @param id
	 * @param state 是否保存递增后的单号
	 * @return 递增后的单号
	 */
	public String updateShopNo(String id, boolean state) {
		OrderNo no = (OrderNo) baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
		Date now = new Date();
		Integer countI = 0;
		if (no == null) {
			// Same flow as updateNo, but a new shop row starts at 200001 and that value is
			// returned.
			no = new OrderNo(id, now, 200001);
			baseDao.save(no);
			countI = no.getCount();
		} else {
			countI = (no.getCount()) + 1;
			if (state) {
				no.setCount(no.getCount() + 1);
				no.setDt(now);
				baseDao.update(no);
			}
		}
		String count = countI.toString();
		return count;
	}
}
