/*
 * Stand-in for the two SOAP services that the program's Axis clients call: the OA review service
 * (addReview keeps the review and answers its new id) and the redemption service of
 * com.siebel.asi.TCBJ (points redeem and manual debit kept as transactions, store points
 * collect, exchange orders kept and listed, redemption query and cancel). Served by StandIn;
 * each answer comes from what was sent and is held, ErrCode "0" on success and "1" with ErrDesc
 * on failure.
 */
package standin;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Soap {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The reviews received, by the id answered. */
	final Map<String, Map<String, String>> reviews = new LinkedHashMap<String, Map<String, String>>();

	/** Redemption transactions (redeem, debit) and exchange orders, by id. */
	final Map<String, Map<String, String>> records = new LinkedHashMap<String, Map<String, String>>();

	public Map<String, Map<String, String>> getReviews() {
		return reviews;
	}

	/** Answers the SOAP request; sent gets the operation and its inputs. */
	synchronized String answer(String xml, Map<String, Object> sent) throws Exception {
		Element body = first(parse(xml).getDocumentElement(), "Body");
		Element op = body == null ? null : first(body, null);
		if (op == null) {
			return fault("no operation in the SOAP body");
		}
		String name = op.getLocalName() == null ? op.getNodeName() : op.getLocalName();
		Map<String, String> in = new LinkedHashMap<String, String>();
		sent.put("operation", name);
		sent.put("inputs", in);
		if ("addReview".equals(name)) {
			Element form = first(op, null);
			int attachments = 0;
			for (Node n = form == null ? null : form.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "attachmentForms".equals(local(n))) {
					attachments += "true".equals(((Element) n).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? 0 : 1;
				} else if (n instanceof Element) {
					in.put(local(n), n.getTextContent());
				}
			}
			if (empty(in.get("fdTemplateId")) || empty(in.get("docCreator"))) {
				return fault("fdTemplateId and docCreator are required");
			}
			in.put("attachments", String.valueOf(attachments));
			String id = UUID.randomUUID().toString().replace("-", "");
			reviews.put(id, in);
			return envelope("<ns:addReviewResponse xmlns:ns=\"" + op.getNamespaceURI() + "\"><return>" + id + "</return></ns:addReviewResponse>");
		}
		for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				in.put(local(n), n.getTextContent());
			}
		}
		Map<String, String> out = new LinkedHashMap<String, String>();
		String error = redemption(name, in, out);
		boolean query = name.endsWith("Q");
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put(query ? "ErrorCode" : "ErrCode", error == null ? "0" : "1");
		reply.put(query ? "ErrorMessage" : "ErrDesc", error == null ? "" : error);
		reply.putAll(out);
		StringBuilder sb = new StringBuilder("<ns:").append(name).append("Response xmlns:ns=\"").append(op.getNamespaceURI()).append("\">");
		for (Map.Entry<String, String> e : reply.entrySet()) {
			sb.append("<ns:").append(e.getKey()).append('>').append(escape(e.getValue())).append("</ns:").append(e.getKey()).append('>');
		}
		return envelope(sb.append("</ns:").append(name).append("Response>").toString());
	}

	/** Does the redemption operation; answers the error, or null when it succeeded. */
	private String redemption(String name, Map<String, String> in, Map<String, String> out) {
		if ("PointsRedeem".equals(name) || "PointsManualDebit".equals(name) || "ExchangeOrderUpdate".equals(name)) {
			Document doc;
			try {
				doc = parse(in.get("InXml"));
			} catch (Exception e) {
				return "InXml is not XML: " + e.getMessage();
			}
			String id = text(doc.getDocumentElement(), "Id");
			if (id == null || !records.containsKey(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
			Map<String, String> record = new LinkedHashMap<String, String>(in);
			record.put("type", name);
			record.put("StoreNo", text(doc.getDocumentElement(), "StoreNo"));
			record.put("GiftPoints", text(doc.getDocumentElement(), "GiftPoints"));
			record.put("ProductPoints", text(doc.getDocumentElement(), "ProductPoints"));
			records.put(id, record);
			if (!"ExchangeOrderUpdate".equals(name)) {
				out.put("OutXml", "<TxnId>" + id + "</TxnId>");
			}
			return null;
		}
		if ("PointsCollectPreQ".equals(name) || "StorePointsCollect".equals(name)) {
			BigDecimal gift = BigDecimal.ZERO;
			BigDecimal product = BigDecimal.ZERO;
			for (Map<String, String> r : records.values()) {
				if (!"ExchangeOrderUpdate".equals(r.get("type")) && r.get("collected") == null && in.get("HeadStoreNo") != null
						&& in.get("HeadStoreNo").equals(r.get("StoreNo"))) {
					gift = gift.add(number(r.get("GiftPoints")));
					product = product.add(number(r.get("ProductPoints")));
					if ("StorePointsCollect".equals(name)) {
						r.put("collected", "Y");
					}
				}
			}
			out.put("StorePointsCollect".equals(name) ? "TotGiftPointsCollected" : "GiftPointsTotal", gift.toPlainString());
			out.put("StorePointsCollect".equals(name) ? "TotProdPointsCollected" : "ProductPointsTotal", product.toPlainString());
			return null;
		}
		if ("RedemptionCancel".equals(name)) {
			String list = in.get("TxnIdList") == null ? "" : in.get("TxnIdList");
			for (String id : list.split(",")) {
				if (!records.containsKey(id.trim()) || "ExchangeOrderUpdate".equals(records.get(id.trim()).get("type"))) {
					return "no redemption " + id.trim();
				}
			}
			for (String id : list.split(",")) {
				records.remove(id.trim());
			}
			out.put("OutXml", "<TxnIdList>" + list + "</TxnIdList>");
			return null;
		}
		boolean orders = name.startsWith("ExchangeOrder");
		if (!orders && !"RedemptionDetailQuery".equals(name)) {
			return "unknown operation " + name;
		}
		String search = orders ? in.get("SearchExp") : in.get("TxnSearchExpr");
		List<String> found = new ArrayList<String>();
		for (Map.Entry<String, Map<String, String>> r : records.entrySet()) {
			if (orders == "ExchangeOrderUpdate".equals(r.getValue().get("type"))
					&& (empty(search) || r.getKey().equals(search) || r.getValue().get("InXml").contains(search))) {
				found.add("<Row><Id>" + r.getKey() + "</Id>" + r.getValue().get("InXml").replaceFirst("^<\\?xml[^>]*\\?>", "") + "</Row>");
			}
		}
		int start = empty(in.get("StartRowNum")) ? 0 : Integer.parseInt(in.get("StartRowNum"));
		int size = empty(in.get("PageSize")) ? found.size() : Integer.parseInt(in.get("PageSize"));
		StringBuilder sb = new StringBuilder("<Rows>");
		for (int i = start; i < found.size() && i < start + size; i++) {
			sb.append(found.get(i));
		}
		out.put(orders ? "XmlOutput" : "OutXml", sb.append("</Rows>").toString());
		return null;
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml == null ? "" : xml)));
	}

	private static Element first(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(local(n)))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element root, String name) {
		NodeList list = root.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}

	private static String local(Node n) {
		return n.getLocalName() == null ? n.getNodeName() : n.getLocalName();
	}

	private static BigDecimal number(String s) {
		return empty(s) ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV + "\"><soapenv:Body>" + body
				+ "</soapenv:Body></soapenv:Envelope>";
	}

	private static String fault(String message) {
		return envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(message) + "</faultstring></soapenv:Fault>");
	}
}
