/*
 * Builds and sends each HTTP request the app makes to its server, one public method per endpoint,
 * and returns the raw HttpResponse for the caller to read. Every endpoint method takes a
 * LinkedList<Object> of positional arguments, checks its size, and returns null without sending
 * anything when the size does not match. Request bodies are JSON strings, multipart forms or query
 * strings, filled from the list or from the user fields stored by setInformationUser. The static
 * stringToken, set by setToken, goes into the authorization header of most calls, so it must be
 * set before them. The sign-up, email login and password restore calls carry a fixed provider
 * value in that header instead.
 */
package com.sellafen.catcher.api;

import com.sellafen.catcher.App;
import com.sellafen.catcher.AppPreferences;
import com.sellafen.catcher.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the server api
 */
public class ServerConnect extends BaseInfoConnect {

    /**
     * Header name used for both the session token and the fixed provider value; HTTP header names
     * are matched without regard to case.
     */
    private static final String HEADER_KEY_AUTH = "authorization";
    /**
     * Uses the runtime class, so a subclass instance gets its own class name here.
     */
    protected final String TAG = getClass().getName();
    /**
     * User details kept between calls: setInformationUser writes them, and authentification,
     * loginWithFacebook, getProfile, postProfile and postLatLng read them when they build request
     * bodies.
     */
    private String userName;
    private String facebookId;
    private String pathAvatar;
    private String psw;
    private String email;
    //token info;
    public static String stringToken;
    //separator
    private static final String SLASH = "/";
    /**
     * AND joins query pairs in getItems, and COMMA splits that method's comma-separated category
     * string.
     */
    private static final String AND = "&";
    private static final String COMMA = ",";

    /**
     * Keys and value of the JSON body that postDevice sends with the push registration token.
     */
    private static final String ANDROID = "android";
    private static final String PLATFORM = "platform";
    private static final String TOKEN = "token";

    //items list request
    private static final String LATITUDE = "latitude";
    /**
     * Names that getSellList sets on its request's parameter object; they are not written into the
     * URL.
     */
    private static final String LONGITUDE = "longitude";
    private static final String DISTANCE = "distance";
    private static final String CATEGORY_ID = "category_id";
    private static final String PAGE = "page";

    //item information
    private static final String ITEM_NAME = "item[name]";
    /**
     * Multipart part names for addItem, in the server's nested form syntax.
     */
    private static final String ITEM_CATEGORY_ID = "item[category_id]";
    private static final String ITEM_USED = "item[used]";
    /**
     * The %s takes the photo's slot number, so slot 2 gives item[photos_attributes][2][main]. The
     * next constant uses the same slot for the file part.
     */
    private static final String ITEM_PHOTO_MAIN = "item[photos_attributes][%s][main]";
    private static final String ITEM_PHOTO_NOT_MAIN = "item[photos_attributes][%s][image]";
    private static final String ITEM_PRICE = "item[price]";

    //user information
    private static final String COMMENT = "comment";
    /**
     * Multipart part names for profile, sign-up and login forms.
     */
    private static final String USER_NAME = "user[name]";
    private static final String USER_AVATAR = "user[avatar]";
    private static final String USER_LAT = "user[lat]";
    private static final String USER_LNG = "user[lng]";
    /**
     * Sent by signIn next to user[password] with the fourth list element.
     */
    private static final String USER_COMFIRM_PASSWORD = "user[password_confirmation]";
    private static final String USER_PASSWORD = "user[password]";
    private static final String USER_EMAIL = "user[email]";

    //chat conversation_id
    private static final String CHAT_CONVERSATION_ID = "conversation_id";
    /**
     * Same text as COMMENT and BUG_COMMENT; each is the JSON key for its own request.
     */
    private static final String CHAT_COMMENT = "comment";

    //rating
    private static final String LIKE_ID = "like_id";
    /**
     * JSON keys for postRating, and recipient and body keys for postConversations.
     */
    private static final String USER_ID = "user_id";
    private static final String RECIPIENT_ID = "recipient_id";
    private static final String VALUE = "value";
    private static final String BODY = "body";

    //items filter
    private static final String G_LAT = "g[lat]";
    /**
     * Query keys for the item filter that getItems builds; the [] suffix on the category key lets
     * it repeat once per category.
     */
    private static final String G_LNG = "g[lng]";
    private static final String G_DISTANCE = "g[distance]";
    private static final String Q_USED_TRUE = "q[used_true]";
    private static final String Q_CATEGORY_IN = "q[category_id_in][]";
    private static final String OFFCET = "offset";
    /**
     * Three placeholders, in order: the URL built so far, the upper price bound (price_lt), and
     * the lower bound (price_gt).
     */
    private static final String Q_PRICE_MIN_AND_LESS = "%s&q[price_lt]=%s&q[price_gt]=%s";

    /**
     * JSON key for the single text value sent by postBug.
     */
    private static final String BUG_COMMENT = "comment";

    //Sold item
    private static final String ITEM_ID = "item_id";
    /**
     * JSON keys for putItemSold, plus the body keys for the facebook login and profile requests.
     */
    private static final String BUYER_ID = "buyer_id";
    private static final String SOLD = "sold";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String AVATAR = "avatar";
    private static final String NAME = "name";

    /**
     * Suffix appended to API_USER_PROFILE in the multipart profile posts and to API_ITEMS in
     * addItem; getProfile posts to the bare API_USER_PROFILE.
     */
    private static final String JSON = ".json";

    private static final String DESCRIPTION = "user[description]";
    /**
     * Sent as the authorization value by signIn, signUpEmail and restoreEmail, which use it in
     * place of the session token.
     */
    private static final String KEY_AUTH_PROVIDER = "Provider provider=YOUR_PROVIDER_KEY";
    private static final String HEADER_KEY_LANGUAGE = "Accept-Language";
    private static final String CONTENT_ENCODING = "Content-Encoding";
    /**
     * Prefix that setToken puts before the raw token, so the header reads e.g. "Token token=abc".
     */
    private static final String TOKEN_HEADER = "Token token=";
    private static final String UTF_8 = "UTF-8";


