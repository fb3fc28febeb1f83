<@m.page title="addAmountChange">
<@m.form action="saveAmountChange.do" fields=["name","type","val"]/>
<p>name: the partner's id</p>
</@m.page>
