<@m.page title="Shop exchanges">
<p>${name!}</p>
<#-- /scoreNew lists the CSP's orders: searched by orderStatus, each known by its number -->
<#assign csp=springMacroRequestContext.requestUri?contains("/scoreNew/")>
<form method="post" action="shopApply.do">no <input name="no" value="${condition.no!}"> state <input name="${csp?then("orderStatus","exchangeStatus")}" value="${csp?then(condition.orderStatus!,condition.exchangeStatus!)}"> <input type="submit" value="Search"></form>
<@m.grid rows=page.list cols=["no","shopName","state","orderStatusName","redeemType","productScore","giftScore","productQuantity","giftQuantity","createDt"] links={"View":"view.do?id=","Approve":"approveByScore.do?id="} key=csp?then("no","id")/>
<#list page.list as r><#if r.state! == "Approved"><form method="post" action="shipByScore.do" onsubmit="return postId(this)" style="display:inline"><input type="hidden" name="id" value="${r.id}"><input type="submit" value="Ship ${r.no!}"></form></#if></#list>
<pre id="answer"></pre>
<script>
function postId(f){var x=new XMLHttpRequest();x.open('POST',f.action);x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('X-Requested-With','XMLHttpRequest');
x.onload=function(){document.getElementById('answer').textContent=x.responseText};x.send(JSON.stringify({id:f.id.value}));return false;}
</script>
<@m.pager page=page url="shopApply.do?no=${condition.no!}"/>
</@m.page>
