<@m.page title="Add free gift balance">
<p>The customer's contract in force gives the balance its type.</p>
<@m.form action="remainderadd.do" fields=["applyerId","init"]/>
<p><a href="remainderlist.do">Balances</a></p>
</@m.page>
