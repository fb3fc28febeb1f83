<#include "/activityPlat/baseRule.ftl">
