/*
 * Stores training applications (TrainApply) through BaseDao, with attached files kept as
 * ShoppeApplyFile rows that point back through applyId. getPage lists one applicant's
 * applications, newest first, hiding state '9' and optionally filtering by state and training
 * type. save and update store the application and then add one file row per uploaded file, stamped
 * with the acting employee. update first deletes the file ids given comma-separated in the
 * condition.
 */
package com.garlalin.crm.trainapply;

import com.garlalin.crm.entity.ShoppeApplyFile;
import com.garlalin.crm.entity.TrainApply;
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

/**
 * 培训审批
 */
@Service(value="trainApplyService")
public class TrainApplyService {

	@Autowired
	BaseDao baseDao;
	
	public TrainApply getById(String id){
		return baseDao.get(TrainApply.class, id);
	}
	
	public Page getPage(TrainApplyCondition con,int pageno){
		// The applicant id is always the first argument, matching the first placeholder.
		String hql = "from TrainApply t where t.applyerId = ? and t.state !='9'";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getApplyerId());
		
		// Each optional filter appends its clause and its argument together, so the ? placeholders
		// and args stay in the same order; a new filter must do both.
		if(StringUtils.isNotEmpty(con.getState())){
			hql += "and t.state = ? ";
			args.add(con.getState());
		}
		if(StringUtils.isNotEmpty(con.getType())){
			hql += " and t.trainType = ? ";
			args.add(con.getType());
		}
		
		hql += "order by t.createDt desc ";
		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	public void save(TrainApply trainApply,List<IUploadFile> filelist,Employee me){
		baseDao.save(trainApply);
		List<ShoppeApplyFile>  files = new ArrayList<ShoppeApplyFile>();
		for(IUploadFile iUploadFile :filelist){
			ShoppeApplyFile f = new ShoppeApplyFile();
			f.fillInitData(me);
			// The application id is read after the application is saved, so the file rows point at
			// the stored record.
			f.setApplyId(trainApply.getId());
			f.setFileName(iUploadFile.getName());
			f.setPath(iUploadFile.getWebPath());
			f.setSuffix(iUploadFile.getSuffix());
			files.add(f);
		}
		baseDao.save(files);
	}
	
	public void update(TrainApply trainApply,List<IUploadFile> filelist,TrainApplyCondition con,Employee me){
		baseDao.update(trainApply);
		// Splitting "a,,b" gives an empty middle entry, which the check below skips.
		String[] fileids = con.getFileId().split(",");
		for(String id : fileids){
			if(!StringUtils.isEmpty(id)){
				Object[] args = {id, trainApply.getId()};
				// Matching applyId as well as id means an id belonging to another application
				// deletes nothing.
				baseDao.executeHQL("delete ShoppeApplyFile where id= ? and applyId = ?", args);
			}
		}
		
		List<ShoppeApplyFile>  files = new ArrayList<ShoppeApplyFile>();
		for(IUploadFile iUploadFile :filelist){
			ShoppeApplyFile f = new ShoppeApplyFile();
			f.fillInitData(me);
			f.setApplyId(trainApply.getId());
			f.setFileName(iUploadFile.getName());
			f.setPath(iUploadFile.getWebPath());
			f.setSuffix(iUploadFile.getSuffix());
			files.add(f);
		}
		baseDao.save(files);
	}
	
	public void delete(String id){
		baseDao.deleteById(TrainApply.class, id);
	}

	public void updateState(TrainApply trainApply) {
		baseDao.update(trainApply);
	}
	
}
