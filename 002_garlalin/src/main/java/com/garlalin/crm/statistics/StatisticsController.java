/*
 * Backs the statistics pages for stock by storage, the organisation tree, logistics lookups and
 * in/out records, and each handler fills a Model and returns a FreeMarker view name. The partner
 * is taken from the current employee's current partner when the request gives none. The stock and
 * in/out handlers then pass it through assertOwnPartner before calling any service. queryStorage
 * also folds the per-storage quantities into an extra "all" entry of the same map before handing
 * it to the view.
 */
package com.garlalin.crm.statistics;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.org.OrgService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/statistics")
public class StatisticsController extends BaseController {

	@Autowired
	StockService stockService;

	@Autowired
	StorageService storageService;

	@Autowired
	ProductService productService;

	@Autowired
	BaseDao baseDao;

	@Autowired
	PersonnelService personnelservice;

	@Autowired
	OrgService orgService;

	@Autowired
	Cache cache;

	@Autowired
	StatisticsService statisticsService;
	
	@Autowired
	PartnerService partnerService;
	/**
	 * A second PersonnelService field: queryStorage uses this one to load the employee's Contact,
	 * while tree uses personnelservice.
	 */
	@Autowired
	PersonnelService service;

	/**
	 * 
	 * @param name
	 * @param md 为true时不校验伙伴是否存在
	 * @param partnerId
	 * @param no
	 * @param type
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/queryStorage.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String queryStorage(String name, boolean md, String partnerId, String no,String type, Model model) throws Exception {
		// 查询商品时，需要有员工所属的联系人信息
		String _partnerId = partnerId;
		Employee employee = getCurrentEmployee();
		Contact contact = service.get(employee.getId());
		EmployeePartner partner = employee.getCurrentPartner();
		
		// This runs before partnerId is defaulted, so an employee without a current partner fails
		// with 9210 even when partnerId is passed explicitly.
		if (partner == null) {
			throw new AppException("9210");
		}
		
		if (_partnerId == null) {
			_partnerId = partner.getId();
		}
		
		// With md false, an id that names no Partner row fails with 9214. With md true this lookup
		// is skipped, but assertOwnPartner below still runs.
		if (!md) {
			Partner p = (Partner) baseDao.get(Partner.class, _partnerId);
			if (p == null) {
				throw new AppException("9214");
			}
		}
		// This comes after the defaulting, so a null partnerId becomes the current partner and
		// always passes.
		assertOwnPartner(_partnerId);
		List<Product> productList =productService.getProducts(name, _partnerId, no, type,contact);

		
		// The outer key is the storage id and the inner key is the product id.
		Map<String, Map<String, Double>> map = stockService.getStorageQuantityByPartner(_partnerId); // key为仓库Id
		Map<String,Double> allMap = new HashMap<>();
		
		
		Set<String> keys = map.keySet();
		// Sums each product's quantity over all storages; for example, 3.0 in one storage and 2.5
		// in another give 5.5 in allMap.
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
		    String key = iterator.next();
		    Map<String, Double> pmap = map.get(key);
		    Set<String> pkeys = pmap.keySet();
		    
		    for (Iterator<String> it = pkeys.iterator(); it.hasNext(); ) {
		    	String productId = it.next();
		    	Double quantity = pmap.get(productId);
		    	
		    	
		    	Double oldQuantity = allMap.get(productId);
		    	
		    	double newQuantity = 0d;
		    	if (oldQuantity == null) {
		    		newQuantity = quantity;
		    	} else {
		    		newQuantity = oldQuantity + quantity;
		    	}
		    	allMap.put(productId, newQuantity);
		    }
		    
		    
		}
		// Inserted only after the loop so the total is never summed into itself. storageSet below
		// is this map's key set, so it also contains "all".
		map.put("all", allMap);
		model.addAttribute("map", map);
		
		Set<String> storageSet = map.keySet();
		
		model.addAttribute("partnerId", _partnerId);
		
		
		model.addAttribute("type", type);
		model.addAttribute("no", no);
		model.addAttribute("name", name);
		model.addAttribute("storageList", storageSet);
		model.addAttribute("storageMap", Cache.getStorages());
		model.addAttribute("productList", productList);
		return "statistics/queryStorage2.ftl";
	}

	/**
	 * Removes products from the list in place through the iterator. When no is non-empty, a
	 * product survives only if its number is non-null and is a substring of no; for example, no
	 * "AB12" keeps number "B1". When type is non-empty, the order product type must equal it.
	 */
	private void fillProduct(List<Product> productList, String no, String type) {
		for ( Iterator<Product> pit = productList.iterator() ; pit.hasNext(); ) {
			Product product = pit.next();
			
			// Drops null numbers first, because no.contains(null) would throw.
			if (StringUtils.isNotEmpty(no) && product.getNo() == null) {
				pit.remove();
				continue;
			}
			
			if (StringUtils.isNotEmpty(no) && !no.contains(product.getNo())) {
				pit.remove();
				continue;
			}
			if (StringUtils.isNotEmpty(type) && !type.equals(product.getOrderProdType())) {
				pit.remove();
				continue;
			}
		}
	}

