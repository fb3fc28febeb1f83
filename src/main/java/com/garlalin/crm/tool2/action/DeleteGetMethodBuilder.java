/*
 * Supplies the annotation, signature and body text of a generated controller method that deletes
 * by id and then redirects.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class DeleteGetMethodBuilder extends MethodBuilder {

    public DeleteGetMethodBuilder(Class<?> masterClazz, List<Class<?>> slaveList) {
        super(masterClazz, slaveList);
    }

    @Override
    public String getAnnotation() {
        return "@RequestMapping(value=\"/del.do\")";
    }

    @Override
    public String getMethodDefinition() {
        // With required set to false, a request without an id parameter binds null, which the
        // generated body passes to service.del.
        return "public String del(@RequestParam(value = \"id\", required = false) String id,Model model)";
    }

    @Override
    public String getMethodContent() {
        StringBuffer sb = new StringBuffer();
        sb.append("service.del(id);");
        // The redirect target is fixed and does not depend on the master or slave classes.
        sb.append("return \"redirect:applys.do?conscope=session\";");
        return sb.toString();
    }
}
