<@m.page title="expensesType">
<@m.form action="add.do" fields=["name","val","low","langId"] json=true/>
<a href="list.do">&lt;</a>
</@m.page>
