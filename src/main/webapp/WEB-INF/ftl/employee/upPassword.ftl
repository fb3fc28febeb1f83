<@m.page title="Change password">
<h3>${(c.fullname)!} ${(em.account)!}</h3>
<form action="upPassword.do" onsubmit="return postJson(this)"><input type="hidden" name="id" value="${id}"><input type="hidden" name="orgId" value="${orgId!}">
<p>old password <input type="password" name="contactId"></p><p>new password <input type="password" name="password"></p><p>again <input type="password" name="repeatPwd"></p><input type="submit" value="OK"></form>
<pre id="answer"></pre>
<script>
function postJson(f){var o={};new FormData(f).forEach(function(v,k){o[k]=v});var x=new XMLHttpRequest();x.open('POST',f.action);x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('X-Requested-With','XMLHttpRequest');
x.onload=function(){document.getElementById('answer').textContent=x.responseText};x.send(JSON.stringify(o));return false;}
</script>
<p><a href="list.do?orgId=${orgId!}&partnerId=${partnerId!}">People</a></p>
</@m.page>
