<@m.page title=title>
<div style="display:flex;flex-direction:column;height:96vh">
<iframe src="top.do" name="top" style="border:0;height:60px;width:100%"></iframe>
<div style="display:flex;flex:1">
<iframe src="menu.do" name="menu" style="border:0;width:240px;height:100%"></iframe>
<iframe src="work.do" name="main" style="border:0;flex:1;height:100%"></iframe>
</div>
</div>
</@m.page>
