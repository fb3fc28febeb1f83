<@m.page title="targetChart4Customer">
<table>
<tr><th>big areas</th><td>${bigAreaName!}</td></tr>
<tr><th>targets</th><td>${count1!}</td></tr>
<tr><th>actuals</th><td>${count2!}</td></tr>
<tr><th>monthly targets</th><td>${count3!}</td></tr>
<tr><th>monthly actuals</th><td>${count4!}</td></tr>
</table>
</@m.page>
