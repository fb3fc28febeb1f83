<#include "view.ftl">
