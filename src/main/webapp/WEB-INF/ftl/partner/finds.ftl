<@m.page title="partners">
<form action="findPartners.do">no <input name="no" value="${condition.no!}"> name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<p><a href="exportExcel.do?no=${condition.no!}&name=${condition.name!}">excel</a></p>
<@m.grid rows=partners.list cols=["no","name","shortName","clientAppNo","parentPartnerName","partnerLevelCode"] links={"view":"viewPartner.do","edit":"editPartner.do","records":"findRecords.do"}/>
<@m.pager page=partners url="findPartners.do"/>
</@m.page>
