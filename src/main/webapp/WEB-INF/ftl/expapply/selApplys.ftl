<@m.page title="exp applys">
<form action="selApplyDatas.do">brand <input name="brand" value="${brand!}"> no <input name="no"> year <input name="year"> <input type="submit" value="查询"></form>
</@m.page>
