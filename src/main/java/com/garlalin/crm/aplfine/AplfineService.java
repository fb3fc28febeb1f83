/*
 * Reads and changes Aplfine records, each holding fineMoney and the part already taken as
 * withheldMoney, so its open amount is fineMoney minus withheldMoney. getlist picks one partner
 * and applyer's records that are active on a date. getAplfineValue sums their open amounts, and
 * use spreads an order's deduction across them, saving one AplfineHis row with state 1 per record
 * it passes. unuse undoes an order by giving back each state-1 history amount and setting that row
 * to state 0. delete ends a record by date rather than removing the row.
 */
package com.garlalin.crm.aplfine;

import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Aplfine;
import com.garlalin.crm.entity.AplfineHis;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("aplfineService")
public class AplfineService {
	@Autowired
	BaseDao baseDao;

	@Autowired
	PersonnelService personnelService;

	public Aplfine get(String id) {
		return baseDao.get(Aplfine.class, id);
	}

	public void save(Aplfine obj) {
		baseDao.save(obj);
	}

	/**
	 * Returns pairs of AplfineHis and Aplfine for one Aplfine id, oldest history first.
	 */
	public List<Object[]> getserialList(AplfineCondition condition) {
		StringBuffer HQL = new StringBuffer();
		HQL.append("from AplfineHis a,Aplfine b where a.aplfineId=b.id and b.id=? order by a.createDt ");
		return baseDao.findEntity(HQL.toString(),
			new Object[] { condition.getId() }, Object[].class);
	}

	/**
	 * regions is placed straight into both IN clauses, so it must already be a list the query can
	 * read, and the partner comes from the employee's current partner. Rows come back as Aplfine
	 * and Customer pairs, and the page's list is replaced by the Aplfine halves alone.
	 */
	public Page getList(int pageno, AplfineCondition condition) {
		String regions = this.personnelService
			.getFRegionsByUserId(condition.getEm().getId());
		StringBuffer HQL = new StringBuffer();
		HQL.append(new StringBuilder(" from Aplfine o,Customer a where ( ")
			.append("  a.areaCode in (").append(regions).append(")")
			.append(" or a.bigAreaCode in (").append(regions).append(") ) and o.partnerId=? ")
			.append(" and o.applyerId=a.applyerId and a.supplierId=o.partnerId ")
			.toString());
		List<Object> args = new ArrayList<Object>();
		args.add(condition.getEm().getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(condition.getFineNumber())) {
			HQL.append(" and o.fineNumber like ? ");
			args.add(new StringBuilder("%").append(condition.getFineNumber())
				.append("%").toString());
		}

		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			HQL.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		HQL.append(" order by o.createDt desc ");
		Page page = baseDao.search(HQL.toString(), args.toArray(),
			Constant.DEFAULT_ROWS, pageno);
		List<Object[]> list = page.getList();
		List<Aplfine> aplfines = new ArrayList<Aplfine>();
		for (Object[] obj : list) {
			aplfines.add((Aplfine) obj[0]);
		}

		page.setList(aplfines);
		return page;
	}

	/**
	 * The date text is matched anywhere inside fineNumber, e.g. "202" matches any number
	 * containing it; newest updates come first.
	 */
	public List<Aplfine> getList(String orgid, String date) {
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from Aplfine o where partnerId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(orgid);
		if (StringUtils.isNotEmpty(date)) {
			HQL.append(" and o.fineNumber like ? ");
			args.add(new StringBuilder("%").append(date).append("%").toString());
		}

		HQL.append(" order by lastUpdateDt desc ");
		return baseDao.findEntity(HQL.toString(), args.toArray(),
			Aplfine.class);
	}

	public void update(Aplfine obj) {
		baseDao.update(obj);
	}

	/**
	 * Sets endDate to now instead of removing the row, so getlist stops returning it for dates
	 * after now.
	 */
	public void delete(String id) {
		Aplfine aplfine = baseDao.get(Aplfine.class, id);
		aplfine.setEndDate(DateUtils.now());
		baseDao.update(aplfine);
	}

