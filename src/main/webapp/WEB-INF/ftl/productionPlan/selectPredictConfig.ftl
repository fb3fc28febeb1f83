<@m.page title="select predictConfig">
<p>planType ${planType} ${configIds!}</p>
<@m.jsonTable url="selectPredictConfig.do" fields=["predictType","configName"] cols=["id","configNo","configName","predictType","state","predictDate"]/>
</@m.page>
