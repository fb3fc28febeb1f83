<@m.page title="budget area">
<form action="areaList.do"><input type="hidden" name="budgetId" value="${con.budgetId!}"><input type="hidden" name="budgetState" value="${con.budgetState!}">type <input name="type" value="${con.type!}"> <input type="submit" value="查询"></form>
<p><a href="areaEdit.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}">编辑</a> <a href="orgExcel.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}">导入</a>
<#list ["org","channel","bigArea","area","employee","customer","all"] as l> <a href="${l}List.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}">${l}</a></#list></p>
<@m.grid rows=page.list cols=["type","subType","channelId","bigareaId","areaId","sellerId","customerId","amount","usedAmount","state","remark"] links={"删除":"orgDel.do?delState=3&budgetId=${con.budgetId!}&budgetState=${con.budgetState!}"}/>
<@m.pager page "areaList.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}"/>
</@m.page>
