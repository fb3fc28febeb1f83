/*
 * Builds a master-detail "add" page by filling a FreeMarker template: createPage replaces its
 * placeholders with the master form body, the slave grid markup and a generated JavaScript block.
 * The script uses master field metadata from masterFieldList, and for each class in slaveList it
 * uses the DisplayField list stored in slaveMap under that class name. For a slave class X, the
 * markup, column arrays and grid setup all refer to XGrid, XDS, XCols and ui-jqgrid-title-X, so
 * each piece must use the same getClassName result.
 */
package com.garlalin.crm.tool;

import java.util.Iterator;
import java.util.List;

// 模板代码生成工具
public class MSAddTemplet extends Templet{
	int cols = 2;
	
	public MSAddTemplet(Class<?> cls,List<Class<?>> slaveList,int cols){
		super(cls,slaveList);
		this.cols = cols;
	}
	
	public MSAddTemplet(Class<?> cls,List<Class<?>> slaveList){
		super(cls,slaveList);
	}
	
	public void setColsNumber(int cols){
		this.cols = cols;
	}
	
	@Override
	public String getTempletPage() {
		return "mx2_addTemplet.ftl";
	}

	@Override
	public String createPage()throws Exception{
		String templet = getTemplet();
		// replaceAll treats $ in its replacement as a group reference, which is why the generated
		// code writes every jQuery $ as \$; each substitution turns it back into a plain $.
		templet = templet.replaceAll("#tbody#", createTableContent());
		templet = templet.replaceAll("#slaveList#", createSlaveListContent());
		templet = templet.replaceAll("#javascriptContent#", createJS());
		return templet;
	}
	
	public String createJS(){
		StringBuffer sb = new StringBuffer();
		// 焦点所在的grid id
		sb.append("var selectedGrid;");
		
		// fillProducts and getRowDatas act on whichever grid selectedGrid names, and the
		// product-title click handler sets it before opening the selection dialog.
		sb.append("function fillProducts(datas){")
			.append("\t\\$('#'+selectedGrid).editgrid('addRowDatas',datas,'projectId');}");
		sb.append("function getRowDatas(){")
		  .append("\treturn \\$('#'+selectedGrid).editgrid('getEffectiveRowData','no');}");
		
		sb.append("function validate(){return \\$('#frm').valid();}");
		
		sb.append("\\$(document).ready(function(){");
		
		sb.append(getValidate());
		// 初始化下拉列表
		for (int i = 0; i < masterFieldList.size(); i++) {
			DisplayField df = masterFieldList.get(i);
			// Only select-type fields with a select code get a widget, and the code picks the
			// plugin. For example, code "currency" on field value "cur" yields
			// $('#cur').currency(), while any other code becomes an enumeration with that code as
			// typecode.
			if(df.getSelectCode() != null && df.getInputType() == InputType.select){
				if("suppliers".equals(df.getSelectCode())){
					sb.append("\\$('#"+df.getValue()+"').suppliers();");
				}else if("currency".equals(df.getSelectCode())){
					sb.append("\\$('#"+df.getValue()+"').currency();");
				}else{
					sb.append("\\$('#"+df.getValue()+"').enumeration({typecode:'"+df.getSelectCode()+"'});");
				}
			}
		}
		for (Class<?> cls : slaveList) {
			String className =  getClassName(cls);
			// After substitution this is a FreeMarker expression, so the grid data comes from the
			// model variable className+"DS", or an empty array when that variable is missing.
			sb.append("var "+className+"DS = \\${"+className+"DS!'[]'};");
		}
		sb.append(createEditGridJS());
		
		sb.append(createSubmitJS());
		
		// The column arrays are written after the ready callback closes, so they are declared at
		// script level and already exist when the callback reads XCols.
		sb.append("});").append(createSlaveColsJS());
		
		return sb.toString();
	}
	
