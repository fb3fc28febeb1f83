/*
 * Generates draft replenishment purchase orders from push rules. grapPushOrders runs grapPushOrder
 * for two fixed org ids; each run poses as an employee of that org in BaseService.JOB_EMPLOYEE,
 * calls _grapPushOrder and saves a JobLog with the result. _grapPushOrder takes each push rule
 * whose schedule lists today's day of month. It skips customers that opt out, already have a push
 * order or lack a current contract. It then computes a quantity per product from past applications
 * and stock limits and saves an order with its items, deleting the order if no item survives the
 * filters.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.base.BaseService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.OrderPushItem;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.job.JobService;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.pushrule.PushRuleService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 根据业务规则自动补货,自动生成订单

  补货量的计算:
  1. 使用月均销量计算补货量: 统计期间内的申请量 / 统计月数 * 补货系数
  2. 不使用月均销量时,补货量为0
  3. 使用经销商库存时,按库存和补货上限调整补货量
  4. 没有任何明细的订单不保存.

 *
 */
@Component
public class PushOrderJob {

	@Autowired
	BaseDao baseDao;
	@Autowired
	PersonnelService personnelService;
	@Autowired
	ProductService productService;
	@Autowired
	StockService stockService;
	@Autowired
	ClientService clientService;
	@Autowired
	OrderApplyService orderApplyService;
	@Autowired
	PactMainService pactMainService;
	@Autowired
	PushRuleService pushRuleService;
	@Autowired
	JobService jobService;

	public void grapPushOrders() {
		String[] orgIds = {
				"1-22UH","1-1JK1"
		};
		for (String orgId : orgIds) {
			grapPushOrder(orgId);
		}

	}

	/**
	 * 定时器抓取自动补货数据
	 */
	public void grapPushOrder(String orgId) {
		if(Cache.getPartner(orgId)==null){
			return;
		}

		JobLog log = new JobLog(null, DateUtils.now(), null, "pushorder");

		long start = System.currentTimeMillis();  //开始时间

		// the services read the org's products as its own staff would
		Employee org = new Employee();
		org.setCurrentPartner(new EmployeePartner());
		org.getCurrentPartner().setId(orgId);
		org.getCurrentPartner().setOrganizationid(Cache.getPartner(orgId).getMasterOuId());
		// The employee is set before the try and removed in finally, so a failing run cannot leave
		// this org's employee in place for the next org.
		BaseService.JOB_EMPLOYEE.set(org);
		try{
			String rtn = _grapPushOrder();

			log.setState(1);
			log.setRemark(rtn);
		}catch(Exception e){
			e.printStackTrace();
			log.setState(9);
			log.setRemark(e.getMessage());
		}finally{
			BaseService.JOB_EMPLOYEE.remove();
		}
		long end = System.currentTimeMillis();  //结束时间

		log.setUseTime(end - start);

		log.setOrgId(orgId);
		log.setRunType(1);
		jobService.save(log);


	}


