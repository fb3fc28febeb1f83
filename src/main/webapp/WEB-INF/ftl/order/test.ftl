<@m.page title="test"><p>${id!}</p></@m.page>
