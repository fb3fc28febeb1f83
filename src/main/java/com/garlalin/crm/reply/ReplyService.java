/*
 * Reads and writes Reply records and their ReplyDetails through the injected BaseDao, scoping list
 * and count queries to the partner of the current employee. getList shows replies where that
 * partner is the applyer, getMyList those where it is the supplier. Both build HQL text and a
 * positional argument list in step, and both hide rows whose flag is '3', the value delete writes
 * instead of removing the row. Reply details, in contrast, are removed outright by id.
 */
package com.garlalin.crm.reply;

import com.garlalin.crm.base.BaseService;
import com.garlalin.crm.entity.ContactRegion;
import com.garlalin.crm.entity.Reply;
import com.garlalin.crm.entity.ReplyDetails;
import com.garlalin.crm.view.Contact;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("replyService")
public class ReplyService extends BaseService {
	@Autowired
	BaseDao baseDao;
	
	
	public Reply get(String id){
		return baseDao.get(Reply.class,id);
	}
	
	public void save(Reply obj){
		baseDao.save(obj);
	}
	
	
	/**
	 * Each appended clause adds its own argument right after it, so the list order always matches
	 * the order of the ? placeholders; the partner id comes first for the applyerId clause.
	 */
	public Page getList(int pageno, ReplyCondition condition) {
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from Reply o where 1=1 and o.applyerId=? ");
		List<Object> args = new ArrayList<Object>();
		args.add(getCurrentEmployee().getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(condition.getTitle())) {
			HQL.append(" and o.title like ? ");
			// The title is wrapped in % on both sides, so a title of "abc" matches any stored
			// title that contains "abc".
			args.add("%" + condition.getTitle() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			HQL.append(" and o.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		// Lower flag values sort first, and within one flag the most recently updated replies come
		// first.
		HQL.append(" and o.flag!='3' order by o.flag asc,o.lastUpdateDt desc ");
		return baseDao.search(HQL.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}
	public Page getMyList(int pageno, ReplyCondition condition) {
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from Reply o where 1=1 and o.supplierId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(getCurrentEmployee().getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(condition.getTitle())) {
			HQL.append(" and o.title like ? ");
			args.add("%" + condition.getTitle() + "%");
		}
		HQL.append(" and o.flag!='3' order by o.flag asc,o.lastUpdateDt desc ");
		return baseDao.search(HQL.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	public void update(Reply obj) {
		baseDao.update(obj);
	}

	public void delete(String id) {
		// Soft delete: the row stays in the table and both list queries filter it out by flag '3'.
		Reply reply = baseDao.get(Reply.class,id);
		reply.setFlag("3");
		baseDao.update(reply);
	}
	
	public void deleteReplyDetails(String id){
		baseDao.deleteById(ReplyDetails.class,id);
	}
	
	public void saveReplyDetails(ReplyDetails rd){
		baseDao.save(rd);
	}
	
	public List<ReplyDetails> getReplyDetails(String id){
		return baseDao.findEntity("from ReplyDetails a where a.replyId=? order by a.lastUpdateDt",new Object[]{id},ReplyDetails.class);
	}

	/**
	 * Loads the region's ContactRegion links, then one Contact per link by its user id, keeping
	 * link order.
	 */
	public List<Contact> getStaffRegion(String id) {
		List<ContactRegion> list = baseDao.findEntity("from ContactRegion a where a.regionId=?",new Object[]{id},ContactRegion.class);
		List<Contact> listname = new ArrayList<Contact>();
		for(ContactRegion sr : list){
			listname.add(baseDao.get(Contact.class,sr.getUserId()));
		}
		return listname;
	}
	/**
	 * Returns {count as applyer, count as supplier}; flag is compared as a string, so flags '0'
	 * and '1' are counted while '2' and '3' are not. count(*) yields a single row, read with
	 * get(0).
	 */
	public Long[] replayCount(String id){
		Long applyer = (Long) baseDao.findEntity("select count(*) from Reply o where  o.applyerId=? and o.flag<'2' ",new Object[]{id}).get(0);
		Long supplier = (Long) baseDao.findEntity("select count(*) from Reply o where  o.supplierId = ? and o.flag<'2' ",new Object[]{id}).get(0);
		return new Long[]{applyer,supplier};
	}
}
