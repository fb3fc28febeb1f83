package com.garlalin.crm.common;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.entity.OrderNo;
import com.garlalin.framework.dao.BaseDao;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.hibernate.LockMode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Issues document numbers from per-key counters stored as OrderNo rows, each keyed by an id and
 * holding a date and a count. Each call locks the row that it reads until its transaction ends,
 * so two calls at once for a stored key take turns and return different numbers.
 */
@Service("orderNoService")
public class OrderNoService {
	public final static String ORDER_APPLY = "01";//申请
	public final static String ORDER_RTN = "02";//退货
	public final static String ORDER_OUT = "03";//出货单
	public final static String ORDER_IN = "04";//入库单
	public final static String ORDER_CHECK = "05";//盘点
	public final static String ORDER_APLFINE = "06";//申请罚款
	public final static String ORDER_ADJUST = "07";//账户调整
	public final static String ORDER_INTRE = "08";//利息计提
	public final static String ORDER_STORAGE = "09";//仓储
	public final static String DESIGN_CODE = "pmsj";//设计编号
	public final static String DIMENSION_CODE = "swsj";//维度编号
	public final static String PARTNER_CODE = "10001";//伙伴代码
	
	//shoppe add 
	public final static String SHOPPEORDER_CODE = "AY";//合作伙伴申请单号
	public final static String SHOPPEORDER_ITEM_CODE = "AYI";//合作伙伴申请单明细号
	@Autowired
	private BaseDao baseDao;
	
	/**
	 * 获取订单号
	 * @param partnerNo 合作伙伴编码
	 * @param type 订单类型
	 * @return
	 */
	public String maxNo(String partnerNo,String type){
		if(partnerNo==null || type==null){
			return null;
		}
		// The counter key joins partner and type, so every partner and type pair counts on its
		// own.
		String id = partnerNo + "_" + type;
		OrderNo no = this.baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Date now = new Date();
		if(no==null){
			no = new OrderNo(id,now,1);
			this.baseDao.save(no);
		}else{
			Date dt = no.getDt();
			// Dates are compared as yyMMdd text, so the count restarts at the first call of each
			// calendar day in the JVM's default time zone.
			if(sdf.format(now).equals(sdf.format(dt))){
				no.setCount(no.getCount() + 1);
			}else{//非当天，重置
				no.setCount(1);
				no.setDt(now);
			}
			this.baseDao.update(no);
		}
		int count = no.getCount();
		String strCount = null;
		// The count is padded to at least two digits; from 100 on it grows to three or more, so
		// the number's length is not fixed. Partner "P1", type "01", the 5th call on a day of
		// 2024-03-07 gives "P101240307" + "05".
		if(count < 10){
			strCount = "0" + String.valueOf(count);
		}else{
			strCount = String.valueOf(count);
		}
		return partnerNo+type+sdf.format(no.getDt())+strCount;
	}
	
