/*
 * Stores and reads dimension requests and their attached files. It mirrors the design service
 * without nested items. Attachments are ShoppeApplyFile rows whose applyId is the dimension id.
 * Saves and updates write the entity first and then its file rows, and getPage pages through the
 * applicant's own requests.
 */
package com.garlalin.crm.dimension;

import com.garlalin.crm.entity.Dimension;
import com.garlalin.crm.entity.ShoppeApplyFile;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dimensionService")
public class DimensionService {
	
	@Autowired
	BaseDao baseDao;
	
	public Dimension getById(String id){
		return baseDao.get(Dimension.class, id);
	}

	/**
	 * Filters by applicant and leaves out state '9'. Each optional filter adds a clause with its
	 * matching positional argument, and results come newest first in pages of DEFAULT_ROWS.
	 */
	public Page getPage(DimensionCondition con, int pageno) {
		String hql = "from Dimension t where t.creatorId = ? and t.state !='9'";
	 	List<Object> args = new ArrayList<Object>();
	 	args.add(con.getApplyerId());
	 	
	 	if(StringUtils.isNotEmpty(con.getState())){
	 		hql += "and t.state = ? ";
	 		args.add(con.getState());
	 	}
	 	
	 	if(StringUtils.isNotEmpty(con.getArea())){
	 		hql += "and t.area like ? ";
	 		args.add("%"+con.getArea()+"%");
	 	}
	 	
	 	if(StringUtils.isNotEmpty(con.getCompany())){
	 		hql += "and t.company like ? ";
	 		args.add("%"+con.getCompany()+"%");
	 	}
	 	
	 	if(StringUtils.isNotEmpty(con.getCodeNo())){
	 		// Wrapping the code in % on both sides and comparing in upper case makes it a
	 		// case-insensitive substring match.
	 		hql += "and upper(t.codeNo) like upper(?)";
	 		args.add("%"+con.getCodeNo()+"%");
	 	}
	 	
	 	hql += "order by t.created desc ";
	 	
	 	return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * The dimension is saved before the files, so dimension.getId() is read after the save and
	 * becomes each file's applyId. An empty upload list writes no file rows.
	 */
	public void save(Dimension dimension, List<IUploadFile> filelist, Employee me) {
		baseDao.save(dimension);
		List<ShoppeApplyFile> files = new ArrayList<ShoppeApplyFile>();
		ShoppeApplyFile f;
		for (IUploadFile iUploadFile : filelist) {
			f = new ShoppeApplyFile();
			f.fillInitData(me);
			f.setApplyId(dimension.getId());
			f.setFileName(iUploadFile.getName());
			f.setPath(iUploadFile.getWebPath());
			f.setSuffix(iUploadFile.getSuffix());
			files.add(f);
		}
		if (files.size()>0) {
			baseDao.save(files);
		}
	}

	/**
	 * The ids of attachments to remove come from the condition's fileId, not from the entity. That
	 * string is comma separated, must not be null, and empty entries between commas are ignored.
	 */
	public void update(Dimension dimension, List<IUploadFile> filelist, DimensionCondition con, Employee me) {
		baseDao.update(dimension);
		
		String[] fileids = con.getFileId().split(",");
		for (String id : fileids) {
			if (!StringUtils.isEmpty(id)) {
				Object args[] = { id };
				baseDao.executeHQL("delete ShoppeApplyFile where id= ?",
						args);
			}
		}
		
		List<ShoppeApplyFile> files = new ArrayList<ShoppeApplyFile>();
		ShoppeApplyFile f;
		// Each upload is recorded with the employee's initial data and linked to this dimension,
		// after the requested removals.
		for (IUploadFile iUploadFile : filelist) {
			f = new ShoppeApplyFile();
			f.fillInitData(me);
			f.setApplyId(dimension.getId());
			f.setFileName(iUploadFile.getName());
			f.setPath(iUploadFile.getWebPath());
			f.setSuffix(iUploadFile.getSuffix());
			files.add(f);
		}
		baseDao.save(files);
		
	}

	public void delete(String id) {
		
		// Attached files are deleted by applyId before the dimension row itself.
		Object[] args = {id};
		baseDao.executeHQL("delete ShoppeApplyFile where applyId= ?",args);
		baseDao.deleteById(Dimension.class, id);
		
		baseDao.deleteById(Dimension.class, id);
		
	}

	public void updateState(Dimension dimension) {
		baseDao.update(dimension);
	}

}
