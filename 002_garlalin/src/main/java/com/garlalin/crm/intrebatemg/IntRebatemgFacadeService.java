/*
 * Works out and books rebates of type PRODUCT and GIFT against IntRebatemg pool rows, which are
 * read through IntRebatemgService.getlist. getDiscount returns each type's remaining total after
 * frozen money and the amount usable for this order. use withholds from rows of one type in list
 * order and saves IntRebate details with state 1. unuse reverses an order's state-1 details and
 * sets them to state 0. Both of these change withheldMoney on the pool rows.
 */
package com.garlalin.crm.intrebatemg;

import com.garlalin.crm.entity.IntRebate;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.MathUtils;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("intrebatemgFacadeService")
public class IntRebatemgFacadeService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	IntRebatemgService intRebatemgService;
	
	/**
	 * 获得产品返利与赠品返利的可用总额及本次可用额度
	 * @return {产品可用总额, 产品本次可用, 赠品可用总额, 赠品本次可用}
	 */
	public Double[] getDiscount(String supplierId, String applyerId, Date date,Double[] _productMoney,Double[] _giftMoney,Integer precision) {
		List<IntRebatemg> list = intRebatemgService.getlist(supplierId, applyerId, date);
		
		double productCanuse = 0D;
		double giftCanuse = 0D;
		double productTotal = 0D;
		double giftTotal = 0D;
		
		// Each array holds {amount, frozen amount} and must have at least two elements; a null
		// element counts as 0.
		double productMoney = _productMoney[0]==null?0D:_productMoney[0];
		double freezeProductMoney = _productMoney[1]==null?0D:_productMoney[1];
		double giftMoney = _giftMoney[0]==null?0D:_giftMoney[0];
		double freezeGiftMoney = _giftMoney[1]==null?0D:_giftMoney[1];
		
		for(IntRebatemg r : list){
			if("PRODUCT".equals(r.getProducttype())){
				double canuse = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
				productTotal = MathUtils.add(productTotal,canuse);
			} else if("GIFT".equals(r.getProducttype())){
				double canuse = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
				giftTotal = MathUtils.add(giftTotal,canuse);
			} 
		}
		productTotal = MathUtils.sub(productTotal,freezeProductMoney);
		giftTotal = MathUtils.sub(giftTotal,freezeGiftMoney);
		
		productTotal = productTotal>0D?productTotal:0D;
		giftTotal = giftTotal>0D?giftTotal:0D;
		
		// Product use is capped at 40% of productMoney and gift use at 100% of giftMoney. Example:
		// productMoney 1000 with 300 remaining gives 300, since the cap is 400.
		productCanuse = productTotal < MathUtils.mul(productMoney, 0.4D)?productTotal:MathUtils.mul(productMoney, 0.4D);
		giftCanuse = giftTotal < MathUtils.mul(giftMoney, 1D)?giftTotal:MathUtils.mul(giftMoney, 1D);
		
		// When no precision is given, 1 is used, and the same precision rounds all four returned
		// values.
		precision=precision!=null?precision:1;
		productTotal= MathUtils.getPrecision(productTotal, precision);
		productCanuse= MathUtils.getPrecision(productCanuse, precision);
		giftTotal= MathUtils.getPrecision(giftTotal, precision);
		giftCanuse= MathUtils.getPrecision(giftCanuse, precision);
		
		Double[] result = new Double[]{productTotal,productCanuse,giftTotal,giftCanuse};
		return result;
	}
	
	/**
	 * Mirrors the gift service: parses each stored detail amount, subtracts it from its pool row
	 * if that row exists, and always sets the detail to state 0.
	 */
	public void unuse(String orderId) {
		List<IntRebate> list = baseDao.findEntity(
				" from IntRebate r where r.indentApplyId = ? and r.state = '1' ", 
				new Object[]{orderId}, IntRebate.class);
		for (IntRebate r : list) {
			String rebateId = r.getRebateId();
			IntRebatemg intRebatemg =(IntRebatemg)baseDao.get(IntRebatemg.class, rebateId);
			if(intRebatemg != null){
				intRebatemg.setWithheldMoney(MathUtils.sub(intRebatemg.getWithheldMoney(), Double.valueOf(r.getWithheldMoney())));
				baseDao.update(intRebatemg);
			}
			baseDao.executeHQL(" update IntRebate set state = ? where id = ?", new Object[]{Integer.valueOf(0),r.getId()});
		}
	}
	
	/**
	 * 按返利类型依次占用返利额度，直到占用满useSum，并记录每笔占用明细
	 */
	public void use(String orderId, String orderNo,
			String applyerId, String supplierId,String operaterId, double orderSum, double useSum,Date orderDate,String type) {
		double used = 0D;
		List<IntRebatemg> list = intRebatemgService.getlist(supplierId, applyerId, orderDate);
		for(IntRebatemg r : list){
			// Rows of another type are skipped before the limit check, so they never stop the
			// loop.
			if(!type.equals(r.getProducttype())){
				continue;
			}
			if(used>=useSum){
				break;
			}
			// The row's whole remaining balance is taken, then cut so the running total does not
			// pass useSum. Example: useSum 100 with remainders 60 and 70 gives 60, then 40.
			double canuse = MathUtils.sub(r.getRebateMoney(),r.getWithheldMoney());
			if(MathUtils.add(used, canuse) > useSum){
				canuse = MathUtils.sub(useSum, used);
			}
			r.setWithheldMoney(MathUtils.add(r.getWithheldMoney(), canuse));
			used = MathUtils.add(used, canuse);
			baseDao.update(r);
			// Every matching row reached is updated, but a detail is saved only when a positive
			// amount was taken.
			if(canuse>0D){
				IntRebate intRebate = new IntRebate();
				
				operaterId = operaterId==null?"0-1":operaterId;
				intRebate.setCreatorId(operaterId);
				intRebate.setLastUpdatorId(operaterId);
				intRebate.setIndentApplyId(orderId);
				intRebate.setOrderNo(orderNo);
				intRebate.setRebateId(r.getId());
				intRebate.setWithheldMoney(String.valueOf(canuse));
				intRebate.setState(1);
				baseDao.save(intRebate);
			}
		}
	}
}
