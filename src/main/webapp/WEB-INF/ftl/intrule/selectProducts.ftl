<@m.page title="Products">
<form method="post" action="getProducts.do">name <input name="prodname" value="${condition.prodname!}"> no <input name="no" value="${condition.no!}"> <input type="submit" value="Search"></form>
<@m.grid rows=products cols=["id","no","name","spec"]/>
</@m.page>
