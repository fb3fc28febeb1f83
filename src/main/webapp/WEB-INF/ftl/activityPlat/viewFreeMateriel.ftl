<#include "baseRule.ftl">
