/*
 * Lowers a partner's free-gift balance for sales-issue bills of the current calendar year and
 * records each change as a GiftHis row. run wraps saveJob with a JobLog that holds the outcome,
 * elapsed time and whether a request context was present. saveJob reads bills from a view,
 * resolves one partner from a cached parameter list, and handles each bill that has no history yet
 * and matches an OrderApply of that partner. For each such bill it looks up the pact in force and
 * the balance, then subtracts a scale-based share. getPactMain and getGiftremainder supply those
 * lookups, and saveInfo writes the history row.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.SpringJdbcBaseDaoImpl;
import com.garlalin.crm.entity.GiftBalance;
import com.garlalin.crm.entity.GiftHis;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;

@Component("giftRtnOrderJob")
public class GiftRtnOrderJob {

	@Autowired
	BaseDao baseDao;
	
	@Autowired
	SpringJdbcBaseDaoImpl jdbcBaseDao;
	
	@Autowired
	protected PactMainService pactMainService;
	
	/**
	 * employee becomes creator and updater of every history row, so it must be non-null whenever a
	 * balance changes. Run type defaults to 2 and becomes 1 when there is no request context or
	 * the lookup throws.
	 */
	public void run(Employee employee){
		JobLog log = new JobLog(null, DateUtils.now(),null,"giftRtnOrder");
		String orgId = ConfigFactory.get().get("auto_orgId");
		long startDate = System.currentTimeMillis();
		try {
			StringBuffer logMsg = new StringBuffer();
		
			// saveJob always returns "ok"; the count and order list arrive through logMsg and are
			// appended after it.
			String msg  = saveJob(orgId,employee,logMsg);

			log.setState(1);
			log.setRemark(new StringBuilder("可用赠品额度退货计算JOB执行完成,").append(msg).append(logMsg).toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.setState(9);
			log.setRemark(new StringBuilder("可用赠品额度年度清零JOB执行失败,原因为:").append(e.getMessage()).toString());
		}finally{
			long endDate = System.currentTimeMillis();
			log.setUseTime(endDate-startDate);
			log.setRunType(2);
			//没有请求上下文时为定时任务执行
			try {
				boolean isJob = (RequestContextHolder.getRequestAttributes()==null) ;
				if(isJob){
					log.setRunType(1);
				}
			} catch (Exception e) {
				log.setRunType(1);
			}
			log.setOrgId(ConfigFactory.get().get("auto_orgId"));
			baseDao.save(log);
		}
	}
	
	private String saveJob(String orgId, Employee employee,StringBuffer logMsg) throws Exception{
		StringBuffer sb = new StringBuffer();
		sb.append("select CRM_ORDER_NUMBER,TOTALAMOUNT,TOTALQTY FROM v_scp_saleissuebill_t t1 where t1.crm_order_number is not null ");
		// Compares the created date's day text against the first of January of the current year
		// (inclusive) and of the next year (exclusive).
		sb.append(" and to_char(t1.created_date,'YYYY-MM-DD')>='"+DateUtils.getYear()+"-01-01' ");//开始时间
		sb.append(" and to_char(t1.created_date,'YYYY-MM-DD')<'"+(DateUtils.getYear()+1)+"-01-01' ");//结束时间
		sb.append(" and t1.bizTypename in('普通销售','普通销售退货') ");
		sb.append(" and t1.org_id='010801'");
		// The partner comes from the first parameter item whose description is
		// RTN_ORDER_FREE_GIFT_CUSTOMER, its value resolved as a partner number; if none matches,
		// parId stays null and no bill is handled.
		List<ParameterItem> option = Cache.getParameterList("RTN_ORDER_FREE_GIFT_START_DATE");
		String parId = null;
		for (int i=0;i<option.size();i++){
			if ("RTN_ORDER_FREE_GIFT_CUSTOMER".equals(option.get(i).getDescription())){
				String parNo = option.get(i).getVal();
				Partner partner = Cache.getPartnerByNo(parNo);
				parId = partner.getId();
				break;
			}
		}
		
		int count_size = 0;
		StringBuffer count_sb = new StringBuffer();
		List<Map<String,Object>> list =jdbcBaseDao.findBySql(sb.toString());
		if (list.size()>0&&parId!=null){
			for(int i=0;i<list.size();i++){
				String no = list.get(i).get("CRM_ORDER_NUMBER").toString().trim();

				String totalamount = list.get(i).get("TOTALAMOUNT")==null?"0":list.get(i).get("TOTALAMOUNT").toString();
				String totalqty = list.get(i).get("TOTALQTY")==null?"0":list.get(i).get("TOTALQTY").toString();
				List<Object> args = new ArrayList<Object>();
	  			args.add(no);
	  			// Only presence matters: any GiftHis with this order number means the bill was
	  			// handled by an earlier run.
	  			Page page = baseDao.search("from GiftHis where orderNo=?", args.toArray(), 20, 1);
	  			List ls = page.getList();
	  			//已有历史记录的订单不再处理
	  			if (ls.size()==0){
					//查询订单是否在Crm生成流程单
					List<OrderApply> list_order = baseDao.findEntity("from OrderApply where no=? and applyerId=?", new Object[]{no, parId}, OrderApply.class);
					// Only the first matching OrderApply is used. The bill is counted even when no
					// balance, pact or positive scale is found, so count_size counts matched
					// orders, not balance changes.
					if (list_order.size()>0){
						OrderApply orderApply = list_order.get(0);
						Date regularDt = orderApply.getDt()==null?DateUtils.now():orderApply.getDt();
						//查询协议政策
						PactMain contract = getPactMain(orderApply.getApplyerId(),orderApply.getSupplierId(),regularDt);
						//查询可用赠品额度
						List giftremainder = getGiftremainder(orderApply.getApplyerId());
						// A change needs a balance row, a pact, and a scale above 0.
						if (giftremainder.size()>0&&contract!=null&&contract.getScale()>0){
							GiftBalance gift = (GiftBalance)giftremainder.get(0);//当前额度
							if ("QUANTITY".equals(contract.getScaleType())){
								//============计算额度
								Double allCount = gift.getAllCount();//当前额度
								Double count = 0.0D;
								try{
									count = Double.parseDouble(totalqty);//分摊的总的数量
									// Scale is a percentage: quantity 40 with scale 5 gives 40 × 5
									// / 100 = 2. An unparsable value leaves count at 0, and a
									// negative quantity makes count negative, so the balance
									// rises.
									count = count * (contract.getScale()/100);//赠品额度=数量*比例
								}catch(Exception e){
									//无法解析时按0计算
								}
								
								//保存分摊的额度（退货计算得出的额度）
								gift.setAllCount(MathUtils.m2(allCount-count,2));
								gift.setGiftType("QUANTITY");
								baseDao.saveOrUpdate(gift);
								//保存赠品额度历史记录
								saveInfo(orgId,gift,count,employee,no);
							}else{
								//============计算额度
								Double allCount = gift.getAllCount();//当前额度
								Double count = 0.0D;
								try{
									count = Double.parseDouble(totalamount);//分摊的总的金额
									count = count * (contract.getScale()/100);//赠品额度=分摊总的金额*比例
								}catch(Exception e){
									//无法解析时按0计算
								}
								//保存分摊的额度（退货计算得出的金额）
								gift.setAllCount(MathUtils.m2(allCount-count,2));
								gift.setGiftType("AMOUNT");
								baseDao.saveOrUpdate(gift);
								//保存赠品额度历史记录
								saveInfo(orgId,gift,count,employee,no);
							}
						}
						count_size++;
						count_sb.append(no+"("+orderApply.getApplyerId()+")");
						count_sb.append(",");
					}
	  			}
			}
		}
		logMsg.append(",本次作业成功执行数据条数为:"+count_size+"");
		logMsg.append(" 条,退货订单编号为:");
		// Drops the trailing comma; an empty list appends no order numbers.
		if (count_sb.toString().length()>1){
			logMsg.append(count_sb.toString().substring(0,count_sb.toString().length()-1));
		}		
		return "ok";
    }
	
	/**
	 * 根据时间获取协议
	 */
	protected PactMain getPactMain(String applyerId, String supplierId,Date dt) {
		// A null date means the pact in force now; brands are attached only when a pact is found,
		// and null may be returned.
		if (dt == null){
			dt = DateUtils.now();
		}
		PactMain pactMain = pactMainService.getPactMain(applyerId, supplierId, dt);
		if (Beans.isNotEmpty(pactMain)) {
			pactMain.setPactBrand(pactMainService.getPactBrand(pactMain.getId()));
		}
		return pactMain;
	}
	
	public List getGiftremainder(String applyerId){
    	StringBuffer hql= new StringBuffer();
    	List<Object> args = new ArrayList<Object>();
    	args.add(applyerId);
    	hql.append("from GiftBalance where applyerId=? ");
		// Returns the first page of up to 3000 rows; saveJob uses only the first element.
		Page page = baseDao.search(hql.toString(), args.toArray(), 3000, 1);
		List list = page.getList();
		return list;
    }
	
	private void saveInfo(String orgId,GiftBalance gift,Double useCount,Employee employee,String no){
		//保存赠品额度历史记录
		GiftHis giftHis = new GiftHis();
		giftHis.setType("gift");
		// State 5 marks a return. giftType is copied from the balance after saveJob set it, and
		// orderNo is what saveJob's presence check uses to skip this bill on later runs.
		giftHis.setState(5);//5退货
		giftHis.setGiftBalanceId(gift.getId());
		giftHis.setRemark("退货定时任务操作");
		giftHis.setUseDate(new Date());
		giftHis.setUseCount(useCount);
		giftHis.setOrderGetCount(0.0D);
		giftHis.setGiftType(gift.getGiftType());
		giftHis.setOrderNo(no);
		giftHis.setLastupdatorId(employee.getId());
		giftHis.setLastupdateDt(DateUtils.now());
		giftHis.setCreatorId(employee.getId());
		giftHis.setCreateDt(DateUtils.now());
		baseDao.save(giftHis);
	}
}