	/**
	 * The counter is keyed by type alone and shared across all partners. The date is yyyyMMdd and
	 * the count is padded to four digits, so type "09" with count 12 gives "09" + date + "0012".
	 */
	public String maxNoPredictConfig(String type){
		if(type==null){
			return null;
		}
		String id = type;
		OrderNo no = this.baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date now = new Date();
		if(no==null){
			no = new OrderNo(id,now,1);
			this.baseDao.save(no);
		}else{
			Date dt = no.getDt();
			if(sdf.format(now).equals(sdf.format(dt))){
				no.setCount(no.getCount() + 1);
			}else{//非当天，重置
				no.setCount(1);
				no.setDt(now);
			}
			this.baseDao.update(no);
		}
		int count = no.getCount();
		String strCount = null;
		if(count < 10){
			strCount = "000" + String.valueOf(count);
		}else if(count<100){
			strCount = "00" + String.valueOf(count);
		}else if(count<1000){
			strCount = "0" + String.valueOf(count);
		}else{
			strCount = String.valueOf(count);
		}
		return  type+sdf.format(no.getDt())+strCount;
	}
	/*
	 * 提交的时候操作是增加1，保存不增加
	 * */
	public String updateNo(String id,boolean state){
		OrderNo no = this.baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
		Date now = new Date();
		Integer countI = 100001;
		if(no==null){
			no = new OrderNo(id,now,countI);
			this.baseDao.save(no);
		}else{
			countI = no.getCount() + 1;
			if(state){
				no.setCount(no.getCount() + 1);
				no.setDt(now);
				this.baseDao.update(no);
			}
		}
		String count = countI.toString();
		return count;
	}
	/**
	 * 获取合作伙伴id
	 * @param type
	 * @param state
	 * @return
	 */
	public String updatePartnerNo(String type,boolean state){
		String prefix=ConfigFactory.get().get("prefix");
		// The row is looked up and saved under PARTNER_CODE plus the configured prefix.
		OrderNo no = this.baseDao.get(OrderNo.class, PARTNER_CODE+prefix, LockMode.UPGRADE);
		Date now = new Date();
		Integer countI = Integer.parseInt(PARTNER_CODE);
		if(no==null){
			no = new OrderNo(PARTNER_CODE+prefix,now,countI);
			this.baseDao.save(no);
		}else{
			countI = no.getCount() + 1;
			if(state){
				no.setCount(no.getCount() + 1);
				no.setDt(now);
				this.baseDao.update(no);
			}
		}
		String count = countI.toString();
		return type+count;
	}
	/**
	 * 商铺编号
	 * @param id
	 * @param state
	 * @return
	 */
	public String updateShopNo(String id,boolean state){
		OrderNo no = this.baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
		Date now = new Date();
		Integer countI = 200001;
		if(no==null){
			no = new OrderNo(id,now,countI);
			this.baseDao.save(no);
		}else{
			countI = no.getCount() + 1;
			if(state){
				no.setCount(no.getCount() + 1);
				no.setDt(now);
				this.baseDao.update(no);
			}
		}
		String count = countI.toString();
		return count;
	}
	/**
	 * 保存结算单的门店编号
	 * @param id
	 * @param state
	 * @return
	 */
	public String saveBalanceShopNo(String id,boolean state){
		OrderNo no = this.baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
		Date now = new Date();
		Integer countI = 200001;
		if(no==null){
			no = new OrderNo(id,now,countI);
			this.baseDao.save(no);
		}else{
			// The count is seeded at 200001 like updateShopNo, but the returned value carries the
			// configured "prefix" in front. A first call returns prefix+"200001".
			countI = no.getCount() + 1;
			if(state){
				no.setCount(no.getCount() + 1);
				no.setDt(now);
				this.baseDao.update(no);
			}
		}
		String prefix=ConfigFactory.get().get("prefix");
		String count = prefix+countI.toString();
		return count;
	}
	
	//shoppe add begin
	/** 
	 * 获取门店id type+yyMMdd+门店seq
	 */
	public String maxNoShoppe(String partnerNo,String type){
		if(partnerNo==null || type==null){
			return null;
		}
		String id = partnerNo + "_" + type;
		OrderNo no = this.baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Date now = new Date();
		if(no==null){
			no = new OrderNo(id,now,1);
			this.baseDao.save(no);
		}else{
			Date dt = no.getDt();
			if(sdf.format(now).equals(sdf.format(dt))){
				no.setCount(no.getCount() + 1);
			}else{//非当天，重置
				no.setCount(1);
				no.setDt(now);
			}
			this.baseDao.update(no);
		}
		int count = no.getCount();
		String strCount = null;
		// The count is padded to three digits. stockNum is not checked for null, and string
		// concatenation then writes it as "null".
		if(count < 10){
			strCount = "00"+String.valueOf(count);
		}else if(count<100){
			strCount = "0"+String.valueOf(count);
		}else{
			strCount = String.valueOf(count);
		}
		return type+sdf.format(no.getDt())+strCount;
	}
	
	/** 
	 * 获取合作伙伴申请单明细id A+stockNum+Y+yyMMdd+seq
	 */
	public String maxNoShoppeItem(String partnerNo,String type,String stockNum){
		if(partnerNo==null || type==null){
			return null;
		}
		String id = partnerNo + "_" + type;
		OrderNo no = this.baseDao.get(OrderNo.class, id, LockMode.UPGRADE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Date now = new Date();
		if(no==null){
			no = new OrderNo(id,now,1);
			this.baseDao.save(no);
		}else{
			Date dt = no.getDt();
			if(sdf.format(now).equals(sdf.format(dt))){
				no.setCount(no.getCount() + 1);
			}else{//非当天，重置
				no.setCount(1);
				no.setDt(now);
			}
			this.baseDao.update(no);
		}
		int count = no.getCount();
		String strCount = null;
		if(count < 10){
			strCount = "00"+String.valueOf(count);
		}else if(count<100){
			strCount = "0"+String.valueOf(count);
		}else{
			strCount = String.valueOf(count);
		}
		return "A"+stockNum+"Y"+sdf.format(no.getDt())+strCount;
	}
	//shoppe add end
}
