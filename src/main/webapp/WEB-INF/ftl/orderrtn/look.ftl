<@m.page title="orderRtnStart">
<#assign o=orderRtnStart>
<p>year ${o.year!} · cno ${o.cno!} · cname ${o.cname!} · proportion ${o.proportion!} · balance ${o.balance!} · org ${o.orgname!}</p>
<a href="orderRtnStart.do">&lt;</a>
</@m.page>
