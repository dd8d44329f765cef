package com.sellafen.catcher.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Базовый класс для решения вопросов, связанных больше с Android-платформой,
 * чем непосредственно с самим API
 * 
 */
public class BaseBindingApi {

	public BaseBindingApi() {
	}

	/**
	 * Reflectively invokes the given ServerConnect method with the list as its single argument,
	 * and parses the body as one JSON object. It returns null when the method returns null, or on
	 * any listed failure; errors are only printed.
	 */
	public JSONObject getJSON(Method method, ServerConnect serverConnect, LinkedList<Object> couple) {
		HttpResponse response = null;
		try {
			// The method must return an HttpResponse or null; any other return type throws
			// ClassCastException, which is not caught here.
			response = (HttpResponse) method.invoke(serverConnect, couple);
			if (response != null) {
				String result = streamToString(response.getEntity().getContent());
				return new JSONObject(result);
			}
		} catch (IOException | IllegalAccessException | IllegalStateException | IllegalArgumentException | InvocationTargetException | JSONException e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				try {
					// Runs even when parsing failed, so the entity is always consumed and the
					// connection goes back to the client.
					response.getEntity().consumeContent();//освобождаем соединение
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Same contract as getJSON, but the result is always an array, so callers must check whether
	 * element 0 is an error object.
	 */
	public JSONArray getJSONArray(Method method, ServerConnect serverConnect, LinkedList<Object> couple) {
		HttpResponse response = null;
		try {
			response = (HttpResponse) method.invoke(serverConnect, couple);
			if (response != null) {
				// The body is read before the status check because the stream can be read only
				// once.
				String result = streamToString(response.getEntity().getContent());
				JSONArray json_array = null;

				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					json_array = new JSONArray(result);

				} else {
					// при ошибке сервер отдаёт объект, заворачиваем его в массив
					JSONObject json = new JSONObject(result);
					json_array = new JSONArray();
					json_array.put(json);
				}

				return json_array;
			}
		} catch (IOException | JSONException | IllegalStateException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				try {
					response.getEntity().consumeContent();//освобождаем соединение
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Метод конвертирует подаваемый на вход InputStream в строку;
	 * не забываем, что здесь поток закрывается, и повторное его использование ломает
	 * сценарий
	 * 
	 * @param is входной поток
	 * @return строка ответа от сервака, пустая строка для null-потока
	 * @throws IOException
	 */
	protected static String streamToString(InputStream is) throws IOException {
		// A null stream yields "" rather than null; JSONObject and JSONArray then throw
		// JSONException on it.
		String stringText = "";
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				// readLine drops line breaks, so multi-line bodies are joined with no separator.
				// This is harmless for JSON, but it changes any text that relies on line breaks.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
			} finally {
				is.close();
			}
			stringText = sb.toString();
		}
		return stringText;
	}
}
