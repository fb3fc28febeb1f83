/*
 * Manages background-image records, each scoped to the organisation given by
 * StringUtils.getPrefix(). Records can be searched a page at a time, created from an upload,
 * edited (with the old image file replaced), marked as the single enabled one, or deleted together
 * with their image. Image files are found under the servlet context's real root and removed only
 * when their canonical path lies inside that root. getFirstParam returns the newest enabled
 * record, or an empty object when none is enabled.
 */
package com.garlalin.crm.backParam;

import com.garlalin.crm.entity.BackParam;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("BackParamService")
public class BackParamService {

    @Autowired
    BaseDao baseDao;

    public Page getBackParamPage(BackParamCondition condition) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // The org filter is built into the query text; name and code are bound LIKE arguments
        // matched anywhere, e.g. name "red" binds "%red%".
        hql.append("from BackParam where orgId = '" + StringUtils.getPrefix() + "'");
        if (StringUtils.isNotEmpty(condition.getName())) {
            hql.append(" and name like ?");
            args.add("%" + condition.getName() + "%");
        }
        if (StringUtils.isNotEmpty(condition.getCode())) {
            hql.append(" and code like ?");
            args.add("%" + condition.getCode() + "%");
        }
        hql.append(" order by created desc ");
        return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, condition.getPageno());
    }

    public void saveUpload(IUploadFile file, BackParam backParam, Employee me) {
        // code keeps the trimmed original file name; newCode keeps the stored web path, such as
        // "/backParam/<uuid>.png".
        backParam.setCode(file.getName().trim());
        backParam.setCreated(new Date());
        backParam.setPerson(me.getId());
        backParam.setNewCode(file.getWebPath());
        backParam.setOrgId(StringUtils.getPrefix());
        baseDao.save(backParam);
    }

    public BackParam getBackParam(String id) {
        return  baseDao.get(BackParam.class, id);
    }

    public void saveUpload(IUploadFile file, BackParam backParam, Employee me,HttpServletRequest request) {
        // The stored record is loaded, and only name and color are copied onto it from the form.
        BackParam back = baseDao.get(BackParam.class, backParam.getId());
        back.setName(backParam.getName());
        back.setColor(backParam.getColor());
        if (file != null) {
            back.setCode(file.getName().trim());
            back.setCreated(new Date());
            back.setPerson(me.getId());
            // The old path is read before setNewCode overwrites it, so the replaced image can
            // still be found and deleted.
            String oldCode = back.getNewCode();
            back.setNewCode(file.getWebPath());        
            //删除图片
            File f = resolveUnderRoot(request, oldCode);
            if (f != null && f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Appends relativePath to the real root, canonicalizes both paths, and returns the file only
     * if it lies under the root. Otherwise, or on IOException, it returns null. E.g. root /srv/app
     * with "/../x" resolves to /srv/x and gives null.
     */
    private File resolveUnderRoot(HttpServletRequest request, String relativePath) {
        String root = request.getSession().getServletContext().getRealPath("/");
        File f = new File(root + relativePath);
        try {
            String base = new File(root).getCanonicalPath();
            String target = f.getCanonicalPath();
            // The trailing separator stops a sibling such as /srv/app2 from passing as being
            // inside /srv/app.
            if (target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return f;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Transactional
    public void start(String id) {
        // Every flag in the org is cleared, then one record's flag is set to 1, both inside one
        // transaction, so the org ends with at most one enabled record.
        baseDao.executeHQL("update BackParam set flag=0 where orgId = '" + StringUtils.getPrefix() + "' ");
        baseDao.executeHQL("update BackParam set flag=1 where id=? ", new Object[] { id });
    }

    @Transactional
    public void delete(String id, String newCode, HttpServletRequest request) {
        // The record is read before the delete so its image path is still known afterwards; a
        // missing record skips the file step.
        BackParam back = baseDao.get(BackParam.class, id);
        baseDao.deleteById(BackParam.class, id);
        //删除图片
        File f = back != null ? resolveUnderRoot(request, back.getNewCode()) : null;
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    public BackParam getFirstParam() {
        // Picks the newest enabled record in the org.
        BackParam param = baseDao.findFirstEntity("from BackParam where flag=1 and  orgId = '" + StringUtils.getPrefix() + "' order by created desc ",BackParam.class);
        // Never returns null: an empty BackParam stands in when nothing is enabled.
        if(param==null){
            param = new BackParam();
        }
        return param;
    }
}
