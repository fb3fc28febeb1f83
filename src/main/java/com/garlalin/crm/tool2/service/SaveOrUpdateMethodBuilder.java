/*
 * Emits saveOrUpdate(<Master> x) for the service: an empty id means insert, and otherwise an
 * update that reconciles each slave list against the stored rows. The else branch calls the
 * get<Slave>s helpers from GetObjectMethodBuilder and uses ArrayList and UUIDUtils, which
 * Service2ClassBuilder imports.
 */
package com.garlalin.crm.tool2.service;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class SaveOrUpdateMethodBuilder extends MethodBuilder{

	public SaveOrUpdateMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return new StringBuilder("public void saveOrUpdate(")
			.append(getMinName()).append(" ").append(firstToLowerCase(getMinName())).append(")").toString();
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// StringUtils.isEmpty on getId() decides between insert and update, so a master carrying
		// any non-empty id is treated as existing.
		sb.append(new StringBuilder("if(StringUtils.isEmpty(").append(firstToLowerCase(getMinName())).append(".getId())){").toString());
		sb.append(new StringBuilder("\tbaseDao.save(").append(firstToLowerCase(getMinName())).append(");").toString());
		// On insert, each submitted slave gets the master's id after baseDao.save(master), so the
		// stamping relies on the master having its id by then. The whole list is then saved in one
		// call.
		for(Class<?> cls:slaveList){
			String clsName = getMinName(cls);
			String var = firstToLowerCase(getMinName(cls));
			sb.append(new StringBuilder("for(").append(clsName).append(" ").append(var).append(":")
				.append(firstToLowerCase(getMinName())).append(".get").append(clsName).append("s())").toString());
			// The generated for statement has no braces, so only this set call is its body, and
			// the save of the list that follows runs once.
			sb.append(new StringBuilder(var).append(".set").append(getMinName()).append("Id(")
				.append(firstToLowerCase(getMinName())).append(".getId());").toString());
			sb.append(new StringBuilder("baseDao.save(").append(firstToLowerCase(getMinName())).append(".get").append(clsName).append("s());").toString());
		}
		// Update path: stored {a,b} and submitted {b,c} give b updated from its submitted copy, c
		// saved with a new UUID and the master id, and a deleted.
		sb.append("}else{");
		sb.append(new StringBuilder("\tbaseDao.update(").append(firstToLowerCase(getMinName())).append(");").toString());
		for(Class<?> cls:slaveList){
			String clsName = getMinName(cls);
			// Every local name carries the slave class name as a suffix, so several slaves
			// reconciled in the same else block do not redeclare one variable.
			sb.append(new StringBuilder("\tList<").append(clsName).append("> newItems").append(getMinName(cls)).append(" = ")
				.append(firstToLowerCase(getMinName())).append(".get").append(clsName).append("s();").toString());
			sb.append(new StringBuilder(" List<").append(clsName).append("> items").append(getMinName(cls)).append(" = this.get")
				.append(clsName).append("s(").append(firstToLowerCase(getMinName())).append(".getId());").toString());
			sb.append(new StringBuilder("\tList<").append(clsName).append("> updateItems").append(getMinName(cls)).append(" = new ArrayList<").append(clsName).append(">();").toString());
			sb.append(new StringBuilder("\tList<").append(clsName).append("> appendItems").append(getMinName(cls)).append(" = new ArrayList<").append(clsName).append(">();").toString());
			sb.append(new StringBuilder("\tList<").append(clsName).append("> delItems").append(getMinName(cls)).append(" = new ArrayList<").append(clsName).append(">();").toString());
			// First pass: each submitted item is matched by id against the stored items. A match
			// copies its data through i.update(ni) into the stored item and queues that item for
			// update.
			sb.append(new StringBuilder("\tfor(").append(clsName).append(" ni:newItems").append(getMinName(cls)).append("){").toString());
			sb.append("\t\tboolean isnew = true;");
			sb.append(new StringBuilder("\t\tfor(").append(clsName).append(" i:items").append(getMinName(cls)).append("){").toString());
			// The generated equality check calls getId() on each stored item, so a
			// submitted item may have no id yet.
			sb.append("\t\t\tif(i.getId().equals(ni.getId())){");
			sb.append("\t\t\t\ti.update(ni);");
			sb.append(new StringBuilder("\t\t\t\tupdateItems").append(getMinName(cls)).append(".add(i);").toString());
			sb.append("\t\t\t\tisnew = false;");
			sb.append("\t\t\t\tbreak;");
			sb.append("\t\t\t}");
			sb.append("\t\t}");
			// An unmatched submitted item is treated as new and receives a fresh id and the master
			// id here. The deletion pass below therefore runs only after every submitted item has
			// an id.
			sb.append("\t\tif(isnew==true){");
			sb.append("\t\t\tni.setId(UUIDUtils.getId());");
			sb.append(new StringBuilder("\t\t\tni.set").append(getMinName()).append("Id(")
				.append(firstToLowerCase(getMinName())).append(".getId());").toString());
			sb.append(new StringBuilder("\t\t\tappendItems").append(getMinName(cls)).append(".add(ni);").toString());
			sb.append("\t\t}");
			sb.append("\t}");
			// Second pass: a stored item whose id appears among no submitted item is queued for
			// deletion, so removing a row on the client deletes it.
			sb.append(new StringBuilder("\tfor(").append(clsName).append(" i:items").append(clsName).append("){").toString());
			sb.append("\t\tboolean isdel = true;");
			sb.append(new StringBuilder("\t\tfor(").append(clsName).append(" ni:newItems").append(clsName).append("){").toString());
			sb.append("\t\t\tif(ni.getId().equals(i.getId())){");
			sb.append("\t\t\t\tisdel = false;");
			sb.append("\t\t\t\tbreak;");
			sb.append("\t\t\t}");
			sb.append("\t\t}");
			sb.append("\t\tif(isdel==true)");
			sb.append(new StringBuilder("\t\t\tdelItems").append(getMinName(cls)).append(".add(i);").toString());
			sb.append("\t}");
			// Each DAO call is guarded by a size check, so empty lists issue no save, update or
			// delete.
			sb.append(new StringBuilder("\tif(appendItems").append(clsName).append(".size()>0)").toString());
			sb.append(new StringBuilder("\t\tbaseDao.save(appendItems").append(clsName).append(");").toString());
			sb.append(new StringBuilder("\tif(updateItems").append(clsName).append(".size()>0)").toString());
			sb.append(new StringBuilder("\t\tbaseDao.update(updateItems").append(clsName).append(");").toString());
			sb.append(new StringBuilder("\tif(delItems").append(clsName).append(".size()>0)").toString());
			sb.append(new StringBuilder("\t\tbaseDao.deleteAll(delItems").append(clsName).append(");").toString());
		}
		sb.append("}");
		return sb.toString();
	}

}
