/*
 * Manages joint-information applications for the current partner: it lists them page by page,
 * loads one with its item and file rows, and creates, updates and deletes them through the shared
 * BaseDao. Item and file rows point to their parent only by applyId. Saving therefore stores the
 * parent first and then gives each child the new id, and deleting removes the children with HQL
 * keyed on that id. After a save, the new application and its uploads are also passed to
 * ApplyService.
 */
package com.garlalin.crm.shoppeapply;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.ShoppeApply;
import com.garlalin.crm.entity.ShoppeApplyFile;
import com.garlalin.crm.entity.ShoppeApplyItem;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.trainapply.ApplyService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 申请
 * 
 */
@Service
public class ShoppeApplyService {
	@Autowired
	private BaseDao baseDao;
	@Autowired
	private PersonnelService personnelService;
	@Autowired
	private ShopService shopService;
	
	@Autowired
	ApplyService applyService;
	
	/**
	 * 查询以内联合信息申请列表
	 * @param condition
	 * @param me
	 * @param pageno
	 * @return
	 */
	public Page findShoppeApplys(ShoppeApplyCondition condition ,Employee me,int pageno){
		StringBuffer hql = new StringBuffer();
		List<Object> args=new ArrayList<Object>();
			// Rows in state '9' are left out, and only rows whose applyerId is the current
			// partner's id are shown. Each optional filter adds its clause and pushes its argument
			// in the same order as its placeholder, so the args line up with the question marks.
			hql.append(" from ShoppeApply s where s.state <> '9' and s.applyerId = ?  ");
			args.add(me.getCurrentPartner().getId());
			if(StringUtils.isNotEmpty(condition.getSubject())){
				hql.append(" and s.subject like ? ");
				args.add("%"+condition.getSubject()+"%");
			}
			if(StringUtils.isNotEmpty(condition.getState())){
			hql.append(" and s.state = ?");
			args.add(condition.getState());
			}
			if(condition.getStartDate()!=null){
				hql.append(" and s.createTime >= to_date(?,'yyyy-MM-dd')");
				args.add(DateUtils.formartDate(condition.getStartDate(),"yyyy-MM-dd"));
			}
			if(condition.getEndDate()!=null){
				hql.append(" and s.createTime <= to_date(?,'yyyy-MM-dd')");
				// The end date is moved one day forward before formatting. The <= test then
				// compares against midnight after the chosen day, so records created at any time
				// on that day are included.
				args.add(DateUtils.formartDate(DateUtils.getDateAfter(condition.getEndDate(), 1),"yyyy-MM-dd"));
			}
			hql.append(" order by s.createTime desc , s.state desc ");
			// Returns page pageno, with Constant.DEFAULT_ROWS rows per page.
			Page page = baseDao.search(hql.toString(),args.toArray(), Constant.DEFAULT_ROWS,pageno);
			return page;
	}
	
	/**
	 * 获取申请byId
	 * @param id
	 * @return
	 */
	public ShoppeApply getShoppeById(String id){
		ShoppeApply shoppeApply = baseDao.get(ShoppeApply.class,id);
		String hql1 = " from ShoppeApplyItem where applyId = ? ";
		String hql2 = " from ShoppeApplyFile where applyId=? ";
		// Child rows are found by applyId and attached to the loaded parent, so callers get items
		// and files in one object.
		shoppeApply.setShoppeApplyItmes(baseDao.findEntity(hql1, new Object[]{id},ShoppeApplyItem.class));
		shoppeApply.setShoppeApplyFiles(baseDao.findEntity(hql2, new Object[]{id},ShoppeApplyFile.class));
		return shoppeApply;
	}
	public List<ShoppeApplyItem> getShoppApplyItems(String applyId) {
		String hql = " from ShoppeApplyItem where applyId =? ";
		return baseDao.findEntity(hql, new Object[] { applyId },ShoppeApplyItem.class);
	}
	/**
	 * 新增信息联合申请
	 * @param shoppeApply
	 * @param me
	 */
	public void saveShoppeApply(ShoppeApply shoppeApply,Employee me, List<IUploadFile> fileList)throws Exception{
		StringBuffer subject = new StringBuffer();
		Partner partner = baseDao.get(Partner.class, me.getCurrentPartner().getId());
		// The subject is the partner name, the name Cache gives for the submitted person, and
		// today's date. The lookup must run before setPerson below replaces person with the
		// caller's own id.
		subject.append(me.getCurrentPartner().getName()). 
		append(" " + Cache.getEmployeeName(shoppeApply.getPerson())).
		append(" " + DateUtils.formartDate(new Date(), "YYYYMMdd"));
		shoppeApply.setSubject(subject.toString());
		shoppeApply.setApplyerId(me.getCurrentPartner().getId());
		shoppeApply.setCreateTime(new Date());
		shoppeApply.setPerson(me.getId());
		// The parent is saved first so that its id exists when the item and file rows are linked
		// to it.
		baseDao.save(shoppeApply);
		for(ShoppeApplyItem applyItem : shoppeApply.getShoppeApplyItmes()){
			applyItem.setApplyId(shoppeApply.getId());
			baseDao.save(applyItem);
		}
		// Each upload becomes a ShoppeApplyFile row holding its name, suffix and web path, linked
		// by applyId.
		for(IUploadFile file : fileList){
			ShoppeApplyFile data = new ShoppeApplyFile();
			data.fillInitData(me);
			data.setApplyId(shoppeApply.getId());
			data.setFileName(file.getName());
			data.setSuffix(file.getSuffix());
			data.setPath(file.getWebPath());
			baseDao.save(data);
		}
		
		// Forwarded only after every local row is saved. An exception from here reaches the caller
		// after those saves.
		applyService.addShoppeApply(shoppeApply,fileList);
	}
	
