<@m.page title="partner edit">
<@m.form action="editself.do" json=true obj=partner fields=["phone","fax","address","isReport","delIds"]>
<p>contacts <textarea name="contacts">${contacts!}</textarea></p>
</@m.form>
</@m.page>
