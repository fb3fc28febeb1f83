function approve(url){
	$('#frm').attr('action', url).submit();
}
$(document).ready(function(){
	$('#pass').click(function(){approve('pass.do');});
	$('#reject').click(function(){approve('reject.do');});
});
