/*
 * Holds the request addresses and HTTP settings that the API layer shares. Every server path is
 * built from one root. One static client with pooled connections and a 100-second read timeout
 * serves ordinary requests, while uploads get a fresh client with a 300-second timeout from
 * getHttpClient. Static fields initialise in the order they are written, so the root comes before
 * the paths built from it, and the parameter object comes before the block that configures the
 * shared client.
 */
package com.sellafen.catcher.api;

import android.annotation.SuppressLint;

import org.apache.http.HttpVersion;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

@SuppressLint("DefaultLocale")
public abstract class BaseInfoConnect {

	protected final static String CONTENT_TYPE									= "Content-Type";
	protected final  static String APPLICATION_JSON								= "application/json";
	protected final static String APPLICATION_X_WWW_FORM_URLENCODED_CHARSET_UTF_8 = "application/x-www-form-urlencoded;charset=UTF-8";
	protected final static String APPLICATION_X_WWW_FORM_ENCODED_CHARSET_UTF_8 	= "application/x-www-form-encoded;charset=UTF-8";
	protected final static String ACCEPT										= "Accept";

	/**
	 * Socket read timeouts in milliseconds: 100000 is 100 seconds for ordinary calls, and 300000
	 * is five minutes for uploads.
	 */
	private final static int 	TIME_OUT     									= 100000;
	private final static int 	TIME_OUT_ADD_ITEM 	 	 						= 300000;

	/**
	 * The server's root; the system property "catcher.server" points the app at another server.
	 */
	private final static String SERVER 											= System.getProperty("catcher.server", "https://app.example");
	/**
	 * Must stay below SERVER, because static fields initialise top to bottom; a root declared
	 * later would still be null here, giving a path such as "null/api/v3/".
	 */
	private final static String DOMEN 											= SERVER + "/api/v3/";
	/**
	 * A format pattern whose %s takes the path that follows the root.
	 */
	private final static String DOMEN_INVITES 									= SERVER + "%s";
	private final static String DOMEN_IMAGES 									= SERVER;

	protected final static String URL_AUTHENTIFICATION							= DOMEN + "authenticate";

	/**
	 * Form field names in bracket notation, which nest each value under user in the submitted
	 * form.
	 */
	protected final static String PAIR_PATH_AVATAR								= "user[avatar]";
	protected final static String PAIR_USER_NAME								= "user[name]"; 
	protected final static String PAIR_FACEBOOK_ID								= "user[facebook_id]";

	protected final static String API_USER_PROFILE 								= DOMEN + "profile";
	/**
	 * Patterns with %s take an id, for example the item id in items/%s.
	 */
	protected final static String API_DEVICE 				  					= DOMEN + "android_devices/%s";
	protected final static String API_DEVICES_NEW 				  				= DOMEN + "android_devices/%s";
	protected final static String API_DEVICES													= DOMEN + "android_devices";
	protected final static String API_ITEMS	 													= DOMEN + "items";
	protected final static String API_ITEMS_RESET 										= DOMEN + "items/reset";
	protected final static String API_ITEM												 		= DOMEN + "items/%s";
	protected final static String API_ALL_MESSAGES 										= DOMEN + "conversations";
	protected final static String API_CHAT 														= DOMEN + "conversations/%s/messages";
	protected final static String API_CHAT_DETAILS 										= DOMEN + "conversations/%s";
	protected final static String API_CHAT_BOT_DETAILS								= DOMEN + "conversations/bot";
	protected final static String API_POST_CHAT_DELETED								= DOMEN + "conversations/%s/clean";
	protected final static String API_POST_BUG 												= DOMEN + "bug_reports";
	/**
	 * Google Cloud Messaging send endpoint; it is absolute, so the catcher.server property does
	 * not move it.
	 */
	protected final static String API_POST_PUSH 											= "https://gcm-http.googleapis.com/gcm/send";
	protected final static String API_SIGN_UP 												= DOMEN + "users.json";
	protected final static String API_LOGIN_EMAIL 										= DOMEN + "users/sign_in.json";
	protected final static String API_RESTORE_PASSWORD 								= DOMEN + "users/password.json";
	/**
	 * These end in ? so that a query string such as page=2 can be appended directly.
	 */
	protected final static String API_CATEGORIES_GET 									= DOMEN + "categories?";
	protected final static String API_ITEMS_GET 											= DOMEN + "items?";
	protected final static String API_SELL_LIST_GET 		 	 						= DOMEN + "items/my_items?";
	protected final static String API_WHISHLIST_GET 									= DOMEN + "items/wishlist?";
	protected final static String API_SET_LIKE 												= DOMEN + "likes";
	protected final static String API_SET_DISLIKE 										= DOMEN + "dislikes";
	protected final static String API_ITEM_LIKES_WHERE_ITEM_ID 				= DOMEN + "items/%s/likes";
	protected final static String API_LIKE_CONFIRMED_WHERE_LIKE_ID 		= DOMEN + "likes/%s/confirm";
	protected final static String API_LIKE_DECLINED_WHERE_LIKE_ID 		= DOMEN + "likes/%s/decline";
	protected final static String API_DELETE_FROM_WISHLIST 						= DOMEN + "likes/%s";
	protected final static String API_RATING 													= DOMEN + "ratings";
	protected final static String API_POST_ABUSES_CHAT								= DOMEN + "chat_reports";
	protected final static String API_ABUSES 													= DOMEN + "abuses";

	/**
	 * Declared before the static block so that it already exists when the block configures it.
	 */
	protected static BasicHttpParams httpParameters 									= new BasicHttpParams();
	protected static DefaultHttpClient httpClient;

	static {
        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(httpParameters, HTTP.UTF_8);
        // Without this the client would send Expect: 100-continue and hold back the request body
        // until the server's interim reply.
        httpParameters.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        // Requests run on several threads and each reads its answer after its request method has
        // returned, so the shared client pools its connections.
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), httpParameters);
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
        httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
    }

	public BaseInfoConnect() {
		super();
    }

	/**
	 * Метод возвращает новый http-клиент с увеличенным таймаутом, для заливки файла на сервак
	 * 
	 * @return http-клиент на нужном таймауте
	 */
	protected final DefaultHttpClient getHttpClient() {
		// These locals shadow the static fields of the same names, so building an upload client
		// leaves the shared client and its parameters unchanged.
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(httpParameters, HTTP.UTF_8);
		httpParameters.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		// Built without the pooling manager, so each call makes an independent client with its own
		// connections.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT_ADD_ITEM);
		httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		return httpClient;
	}

	public static String getDomenInvites() {
		return DOMEN_INVITES;
	}

	public static String getDomenImages() {
		return DOMEN_IMAGES;
	}
}
