/*
 * Reads and writes ChannelType records through BaseDao with HQL, covering lookup by id, save,
 * update, filtered paging, currently active lists and a name-uniqueness check.
 * addChannelTypeAndBigRegionAndRegion seeds a partner with a default channel type, a big region
 * under it and a region under that.
 */
package com.garlalin.crm.channelType;

import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("channelTypeService")
public class ChannelTypeService {
	@Autowired
	BaseDao baseDao;

	/**
	 * 根据id查询渠道类型
	 * @param id
	 * @return
	 */
	public ChannelType getById (String id) {
		return baseDao.get(ChannelType.class, id);
	}
	/**
	 * 保存渠道类型
	 */
	public void savetp (ChannelType channelType) {
		baseDao.save(channelType);
	}
	/**
	 * 更新渠道类型
	 */
	public void update (ChannelType channelType) {
		baseDao.update(channelType);
	}
	/**
	 * 根据条件分页查询渠道类型
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getList(ChannelTypeCondition con,int pageno) {
		// "where 1=1" lets every optional filter be appended with "and" whether or not an earlier
		// one was added; args grows in the same order as the placeholders.
		String hql = "from ChannelType c where 1=1 ";
		List<Object> args = new ArrayList<Object>();
		if(StringUtils.isNotEmpty(con.getName())) {
			hql +="and c.name like ?";
			// The name matches as a substring, e.g. "East" finds "North East".
			args.add("%"+con.getName()+"%");
		}
		if(StringUtils.isNotEmpty(con.getPartnerId())) {
			hql += " and c.partnerId = ? ";
			args.add(con.getPartnerId());
		}
		if(StringUtils.isNotNull(con.getStartDt())) {
			hql +="and c.startDt >= ?";
			args.add(con.getStartDt());
		}
		if(StringUtils.isNotNull(con.getEndDateHQL())) {
			hql +="and c.endDt < ?";
			args.add(con.getEndDateHQL());
		}
		hql += " order by c.created ";
		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	/**
	 * 查询所有生效的渠道类型
	 * @param partnerId 渠道类型表partner_id字段
	 * @return
	 */
	public List<ChannelType> getChannelTypes(String partnerId) {
		// Active means started strictly before now and either ending after now or having no end;
		// the two date parameters come from separate new Date() calls.
		String hql = " from ChannelType c where c.partnerId = ? and startDt < ? and (endDt > ? or endDt is null) ";
		return baseDao.findEntity(hql, new Object[]{partnerId,new Date(),new Date()}, ChannelType.class);
	}
	/**
	 * 判断渠道类型名称是否存在
	 * @param partnerId
	 * @param name
	 * @return
	 */
	public boolean isName (String partnerId,String name,String id) {
		// True when any row matches every given filter; an empty name drops that filter, and
		// passing the record's own id excludes it so an edit does not clash with itself.
		boolean isExist = false;
		String hql = "from ChannelType c where 1=1 ";
		List<Object> args = new ArrayList<Object>();
		if(StringUtils.isNotEmpty(partnerId)) {
			hql += "and c.partnerId = ?";
			args.add(partnerId);
		}
		if(StringUtils.isNotEmpty(name)) {
			hql += "and c.name = ? ";
			args.add(name);
		}
		if(StringUtils.isNotEmpty(id)) {
			hql += "and c.id != ?";
			args.add(id);
		}
		List<ChannelType> cts = baseDao.findEntity(hql,args.toArray(), ChannelType.class);
		if(cts.size() > 0)isExist = true;
		return isExist;
	}
	/**
	 * 创建渠道类型时创建默认大区、区域
	 * @param partnerId
	 * @param em
	 */
	public void addChannelTypeAndBigRegionAndRegion (String partnerId,Employee em) {
		//保存渠道类型
		ChannelType ct = new ChannelType();
		ct.setPartnerId(partnerId);
		ct.setName("默认渠道");
		ct.setStartDt(new Date());
		ct.fillInitData(em);
		// The type is saved before the regions read ct.getId(), and the big region is saved before
		// the second region reads rg.getId(), giving the chain channel type, big region, region.
		baseDao.save(ct);
		//保存默认大区
		Region rg = new Region();
		rg.fillInitData(em);
		rg.setChannelCode(ct.getId());
		rg.setParentId(ct.getId());
		rg.setStartDate(new Date());
		rg.setOrgId(partnerId);
		rg.setRegionName("默认大区");
		// Codes are derived from the partner id, e.g. partner "P1" gives "P1.MRDQ" here and
		// "P1.MRQY" below.
		rg.setRegionCode(partnerId+".MRDQ");
		baseDao.save(rg);
		//保存默认区域
		Region region = new Region();
		region.fillInitData(em);
		region.setChannelCode(ct.getId());
		region.setParentId(rg.getId());
		region.setStartDate(new Date());
		region.setOrgId(partnerId);
		region.setRegionName("默认区域");
		region.setRegionCode(partnerId+".MRQY");
		baseDao.save(region);
	}
}
