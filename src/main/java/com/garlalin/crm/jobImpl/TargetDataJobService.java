/*
 * Writes one month's shipped sales amount per customer into yearly SAL_TARGET rows. grapSaleDatas
 * loads the org's customers and the year's TargetData rows. It then runs a native SQL sum of
 * shipped quantity times sale price, grouped by customer number, and matches each number to a
 * customer by extCode. It either fills that month on the customer's existing row or creates a row
 * with the other eleven months at zero. It returns a summary of rows read, created and updated.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.view.Customer;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("targetDataJobService")
public class TargetDataJobService {

	@Autowired
	BaseDao baseDao;

	//按客户编号汇总指定月份的发货金额
	private List<Object[]> getSaleDatas(String orgId, int year, int month) {
		
		// The range covers the whole month from first to last day, and days below 10 get a leading
		// zero. For month 4 with 30 days, startDt is year-4-01 and endDt is year-4-30, and TO_DATE
		// parses both in the query.
		String startDt=year+"-"+month+"-01";
		String endDt=null;
		int days=DateUtils.getDaysByYearMonth(year, month);
		if(days>9){
			endDt=year+"-"+month+"-"+days;			
		}else{
			endDt=year+"-"+month+"-0"+days;
		}
		
		String HQL=" SELECT NOTE.CUSTOMER_NUMBER,SUM(LINE.SHIP_QUANTITY*LINE.SALE_PRICE) amount "+
	 " FROM CX_DELIVERED_NOTE_IFACE NOTE,  CX_DELIVERED_NOTE_LINE_IFACE LINE "+
     " WHERE LINE.DELIVERED_ID = NOTE.DELIVERED_ID AND "+
     " NOTE.MASTER_OU_ID='"+orgId+"' AND "+
     " NOTE.TRANSACTION_DATE >= TO_DATE('"+startDt+"', 'yyyy-MM-dd') AND "+
     " NOTE.TRANSACTION_DATE<=TO_DATE('"+endDt+"','yyyy-MM-dd') AND "+
     " NOTE.source_system = 'EAS' AND "+
     " NOTE.target_system='CRM' "+
     " GROUP BY NOTE.CUSTOMER_NUMBER ";
				
				
		// Each row holds the customer number and its summed amount, in that order.
		List<Object[]>  rtn = baseDao.findBySql(HQL);

		return rtn;
	}

	private List<Customer> getCustomers(String orgId) {
		Object[] args = {orgId};
		List<Customer> customers = baseDao.findEntity("from Customer" +
				" where supplierId=?",
				args, Customer.class);

		return customers;
	}

	/**
	 * Returns the first customer whose non-empty extCode equals the customer number, or null.
	 */
	private Customer getCustomer(List<Customer> customers, String no) {
		
		for (Customer customer : customers) {
			if(StringUtils.isNotEmpty(customer.getExtCode()) && customer.getExtCode().equals(no)){
				return customer;
			}
		}
		
		return null;
	}

	/**
	 * Builds an unsaved row with blank creator fields; all twelve months are zeroed before the one
	 * month gets the amount.
	 */
	private TargetData createTargetData(Customer customer, String orgId, Double amount, int year, int month) {
		TargetData data = new TargetData();
		data.setApplyerId(customer.getApplyerId());
		data.setAreaId(customer.getAreaCode());
		data.setBigareaId(customer.getBigAreaCode());
		data.setChannelId(customer.getPartnerChnlType());
		data.setCreateDt(DateUtils.now());
		data.setCreatorId("");
		data.setLastUpdateDt(DateUtils.now());
		data.setLastUpdatorId("");
		data.setYear((long)year);
		
		data.setType("SAL_TARGET");
		data.setSupplierId(orgId);
		data.setM1(0d);
		data.setM2(0d);
		data.setM3(0d);
		data.setM4(0d);
		data.setM5(0d);
		data.setM6(0d);
		data.setM7(0d);
		data.setM8(0d);
		data.setM9(0d);
		data.setM10(0d);
		data.setM11(0d);
		data.setM12(0d);
		
		setMonthAmount(data, month, amount);

		return data;
	}
	
	/**
	 * A null row or a month outside 1 to 12 leaves everything unchanged.
	 */
	private void setMonthAmount(TargetData data, int month,Double amount){
		if(data==null){
			return;
		}
		
		switch (month) {
		case 1:
			data.setM1(amount);
			break;
		case 2:
			data.setM2(amount);
			break;
		case 3:
			data.setM3(amount);
			break;
		case 4:
			data.setM4(amount);
			break;
		case 5:
			data.setM5(amount);
			break;
		case 6:
			data.setM6(amount);
			break;
		case 7:
			data.setM7(amount);
			break;
		case 8:
			data.setM8(amount);
			break;
		case 9:
			data.setM9(amount);
			break;
		case 10:
			data.setM10(amount);
			break;
		case 11:
			data.setM11(amount);
			break;
		case 12:
			data.setM12(amount);
			break;
		}
		
	}
	

	private List<TargetData> getTargetDatas(String orgId, int year) {
		String hql = " from TargetData where supplierId=? and year=? ";
		Object[] args={orgId,(long)year};
		List<TargetData> datas = baseDao.findEntity(hql,args, TargetData.class);
		return datas;
		
	}

	/**
	 * Matches on applyer id only, so the first row for that applyer in the year is used whatever
	 * its type.
	 */
	private TargetData getTargetData(Customer customer, List<TargetData> datas) {
		for (TargetData data : datas) {
			if(StringUtils.isNotEmpty(data.getApplyerId()) && data.getApplyerId().equals(customer.getApplyerId())){
				return data;
			}
		}

		return null;
	}

	/**
	 * Existing rows are looked up in the list loaded up front; rows created during the loop are
	 * not added to it.
	 */
	public String grapSaleDatas(String orgId, int year, int month) {
		List<Customer> customers = getCustomers(orgId);
		List<TargetData> datas =  getTargetDatas(orgId, year);
		
		List<Object[]> rtn = getSaleDatas(orgId, year, month);
		
		int addCounts = 0;
		int updateCounts = 0;
		for (Object[] obj : rtn) {
			String no = (String)obj[0];
			Customer customer = getCustomer(customers, no);
			if(customer==null){
				continue;
			}
			// The summed amount column is cast to BigDecimal before conversion.
			Double amount = ((BigDecimal)obj[1]).doubleValue();
			
			TargetData data = getTargetData(customer, datas);

			if(data==null){
				data = createTargetData(customer, orgId, amount, year, month);
				baseDao.save(data);
				
				addCounts ++;
			}else{
				setMonthAmount(data, month, amount);
				baseDao.update(data);
				
				updateCounts ++;
			}

		}
        
		// The first count is every summed customer number, including ones skipped for lacking a
		// matching customer, so it can exceed additions plus updates.
		return new StringBuilder("抓取了").
				append(year).append("年").
				append(month).append("月份").
				append(rtn.size()).append("个经销商的销售数据").
				append(" , 其中新增").append(addCounts).append("个").
				append(" , 修改").append(updateCounts).append("个").
				toString();
	}

	
}
