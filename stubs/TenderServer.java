package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Stand-in for the tender server (the maker's PHP page at Utils.URL + Utils.WEBPAGEURL), which
 * can't be had here. It answers the app's form posts by their field Type with the JSON that the
 * activities read, and keeps submitted tenders in memory while it runs.
 *
 * Run: java stubs/TenderServer.java PORT DATAFILE   (stubs/tenders.csv is an example data file)
 */
public class TenderServer {

	final List<String[]> days = new ArrayList<>(), traders = new ArrayList<>(), lots = new ArrayList<>();
	/** Submitted tenders by division, lot and trader, the latest last; each is the posted form. */
	public final Map<String, Map<String, String>> tenders = new LinkedHashMap<>();
	public final HttpServer http;

	public TenderServer(int port, String dataFile) throws IOException {
		for (String line : Files.readAllLines(Path.of(dataFile))) {
			String[] f = line.trim().split("\\s*,\\s*");
			if (f[0].equals("tender")) days.add(f);
			else if (f[0].equals("trader")) traders.add(f);
			else if (f[0].equals("lot")) lots.add(f);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		TenderServer server = new TenderServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Tender server on http://127.0.0.1:" + server.http.getAddress().getPort() + "/");
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String type = String.valueOf(form.get("Type"));
		System.out.println("Request: " + type);
		String answer;
		synchronized (this) {
			if (type.equals("LoginDetails")) answer = login(form);
			else if (type.equals("GetLotDetails")) answer = lotDetails(form);
			else if (type.equals("SynTenderDetails")) answer = synTender(form);
			else answer = fields("success", "N");
		}
		byte[] body = ("{\"response\":{" + answer + "}}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// trader,<username>,<password>,<tradercode>,<tradername>,<licenceno>,<divcode>
	String login(Map<String, String> form) {
		for (String[] t : traders) {
			if (t[1].equals(form.get("username")) && t[2].equals(form.get("password"))) {
				String[] day = find(days, t[6]);
				if (day == null || LocalDateTime.now().isAfter(LocalDateTime.of(LocalDate.parse(day[2]), LocalTime.parse(day[3]))))
					return fields("success", "N", "LoginDetails", "CLOSED");
				return fields("success", "Y") + ",\"LoginDetails\":[{"
						+ fields("divcode", t[6], "tradercode", t[3], "tradername", t[4], "licenceno", t[5]) + "}]";
			}
		}
		return fields("success", "N", "LoginDetails", "NODETAILS");
	}

	// lot,<divcode>,<id>,<inwno>,<inwdt>,<agentcode>,<sno>,<lotno>,<totalkgs>
	String lotDetails(Map<String, String> form) {
		String divcode = form.get("divcode");
		String[] day = find(days, divcode);
		StringJoiner list = new StringJoiner(",", "[", "]");
		for (String[] l : lots) {
			if (!l[1].equals(divcode)) continue;
			String entry = "null";
			for (Map<String, String> t : tenders.values())
				if (t.get("divcode").equals(divcode) && t.get("lotno").equals(l[7]) && t.get("deviceid").equals(form.get("deviceid")))
					entry = "{" + fields("tradercode", t.get("tradercode"), "fingerprice", t.get("fingerprice"), "bulbprice", t.get("bulbprice")) + "}";
			list.add("{" + fields("id", l[2], "inwno", l[3], "inwdt", l[4], "agentcode", l[5], "sno", l[6], "lotno", l[7], "totalkgs", l[8])
					+ ",\"TenderDetails\":" + entry + "}");
		}
		if (day == null || list.length() == 2)
			return fields("success", "N", "GetLotDetails", "NODETAILS");
		return fields("success", "Y") + ",\"GetLotDetails\":{" + fields("TenderDate", day[2]) + ",\"LotDetails\":" + list + "}";
	}

	String synTender(Map<String, String> form) {
		boolean known = false;
		for (String[] l : lots)
			known |= l[1].equals(form.get("divcode")) && l[7].equals(form.get("lotno"));
		if (!known)
			return fields("success", "N", "SynTenderDetails", "0");
		String key = form.get("divcode") + "/" + form.get("lotno") + "/" + form.get("tradercode");
		tenders.remove(key);
		tenders.put(key, form);
		System.out.println("Tender: division " + form.get("divcode") + " lot " + form.get("lotno") + " trader " + form.get("tradercode")
				+ " finger " + form.get("fingerprice") + " bulb " + form.get("bulbprice") + " device " + form.get("deviceid"));
		return fields("success", "Y", "SynTenderDetails", "1");
	}

	static String[] find(List<String[]> records, String divcode) {
		for (String[] r : records)
			if (r[1].equals(divcode)) return r;
		return null;
	}

	/** "k1":"v1","k2":"v2",... */
	static String fields(String... kv) {
		StringJoiner out = new StringJoiner(",");
		for (int i = 0; i < kv.length; i += 2)
			out.add("\"" + kv[i] + "\":\"" + String.valueOf(kv[i + 1]).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		return out.toString();
	}
}
