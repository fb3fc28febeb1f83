/*
 * Computes, records and reverses gift balances kept per applyer and supplier pair. The earning
 * methods sum an order's PRODUCT items and apply the agreement's free scale, either by quantity
 * multiplied by a fixed rate or by amount. use() makes sure a FreeBalance row exists, adds the
 * order's earned figures and the caller's used figures onto it, and writes a GiftHis row of type
 * "fgift". unuse() takes the newest active fgift history for an order, subtracts its figures back
 * out of the balance, and marks that history state 0. getGiftBalance only reads the stored
 * remainder.
 */
package com.garlalin.crm.fgift;

import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.FreeBalance;
import com.garlalin.crm.entity.GiftHis;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 赠品余额的外层封装<br/>
 *   计算订单获得的赠品额度，使用和回退赠品余额<br/>
 */
@Service("fGiftFacadeService")
public class FGiftFacadeService  {
	@Autowired
	BaseDao baseDao;
	@Autowired
	PactMainService pactMainService ;
	
	@Autowired
	FGiftService  fGiftService ;
	
	/**
	 * Value of one unit of gift quantity: under a QUANTITY-scale agreement the earned quantity is
	 * multiplied by 4 to give the gift amount.
	 */
	private static Double  rate = 4D ;
	
	@Autowired
	ClientService clientService;
	
	@Autowired
	OrderApplyService orderApplyService ;
	
	/**
	 * 获得赠品余额
	 */
	
	public Double getGiftBalance(String applyerId , String supplierId  , Integer precision) {
		// Looks up the first FreeBalance row for the pair. A missing row and a null remainder both
		// give 0; otherwise the remainder is rounded to precision.
		FreeBalance gb = (FreeBalance) baseDao.findFirstEntity(" from FreeBalance g where g.applyerId = ? and g.supplierId = ? "  , new Object[]{applyerId , supplierId } , FreeBalance.class  );
		if(gb == null){
			return 0D ;
		}
		Double result = gb.getRemainderAmount();
		if(result == null){
			return 0D ;
		}
		result = MathUtils.getPrecision(result, precision);
		return result ;
		
	}
 
