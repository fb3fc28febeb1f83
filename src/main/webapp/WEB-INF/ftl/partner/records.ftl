<@m.page title="partner records">
<@m.grid rows=partners.list cols=["no","name","applyType","applyState","opinion","createDt"] links={"view":"view.do"}/>
<@m.pager page=partners url="findRecords.do"/>
</@m.page>
