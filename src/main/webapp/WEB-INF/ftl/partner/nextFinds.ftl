<@m.page title="partners">
<form action="findNextPartners.do"><input type="hidden" name="formSign" value="1">no <input name="no" value="${condition.no!}"> name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<#if partners??>
<@m.grid rows=partners.list cols=["no","name","shortName","clientAppNo","parentPartnerName","partnerLevelCode"] links={"view":"viewPartner.do"}/>
<@m.pager page=partners url="findNextPartners.do?formSign=1"/>
</#if>
</@m.page>