    /**
     * Static, so it clears the token for every instance; it has the same effect as the instance
     * method clearToken.
     */
    public static void cleanStringToken() {
        stringToken = null;
    }

    /**
     * Returns the header-ready form with the TOKEN_HEADER prefix, not the raw token, or null after
     * a clear.
     */
    public static String getStringToken() {
        return stringToken;
    }

    /**
     * Stores name, facebook id, avatar path, password and email for later requests. A non-empty
     * facebook id here makes authentification choose the facebook login over email login.
     */
    public void setInformationUser(String userName, String facebookId, String userId, String pathAvatar, String psw, String email) {
        this.userName = userName;
        this.facebookId = facebookId;
        this.pathAvatar = pathAvatar;
        this.psw = psw;
        this.email = email;
    }

    /**
     * Changes only name and avatar path; facebook id, email and password keep their earlier
     * values, so a later authentification still takes the earlier login route.
     */
    public void setInformationUser(String userName, String pathAvatar) {
        this.userName = userName;
        this.pathAvatar = pathAvatar;
    }

    /**
     * Changes only the name, which postProfile and postLatLng send as user[name].
     */
    public void setInformationUser(String userName) {
        this.userName = userName;
    }


    /**
     * Chooses the login route from the stored fields and returns null when neither set is filled
     * in, so callers must handle a null response. The params list is passed to the facebook route,
     * which ignores it.
     */
    public synchronized HttpResponse authentification(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        HttpResponse httpResponse = null;
        // Facebook wins whenever the id is non-empty, even if email and password are also set.
        if (facebookId != null && facebookId.length() > 0) {
            httpResponse = loginWithFacebook(params);
        } else if (email != null && psw != null && email.length() > 0 && psw.length() > 0) {
            // Builds the two-element list [email, password] that signUpEmail needs; any other size
            // would make it return null.
            LinkedList<Object> listReg = new LinkedList<Object>();
            listReg.add(email);
            listReg.add(psw);
            httpResponse = signUpEmail(listReg);
        }
        return httpResponse;
    }

