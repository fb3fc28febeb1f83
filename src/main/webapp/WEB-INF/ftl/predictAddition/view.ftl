<@m.page title="predictAddition view">
<p>${predictAdditionApply.applyNo!} ${predictAdditionApply.state!} config ${predictConfig.configNo!} ${predictConfig.configName!}</p>
<@m.table rows=predictAdditionApply.predictAdditionApplyItems cols=["productId","regionId","additionQuantity","adjustQuantity"]/>
<p><a href="applys.do">applys</a></p>
</@m.page>
