/*
 * Spring MVC controller that manages storages (warehouses) for the current employee's partner. GET
 * handlers render FreeMarker views and expose one Storage under the model name "master". POST
 * handlers take a JSON Storage body, trim its name and code, and reject a code already used within
 * the partner or a second default storage. Checks go through StorageService. After each add, edit
 * or delete, the handler calls cache.initStorages() so cached storage data matches what was just
 * written. Writes and the list are scoped to the partner id from the logged-in employee.
 */
package com.garlalin.crm.storage;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.right.RightService;
import com.garlalin.crm.view.Employee;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/storage")
public class StorageController extends BaseController {

    @Autowired
    StorageService storageservice;
    @Autowired
    RightService rightService;
    /**
     * Shared storage cache, rebuilt after every write so readers of the cache see the change.
     */
    @Autowired
    Cache cache;

    /*
    * 增加仓库
    * */
    @RequestMapping(value = "/add.do", method = RequestMethod.GET)
    public String addGet(Model model, HttpServletRequest request) {
        // A blank Storage gives the add form a "master" object to bind, the same name the edit and
        // look views use.
        Storage storage = new Storage();
        model.addAttribute("master", storage);
        return "storage/add.ftl";
    }

    @RequestMapping(value = "/add.do", method = RequestMethod.POST)
    @ResponseBody
    public Result addPost(@Valid @RequestBody Storage storage, Model model, HttpServletRequest request) {

        Employee e = getCurrentEmployee();
        // Trimming comes before the uniqueness check, so " A1 " and "A1" count as the same code.
        // The body must carry both name and code, or these calls throw before any check.
        storage.setStorageName(storage.getStorageName().trim());
        storage.setStorageCode(storage.getStorageCode().trim());
        //仓库编码同供应商不可重复
        boolean onlyCode = storageservice.findCode(e.getCurrentPartner().getId(), storage.getStorageCode(), null);
        // findCode reports true when the code is already taken for this partner. A null exclusion
        // id means no record is skipped, since a new storage has no id yet.
        if (onlyCode) {
            throw new AppException("1201");
        }
        //默认仓库在同一供应商下唯一
        if ("Y".equals(storage.getIsAcquiesce())) {
            // With null as the exclusion id, any existing default for the partner blocks this one.
            // Storages with isAcquiesce other than "Y" are never checked.
            boolean isAcquiesce = storageservice.findIsAcquiesce(e.getCurrentPartner().getId(), null);
            if (isAcquiesce) {
                throw new AppException("1202");
            }
        }

        storage.fillInitData(e);
        // The supplier id comes from the session's partner, overriding any value sent in the body.
        storage.setSupplierId(e.getCurrentPartner().getId());
        storageservice.save(storage);
        cache.initStorages();
        return getSuccessResult(null);
    }

    /*
    * 查询仓库列表
    * */
    @RequestMapping(value = "/list.do", method = {RequestMethod.GET, RequestMethod.POST})
    public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                       StorageCondition condition, Model model, HttpServletRequest request) {
        Employee e = getCurrentEmployee();
        // The supplier id is forced from the session, so the list only holds the current partner's
        // storages whatever the request sends.
        condition.setSupplierId(e.getCurrentPartner().getId());
        model.addAttribute("page", storageservice.getList(pageno, condition));
        model.addAttribute("condition", condition);
        return "storage/list.ftl";
    }

    /*
    *
    * 编辑仓库
    * */
    @RequestMapping(value = "/edit.do", method = RequestMethod.GET)
    public String editGet(String id, Model model, HttpServletRequest request) {
        if (id == null || "".equals(id)) {
            return "common/error.ftl";
        }
        Storage storage = storageservice.get(id);
        model.addAttribute("master", storage);
        return "storage/edit.ftl";
    }

    @RequestMapping(value = "/edit.do", method = RequestMethod.POST)
    @ResponseBody
    public Result editPost(@Valid @RequestBody Storage storage, Model model, HttpServletRequest request) {

        Employee e = getCurrentEmployee();
        Storage old = storageservice.get(storage.getId());
        // The record must exist and belong to the caller's partner. Objects.equals also covers a
        // null supplier id without throwing.
        if (old == null || !Objects.equals(old.getSupplierId(), e.getCurrentPartner().getId())) {
            throw new SecurityException();
        }
        storage.setStorageName(storage.getStorageName().trim());
        storage.setStorageCode(storage.getStorageCode().trim());
        //if以下是供应商下仓库编码要唯一
        boolean onlyCode = storageservice.findCode(e.getCurrentPartner().getId(), storage.getStorageCode(), storage.getId());
        // Passing the storage's own id skips that record, so saving it with its unchanged code is
        // not treated as a duplicate.
        if (onlyCode) {
            throw new AppException("1201");
        }
        //if以下是在同供应商下，默认仓库只能有一个
        if ("Y".equals(storage.getIsAcquiesce())) {
            boolean isAcquiesce = storageservice.findIsAcquiesce(e.getCurrentPartner().getId(), storage.getId());
            if (isAcquiesce) {
                throw new AppException("1202");
            }
        }
        storage.fillInitData(e);
        storageservice.update(storage);
        cache.initStorages();
        return getSuccessResult(null);
    }

    /* *
    *
    * 删除仓库
    * */
    @RequestMapping(value = "/delete.do", method = RequestMethod.GET)
    public String deleteGet(String id, Model model, HttpServletRequest request) {
        if (id == null || "".equals(id)) {
            return "common/error.ftl";
        }
        Storage old = storageservice.get(id);
        // This is the same ownership rule as editPost. Because this GET handler renders a view, it
        // shows the error page instead of throwing.
        if (old == null || !Objects.equals(old.getSupplierId(), getCurrentEmployee().getCurrentPartner().getId())) {
            return "common/error.ftl";
        }
        // The handler calls updateDate instead of a delete method, then rebuilds the cache before
        // redirecting back to the list.
        storageservice.updateDate(id);
        cache.initStorages();
        return redirect("/storage/list.do");
    }

    /*
    *
    * 查看仓库详情
    * */
    @RequestMapping(value = "/look.do", method = RequestMethod.GET)
    public String look(String id, Model model, HttpServletRequest request) {
        if (id == null || "".equals(id)) {
            return "common/error.ftl";
        }
        Storage storage = storageservice.get(id);
        model.addAttribute("master", storage);
        return "storage/look.ftl";
    }


}
