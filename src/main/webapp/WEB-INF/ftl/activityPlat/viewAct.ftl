<@m.page title="activity">
<#if act??><p>code ${act.code!} type ${act.type!} status ${act.status!} endDate ${m.cell(act.endDate!)}</p>
<p>partners ${act.partnerJson!}</p><p>rules ${act.ruleJson!}</p></#if>
<p><a href="list.do">list</a></p>
</@m.page>
