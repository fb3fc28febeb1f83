<@m.page title="Points agreement">
<p>Agreed: ${type!"N"}<#if rs??> (saved)</#if></p>
<p><a href="edit.do?type=Y">Agree</a> <a href="edit.do?type=N">Withdraw</a></p>
</@m.page>
