<table>#tbody#</table>
#createTable#
#slaveList#
