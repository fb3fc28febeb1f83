/*
 * Works out and applies deductions from a customer's gift-type rebate accounts for an order.
 * getGiftIntRebateList loads one supplier's accounts for one customer that are valid on a date,
 * oldest lastUpdateDt first. getDiscount reads them to quote how much can be deducted. use adds
 * the deduction to each account's withheld amount and saves one GiftIntRebate record per account
 * it touches, and unuse reverses an order's active records. An account's remaining balance is
 * taken as rebateMoney minus withheldMoney, so use and unuse must stay paired to keep that figure
 * right.
 */
package com.garlalin.crm.intrebatemg;

import com.garlalin.crm.entity.GiftIntRebate;
import com.garlalin.crm.entity.GiftIntRebatemg;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GiftIntRebatemgService { 
	
	@Autowired
	BaseDao baseDao;
	
	/**
	 * 用礼品积分帐号抵用全款 返回[可用总金额,抵用的金额]
	 * @param supplierId
	 * @param applyerId
	 * @param date
	 * @param giftMoney
	 * @param freezeGiftMoney 冻结的礼品金额
	 * @param precision
	 * @return Double[]
	 */
	public Double[] getDiscount(String supplierId,String applyerId,Date date,
			Double giftMoney,Double freezeGiftMoney,Integer precision){
		// Only accounts whose producttype is "GIFT" count below; any other type in this list is
		// ignored.
		List<GiftIntRebatemg> list = getGiftIntRebateList(supplierId,applyerId,date);
		double resultGiftMoney = 0;//应扣商品金额&礼品金额
		double availableGiftMoney = 0;//应扣礼品金额(该客户所有可用礼品积分帐号内可扣)
		double totalAvailableGiftMoney = 0;//该客户所有可用的礼品积分帐号内金额
		for(GiftIntRebatemg r : list){
			if("GIFT".equals(r.getProducttype())){//礼品
				//逐次将商品金额抵用掉  如果礼品积分帐号金额不够 直接抵用扣除帐号可扣金额
				double available = MathUtils.div(MathUtils.mul(giftMoney, 100d),100d);//该积分可抵用的商品金额 * 100.0 / 100 防止ERROR
				double over = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());//剩余可用金额
				if(available > over)
					available = over;//修改为可扣额度
				availableGiftMoney = MathUtils.add(availableGiftMoney, available);
				totalAvailableGiftMoney +=over;
			}
		}
		// Frozen money comes off the pooled remaining balance and is floored at zero, so an
		// over-frozen customer gets a total of 0 rather than a negative value.
		totalAvailableGiftMoney= MathUtils.sub(totalAvailableGiftMoney,freezeGiftMoney);
		totalAvailableGiftMoney = (totalAvailableGiftMoney < 0 ? 0 : totalAvailableGiftMoney);
		availableGiftMoney=(availableGiftMoney > giftMoney ? giftMoney : availableGiftMoney);
		//当可扣钱数大于可用钱数的话 就使用可用钱数
		resultGiftMoney=(availableGiftMoney > totalAvailableGiftMoney ? totalAvailableGiftMoney : availableGiftMoney);
		// A null precision, or any value other than 0, 1 or 2, leaves the deduction unrounded; the
		// returned total is never rounded here.
		if(precision != null)
			switch (precision) {
				case 0:resultGiftMoney = MathUtils.getInt(resultGiftMoney);break;
				case 1:resultGiftMoney = MathUtils.getPrecision1(resultGiftMoney);break;
				case 2:resultGiftMoney = MathUtils.getPrecision2(resultGiftMoney);break;
			}
		// Index 0 is the usable total after freezing, and index 1 is the amount to deduct.
		Double[] result={totalAvailableGiftMoney,resultGiftMoney};
		return result;
	}
	
	/**
	 * 获取该订单申请人已有的礼品积分帐号
	 * @param supplierId
	 * @param applyerId
	 * @param findDate 查询日期 一般为下单日
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<GiftIntRebatemg> getGiftIntRebateList(String supplierId,String applyerId,Date findDate){
		StringBuffer hql = new StringBuffer();
		hql.append(" from GiftIntRebatemg o where supplierId = ? and applyerId = ? ");
		List args = new ArrayList();
		args.add(supplierId);
		args.add(applyerId);
		
		//日期
		hql.append(" and startDate <= ? and nvl(endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);
		
		// Ascending lastUpdateDt is the order in which use draws down accounts.
		hql.append(" order by lastUpdateDt ");
		return baseDao.findEntity(hql.toString(), args.toArray(), GiftIntRebatemg.class);
	}
	
	
	/**
	 * 弃用本订单对礼品积分帐户的抵用
	 * @param orderId 订单号id
	 */
	public void unuse(String orderId){
		// State 1 marks the records saved by use; unuse only reverses those.
		List<GiftIntRebate> list = baseDao.findEntity(" from GiftIntRebate r " +
				"where r.indentApplyId = ? and r.state = '1' ", new Object[]{orderId}, GiftIntRebate.class);
		for(GiftIntRebate r : list){
			String rebateId = r.getRebateId();
			GiftIntRebatemg intRebatemg = baseDao.get(GiftIntRebatemg.class, rebateId);
			if(intRebatemg != null){
				//重新计算扣除积分帐号,可用积分
				intRebatemg.setWithheldMoney(MathUtils.sub(intRebatemg.getWithheldMoney(),
						Double.valueOf(r.getWithheldMoney())));
				baseDao.update(intRebatemg);
			}
			//将抵用记录置为弃用
			baseDao.executeHQL(" update GiftIntRebate set state = ? where id = ?", 
					new Object[]{0,r.getId()});
		}
	}
	/**
	 * 使用礼品积分帐号抵用商品/礼品金额
	 * @param orderId 订单号ID
	 * @param orderNo 订单号
	 * @param applyerId 申请客户ID
	 * @param supplierId 所供货商ID
	 * @param operaterId 操作人ID null为系统
	 * @param orderSum 需要抵用商品金额
	 * @param useSum 需要抵用金额
	 * @param orderDate 下单日期
	 */
	public void use(String orderId,String orderNo,String applyerId,String supplierId,
			String operaterId,double orderSum,double useSum,Date orderDate){
		double useed = 0;//已抵用的金额
		List<GiftIntRebatemg> list = getGiftIntRebateList(supplierId, applyerId, orderDate);
		for(GiftIntRebatemg r : list){//按最后更新时间顺序逐个抵用
			// Once the deductions reach useSum, no further accounts are touched or recorded.
			if(useed == useSum)
				break;
			if(!"GIFT".equals(r.getProducttype()))//只用礼品积分帐号抵用
				continue;
			// The candidate amount starts from orderSum, then is capped by the account's remaining
			// balance and by what is still left of useSum.
			double c = MathUtils.format(MathUtils.div(MathUtils.mul(100d, orderSum), 100d));//本次抵用金额 * 100.0 / 100 防止ERROR
			if(c > MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney()))//该积分帐号抵用金额大于该积分的可用余额?
				c = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());//改用该积分帐号的可用积分
			// Example: useSum 50, orderSum 50, accounts with 30 and 40 left: the first gives 30,
			// the second is capped from 40 to 50-30=20, and the loop then stops.
			if(MathUtils.add(useed, c) > useSum)
				c = MathUtils.sub(useSum, useed);
			r.setWithheldMoney(MathUtils.add(r.getWithheldMoney(), c));
			useed = MathUtils.add(useed, c);
			baseDao.update(r);

			GiftIntRebate intRebate = new GiftIntRebate();
			// A null operator is recorded as "0-1", the system operator.
			operaterId = (operaterId == null ? "0-1" : operaterId);//为空为系统操作
			intRebate.setCreatorId(operaterId);//操作人
			intRebate.setLastUpdatorId(operaterId);
			intRebate.setIndentApplyId(orderId);//订单内码
			intRebate.setOrderNo(orderNo);//订单号
			intRebate.setRebateId(r.getId());//积分帐号内码
			// This stored string is what unuse parses back to subtract from the account.
			intRebate.setWithheldMoney(String.valueOf(c));//抵用的积分
			intRebate.setState(1);//抵用
			baseDao.save(intRebate);
		}
		
	}
	
}
