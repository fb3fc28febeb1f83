<@m.page title="approve">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · state ${o.state!} · totalMoney ${m.cell(o.totalMoney!)}</p>
<table><tr><th>product</th><th>quantity</th><th>price</th></tr><#list o.orderApplyItems![] as i><tr><td>${i.productName!i.productId!}</td><td>${m.cell(i.quantity!)}</td><td>${m.cell(i.price!)}</td></tr></#list></table>
<@m.form action="approve.do" fields=["id","auditState","auditOpinion","orderApplyItems"] obj=o json=true/>
<form method="post" action="unApprove.do"><input type="hidden" name="id" value="${o.id!}"><input type="submit" value="unApprove"></form>
</@m.page>