	/**
	 * 计算订单审批通过时 获得额外赠品余额 
	 * @param order  订单
	 * @param precision 精度
	 * @return 获得的赠品金额
	 */
	public  Double  getCurrentGiftBalance(OrderApply order, Integer precision) {
		// A null order date falls back to now, so the agreement is found as of the current time.
		Date orderDate = order.getDt() == null ? new Date() : order.getDt() ;
		// 通过订单得到协议 按比例买赠
		PactMain  pactMain = pactMainService.getPactMain( order.getApplyerId() , order.getSupplierId() , orderDate);
		
		List<OrderApplyItem> list = order.getOrderApplyItems();
		Double totalAmount = 0D ;
		Double totalQuantity = 0D ;
		Double currentAmount = 0D ;
		for (OrderApplyItem item : list) {
			if("PRODUCT".equals(item.getProductType())){
				// Actual quantity and price are used when set and non-zero, else the requested
				// ones. For example, actQuantity 0, quantity 10 and actPrice 5 add 10 × 5 = 50 to
				// totalAmount.
				double quantity = (item.getActQuantity()!=null && item.getActQuantity()  != 0 )?item.getActQuantity():item.getQuantity() ;
				double price =(item.getActPrice()!=null  &&  item.getActPrice()   != 0)?item.getActPrice():item.getPrice() ;
				totalAmount += MathUtils.mul(quantity , price) ;
				totalQuantity  += (item.getActQuantity()!=null  &&  item.getActQuantity()   != 0) ? item.getActQuantity() : item.getQuantity() ;
			}
		}
		// An order with no matching agreement earns no gift.
		if(pactMain == null){
			return 0D ;
		}
		Double scale =  pactMain.getFreeScale();//得到协议比例
		if(scale == null ){
			scale = 0D ;
		}
		 
		// QUANTITY scale gives totalQuantity × scale / 100 × rate, so 30 units at scale 10 give 3
		// × 4 = 12. Any other type gives totalAmount × scale / 100, so 500 at scale 10 gives 50.
		if ("QUANTITY".equals(pactMain.getFreeScaleType())) {
			currentAmount = MathUtils.div(MathUtils.mul(totalQuantity, scale) , 100D)
					* rate;
		}else{
			currentAmount = MathUtils.div(MathUtils.mul(totalAmount, scale) , 100D);
		}
		
		
		currentAmount = MathUtils.getPrecision(currentAmount, precision);
		
		return currentAmount ;
	}
	/**
	 * 计算订单审批通过时 获得额外赠品余额 和产品数量
	 * @param order  订单
	 * @param precision 精度
	 * @return {赠品金额, 赠品数量}
	 */
	public  Double[]  getExtendGiftAmountAndQuantity(OrderApply order, Integer precision) {
		// Follows getCurrentGiftBalance step for step, but also returns the earned quantity, which
		// stays 0 unless the scale type is QUANTITY.
		Date orderDate = order.getDt() == null ? new Date() : order.getDt() ;
		// 通过订单得到协议 按比例买赠
		PactMain  pactMain = pactMainService.getPactMain( order.getApplyerId() , order.getSupplierId() , orderDate );

		List<OrderApplyItem> list = order.getOrderApplyItems();
		Double totalAmount = 0D ;
		Double totalQuantity = 0D ;
		Double currentAmount = 0D ;
		Double currentQuantity = 0D ;
		for (OrderApplyItem item : list) {
			if("PRODUCT".equals(item.getProductType())){
				double quantity = (item.getActQuantity()!=null && item.getActQuantity()  != 0 )?item.getActQuantity():item.getQuantity() ;
				double price =(item.getActPrice()!=null  &&  item.getActPrice()   != 0)?item.getActPrice():item.getPrice() ;
				totalAmount += MathUtils.mul(quantity , price) ;
				totalQuantity  += (item.getActQuantity()!=null  &&  item.getActQuantity()   != 0) ? item.getActQuantity() : item.getQuantity() ;
			}
		}
		if(pactMain == null){
			return new Double[]{0D, 0D};
		}
		Double scale =  pactMain.getFreeScale();//得到协议比例
		if(scale == null ){
			scale = 0D ;
		}
		 
		if ("QUANTITY".equals(pactMain.getFreeScaleType())) {
			// Quantity is kept before being turned into an amount, so 30 units at scale 10 give
			// quantity 3 and amount 12.
			currentQuantity = MathUtils.div(MathUtils.mul(totalQuantity, scale) , 100D) ;
			currentAmount = currentQuantity
					* rate ;
		}else{
			currentAmount =  MathUtils.div(MathUtils.mul(totalAmount, scale) , 100D);
		}
		
		
		currentAmount = MathUtils.getPrecision(currentAmount, precision);
		// Both values are rounded. Index 0 holds the amount and index 1 the quantity, and use()
		// reads them by position.
		currentQuantity = MathUtils.getPrecision(currentQuantity , precision);
		Double[] rtn = {currentAmount, currentQuantity};
		return rtn ;
	}
	/**
	 * 使用
	 * @param order 订单
	 * @param actGiftQuantity  使用的赠品产品数量
	 * @param actAmount  使用的赠品金额
	 * @param precision 精度
	 */
	public  void use(OrderApply order,Double actGiftQuantity , Double actAmount ,  Integer precision) {
		// 通过订单得到协议 按比例买赠
		PactMain  pactMain = pactMainService.getPactMain( order.getApplyerId() , order.getSupplierId() , order.getDt());
		
		// The agreement above is looked up with order.getDt() as given, without the fallback to
		// now that the earning methods use.
		FreeBalance gb = (FreeBalance) baseDao.findFirstEntity(" from FreeBalance g where g.applyerId = ? and g.supplierId = ? " , new Object[]{order.getApplyerId() , order.getSupplierId()} , FreeBalance.class);
		
		// The balance row is created on first use, with the agreement's scale type fixed as its
		// gift type. With no agreement none is created, as the order earns nothing.
		if(gb == null && pactMain != null){
			
			gb =  new FreeBalance();
			gb.setGiftType(pactMain.getFreeScaleType());
			gb.setApplyerId(order.getApplyerId());
			gb.setSupplierId(order.getSupplierId());
			gb.setCreateDt(DateUtils.now());
			gb.setLastUpdateDt(gb.getCreateDt());
			gb.setCreatorId(order.getApproverId());// 使用订单的审批人作为创建人 
			gb.setLastUpdatorId(gb.getCreatorId());
			// The new row is saved before any figures are added, so it persists even when the
			// early return below fires.
			baseDao.save(gb);
		}
		
		// Earned figures are recomputed from the order here, while used figures come from the
		// caller; a null in either counts as 0.
		Double[] tmp = getExtendGiftAmountAndQuantity(order , precision);
		Double  extendAmount= tmp[0]==null ? 0:tmp[0];
		Double extendCount = tmp[1]==null ? 0:tmp[1];
		
		
		double useAmount  = actAmount == null ? 0 : actAmount ;
		
		double useCount =  actGiftQuantity ==null?0:actGiftQuantity ;
		
		// With nothing earned and nothing used, neither the balance nor the history is touched.
		if(extendAmount == 0 && useAmount == 0 && useCount ==0){
			return ;
		}
		// All four running totals are incremented rather than replaced, so each call adds this
		// order's share onto earlier ones.
		gb.setExtendCount(MathUtils.add(gb.getExtendCount(),extendCount));
		
		gb.setUseCount(MathUtils.add(gb.getUseCount(),useCount));
		 
		 gb.setExtendAmount(MathUtils.add(gb.getExtendAmount(),extendAmount));
		 gb.setUseAmount(MathUtils.add(gb.getUseAmount(),useAmount));
		 
		 baseDao.update(gb);
		 
		 // History is written only when an amount moves. A count used with both amounts at zero
		 // updates the balance but leaves no GiftHis row.
		 if(   useAmount != 0 || (extendAmount!=null && extendAmount!=0)){
			 GiftHis giftHis  = new  GiftHis();
			 giftHis.setGiftBalanceId(gb.getId());
			 giftHis.setGiftType(gb.getGiftType());
			 giftHis.setUseCount(useCount);
			 // Earned count is recorded only for QUANTITY-type balances, matching unuse, which
			 // subtracts counts only for that type.
			 if(Constant.SCALETYPE_QUANTITY.equals(gb.getGiftType())){
				 giftHis.setOrderGetCount(extendCount);
			 }else{
				 giftHis.setOrderGetCount(0D);
			 }
			 giftHis.setUseAmount(useAmount);
			 giftHis.setOrderGetAmount(extendAmount);
			 giftHis.setOrderId(order.getId());
			 giftHis.setOrderNo(order.getNo());
			 giftHis.setCreatorId(order.getApproverId());
			 giftHis.setLastupdatorId(order.getApproverId());
			 giftHis.setType("fgift");
			 baseDao.save(giftHis) ;
		 }
	}
	
