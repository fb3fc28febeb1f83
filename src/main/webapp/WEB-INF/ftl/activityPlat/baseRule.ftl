<@m.page title="rule">
<p>${name!} ${rowId!} ${status!}</p>
<p>ruleInfo: {"ruleCondition":[{"productNo":"","quantity":1}],"rulePrivilege":[{"productNo":"","quantity":1}]}</p>
<p><a href="list.do">list</a></p>
</@m.page>
