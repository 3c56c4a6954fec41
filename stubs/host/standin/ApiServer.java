/*
 * Stand-in for the app's API server (the api.php that MyHttpPost posts to), which can't be had
 * here. A small working HTTP server on 127.0.0.1 that answers the eight methods the app calls
 * from companies and messages in a data file (stubs/radar-data.json), keeps devices,
 * subscriptions and counts in memory, and serves a plain solid-colour JPEG for each cover.
 * Point the app at it with the system property radar.api.url (see url()).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	private final Map<Integer, JSONObject> companies = new LinkedHashMap<>();
	private final List<JSONObject> messages = new ArrayList<>();
	/** mcode to the device's registered {long, lat}. */
	public final Map<String, double[]> devices = new HashMap<>();
	/** mcode to the subscribed cids, with the second each subscription was made. */
	public final Map<String, Map<Integer, Integer>> subscriptions = new HashMap<>();
	/** mid to the number of views and favourites reported. */
	public final Map<Integer, Integer> viewTimes = new HashMap<>(), favorites = new HashMap<>();
	private final HttpServer server;
	private int collectIds;

	public ApiServer(File data) throws IOException, JSONException {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		JSONArray list = json.getJSONArray("companies");
		for (int i = 0; i < list.length(); i++) {
			companies.put(list.getJSONObject(i).getInt("cid"), list.getJSONObject(i));
		}
		list = json.getJSONArray("messages");
		for (int i = 0; i < list.length(); i++) {
			messages.add(list.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api.php", this::api);
		server.createContext("/covers/", this::cover);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a message to the data, as a company publishing one while the app runs. */
	public synchronized void publish(JSONObject message) {
		messages.add(message);
	}

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String text;
		try {
			JSONObject param = new JSONObject(form.getOrDefault("param", "{}"));
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/covers/";
			Object info;
			synchronized (this) {
				info = answer(form.get("module") + "." + form.get("method"), param, base);
			}
			text = new JSONObject().put("result", info == null ? 1 : 0).put("info", info == null ? "unknown method" : info).toString();
		} catch (JSONException e) {
			text = "{\"result\":2,\"info\":\"bad param\"}";
		}
		send(ex, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private Object answer(String method, JSONObject param, String base) throws JSONException {
		String mcode = param.optString("mcode");
		Map<Integer, Integer> mine = subscriptions.computeIfAbsent(mcode, k -> new LinkedHashMap<>());
		int cid = param.optInt("cid");
		switch (method) {
		case "user.register_by_mobile":
			devices.put(mcode, new double[] { param.optDouble("long"), param.optDouble("lat") });
			return 0;
		case "message.get_messages_by_distance": {
			List<JSONObject> list = withDistance(messages, param.optDouble("long"), param.optDouble("lat"), base);
			list.sort(Comparator.comparingInt(m -> m.optInt("distance")));
			return page(list, param);
		}
		case "company.get_collect_message": {
			List<JSONObject> subscribed = new ArrayList<>();
			for (JSONObject m : messages) {
				if (mine.containsKey(m.getInt("cid"))) {
					subscribed.add(m);
				}
			}
			double[] at = devices.getOrDefault(mcode, new double[] { Double.NaN, Double.NaN });
			List<JSONObject> list = withDistance(subscribed, at[0], at[1], base);
			list.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("create_time")).reversed());
			return page(list, param);
		}
		case "company.collect":
			if (!companies.containsKey(cid) || mine.containsKey(cid)) {
				return 1;
			}
			mine.put(cid, (int) (System.currentTimeMillis() / 1000));
			return 0;
		case "company.discollect":
			return mine.remove(cid) == null ? 1 : 0;
		case "company.get_my_collects": {
			JSONArray info = new JSONArray();
			for (Map.Entry<Integer, Integer> e : mine.entrySet()) {
				info.put(new JSONObject().put("cid", e.getKey()).put("collect_time", e.getValue())
						.put("collectid", ++collectIds).put("mcode", mcode).put("mobile", "").put("uid", 0)
						.put("company", company(e.getKey())));
			}
			return info;
		}
		case "message.favorate":
			return count(favorites, param.optInt("mid"));
		case "message.update_message_view_time":
			return count(viewTimes, param.optInt("id"));
		default:
			return null;
		}
	}

	private int count(Map<Integer, Integer> counts, int mid) {
		for (JSONObject m : messages) {
			if (m.optInt("id") == mid) {
				counts.merge(mid, 1, Integer::sum);
				return 0;
			}
		}
		return 1;
	}

	private JSONArray page(List<JSONObject> list, JSONObject param) {
		int size = param.optInt("pagesize", 10);
		int from = (Math.max(param.optInt("pageid", 1), 1) - 1) * size;
		return new JSONArray(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	/** The messages as the app reads them, each with its company and its distance in metres. */
	private List<JSONObject> withDistance(List<JSONObject> from, double lon, double lat, String base) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : from) {
			JSONObject out = new JSONObject(m.toString());
			out.put("create_cid", m.getInt("cid"));
			out.put("cover", m.optString("cover").isEmpty() ? "" : base + m.getString("cover"));
			out.put("view_times", viewTimes.getOrDefault(m.getInt("id"), 0));
			out.put("distance", Double.isNaN(lat) ? 0 : (int) Math.round(metres(lat, lon, m.getDouble("lat"), m.getDouble("long"))));
			out.put("company", company(m.getInt("cid")));
			list.add(out);
		}
		return list;
	}

	private JSONObject company(int cid) throws JSONException {
		JSONObject c = new JSONObject(companies.get(cid).toString());
		int collectNumber = 0, messageNumber = 0;
		for (Map<Integer, Integer> subs : subscriptions.values()) {
			collectNumber += subs.containsKey(cid) ? 1 : 0;
		}
		for (JSONObject m : messages) {
			messageNumber += m.getInt("cid") == cid ? 1 : 0;
		}
		return c.put("collect_number", collectNumber).put("message_number", messageNumber);
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private void cover(HttpExchange ex) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(ex.getRequestURI().getPath().hashCode() & 0xFFFFFF);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		send(ex, "image/jpeg", out.toByteArray());
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
