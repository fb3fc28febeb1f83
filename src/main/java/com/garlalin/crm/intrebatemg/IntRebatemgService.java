/*
 * Reads and maintains rebate balance rows (IntRebatemg) and their usage logs (IntRebate). getlist
 * selects the rows of one supplier and applyer that are active on a date. It drives both the
 * percentage-based getDiscount and use, which withholds money row by row and logs each draw with
 * state 1; unuse reverses those logs. saveIntRebate applies manual increases (state 3) and
 * decreases (state 4) to a row's withheld money. getList and getOrgList serve paged and
 * per-supplier listings, and delete ends a row rather than removing it.
 */
package com.garlalin.crm.intrebatemg;

import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.IntRebate;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Arith;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("intrebatemgService")
public class IntRebatemgService {
	@Autowired BaseDao baseDao;
	@Autowired
	private PersonnelService personnelService;

	public IntRebatemg get(String id) {
		return baseDao.get(IntRebatemg.class, id);
	}

	public void save(IntRebatemg obj) {
		baseDao.save(obj);
	}

	/**
	 * Lists rows whose customer belongs to the condition's supplier and to one of the user's
	 * regions, newest first, paged by Constant.DEFAULT_ROWS. The region string from
	 * PersonnelService is spliced into both IN clauses as it stands, so it must already be a valid
	 * value list.
	 */
	public Page getList(int pageno,IntRebatemgCondition condition) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String sb = personnelService.getFRegionsByUserId(condition
				.getUserId());
		HQL.append(" from IntRebatemg o,Customer c where 1=1 ");
		