    /**
     * Send Post request to server for authentication with facebook information
     *
     * @param params not used
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    private HttpResponse loginWithFacebook(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException, IOException {

        // This request carries no authorization header, as the session token is not yet needed for
        // it.
        HttpPost httppost = new HttpPost(URL_AUTHENTIFICATION);

        httppost.setHeader(ACCEPT, APPLICATION_JSON);
        httppost.setHeader(CONTENT_TYPE, APPLICATION_JSON);
        httppost.setHeader(CONTENT_ENCODING, UTF_8);
        // JSON body with name, facebook_id and avatar. accumulate on a fresh object simply sets
        // each key once.
        JSONObject object = new JSONObject();
        try {
            object.accumulate(NAME, userName);
            object.accumulate(FACEBOOK_ID, facebookId);
            object.accumulate(AVATAR, pathAvatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is encoded as UTF-8 to match the Content-Encoding header set above.
        String json = object.toString();
        StringEntity se = new StringEntity(json, UTF_8);
        httppost.setEntity(se);
        return httpClient.execute(httppost);
    }

    /**
     * Get user information
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getProfile(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Sends a POST, not a GET, to the bare profile URL with a JSON body of the stored name and
        // avatar path; the params list is ignored.
        HttpPost httppost = new HttpPost(API_USER_PROFILE);
        httppost.setHeader(ACCEPT, APPLICATION_JSON);
        httppost.setHeader(CONTENT_TYPE, APPLICATION_JSON);
        httppost.setHeader(HEADER_KEY_AUTH, stringToken);
        httppost.setHeader(CONTENT_ENCODING, UTF_8);
        JSONObject object = new JSONObject();
        try {
            object.accumulate(NAME, userName);
            object.accumulate(AVATAR, pathAvatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = object.toString();
        StringEntity se = new StringEntity(json, UTF_8);
        httppost.setEntity(se);
        return httpClient.execute(httppost);
    }

    /**
     * Post user information to the server
     *
     * @param params params[0](avatar path), optional params[1](latitude), params[2](longitude)
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse postProfile(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The avatar comes from params[0] when that is a path longer than one character. Otherwise
        // DownloadingFiles.getFile resolves it from the stored avatar path and user name. A null
        // params[0] in a non-empty list throws a NullPointerException.
        File fileAvatar = null;
        if (params.size() > 0 && ((String) params.get(0)).length() > 1) {
            fileAvatar = new File((String) params.get(0));
        } else {
            fileAvatar = DownloadingFiles.getFile(pathAvatar, userName);
        }
        // Location is taken from params only when the list has exactly three elements, e.g.
        // ["/a.jpg", 52.5f, 13.4f]. Those elements must be Float, or the casts throw.
        float lat = 0;
        float lng = 0;
        if (params.size() == 3) {
            lat = (Float) params.get(1);
            lng = (Float) params.get(2);
        } else {
            // With one or two elements the stored preference pair is used, index 0 as latitude and
            // index 1 as longitude.
            float[] arrLatLng = AppPreferences.getInstance().getLatitudeLongitude();
            lat = arrLatLng[0];
            lng = arrLatLng[1];
        }

        HttpPost httppost = new HttpPost(API_USER_PROFILE + JSON);
        httppost.setHeader(ACCEPT, APPLICATION_JSON);
        httppost.setHeader(HEADER_KEY_AUTH, stringToken);
        httppost.setHeader(CONTENT_ENCODING, UTF_8);

        // Multipart form in browser-compatible mode with UTF-8, so non-ASCII names survive in the
        // part data.
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.setCharset(Charset.forName(UTF_8));
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        entityBuilder.addPart(USER_NAME, new StringBody(userName, ContentType.APPLICATION_JSON));
        // The avatar part is added only for an existing file; otherwise the profile is sent
        // without a picture.
        if ((fileAvatar != null) && fileAvatar.exists()) {
            entityBuilder.addPart(USER_AVATAR, new FileBody(fileAvatar));
        }
        //add lat lng
        entityBuilder.addTextBody(USER_LAT, String.valueOf(lat));
        // The floats are sent as their String.valueOf text, e.g. 52.5f becomes "52.5".
        entityBuilder.addTextBody(USER_LNG, String.valueOf(lng));

        HttpEntity entity = entityBuilder.build();
        httppost.setEntity(entity);
        HttpResponse httpResponse = httpClient.execute(httppost);
        // Marks the avatar file to be deleted when the VM exits, including a file given directly
        // by path in params[0].
        if (fileAvatar != null) {
            fileAvatar.deleteOnExit();
        }
        return httpResponse;
    }


    /**
     * Post user information to the server
     *
     * @param params params[0](avatar path), params[1](name for the downloaded avatar file),
     *               params[2](description), params[3](username)
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse postAvatar(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException, IOException {
        // Needs at least four elements [avatar path, download name, description, user name]; with
        // fewer, nothing is sent and null is returned.
        HttpResponse httpResponse = null;
        File fileAvatar = null;
        if (params.size() > 3) {
            // With no path, no avatar part is sent. With a path and a name,
            // DownloadingFiles.getFile resolves the file; with a path alone, the path is used as a
            // local file.
            if (params.get(0) != null && ((String) params.get(0)).length() > 0) {
                if (params.get(1) != null && ((String) params.get(1)).length() > 0) {
                    fileAvatar = DownloadingFiles.getFile((String) params.get(0), (String) params.get(1));
                } else {
                    fileAvatar = new File((String) params.get(0));
                }
            }

            HttpPost httppost = new HttpPost(API_USER_PROFILE + JSON);
            httppost.setHeader(ACCEPT, APPLICATION_JSON);
            httppost.setHeader(HEADER_KEY_AUTH, stringToken);
            httppost.setHeader(CONTENT_ENCODING, UTF_8);

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entityBuilder.setCharset(Charset.forName(UTF_8));
            // Name and description come from params[3] and params[2], not from the stored fields,
            // and both must be Strings.
            entityBuilder.addPart(USER_NAME, new StringBody((String) params.get(3), ContentType.APPLICATION_JSON));
            entityBuilder.addPart(DESCRIPTION, new StringBody((String) params.get(2), ContentType.APPLICATION_JSON));
            if ((fileAvatar != null) && fileAvatar.exists()) {
                entityBuilder.addPart(USER_AVATAR, new FileBody(fileAvatar));
            }
            HttpEntity entity = entityBuilder.build();
            httppost.setEntity(entity);
            httpResponse = httpClient.execute(httppost);
            // Same delete-on-exit handling of the avatar file as in postProfile.
            if (fileAvatar != null) {
                fileAvatar.deleteOnExit();
            }
        }
        return httpResponse;
    }

    /**
     * Post user's latitude and longitude to the server
     *
     * @param params - list of params
     *               params:
     *               [0] latitude
     *               [1] longitude
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse postLatLng(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Expects exactly [latitude, longitude]; the elements may be any type, since
        // String.valueOf turns each into the form text.
        HttpResponse httpResponse = null;
        if (params.size() == 2) {
            HttpPost httppost = new HttpPost(API_USER_PROFILE + JSON);
            httppost.setHeader(ACCEPT, APPLICATION_JSON);
            httppost.setHeader(HEADER_KEY_AUTH, stringToken);
            httppost.setHeader(CONTENT_ENCODING, UTF_8);

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setCharset(Charset.forName(UTF_8));
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The stored userName goes along with the location, so setInformationUser must have
            // set it first.
            StringBody userNameBody = new StringBody(userName, ContentType.APPLICATION_JSON);
            entityBuilder.addPart(USER_NAME, userNameBody);
            //add lat lng
            entityBuilder.addTextBody(USER_LAT, String.valueOf(params.get(0)));
            entityBuilder.addTextBody(USER_LNG, String.valueOf(params.get(1)));

            HttpEntity entity = entityBuilder.build();
            httppost.setEntity(entity);
            httpResponse = httpClient.execute(httppost);
        }
        return httpResponse;
    }

    /**
     * Get items by category from server
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getItems(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // With any size other than nine, the bare items URL is requested with no filter. With nine
        // elements the layout is [lat, lng, distance, categories, used, new, -, minPrice,
        // maxPrice].
        String url = API_ITEMS_GET;
        if (params.size() == 9) {
            // Values are concatenated without URL encoding, so they must already be safe in a
            // query string. They are appended directly after API_ITEMS_GET.
            url = API_ITEMS_GET + G_LAT + "=" + params.get(0) + AND + G_LNG
                    + "=" + params.get(1) + AND + G_DISTANCE + "=" + params.get(2);

            // A comma list such as "3,7" adds q[category_id_in][]=3 and q[category_id_in][]=7. An
            // empty string still gives one element and so adds one empty category pair.
            if (params.get(3) != null) {
                String[] all_cat = ((String) params.get(3)).split(COMMA);
                if (all_cat.length > 0) {
                    for (int i = 0; i < all_cat.length; i++) {
                        url += AND + Q_CATEGORY_IN + "=" + all_cat[i];
                    }
                }
            }
            // params[4] and params[5] must be Booleans, since the casts fail on anything else.
            boolean isUsed = (Boolean) params.get(4);
            boolean isNew = (Boolean) params.get(5);
            // The used filter is added only when exactly one of used/new is true, e.g.
            // used=true,new=false gives q[used_true]=true. When both or neither are true, no
            // filter is added and both kinds are returned.
            if (isUsed != isNew) {
                url += AND + Q_USED_TRUE + "=" + params.get(4);
            }
            // For example, with minPrice 5 at params[7] and maxPrice 100 at params[8], this
            // appends &q[price_lt]=100&q[price_gt]=5.
            url = String.format(Q_PRICE_MIN_AND_LESS, url, params.get(8), params.get(7));
            // The offset is always 0, so this filtered request always asks for the first page.
            url += AND + OFFCET + "=" + 0;
        }

        HttpGet httpget = new HttpGet(url);
        httpget.setHeader(ACCEPT, APPLICATION_JSON);
        // The GET carries the form content type with UTF-8 and the session token like the other
        // read calls.
        httpget.setHeader(CONTENT_TYPE, APPLICATION_X_WWW_FORM_ENCODED_CHARSET_UTF_8);
        httpget.setHeader(HEADER_KEY_AUTH, stringToken);
        httpget.setHeader(CONTENT_ENCODING, UTF_8);
        return httpClient.execute(httpget);
    }

    /**
     * Add an item.
     * params: [0] item name, [1] item category id, [2] item used, [3] item price,
     * [4] map of photo index to file path; the photo with index 0 is the main one
     * @param params our input params
     * @return response result
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public HttpResponse addItem(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException, IOException {
        // iterator starts at 0 so that the item name below is read from params[0]; the photo loop
        // later reuses it as the slot number.
        HttpResponse httpResponse = null;
        int iterator = 0;

        // Needs exactly five elements; params[4] must be a HashMap<Integer,String>, or the cast
        // fails when it is used.
        if (params.size() == 5) {

            HashMap<Integer,String> imgPathes = (HashMap<Integer,String>) params.get(4);

            HttpPost httppost = new HttpPost(API_ITEMS + JSON);
            httppost.setHeader(ACCEPT, APPLICATION_JSON);
            httppost.setHeader(HEADER_KEY_AUTH, stringToken);
            httppost.setHeader(CONTENT_ENCODING, UTF_8);

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setCharset(Charset.forName(UTF_8));
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The item name is sent as a JSON-typed string part. Price, used flag and category id
            // follow as plain text parts from params[3], params[2] and params[1].
            StringBody userNameBody = new StringBody(String.valueOf(params.get(iterator)), ContentType.APPLICATION_JSON);
            entityBuilder.addPart(ITEM_NAME, userNameBody);

            //item price
            entityBuilder.addTextBody(ITEM_PRICE, String.valueOf(params.get(3)));
            //item used
            entityBuilder.addTextBody(ITEM_USED, String.valueOf(params.get(2)));
            //item category id
            entityBuilder.addTextBody(ITEM_CATEGORY_ID, String.valueOf(params.get(1)));

            //add photo params
            for (int slot : imgPathes.keySet()) {
                iterator = slot;
                //photo main param
                boolean isMain = false;
                if (iterator == 0){
                    isMain = true;
                }
                // A null path in the map would make the File constructor throw. A path to a
                // missing file just skips that slot, leaving its index out of the form.
                File photoFile = new File(imgPathes.get(iterator));
                if(photoFile.exists()) {
                    entityBuilder.addTextBody(String.format(ITEM_PHOTO_MAIN, iterator), String.valueOf(isMain));
                    entityBuilder.addPart(String.format(ITEM_PHOTO_NOT_MAIN, iterator), new FileBody(photoFile));
                }
            }
            HttpEntity entity = entityBuilder.build();
            httppost.setEntity(entity);
            // Unlike the other calls, this one is not synchronized and sends through the client
            // returned by getHttpClient rather than the httpClient field.
            DefaultHttpClient client = getHttpClient();
            httpResponse = client.execute(httppost);
        }
        return httpResponse;
    }

    /**
     * Delete item
     *
     * @param params : item_id
     * @return respons from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse deleteItem(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Takes one element, the item id, which is formatted into API_ITEM; API_ITEM is also used
        // by getItemDetail and putItemSold.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpDelete httpDelete = new HttpDelete(
                    String.format(API_ITEM, params.get(0)));
            httpDelete.setHeader(ACCEPT, APPLICATION_JSON);
            httpDelete.setHeader(HEADER_KEY_AUTH, stringToken);
            httpDelete.setHeader(CONTENT_ENCODING, UTF_8);

            httpResponse = httpClient.execute(httpDelete);
        }
        return httpResponse;
    }

    /**
     * Get categories list information
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getCategories(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The params list is ignored. The Accept-Language header comes from App's language, which
        // may change the language of the category names returned.
        HttpGet httpget = new HttpGet(API_CATEGORIES_GET);
        httpget.setHeader(ACCEPT, APPLICATION_JSON);
        httpget.setHeader(CONTENT_TYPE, APPLICATION_X_WWW_FORM_ENCODED_CHARSET_UTF_8);
        httpget.setHeader(HEADER_KEY_AUTH, stringToken);
        httpget.setHeader(CONTENT_ENCODING, UTF_8);
        httpget.setHeader(HEADER_KEY_LANGUAGE, App.getInstance().getLanguage());
        return httpClient.execute(httpget);
    }

    /**
     * Get wished list
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getWishList(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The params list is ignored; this is a plain GET with the session token.
        HttpGet httpget = new HttpGet(API_WHISHLIST_GET);
        httpget.setHeader(ACCEPT, APPLICATION_JSON);
        httpget.setHeader(CONTENT_TYPE, APPLICATION_X_WWW_FORM_ENCODED_CHARSET_UTF_8);
        httpget.setHeader(HEADER_KEY_AUTH, stringToken);
        httpget.setHeader(CONTENT_ENCODING, UTF_8);

        // Executing the request and retrieving the response
        return httpClient.execute(httpget);
    }

    /**
     * Set like on item
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse setItemLike(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Takes one element, the item id, and sends it as {"item_id": id}. The JSON value keeps
        // the element's type, so a Long is sent as a number and a String as text.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpPost httppost = new HttpPost(API_SET_LIKE);
            httppost.setHeader(ACCEPT, APPLICATION_JSON);
            httppost.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            httppost.setHeader(HEADER_KEY_AUTH, stringToken);
            httppost.setHeader(CONTENT_ENCODING, UTF_8);

            JSONObject object = new JSONObject();
            try {
                object.accumulate(ITEM_ID, params.get(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = object.toString();
            StringEntity se = new StringEntity(json, UTF_8);
            httppost.setEntity(se);
            httpResponse = httpClient.execute(httppost);
        }
        return httpResponse;
    }

    /**
     * Post android dislike item
     *
     * @param params item_id
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse setItemDislike(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Same body and checks as setItemLike, posted to the dislike endpoint.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpPost httppost = new HttpPost(API_SET_DISLIKE);
            httppost.setHeader(ACCEPT, APPLICATION_JSON);
            httppost.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            httppost.setHeader(HEADER_KEY_AUTH, stringToken);
            httppost.setHeader(CONTENT_ENCODING, UTF_8);

            JSONObject object = new JSONObject();
            try {
                object.accumulate(ITEM_ID, params.get(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = object.toString();
            StringEntity se = new StringEntity(json, UTF_8);
            httppost.setEntity(se);
            httpResponse = httpClient.execute(httppost);
        }
        return httpResponse;
    }

    /**
     * Delete like from wished list
     *
     * @param params params[0]like_id
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse deleteFromWishList(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The one element is the like id, formatted into the delete URL.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpDelete httpDelete = new HttpDelete(String.format(API_DELETE_FROM_WISHLIST, params.get(0)));
            httpDelete.setHeader(ACCEPT, APPLICATION_JSON);
            httpDelete.setHeader(HEADER_KEY_AUTH, stringToken);
            httpDelete.setHeader(CONTENT_ENCODING, UTF_8);
            httpResponse = httpClient.execute(httpDelete);
        }
        return httpResponse;
    }

    /**
     * Get detail info about one item
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getItemDetail(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The one element is the item id; this sends a GET to the same formatted URL that
        // deleteItem sends its DELETE to.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpGet httpGet = new HttpGet(String.format(API_ITEM, params.get(0)));
            httpGet.setHeader(ACCEPT, APPLICATION_JSON);
            httpGet.setHeader(HEADER_KEY_AUTH, stringToken);
            httpGet.setHeader(CONTENT_ENCODING, UTF_8);

            httpResponse = httpClient.execute(httpGet);
        }
        return httpResponse;
    }

    /**
     * Try to get own items to sell
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getSellList(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The list's contents are never read; its size only decides whether the parameters below
        // are set.
        HttpGet httpget = new HttpGet(API_SELL_LIST_GET);
        httpget.setHeader(ACCEPT, APPLICATION_JSON);
        httpget.setHeader(CONTENT_TYPE, APPLICATION_X_WWW_FORM_ENCODED_CHARSET_UTF_8);
        httpget.setHeader(HEADER_KEY_AUTH, stringToken);

        if (params.size() > 0) {
            // Sets each named parameter to null on the request's parameter object, without adding
            // anything to the URL path or query.
            httpget.getParams().setParameter(LATITUDE, null);
            httpget.getParams().setParameter(LONGITUDE, null);
            httpget.getParams().setParameter(DISTANCE, null);
            httpget.getParams().setParameter(CATEGORY_ID, null);
            httpget.getParams().setParameter(PAGE, null);
        }
        return httpClient.execute(httpget);
    }

    /**
     * Get item like users
     *
     * @param params params[0] - item id
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getItemLikes(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The one element is the item id, formatted into the item-likes URL.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpGet httpGet = new HttpGet(
                    String.format(API_ITEM_LIKES_WHERE_ITEM_ID, params.get(0)));
            httpGet.setHeader(ACCEPT, APPLICATION_JSON);
            httpGet.setHeader(HEADER_KEY_AUTH, stringToken);
            httpGet.setHeader(CONTENT_ENCODING, UTF_8);

            httpResponse = httpClient.execute(httpGet);
        }
        return httpResponse;
    }

    /**
     * Set like to post decline
     *
     * @param params params[0]like_id
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse putItemLikeDeclined(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // PUT with no body; the like id formatted into the URL decides which like is declined.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpPut httpPut = new HttpPut(
                    String.format(API_LIKE_DECLINED_WHERE_LIKE_ID, params.get(0)));
            httpPut.setHeader(ACCEPT, APPLICATION_JSON);
            httpPut.setHeader(HEADER_KEY_AUTH, stringToken);
            httpPut.setHeader(CONTENT_ENCODING, UTF_8);
            httpResponse = httpClient.execute(httpPut);
        }
        return httpResponse;
    }

    /**
     * Set like to post confirm
     *
     * @param params params[0]like_id
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse putItemLikeConfirmed(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Same as putItemLikeDeclined but uses the confirm URL.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpPut httpPut = new HttpPut(
                    String.format(API_LIKE_CONFIRMED_WHERE_LIKE_ID, params.get(0)));
            httpPut.setHeader(ACCEPT, APPLICATION_JSON);
            httpPut.setHeader(HEADER_KEY_AUTH, stringToken);
            httpPut.setHeader(CONTENT_ENCODING, UTF_8);
            httpResponse = httpClient.execute(httpPut);
        }
        return httpResponse;
    }

    /**
     * Get messages of a conversation
     *
     * @param params params[0] conversation id
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getConversations(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The one element is the conversation id; postConversations formats the same API_CHAT URL
        // and sends a POST to it.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpGet httpGet = new HttpGet(String.format(API_CHAT, params.get(0)));
            httpGet.setHeader(ACCEPT, APPLICATION_JSON);
            httpGet.setHeader(HEADER_KEY_AUTH, stringToken);
            httpGet.setHeader(CONTENT_ENCODING, UTF_8);
            httpResponse = httpClient.execute(httpGet);
        }
        return httpResponse;
    }

    /**
     * get conversations
     *
     * @param params
     * @return server response
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getAllConversations(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The params list is ignored; this fetches every conversation for the token's user.
        HttpGet httpGet = new HttpGet(API_ALL_MESSAGES);
        httpGet.setHeader(ACCEPT, APPLICATION_JSON);
        httpGet.setHeader(CONTENT_ENCODING, UTF_8);
        httpGet.setHeader(HEADER_KEY_AUTH, stringToken);
        return httpClient.execute(httpGet);
    }

    /**
     * Post message to conversation
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse postConversations(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Expects [conversation id, recipient id, message]. The message is turned into text by
        // String.valueOf, so a non-String element is sent as its text form.
        if (params.size() == 3) {
            HttpPost httpPost = new HttpPost(String.format(API_CHAT, params.get(0)));
            httpPost.setHeader(ACCEPT, APPLICATION_JSON);
            httpPost.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            httpPost.setHeader(CONTENT_ENCODING, UTF_8);
            httpPost.setHeader(HEADER_KEY_AUTH, stringToken);

            // Sending happens inside the try. A JSONException is printed and the method falls
            // through to return null, as it also does for a wrong list size.
            JSONObject object = new JSONObject();
            try {
                object.accumulate(RECIPIENT_ID, params.get(1));
                object.accumulate(BODY, String.valueOf(params.get(2)));
                String json = object.toString();
                StringEntity se = new StringEntity(json, UTF_8);
                httpPost.setEntity(se);
                return httpClient.execute(httpPost);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Post rating
     *
     * @param params index 0, user_id, index 1 like_id, index 2 rate value
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse postRating(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Expects [user id, like id, rate value]; each is sent as the JSON key user_id, like_id or
        // value with its own type.
        HttpResponse httpResponse = null;
        if (params.size() == 3) {
            HttpPost httppost = new HttpPost(API_RATING);
            httppost.setHeader(ACCEPT, APPLICATION_JSON);
            httppost.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            httppost.setHeader(CONTENT_ENCODING, UTF_8);
            httppost.setHeader(HEADER_KEY_AUTH, stringToken);

            // A JSONException here is printed, and the request is still sent with whatever keys
            // were added before it.
            JSONObject object = new JSONObject();
            try {
                object.accumulate(USER_ID, params.get(0));
                object.accumulate(LIKE_ID, params.get(1));
                object.accumulate(VALUE, params.get(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = object.toString();
            StringEntity se = new StringEntity(json, UTF_8);
            httppost.setEntity(se);
            httpResponse = httpClient.execute(httppost);
        }
        return httpResponse;
    }

    /**
     * Post registration id
     *
     * @param params registration id
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse postDevice(LinkedList<Object> params) throws UnsupportedEncodingException,
            ClientProtocolException, IOException {
        // The one element is the push registration token. The URL is formatted with App's Android
        // id, not a value from params, so each device has its own address.
        HttpResponse response = null;
        if (params.size() == 1) {
            String deviceId = App.getInstance().getAndroidId();
            HttpPut httpPut = new HttpPut(String.format(API_DEVICES_NEW, deviceId));
            httpPut.setHeader(ACCEPT, APPLICATION_JSON);
            httpPut.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            httpPut.setHeader(CONTENT_ENCODING, UTF_8);
            httpPut.setHeader(HEADER_KEY_AUTH, stringToken);
            JSONObject object = new JSONObject();
            try {
                // Body is {"platform":"android","token":<params[0]>}, sent as a PUT.
                object.accumulate(PLATFORM, ANDROID);
                object.accumulate(TOKEN, params.get(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = object.toString();
            StringEntity se = new StringEntity(json, UTF_8);
            httpPut.setEntity(se);
            response = httpClient.execute(httpPut);
        }
        return response;
    }

    /**
     * Request list of device from server
     *
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getAllDevices(LinkedList<Object> params) throws UnsupportedEncodingException,
            ClientProtocolException, IOException {
        // The params list is ignored; this lists the devices stored for the token's user.
        HttpGet httpGet = new HttpGet(API_DEVICES);
        httpGet.setHeader(ACCEPT, APPLICATION_JSON);
        httpGet.setHeader(HEADER_KEY_AUTH, stringToken);
        httpGet.setHeader(CONTENT_ENCODING, UTF_8);

        return httpClient.execute(httpGet);
    }

    /**
     * Request item by device id
     *
     * @param params params[0] - device id
     * @return server response
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getDevice(LinkedList<Object> params) throws UnsupportedEncodingException,
            ClientProtocolException, IOException {
        // The one element is a device id formatted into API_DEVICE, the same URL that deleteDevice
        // uses.
        HttpResponse response = null;
        if (params.size() == 1) {
            HttpGet httpGet = new HttpGet(String.format(API_DEVICE, params.get(0)));
            httpGet.setHeader(ACCEPT, APPLICATION_JSON);
            httpGet.setHeader(HEADER_KEY_AUTH, stringToken);
            httpGet.setHeader(CONTENT_ENCODING, UTF_8);

            response = httpClient.execute(httpGet);
        }
        return response;
    }

    /**
     * Delete registration id from server choose by device id
     *
     * @param params params[0] - device id
     * @return server response
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse deleteDevice(LinkedList<Object> params) throws UnsupportedEncodingException,
            ClientProtocolException, IOException {
        // Deletes the device record at the formatted URL. The id comes from params, unlike
        // postDevice, which uses this device's own Android id.
        HttpResponse response = null;
        if (params.size() == 1) {
            HttpDelete httpDelete = new HttpDelete(String.format(API_DEVICE, params.get(0)));
            httpDelete.setHeader(ACCEPT, APPLICATION_JSON);
            httpDelete.setHeader(HEADER_KEY_AUTH, stringToken);
            httpDelete.setHeader(CONTENT_ENCODING, UTF_8);

            response = httpClient.execute(httpDelete);
        }
        return response;
    }

    /**
     * Try to set sell item to sold
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse putItemSold(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Both elements must be Long, or the unboxing casts fail. For example, [42L, 0L] sends
        // {"sold":true} to item 42, while [42L, 7L] also adds "buyer_id":7.
        HttpResponse httpResponse = null;
        if (params.size() == 2) {
            long item_id = (Long) params.get(0);
            long buyer_id = (Long) params.get(1);
            HttpPut httpPut = new HttpPut(String.format(API_ITEM, item_id));
            httpPut.setHeader(ACCEPT, APPLICATION_JSON);
            httpPut.setHeader(HEADER_KEY_AUTH, stringToken);
            httpPut.setHeader(CONTENT_ENCODING, UTF_8);
            httpPut.setHeader(CONTENT_TYPE, APPLICATION_JSON);

            JSONObject object = new JSONObject();
            try {
                object.accumulate(SOLD, true);
                // A buyer id of 0 means no buyer, so the key is left out and only the sold flag is
                // sent.
                if (buyer_id != 0) {
                    object.accumulate(BUYER_ID, buyer_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = object.toString();
            StringEntity se = new StringEntity(json, UTF_8);
            httpPut.setEntity(se);
            httpResponse = httpClient.execute(httpPut);
        }
        return httpResponse;
    }

    /**
     * Create abuse item
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse postAbuses(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Expects [item id, comment]; returns null for other sizes or a JSONException, as
        // postConversations does.
        if (params.size() == 2) {
            HttpPost httpPost = new HttpPost(API_ABUSES);
            httpPost.setHeader(ACCEPT, APPLICATION_JSON);
            httpPost.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            httpPost.setHeader(CONTENT_ENCODING, UTF_8);
            httpPost.setHeader(HEADER_KEY_AUTH, stringToken);
            JSONObject object = new JSONObject();
            try {
                object.accumulate(ITEM_ID, params.get(0));
                object.accumulate(COMMENT, params.get(1));
                String json = object.toString();
                StringEntity se = new StringEntity(json, UTF_8);
                httpPost.setEntity(se);
                return httpClient.execute(httpPost);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Request an items reset
     *
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getItemsReset(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The params list is ignored; a GET with the session token to the reset endpoint.
        HttpGet httpget = new HttpGet(API_ITEMS_RESET);
        httpget.setHeader(ACCEPT, APPLICATION_JSON);
        httpget.setHeader(CONTENT_ENCODING, UTF_8);
        httpget.setHeader(HEADER_KEY_AUTH, stringToken);
        return httpClient.execute(httpget);
    }

    /**
     * Registration with email
     *
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse signIn(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Needs four Strings [name, email, password, password confirmation] and posts them as a
        // multipart form to the sign-up URL. It uses the provider value, not the session token, in
        // the authorization header.
        HttpResponse response = null;
        if (params.size() == 4) {
            HttpPost httpPost = new HttpPost(API_SIGN_UP);
            httpPost.setHeader(ACCEPT, APPLICATION_JSON);
            httpPost.setHeader(HEADER_KEY_AUTH, KEY_AUTH_PROVIDER);
            httpPost.setHeader(CONTENT_ENCODING, UTF_8);
            httpPost.setHeader(HEADER_KEY_LANGUAGE, App.getInstance().getLanguage());

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setCharset(Charset.forName(UTF_8));
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            StringBody userNameBody = new StringBody((String) params.get(0), ContentType.APPLICATION_JSON);
            entityBuilder.addPart(USER_NAME, userNameBody);
            StringBody userEmailBody = new StringBody((String) params.get(1), ContentType.APPLICATION_JSON);
            entityBuilder.addPart(USER_EMAIL, userEmailBody);
            StringBody userPasswordBody = new StringBody((String) params.get(2), ContentType.APPLICATION_JSON);
            entityBuilder.addPart(USER_PASSWORD, userPasswordBody);
            StringBody userConfirmPassword = new StringBody((String) params.get(3), ContentType.APPLICATION_JSON);
            entityBuilder.addPart(USER_COMFIRM_PASSWORD, userConfirmPassword);
            //add lat lng
            entityBuilder.addTextBody(USER_LAT, String.valueOf(0));
            entityBuilder.addTextBody(USER_LNG, String.valueOf(0));

            HttpEntity entity = entityBuilder.build();
            httpPost.setEntity(entity);
            response = httpClient.execute(httpPost);
        }
        return response;
    }

    /**
     * Sign in with email
     *
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse signUpEmail(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Needs [email, password] and posts them to the email login URL; authentification builds
        // this list from the stored fields.
        HttpResponse response = null;
        if (params.size() == 2) {
            HttpPost httpPost = new HttpPost(API_LOGIN_EMAIL);
            httpPost.setHeader(ACCEPT, APPLICATION_JSON);
            httpPost.setHeader(HEADER_KEY_AUTH, KEY_AUTH_PROVIDER);
            httpPost.setHeader(CONTENT_ENCODING, UTF_8);
            httpPost.setHeader(HEADER_KEY_LANGUAGE, App.getInstance().getLanguage());

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setCharset(Charset.forName(UTF_8));
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            StringBody userEmailBody = new StringBody((String) params.get(0), ContentType.APPLICATION_JSON);
            entityBuilder.addPart(USER_EMAIL, userEmailBody);
            StringBody userPasswordBody = new StringBody((String) params.get(1), ContentType.APPLICATION_JSON);
            entityBuilder.addPart(USER_PASSWORD, userPasswordBody);

            HttpEntity entity = entityBuilder.build();
            httpPost.setEntity(entity);
            response = httpClient.execute(httpPost);
        }
        return response;
    }

    /**
     * Restore password by email
     *
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse restoreEmail(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The one element is the email address, sent as user[email] with the provider
        // authorization value.
        HttpResponse response = null;
        if (params.size() == 1) {
            HttpPost httpPost = new HttpPost(
                    API_RESTORE_PASSWORD);
            httpPost.setHeader(ACCEPT, APPLICATION_JSON);
            httpPost.setHeader(HEADER_KEY_AUTH, KEY_AUTH_PROVIDER);
            httpPost.setHeader(CONTENT_ENCODING, UTF_8);
            httpPost.setHeader(HEADER_KEY_LANGUAGE, App.getInstance().getLanguage());

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setCharset(Charset.forName(UTF_8));
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            StringBody userEmailBody = new StringBody((String) params.get(0), ContentType.APPLICATION_JSON);
            entityBuilder.addPart(USER_EMAIL, userEmailBody);

            HttpEntity entity = entityBuilder.build();
            httpPost.setEntity(entity);
            response = httpClient.execute(httpPost);
        }
        return response;
    }

    /**
     * Get versus chat info
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getChat(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The one element is formatted into the chat details URL.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpGet httpGet = new HttpGet(String.format(API_CHAT_DETAILS, params.get(0)));
            httpGet.setHeader(ACCEPT, APPLICATION_JSON);
            httpGet.setHeader(HEADER_KEY_AUTH, stringToken);
            httpGet.setHeader(CONTENT_ENCODING, UTF_8);

            httpResponse = httpClient.execute(httpGet);
        }
        return httpResponse;
    }

    /**
     * Delete all chat messages from server
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse postChatDelete(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Sends a DELETE to the formatted URL and logs the status code; the response is still
        // returned to the caller for its own checks.
        HttpResponse httpResponse = null;
        if (params.size() == 1) {
            HttpDelete httpDelete = new HttpDelete(String.format(API_POST_CHAT_DELETED, params.get(0)));
            httpDelete.setHeader(ACCEPT, APPLICATION_JSON);
            httpDelete.setHeader(HEADER_KEY_AUTH, stringToken);
            httpDelete.setHeader(CONTENT_ENCODING, UTF_8);
            httpResponse = httpClient.execute(httpDelete);
            Log.e("Sam", "postChatDelete " + httpResponse.getStatusLine().getStatusCode());
        }
        return httpResponse;
    }

    /**
     * Get chat bot message
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse getChatBot(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {

        // The params list is ignored; the URL is fixed and only the session token tells the server
        // which user is asking.
        HttpGet httpGet = new HttpGet(
                API_CHAT_BOT_DETAILS);
        httpGet.setHeader(ACCEPT, APPLICATION_JSON);
        httpGet.setHeader(HEADER_KEY_AUTH, stringToken);
        httpGet.setHeader(CONTENT_ENCODING, UTF_8);
        return httpClient.execute(httpGet);
    }

    /**
     * clear user's token
     */
    public synchronized void clearToken() {
        // Instance method with the same effect as cleanStringToken. Because stringToken is static,
        // clearing it here clears it for every instance.
        stringToken = null;
    }

