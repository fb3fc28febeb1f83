<table>#tbody#</table>
#slaveList#
