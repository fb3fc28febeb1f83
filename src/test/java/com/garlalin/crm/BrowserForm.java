/*
 * Reads a form out of an HTML page rendered through MockMvc and replays its submission. Parsing is
 * by regular expressions: the constructor fetches the page, picks one form and records each named
 * field with its shown value and kind; set and value work on those records by name, and submit
 * turns them into a JSON post or a form post, chosen by the form's onsubmit text.
 */
package com.garlalin.crm;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A form of a rendered page, posted as a browser posts it: its inputs, selects and textareas
 * under their names, a changed field given its typed value; a form of the views' JSON macros
 * (m.form json=true, m.jsonform) as the one JSON object that their script sends.
 */
public class BrowserForm {

	private static final Pattern FORM = Pattern.compile("<form([^>]*)>(.*?)</form>", Pattern.DOTALL);
	private static final Pattern FIELD = Pattern.compile(
			"<input\\b([^>]*)>|<select\\b([^>]*)>(.*?)</select>|<textarea\\b([^>]*)>(.*?)</textarea>", Pattern.DOTALL);
	private static final Pattern OPTION = Pattern.compile("<option([^>]*)>([^<]*)");

	private final String url;
	private final String attrs;
	private final MockHttpSession session;
	/** name, value, and the kind: "textarea", "json" (data-json) or "" */
	private final List<String[]> fields = new ArrayList<String[]>();

	/** The index-th form of the page that url renders for the session. */
	public BrowserForm(MockMvc mvc, MockHttpSession session, String url, int index) throws Exception {
		this.session = session;
		String page = mvc.perform(get(url).session(session)).andReturn().getResponse().getContentAsString();
		Matcher form = FORM.matcher(page);
		// index counts from zero: the loop finds index plus one forms and keeps the last one
		// found.
		for (int i = 0; i <= index; i++) {
			if (!form.find()) {
				throw new AssertionError("no form " + index + " in " + page);
			}
		}
		attrs = form.group(1);
		// The action is resolved against the folder of the page url, so /crm/order/edit with
		// action save posts to /crm/order/save; a missing action gives /crm/order/.
		this.url = url.substring(0, url.lastIndexOf('/') + 1) + attr(attrs, "action");
		Matcher f = FIELD.matcher(form.group(2));
		while (f.find()) {
			if (f.group(1) != null) {
				String type = attr(f.group(1), "type");
				// Every other input, checkbox or radio included, is kept with its value attribute
				// whatever its checked state; a missing value becomes an empty string.
				if (!"submit".equals(type) && !"file".equals(type)) {
					fields.add(new String[] { attr(f.group(1), "name"), attr(f.group(1), "value"), f.group(1).contains("data-json") ? "json" : "" });
				}
			} else if (f.group(2) != null) {
				String value = null;
				for (Matcher o = OPTION.matcher(f.group(3)); o.find();) {
					String v = o.group(1).contains("value=") ? attr(o.group(1), "value") : o.group(2);
					// The first option is the default and any later option whose tag mentions
					// selected replaces it, so the last selected option wins.
					if (value == null || o.group(1).contains("selected")) {
						value = v;
					}
				}
				fields.add(new String[] { attr(f.group(2), "name"), value, "" });
			} else {
				fields.add(new String[] { attr(f.group(4), "name"), unescape(f.group(5)), f.group(4).contains("data-json") ? "json" : "textarea" });
			}
		}
	}

	/** Types value into the field name. */
	public BrowserForm set(String name, String value) {
		for (String[] field : fields) {
			// Only the first field of that name is changed; an unknown name fails the test.
			if (field[0].equals(name)) {
				field[1] = value;
				return this;
			}
		}
		throw new AssertionError("no field " + name + " in the form to " + url);
	}

	/** The value that the page shows in the field name. */
	public String value(String name) {
		for (String[] field : fields) {
			if (field[0].equals(name)) {
				return field[1];
			}
		}
		return null;
	}

	/** The request that submitting the form sends. */
	public MockHttpServletRequestBuilder submit() {
		String onsubmit = attr(attrs, "onsubmit");
		if (onsubmit.contains("postJson") || onsubmit.contains("JSON.stringify")) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			for (String[] f : fields) {
				// Unnamed fields are always dropped; empty textareas are dropped, and under
				// postJson so are empty data-json fields.
				if (f[0].isEmpty() || f[1].isEmpty() && (f[2].equals("textarea") || onsubmit.contains("postJson") && f[2].equals("json"))) {
					continue;
				}
				String v = onsubmit.contains("postJson") ? f[1].trim() : f[1];
				// Under postJson a value is trimmed and parsed as JSON when it starts with [ or {,
				// so " [1,2]" becomes an array; otherwise only data-json fields are parsed. A
				// later field with the same name overwrites the earlier key.
				boolean json = onsubmit.contains("postJson") ? v.startsWith("[") || v.startsWith("{") : f[2].equals("json");
				o.put(f[0], json ? JSON.parse(v) : v);
			}
			return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
					.content(JSON.toJSONString(o));
		}
		MockHttpServletRequestBuilder request = (attrs.contains("multipart") ? fileUpload(url) : post(url)).session(session);
		for (String[] f : fields) {
			if (!f[0].isEmpty()) {
				// Every named field becomes a parameter, so repeated names become repeated
				// parameters.
				request.param(f[0], f[1]);
			}
		}
		return request;
	}

	private static String attr(String tag, String name) {
		// Only double-quoted attributes are found; an absent attribute reads as an empty string.
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
		return m.find() ? unescape(m.group(1)) : "";
	}

	private static String unescape(String s) {
		// &amp; is replaced last so that &amp;lt; becomes &lt; rather than <.
		return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
}
