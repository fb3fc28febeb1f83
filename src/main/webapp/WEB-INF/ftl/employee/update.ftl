<@m.page title="Edit person">
<@m.form action="update.do" fields=["id","empno","fullname","persontype","roletype","mf","primaryphone","phonenumber","email","idnumber","birthdate","hiredate","startdate","enddate","address","region","position","personOrgs","partner","shop"]
 obj={"id":ep.id,"empno":ep.empno!,"fullname":ep.fullname!,"persontype":ep.persontype!,"roletype":ep.roletype!,"mf":ep.mf!,"primaryphone":ep.primaryphone!,"phonenumber":ep.phonenumber!,"email":ep.email!,"idnumber":ep.idnumber!,
 "birthdate":ep.birthdate!,"hiredate":ep.hiredate!,"startdate":ep.startdate!,"enddate":ep.enddate!,"address":ep.address!,"region":region!"[]","position":position!"[]","personOrgs":personOrgs!"[]","partner":"[]","shop":"[]"} json=true>
<input type="hidden" name="orgId" value="${orgId!ep.orgId!}"><input type="hidden" name="partnerId" value="${partnerId!}"></@m.form>
<p><a href="getPartners.do?partnerId=${partnerId!}&userId=${ep.id}">Partners to add</a> <a href="list.do?orgId=${orgId!}&partnerId=${partnerId!}">People</a></p>
</@m.page>
