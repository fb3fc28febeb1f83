$(document).ready(function(){
	#createJQGrid#
});
#createSlaveColsJS#
