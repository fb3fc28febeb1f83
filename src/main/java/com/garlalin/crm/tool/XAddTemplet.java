/*
 * Builds the add-form page from the template named by getTempletPage. Its #tbody# marker is
 * replaced by editable rows and #scriptReady# by the script from createJS, and replaceAll turns
 * each inserted \$ into a literal $.
 */
package com.garlalin.crm.tool;

public class XAddTemplet extends Templet{

	public XAddTemplet(Class<?> clazz) {
		super(clazz);
	}
	@Override
	public String createPage() throws Exception {
		String templet = getTemplet();
		String tbody = createTableContent();
		templet = templet.replaceAll("#tbody#", tbody);
		templet = templet.replaceAll("#scriptReady#", createJS());
		return templet;
	}
	
	public String createJS(){
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i<masterFieldList.size();i++){
			DisplayField df = masterFieldList.get(i);
			// Only select inputs that have a code emit a call; a field status with code S1 yields
			// $('#status').enumeration({typecode:'S1'});.
			if(df.selectCode!=null&&df.getInputType()==InputType.select){
				sb.append("\\$('#"+df.getValue()+"').enumeration({typecode:'"+df.selectCode+"'});");
			}
		}
		sb.append(getValidate());
		return sb.toString();
	}
	private String getValidate(){
		StringBuffer sb = new StringBuffer();
		sb.append("\\$('#frm').validate({");
		sb.append("rules: {");
		for(int j = 0;j<masterFieldList.size();j++){
			DisplayField df = masterFieldList.get(j);
			// A validator list made of a single empty string counts as having no rules, so that
			// field gets no entry under rules.
			if(df.validator!=null&&df.validator.length==1&&"".equals(df.validator[0])){
			}else{
				sb.append(df.getValue()+":{");
				String[] vs = df.getValidator();
				for(int i = 0;i<vs.length;i++){
					sb.append(vs[i]);
					if(i<vs.length-1){
						sb.append(",");
					}
				}
				// The closing brace gets a comma except after the last field in the list.
				if(j<(masterFieldList.size()-1)){
					sb.append("},");
				}else{
					sb.append("}");
				}
			}
		}
		sb.append("},");
		sb.append("	messages: {");
		for(int j = 0;j<masterFieldList.size();j++){
			DisplayField df = masterFieldList.get(j);
			sb.append(df.getValue()+":{");
			String[] vs = df.getValidatorMsg();
			for(int i = 0;i<vs.length;i++){
				sb.append(vs[i]);
				if(i<vs.length-1){
					sb.append(",");
				}
			}
			if(j<(masterFieldList.size()-1)){
				sb.append("},");
			}else{
				sb.append("}");
			}
		}
		sb.append("	}");
		sb.append("});");
		return "";
	}
	@Override
	public String getTempletPage() {
		return "addTemplet.ftl";
	}
	
}
