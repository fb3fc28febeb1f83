/*
 * Spring service that reads customer and partner records through the shared BaseDao, building HQL
 * with positional '?' placeholders whose argument list must be filled in the same order as the
 * clauses are appended. Customer searches filter by supplierId plus optional name, code, area and
 * creation-date conditions, and most also add a validity window on startdate/enddate checked
 * against the current time. Region-restricted variants paste the region list returned by
 * PersonnelService straight into 'in (...)' clauses, so that list adds no arguments.
 * initPartnerShop builds an in-memory parent/child tree of every PartnerShop; getPartners walks
 * that tree and getPartner filters the result against the supplier's active customers. Adding or
 * updating a partner is passed to a new ClientSiebelService instance rather than written through
 * the DAO.
 */
package com.garlalin.crm.client;

import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.siebel.service.ClientSiebelService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean named clientService; both collaborators below are field-injected,
 * so they stay null if the class is created with new outside the container.
 */
@Service("clientService")
public class ClientService {

	@Autowired
	private BaseDao baseDao;
	@Autowired
	private PersonnelService personnelService;

	/**
	 * 按id获取Customer对象
	 * 
	 * @param id
	 * @return
	 */
	public Customer get(String id) {
		return (Customer) baseDao.get(Customer.class, id);
	}

