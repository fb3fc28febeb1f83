<@m.page title="partnerActivity upload">
<p>columns: partnerId, activityId, initValue</p>
<form action="upload.do" method="post" enctype="multipart/form-data">file <input type="file" name="file"> <input type="submit" value="Import"></form>
</@m.page>
