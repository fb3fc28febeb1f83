<@m.page title="Add OA department expense item">
<#-- add.do reads a list: the one row of the form is sent as a list of one -->
<form action="add.do" onsubmit="var o={};new FormData(this).forEach(function(v,k){if(v!=='')o[k]=v});var x=new XMLHttpRequest();x.open('POST',this.action);x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('X-Requested-With','XMLHttpRequest');x.onload=function(){document.getElementById('answer').textContent=x.responseText};x.send(JSON.stringify([o]));return false">
<p>oaDepartmentId <input name="oaDepartmentId" list="oaDepartments"></p><p>expenseItemCode <input name="expenseItemCode" list="expenseItems"></p>
<p>propel <input name="propel" value="1"></p><p>detailedPartner <input name="detailedPartner" value="0"></p>
<input type="submit" value="OK"></form><pre id="answer"></pre>
<@m.choices id="oaDepartments" url="../enum/getOaDepartments.do" key="id" label="name"/>
<@m.choices id="expenseItems" url="../enum/find.do?typecode=TCBJ_PACT_EXPENSE_TYPE" key="name" label="val"/>
<p><a href="list.do">List</a></p>
</@m.page>
