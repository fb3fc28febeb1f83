<@m.page title="check ${partnerName!}">
<@m.table rows=[checkVouch] cols=["checkvouchId","storageId","checkvouchFlag","firstSnapshoot","secondSnapshoot","closeDate","remark"]/>
<@m.table rows=checkVouch.checkVouchItems![] cols=["productId","productName","firstSnapshootQuantity","secondSnapshootQuantity","realityQuantity","differenceQuantity"]/>
<p><a href="list.do">list</a></p>
</@m.page>
