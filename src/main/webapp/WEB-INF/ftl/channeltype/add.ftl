<@m.page title="Add channel">
<@m.form action="add.do" fields=["name","department","startDt","endDt"] obj={"startDt":date} json=true/>
<@m.choices id="oaDepartments" url="../enum/getOaDepartments.do" key="id" label="name"/>
<script>document.querySelector('input[name=department]').setAttribute('list','oaDepartments')</script>
<p><a href="list.do">Channels</a></p>
</@m.page>
