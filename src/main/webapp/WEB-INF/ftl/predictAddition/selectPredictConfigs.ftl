<@m.page title="selectPredictConfig">
<form action="selectPredictConfigDatas.do" method="get">configNo <input name="configNo"> configName <input name="configName"> <input type="submit" value="Query"></form>
</@m.page>
