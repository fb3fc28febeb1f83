/*
 * Stores and reads design requests together with their items, item photos and attached files.
 * Items arrive as a JSON array in the design's json field. Each item's item field carries its own
 * JSON photo array, and ids flow downward: design id into items, item id into photos, design id
 * into ShoppeApplyFile.applyId. save, update and delete each run in a Spring transaction, so a
 * failure partway rolls back the whole group of writes. getById reverses the nesting by rebuilding
 * json and pjson from stored rows.
 */
package com.garlalin.crm.design;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garlalin.crm.entity.Design;
import com.garlalin.crm.entity.DesignItem;
import com.garlalin.crm.entity.DesignPhoto;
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
import org.springframework.transaction.annotation.Transactional;

@Service("designService")
public class DesignService {
	
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Runs one photo query per item. Items are serialized into json, and all photos across items
	 * go into pjson, which stays null when there are none.
	 */
	public Design getById(String id){
		Design design =baseDao.get(Design.class, id);
		
		List<Object> args = new ArrayList<Object>();
		String hql = "from DesignItem t where t.designId = ? ";
	 	args.add(id);
	 	
	 	List<DesignItem> item = baseDao.findEntity(hql.toString(), args.toArray(), DesignItem.class);
	 	List<DesignPhoto> photo = new ArrayList<DesignPhoto>();
		
		for(int i=0;i<item.size();i++){
			DesignItem dItem = item.get(i);
			List<Object> args2 = new ArrayList<Object>();
			String hql2 = "from DesignPhoto t where t.itemsId = ? ";
		 	args2.add(dItem.getId());
		 	List<DesignPhoto> item2 = baseDao.findEntity(hql2.toString(), args2.toArray(), DesignPhoto.class);
		 	for(int j=0;j<item2.size();j++){
		 		photo.add(item2.get(j));
		 	}
		}
		
		String items = JSON.toJSONString(item);
		String photos = null;
		if(photo.size()>0){
			photos = JSON.toJSONString(photo);
		}
		design.setPjson(photos);
		
		design.setJson(items);
		return design;
		
	}

