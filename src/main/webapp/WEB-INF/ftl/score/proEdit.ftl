<@m.page title="Points agreement">
<p>Agreed: ${type!"N"}<#if rs??> (saved)</#if></p>
<p><a href="proEdit.do?type=Y">Agree</a> <a href="proEdit.do?type=N">Withdraw</a></p>
</@m.page>
