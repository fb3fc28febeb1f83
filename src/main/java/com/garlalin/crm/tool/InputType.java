/*
 * Maps each field input kind to the dom4j element a generated form uses for it. Each constant
 * builds its own element from the page variable name and the field's DisplayField.
 */
package com.garlalin.crm.tool;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public enum InputType {
	text{
		protected Element toElement(String var,DisplayField df) {
			Element element = DocumentHelper.createElement("input");
			element.addAttribute("type", "text");
			return element;
		}
	},
	date{
		protected Element toElement(String var,DisplayField df) {
			Element element = DocumentHelper.createElement("input");
			element.addAttribute("type", "text");
			element.addAttribute("class", "ui-datepicker-input u-text2");
			element.addAttribute("readonly", "readonly");
			return element;
		}
	},
	select{
		protected Element toElement(String var,DisplayField df) {
			Element element = DocumentHelper.createElement("select");
			element.addAttribute("id",df.getValue());
			// "\\${" yields the text \${. The (x.y)! form is the FreeMarker default operator,
			// which renders an empty value when the property is missing.
			element.addAttribute("val", "\\${("+var+"."+df.getValue()+")!}");
			element.addAttribute("class", "u-text2");
			Element opt = DocumentHelper.createElement("option");
			opt.addAttribute("value", "\\${("+var+"."+df.getValue()+")!}");
			opt.addText("  ");
			element.add(opt);
			return element;
		}
	}
	;
	
	
	/**
	 * Every constant must implement this. var names the template variable holding the record, and
	 * df supplies the field name.
	 */
	protected abstract Element toElement(String var,DisplayField df);
	
}