		// The supplier id is bound here for the customer join and, when non-empty, bound again
		// below for the rebate row itself.
		HQL.append(" and c.supplierId = ? and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
		args.add(condition.getSupplierId());
		HQL.append(" and (c.bigAreaCode in ( ");
		HQL.append(sb);
		HQL.append(") or c.areaCode in ( ");
		HQL.append(sb);
		HQL.append(" ))");
		
		// A state of null or '1' counts as active, the same rule getlist applies.
		HQL.append("  and (state is null or state = '1')");
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {	//申请人
			HQL.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {	//供货商
			HQL.append(" and o.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		if (StringUtils.isNotEmpty(condition.getRebateNo())) {	//申请单号
			HQL.append(" and o.rebateNo like ? ");
			args.add("%" + condition.getRebateNo() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getProducttype())) {	//返利种类
			HQL.append(" and o.producttype = ? ");
			args.add(condition.getProducttype());
		}
		if (StringUtils.isNotEmpty(condition.getMoneyType())) {	//返利类型
			HQL.append(" and o.moneyType = ? ");
			args.add(condition.getMoneyType());
		}
		HQL.append(" order by o. createDt desc");
		Page page = baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		List<IntRebatemg>  list = new ArrayList<IntRebatemg>();
		
		// Each hit is an [IntRebatemg, Customer] pair from the two-entity query, and only the
		// first element is kept so the page holds plain rebate rows.
		List<Object[]> obgs = page.getList();
		for (Object[] objects : obgs) {
			list.add((IntRebatemg)objects[0]);
		}
		page.setList(list);
		return page;
	}
	
	/**
	 * date is matched as a substring of rebateNo. An empty or null date returns every row of the
	 * supplier, most recently updated first.
	 */
	public List<IntRebatemg> getOrgList(String supplierId,String date) {
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from IntRebatemg o where supplierId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(supplierId);
		if (StringUtils.isNotEmpty(date)) {	//按日期模糊匹配申请单号
			HQL.append(" and o.rebateNo like ? ");
			args.add("%" + date + "%");
		}
		HQL.append(" order by lastUpdateDt desc ");
		return baseDao.findEntity(HQL.toString(), args.toArray(), IntRebatemg.class);
	}

	public List<IntRebatemg> getlist(String supplierId,String applyerId,Date findDate) {
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from IntRebatemg o where supplierId = ? and applyerId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(supplierId);
		args.add(applyerId);
		// The lookup date is moved to its end of day, or set to now when null, so rows starting at
		// any time that day qualify.
		if(findDate != null) {
			findDate = DateUtils.getEndTime(findDate);
		} else {
			findDate = new Date();
		}
		// A row with no endDate is treated as ending at the end of today, so open rows stay active
		// for today and earlier dates. The ascending createDt order is the order in which use
		// consumes balances.
		HQL.append(" and startDate <= ? and nvl(endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);
		HQL.append(" and (state is null or state = '1') ");
		HQL.append(" order by createDt ");
		return baseDao.findEntity(HQL.toString(), args.toArray(), IntRebatemg.class);
	}

	public void update(IntRebatemg obj) {
		baseDao.update(obj);
	}

	public void delete(String id) {
		// Deletion only sets endDate to now. Since getlist compares against the end of the lookup
		// day, the row drops out of today's and later lookups, while lookups for earlier dates
		// still see it.
		IntRebatemg intRebatemg = baseDao.get(IntRebatemg.class, id);
		intRebatemg.setEndDate(DateUtils.now());
		baseDao.update(intRebatemg);
	}
	
	/**
	 * Each row here limits usage by its own indentMoneyPercent of the order amount. Both arrays
	 * need two elements (order amount, frozen amount). Returns four values: product balance,
	 * usable product, gift balance and usable gift. Only the usable amounts are rounded, and only
	 * when precision is 0, 1 or 2.
	 */
	public Double[] getDiscount(String supplierId, String applyerId, Date date, Double[] _productMoney, Double[] _giftMoney, Integer precision) {
		List<IntRebatemg> list = getlist(supplierId, applyerId, date);
		double resultProductMoney = 0;	//本次订单最多可以使用的产品金额
		double resultGiftMoney = 0;  //本次订单最多可以使用的赠品金额
		double availableProductMoney = 0;	//本次订单实际可以使用的产品金额
		double availableGiftMoney = 0;  //本次订单实际可以使用的赠品金额
		double totalAvailableProductMoney = 0;	//当前账上总共可使用的产品金额
		double totalAvailableGiftMoney = 0;  //当前账上总共可使用的赠品金额
		double productMoney = _productMoney[0] == null? 0 : _productMoney[0];
		double freezeProductMoney = _productMoney[1] == null ? 0 : _productMoney[1];
		double giftMoney = _giftMoney[0] == null? 0 : _giftMoney[0];
		double freezeGiftMoney = _giftMoney[1] == null ? 0 : _giftMoney[1];
		for(IntRebatemg r : list) {
			if("PRODUCT".equals(r.getProducttype())) {
				// Per row, the allowance is the percent of the order, capped by the row's
				// remaining balance and floored at 0. Example: productMoney 1000 with a 30% row
				// holding 200 and a 20% row holding 500 gives 200 + 200 = 400.
				double available = MathUtils.div(MathUtils.mul(productMoney, r.getIndentMoneyPercent()), 100d);
				double over = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
				if(available > over) {
					available = over;
				}
				available = available > 0d ? available : 0;
				availableProductMoney = MathUtils.add(availableProductMoney, available);
				// The balance total adds each row's remaining money without flooring, so an
				// overdrawn row lowers it.
				totalAvailableProductMoney += over;
			} else if("GIFT".equals(r.getProducttype())) {
				double available = MathUtils.div(MathUtils.mul(giftMoney, r.getIndentMoneyPercent()), 100d);
				double over = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
				if(available > over) {
					available = over;
				}
				available = available > 0d ? available : 0;
				availableGiftMoney = MathUtils.add(availableGiftMoney, available);
				totalAvailableGiftMoney += over;
			}
		}
		// Continuing the example, a balance of 700 minus 100 frozen leaves 600, so the result
		// stays 400; 500 frozen would cut it to 200.
		totalAvailableProductMoney = MathUtils.sub(totalAvailableProductMoney, freezeProductMoney);
		totalAvailableGiftMoney = MathUtils.sub(totalAvailableGiftMoney, freezeGiftMoney);
		totalAvailableProductMoney = totalAvailableProductMoney < 0d ? 0 : totalAvailableProductMoney;  //产品最大可抵扣
		totalAvailableGiftMoney = totalAvailableGiftMoney < 0d ? 0 : totalAvailableGiftMoney;  //赠品最大可抵扣
		
		// Percentages summed across rows can pass 100, so these caps keep each usable amount no
		// larger than the order amount itself.
		availableGiftMoney = availableGiftMoney > giftMoney ? giftMoney : availableGiftMoney;  //经过一道校验，赠品最大可抵扣
		availableProductMoney = availableProductMoney > productMoney  ? productMoney : availableProductMoney;  //经过一道校验，产品最大可抵扣
		
		resultProductMoney = availableProductMoney > totalAvailableProductMoney ? totalAvailableProductMoney : availableProductMoney;
		resultGiftMoney = availableGiftMoney > totalAvailableGiftMoney ? totalAvailableGiftMoney : availableGiftMoney;
		// A null precision, or any value other than 0, 1 or 2, leaves the amounts unrounded.
		if(precision != null) {
			switch(precision){	//处理小数点位数
			case 0: 
				resultProductMoney = MathUtils.getInt(resultProductMoney);
				resultGiftMoney = MathUtils.getInt(resultGiftMoney);
				break;
			case 1: 
				resultProductMoney = MathUtils.getPrecision1(resultProductMoney);
				resultGiftMoney = MathUtils.getPrecision1(resultGiftMoney);
				break;
			case 2: 
				resultProductMoney = MathUtils.getPrecision2(resultProductMoney);
				resultGiftMoney = MathUtils.getPrecision2(resultGiftMoney);
				break;
			default: break;
			}
		}
		return new Double[]{totalAvailableProductMoney,resultProductMoney,totalAvailableGiftMoney,resultGiftMoney};
	}
	
	/**
	 * 还原回利金使用
	 * @param orderId
	 */
	public void unuse(String orderId) {
		List<IntRebate> list = baseDao.findEntity(" from IntRebate r where r.indentApplyId = ? and r.state = '1' ", new Object[]{orderId} ,IntRebate.class);
		for(IntRebate r: list) {
			String rebateId = r.getRebateId();
			IntRebatemg r1 = baseDao.get(IntRebatemg.class, rebateId);
			if(r1 != null) {
				r1.setWithheldMoney(MathUtils.sub(r1.getWithheldMoney(), Double.valueOf(r.getWithheldMoney())));
				baseDao.update(r1);
			}
			baseDao.executeHQL(" update IntRebate set state = ? where id = ?", new Object[]{0,r.getId()});
		}
	}
	
	/**
	 * 使用回利金
	 * @param orderId
	 * @param orderNo
	 * @param applyerId
	 * @param supplierId
	 * @param operaterId
	 * @param orderSum
	 * @param useSum
	 * @param orderDate 订单搜索时间
	 */
	public void use(String orderId, String orderNo, String applyerId, String supplierId, String operaterId, double orderSum, double useSum, Date orderDate,String type) {
		double useed = 0d;
		List<IntRebatemg> list = getlist(supplierId, applyerId, orderDate);
		for(IntRebatemg r : list) {
			if(!type.equals(r.getProducttype())) {
				continue;
			}
			// Draws are trimmed to land exactly on useSum, and this check stops the loop once they
			// do, leaving later rows untouched.
			if(useed == useSum) {
				break;	//目标金额已用完
			}
			double c = MathUtils.format(MathUtils.div(MathUtils.mul(r.getIndentMoneyPercent(), orderSum), 100d));	//本次可使用金额
			if(c > MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney())) {
				c = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
			}
			c = c > 0d ? c : 0;
			if(MathUtils.add(useed, c) > useSum) {
				c = MathUtils.sub(useSum, useed);
			}
			r.setWithheldMoney(MathUtils.add(r.getWithheldMoney(), c));	//本次使用金额
			useed = MathUtils.add(useed, c);	//已使用金额
			baseDao.update(r);	//修改一次金额即可,下面只保存订单使用日志
			// A log is written for any non-zero amount, and unuse later reverses it.
			if(c != 0) {
				IntRebate intRebate = new IntRebate();		//保存订单使用日志
				// A null operator id becomes "0-1" for the log's creator and last updater.
				operaterId = operaterId == null ? "0-1" : operaterId;
				intRebate.setCreatorId(operaterId);
				intRebate.setLastUpdatorId(operaterId);
				intRebate.setIndentApplyId(orderId);
				intRebate.setOrderNo(orderNo);
				intRebate.setRebateId(r.getId());				//申请返利ID
				intRebate.setWithheldMoney(String.valueOf(c));		//扣除回利金
				intRebate.setState(1);				//扣除
				baseDao.save(intRebate);
			}
		}
	}

	/**
	 * Returns every log of one rebate row in all states, newest first, including order draws (1),
	 * reversed draws (0) and manual adjustments (3, 4).
	 */
	public List<IntRebate> getIntRebateHistoryById(String id) {
		List<IntRebate> list = baseDao.findEntity(" from IntRebate where rebateId = ? order by createDt desc", id, IntRebate.class);
		return list;
	}

	/**
	 * Reports the outcome as a string. It returns "true" on success, "false" for a state other
	 * than 3 or 4, "overrangingsub" when a decrease would take withheld money below 0, and
	 * "overranging" when the new withheld money exceeds rebateMoney. The amount is parsed from the
	 * log's string field. Example: withheld 80, rebate 100 and an increase of 30 give 110, so the
	 * result is "overranging".
	 */
	public String saveIntRebate(IntRebate intRebate, Employee em) {
		IntRebatemg intRebatemg = baseDao.get(IntRebatemg.class, intRebate.getRebateId());
		double sub = 0;
		if(intRebate.getState() == 3){		//如果操作类型为增加回利金	将持有与增加的加起来
			sub =Arith.add(intRebatemg.getWithheldMoney(), new Double(intRebate.getWithheldMoney()));
		}else if(intRebate.getState() == 4){	//如果操作类型为减少回利金		相减
			sub =Arith.sub(intRebatemg.getWithheldMoney(),new Double(intRebate.getWithheldMoney()));
			if(sub < 0){
				return "overrangingsub";
			}
		}else {
			return "false";
		}
		if(Arith.sub(intRebatemg.getRebateMoney(),sub) < 0){	//如果持有金额超出申请回利金 
			return "overranging";
		}
		intRebatemg.setWithheldMoney(sub);
		baseDao.update(intRebatemg);
		// A fresh log is built from the employee's initial data but keeps the caller's createDt.
		// Its state of 3 or 4 keeps unuse, which reverses only state 1, from undoing it.
		IntRebate entity = new IntRebate();
		entity.fillInitData(em);
		entity.setCreateDt(intRebate.getCreateDt());
		entity.setWithheldMoney(intRebate.getWithheldMoney());
		entity.setOrderNo(intRebate.getOrderNo());
		entity.setState(intRebate.getState());
		entity.setRebateId(intRebate.getRebateId());
		baseDao.save(entity);
		return "true";
	}


}
