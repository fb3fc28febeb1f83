<#include "/region/view.ftl">
