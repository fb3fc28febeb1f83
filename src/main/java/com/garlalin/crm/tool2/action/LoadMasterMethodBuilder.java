/*
 * Emits, as source text, a private controller helper "load<Master>(String id, Model model)" that
 * produces the master object and puts it and its slave lists on the model. getMethodDefinition
 * gives the signature and getMethodContent the body, both built from getMinName() and slaveList.
 * The body fetches the object through service.get(id), which matches the get(String id) method
 * that GetObjectMethodBuilder emits for the service. The view handler emitted by
 * ViewGetMethodBuilder calls this helper by name, so the two must land in the same class.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class LoadMasterMethodBuilder extends MethodBuilder{

	public LoadMasterMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		// The name is "load" plus getMinName(), the same string ViewGetMethodBuilder concatenates
		// when it emits the call, so changing one side breaks the generated call.
		return new StringBuilder("private ")
			.append(getMinName()).append(" load").append(getMinName())
			.append("(String id,Model model)").toString();
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// The generated body expects a getCurrentEmployee() method and a field named service in
		// the enclosing class.
		sb.append("Employee me = getCurrentEmployee();");
		sb.append(new StringBuilder(getMinName()).append(" ").append(firstToLowerCase(getMinName())).append(" = null;").toString());
		
		// An empty id means a new record: a fresh instance is filled by fillInitData with the
		// current employee. Any other id loads the stored record with its slaves.
		sb.append("if(StringUtils.isEmpty(id)){");
		sb.append(new StringBuilder("\t").append(firstToLowerCase(getMinName())).append(" = new ").append(getMinName()).append("();").toString());
		sb.append(new StringBuilder("\t").append(firstToLowerCase(getMinName())).append(".fillInitData(me);").toString());
		sb.append("}else{");
		sb.append(new StringBuilder("\t").append(firstToLowerCase(getMinName())).append(" = service.get(id);").toString());
		sb.append("}");
		
		sb.append("model.addAttribute(\"me\",me);");
		sb.append(new StringBuilder("model.addAttribute(\"").append(
				firstToLowerCase(getMinName())).append("\",").append(
				firstToLowerCase(getMinName())).append(");").toString());
		for(Class<?> cls:slaveList){
			// The simple name is cut after the last dot: "com.a.entity.OrderItem" gives
			// "OrderItem", and a name with no dot gives lastIndexOf -1, so substring(0) keeps it
			// whole.
			String name = cls.getName();
			name = name.substring(name.lastIndexOf(".")+1);
			String fname = firstToLowerCase(name);
			// Each slave list is added as a JSON string under the slave name (through
			// firstToLowerCase) plus "Items". It is read from the master's "get<Slave>s()" getter,
			// e.g. getOrderItems() for OrderItem.
			sb.append(new StringBuilder("model.addAttribute(\"").append(fname).append("Items\",")
						.append("JSON.toJSONString(").append(firstToLowerCase(getMinName())).append(".get").append(name).append("s()));").toString());
		}
		sb.append(new StringBuilder("return ").append(firstToLowerCase(getMinName())).append(";").toString());
		return sb.toString();
	}

}
