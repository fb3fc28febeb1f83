<@m.page title="applys">
<p><a href="applys.do">applys</a> <a href="applyByScore.do">applyByScore</a> <a href="selectGifts.do">selectGifts</a> <a href="myscore.do">myscore</a> <a href="approves.do">approves</a> <a href="approves2.do">approves2</a> <a href="approves3.do">approves3</a> <a href="approveByScore.do">approveByScore</a> <a href="protocol.do">protocol</a> <a href="view.do">view</a></p>
</@m.page>
