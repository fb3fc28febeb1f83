/*
 * Works out and books the gift-type rebate that an order may draw from GiftIntRebatemg pool rows
 * for one supplier and applicant. getGiftIntRebateList loads the rows active on a date, ordered by
 * lastUpdateDt. getDiscount reads each GIFT row's remaining balance (rebateMoney minus
 * withheldMoney) to report a total and the amount usable now. use adds to withheldMoney row by row
 * in that order and saves one GiftIntRebate detail per row with state 1. unuse subtracts those
 * details back and sets them to state 0, so withheldMoney is the shared state that ties the three
 * together.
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
	 * 根据日期获得赠品返利的可用总额与本次可用额度
	 * @return {可用总额, 本次可用额度}
	 */
	public Double[] getDiscount(String supplierId, String applyerId, Date date, Double giftMoney,Double freezeGiftMoney,Integer precision) {
		
		List<GiftIntRebatemg> list = this.getGiftIntRebateList(supplierId, applyerId, date);
		
		double resultGiftMoney = 0.0;
		double availableGiftMoney = 0.0;
		double totalAvailableGiftMoney = 0.0;
		
		for(GiftIntRebatemg r : list){
			if("GIFT".equals(r.getProducttype())){
				// The requested giftMoney is capped by each row's own remainder, and the capped
				// amounts are summed. Example: giftMoney 50 with remainders 30 and 40 gives
				// available 70 and total 70.
				double available = MathUtils.div(MathUtils.mul(giftMoney, 100D), 100D);
				double over = MathUtils.sub(r.getRebateMoney(),r.getWithheldMoney());
				if(available>over){
					available = over;
				}
				availableGiftMoney =  MathUtils.add(availableGiftMoney,available);
				totalAvailableGiftMoney += over;
			}
		}
		
		// Money already frozen elsewhere is taken off the total, and a negative result is floored
		// to 0.
		totalAvailableGiftMoney = MathUtils.sub(totalAvailableGiftMoney,freezeGiftMoney);
		totalAvailableGiftMoney =totalAvailableGiftMoney<0D?0D:totalAvailableGiftMoney;
		
		availableGiftMoney = availableGiftMoney>giftMoney?giftMoney:availableGiftMoney;
		// The result is the smaller of the request-capped sum and the total. Continuing the
		// example, the sum 70 is cut to 50 by giftMoney; a freeze of 30 leaves a total of 40, so
		// the result is 40.
		resultGiftMoney =availableGiftMoney>totalAvailableGiftMoney?totalAvailableGiftMoney:availableGiftMoney;
		
		// Only precisions 0, 1 and 2 round, and only the second element is rounded; null or any
		// other value leaves it as computed.
		if(precision!=null){
			switch (precision){
			case 0:
				resultGiftMoney= MathUtils.getInt(resultGiftMoney);
				break;
			case 1:
				resultGiftMoney= MathUtils.getPrecision1(resultGiftMoney);
				break;
			case 2:
				resultGiftMoney= MathUtils.getPrecision2(resultGiftMoney);
				break;
			}
		}
		Double[] result = new Double[]{totalAvailableGiftMoney,resultGiftMoney};
		
		return result;
	}
	
	/**
	 * A row matches when startDate is on or before findDate and endDate is on or after it; a null
	 * endDate is replaced by DateUtils.getEndTime(). The lastUpdateDt ordering decides which rows
	 * use consumes first.
	 */
	public List<GiftIntRebatemg> getGiftIntRebateList(String supplierId,String applyerId,Date findDate){
		StringBuffer hql = new StringBuffer();
		hql.append(" from GiftIntRebatemg o where supplierId = ? and applyerId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(supplierId);
		args.add(applyerId);
		hql.append(" and startDate <= ? and nvl(endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);
		hql.append(" order by lastUpdateDt ");
		return baseDao.findEntity(hql.toString(), args.toArray(), GiftIntRebatemg.class);
	}

	/**
	 * Every state-1 detail for the order is reversed. Its amount is stored as a string and parsed
	 * with Double.valueOf before being subtracted from the pool row. The detail is set to state 0
	 * even when its pool row is gone, so a second call finds nothing to reverse.
	 */
	public void unuse(String orderId) {
		List<GiftIntRebate> list = baseDao.findEntity(
				" from GiftIntRebate r where r.indentApplyId = ? and r.state = '1' ", 
				new Object[]{orderId}, GiftIntRebate.class);
		for (GiftIntRebate r : list) {
			String rebateId = r.getRebateId();
			GiftIntRebatemg intRebatemg =(GiftIntRebatemg)baseDao.get(GiftIntRebatemg.class, rebateId);
			if(intRebatemg != null){
				intRebatemg.setWithheldMoney(MathUtils.sub(intRebatemg.getWithheldMoney(), Double.valueOf(r.getWithheldMoney())));
				baseDao.update(intRebatemg);
			}
			baseDao.executeHQL(" update GiftIntRebate set state = ? where id = ?", new Object[]{Integer.valueOf(0),r.getId()});
		}
	}

	public void use(String orderId, String orderNo,
			String applyerId, String supplierId,String operaterId, double orderSum, double useSum,Date orderDate) {
		double useed = 0;
		
		List<GiftIntRebatemg> list = getGiftIntRebateList(supplierId, applyerId, orderDate);
		
		for(GiftIntRebatemg r : list){
			// The loop stops only when the running total equals useSum exactly.
			if(useed == useSum){
				break;
			}
			if(!"GIFT".equals(r.getProducttype())){
				continue;
			}
			// Each GIFT row starts from orderSum, is capped by the row's remainder, and is then
			// cut to useSum minus what is already used. Example: useSum 50, orderSum 100,
			// remainders 30 and 40 give 30, then 20.
			double c = MathUtils.format(MathUtils.div(MathUtils.mul(100D, orderSum), 100D));
			if(c>MathUtils.sub(r.getRebateMoney(),r.getWithheldMoney())){
				c = MathUtils.sub(r.getRebateMoney(),r.getWithheldMoney());
			}
			if(MathUtils.add(useed, c) > useSum){
				c = MathUtils.sub(useSum, useed);
			}
			r.setWithheldMoney(MathUtils.add(r.getWithheldMoney(), c));
			useed = MathUtils.add(useed, c);
			baseDao.update(r);
			
			GiftIntRebate intRebate = new GiftIntRebate();
			
			// A null operator is replaced by "0-1" for both the creator and the updater of every
			// detail saved in this call.
			operaterId = operaterId==null?"0-1":operaterId;
			intRebate.setCreatorId(operaterId);
			intRebate.setLastUpdatorId(operaterId);
			intRebate.setIndentApplyId(orderId);
			intRebate.setOrderNo(orderNo);
			intRebate.setRebateId(r.getId());
			intRebate.setWithheldMoney(String.valueOf(c));
			intRebate.setState(1);
			baseDao.save(intRebate);
		}
	}
}