	/**
	 * Builds jQuery Validate options for the form frm: rules come from each field's validator
	 * strings and messages from its validator messages, with each entry keyed by field value and
	 * its strings joined by commas.
	 */
	private String getValidate(){
		StringBuffer sb = new StringBuffer();
		sb.append("\\$('#frm').validate({");
		sb.append("rules: {");
		for(int j=0;j<masterFieldList.size();j++){
			DisplayField df = masterFieldList.get(j);
			// 仅有一个空校验规则的字段不生成规则
			if(df.validator == null || df.validator.length != 1 || !"".equals(df.validator[0])){
				// Example: value "qty" with validators {"required:true","number:true"} becomes
				// qty:{required:true,number:true}, followed by a comma unless it is the last
				// master field. A field whose validator is exactly one empty string is skipped.
				sb.append(df.getValue()+":{");
				String[] vs = df.getValidator();
				for(int i=0;i<vs.length;i++){
					sb.append(vs[i]);
					if(i < vs.length -1)
						sb.append(",");
				}
				if(j<masterFieldList.size()-1){
					sb.append("},");
				}else{
					sb.append("}");
				}
			}
		}
		sb.append("},");
		
		sb.append("\tmessages: {");
		// Unlike rules, messages has no skip, so every master field gets an entry.
		for(int j=0;j<masterFieldList.size();j++){
			DisplayField df = masterFieldList.get(j);
			sb.append(df.getValue()+":{");
			String[] vs = df.getValidatorMsg();
			for(int i=0;i<vs.length;i++){
				sb.append(vs[i]);
				if(i < vs.length -1)
					sb.append(",");
			}
			if(j<masterFieldList.size()-1){
				sb.append("},");
			}else{
				sb.append("}");
			}
		}
		sb.append("\t}");
		
		sb.append("});");
		return sb.toString();
	}
	
	/**
	 * 创建事件处理代码
	 */
	private String createEditGridJS(){
		StringBuffer sb = new StringBuffer();
		for (Class<?> cls : slaveList) {
			String className =  getClassName(cls);
			sb.append("\\$(\"#"+className+"Grid\").editgrid({");
			sb.append("datatype:'local',");
			sb.append("dataSource:"+className+"DS,");
			sb.append("multiselect: false,multiboxonly:false,rownumbers:false,footerrow:false,initRows:3,");
			sb.append("autowidth:true,autoResize:false,autoResizeHeight:false,");
			sb.append("colModel:"+className+"Cols,");
			sb.append("colOpt:[{url:'statics:insert'},{url:'statics:delete'}],");
			// For each slave field whose select code is not the empty string, editing the cell
			// value+"Name" looks up the chosen item by its text in that field's combo editor. It
			// then writes the item's name into the value+"Code" column of the same row.
			sb.append("afterSaveCell : function(rowid,name,val,iRow,iCol) {");
			List<DisplayField> dfs = slaveMap.get(cls.getName());
			for (DisplayField df : dfs) {
				if(!"".equals(df.getSelectCode())){
					sb.append("if(name==='"+df.getValue()+"Name'){");
					sb.append("var combo = GridPlugins.getEdittype(\""+df.getSelectCode()+"\").getEle();");
					sb.append("var data = combo.comboList(\"getDataByText\",val);");
					sb.append("var rowData = {");
					sb.append(df.getValue()+"Code:data.name");
					sb.append("};");
					sb.append("\\$(this).jqGrid(\"setRowData\",rowid,rowData);");
					sb.append("}");
				}
			}
			
			sb.append("}");
			sb.append("});");
			
			// The break keeps one click handler per grid even when several fields are product
			// selectors.
			for (DisplayField df : dfs) {
				if(df.isSelectProduct()){
					sb.append("\\$('.ui-jqgrid-title-"+className+"').click(function(){");
					sb.append(" selectedGrid = '"+className+"Grid';");
					sb.append("\t\\$.dialog({ ");
					sb.append("\t\tid: '1', ");
					sb.append("title: '选择产品',");
					sb.append("width: 800,");
					sb.append("height: 440,");
					sb.append("lock: false,");
					sb.append("content:'url:\\${base}/orderapply/selectProductView.do'");
					sb.append("});");
					sb.append("});");
					break;
				}
			}
		}
		return sb.toString();
	}
	
