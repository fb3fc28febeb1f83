<@m.page title="Rule control">
<@m.grid rows=list cols=["customerId","year","m1","m2","m3","m4","m5","m6","m7","m8","m9","m10","m11","m12","state"]/>
<p><a href="list.do">Rule controls</a></p>
</@m.page>
