/*
 * Reads and writes Ability items and their AbilityRule children through BaseDao, using HQL strings
 * built from optional filters with positional parameters. Each query method appends a clause and
 * pushes its value onto args in the same order, so the ? placeholders line up with the argument
 * array. addAndupdate and save are batch writes: each first deletes the ids in a comma-separated
 * delIds string, then updates the items that carry an id and saves the ones that don't.
 * addAndupdate also rejects duplicate enabled prototypes per partner and year, and requires
 * enabled weights to total 100.
 */
package com.garlalin.crm.ability;

import com.garlalin.crm.entity.Ability;
import com.garlalin.crm.entity.AbilityRule;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("abilityService")
@SuppressWarnings({"unchecked", "rawtypes"})
public class AbilityService {

    @Autowired
    private BaseDao baseDao;

    public List<Ability> getAbilityList(AbilityCondition con) {
        // The 1=1 term lets every optional filter be appended starting with "and".
        String hql = "from Ability a where 1=1";
        List<Object> args = new ArrayList<Object>();
        if (StringUtils.isNotEmpty(con.getPartnerId())) {
            hql += "and a.partnerId = ?";
            args.add(con.getPartnerId());
        }
        // Year is filtered only when present. With a partner but no year, the result spans all
        // years, newest year first.
        if (StringUtils.isNotNull(con.getYear())) {
            hql += "and a.year = ?";
            args.add(con.getYear());
        }
        hql += " order by a.year desc ";
        return baseDao.findEntity(hql.toString(), args.toArray(), Ability.class);
    }

    public Page getAbilityPage(AbilityCondition con, int pageno) {
        String hql = "from Ability a where 1=1";
        List<Object> args = new ArrayList<Object>();
        if (StringUtils.isNotEmpty(con.getPartnerId())) {
            hql += " and a.partnerId = ? ";
            args.add(con.getPartnerId());
        }
        if (StringUtils.isNotNull(con.getYear())) {
            hql += " and a.year = ? ";
            args.add(con.getYear());
        }
        hql += " order by a.year desc ";
        // Paging is left to the DAO at Constant.DEFAULT_ROWS rows per page. pageno is passed
        // through as given, and the controller defaults it to 1.
        return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
    }

    public List<Ability> getAbilitys(String partnerId, Integer year) {
        // Only enabled items (use 'Y') are returned, and the partner id is a fixed filter here
        // rather than an optional one.
        String hql = "from Ability a where a.use = 'Y' and a.partnerId = ? ";
        List<Object> args = new ArrayList<Object>();
        args.add(partnerId);
        if (StringUtils.isNotNull(year)) {
            hql += "and a.year = ?";
            args.add(year);
        }
        return baseDao.findEntity(hql.toString(), args.toArray(), Ability.class);
    }

