<@m.page title="amountChange">
<#assign o=amountChange>
<p>no ${o.no!} · name ${o.name!} · type ${o.type!} · val ${o.val!} · ${m.cell(o.created!)}</p>
<a href="amountChange.do">&lt;</a>
</@m.page>
