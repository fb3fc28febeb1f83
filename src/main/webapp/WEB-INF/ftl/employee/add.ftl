<@m.page title="Add person">
<#-- region, position, partner, shop and personOrgs are lists of their link rows, as JSON -->
<@m.form action="add.do" fields=["empno","fullname","persontype","roletype","mf","primaryphone","phonenumber","email","idnumber","birthdate","hiredate","startdate","enddate","address","region","position","partner","shop","personOrgs"]
 obj={"startdate":date,"region":region!"[]","position":position!"[]","partner":partner!"[]","shop":shopJSON!"[]","personOrgs":"[]"} json=true>
<input type="hidden" name="orgId" value="${orgId!}"><input type="hidden" name="partnerId" value="${partnerId!}"></@m.form>
<p><a href="getPartners.do?partnerId=${partnerId!}">Partners to add</a> <a href="list.do?orgId=${orgId!}&partnerId=${partnerId!}">People</a></p>
</@m.page>