	/**
	 * Undoes one earlier use() for the order by subtracting the history's earned and used figures
	 * from the pair's balance.
	 */
	public  void unuse(String orderId){
		// Only the newest active history by useDate is taken, so repeated calls step back one
		// recorded use per call.
		GiftHis gh = (GiftHis) baseDao.findFirstEntity("from GiftHis g where g.orderId = ? and state = '1' and type='fgift' order by useDate desc " , new Object[]{orderId} , GiftHis.class);
		 if(gh == null ){
			 return ;
		 }
		 OrderApply order = orderApplyService.getSimpleOrderApply(orderId);
		
		 FreeBalance gb = (FreeBalance) baseDao.findFirstEntity(" from FreeBalance g where g.applyerId = ? and g.supplierId = ? " , new Object[]{order.getApplyerId() , order.getSupplierId()} , FreeBalance.class);
		 // Counts are subtracted only when the history's gift type is QUANTITY; amounts are
		 // subtracted in every case that gets past the null check.
		 if(Constant.SCALETYPE_QUANTITY.equals(gh.getGiftType())){
			 double extendCount = MathUtils.sub(gb.getExtendCount() , gh.getOrderGetCount());
			 double useCount = MathUtils.sub(gb.getUseCount(),gh.getUseCount());
			 // New totals are computed in memory and written by HQL; for example, extendCount 10
			 // minus orderGetCount 3 stores 7.
			 baseDao.executeHQL(" update FreeBalance set extendCount = ? ,useCount = ?  where id = ?" , new Object[]{extendCount  ,useCount  , gb.getId()});
		 }
		 double extendAmount = MathUtils.sub(gb.getExtendAmount(), gh.getOrderGetAmount());
		 double useAmount = MathUtils.sub(gb.getUseAmount(),gh.getUseAmount());
		 baseDao.executeHQL(" update FreeBalance set extendAmount = ? ,useAmount = ?  where id = ?" , new Object[]{extendAmount  ,useAmount  , gb.getId()});
		 // State 0 drops this history out of the state '1' query above, so it cannot be reversed a
		 // second time.
		 baseDao.executeHQL(" update GiftHis set state = ? where id = ?"  ,new Object[]{0 , gh.getId()});
	}

}