	/**
	 * 获取合伙人
	 * 
	 * @param partenrId
	 * @param status
	 * @return
	 */
	public List<Partner> findNotOneself(String partenrId, String status) {
		// Returns partners whose direct parent is partenrId and whose startDt/endDt window covers
		// the current time, newest createDt first; a null endDt is replaced by the database's
		// sysdate before the comparison.
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		HQL.append("from Partner where parentPartnerId =?");
		args.add(partenrId);
		// Each placeholder gets its own DateUtils.now() value, so the argument order is parent id,
		// then now, then now.
		HQL.append(" and startDt <= ? and nvl(endDt,sysdate) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.now());
		
		HQL.append(" order by createDt desc ");

		return baseDao.findEntity(HQL.toString(), args.toArray(), Partner.class);
	}

	/**
	 * 查询合伙人的下级合伙人，即所有直接上级是自己的
	 * 
	 * @param listPartners
	 * @param alist
	 */
	public void getPartners(PartnerShop listPartners, List<PartnerShop> alist) {
		// Depth-first, pre-order: each direct child is appended before its own descendants, so the
		// tree A -> B -> C called on A yields [B, C]; listPartners and its child list must be
		// non-null.
		for (PartnerShop partner : listPartners.getChildPartnerShop()) {
			alist.add(partner);
			// The return leaves the whole call, not just this branch, so any siblings after a
			// child whose child list is null are not visited.
			if(partner.getChildPartnerShop() == null){
				return;
			}
			this.getPartners(partner, alist);
		}
	}
	
	/**
	 * 从所有合伙人中抽出信息，按id建立上下级关系
	 * 
	 * @return
	 */
	public Map<String, PartnerShop> initPartnerShop() {
		// Map keyed by PartnerShop id; if two rows shared an id, the later one would replace the
		// earlier.
		Map<String, PartnerShop> partnerShopMap = new HashMap<String, PartnerShop>();

		// 查找系统里所有合伙人
		List<PartnerShop> partnerShop = baseDao.findEntity("from PartnerShop",
				PartnerShop.class);

		// 将查出的合伙人信息转入map中
		for (PartnerShop p : partnerShop) {
			partnerShopMap.put(p.getId(), p);
		}

		// 遍历合伙人，将自己放到上级的下级List中
		Iterator<PartnerShop> it = partnerShopMap.values().iterator();
		while (it.hasNext()) {
			PartnerShop partner = it.next();
			// Partners whose parent id is null or absent from the map get no parent link and act
			// as roots, reachable only through the map.
			PartnerShop parent = partnerShopMap.get(partner.getParentPartnerId());
			if (parent != null) {
				// Depends on getChildPartnerShop returning a non-null, mutable list; after this
				// loop every parent's list holds its direct children. Example: A (no parent), B
				// (parent A), C (parent B) gives A.children = [B] and B.children = [C].
				parent.getChildPartnerShop().add(partner);
			}
		}
		return partnerShopMap;
	}
	
	/**
	 * 查询合伙人的下级合伙人，即所有直接上级是自己的(批量添加客户查询时用)
	 * 
	 * @param partenrId
	 * @return List<PartnerShop>
	 */
	public List<PartnerShop> getPartner(String partenrId) {
		// 所有的合伙人添加的客户
		List<Customer> customers = findPartnerApplys(partenrId);

		// 存放所有合伙人
		Map<String, PartnerShop> partnerShops = initPartnerShop();

		// 获得自己下面的下级合伙人
		PartnerShop listPartners = partnerShops.get(partenrId);

		// 获得点击合伙人下面所有的合伙人
		List<PartnerShop> alist = new ArrayList<PartnerShop>();
		// partenrId must be a key of the map, since getPartners reads its child list directly.
		this.getPartners(listPartners, alist);

		// 存放未置灰的下级合伙人
		List<PartnerShop> list = new ArrayList<PartnerShop>();

		// 查出的下级客户map
		Map<String, Customer> map = new HashMap<String, Customer>();

		// 遍历下级客户
		for (Customer customer : customers) {
			// Only the presence of an applyerId matters, so a duplicate applyer simply overwrites
			// the same key.
			map.put(customer.getApplyerId(), customer);
		}

		// 遍历所有合伙人，排除已在下级客户中的
		for (PartnerShop partner : alist) {
			// Keeps descendants that are not yet active customers of partenrId; for descendants
			// [B, C] where C already appears as an applyer, the result is [B].
			if (map.get(partner.getId()) == null) {
				list.add(partner);
			}
		}

		return list;
	}

	/**
	 * 查询申请人-用户身份登录-分页 HQL CON
	 * 
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page findPartnerApplys(ClientCondition con, int pageno) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// The region list is fetched on every call, but it is used only when con.isArea() is true.
		String sb = personnelService.getFRegionsByUserId(con.getEmployeeId());

		HQL.append("from Customer c where supplierId=?");
		args.add(con.getPartnerId());

		// The region string is inserted verbatim into both 'in' lists, so it must already be a
		// valid comma-separated list; it contributes no entry to args.
		if (con.isArea()) {
			HQL.append(" and (c.bigAreaCode in ( ");
			HQL.append(sb);
			HQL.append(") or c.areaCode in ( ");
			HQL.append(sb);
			HQL.append(" ))");
		}

		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and applyerName like ?");
			// The name is trimmed and wrapped in % for a contains match, so " Li " becomes "%Li%".
			args.add(new StringBuilder("%").append(con.getName().trim())
					.append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getAreaId())) {
			HQL.append(" and areaCode = ?");
			args.add(con.getAreaId());
		}
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			HQL.append(" and bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(con.getApplyerCode())) {
			HQL.append(" and applyerCode like ?");
			args.add(new StringBuilder("%").append(con.getApplyerCode().trim())
					.append("%").toString());
		}
		if (con.getCreateDtS() != null) {
			HQL.append(" and createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			HQL.append(" and createDt <= ?");
			args.add(con.getCreateDtE());
		}

		// Results are ordered by big area and then area, with Constant.DEFAULT_ROWS rows per page.
		HQL.append(" order by bigAreaCode,areaCode ");

		return this.baseDao.search(HQL.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * 查询申请人-用户身份登录-分页 HQL CON
	 * 
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page findPartnerApplysValid(ClientCondition con, int pageno) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// Unlike findPartnerApplys, the region restriction below is applied unconditionally.
		String sb = personnelService.getFRegionsByUserId(con.getEmployeeId());

		HQL.append("from Customer c where supplierId=?");
		args.add(con.getPartnerId());

		HQL.append(" and (c.bigAreaCode in ( ");
		HQL.append(sb);
		HQL.append(") or c.areaCode in ( ");
		HQL.append(sb);
		HQL.append(" ))");

		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and applyerName like ?");
			args.add(new StringBuilder("%").append(con.getName().trim())
					.append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getAreaId())) {
			HQL.append(" and areaCode = ?");
			args.add(con.getAreaId());
		}
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			HQL.append(" and bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(con.getApplyerCode())) {
			HQL.append(" and applyerCode like ?");
			args.add(new StringBuilder("%").append(con.getApplyerCode().trim())
					.append("%").toString());
		}
		if (con.getCreateDtS() != null) {
			HQL.append(" and createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			HQL.append(" and createDt <= ?");
			args.add(con.getCreateDtE());
		}
		// Validity window: startdate must not be later than now, and enddate, or
		// DateUtils.getEndTime() when enddate is null, must not be earlier than now; the three
		// arguments follow the placeholder order now, end time, now.
		HQL.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		HQL.append(" order by applyerCode ");

		return this.baseDao.search(HQL.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * 查询申请人-合伙人身份登录-分页 HQL CON
	 * 
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page findPartnerApplyers(ClientCondition con, int pageno) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		HQL.append("from Customer c where c.supplierId=?");
		args.add(con.getPartnerId());
		// Excludes applyers already linked to con.getUserId() through ContactPartner, so only
		// unassigned customers are offered.
		HQL.append(" and c.applyerId not in(select s.applyerId from ContactPartner s where s.userId = ? ) ");
		args.add(con.getUserId());

		if (StringUtils.isNotEmpty(con.getName())) {
			// One search term is matched against both name and code, so the same %term% value is
			// added twice, once for each placeholder.
			HQL.append(" and (c.applyerName like ? or c.applyerCode like ?) ");
			args.add(new StringBuilder("%").append(con.getName().trim())
					.append("%").toString());
			args.add(new StringBuilder("%").append(con.getName().trim())
					.append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getAreaId())) {
			HQL.append(" and c.areaCode = ?");
			args.add(con.getAreaId());
		}
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			HQL.append(" and c.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if (con.getCreateDtS() != null) {
			HQL.append(" and c.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			HQL.append(" and c.createDt <= ?");
			args.add(con.getCreateDtE());
		}
		HQL.append(" and c.startdate <= ? and nvl(c.enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		HQL.append(" order by c.applyerCode ");

		// Page size comes from the condition object rather than from Constant.DEFAULT_ROWS.
		return this.baseDao.search(HQL.toString(), args.toArray(), con.getRowsize(), pageno);
	}

	/**
	 * 查询申请人-职位联系人-分页 HQL CON
	 * 
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page findPartnerPost(ClientCondition con, int pageno) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		HQL.append("from Customer c where c.supplierId=?");
		args.add(con.getPartnerId());
		// Same shape as findPartnerApplyers, but the exclusion uses PostPartner and binds
		// con.getUserId() to postId.
		HQL.append(" and c.applyerId not in(select s.applyerId from PostPartner s where s.postId = ? ) ");
		args.add(con.getUserId());

		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and (c.applyerName like ? or c.applyerCode like ?) ");
			args.add(new StringBuilder("%").append(con.getName().trim())
					.append("%").toString());
			args.add(new StringBuilder("%").append(con.getName().trim())
					.append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getAreaId())) {
			HQL.append(" and c.areaCode = ?");
			args.add(con.getAreaId());
		}
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			HQL.append(" and c.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if (con.getCreateDtS() != null) {
			HQL.append(" and c.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			HQL.append(" and c.createDt <= ?");
			args.add(con.getCreateDtE());
		}
		HQL.append(" and c.startdate <= ? and nvl(c.enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		HQL.append(" order by c.applyerCode ");

		return this.baseDao.search(HQL.toString(), args.toArray(), con.getRowsize(), pageno);
	}

	/**
	 * 查询申请人-用户身份登录-不分页 HQL supplierId
	 * 
	 * @param supplierId
	 * @return
	 */
	public List<Customer> findPartnerApplys(String supplierId) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// Unpaged and unordered list of the supplier's customers that are valid now; getPartner
		// uses it to find existing applyers.
		HQL.append(" from Customer c where c.supplierId=?");
		args.add(supplierId);
		HQL.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		List<Customer> list = baseDao.findEntity(HQL.toString(), args.toArray(), Customer.class);

		return list;
	}

