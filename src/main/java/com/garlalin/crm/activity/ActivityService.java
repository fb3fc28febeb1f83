/*
 * Reads campaign data through views for the market activity module. getActivityPage builds a
 * filtered, paged HQL search of campaigns, and getActivity loads one campaign and attaches its
 * gift, form and account lists.
 */
package com.garlalin.crm.activity;

import com.garlalin.crm.activityPlat.ActivityCondition;
import com.garlalin.crm.view.CampaignAccountlistV;
import com.garlalin.crm.view.CampaignFormlistV;
import com.garlalin.crm.view.CampaignGiftlistV;
import com.garlalin.crm.view.CampaignlistV;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @category 市场活动模块
 */
@Service
public class ActivityService {
	
    @Autowired
    BaseDao baseDao;
    
    
    public Page getActivityPage(ActivityCondition condition) {
    	
    	StringBuffer hql = new StringBuffer();
    	// Only campaigns with at least one account-list row are listed.
    	hql.append("select c from CampaignlistV c where exists (select a.campaignId from CampaignAccountlistV a where a.campaignId = c.id) ");
    	
    	List<Object> args = new ArrayList<Object>();
    	
    	if( StringUtils.isNotEmpty(condition.getPartnerId())){
    		// The same partner id fills both placeholders, so a partner sees campaigns it is an
    		// account of as well as campaigns where it is the supplier.
    		hql.append(" and (exists (select a.campaignId from CampaignAccountlistV a where a.campaignId = c.id and a.accountId = ?) or c.supplierId = ?)");//渠道可查看自己的和供应商下发给自己的活动
    		args.add(condition.getPartnerId());
    		args.add(condition.getPartnerId());
    	}
    	
    	if( StringUtils.isNotEmpty(condition.getActivityName())){
    		hql.append(" and c.campaignName like ? ");
    		// Wrapping the name in % matches it anywhere, so "fair" finds "Spring fair".
    		args.add("%" + condition.getActivityName() + "%");
    	}
    	
    	if(condition.getStartDate() != null ){
    		hql.append(" and c.startDate >= ? ");
    		args.add(condition.getStartDate());
    	}
    	// Both date bounds apply to startDate, so the range filters campaigns by when they start.
    	if(condition.getEndDate() != null ){
    		hql.append(" and c.startDate <= ? ");
    		args.add(condition.getEndDate());
    	}
    	
		hql.append(" order by c.startDate desc ");
		
		// Returns Constant.DEFAULT_ROWS rows per page at the condition's page number, newest start
		// first.
		return  baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, condition.getPageno());
    }

	public CampaignlistV getActivity(String id) {
		
		CampaignlistV activity = baseDao.get(CampaignlistV.class, id);
		
		// Each child list is fetched separately by campaignId and then set on the loaded view
		// object.
		List<CampaignGiftlistV> giftList = baseDao.findEntity(" from CampaignGiftlistV g where g.campaignId = ? ",
				new Object[]{ id }, CampaignGiftlistV.class);
		
		List<CampaignFormlistV> formList = baseDao.findEntity(" from  CampaignFormlistV f where f.campaignId = ? ", 
				new Object[]{ id }, CampaignFormlistV.class);
		
		List<CampaignAccountlistV> accountList = baseDao.findEntity(" from CampaignAccountlistV a where a.campaignId = ? ", 
				new Object[]{ id }, CampaignAccountlistV.class);
		
		
		activity.setGiftList(giftList);
		activity.setFormList(formList);
		activity.setAccountList(accountList);
		return activity;
	}
}
