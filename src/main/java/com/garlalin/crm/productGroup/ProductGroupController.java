/*
 * Handles the product group pages under /productGroup: listing, creating, editing, viewing and
 * deleting groups for the current employee's organization, plus picking products and importing
 * them from an uploaded Excel sheet. Create and update posts carry the group's products as a JSON
 * string in productJson. transProductJsonToList turns that string into ProductGroupItem objects
 * before ProductGroupService saves them. Single-group pages pass through isCurrentOrg and redirect
 * to the list when the group is missing or belongs to another organization. Import results and a
 * blocked delete are returned through the common/iframeRtn.ftl page.
 */
package com.garlalin.crm.productGroup;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.ProductGroup;
import com.garlalin.crm.entity.ProductGroupItem;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Jsons;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/productGroup")
public class ProductGroupController extends BaseController {
	
	@Autowired
	private ProductGroupService productGroupService;
	
	@Autowired
	private OrderNoService orderNoService;
	
	/**
	 * 查询列表
	 * @param condition
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/list.do",method={RequestMethod.GET,RequestMethod.POST})
	public String list(@ModelAttribute("condition") ProductGroupCondition condition, Model model) {
		Employee employee = this.getCurrentEmployee();
		// The organization is always overwritten from the session, so the list only shows the
		// current organization's groups whatever the request sent.
		condition.setOrgId(employee.getCurrentPartner().getOrganizationid());
		Page page = productGroupService.list(condition);
		// The condition goes back into the model so the list page can show the filters that were
		// used.
		model.addAttribute("condition", condition);
		model.addAttribute("page", page);
		return "productGroup/list.ftl";
	}
	
	/**
	 * 新增
	 * @return
	 */
	@RequestMapping(value="/add.do", method=RequestMethod.GET)
	public String add() {
		return "productGroup/add.ftl";
	}
	
	@RequestMapping(value="/add.do", method=RequestMethod.POST)
	@ResponseBody
	public Result addPost(@RequestBody ProductGroup group) {
		Employee employee = this.getCurrentEmployee();
		// fillData sets the generated code, creator, creation time and organization before the
		// items are built and the group and its items are saved.
		this.fillData(group, employee);
		this.transProductJsonToList(group, employee);
		productGroupService.saveGroup(group);
		return this.getSuccessResult(null);
	}
	
	private void transProductJsonToList(ProductGroup group, Employee employee) {
		// productJson must be a JSON array of objects, and each object needs productId, code, name
		// and ratio; a missing key makes toString throw.
		List<Map<String, Object>> list = (List<Map<String, Object>>) Jsons.toBean(
				group.getProductJson(), List.class);
		List<ProductGroupItem> items = new ArrayList<ProductGroupItem>();
		for (Map<String, Object> map : list) {
			ProductGroupItem item = new ProductGroupItem();
			item.setProductId(map.get("productId").toString());
			item.setCode(map.get("code").toString());
			item.setName(map.get("name").toString());
			item.setRatio(map.get("ratio").toString());
			item.setOrgId(employee.getCurrentPartner().getOrganizationid());
			// conversionAmount is read only when ratioType is "quantity": for example "12.5"
			// becomes 12.5. For any other ratio type it is set to null.
			if ("quantity".equals(group.getRatioType())) {
				item.setConversionAmount(Double.valueOf(map.get("conversionAmount").toString()));
			} else {
				item.setConversionAmount(null);
			}
			items.add(item);
		}
		group.setProductGroupItems(items);
	}

	/**
	 * 填充自动生成的判断
	 * @param group
	 * @param employee
	 */
	private void fillData(ProductGroup group, Employee employee) {
		// The group code is taken from OrderNoService under the key "PG".
		group.setCode(orderNoService.maxNoPredictConfig("PG"));

		group.setCreatorId(employee.getId());
		group.setCreateDt(new Date());
		group.setOrgId(employee.getCurrentPartner().getOrganizationid());
		
		// When ratio is "0", the exclude ratio and the conversion amount are cleared so that
		// neither is stored.
		if ("0".equals(group.getRatio())) {
			group.setExcludeRatio(null);
			group.setConversionAmount(null);
		}
	}
	
	/**
	 * 修改
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/update.do", method=RequestMethod.GET)
	public String update(@RequestParam(value="id", required=true) String id, Model model) {
		ProductGroup productGroup = productGroupService.getProductGroupByRowId(id);
		// isCurrentOrg is false both for an unknown id and for a group of another organization,
		// and both cases redirect to the list.
		if (!this.isCurrentOrg(productGroup)) {
			return "redirect:/productGroup/list.do";
		}
		model.addAttribute("productGroup", productGroup);
		// The items are serialized to JSON so the template can fill its product table from
		// productList.
		model.addAttribute("productList", Jsons.toJson(productGroup.getProductGroupItems()));
		return "productGroup/update.ftl";
	}
	
	/**
	 * 编辑完成
	 * @param group
	 * @return
	 */
	@RequestMapping(value="/update.do", method=RequestMethod.POST)
	@ResponseBody
	public Result updatePost(@RequestBody ProductGroup group) {
		Employee employee = this.getCurrentEmployee();
		// fillData is not called here; the service copies only the name and the ratio-dependent
		// fields onto the stored group, so its code, creator and organization stay as they were.
		this.transProductJsonToList(group, employee);
		productGroupService.updateGroup(group, employee);
		return this.getSuccessResult(null);
	}
	
