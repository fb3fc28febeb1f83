<@m.page title="Shop exchanges">
<p>${name!}</p>
<form method="post" action="shopApply.do">no <input name="no" value="${condition.no!}"> state <input name="exchangeStatus" value="${condition.exchangeStatus!}"> <input type="submit" value="Search"></form>
<@m.grid rows=page.list cols=["no","shopName","state","orderStatusName","redeemType","productScore","giftScore","productQuantity","giftQuantity","createDt"] links={"View":"view.do","Approve":"approveByScore.do"}/>
<#list page.list as r><#if r.state! == "Approved"><form method="post" action="shipByScore.do" onsubmit="return postId(this)" style="display:inline"><input type="hidden" name="id" value="${r.id}"><input type="submit" value="Ship ${r.no!}"></form></#if></#list>
<pre id="answer"></pre>
<script>
function postId(f){var x=new XMLHttpRequest();x.open('POST',f.action);x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('X-Requested-With','XMLHttpRequest');
x.onload=function(){document.getElementById('answer').textContent=x.responseText};x.send(JSON.stringify({id:f.id.value}));return false;}
</script>
<@m.pager page=page url="shopApply.do?no=${condition.no!}"/>
</@m.page>
