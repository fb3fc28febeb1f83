<@m.page title="orderRtnStart">
<@m.form action="editOrderRtnStart.do" fields=["id","year","cno","cname","proportion","balance"] obj=orderRtnStart/>
</@m.page>
