/*
 * Keeps the configured Siebel endpoints in a stack built once at class load and logs in to the one
 * on top, rotating to another on failure. It also escapes XML characters in bean String properties
 * before they are concatenated into XML.
 */
package com.garlalin.crm.siebel.service;

import com.siebel.data.SiebelDataBean;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.util.BeanMap;
import com.garlalin.util.Beans;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

public class SiebelUtil {

	private static Stack<SiebelConnectionObject> stack = new Stack<SiebelConnectionObject>();

	private static int MAX_TIME = 3;

	private static AtomicInteger failedTime = new AtomicInteger(0);

	static {
		String urls = ConfigFactory.get().get("siebelUrl");
		String user = ConfigFactory.get().get("siebelUser");
		String pass = ConfigFactory.get().get("siebelPwd");
		String[] urlArray = urls.split(",");
		for (String url : urlArray) {
			URI u;
			try {
				u = new URI(url);
			} catch (URISyntaxException e) {
				throw new RuntimeException("init siebel connection error");
			}
			SiebelConnectionObject sco = new SiebelConnectionObject(u, user,
					pass);
			stack.push(sco);
		}
	}

	/**
	 * On a failed login the top entry moves to the bottom and the call recurses. failedTime counts
	 * retries, shared across threads, and resets on success or on giving up. With MAX_TIME 3 that
	 * means four logins at most before "connect siebel failed".
	 */
	public static SiebelDataBean connect() {
		try {
			SiebelConnectionObject connection = stack.peek();
			SiebelDataBean dataBean = new SiebelDataBean();
			dataBean.login(connection.getUri().toString(), connection.getUser(),
					connection.getPass(), "chs");
			failedTime.set(0);
			return dataBean;
		} catch (Exception e) {
			// move the failed connection to the bottom and try the next one
			SiebelConnectionObject broken = stack.pop();
			stack.add(0, broken);
		}
		if (stack.size() > 0 && failedTime.addAndGet(1) <= MAX_TIME) {
			return connect();
		}
		failedTime.set(0);
		throw new RuntimeException("connect siebel failed");
	}

	/**
	 * "&" is replaced first so the ampersands added by "&lt;" and "&gt;" are not escaped again.
	 * For example, "a<b&c" becomes "a&lt;b&amp;c", and quotes are left as they are.
	 */
	public static String formatXmlConent(String content) {
		String result = "";
		result = content.replace("&", "&amp;");
		result = result.replace("<", "&lt;");
		result = result.replace(">", "&gt;");
		return result;
	}

	/**
	 * Replaces every non-empty String property of the bean that has a setter with its escaped form,
	 * mutating the object that is passed in; the names that getters alone work out are left as given.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void formatObject(T object) {
		BeanMap bean = new BeanMap(object);
		Set<String> keys = bean.keySet();
		for (String key : keys) {
			Object v = bean.get(key);
			if (bean.getWriteMethod(key) != null && Beans.isNotEmpty(v) && String.class.isAssignableFrom(v.getClass())) {
				String vStr = v.toString();
				vStr = formatXmlConent(vStr);
				bean.put(key, vStr);
			}
		}
	}
}
