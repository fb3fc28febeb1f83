<@m.page title="${orderInOut.no!}">
<#assign o=orderInOut>
<p>no ${o.no!} · nature ${o.nature!} · sendType ${o.sendType!} · partner ${o.partnerName!} · dt ${m.cell(o.dt!)} · outDt ${m.cell(o.outDt!)}</p>
<p>shippingAddress ${o.shippingAddress!} · contacts ${o.contacts!} · phone ${o.phone!} · outRepository ${o.outRepositoryName!} · inRepository ${o.inRepositoryName!}</p>
<pre>${orderInOutItemItems!}</pre>
<a href="sends.do">&lt;</a>
</@m.page>
