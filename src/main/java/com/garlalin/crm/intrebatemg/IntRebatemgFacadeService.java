/*
 * Computes how much rebate balance an order may draw, and books or reverses such draws.
 * getDiscount totals each row's unwithheld balance from IntRebatemgService.getlist by type
 * PRODUCT, GIFT or FULL. It then removes the frozen amounts and caps each balance by a share of
 * the order amount. use consumes balances row by row and logs each draw as an IntRebate with state
 * 1. unuse reads those state 1 logs back, returns the money and sets them to 0; all persistence
 * goes through BaseDao.
 */
package com.garlalin.crm.intrebatemg;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.IntRebate;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.MathUtils;
import com.garlalin.util.SessionUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service("intrebatemgFacadeService")
public class IntRebatemgFacadeService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	IntRebatemgService intRebatemgService;
	
	/**
	 * Both money arrays need at least three elements: index 0 is the order amount, 1 the frozen
	 * ordinary amount and 2 the frozen FULL amount. Null entries count as 0. Returns nine values
	 * in the order of the result array. Must run on a thread bound to a servlet request, since the
	 * organization id is read from the session.
	 */
	public Double[] getDiscount(String supplierId, String applyerId, Date date, Double[] _productMoney, Double[] _giftMoney, Integer precision) {
		List<IntRebatemg> list = intRebatemgService.getlist(supplierId, applyerId, date);
		double productCanuse = 0;	//本次订单最多可以使用的非整单冲产品金额
		double giftCanuse = 0;  //本次订单最多可以使用的非整单冲赠品金额
		double productTotal = 0;	//当前账上总共可使用的除整单冲外的产品金额
		double giftTotal = 0;  //当前账上总共可使用的除整单冲外的赠品金额
		double fullTotal = 0;	//当前账上总共可使用的整单冲金额
		double fullProductCanuse = 0;	//本次订单最多可以使用的整单冲产品金额
		double fullGiftCanuse = 0;  //本次订单最多可以使用的整单冲赠品金额
		double productMoney = _productMoney[0] == null ? 0 : _productMoney[0];
		double freezeProductMoney = _productMoney[1] == null ? 0 : _productMoney[1];
		double freezeFullProductMoney = _productMoney[2] == null ? 0 : _productMoney[2];
		double giftMoney = _giftMoney[0] == null ? 0 : _giftMoney[0];
		double freezeGiftMoney = _giftMoney[1] == null ? 0 : _giftMoney[1];
		double freezeFullGiftMoney = _giftMoney[2] == null ? 0 : _giftMoney[2];
		for(IntRebatemg r : list) {
			if("PRODUCT".equals(r.getProducttype())) {
				double canuse = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
				productTotal = MathUtils.add(productTotal, canuse);
			} else if("GIFT".equals(r.getProducttype())) {
				double canuse = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
				giftTotal = MathUtils.add(giftTotal, canuse);
			} else if("FULL".equals(r.getProducttype())) {
				double canuse = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
				fullTotal = MathUtils.add(fullTotal, canuse);
			}
		}
		// Frozen amounts are subtracted after summing, and the FULL balance absorbs both the
		// frozen FULL product money and the frozen FULL gift money.
		productTotal= MathUtils.sub(productTotal, freezeProductMoney);
		giftTotal = MathUtils.sub(giftTotal, freezeGiftMoney);

		//整单冲扣除冻结产品/赠品
		fullTotal = MathUtils.sub(fullTotal, freezeFullProductMoney);
		fullTotal = MathUtils.sub(fullTotal, freezeFullGiftMoney);					

		// Clamping after the subtraction keeps a freeze larger than the balance from producing a
		// negative total.
		productTotal = productTotal > 0.0d ? productTotal : 0.0d;  //产品剩余
		giftTotal = giftTotal > 0.0d ? giftTotal : 0.0d;  //赠品剩余
		fullTotal = fullTotal > 0.0d ? fullTotal : 0.0d;  //整单冲剩余
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String orgId = SessionUtils.getEmployee(request).getCurrentPartner().getOrganizationid();
		List<Map<String,Object>>  rebateList = Cache.getDescriptions("rebate");
		Double ratio =null;
		// When several cache entries match the organization, the VAL of the last one wins.
		for (Map<String, Object> map : rebateList) {
			String description = String.valueOf(map.get("DESCRIPTION"));
			if(orgId.equals(description)){
				ratio =Double.valueOf(String.valueOf(map.get("VAL"))) ;
			}
		}
		// Without a match the product share falls back to 0.4, while gifts may always be covered
		// up to their full amount.
		Double productDatio =Beans.isEmpty(ratio)? 0.4:ratio;
		Double giftDatio = 1.0;
		// Each usable amount is the smaller of the balance and the share of the order. For
		// example, productTotal 500, productMoney 1000 and ratio 0.4 give min(500, 400) = 400.
		// Both FULL limits below are capped by the same fullTotal independently rather than
		// splitting it.
		productCanuse = productTotal < MathUtils.mul(productMoney, productDatio) ?productTotal:MathUtils.mul(productMoney, productDatio);
		giftCanuse = giftTotal<MathUtils.mul(giftMoney, giftDatio) ?giftTotal:MathUtils.mul(giftMoney, giftDatio);
		fullProductCanuse = fullTotal < MathUtils.mul(productMoney, productDatio) ?fullTotal:MathUtils.mul(productMoney, productDatio);  //全单冲产品最大可抵扣
		fullGiftCanuse = fullTotal<MathUtils.mul(giftMoney, giftDatio) ?fullTotal:MathUtils.mul(giftMoney, giftDatio);  //全单冲赠品最大可抵扣
		
		Double productDiscount =  MathUtils.mul(productMoney, productDatio);  //产品最大可抵扣
		Double giftDiscount = MathUtils.mul(giftMoney, giftDatio);  //赠品最大可抵扣
		
		// A null precision means 1; totals, usable amounts and the raw discount caps all pass
		// through MathUtils.getPrecision with it.
		precision = precision != null ? precision : 1;
		
		productTotal =MathUtils.getPrecision(productTotal, precision);
		productCanuse = MathUtils.getPrecision(productCanuse, precision);
		giftTotal =MathUtils.getPrecision(giftTotal, precision);
		giftCanuse = MathUtils.getPrecision(giftCanuse, precision);
		fullTotal = MathUtils.getPrecision(fullTotal, precision);
		fullProductCanuse = MathUtils.getPrecision(fullProductCanuse, precision);
		fullGiftCanuse = MathUtils.getPrecision(fullGiftCanuse, precision);
		productDiscount = MathUtils.getPrecision(productDiscount, precision);
		giftDiscount = MathUtils.getPrecision(giftDiscount, precision);
		Double[] result = new Double[]{productTotal,productCanuse,giftTotal,giftCanuse,fullTotal,fullProductCanuse,fullGiftCanuse,productDiscount,giftDiscount};
		return result;
	}
	
	/**
	 * 还原回利金使用
	 * @param orderId
	 */
	public void unuse(String orderId) {
		// Only state 1 rows (active deductions) are reversed, so a second call for the same order
		// finds nothing and restores no money twice.
		List<IntRebate> list = baseDao.findEntity(" from IntRebate r where r.indentApplyId = ? and r.state = '1' ", new Object[]{orderId} ,IntRebate.class);
		for(IntRebate r: list) {
			String rebateId = r.getRebateId();
			IntRebatemg r1 = baseDao.get(IntRebatemg.class, rebateId);
			if(r1 != null) {
				// The logged amount is stored as a string and parsed back here, so it must hold a
				// number.
				r1.setWithheldMoney(MathUtils.sub(r1.getWithheldMoney(), Double.valueOf(r.getWithheldMoney())));
				baseDao.update(r1);
			}
			// The log is set to state 0 even when its rebate row no longer exists.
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
		double used = 0d;
		List<IntRebatemg> list = intRebatemgService.getlist(supplierId, applyerId, orderDate);
		for(IntRebatemg r : list) {
			if(!type.equals(r.getProducttype())) {
				continue;
			}
			if(used >= useSum) {
				break;	//目标金额已用完
			}
			double canuse = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
			if(MathUtils.add(used, canuse) > useSum) {
				canuse = MathUtils.sub(useSum, used);
			}
			r.setWithheldMoney(MathUtils.add(r.getWithheldMoney(), canuse));	//本次使用金额
			used = MathUtils.add(used, canuse);	//已使用金额
			baseDao.update(r);	//修改一次金额即可,下面只保存订单使用日志
			// Each matching row is updated even when nothing was drawn from it, but a log is
			// written only for a positive draw, and those logs are what unuse reverses.
			if(canuse > 0) {
				IntRebate intRebate = new IntRebate();		//保存订单使用日志
				// A null operator id is replaced by "0-1" for both creator and last updater.
				operaterId = operaterId == null ? "0-1" : operaterId;
				intRebate.setCreatorId(operaterId);
				intRebate.setLastUpdatorId(operaterId);
				intRebate.setIndentApplyId(orderId);
				intRebate.setOrderNo(orderNo);
				intRebate.setRebateId(r.getId());				//申请返利ID
				intRebate.setWithheldMoney(String.valueOf(canuse));		//扣除回利金
				intRebate.setState(1);				//扣除
				baseDao.save(intRebate);
			}
		}
	}
}
