<@m.page title="allot history">
<@m.grid rows=list cols=["updateType","createDt","creatorId"] links={"download":"downloadHistory.do"}/>
</@m.page>
