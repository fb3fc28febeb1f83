<@m.page title="partners">
<form action="selectSubPartners.do">no <input name="no" value="${condition.no!}"> name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<@m.grid rows=partners.list cols=["id","no","name","shortName"]/>
<@m.pager page=partners url="selectSubPartners.do"/>
</@m.page>
