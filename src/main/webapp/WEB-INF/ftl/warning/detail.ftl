<@m.page title="warning detail">
<@m.grid rows=args cols=["barcode","itemcode","batch","productiondate","zid","count","expire","days"]/>
<p><a href="collectList.do">back</a></p>
</@m.page>
