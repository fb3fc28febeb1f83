<@m.page title="Points">
<p><a href="../score/myscore.do">My points</a> <a href="../scoreNew/myscore.do">My points (new)</a></p>
</@m.page>