	// Only the current partner and its shops, which the partner tree lists, may be queried.
	private void assertOwnPartner(String partnerId) {
		String current = getCurrentEmployee().getCurrentPartner().getId();
		// Any id other than the current partner must be a ShopView whose parent dealer id equals
		// the current partner id; otherwise the request ends with a SecurityException.
		if (!String.valueOf(current).equals(partnerId)) {
			ShopView shop = (ShopView) baseDao.get(ShopView.class, partnerId);
			if (shop == null || !String.valueOf(current).equals(String.valueOf(shop.getParentDealerId()))) {
				throw new SecurityException();
			}
		}
	}

	@RequestMapping(value = "/orgTree.do", method = RequestMethod.GET)
	public String tree(Model model) throws Exception {

		Employee e = getCurrentEmployee();
		// The partner is reloaded by id and its org tree string is passed straight to the view,
		// with the partner id as orgId.
		Partner pt = personnelservice.getById(e.getCurrentPartner().getId());

		String tree = orgService.getOrgTree(pt);

		String orgId = e.getCurrentPartner().getId();

		model.addAttribute("orgId", orgId);
		model.addAttribute("tree", tree);
		return "statistics/orgTree.ftl";
	}
	
	@RequestMapping(value = "/queryLogistics.do", method = { RequestMethod.POST,RequestMethod.GET })
	public String queryLogistics(String batch, String code, Model model, @RequestParam(value = "pageno", required = false, defaultValue = "0") int pageno) throws Exception {	
		 String partnerId=getCurrentEmployee().getCurrentPartner().getId();
		 Partner partner=partnerService.getSimplePartner(partnerId);
		 String clientAppNo=partner.getClientAppNo();
		 // Only the text after the first dot is kept, and only when that dot is not the first
		 // character; for example, "a.b.c" becomes "b.c", while ".b" and "abc" stay unchanged.
		 if(clientAppNo!=null && clientAppNo.indexOf(".")>0){
			 clientAppNo=clientAppNo.substring(clientAppNo.indexOf(".")+1);
		 }
		 // The page number defaults to 0 when the request omits pageno.
		 Page page=statisticsService.queryLog(batch,code,clientAppNo,pageno);
		 model.addAttribute("query", "query");
		 model.addAttribute("code", code);
		 model.addAttribute("batch", batch);
		 model.addAttribute("page", page);
		 return "statistics/queryLogistics.ftl";
	}
	
	
	@RequestMapping(value = "/queryInout.do", method = { RequestMethod.GET,RequestMethod.POST })
	public String queryInout(InoutCondition condition, Model model){
		
		Employee emp = getCurrentEmployee();
		// An empty or null partner id falls back to the current partner, and the ownership check
		// applies to both cases.
		if(StringUtils.isEmpty(condition.getPartnerId())){
			condition.setPartnerId(emp.getCurrentPartner().getId());
		}
		assertOwnPartner(condition.getPartnerId());
		Page page =statisticsService.queryInout(condition);
		model.addAttribute("query", "query");
		model.addAttribute("page", page);
		// The condition is returned to the view with the defaulted partner id filled in.
		model.addAttribute("condition", condition);
		return "statistics/queryInout.ftl";
	}
	
	

}
