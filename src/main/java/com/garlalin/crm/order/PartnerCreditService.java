package com.garlalin.crm.order;

import com.garlalin.crm.account.AccountCondition;
import com.garlalin.crm.account.AccountService;
import com.garlalin.crm.view.EasCustAmountV;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerCredit;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A partner's credit as the order forms show it, read from its EAS account of the current month:
 * the month's opening balance, its credit line and the amount issued in the month.
 */
@Service
public class PartnerCreditService {

	@Autowired
	private AccountService accountService;

	/**
	 * applyer must be non-null and the account lookup must find a row, since the account's fields
	 * are read without a null check.
	 */
	public PartnerCredit getCredit(Partner applyer) {
		AccountCondition condition = new AccountCondition();
		condition.setApplyerId(applyer.getId());
		// The account is read for the current month only, keyed by year-month text.
		condition.setYearMounth(DateUtils.formartDate(DateUtils.now(), "yyyy-MM"));
		EasCustAmountV account = accountService.getEasCustAmountV(condition);

		PartnerCredit credit = new PartnerCredit();
		credit.setOrgId(StringUtils.getOrgId());
		credit.setPartnerNo(account.getCustomerNo());
		credit.setBeginBalanceAmount(toDouble(account.getBeginningAmt()));
		credit.setCreditAmount(toDouble(account.getCreditAmt()));
		credit.setAccrualAmount(toDouble(account.getCurrentReceiveAmt()));
		return credit;
	}

	/**
	 * Null stays null, so a missing amount is not shown as 0.
	 */
	private static Double toDouble(BigDecimal amount) {
		return amount == null ? null : amount.doubleValue();
	}
}
