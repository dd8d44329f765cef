/*
 * Stands in for the app's backend server (<root>/api/v3/...): keeps users, items, likes, chats and
 * uploads in memory, serves images at relative paths and Facebook pictures (/<photo id>/picture),
 * and takes the staff's calls under /admin/. Binds 127.0.0.1.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class StandInServer {
	private static final int ALLOWED_ITEMS = 3, INVITES = 5, PAGE = 10, BOT = -1;
	private static final Charset UTF8 = StandardCharsets.UTF_8;
	private static final Pattern PHOTO = Pattern.compile("item\\[photos_attributes\\]\\[(\\d+)\\]\\[image\\]");

	private final HttpServer http;
	private final File albums;
	private final SecureRandom random = new SecureRandom();
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<Integer, Item> items = new LinkedHashMap<>();
	private final Map<Integer, Like> likes = new LinkedHashMap<>();
	private final Map<Integer, Conversation> convs = new LinkedHashMap<>();
	private final Set<String> dislikes = new HashSet<>();
	private final Map<String, Integer> ratings = new HashMap<>();
	private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
	private final List<Map<String, Object>> reports = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<Map<String, Object>> categories = new ArrayList<>();
	private int seq;

	private static final class User {
		int id, added, invites = INVITES;
		String name = "", email, password, fb, avatar, description = "", invite;
		double lat, lng;
		long signIn, active;
		boolean blocked;
	}

	private static final class Item {
		int id, seller, category, buyer;
		String name, reason;
		double price;
		boolean used, approved, rejected, sold, deleted;
		long created, updated;
		final List<Map<String, Object>> photos = new ArrayList<>();
	}

	private static final class Like {
		int id, item, buyer, conv;
		boolean confirmed, declined;
		long created, updated;
	}

	private static final class Conversation {
		int id, item, like, seller, buyer;
		final List<Message> msgs = new ArrayList<>();
		final Map<Integer, Integer> cleared = new HashMap<>();
	}

	private static final class Message {
		int id, conv, sender, receiver;
		String body;
		boolean read;
		long created, updated;
	}

	private static final class Upload {
		final String name;
		final byte[] data;

		Upload(String name, byte[] data) {
			this.name = name;
			this.data = data;
		}
	}

	private static final class Fail extends RuntimeException {
		final int code;
		final Object body;

		Fail(int code, Object body) {
			super(null, null, false, false);
			this.code = code;
			this.body = body;
		}
	}

	/** Categories come from stubs/server/data (relative to the working directory); albumsDir may be null. */
	public static StandInServer start(int port, File albumsDir) throws IOException {
		return new StandInServer(port, albumsDir);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? new File(args[1]) : null);
		System.out.println("http://127.0.0.1:" + s.getPort());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private StandInServer(int port, File albumsDir) throws IOException {
		String property = System.getProperty("facebook.albums");
		albums = albumsDir != null ? albumsDir : property != null ? new File(property) : null;
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		File data = new File("stubs/server/data"), list = new File(data, "categories.txt");
		String date = date(list.lastModified());
		for (String line : Files.readAllLines(list.toPath(), UTF8)) {
			String[] c = line.split(";");
			if (c.length < 4) continue;
			String image = "/categories/" + c[3].trim();
			files.put(image, Files.readAllBytes(new File(data, c[3].trim()).toPath()));
			categories.add(object("id", Integer.valueOf(c[0].trim()), "name", c[1].trim(), "position", Integer.valueOf(c[2].trim()),
					"image_url", image, "created_at", date, "updated_at", date));
		}
		User bot = new User();
		bot.id = BOT;
		bot.name = "Support";
		bot.signIn = bot.active = System.currentTimeMillis();
		users.put(BOT, bot);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object out;
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			out = route(ex, ex.getRequestMethod(), path, readAll(ex.getRequestBody()));
		} catch (Fail f) {
			code = f.code;
			out = f.body;
		} catch (Exception e) {
			code = 400;
			out = object("success", null, "error", String.valueOf(e));
		}
		String type = "application/json; charset=utf-8";
		byte[] bytes;
		if (out instanceof byte[]) {
			bytes = (byte[]) out;
			type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
			if (type == null) type = "application/octet-stream";
		} else bytes = Json.write(out).getBytes(UTF8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private Object route(HttpExchange ex, String method, String path, byte[] body) throws IOException {
		String[] s = path.substring(1).split("/");
		Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/api/v3/") && s.length > 2)
			return api(ex, method, Arrays.copyOfRange(s, 2, s.length), q, fields(ex.getRequestHeaders().getFirst("Content-Type"), body));
		if (path.startsWith("/admin/") && method.equals("POST") && s.length == 4) return admin(s[1], Integer.parseInt(s[2]), s[3], q);
		if (method.equals("GET") && files.containsKey(path)) return files.get(path);
		if (method.equals("GET") && s.length == 2 && s[1].equals("picture")) return picture(dec(s[0]));
		throw fail(404, "Not found");
	}

	private Object api(HttpExchange ex, String method, String[] s, Map<String, List<String>> q, Map<String, Object> f) throws IOException {
		s[s.length - 1] = s[s.length - 1].replaceFirst("\\.json$", "");
		StringBuilder key = new StringBuilder(method).append(' ').append(s[0]);
		int id = 0;
		String device = null;
		for (int k = 1; k < s.length; k++) {
			if (k == 1 && s[0].equals("android_devices")) {
				device = dec(s[1]);
				key.append("/*");
			} else if (s[k].matches("-?\\d{1,9}")) {
				id = Integer.parseInt(s[k]);
				key.append("/#");
			} else key.append('/').append(s[k]);
		}
		switch (key.toString()) {
			case "POST users": return register(f);
			case "POST users/sign_in": return login(f);
			case "POST users/password": return restore(f);
			case "POST authenticate": return facebook(f);
			case "GET categories": return categories;
		}
		String h = ex.getRequestHeaders().getFirst("Authorization");
		String token = h == null ? "" : h.replaceFirst("^\\s*Token token=\"?([^\"]*)\"?\\s*$", "$1");
		Integer uid = tokens.get(token);
		if (uid == null) throw fail(401, "Please sign in");
		User me = users.get(uid);
		checkNotBlocked(me);
		me.active = now();
		switch (key.toString()) {
			case "POST profile": return editProfile(me, token, f);
			case "GET items": return feed(me, q);
			case "GET items/reset":
				dislikes.removeIf(d -> d.startsWith(me.id + ":"));
				return ok();
			case "GET items/wishlist": {
				List<Object> r = new ArrayList<>();
				for (Like l : likes.values()) if (l.buyer == me.id && !items.get(l.item).deleted) r.add(item(items.get(l.item), me));
				return r;
			}
			case "GET items/my_items": {
				List<Object> r = new ArrayList<>();
				for (Item i : items.values()) if (i.seller == me.id && !i.deleted && !i.sold) r.add(item(i, me));
				return r;
			}
			case "POST items": return addItem(me, f);
			case "GET items/#": return item(findItem(id), me);
			case "PUT items/#": {
				Item i = own(id, me);
				i.sold = !f.containsKey("sold") || bool(f, "sold");
				i.buyer = id(f, "buyer_id");
				i.updated = now();
				return ok();
			}
			case "DELETE items/#":
				own(id, me).deleted = true;
				return ok();
			case "GET items/#/likes": {
				own(id, me);
				List<Object> r = new ArrayList<>();
				for (Like l : likes.values()) if (l.item == id) r.add(like(l, me));
				return r;
			}
			case "POST likes": return addLike(me, findItem(id(f, "item_id")));
			case "DELETE likes/#": {
				Like l = likes.get(id);
				if (l == null || l.buyer != me.id) throw fail(404, "Like not found");
				likes.remove(id);
				convs.remove(l.conv);
				return ok();
			}
			case "PUT likes/#/confirm":
			case "PUT likes/#/decline": {
				Like l = likes.get(id);
				if (l == null || items.get(l.item).seller != me.id) throw fail(404, "Like not found");
				l.confirmed = s[2].equals("confirm");
				l.declined = !l.confirmed;
				l.updated = now();
				return l.confirmed ? like(l, me) : ok();
			}
			case "POST dislikes":
				dislikes.add(me.id + ":" + findItem(id(f, "item_id")).id);
				return ok();
			case "POST ratings": {
				int value = id(f, "value"), rated = id(f, "user_id");
				if (!users.containsKey(rated)) throw fail(404, "User not found");
				if (value < 1 || value > 5) throw fail(422, "Value must be from 1 to 5");
				ratings.put(me.id + ":" + rated + ":" + id(f, "like_id"), value);
				return ok();
			}
			case "GET conversations": {
				List<Conversation> r = new ArrayList<>();
				for (Conversation c : convs.values()) if ((c.seller == me.id || c.buyer == me.id) && !visible(c, me).isEmpty()) r.add(c);
				r.sort(Comparator.comparingInt((Conversation c) -> -visible(c, me).get(visible(c, me).size() - 1).id));
				List<Object> out = new ArrayList<>();
				for (Conversation c : r) out.add(conversation(c, me));
				return out;
			}
			case "GET conversations/bot": return bot(me);
			case "GET conversations/#": return conversation(conv(id, me), me);
			case "DELETE conversations/#/clean": {
				Conversation c = conv(id, me);
				c.cleared.put(me.id, c.msgs.isEmpty() ? 0 : c.msgs.get(c.msgs.size() - 1).id);
				return ok();
			}
			case "GET conversations/#/messages": {
				List<Object> r = new ArrayList<>();
				for (Message m : visible(conv(id, me), me)) {
					if (m.receiver == me.id && !m.read) {
						m.read = true;
						m.updated = now();
					}
					r.add(message(m));
				}
				return r;
			}
			case "POST conversations/#/messages": {
				Conversation c = conv(id, me);
				int other = c.seller == me.id ? c.buyer : c.seller, to = f.containsKey("recipient_id") ? id(f, "recipient_id") : other;
				String body = str(f, "body");
				if (to != other) throw fail(422, "The recipient is not in this conversation");
				if (body == null || body.trim().isEmpty()) throw fail(422, "Body can't be blank");
				return message(post(c, me.id, to, body));
			}
			case "GET android_devices": {
				List<Object> r = new ArrayList<>();
				for (Map<String, Object> d : devices.values()) if (d.get("user_id").equals(me.id)) r.add(d);
				return r;
			}
			case "PUT android_devices/*": {
				Map<String, Object> d = object("device_id", device, "platform", str(f, "platform"), "token", str(f, "token"), "user_id", me.id);
				devices.put(device, d);
				return d;
			}
			case "GET android_devices/*":
			case "DELETE android_devices/*": {
				Map<String, Object> d = devices.get(device);
				if (d == null || !d.get("user_id").equals(me.id)) throw fail(404, "Device not found");
				if (method.equals("GET")) return d;
				devices.remove(device);
				return ok();
			}
			case "POST abuses":
			case "POST chat_reports":
			case "POST bug_reports": {
				Map<String, Object> r = new LinkedHashMap<>(f);
				r.put("type", s[0]);
				r.put("user_id", me.id);
				r.put("created_at", date(now()));
				reports.add(r);
				return ok();
			}
		}
		throw fail(404, "Not found");
	}

	private Object register(Map<String, Object> f) {
		String email = email(f), password = str(f, "user[password]"), confirmation = str(f, "user[password_confirmation]");
		List<String> errors = new ArrayList<>();
		if (email.isEmpty()) errors.add("Email can't be blank");
		else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("Email is invalid");
		else if (byEmail(email) != null) errors.add("Email has already been taken");
		if (password == null || password.length() < 6) errors.add("Password is too short (minimum is 6 characters)");
		else if (confirmation != null && !confirmation.equals(password)) errors.add("Password confirmation doesn't match Password");
		if (!errors.isEmpty()) throw new Fail(422, object("success", null, "errors", errors));
		User u = newUser(str(f, "user[name]"));
		u.email = email;
		u.password = password;
		u.lat = num(f, "user[lat]");
		u.lng = num(f, "user[lng]");
		return session(u);
	}

	private Object login(Map<String, Object> f) {
		User u = byEmail(email(f));
		if (u == null || !u.password.equals(str(f, "user[password]"))) throw fail(401, "Invalid email or password.");
		return session(u);
	}

	private Object restore(Map<String, Object> f) {
		if (byEmail(email(f)) == null) throw fail(404, "Email not found");
		return ok();
	}

	private Object facebook(Map<String, Object> f) throws IOException {
		String fb = str(f, "facebook_id"), avatar = str(f, "avatar");
		if (fb == null || fb.isEmpty()) throw fail(422, "Facebook id can't be blank");
		User u = null;
		for (User x : users.values()) if (fb.equals(x.fb)) u = x;
		if (u == null) {
			u = newUser(str(f, "name"));
			u.fb = fb;
		}
		if (avatar != null && !avatar.isEmpty()) u.avatar = avatarPath(u, avatar);
		return session(u);
	}

	/** A file URL is stored here; of an http(s) URL the path is kept, since images and pictures are served here. */
	private String avatarPath(User u, String url) throws IOException {
		if (url.startsWith("file:")) return store(new File(URI.create(url)).getName(), Files.readAllBytes(Paths.get(URI.create(url))));
		if (url.matches("(?i)https?://.*")) {
			URI uri = URI.create(url);
			return uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		}
		return url.startsWith("/") ? url : u.avatar;
	}

	private Object editProfile(User me, String token, Map<String, Object> f) {
		String name = f.containsKey("user[name]") ? str(f, "user[name]") : str(f, "name"), description = str(f, "user[description]");
		if (name != null && !name.trim().isEmpty()) me.name = name.trim();
		if (description != null) me.description = description;
		Object avatar = f.get("user[avatar]");
		if (avatar instanceof Upload) me.avatar = store(((Upload) avatar).name, ((Upload) avatar).data);
		if (f.containsKey("user[lat]")) me.lat = num(f, "user[lat]");
		if (f.containsKey("user[lng]")) me.lng = num(f, "user[lng]");
		return profile(me, token);
	}

	private Object feed(User me, Map<String, List<String>> q) {
		String lat = one(q, "g[lat]"), lng = one(q, "g[lng]"), distance = one(q, "g[distance]"), used = one(q, "q[used_true]"),
				below = one(q, "q[price_lt]"), above = one(q, "q[price_gt]"), offset = one(q, "offset");
		List<String> categoryIds = new ArrayList<>();
		for (String c : q.getOrDefault("q[category_id_in][]", Collections.<String>emptyList())) if (!c.trim().isEmpty()) categoryIds.add(c.trim());
		Map<Item, Double> near = new HashMap<>();
		for (Item i : items.values()) {
			User s = users.get(i.seller);
			if (i.deleted || i.sold || !i.approved || i.rejected || s.id == me.id || findLike(me.id, i.id) != null || dislikes.contains(me.id + ":" + i.id)
					|| !categoryIds.isEmpty() && !categoryIds.contains(String.valueOf(i.category)) || used != null && i.used != Boolean.parseBoolean(used)
					|| below != null && !(i.price < Double.parseDouble(below)) || above != null && !(i.price > Double.parseDouble(above))) continue;
			double d = lat == null || lng == null ? 0 : km(Double.parseDouble(lat), Double.parseDouble(lng), s.lat, s.lng);
			if (distance == null || d <= Double.parseDouble(distance)) near.put(i, d);
		}
		List<Item> found = new ArrayList<>(near.keySet());
		found.sort(Comparator.comparingDouble((Item i) -> near.get(i)).thenComparingInt(i -> i.id));
		int from = Math.min(found.size(), offset == null ? 0 : Integer.parseInt(offset));
		List<Object> r = new ArrayList<>();
		for (Item i : found.subList(from, Math.min(found.size(), from + PAGE))) r.add(item(i, me));
		return r;
	}

	private Object addItem(User me, Map<String, Object> f) {
		String name = str(f, "item[name]");
		int category = id(f, "item[category_id]");
		List<String> errors = new ArrayList<>();
		if (me.added >= ALLOWED_ITEMS) errors.add("You have no items left to add");
		if (name == null || name.trim().isEmpty()) errors.add("Name can't be blank");
		boolean known = false;
		for (Map<String, Object> c : categories) known |= c.get("id").equals(category);
		if (!known) errors.add("Category must exist");
		if (!errors.isEmpty()) throw new Fail(422, object("success", null, "errors", errors));
		Item i = new Item();
		i.id = ++seq;
		i.seller = me.id;
		i.name = name.trim();
		i.price = num(f, "item[price]");
		i.used = bool(f, "item[used]");
		i.category = category;
		i.created = i.updated = now();
		TreeMap<Integer, Upload> photos = new TreeMap<>();
		for (Map.Entry<String, Object> e : f.entrySet()) {
			Matcher m = PHOTO.matcher(e.getKey());
			if (m.matches() && e.getValue() instanceof Upload) photos.put(Integer.valueOf(m.group(1)), (Upload) e.getValue());
		}
		for (Map.Entry<Integer, Upload> p : photos.entrySet()) {
			String path = store(p.getValue().name, p.getValue().data);
			i.photos.add(object("id", ++seq, "main", bool(f, "item[photos_attributes][" + p.getKey() + "][main]"), "image_url", path,
					"thumb_url", path, "created_at", date(i.created), "updated_at", date(i.created)));
		}
		items.put(i.id, i);
		me.added++;
		return item(i, me);
	}

	private Object addLike(User me, Item i) {
		if (i.seller == me.id) throw fail(422, "You can't like your own item");
		Like l = findLike(me.id, i.id);
		if (l == null) {
			l = new Like();
			Conversation c = new Conversation();
			l.id = c.like = ++seq;
			l.conv = c.id = ++seq;
			l.item = c.item = i.id;
			l.buyer = c.buyer = me.id;
			c.seller = i.seller;
			l.created = l.updated = now();
			likes.put(l.id, l);
			convs.put(c.id, c);
			dislikes.remove(me.id + ":" + i.id);
		}
		return like(l, me);
	}

	private Object bot(User me) {
		Conversation c = null;
		for (Conversation x : convs.values()) if (x.seller == BOT && x.buyer == me.id) c = x;
		if (c == null) {
			c = new Conversation();
			c.id = ++seq;
			c.seller = BOT;
			c.buyer = me.id;
			convs.put(c.id, c);
		}
		if (visible(c, me).isEmpty()) post(c, BOT, me.id, "Hello " + me.name + ", " + users.get(BOT).name + " here. How can we help?");
		return conversation(c, me);
	}

	private Object admin(String kind, int id, String action, Map<String, List<String>> q) {
		Item i = kind.equals("items") ? items.get(id) : null;
		User u = kind.equals("users") ? users.get(id) : null;
		if (i != null && action.matches("approve|reject|review")) {
			i.approved = action.equals("approve");
			i.rejected = action.equals("reject");
			i.reason = i.rejected ? one(q, "reason") : null;
			i.updated = now();
		} else if (u != null && action.matches("block|unblock")) u.blocked = action.equals("block");
		else if (u != null && action.equals("invites")) u.invites = Integer.parseInt(one(q, "left"));
		else throw fail(404, "Not found");
		return object();
	}

	private byte[] picture(String id) throws IOException {
		if (albums != null && albums.isDirectory()) try (Stream<Path> s = Files.walk(albums.toPath())) {
			Optional<Path> p = s.filter(x -> Files.isRegularFile(x) && x.getFileName().toString().replaceFirst("\\.[^.]*$", "").equals(id)).findFirst();
			if (p.isPresent()) return Files.readAllBytes(p.get());
		}
		throw fail(404, "No picture " + id);
	}

	private User newUser(String name) {
		User u = new User();
		u.id = ++seq;
		u.name = name == null ? "" : name.trim();
		u.invite = Integer.toString(u.id, 36) + Integer.toString(random.nextInt(36 * 36 * 36 * 36), 36);
		u.signIn = u.active = now();
		users.put(u.id, u);
		return u;
	}

	private Object session(User u) {
		checkNotBlocked(u);
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		u.signIn = u.active = now();
		return profile(u, token);
	}

	private static void checkNotBlocked(User u) {
		if (u.blocked) throw new Fail(403, object("status", 403, "success", null));
	}

	private User byEmail(String email) {
		for (User u : users.values()) if (email.equals(u.email)) return u;
		return null;
	}

	private Item findItem(int id) {
		Item i = items.get(id);
		if (i == null || i.deleted) throw fail(404, "Item not found");
		return i;
	}

	private Item own(int id, User me) {
		Item i = findItem(id);
		if (i.seller != me.id) throw fail(403, "This is not your item");
		return i;
	}

	private Like findLike(int buyer, int item) {
		for (Like l : likes.values()) if (l.buyer == buyer && l.item == item) return l;
		return null;
	}

	private Conversation conv(int id, User me) {
		Conversation c = convs.get(id);
		if (c == null || c.seller != me.id && c.buyer != me.id) throw fail(404, "Conversation not found");
		return c;
	}

	private static List<Message> visible(Conversation c, User viewer) {
		List<Message> r = new ArrayList<>();
		int after = c.cleared.getOrDefault(viewer.id, 0);
		for (Message m : c.msgs) if (m.id > after) r.add(m);
		return r;
	}

	private Message post(Conversation c, int from, int to, String body) {
		Message m = new Message();
		m.id = ++seq;
		m.conv = c.id;
		m.sender = from;
		m.receiver = to;
		m.body = body;
		m.created = m.updated = users.get(from).active = now();
		c.msgs.add(m);
		return m;
	}

	private String store(String name, byte[] data) {
		String path = "/uploads/" + ++seq + "/" + (name == null || name.isEmpty() ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
		files.put(path, data);
		return path;
	}

	private Map<String, Object> user(User u) {
		double sum = 0;
		int n = 0;
		for (Map.Entry<String, Integer> r : ratings.entrySet())
			if (r.getKey().split(":")[1].equals(String.valueOf(u.id))) {
				sum += r.getValue();
				n++;
			}
		return object("id", u.id, "name", u.name, "facebook_id", u.fb, "avatar_url", u.avatar, "thumb_url", u.avatar, "description", u.description,
				"calculated_rating", n == 0 ? 0.0 : Math.round(sum * 100 / n) / 100.0, "lat", u.lat, "lng", u.lng,
				"last_sign_in_at", date(u.signIn), "last_active_at", date(u.active));
	}

	private Map<String, Object> profile(User u, String token) {
		Map<String, Object> m = user(u);
		m.put("api_token", token);
		m.put("email", u.email);
		m.put("allowed_items_left", Math.max(0, ALLOWED_ITEMS - u.added));
		m.put("invite_url", "/invites/" + u.invite);
		m.put("invites_left", u.invites);
		return m;
	}

	private Map<String, Object> item(Item i, User viewer) {
		Like l = findLike(viewer.id, i.id);
		int n = 0, fresh = 0;
		for (Like k : likes.values())
			if (k.item == i.id) {
				n++;
				if (!k.confirmed && !k.declined && i.seller == viewer.id) fresh++;
			}
		return object("id", i.id, "name", i.name, "price", i.price, "used", i.used, "category_id", i.category, "created_at", date(i.created),
				"updated_at", date(i.updated), "like_id", l == null ? 0 : l.id, "likes_count", n, "new_buyers", fresh, "approved", i.approved,
				"rejected", i.rejected, "reject_reason", i.reason, "sold", i.sold, "buyer_id", i.buyer == 0 ? null : i.buyer,
				"seller", user(users.get(i.seller)), "like", l == null ? null : like(l, viewer), "photos", i.photos);
	}

	private Map<String, Object> like(Like l, User viewer) {
		List<Message> v = visible(convs.get(l.conv), viewer);
		return object("id", l.id, "item_id", l.item, "confirmed", l.confirmed, "declined", l.declined, "created_at", date(l.created),
				"updated_at", date(l.updated), "buyer", user(users.get(l.buyer)), "conversation", !l.confirmed && l.buyer != viewer.id
						? null : object("id", l.conv, "last_message", v.isEmpty() ? null : message(v.get(v.size() - 1))));
	}

	private Map<String, Object> conversation(Conversation c, User viewer) {
		List<Message> v = visible(c, viewer);
		int unread = 0;
		for (Message m : v) if (m.receiver == viewer.id && !m.read) unread++;
		Item i = items.get(c.item);
		return object("id", c.id, "like_id", c.like, "item_id", c.item, "seller_id", c.seller, "buyer_id", c.buyer, "unread_messages", unread,
				"item", i == null ? null : object("id", i.id, "name", i.name), "user", user(users.get(c.seller == viewer.id ? c.buyer : c.seller)),
				"last_message", v.isEmpty() ? null : message(v.get(v.size() - 1)));
	}

	private Map<String, Object> message(Message m) {
		return object("id", m.id, "conversation_id", m.conv, "sender_id", m.sender, "receiver_id", m.receiver, "body", m.body, "is_read", m.read,
				"system", m.sender == BOT, "created_at", date(m.created), "updated_at", date(m.updated));
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = StrictMath.pow(StrictMath.sin(StrictMath.toRadians(lat2 - lat1) / 2), 2) + StrictMath.cos(StrictMath.toRadians(lat1))
				* StrictMath.cos(StrictMath.toRadians(lat2)) * StrictMath.pow(StrictMath.sin(StrictMath.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371.0 * StrictMath.asin(Math.min(1, StrictMath.sqrt(a)));
	}

	private String date(long time) {
		return format.format(new Date(time));
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static Map<String, Object> object(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
		return m;
	}

	private static Map<String, Object> ok() {
		return object("success", true);
	}

	/** "success": null makes the client's result parser fail too, so it reads the "error". */
	private static Fail fail(int code, String error) {
		return new Fail(code, object("success", null, "error", error));
	}

	private static String str(Map<String, Object> f, String key) {
		Object v = f.get(key);
		return v == null || v instanceof Upload ? null : String.valueOf(v);
	}

	private static String email(Map<String, Object> f) {
		String e = str(f, "user[email]");
		return e == null ? "" : e.trim().toLowerCase(Locale.ROOT);
	}

	private static double num(Map<String, Object> f, String key) {
		String v = str(f, key);
		return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
	}

	private static int id(Map<String, Object> f, String key) {
		return (int) num(f, key);
	}

	private static boolean bool(Map<String, Object> f, String key) {
		return "true".equalsIgnoreCase(str(f, key));
	}

	private static String one(Map<String, List<String>> q, String key) {
		List<String> l = q.get(key);
		return l == null ? null : l.get(0);
	}

	private static String dec(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "UTF-8");
	}

	private static Map<String, List<String>> query(String raw) throws UnsupportedEncodingException {
		Map<String, List<String>> q = new HashMap<>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) q.computeIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), k -> new ArrayList<>()).add(e < 0 ? "" : dec(kv.substring(e + 1)));
		}
		return q;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> fields(String type, byte[] body) {
		Map<String, Object> f = new LinkedHashMap<>();
		if (type != null && type.startsWith("multipart/")) {
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (!b.find()) return f;
			byte[] d = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), all = new byte[body.length + 2];
			all[0] = '\r';
			all[1] = '\n';
			System.arraycopy(body, 0, all, 2, body.length);
			for (int p = indexOf(all, d, 0), s, h, n; p >= 0; p = n) {
				s = p + d.length;
				h = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s);
				n = indexOf(all, d, s);
				if (h < 0 || n < 0 || h > n) break;
				String head = new String(all, s, h - s, UTF8);
				byte[] data = Arrays.copyOfRange(all, h + 4, n);
				Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (name.find()) f.put(name.group(1), file.find() ? new Upload(file.group(1), data) : new String(data, UTF8));
			}
			return f;
		}
		String text = new String(body, UTF8).trim();
		return text.startsWith("{") ? (Map<String, Object>) Json.parse(text) : f;
	}

	private static int indexOf(byte[] a, byte[] t, int from) {
		next:
		for (int i = from; i <= a.length - t.length; i++) {
			for (int j = 0; j < t.length; j++) if (a[i + j] != t[j]) continue next;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
