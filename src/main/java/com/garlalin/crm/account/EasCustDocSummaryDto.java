/*
 * Holds one customer's document summaries for a single year, grouped by month, plus running
 * balances and totals for one target month. The constructor parses "yearMonth" into year and month
 * first, because the map build that follows needs both to query the year's rows and to pick the
 * target month. Building the map fills the year totals, the month totals and each row's end amount
 * in one pass over the rows. After construction the getters only read that stored state.
 */
package com.garlalin.crm.account;

import com.garlalin.crm.view.EasCustDocSummaryV;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.Beans;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasCustDocSummaryDto extends EasCustDto {

	public static Logger logger = LoggerFactory
			.getLogger(EasCustDocSummaryDto.class);

	public static final String DOCTYPE_INVOICE = "销售发票";

	public static final String DOCTYPE_BILL = "收款单";

	public static final String SELL_OUT = "销售出库单";

	public static final String INIT = "初始化";

	public static final String OTHER = "其他应收";

	private Map<Integer, List<EasCustDocSummaryV>> yearSummaryMap;

	/**
	 * Sum of issAmt over every row of the year, whatever its document type or month.
	 */
	private BigDecimal yearShouldReceiveAmt = new BigDecimal(0);

	/**
	 * Sum of recAmt over every row of the year, whatever its document type or month.
	 */
	private BigDecimal yearReceivedAmt = new BigDecimal(0);

	/**
	 * Sum of issAmt over target-month rows of type DOCTYPE_INVOICE or SELL_OUT only.
	 */
	private BigDecimal monthShouldReceiveAmt = new BigDecimal(0);

	/**
	 * Sum of recAmt over target-month rows of type DOCTYPE_BILL only.
	 */
	private BigDecimal monthReceivedAmt = new BigDecimal(0);

	private Integer year;

	private Integer month;

	public EasCustDocSummaryDto(String supplierId, String applyerId,
			String yearMonth, Employee employee) {
		super(supplierId, applyerId, yearMonth, employee);

		initYearMonth(yearMonth);

		initYearSummaryMap();
	}

	/**
	 * Splits on "-" and keeps the first two parts as year and month, so any trailing parts are
	 * ignored. A non-numeric part throws NumberFormatException from Integer.valueOf.
	 */
	private void initYearMonth(String yearMonth) {
		if (Beans.isEmpty(yearMonth)) {
			throw new RuntimeException("yearMonth can not be null");
		}

		String[] parts = yearMonth.split("-");

		if (parts.length < 2) {
			throw new RuntimeException("yearMonth format error");
		}

		this.year = Integer.valueOf(parts[0]);
		this.month = Integer.valueOf(parts[1]);

	}

	private void initYearSummaryMap() {

		// Rows come from the service in its own order, and that order decides the running balance
		// stored on each row.
		List<EasCustDocSummaryV> all = accountService
				.getAnnualEasCustDocSummaryList(employee.getCurrentPartner().getOrganizationid(),
						this.applyerId, year);

		yearSummaryMap = new HashMap<Integer, List<EasCustDocSummaryV>>();

		// Running balance, starting from the account's beginning amount. Only target-month rows
		// move it.
		BigDecimal amt = account.getBeginningAmt();

		for (EasCustDocSummaryV sum : all) {
			// An empty or malformed docDate gives a null month, so such rows are grouped under the
			// null key.
			Integer m = translateYearMonthToMonthInt(sum.getDocDate());

			List<EasCustDocSummaryV> list = yearSummaryMap
					.get(m);

			if (list == null) {
				list = new ArrayList<EasCustDocSummaryV>();
				yearSummaryMap.put(m, list);
			}

			list.add(sum);

			yearShouldReceiveAmt = yearShouldReceiveAmt.add(sum.getIssAmt());

			yearReceivedAmt = yearReceivedAmt.add(sum.getRecAmt());

			// Example: beginning 100, an invoice of 50 in the target month gives 150, then a bill
			// of 30 gives 120. Rows from other months keep whatever the balance is at that point.
			if (m == month && DOCTYPE_INVOICE.equals(sum.getDocType())) {
				monthShouldReceiveAmt = monthShouldReceiveAmt.add(sum
						.getIssAmt());
				amt = amt.add(sum.getIssAmt());
			} else if (m == month && DOCTYPE_BILL.equals(sum.getDocType())) {
				monthReceivedAmt = monthReceivedAmt.add(sum.getRecAmt());
				amt = amt.subtract(sum.getRecAmt());
			} else if (m == month && SELL_OUT.equals(sum.getDocType())) {
				monthShouldReceiveAmt = monthShouldReceiveAmt.add(sum
						.getIssAmt());
				amt = amt.add(sum.getIssAmt());
			}

			// Set on every row, so rows outside the target month carry the balance unchanged from
			// the row before.
			sum.setEndAmount(amt);

		}
	}

	/**
	 * Returns the map's own list for the target month, so changes to it show in getYearSummaryMap.
	 * Returns a new empty list if that month has no rows.
	 */
	public List<EasCustDocSummaryV> getSummaryList() {
		if(yearSummaryMap.get(this.month) == null){
			return new ArrayList<EasCustDocSummaryV>();
		}
		return yearSummaryMap.get(this.month);
	}

	/**
	 * Returns the second dash-separated part as a number, so a three-part value such as a full
	 * date still yields its middle part. Returns null for empty input, fewer than two parts or a
	 * non-numeric part.
	 */
	public static Integer translateYearMonthToMonthInt(String yearMonth) {
		if(Beans.isEmpty(yearMonth)){
			return null;
		}
		
		String[] str = yearMonth.split("-");
		if(str.length<2){
			return null;
		}
		try {
			Integer month = Integer.valueOf(str[1]);
			return month;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public BigDecimal getYearShouldReceiveAmt() {
		return yearShouldReceiveAmt;
	}

	public BigDecimal getYearReceivedAmt() {
		return yearReceivedAmt;
	}

	@Override
	public String getSupplierId() {
		return supplierId;
	}

	@Override
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	@Override
	public String getApplyerId() {
		return applyerId;
	}

	@Override
	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public Map<Integer, List<EasCustDocSummaryV>> getYearSummaryMap() {
		return yearSummaryMap;
	}

	public BigDecimal getMonthShouldReceiveAmt() {
		return monthShouldReceiveAmt;
	}

	public BigDecimal getMonthReceivedAmt() {
		return monthReceivedAmt;
	}
}
