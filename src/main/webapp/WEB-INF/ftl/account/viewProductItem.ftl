<@m.page title="account products">
<@m.grid rows=(dto.list)![] cols=["productNo","productName","qty","price","amount"]/>
</@m.page>
