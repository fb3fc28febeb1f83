<@m.page title="Changes">
<@m.grid rows=contacts.list cols=["applyType","empno","fullname","roletype","phonenumber","account","createDt"] links={"View":"viewRecords.do?nodeType=${nodeType!}&id="}/>
<@m.pager page=contacts url="findRecords.do?id=${RequestParameters.id!}&nodeType=${nodeType!}"/>
</@m.page>