    /**
     * Set user token for authorisation
     * @param _stringToken
     */
    public synchronized void setToken(String _stringToken) {
        // Stores the token with its "Token token=" prefix, e.g. "abc" becomes "Token token=abc",
        // ready to be put in the header as is. A null argument gives "Token token=null".
        stringToken = TOKEN_HEADER + _stringToken;
    }

    /**
     * Create chat abuse item
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse postAbusesChat(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // Expects [conversation id, comment] and sends them under conversation_id and comment;
        // returns null on a wrong size or a JSONException.
        if (params.size() == 2) {
            HttpPost httpPost = new HttpPost(
                    API_POST_ABUSES_CHAT);
            httpPost.setHeader(ACCEPT, APPLICATION_JSON);
            httpPost.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            httpPost.setHeader(CONTENT_ENCODING, UTF_8);
            httpPost.setHeader(HEADER_KEY_AUTH, stringToken);
            JSONObject object = new JSONObject();
            try {
                object.accumulate(CHAT_CONVERSATION_ID, params.get(0));
                object.accumulate(CHAT_COMMENT, params.get(1));
                String json = object.toString();
                StringEntity se = new StringEntity(json, UTF_8);
                httpPost.setEntity(se);
                return httpClient.execute(httpPost);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Create bug report
     *
     * @param params
     * @return response from the server
     * @throws UnsupportedEncodingException
     * @throws ClientProtocolException
     * @throws IOException
     */
    public synchronized HttpResponse postBug(LinkedList<Object> params) throws UnsupportedEncodingException, ClientProtocolException,
            IOException {
        // The one element becomes the comment value of the JSON body; as in the other report
        // calls, null is returned when the size is wrong or the JSON fails.
        if (params.size() == 1) {
            HttpPost httpPost = new HttpPost(
                    API_POST_BUG);
            httpPost.setHeader(ACCEPT, APPLICATION_JSON);
            httpPost.setHeader(CONTENT_TYPE, APPLICATION_JSON);
            httpPost.setHeader(CONTENT_ENCODING, UTF_8);
            httpPost.setHeader(HEADER_KEY_AUTH, stringToken);
            JSONObject object = new JSONObject();
            try {
                object.accumulate(BUG_COMMENT, params.get(0));

                String json = object.toString();
                StringEntity se = new StringEntity(json, UTF_8);
                httpPost.setEntity(se);
                return httpClient.execute(httpPost);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