	/**
	 * 删除细信息联合申请
	 * @param id
	 * @throws Exception
	 */
	public  void delShoppeApply(String id) throws Exception{
		ShoppeApply shoppeApply = baseDao.get(ShoppeApply.class,id);
		baseDao.delete(shoppeApply);
		Object[] args={
				id
		};
		// The children are removed by applyId after the parent row is deleted.
		baseDao.executeHQL("delete ShoppeApplyItem where applyId=?", args);
		baseDao.executeHQL("delete ShoppeApplyFile where applyId=?", args);
	}
	/**
	 * 更新
	 * @param shoppeApply
	 * @param me
	 */
	public void updateShoppeApply(ShoppeApply shoppeApply, Employee me, List<IUploadFile> fileList) throws Exception{
		// Update resets applyerId and sets createTime to now, so an edited application moves to
		// the top of the createTime-descending list.
		shoppeApply.setApplyerId(me.getCurrentPartner().getId());
		shoppeApply.setCreateTime(new Date());
		baseDao.update(shoppeApply);
		//删除文件
		for(String id : shoppeApply.getFileIds().split(",")){
			if(StringUtils.isEmpty(id))
				continue;
			
			Object[] args={
				id
			};
			baseDao.executeHQL("delete ShoppeApplyFile where id= ?", args);
		}
		//删除子表
		String[] itemsIds = null;
	    // Item rows named in itmesIds are deleted by id only when that string is non-empty.
	    if(StringUtils.isNotEmpty(shoppeApply.getItmesIds())){
	    	itemsIds = shoppeApply.getItmesIds().split(",");
	    for(String id:itemsIds){
	    	baseDao.deleteById(ShoppeApplyItem.class,id);
	    	}
	    }
		
		// Each item still in the list is re-linked to the parent id and passed to update rather
		// than save.
		for(ShoppeApplyItem applyItem : shoppeApply.getShoppeApplyItmes()){
			applyItem.setApplyId(shoppeApply.getId());
			baseDao.update(applyItem);
		}
		// New uploads are appended as in save. Unlike save, update does not notify ApplyService.
		for(IUploadFile file : fileList){
			ShoppeApplyFile data = new ShoppeApplyFile();
			data.fillInitData(me);
			data.setApplyId(shoppeApply.getId());
			data.setFileName(file.getName());
			data.setSuffix(file.getSuffix());
			data.setPath(file.getWebPath());
			baseDao.save(data);
		}
	}
	/**
	 * 删除文件byId 
	 * @param id
	 */
	public void deleteFile(String id) {
		// Removes one file row by its own id, not by applyId.
		String hql = "delete from ShoppeApplyFile where id =? ";
		baseDao.executeHQL(hql, new Object[]{id});
	}
	/**
	 * 获取文件byId
	 * @param id
	 * @return
	 */
	public ShoppeApplyFile getShoppeApplyFileById(String id) {
		return baseDao.get(ShoppeApplyFile.class, id);
	}
}
