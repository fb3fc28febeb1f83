<@m.page title="shoppeOrder apply">
<p>contract ${(contract.pactNo)!} · items <code>${orderApplyItems!}</code></p>
<@m.form action="apply.do" fields=["id","supplierId","contractNo","state","orderContacts","orderPhone","shippingAddress","remark","giftDiscountMoney","toApprove","shoppeOrderItems"] obj=orderApply json=true/>
<form method="post" action="getDiscount.do"><input type="submit" value="getDiscount"></form>
</@m.page>