	/**
	 * 查询申请人-合伙人身份登录-不分页 HQL supplierId,applyerName,areaId
	 * 
	 * @param supplierId
	 * @param applyerName
	 * @param areaId
	 * @return
	 */
	public List<Customer> findPartnerApplys(String supplierId, String applyerName, String areaId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		hql.append(" from Customer c where c.supplierId=?");
		args.add(supplierId);

		if (StringUtils.isNotEmpty(applyerName)) {
			hql.append(" and (c.applyerName like ? or c.applyerCode like ?) ");
			// This variant does not trim applyerName, so surrounding spaces become part of the
			// like pattern.
			args.add(new StringBuilder("%").append(applyerName).append("%")
					.toString());
			args.add(new StringBuilder("%").append(applyerName).append("%")
					.toString());
		}

		if (StringUtils.isNotEmpty(areaId)) {
			hql.append(" and c.areaCode = ? ");
			args.add(areaId);
		}
		hql.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		hql.append(" order by c.applyerCode ");
		List<Customer> list = baseDao.findEntity(hql.toString(), args.toArray(), Customer.class);

		return list;
	}

	/**
	 * 查询申请人-区域分管领导登录-不分页 HQL supplierId,userId
	 * 
	 * @param supplierId
	 * @param userId
	 * @return
	 */
	public List<Customer> findRegionApplys(String supplierId, String userId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The region string is appended unchanged into both 'in' clauses below and adds no bound
		// arguments.
		String sb = personnelService.getFRegionsByUserId(userId);

		hql.append(" from Customer c where c.supplierId=?");
		args.add(supplierId);
		hql.append(" and (c.bigAreaCode in ( ");
		hql.append(sb);
		hql.append(") or c.areaCode in ( ");
		hql.append(sb);
		hql.append(" ))");

		hql.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		hql.append(" order by c.applyerCode ");
		List<Customer> list = baseDao.findEntity(hql.toString(), args.toArray(), Customer.class);

		return list;
	}

