<@m.page title="budgetEdit">
<@m.jsonform action="budgetEdit.do">
<input type="hidden" name="id" value="${(targetManage.id)!}"><input type="hidden" name="state" value="${(targetManage.state)!"1"}"><input type="hidden" name="manageType" value="${(targetManage.manageType)!"0"}">
managetTarget <input name="managetTarget" value="${(targetManage.managetTarget)!}">
targetType <input name="targetType" list="targetTypes" value="${(targetManage.targetType)!}">
unit <input name="unit" value="${(targetManage.unit)!}">
</@m.jsonform>
<p><a href="budgetList.do">budgetList</a></p>
<@m.choices id="targetTypes" url="../enum/find.do?typecode=TCBJ_PACT_TARGET_TYPE" key="name" label="val"/>
</@m.page>