	/**
	 * Returns the number of orders kept after empty ones are deleted.
	 */
	private String _grapPushOrder() {
		List<OrderPushItem> pushList = pushRuleService.getAllOrderPushItmes(null);
		int count = 0;
		for (OrderPushItem pushItem : pushList) {

			// Rules that set useSale to N are skipped here, so the zero-quantity branch further
			// down runs only when useSale is neither Y nor N, such as null.
			if("N".equals(pushItem.getUseSale())){
				continue;
			}

			if(StringUtils.isEmpty(pushItem.getSchedule())){
				continue;
			}

			// The schedule is a comma-separated list of day numbers matched as text against
			// today's day of month. For example "1, 15" becomes 1 and 15 after trimming and fires
			// on the 1st and 15th, while "05" would never match the 5th.
			String[] days=pushItem.getSchedule().split(",");
			if(days.length==0){
				continue;
			}

			//得到补货的天数集合
			List<String> daysList=new ArrayList<String>();
			for (String day : days) {
				daysList.add(day.trim());
			}
			//这里目前需求就是当月补货，到时候有问题再说
			Calendar c=Calendar.getInstance();
			//获取今天日期
			if(daysList.contains(String.valueOf(c.get(Calendar.DAY_OF_MONTH)))){
				String applyerId = pushItem.getApplyerId();
				String supplierId = pushItem.getSupplierId();
				Partner partner=Cache.getPartner(applyerId);
				Customer customer=clientService.getCustomer(supplierId, applyerId);
				// Any pack flag other than N, null included, turns on rounding to the product's
				// minimum pack unit.
				String packCtrlFlg="N".equals(customer.getPackCtrlFlg())?"N":"Y";
				//客户不计算补货,则跳过
				if("N".equals(customer.getIsAdditionalCal())){
					continue;
				}
				//已有推送订单则不再生成
				boolean bookOrder = orderApplyService.hasPushOrder(supplierId, applyerId);
				if(bookOrder){continue;}
				Map<String, Double> resultMap=new HashMap<String, Double>();
				
				List<PartnerProduct> ppList = productService.getProductStock(applyerId);
				
				//查询当前有效合同
				PactMain contract =pactMainService.getPactMain(applyerId, supplierId, new Date());
				if(contract==null){continue;}
				
				
				// Each row's first element is the Product; myProduct indexes the returned products
				// by id and later drops quantities for any other product.
				List<Object> products = productService.getPartnerProducts(applyerId,supplierId);
				Map<String,Product> myProduct = new HashMap<String,Product>();
				for (Object objects : products) {
					
					Object[] objs = (Object[])objects;
					Product product = (Product)objs[0];
					myProduct.put(product.getId(),product);
					
				}
				
	
				//使用估计销量
				if("Y".equals(pushItem.getUseSale())){
					//产品补货系数
					Double additionalRatio=Double.parseDouble(customer.getAdditionalRatio().toString());
					//统计月数
					Double saleMonths=pushItem.getSaleMonths();
					//结束时间
					Date endDate=new Date();
					//起始时间
					Date startDate=DateUtils.getDateBeforeMonth(endDate, saleMonths.intValue());
					resultMap = orderApplyService.findProductApplyQuantitys(applyerId,supplierId, startDate, endDate,null);
					Set<String> productIdSet = resultMap.keySet();
					for (String productId : productIdSet) {
						Double d=resultMap.get(productId);
						// Example: 300 units applied over 3 months with ratio 1.2 gives 300 / 3 *
						// 1.2 = 120 before MathUtils.m2 with 0 is applied.
						d=MathUtils.m2(MathUtils.mul(d/saleMonths,additionalRatio),0);
						resultMap.put(productId, d);
					}
				}else{
					//不使用估计销量,补货量为0
					for (Object objects : products) {
						// Every partner product starts at zero here, so only the stock pass below
						// can give it a quantity.
						Object[] objs = (Object[])objects;
						Product product = (Product)objs[0];
						
						resultMap.put(product.getId(),0d);
					}
				}
				
				//使用经销商库存
				if("Y".equals(pushItem.getUseApplyerStock())){
					// The stock pass covers the products from getProductStock and gives any
					// product absent from resultMap a base of 0. Stock on hand is subtracted only
					// when useSupplierStock is also Y; otherwise currentCount stays 0.
					Map<String, Double> stockMap = stockService.getQuantityByPartner(applyerId);
					for (PartnerProduct pp : ppList) {
						Double resultCount=resultMap.get(pp.getProductId());
						if(resultCount==null){resultCount=0d;};
						//currentCount默认为0
						Double currentCount=0d;
						//库存取0或实际库存
						if("Y".equals(pushItem.getUseSupplierStock())){
							//经销商库存
							currentCount=stockMap.get(pp.getProductId());
							if(currentCount==null){currentCount=0d;};
						}
						// Example: with resultCount 120, currentCount 30 and stockMax 50, the
						// difference 120 - 30 = 90 exceeds 50, so the quantity becomes 50 - 30 =
						// 20.
						if(pp.getStockMax()!=null && resultCount-currentCount>pp.getStockMax()){
							resultCount=pp.getStockMax()-currentCount;
						}else{
							//实际补货数=补货数-库存量
							resultCount=resultCount-currentCount;
						}
						//结果小于0 则为0
						resultCount=resultCount<0?0:resultCount;
						
						resultMap.put(pp.getProductId(),resultCount);
						//实际周转库存=库存换+补货量
						//如果小于下限。则补货量=下限-当前库存
						Double stockMin=0d;
						if(pp.getStockMin()!=null){
							stockMin=pp.getStockMin();
						}
						// Continuing the example with stockMin 60: 20 + 30 = 50 is below 60, so
						// the quantity is raised to 60 - 30 = 30. This floor runs after the
						// maximum cap and the clamp to zero.
						if(resultCount+currentCount<stockMin){
							resultCount=stockMin-currentCount;
							resultMap.put(pp.getProductId(),resultCount);
						}
					}
					
				}
				
				// New orders are drafts of the buy nature, priced in CNY and tagged with source
				// 自动补货.
				OrderApply order = new OrderApply(null, applyerId, supplierId, TCBJEnum.OrderNature.buy.getValue(), TCBJEnum.AuditState.draft.getValue());
				order.setCurrencyCode("CNY"); //默认币种
				order.setSource("自动补货");
				order.setOrgId(partner.getMasterOuId());
				order.setAreaCode(customer.getAreaCode());
				order.setTaxCode(customer.getSaleTax());
				order.setCreateDt(new Date());
				order.setIsReport(partner.getIsReport());
				order.setSettlementModeCode(customer.getSettlementModeCode());
				order.setDeliveryLevelCode(customer.getDeliveryLevelCode());
				order.setOrderTypeCode(customer.getOrderTypeCode());
				order.setIsDeliveryFreezed(customer.getIsDeliveryFreezed());
				order.setDeliveryCode(customer.getDeliveryCode());
				order.setIsCreditManaged(customer.getIsCreditManaged());
				// Needs a valid contract for today; rules without one are skipped above.
				order.setContractNo(contract.getPactNo());
				
				order.setSalesman(customer.getCityManagerId());
				order.setRelatedApplyerId(customer.getRelatedDelearId());
				// Contact, phone, address, warehouse and distributor come from the first receipt
				// address; the next block sets address, contact and phone again from that same
				// entry.
				if(customer.getReceiptAddresses()!=null && customer.getReceiptAddresses().size()>0){
					PartnerAddress address=customer.getReceiptAddresses().get(0);
					order.setContacts(address.getContactCode());
					order.setPhone(address.getContactPhone());
					order.setShippingAddress(address.getAddress());
					order.setHarvestWarehouse(address.getHarvestWarehouse());
					order.setDisApplyerId(address.getDisDelearId());
				}
				
				List<PartnerAddress> addressList = customer.getReceiptAddresses();
				if (addressList != null && addressList.size() > 0){
					PartnerAddress pa = addressList.get(0);
					order.setShippingAddress(pa.getAddress());
					order.setContacts(pa.getContactCode());
					order.setPhone(pa.getContactPhone());
				}
				// The order is saved before its items, which take order.getId(), and is deleted
				// again further down if no item is saved.
				baseDao.save(order);
				count++;
				Set<String> productIdSet = resultMap.keySet();
				double allQuantity = 0;
				//如果订单一条明细都无,则删除
				boolean hasItems=false;
				for (String productId : productIdSet) {
					Double quantity = resultMap.get(productId);
					// Zero quantities, products outside myProduct and products failing the cache
					// order-type check add no item.
					if(quantity==0){continue;}
					if(myProduct.get(productId)==null){continue;}
					// Only products whose order type is PRODUCT, ignoring case, are ordered; a
					// product missing from the cache or without an order type is skipped.
					if(Cache.getProduct(productId)==null || !"PRODUCT".equalsIgnoreCase(Cache.getProduct(productId).getOrderProdType())) { continue; }
					OrderApplyItem item = new OrderApplyItem();
					item.setProductId(productId);
					//实际补货量
					item.setQuantity(quantity);
					item.setOrderApplyId(order.getId());
					item.setCreateDt(new Date());
					item.setCreatorId("0-2");
					item.setLastUpdateDt(new Date());
					item.setLastUpdatorId("0-2");

					Product product=Cache.getProduct(productId);
					if(product==null ){continue;}//防止空指针
					//如果使用补货参数打包量
					if(packCtrlFlg.equals("Y")){
						//最小打包量
						Double minUnit=product.getMinUnit();
						
						// With pack control, quantities below one pack unit are dropped and the
						// rest are rounded down to whole packs: 30 with minUnit 12 gives 30 - 30 %
						// 12 = 24.
						if(quantity<minUnit){continue;}
						//实际补货量为最小打包量的整数倍
						quantity=quantity-quantity%minUnit; 

						item.setQuantity(quantity);
					}
					// The order total sums the item quantities after pack rounding.
					allQuantity += quantity;
					
					

					item.setUnitCode(product.getUnitCode() == null ? " " :product.getUnitCode()); 
					baseDao.save(item);
					hasItems=true;
				}
				// Deleting an empty order also undoes the count increment made when it was saved.
				if(!hasItems){
					baseDao.delete(order);
					count--;
				}else{ 
					//更新订单数量
					order.setQuantity(allQuantity);
					baseDao.update(order);
				}
				
			}



		}
		return new StringBuilder("").
				append("推送订单个数:").append(count).
				toString();
	}


}