	/**
	 * 查询申请人-区域分管领导登录-不分页 HQL supplierId,userId,applyerName,areaId
	 * 
	 * @param supplierId
	 * @param userId
	 * @param applyerName
	 * @param areaId
	 * @return
	 */
	public List<Customer> findRegionApplys(String supplierId, String userId, String applyerName, String areaId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Same region, name and area filters as findRegionApplys, with name and area applied only
		// when they are non-empty.
		String sb = personnelService.getFRegionsByUserId(userId);
		hql.append(" from Customer c where c.supplierId=?");
		args.add(supplierId);
		hql.append(" and (c.bigAreaCode in ( ");
		hql.append(sb);
		hql.append(") or c.areaCode in ( ");
		hql.append(sb);
		hql.append(" ))");

		if (StringUtils.isNotEmpty(applyerName)) {

			hql.append(" and (c.applyerName like ? or c.applyerCode like ?) ");
			args.add(new StringBuilder("%").append(applyerName).append("%")
					.toString());
			args.add(new StringBuilder("%").append(applyerName).append("%")
					.toString());
		}

		if (StringUtils.isNotEmpty(areaId)) {
			hql.append(" and c.areaCode = ? ");
			args.add(areaId);
		}
		hql.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		hql.append(" order by c.applyerCode ");
		List<Customer> list = baseDao.findEntity(hql.toString(), args.toArray(), Customer.class);
		return list;
	}

	/**
	 * 查询申请人-区域分管领导登录-只取第一页 HQL supplierId,userId,applyerName,areaId
	 * 
	 * @param supplierId
	 * @param userId
	 * @param applyerName
	 * @param areaId
	 * @return
	 */
	public List<Customer> findRegionApplys2(String supplierId, String userId, String applyerName, String areaId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String sb = personnelService.getFRegionsByUserId(userId);
		hql.append(" from Customer c where c.supplierId=?");
		args.add(supplierId);
		hql.append(" and (c.bigAreaCode in ( ");
		hql.append(sb);
		hql.append(") or c.areaCode in ( ");
		hql.append(sb);
		hql.append(" ))");

		if (StringUtils.isNotEmpty(applyerName)) {

			hql.append(" and (c.applyerName like ? or c.applyerCode like ?) ");
			args.add(new StringBuilder("%").append(applyerName).append("%")
					.toString());
			args.add(new StringBuilder("%").append(applyerName).append("%")
					.toString());
		}

		if (StringUtils.isNotEmpty(areaId)) {
			hql.append(" and c.areaCode = ? ");
			args.add(areaId);
		}
		hql.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		hql.append(" order by c.applyerCode ");

		// Only the first page is fetched, so at most Constant.DEFAULT_ROWS customers are returned,
		// in applyerCode order.
		Page page = this.baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, 1);