	/**
	 * 查看
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/view.do", method=RequestMethod.GET)
	public String view(@RequestParam(value="id", required=true) String id, Model model) {
		ProductGroup productGroup = productGroupService.getProductGroupByRowId(id);
		if (!this.isCurrentOrg(productGroup)) {
			return "redirect:/productGroup/list.do";
		}
		model.addAttribute("productGroup", productGroup);
		model.addAttribute("productList", Jsons.toJson(productGroup.getProductGroupItems()));
		return "productGroup/view.ftl";
	}
	
	/**
	 * 删除
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/del.do")
	public String delete(@RequestParam(value="id", required=true) String id, Model model) {
		Employee employee = this.getCurrentEmployee();
		// 判断该单品组是否被使用（有单品正在合同中使用，禁止删除）
		if (productGroupService.usingByPactMain(id, employee)) {
			model.addAttribute("rtn", "<script language=\"javascript\">"
							+ "alert('该单品组有合同正在使用，您无法删除！');"
							+ "window.location.href=base+'/productGroup/list.do'"
							+ "</script>");
			return "common/iframeRtn.ftl";
		}
		productGroupService.deleteGroup(id, employee);
		return "redirect:/productGroup/list.do";
	}
	
	private boolean isCurrentOrg(ProductGroup group) {
		Employee employee = this.getCurrentEmployee();
		// The two organization ids are compared as strings, and a null group gives false.
		return group != null && String.valueOf(group.getOrgId()).equals(
				String.valueOf(employee.getCurrentPartner().getOrganizationid()));
	}
	
	// ---------------------------- 选择产品 ---------------------------- //
	
	@RequestMapping(value="/getProducts.do")
	public String getProducts(){
		return "productGroup/selectProduct.ftl";
	}
	
	/**
	 * 选择产品查询
	 * @param con
	 * @return
	 */
	@RequestMapping(value="/selectProduct.do",method=RequestMethod.GET,headers="Accept=application/json,application/xml")
	@ResponseBody
	public Page selectProduct(ProductCondition con) {
		try{
			// A non-empty product name is re-decoded from ISO-8859-1 bytes as UTF-8. If that
			// throws, the error is printed and the name stays unchanged.
			if(Beans.isNotEmpty(con.getProdname()))
				con.setProdname(new String(con.getProdname().getBytes("iso8859-1"), "UTF-8"));
		} catch(Exception e){
			e.printStackTrace();
		}
		Employee em = getCurrentEmployee();
		Page products = productGroupService.getProducts(con, em);
		return products;
	}
	
	// 导入产品，结果通过内嵌iframe页面返回
	@RequestMapping(value = "/productImport.do", method = RequestMethod.POST)
    public String productImport(Model model, HttpServletRequest request, @RequestParam("ratioType") String type) {
		// 获取导入的文件
		List<IUploadFile> list = this.uploadFile(request, "productImport");
		String url = "";
		if (list.size() > 0) {
			for (IUploadFile file : list) {
				// Only the file from the field "uploadfile_1" is used, and the last match wins. If
				// no field matches, url stays "", opening the file fails and the service reports a
				// read error.
				if (file.getFieldName().equals("uploadfile_1")) {
					url = file.getRealPath();
				}
			}
			List<ProductGroupItem> items = new ArrayList<ProductGroupItem>();
			List<String> errorMsgs = productGroupService.readProductsByExcel(url, items, type);
			// Any row error returns code "-1" with the messages and no items. Otherwise code "200"
			// comes with the parsed items. Both are wrapped in a success Result.
			if (errorMsgs.size() > 0) {
				// 有异常不返回
				Map<String, Object> rtn = new HashMap<String, Object>();
				rtn.put("code", "-1");
				rtn.put("data", errorMsgs);
				model.addAttribute("rtn", Jsons.toJson(this.getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";
			} else {
				// 没异常返回
				Map<String, Object> rtn = new HashMap<String, Object>();
				rtn.put("code", "200");
				rtn.put("data", items);
				model.addAttribute("rtn", Jsons.toJson(this.getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";
			}
		}
		// Reached only when no file was uploaded.
		model.addAttribute("rtn", Jsons.toJson(this.getErrorResult("请上传Excel文件！")));
		return "common/iframeRtn.ftl";
	}
}
