/* Part of the stand-in for the app's backend server: the small JSON reader and writer it needs. */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Objects become Maps, arrays Lists, integers Longs, other numbers Doubles. */
	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.skipWhitespace();
		if (j.i < text.length()) throw new IllegalArgumentException("JSON: text after the value");
		return v;
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private void skipWhitespace() {
		while (i < s.length() && s.charAt(i) <= ' ') i++;
	}

	private char next() {
		skipWhitespace();
		return s.charAt(i++);
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			if (next() == '}') return m;
			i--;
			do {
				if (next() != '"') throw new IllegalArgumentException("JSON: key expected at " + i);
				String k = string();
				if (next() != ':') throw new IllegalArgumentException("JSON: ':' expected at " + i);
				m.put(k, value());
			} while ((c = next()) == ',');
			if (c != '}') throw new IllegalArgumentException("JSON: '}' expected at " + i);
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			if (next() == ']') return l;
			i--;
			do l.add(value()); while ((c = next()) == ',');
			if (c != ']') throw new IllegalArgumentException("JSON: ']' expected at " + i);
			return l;
		}
		if (c == '"') return string();
		int b = --i;
		while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "+-.".indexOf(s.charAt(i)) >= 0)) i++;
		String w = s.substring(b, i);
		if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
		if (w.equals("null")) return null;
		return w.matches("-?\\d{1,18}") ? (Object) Long.valueOf(w) : Double.valueOf(w);
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		for (char c; (c = s.charAt(i++)) != '"'; b.append(c)) {
			if (c != '\\') continue;
			c = s.charAt(i++);
			int e = "bfnrt".indexOf(c);
			if (e >= 0) c = "\b\f\n\r\t".charAt(e);
			else if (c == 'u') {
				c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
				i += 4;
			}
		}
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		String sep = "";
		if (v instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof Collection) {
			b.append('[');
			for (Object o : (Collection<?>) v) {
				b.append(sep);
				write(b, o);
				sep = ",";
			}
			b.append(']');
		} else if (v instanceof String) quote(b, (String) v);
		else b.append(v);
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}
}
