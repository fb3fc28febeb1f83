function validate(){return $('#frm').valid();}
$(document).ready(function(){
	#initSelectInput#
	#createValidate#
	#createEditGridJS#
	#getJQGridClickJS#
});
#createSlaveColsJS#