	/**
	 * Lists the applicant's designs, excluding state '9', newest first, DEFAULT_ROWS per page.
	 * Each optional filter appends its clause and its argument together, so placeholders and args
	 * stay aligned.
	 */
	public Page getPage(DesignCondition con, int pageno) {
		String hql = "from Design t where t.creatorId = ? and t.state !='9'";
	 	List<Object> args = new ArrayList<Object>();
	 	args.add(con.getApplyerId());
	 	
	 	if(StringUtils.isNotEmpty(con.getState())){
	 		hql += "and t.state = ? ";
	 		args.add(con.getState());
	 	}
	 	
	 	if(StringUtils.isNotEmpty(con.getArea())){
	 		hql += "and t.area like ? ";
	 		// Area and company are substring matches. A value such as "North" becomes the pattern
	 		// "%North%".
	 		args.add("%"+con.getArea()+"%");
	 	}
	 	
	 	if(StringUtils.isNotEmpty(con.getCompany())){
	 		hql += "and t.company like ? ";
	 		args.add("%"+con.getCompany()+"%");
	 	}
	 	
	 	if(StringUtils.isNotEmpty(con.getCodeNo())){
	 		// Applying upper on both sides makes the code number match case-insensitive.
	 		hql += "and upper(t.codeNo) like upper(?)";
	 		args.add("%"+con.getCodeNo()+"%");
	 	}
	 	
	 	hql += "order by t.created desc ";
	 	
	 	return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	@Transactional
	public void save(Design design, List<IUploadFile> filelist, Employee me) {
		
		// The design is saved before its children, so design.getId() is read after the save when
		// it is stamped onto items and files.
		baseDao.save(design);
		
		// Each parsed item is saved first, and its id then becomes the itemsId of the photos
		// parsed from its item string. A null or empty item string adds no photos.
		List<DesignItem> designItem = JSONArray.parseArray(design.getJson(),DesignItem.class);
		if(designItem.size()>0){
			for(DesignItem items : designItem){
				items.setDesignId(design.getId());
				baseDao.save(items);
				if (!"".equals(items.getItem()) && items.getItem()!=null) {
					List<DesignPhoto> pItems = JSONArray.parseArray(items.getItem(),DesignPhoto.class);
					if(pItems.size()>0){
						for(DesignPhoto designPhoto : pItems){
							designPhoto.setItemsId(items.getId());
							baseDao.save(designPhoto);
						}
					}
				}
			}
		}
		
		List<ShoppeApplyFile> files = new ArrayList<ShoppeApplyFile>();
		ShoppeApplyFile f;
		// Each upload becomes a ShoppeApplyFile tied to the design and stamped with the employee
		// through fillInitData. The batch is saved only when non-empty.
		for (IUploadFile iUploadFile : filelist) {
			f = new ShoppeApplyFile();
			f.fillInitData(me);
			f.setApplyId(design.getId());
			f.setFileName(iUploadFile.getName());
			f.setPath(iUploadFile.getWebPath());
			f.setSuffix(iUploadFile.getSuffix());
			files.add(f);
		}
		
		if (files.size()>0) {
			baseDao.save(files);
		}
		
	}
	
	@Transactional
	public void update(Design design , List<IUploadFile> filelist, Employee me) {
		
		baseDao.update(design);
		
		// ids is a comma-separated list of photo ids to remove. For example, "p1,p2" deletes two
		// DesignPhoto rows before the items are processed.
		String ids = design.getIds();
		if (ids != null && !"".equals(ids)) {
			for (int i = 0; i < ids.split(",").length; i++) {
				baseDao.deleteById(DesignPhoto.class, ids.split(",")[i]);
			}
		}
		List<DesignItem> designItem = JSONArray.parseArray(design.getJson(),DesignItem.class);
		if(designItem.size()>0){
			for(DesignItem items : designItem){
				baseDao.update(items);
				if (!"".equals(items.getItem()) && items.getItem()!=null) {
					List<DesignPhoto> pItems = JSONArray.parseArray(items.getItem(),DesignPhoto.class);
					if(pItems.size()>0){
						// A photo that already has an id is updated in place. One without an id is
						// inserted and linked to the current item.
						for(DesignPhoto designPhoto : pItems){
							String id = designPhoto.getId();
							if (id != null && !"".equals(id)) {
								baseDao.update(designPhoto);
							}else {
								designPhoto.setItemsId(items.getId());
								baseDao.save(designPhoto);
							}
						}
					}
				}
			}
		}
		
		// fileId lists existing attachment ids to remove, and empty entries are skipped, so "a,,b"
		// deletes a and b. fileId must not be null, because split is called on it directly.
		String[] fileids = design.getFileId().split(",");
		for (String id : fileids) {
			if (!StringUtils.isEmpty(id)) {
				Object args[] = { id };
				baseDao.executeHQL("delete ShoppeApplyFile where id= ?",
						args);
			}
		}
		
		List<ShoppeApplyFile> files = new ArrayList<ShoppeApplyFile>();
		ShoppeApplyFile f;
		// New uploads are appended after the removals, linked to the design id.
		for (IUploadFile iUploadFile : filelist) {
			f = new ShoppeApplyFile();
			f.fillInitData(me);
			f.setApplyId(design.getId());
			f.setFileName(iUploadFile.getName());
			f.setPath(iUploadFile.getWebPath());
			f.setSuffix(iUploadFile.getSuffix());
			files.add(f);
		}
			baseDao.save(files);
		
	}

	public void updateState(Design design) {
		baseDao.update(design);
	}

	@Transactional
	public void delete(String id) {
		
		// Attachments are removed by applyId before the design row is deleted.
		Object[] args = {id};
		baseDao.executeHQL("delete ShoppeApplyFile where applyId= ?",args);
		
		baseDao.deleteById(Design.class, id);
		
		List<Object> args2 = new ArrayList<Object>();
		String hql = "from DesignItem t where t.designId = ? ";
	 	args2.add(id);
	 	
	 	// Items are looked up before they are deleted, because their ids are needed to delete each
	 	// item's photos. Deleting the items first would leave no way to find those photos.
	 	List<DesignItem> item = baseDao.findEntity(hql.toString(), args2.toArray(), DesignItem.class);
		
		for(int i=0;i<item.size();i++){
			Object[] args3 = {item.get(i).getId()};
			baseDao.executeHQL("delete DesignPhoto where itemsId= ?",args3);
		}
	 	
		baseDao.executeHQL("delete DesignItem where designId= ?",args);
		
	}

}