	public List<Aplfine> getlist(String supplierId, String applyerId, Date findDate) {
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from Aplfine o where partnerId = ? and applyerId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(supplierId);
		args.add(applyerId);

		// Active on findDate means started on or before it and not ended before it; a null endDate
		// counts as DateUtils.getEndTime(), so open-ended records match.
		HQL.append(" and startDate <= ? and nvl(endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);

		// Oldest update first, which is the order in which use draws down records.
		HQL.append(" order by lastUpdateDt ");

		return baseDao.findEntity(HQL.toString(), args.toArray(),
			Aplfine.class);
	}

	/**
	 * E.g. records of 100 with 30 withheld and 50 with 50 withheld give 70.
	 */
	public double getAplfineValue(String supplierId, String applyerId,
			Date findDate) {
		List<Aplfine> list = getlist(supplierId, applyerId, findDate);
		double sum = 0.0D;
		for (Aplfine a : list) {
			sum = MathUtils.add(sum,
				MathUtils.sub(a.getFineMoney(), a.getWithheldMoney()));
		}
		return sum;
	}

	/**
	 * Each state-1 history row of the order gives back its amount, parsed from its stored text.
	 * The row is set to state 0 even when its Aplfine no longer exists, so a second call finds
	 * nothing left to undo.
	 */
	public void unuse(String orderId) {
		List<AplfineHis> list = this.baseDao
			.findEntity(
				" from AplfineHis r where r.orderId = ? and r.state = '1' ",
				new Object[] { orderId }, AplfineHis.class);
		for (AplfineHis r : list) {
			String rebateId = r.getAplfineId();
			Aplfine aplfine = this.baseDao.get(Aplfine.class,
				rebateId);
			if (aplfine != null) {
				this.baseDao
					.executeHQL(
						" update Aplfine set withheldMoney = ? where id = ?",
						new Object[] {
								MathUtils.sub(aplfine.getWithheldMoney(),
									Double.valueOf(r.getWithheldMoney())),
								aplfine.getId() });
			}

			this.baseDao.executeHQL(
				" update AplfineHis set state = ? where id = ?",
				new Object[] { Integer.valueOf(0), r.getId() });
		}
	}

	public void use(String orderId, String orderNo, String applyerId,
			String supplierId, String operaterId, double orderSum,
			double useSum, Date orderDate) {
		// Traced: useSum 80, orderSum 120, open amounts 50 and 60. The first record takes 50, the
		// second's 60 is cut to 30 so the total reaches 80, and the next pass stops.
		double useed = 0.0D;
		List<Aplfine> list = getlist(supplierId, applyerId, orderDate);
		for (Aplfine r : list) {
			if (useed == useSum)
				break;
			// c starts at the rounded order total, then is capped by the record's open amount and
			// by what is still left of useSum.
			double c = MathUtils.format(orderSum);
			if (c > MathUtils.sub(r.getFineMoney(), r.getWithheldMoney())) {
				c = MathUtils.sub(r.getFineMoney(), r.getWithheldMoney());
			}
			if (MathUtils.add(useed, c) > useSum) {
				c = MathUtils.sub(useSum, useed);
			}
			r.setWithheldMoney(MathUtils.add(r.getWithheldMoney(), c));
			useed = MathUtils.add(useed, c);
			this.baseDao.update(r);

			AplfineHis aplfineHis = new AplfineHis();
			// A null operator is recorded as "0-1".
			operaterId = operaterId == null ? "0-1" : operaterId;
			aplfineHis.setCreatorId(operaterId);
			aplfineHis.setLastUpdatorId(operaterId);
			aplfineHis.setOrderId(orderId);
			aplfineHis.setOrderNo(orderNo);
			aplfineHis.setAplfineId(r.getId());
			// The amount is kept as text, and unuse parses it back.
			aplfineHis.setWithheldMoney(String.valueOf(c));
			aplfineHis.setState(1);
			this.baseDao.save(aplfineHis);
		}
	}
}
