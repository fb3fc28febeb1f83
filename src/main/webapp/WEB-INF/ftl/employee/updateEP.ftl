<@m.page title="My details">
<@m.form action="updateEP.do" fields=["id","empno","mf","primaryphone","phonenumber","email","address","hiredate","password","newPassword","isPassword"]
 obj={"id":cv.id,"empno":cv.empno!,"mf":cv.mf!,"primaryphone":cv.primaryphone!,"phonenumber":cv.phonenumber!,"email":cv.email!,"address":cv.address!,"hiredate":cv.hiredate!} json=true/>
</@m.page>
