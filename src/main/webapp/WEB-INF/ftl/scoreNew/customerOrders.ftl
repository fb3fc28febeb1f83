<@m.page title="Exchange orders">
<form method="post" action="customerOrders.do">no <input name="no" value="${condition.no!}"> <#if "customerOrders" == "customerOrders">customer <input name="name" value="${condition.name!}"> </#if>status <input name="orderStatus" value="${condition.orderStatus!}"> from <input name="createDtS" value="${m.cell(condition.createDtS!)}"> to <input name="createDtE" value="${m.cell(condition.createDtE!)}"> <input type="submit" value="Search"></form>
<p><a href="edit.do">New</a> <a href="selHistoryOrderProducts.do">Exchanged products</a></p>
<@m.grid rows=page.list cols=["no","shopName","state","orderStatusName","redeemType","productScore","giftScore","productQuantity","giftQuantity","createDt"] links={"View":"view.do?id="} key="no"/>
<#list page.list as r><#list ["unBind","cancel"] as a><form method="post" action="${a}.do" style="display:inline"><input type="hidden" name="no" value="${r.no!}"><input type="submit" value="${a} ${r.no!}"></form> </#list></#list>
<@m.pager page=page url="customerOrders.do?no=${condition.no!}"/>
</@m.page>
