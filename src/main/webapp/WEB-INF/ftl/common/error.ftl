<@m.page title="Error">
<p class="error">${SYSTEM_ERROR!"系统出现了小问题,请稍后重试......"}</p>
<#if exception??><pre>${exception}</pre></#if>
<p><a href="javascript:history.back()">&lt;</a></p>
</@m.page>