		// Unchecked cast: the page's list is assumed to hold Customer entities produced by this
		// HQL.
		return (List<Customer>) page.getList();
	}

    /**
     * Returns one Partner per Customer row in which applyerId is the applyer, so a supplier that
     * appears in several rows is listed several times.
     */
    public List<Partner> getSuppliers(String applyerId){
        List<Object> args = new ArrayList<Object>();
        String hql = "from Customer c where c.applyerId=?";
        args.add(applyerId);
        List<Customer> list = baseDao.findEntity(hql,args.toArray(),Customer.class);
        List<Partner> partnerList = new ArrayList<Partner>();
        for (Customer customer : list) {
        	// A customer row with an empty supplierId falls back to the applyer's own id.
        	String supplierId = Beans.isEmpty(customer.getSupplierId()) ? applyerId : customer.getSupplierId();
            partnerList.add((Partner) baseDao.get(Partner.class, supplierId));
        }
        return partnerList;
    }

    private List<PartnerAddress> getAddresses(String id) {
        String hql = "from PartnerAddress where partnerId=?";
        Object[] args = new Object[] { id };
        return this.baseDao.findEntity(hql, args, PartnerAddress.class);
    }

    private List<PartnerContact> getContacts(String id) {
        // Only contacts flagged isContact='Y' are returned.
        String hql = "from PartnerContact where partnerId=? and isContact='Y' ";

        Object[] args = new Object[] { id };
        return this.baseDao.findEntity(hql, args, PartnerContact.class);
    }

    public Partner getPartnerRecord(String id) {
        Partner partner = (Partner) this.baseDao.get(Partner.class, id);
        partner.setContacts(getContacts(id));
        // Finds the Customer row linking this partner as applyer to its parent partner as
        // supplier; addresses are keyed by that row's id, not the partner id, and stay unset when
        // no such row exists.
        Customer customer = getCustomer(partner.getParentPartnerId(), partner.getId());
        if (customer != null)
            partner.setAddresses(getAddresses(customer.getId()));
        return partner;
    }

    public Partner getNotAddressesPartnerRecord(String id) {
        Partner apply = (Partner) this.baseDao.get(Partner.class, id);
        // Null-checked, unlike getPartnerRecord; contacts are loaded but addresses are not.
        if (apply != null)
            apply.setContacts(getContacts(id));
        return apply;
    }

    public String add(PartnerRecord partner, Employee em) {
        // Every address receives a new UUID and the partner's id before sending, replacing any id
        // it already had.
        for (PartnerAddressRecord address : partner.getAddresses()) {
            address.setId(UUIDUtils.getId());
            address.setPartnerId(partner.getId());
        }
        ClientSiebelService ss = new ClientSiebelService();
        // The Siebel response code is returned unchanged to the caller.
        String responseCode = ss.addOrUpdatePartnerToSiebel(partner, em);
        return responseCode;
    }

    public void updatePartner(PartnerRecord partner, Employee em) {
        ClientSiebelService ss = new ClientSiebelService();
        // Same Siebel call as add, but the response code is discarded and addresses are not
        // re-keyed.
        ss.addOrUpdatePartnerToSiebel(partner, em);
    }

    public Customer getCustomer(String id) {
        Customer customer = (Customer) this.baseDao.get(Customer.class, id);
        // Addresses are looked up by the customer record's id, whereas contacts are looked up by
        // its applyerId.
        customer.setAddresses(getPartnerAddresses(id));
        customer.setContacts(getContacts(customer.getApplyerId()));
        return customer;
    }

    public List<PartnerAddress> getPartnerAddresses(String partnerId) {
        String hql = "from PartnerAddress where partnerId=?";
        Object[] args = new Object[] { partnerId };
        return this.baseDao.findEntity(hql, args, PartnerAddress.class);
    }

    public Customer getCustomerAddresses(String supplierId, String applyerId) {
        StringBuffer sb = new StringBuffer();

        sb.append("from Customer where supplierId = ? and applyerId = ? ");

        Object[] args = { supplierId, applyerId };
        Customer customer = (Customer) this.baseDao.findFirstEntity(
                sb.toString(), args, Customer.class);

        if (customer == null)
            return null;
        customer.setAddresses(getPartnerAddresses(customer.getId()));
        return customer;
    }

    public Customer getCustomer(String supplierId, String applyerId) {
        StringBuffer sb = new StringBuffer();

        // Placeholders appear in the order applyerId, supplierId, so args is filled in that order
        // instead of the method's parameter order.
        sb.append("from Customer where applyerId = ? and supplierId = ? ");

        Object[] args = { applyerId, supplierId };
        Customer prtnr = (Customer) this.baseDao.findFirstEntity(
                sb.toString(), args, Customer.class);

        if (prtnr == null)
            return null;

        prtnr.setAddresses(getPartnerAddresses(prtnr.getId()));
        prtnr.setContacts(getContacts(prtnr.getApplyerId()));
        return prtnr;
    }

    public Customer getCustomerByApplyerId(String applyerId) {
        StringBuffer sb = new StringBuffer();

        sb.append("from Customer where applyerId = ? ");

        Object[] args = {applyerId};
        // When the applyer has rows under several suppliers, only the first row from
        // findFirstEntity is returned, with no addresses or contacts attached.
        Customer prtnr = (Customer) this.baseDao.findFirstEntity(
                sb.toString(), args, Customer.class);

        if (prtnr == null)
            return null;

        return prtnr;
    }

    public Customer getCustomerAlone(String supplierId, String applyerId) {
        StringBuffer sb = new StringBuffer();

        sb.append("from Customer where supplierId = ? and applyerId = ? ");

        Object[] args = { supplierId, applyerId };
        // Plain lookup with no addresses or contacts attached; null when no row matches.
        Customer customer = (Customer) this.baseDao.findFirstEntity(
                sb.toString(), args, Customer.class);
        return customer;
    }
    
    public Customer getCodeAndSupplier(String code, String supplierId) {
        StringBuffer sb = new StringBuffer();

        sb.append("from Customer where supplierId = ? and applyerCode = ? ");

        // args follows the HQL order (supplierId, then code), which is the reverse of the method's
        // parameter order.
        Object[] args = { supplierId, code };
        Customer prtnr = (Customer) this.baseDao.findFirstEntity(
                sb.toString(), args, Customer.class);
        return prtnr;
    }
    
	public boolean isInto(String supplierId, String applyerId) {
		StringBuffer sb = new StringBuffer();

		sb.append("from Customer where supplierId = ? and applyerId = ? ");

		Object[] args = { supplierId, applyerId };
		Customer prtnr = (Customer) this.baseDao.findFirstEntity(
				sb.toString(), args, Customer.class);
		
		// Returns true when no Customer row exists for this supplier and applyer pair, and false
		// when one does.
		if (StringUtils.isNull(prtnr))
			return true;
		
		return false;
	}
    /**
     * 按供应商和申请人查询客户，并附上供应商合伙人信息。
     *
     * @param supplierId
     * @param applyerId
     * @return
     */
    public Customer getCustomerPartner(String supplierId, String applyerId) {
        StringBuffer sb = new StringBuffer();

        sb.append("from Customer where supplierId = ? and applyerId = ? ");

        Object[] args = { supplierId, applyerId };
        Customer prtnr = (Customer) this.baseDao.findFirstEntity(
                sb.toString(), args, Customer.class);
        // The supplier Partner is attached only when a matching customer row exists; otherwise
        // null is returned.
        Partner partner = (Partner) this.baseDao.get(Partner.class, supplierId);
        if (prtnr == null)
            return null;
        prtnr.setPartner(partner);
        return prtnr;
    }

    public Customer getCustomerByOutNo(String outNo){
        String hql =" from Customer c where c.extCode =?";
        List<Customer> list = baseDao.findEntity(hql, new Object[]{outNo}, Customer.class);
        // Several rows may share extCode, and the first one in the list is returned, since this
        // query does not set any ordering.
        if(list.size() > 0){
            return list.get(0);
        }else {
            return null;
        }
    }
}
