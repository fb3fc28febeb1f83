function collect(){
	#getSlaveGridsEditgridBlur#
	var data = {};
	$.each($('#frm').serializeArray(), function(i, f){data[f.name] = f.value;});
	#getDataFromSlaveGrids#
	return data;
}
function send(url){
	if(!validate()){return;}
	$.ajax({url:url, type:'post', contentType:'application/json', data:JSON.stringify(collect()), success:function(){history.back();}});
}
$(document).ready(function(){
	$('#pass').click(function(){send('pass.do');});
	$('#reject').click(function(){send('reject.do');});
});
