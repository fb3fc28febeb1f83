<@m.page title="uploadTarget">
<form action="uploadTarget.do" method="post" enctype="multipart/form-data"><#if "uploadTarget" != "uploadEmployeeMatchCustomer">year <input name="year"> </#if>file <input type="file" name="target"> <input type="submit" value="Import"></form>
<#if "uploadTarget" == "uploadTarget"><form action="exportTemplet.do" method="get">targetType <input name="targetType" list="targetTypes"> <input type="submit" value="Template"></form></#if>
<@m.choices id="targetTypes" url="../enum/find.do?typecode=TCBJ_PACT_TARGET_TYPE" key="name" label="val"/>
</@m.page>