	private String createSubmitJS(){
		StringBuffer sb = new StringBuffer();
		// One handler serves both buttons: sos becomes "submit" only for .submit and is sent as
		// the type parameter of add.do.
		sb.append("\\$('.save,.submit').click(function(){");
		sb.append("var sos = 'save';");
		sb.append("if(\\$(this).hasClass('submit')){");
		sb.append("sos = 'submit';}");
		sb.append("if(validate()==false||validateGrid()==false)return;");
		sb.append("var data = FormUtils.getSubmitData(\\$(document));");
		// Each grid's effective rows go under the class name with a lower-cased first letter plus
		// "List", for example XGrid rows to data.xList.
		for (Class<?> cls : slaveList) {
			String className =  getClassName(cls);
			sb.append("data."+firstToLowerCase(className)+"List = \\$('#"+className+"Grid').editgrid('getEffectiveRowData','');");
		}
		// Posting happens only after confirmation. The dlg created in submitBefore is passed to
		// the success or error display, which reuses that progress dialog.
		sb.append("\\$.dialog.confirm(\"<span style='padding:0px 30px;'>你要保存吗？</span>\",function(){var dlg = null;");
		sb.append("Ajax.post({");
		sb.append("url: '"+"add.do"+"?type='+sos,");
		sb.append("data: data,");
		sb.append("contentType:'application/json;charset=utf-8',");
		sb.append("submitBefore:function(){");
		sb.append("\tdlg = \\$.dialog({");
		sb.append("	    id: 'id_result_nav',");
		sb.append("	    title: '温馨提示',");
		sb.append("	    width:400, ");
		sb.append("	    height:30,");
		sb.append("	    fixed: true,");
		sb.append("	    max: false,");
		sb.append("	    min: false,");
		sb.append("	    close:false,");
		sb.append("	    background: '#000', ");
		sb.append("	    opacity: 0.2, ");
		sb.append("	    content: \"<div class='m-progress title'>数据正在提交中,请稍候......</div>\",");
		sb.append("	    lock: true,");
		sb.append("	    esc: false,");
		sb.append("	    cancel: false");
		sb.append("	});");
		sb.append("},");
		sb.append("success: function(rtn){");
		sb.append("var ctn = \"<div class='title'>要货单提交成功,您可以选择继续下面的操作：</div>\"+");
		sb.append(" \"<div class='row'><a href='apply.do'>继续填写要货单</a></div>\"+");
		sb.append("	\"<div class='row'><a href='applys.do?conscope=session'>返回要货单列表</a> （<i>5秒后自动选择</i>）</div>\";");
		sb.append("ResultUtils.showSuccess({");
		sb.append("dialog:dlg,");
		sb.append("width:400,");
		sb.append("height:150,");
		sb.append("timer:{");
		sb.append("second:5,");
		sb.append("callback:function(){");
		sb.append("window.location.href='applys.do?conscope=session';");
		sb.append("}");
		sb.append("},");
		sb.append("content:ctn");
		sb.append("});}, ");
		sb.append("error: function(errors){");
		sb.append("var msg = errors[0].message;");
		sb.append("var ctn = \"<div class='title'>要货单提交失败,具体原因如下：</div>\"+");
		sb.append(" \"<div class='row'>\"+msg+\"</div>\";");
		sb.append("ResultUtils.showError({ ");
		sb.append("\tdialog:dlg,");
		sb.append("width:400,");
		sb.append("height:150,");
		sb.append("buttons:[{");
		sb.append("name: '关闭'");
		sb.append("}],");
		sb.append("content:ctn");
		sb.append("});}});});");
		sb.append("});");
		return sb.toString();
	}
	
	/**
	 * Each slave class gets an XCols array with one entry per DisplayField, followed by a fixed
	 * operation column; hidden fields are made non-editable.
	 */
	private String createSlaveColsJS(){
		StringBuffer sb = new StringBuffer();
		for (Class<?> cls : slaveList) {
			String className =  getClassName(cls);
			sb.append("var "+className+"Cols = [");
			List<DisplayField> dfs = slaveMap.get(cls.getName());
			for (DisplayField df : dfs) {
				sb.append("{");
				sb.append("name:'");
				sb.append(df.getValue());
				sb.append("',");
				
				sb.append("label:'");
				sb.append(df.getName());
				sb.append("',");
				
				sb.append("editable:");
				sb.append(!df.isHidden());
				sb.append(",");
				
				sb.append("hidden:");
				sb.append(df.isHidden());
				
				sb.append("},");
			}
			sb.append("{\"align\":\"center\",\"editable\":false,\"fixed\":true,\"hidden\":false,\"label\":\"操作\",\"name\":\"operation\",\"sortable\":false,\"width\":60}");
			sb.append("];");
		}
		return sb.toString();
	}
	
	private String createSlaveListContent(){
		StringBuffer sb = new StringBuffer();
		String className;
		if(this.slaveList != null){
			for (Class<?> cls : slaveList) {
				className = getClassName(cls);
				List<DisplayField> dfs = slaveMap.get(cls.getName());
				for (DisplayField df : dfs) {
					// This span class must match the selector bound in createEditGridJS, and the
					// break emits at most one title per slave class.
					if(df.isSelectProduct()){
						// 生成如下HTML
						// <div><span class="ui-jqgrid-title-WXOrderProductGridJBG">请选择产品</span><span class="griderror" id="productGridError"></span></div>
						sb.append("<div><span class='ui-jqgrid-title-"+className+"'>请选择产品</span><span class='griderror' id='productGridError'></span></div>");
						break;
					}
				}
				sb.append("<div style='font-size:14px;padding-bottom:5px;'>收货地址信息</div>");
				sb.append("<table id='"+className+"Grid'></table>");
			}
		}
		return sb.toString();
	}
}