    /**
     * 判断是否已存在相同的测试类型
     */
    public boolean isExist(AbilityCondition con) {
        boolean isExist = false;
        // Only enabled items can count as duplicates, since the query starts from use='Y'.
        String hql = "from Ability a where a.use='Y' ";
        List<Object> args = new ArrayList<Object>();
        if (StringUtils.isNotEmpty(con.getPartnerId())) {
            hql += "and a.partnerId = ?";
            args.add(con.getPartnerId());
        }
        if (StringUtils.isNotNull(con.getYear())) {
            hql += "and a.year = ?";
            args.add(con.getYear());
        }
        if (StringUtils.isNotEmpty(con.getPrototype())) {
            hql += "and a.prototype = ?";
            args.add(con.getPrototype());
        }
        // Excluding the item's own id lets an existing item be re-saved without matching itself. A
        // new item with no id matches any enabled item. Example: A and B are both prototype X in
        // the same year; checking A finds B and returns true.
        if (StringUtils.isNotEmpty(con.getId())) {
            hql += " and id != ? ";
            args.add(con.getId());
        }
        List<Ability> ats = baseDao.findEntity(hql.toString(), args.toArray(), Ability.class);
        // True as soon as one row matches; the rows themselves are not used.
        if (ats.size() > 0) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 一次性保存指定年份下的测试能力项
     */
    public void addAndupdate(AbilityCondition con, Employee em) {
        // delIds is split on commas and blank pieces are skipped, so "a,,b," deletes a and b.
        // These deletes happen before any validation below.
        String ids[] = con.getDelIds().split(",");
        for (String id : ids) {
            if (!"".equals(id)) {
                delete(id);
            }
        }
        Double sum = 0.0;
        List<Ability> abilitys = con.getAbilityList();
        // Only items with use 'Y' add to the weight sum and get the duplicate check. Disabled
        // items are written without either.
        for (Ability ab : abilitys) {
            if ("Y".equals(ab.getUse())) {
                // Example: enabled rates 40, 35 and 25 reach 100 and pass; 40 and 50 give 90 and
                // raise 5118.
                sum = MathUtils.add(sum, ab.getRate());
                // The condition is reused as the lookup key. Its partner, prototype, use and id
                // are reset to this item, while the year stays as submitted.
                con.setPartnerId(em.getCurrentPartner().getId());
                con.setPrototype(ab.getPrototype());
                con.setUse(ab.getUse());
                con.setId(ab.getId());
                boolean isExist = isExist(con);
                if (isExist) {
                    throw new AppException("5117");
                }
            }
        }
        // 启用的能力项权重之和必须为100
        if (100D != sum) {
            throw new AppException("5118");
        }
        // Every item, enabled or not, gets the session partner and the condition's year before
        // writing. A non-empty id means update; otherwise the item is inserted.
        for (Ability ability : abilitys) {
            ability.setPartnerId(em.getCurrentPartner().getId());
            ability.setYear(con.getYear());
            if (StringUtils.isNotEmpty(ability.getId())) {
                baseDao.update(ability);
            } else {
                baseDao.save(ability);
            }
        }
    }

    public void update(Ability ability) {
        baseDao.update(ability);
    }

    public Ability findById(String id) {
        return baseDao.get(Ability.class, id);
    }

    public void delete(String id) {
        baseDao.deleteById(Ability.class, id);
    }

    /**
     * 判断该项目下是否有子项目
     */
    public boolean isDel(String id) {
        boolean isExist = false;
        // Returns true when any Ability names this id as its parentId.
        List<Object> list = baseDao.findEntity("from Ability where parentId = ?",
                new Object[]{id});
        if (list.size() > 0) {
            isExist = true;
        }
        return isExist;
    }


    public String findCode(String functionCode) {
        List<Ability> list = baseDao.findEntity("from Ability where functionCode = ?",
                new Object[]{functionCode}, Ability.class);
        // Returns the strings "true" or "false" rather than a boolean; "true" means no Ability
        // uses this functionCode yet.
        if (list.size() > 0) {
            return "false";
        }
        return "true";
    }
    /*******************************************能力规则****************************************/
    public List<AbilityRule> getRules(String abilityId){
        String hql = "from AbilityRule a where a.abilityId = ? ";
        return baseDao.findEntity(hql, new Object[]{abilityId}, AbilityRule.class);
    }

    public void save(Ability ability) {
        // Same delete-then-save pattern as addAndupdate, but for rules and with no weight or
        // duplicate checks.
        String ids[] = ability.getDelIds().split(",");
        for(String id : ids){
            if(!"".equals(id)){
                del(id);
            }
        }
        List<AbilityRule> list = ability.getAbilityRules();
        for(AbilityRule ar : list){
            // Each rule is linked to the posted ability id whatever abilityId it arrived with.
            ar.setAbilityId(ability.getId());
            if (StringUtils.isNotEmpty(ar.getId())) {
                baseDao.update(ar);
            } else {
                baseDao.save(ar);
            }
        }
    }

    public void del(String id) {
        baseDao.deleteById(AbilityRule.class, id);
    }

    /**
     * 获取评级规则
     */
    public List<AbilityRule> getAbilityRule(String partnerId, Integer year) {
        // This two-entity HQL returns each row as an Object[] holding the Ability then the
        // AbilityRule, so index 1 is the rule. Only enabled rules of the partner's abilities in
        // that year are returned.
        String hql = " from Ability a,AbilityRule r where a.id=r.abilityId and a.partnerId = ? and a.year = ? and r.use='Y' ";
        List<Object[]> obs = baseDao.findEntity(hql, new Object[]{partnerId, year}, Object[].class);
        List<AbilityRule> abilityRules = new ArrayList<AbilityRule>();
        for(Object[] ob : obs){
            abilityRules.add((AbilityRule)ob[1]);
        }
        return abilityRules;
    }
}
