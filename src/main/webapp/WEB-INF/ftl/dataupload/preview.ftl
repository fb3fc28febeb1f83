<@m.page title="preview">
<img src="${springMacroRequestContext.contextPath}${path!}" alt="${path!}">
</@m.page>
