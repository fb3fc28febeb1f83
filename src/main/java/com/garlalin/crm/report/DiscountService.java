/*
 * Builds per-partner discount summaries with native SQL through BaseDao.findBySql. Each method
 * binds the partner id, lets the database group and sum the balance columns, then maps each
 * returned Object[] row by column position onto a new entity, so the select list and the index
 * reads must change together. The two rebate queries also keep only rows whose date window
 * contains the current time.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.entity.FreeBalance;
import com.garlalin.crm.entity.GiftBalance;
import com.garlalin.crm.entity.GiftIntRebatemg;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DiscountService {
	
	@Autowired
	BaseDao baseDao;
	
	/**
	 * One GiftBalance per gift type of the applyer with total and used counts; rows (type A, 5
	 * all, 2 used) and (type A, 3, 1) become one row holding 8 and 3.
	 */
	public List<GiftBalance> getIntGiftById(String id){
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sql.append("select cx.APPLYER_ID,sum(cx.ALL_COUNT),cx.GIFT_TYPE,sum(cx.USE_COUNT) ");
		sql.append(" from CX_GIFTBALANCE cx  where cx.APPLYER_ID = ? ");
		args.add(id);
		sql.append(" group by cx.APPLYER_ID,cx.GIFT_TYPE");
		List<Object[]> giftList = baseDao.findBySql(sql.toString(), args.toArray());
		List<GiftBalance> voList = new ArrayList<GiftBalance>();
		for (Object obj : giftList) {
			GiftBalance vo = new GiftBalance();
			Object[] tempObj = new Object[10];
			tempObj = (Object[]) obj;
			vo.setApplyerId((String)tempObj[0]);
			// Sums are read as BigDecimal and converted to double, so each summed column must
			// yield a non-null sum for every group.
			vo.setAllCount(((BigDecimal)tempObj[1]).doubleValue());
			vo.setGiftType((String)tempObj[2]);
			vo.setUseCount(((BigDecimal)tempObj[3]).doubleValue());
			voList.add(vo);
		}
		return voList;
	}
	
	/**
	 * Same per-type grouping as the gift query, with count and amount totals split into initial,
	 * extended and used.
	 */
	public List<FreeBalance> getIntFreeById(String id){
		
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sql.append("select cx.APPLYER_ID,cx.GIFT_TYPE,sum(cx.INIT_COUNT),sum(cx.EXTEND_COUNT),sum(USE_COUNT), ");
		sql.append(" sum(cx.INIT_AMOUNT),sum(cx.EXTEND_AMOUNT),sum(cx.USE_AMOUNT) ");
		sql.append(" from CX_FREE_BALANCE cx  where cx.APPLYER_ID = ? ");
		args.add(id);
		sql.append(" group by cx.APPLYER_ID,cx.GIFT_TYPE");
		List<Object[]> giftList = baseDao.findBySql(sql.toString(), args.toArray());
		List<FreeBalance> voList = new ArrayList<FreeBalance>();
		for (Object obj : giftList) {
			FreeBalance vo = new FreeBalance();
			Object[] tempObj = new Object[10];
			tempObj = (Object[]) obj;
			vo.setApplyerId((String)tempObj[0]);
			vo.setGiftType((String)tempObj[1]);
			vo.setInitCount(((BigDecimal)tempObj[2]).doubleValue());
			vo.setExtendCount(((BigDecimal)tempObj[3]).doubleValue());
			vo.setUseCount(((BigDecimal)tempObj[4]).doubleValue());
			vo.setInitAmount(((BigDecimal)tempObj[5]).doubleValue());
			vo.setExtendAmount(((BigDecimal)tempObj[6]).doubleValue());
			vo.setUseAmount(((BigDecimal)tempObj[7]).doubleValue());
			voList.add(vo);
		}
		return voList;
	}
	
	public List<IntRebatemg> getIntTemgById(String id){
		StringBuffer sql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sql.append("select sum(cx.REBATE_MONEY),sum(cx.WITHHELD_MONEY),cx.DEALER_ID,cx.MONEY_TYPE,cx.PRODUCT_TYPE ");
		sql.append(" from CX_INT_REBATEMG cx where cx.DEALER_ID=? ");
		args.add(id);
		// Argument order must match the placeholders: dealer id, now, end-time fallback, now. A
		// row with no END_DATE is compared using DateUtils.getEndTime() in its place; a row that
		// started last month and ended yesterday is dropped.
		sql.append(" and cx.START_DATE <= ? and nvl(cx.END_DATE,?) >= ? ");
		args.add(new Date());
		args.add(DateUtils.getEndTime());
		args.add(new Date());
		sql.append(" group by cx.DEALER_ID,cx.MONEY_TYPE,cx.PRODUCT_TYPE ");
		List<Object[]> list = baseDao.findBySql(sql.toString(), args.toArray());
		List<IntRebatemg> voList = new ArrayList<IntRebatemg>();
		for (Object obj : list) {
			IntRebatemg vo = new IntRebatemg();
			Object[] tempObj = new Object[10];
			tempObj = (Object[]) obj;
			vo.setRebateMoney(((BigDecimal)tempObj[0]).doubleValue());
			vo.setWithheldMoney(((BigDecimal)tempObj[1]).doubleValue());
			// The dealer id is stored in the applyerId field.
			vo.setApplyerId((String)tempObj[2]);
			vo.setMoneyType((String)tempObj[3]);
			vo.setProducttype((String)tempObj[4]);
			voList.add(vo);
		}
		return voList;
	}
	
	public List<GiftIntRebatemg> getIntAreaById(String id){
		
		StringBuffer sql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sql.append("select sum(cx.REBATE_MONEY),sum(cx.WITHHELD_MONEY),cx.START_DATE,cx.END_DATE ");
		sql.append(" from CX_GIF_REBATEMG cx where cx.DEALER_ID=? ");
		args.add(id);
		sql.append(" and cx.START_DATE <= ? and nvl(cx.END_DATE,?) >= ? ");
		args.add(new Date());
		args.add(DateUtils.getEndTime());
		args.add(new Date());
		// Grouping includes GIFT_REGION_INTREBATEMG_ID, so rows with different such ids stay
		// separate even when their dates match.
		sql.append(" group by cx.GIFT_REGION_INTREBATEMG_ID,cx.DEALER_ID,cx.START_DATE,cx.END_DATE ");
		List<Object[]> list = baseDao.findBySql(sql.toString(), args.toArray());
		List<GiftIntRebatemg> voList = new ArrayList<GiftIntRebatemg>();
		for (Object obj : list) {
			GiftIntRebatemg vo = new GiftIntRebatemg();
			Object[] tempObj = new Object[10];
			tempObj = (Object[]) obj;
			vo.setRebateMoney(((BigDecimal)tempObj[0]).doubleValue());
			vo.setWithheldMoney(((BigDecimal)tempObj[1]).doubleValue());
			// START_DATE is stored as the created date.
			vo.setCreated((Date)tempObj[2]);
			vo.setEndDate((Date)tempObj[3]);
			voList.add(vo);
		}
		return voList;
	}
	
	
}
