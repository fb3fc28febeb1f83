<@m.page title="budget channel">
<form action="channelList.do"><input type="hidden" name="budgetId" value="${con.budgetId!}"><input type="hidden" name="budgetState" value="${con.budgetState!}">type <input name="type" value="${con.type!}"> <input type="submit" value="查询"></form>
<p><a href="channelEdit.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}">编辑</a> <a href="orgExcel.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}">导入</a>
<#list ["org","channel","bigArea","area","employee","customer","all"] as l> <a href="${l}List.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}">${l}</a></#list></p>
<@m.grid rows=page.list cols=["type","subType","channelId","bigareaId","areaId","sellerId","customerId","amount","usedAmount","state","remark"] links={"删除":"orgDel.do?delState=1&budgetId=${con.budgetId!}&budgetState=${con.budgetState!}"}/>
<@m.pager page "channelList.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}"/>
</@m.page>
