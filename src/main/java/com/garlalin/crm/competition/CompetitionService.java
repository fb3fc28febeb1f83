/*
 * Manages competition records together with their cost lines and attached files, all stored
 * through BaseDao. Cost lines point back to a competition by competitionId and files by applyId,
 * so every write links the children to the competition's id after the competition itself is stored
 * or updated. get assembles one competition with both child lists. getPage lists a partner's
 * records newest first and leaves out rows in state 9, the state that update(String) sets. save
 * also hands the new competition to ApplyService.
 */
package com.garlalin.crm.competition;

import com.garlalin.crm.entity.CompetCost;
import com.garlalin.crm.entity.Competition;
import com.garlalin.crm.entity.ShoppeApplyFile;
import com.garlalin.crm.trainapply.ApplyService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis.AxisFault;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("competitionService")
public class CompetitionService {
	@Autowired
	private BaseDao baseDao;
	@Autowired
	ApplyService applyService ;
	
	public Competition get(String id) {
		// Loads the record, then fills its cost and file lists with separate queries keyed by the
		// same id.
		Competition competition = getCompetition(id);
		competition.setCompetCosts(getCompetCost(id));
		competition.setShoppeApplyFiles(getShoppeApplyFile(id));
		return competition ;
	}
	//申请
	public Competition getCompetition(String id) {
		return baseDao.get(Competition.class, id);
	}
	//费用列表
	public List<CompetCost> getCompetCost(String competitionId) {
		return  baseDao.findEntity("from CompetCost where competitionId = ?", new Object[] { competitionId },CompetCost.class);
	}
	//费用文件
	public List<ShoppeApplyFile> getShoppeApplyFile(String applyId) {
		return  baseDao.findEntity("from ShoppeApplyFile where applyId = ?", new Object[] { applyId },ShoppeApplyFile.class);
	}
	public void del(String id) {
		// Removes the competition row, then every cost line and every file row that points at the
		// same id.
		baseDao.deleteById(Competition.class, id);
		baseDao.executeHQL("delete CompetCost where competitionId=?", new Object[]{id});
		baseDao.executeHQL("delete ShoppeApplyFile where applyId=?", new Object[]{id});
	}
	public void update(String id) {
		Competition competition = getCompetition(id);
		// Sets state 9 instead of deleting; getPage filters that state out, so the record drops
		// from the list but stays in the table.
		competition.setState("9");
		baseDao.update(competition);
	}

	public Page getPage(CompetitionCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from Competition where 1=1 and state <> '9' and partnerId = ? ");
		args.add(con.getPartnerId());
		hql.append(" order by createDt desc ");
		// Each page holds Constant.DEFAULT_ROWS rows, and pageno is passed to BaseDao.search
		// unchanged.
		Page pager = baseDao.search(hql.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return pager;
	}
	
	public void save(Competition competition,List<IUploadFile> filelist,Employee me) {
		// The competition is stored first because the file and cost rows below copy
		// competition.getId() as their link.
		baseDao.save(competition);
		List<ShoppeApplyFile> files = new ArrayList<ShoppeApplyFile>();
		ShoppeApplyFile f ;
		// Each upload becomes one ShoppeApplyFile with the uploader's init data plus the file's
		// name, web path and suffix; an empty filelist leads to saving an empty list.
		for(IUploadFile iUploadFile: filelist){
			f = new ShoppeApplyFile();
			f.fillInitData(me);
			f.setApplyId(competition.getId());
			f.setFileName(iUploadFile.getName());
			f.setPath(iUploadFile.getWebPath());
			f.setSuffix(iUploadFile.getSuffix());
			files.add(f);
		}
		baseDao.save(files);
		
		for (CompetCost competCost : competition.getCompetCosts()) {
			competCost.setCompetitionId(competition.getId());
			competCost.fillInitData(me);
		}
		baseDao.save(competition.getCompetCosts());
		// AxisFault is a checked exception, so it is wrapped in RuntimeException; by the time it
		// is thrown, the competition, files and costs have already been handed to BaseDao.
		try {
			applyService.addCompetition(competition);
		} catch (AxisFault e) {
			throw new RuntimeException(e);
		}
	}
	
	public void update(Competition competition,List<IUploadFile> filelist,Employee me,CompetitionCondition condition){
		baseDao.update(competition);
		// fileId is a comma-separated id list. For example, "a,,b" splits into a, an empty piece
		// and b; the empty piece is skipped, and a and b are deleted only where their applyId is
		// this competition.
		String[] fileids = condition.getFileId().split(",");
		for(String id : fileids){
			if(StringUtils.isEmpty(id))
				continue;
			
			Object[] args = { id, competition.getId() };
			baseDao.executeHQL("delete ShoppeApplyFile where id= ? and applyId = ?", args);
		}
		List<ShoppeApplyFile> files = new ArrayList<ShoppeApplyFile>();
		ShoppeApplyFile f ;
		for(IUploadFile iUploadFile: filelist){
			f = new ShoppeApplyFile();
			f.fillInitData(me);
			f.setApplyId(competition.getId());
			f.setFileName(iUploadFile.getName());
			f.setPath(iUploadFile.getWebPath());
			f.setSuffix(iUploadFile.getSuffix());
			files.add(f);
		}
		baseDao.save(files);
		// delIds works the same way for cost lines, limited to rows whose competitionId matches
		// this competition.
		String[] ids = condition.getDelIds().split(",");
		for(String id : ids){
			if(StringUtils.isEmpty(id))
				continue;
			
			Object[] args = { id, competition.getId() };
			baseDao.executeHQL("delete CompetCost where id= ? and competitionId = ?", args);
		}
		for (CompetCost competCost : competition.getCompetCosts()) {
			competCost.setCompetitionId(competition.getId());
			competCost.fillInitData(me);
			// A blank id marks a cost line that is new in the form, so it is inserted; any other
			// cost line is updated in place.
			if(StringUtils.isEmpty(competCost.getId())){
				baseDao.save(competCost);
			}else{
				baseDao.update(competCost);	
			}
		}
	}

	public Partner getPartner(String id) {
		Partner partner = baseDao.get(Partner.class, id);
		return partner;
	}
}
