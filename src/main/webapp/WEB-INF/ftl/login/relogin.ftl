<@m.page title="登录">
<p class="error">登录已失效,请重新登录</p>
<p><a href="login.do" target="_top">登录</a></p>
</@m.page>
