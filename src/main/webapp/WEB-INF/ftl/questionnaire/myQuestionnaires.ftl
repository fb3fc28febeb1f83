<@m.page title="my questionnaires">
<@m.grid rows=page.list cols=["psqName","creatorId","psqTypeCode","createDt","statDate","endDate","filledDate"] links={"填写":"editPsq.do?psqId="} key="psqId"/>
<p><#list page.list as v><#if v.resultId??><a href="viewMyPsq.do?resutlId=${v.resultId}">${v.psqName!}</a> </#if></#list></p>
<@m.pager page "myPsqs.do"/>
</@m.page>
