<@m.page title="abilitydata edit">
<p>${master.applyerId!} ${(master.year?c)!} ${master.prototypeName!}</p>
<@m.form action="edit.do" fields=["id","partnerId","applyerId","abilityId","year","value"] obj=master json=true/>
</@m.page>
