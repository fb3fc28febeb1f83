<@m.page title="orderRtnStart">
<form action="orderRtnStart.do">year <input name="no" value="${condition.no!}"> cno <input name="productNo" value="${condition.productNo!}"> <input type="submit" value="查询"></form>
<p><a href="uploadOrderRtnStart.do">upload</a> <a href="showError.do">showError</a></p>
<@m.grid rows=orderApplys.list cols=["year","cno","cname","proportion","balance","orgname","updatedt"] links={"look":"lookOrderRtnStart.do","edit":"editOrderRtnStart.do","delete":"deleteOrderRtnStart.do"}/>
<@m.pager orderApplys "orderRtnStart.do"/>
</@m.page>
