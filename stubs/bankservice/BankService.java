/* Stand-in for the bank's appointment service (<server>/service/sims/sims.ashx?service=...), which can't be
 * had: a small working server on 127.0.0.1. The branches come from branches.json beside it; the appointments
 * are kept in memory. Start it alone with: BankService [port] (18081 when none is given). */
package bankservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class BankService {
	public static final String PATH = "/service/sims/sims.ashx";
	private static final String[] NODE_KEYS = { "node_id", "node_name", "node_addr", "latitude", "longitude",
			"phone_no", "node_type", "waitingAmount" };
	private static final String[] DETAIL_KEYS = { "waitingAmount", "node_amstart", "node_amend", "node_pmstart",
			"node_pmend", "node_workday", "SPANMIN_FLOOR", "SPANMIN_CEILING", "SPANMIN_APPOINT", "workday_desc" };
	private static final String[] APPOINT_NODE_KEYS = { "node_name", "node_addr", "latitude", "longitude",
			"phone_no" };

	private final Map<String, JSONObject> branches = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> appointments = new ArrayList<JSONObject>();
	private HttpServer server;

	public BankService() throws IOException, JSONException {
		try (InputStream in = BankService.class.getResourceAsStream("branches.json")) {
			JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < list.length(); i++) {
				branches.put(list.getJSONObject(i).getString("node_id"), list.getJSONObject(i));
			}
		}
	}

	/** Listens on 127.0.0.1 at the port (0: a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		int status = 200;
		String body;
		try {
			body = answer(query);
		} catch (IllegalArgumentException | JSONException e) {
			status = 400;
			body = String.valueOf(e.getMessage());
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	synchronized String answer(Map<String, String> q) throws JSONException {
		String service = String.valueOf(q.get("service"));
		switch (service) {
		case "nodeQuery": {
			JSONArray nodes = new JSONArray();
			for (JSONObject branch : branches.values()) {
				nodes.put(copy(branch, NODE_KEYS, new JSONObject()));
			}
			return nodes.toString();
		}
		case "waitingAmount": {
			JSONObject branch = branch(q.get("orgid"));
			JSONObject detail = copy(branch, DETAIL_KEYS, new JSONObject());
			int booked = 0;
			for (JSONObject a : appointments) {
				if (a.getString("node_id").equals(branch.getString("node_id")) && isBooked(a)) {
					booked++;
				}
			}
			return detail.put("availableAmount", String.valueOf(branch.getInt("capacity") - booked)).toString();
		}
		case "appointAmount": {
			String orgid = branch(q.get("orgid")).getString("node_id");
			String hour = required(q, "datetime").substring(0, 10); // yyyyMMddHH
			int total = 0;
			for (JSONObject a : appointments) {
				if (a.getString("node_id").equals(orgid) && isBooked(a) && a.getString("appoint_time").startsWith(hour)) {
					total++;
				}
			}
			return new JSONObject().put("queueTotal", String.valueOf(total)).put("orgID", orgid).toString();
		}
		case "order_iOS": {
			JSONObject branch = branches.get(q.get("BranchIdentifier"));
			String phone = q.get("phoneNO");
			if (branch == null) {
				return result("1", "预约网点不存在");
			}
			if (phone == null || phone.isEmpty()) {
				return result("2", "手机号码为空，请先登录");
			}
			JSONObject appointment = new JSONObject()
					.put("appoint_id", String.valueOf(appointments.size() + 1))
					.put("appoint_status", "1")
					.put("appoint_time", required(q, "orderDate") + required(q, "orderTime") + "00")
					.put("node_id", branch.getString("node_id"))
					.put("phoneno", phone)
					.put("idNum", String.valueOf(q.get("idNum")))
					.put("busineseType", String.valueOf(q.get("busineseType")));
			appointments.add(appointment);
			return result("0", "预约成功");
		}
		case "appointQuery": {
			String phone = required(q, "phoneno");
			String status = q.get("status");
			String start = required(q, "startdate");
			String end = required(q, "enddate");
			JSONArray list = new JSONArray();
			for (JSONObject a : appointments) {
				String day = a.getString("appoint_time").substring(0, 8);
				if (a.getString("phoneno").equals(phone) && ("9".equals(status) || a.getString("appoint_status").equals(status))
						&& day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
					list.put(copy(branches.get(a.getString("node_id")), APPOINT_NODE_KEYS, new JSONObject(a.toString())));
				}
			}
			return list.toString();
		}
		case "appointCancel": {
			String id = required(q, "appointid");
			for (JSONObject a : appointments) {
				if (a.getString("appoint_id").equals(id)) {
					if (!isBooked(a)) {
						return result("2", "该预约已取消");
					}
					a.put("appoint_status", "0");
					return result("0", "预约已取消");
				}
			}
			return result("1", "预约不存在");
		}
		default:
			throw new IllegalArgumentException("unknown service: " + service);
		}
	}

	private JSONObject branch(String id) {
		JSONObject branch = branches.get(id);
		if (branch == null) {
			throw new IllegalArgumentException("unknown orgid: " + id);
		}
		return branch;
	}

	private static String required(Map<String, String> q, String key) {
		String value = q.get(key);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("missing " + key);
		}
		return value;
	}

	private static boolean isBooked(JSONObject appointment) throws JSONException {
		return appointment.getString("appoint_status").equals("1");
	}

	private static JSONObject copy(JSONObject from, String[] keys, JSONObject to) throws JSONException {
		for (String key : keys) {
			to.put(key, from.get(key));
		}
		return to;
	}

	private static String result(String code, String msg) throws JSONException {
		return new JSONObject().put("returnCode", code).put("returnMsg", msg).toString();
	}

	public static void main(String[] args) throws Exception {
		int port = new BankService().start(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
		System.out.println("bank service stand-in: http://127.0.0.1:" + port + PATH + "?");
	}
}
