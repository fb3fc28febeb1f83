<@m.page title="criterion upload">
<form action="uploadCriterion.do" method="post" enctype="multipart/form-data"><#if product??><input type="hidden" name="paramsId" value="${product.id!}">${product.name!} </#if>
<input type="hidden" name="enclosureType" value="criterion"><input type="file" name="file"> <input type="submit" value="Upload"></form>
</@m.page>
