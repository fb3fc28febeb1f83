<@m.page title="security code">
<form action="findSecurityCode.do" method="post">digitCode <input name="digitCode" value="${(securitycode.digitCode)!}"> mobile <input name="mobile" value="${(securitycode.mobile)!}"> <input type="submit" value="Check"></form>
<#if returnEntity??><@m.table rows=[returnEntity] cols=["systemState","productCode","productDate","brand","dealer","sendOrder","cuanhuoCode"]/></#if>
</@m.page>
