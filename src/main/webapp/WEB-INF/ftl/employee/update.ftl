<@m.page title="Edit person">
<@m.form action="update.do" fields=["id","empno","fullname","persontype","roletype","mf","primaryphone","phonenumber","email","idnumber","birthdate","hiredate","startdate","enddate","address","region","position","personOrgs"]
 obj={"id":ep.id,"empno":ep.empno!,"fullname":ep.fullname!,"persontype":ep.persontype!,"roletype":ep.roletype!,"mf":ep.mf!,"primaryphone":ep.primaryphone!,"phonenumber":ep.phonenumber!,"email":ep.email!,"idnumber":ep.idnumber!,
 "birthdate":ep.birthdate!,"hiredate":ep.hiredate!,"startdate":ep.startdate!,"enddate":ep.enddate!,"address":ep.address!,"region":region!"[]","position":position!"[]","personOrgs":personOrgs!"[]"} json=true>
<input type="hidden" name="orgId" value="${orgId!ep.orgId!}"><input type="hidden" name="partnerId" value="${partnerId!}"></@m.form>
<p><a href="list.do?orgId=${orgId!}&partnerId=${partnerId!}">People</a></p>
</@m.page>
