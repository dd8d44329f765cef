/*
 * Acts against the server's HTTP API through Apache HttpClient, independently of the app's own
 * networking. Each instance holds its own client and the api_token it signs requests with. The
 * sign-up constructor posts a multipart form and keeps the returned id and api_token, while app()
 * reuses the token held by ServerConnect. Form requests go through send and JSON requests through
 * call; both end in execute, which adds the authorization header and parses the reply body as one
 * JSON object. get returns the raw body text instead.
 */
package com.sellafen.catcher;

import com.sellafen.catcher.api.ServerConnect;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.User;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;

/**
 * Another user of the stand-in server, on another phone: signs up, stands at a place, puts items
 * up for sale with a photo, likes items and writes messages over the server's HTTP API. app()
 * gives the app's own signed-in user the same way.
 */
class OtherUser {

    /**
     * The same file is uploaded as every item's photo, and can also be passed to avatar.
     */
    static final File PHOTO = new File("stubs/facebook/albums/Holidays/1001.png");
    /**
     * One client per user; every request an instance makes goes through it.
     */
    private final DefaultHttpClient http = new DefaultHttpClient();
    final long id;
    final String name;
    /**
     * Sent as "Token token=" followed by this value. While it is null, execute adds no
     * authorization header.
     */
    private final String token;

    private OtherUser(long id, String name, String token) {
        this.id = id;
        this.name = name;
        this.token = token;
    }

    /** The app's own signed-in user, with the token the app holds. */
    static OtherUser app() {
        User me = DataHolder.getInstance().getCurrentUser();
        // getStringToken holds the whole header value. Cutting off the "Token token=" prefix
        // leaves the bare token, which execute puts back in front.
        return new OtherUser(me.getUserId(), me.getUserName(), ServerConnect.getStringToken().substring("Token token=".length()));
    }

    OtherUser(String name, double lat, double lng) throws Exception {
        this.name = name;
        // The token field is still unassigned (null) during this call, so the sign-up request goes
        // out without an authorization header.
        JSONObject user = send(new HttpPost(AppTest.root() + "/api/v3/users.json"), MultipartEntityBuilder.create()
                .addTextBody("user[name]", name).addTextBody("user[email]", AppTest.newEmail())
                .addTextBody("user[password]", "secret1").addTextBody("user[password_confirmation]", "secret1")
                .addTextBody("user[lat]", String.valueOf(lat)).addTextBody("user[lng]", String.valueOf(lng)));
        // id and api_token are read from the JSON body of the sign-up reply.
        id = user.getLong("id");
        token = user.getString("api_token");
    }

    /** Puts up an item with one photo, as approved by the staff; gives its id. */
    long sell(String itemName, int price, boolean used, int category) throws Exception {
        // The single photo is sent as photo attribute set 0 and marked as the main one.
        JSONObject item = send(new HttpPost(AppTest.root() + "/api/v3/items.json"), MultipartEntityBuilder.create()
                .addTextBody("item[name]", itemName).addTextBody("item[price]", String.valueOf(price))
                .addTextBody("item[used]", String.valueOf(used)).addTextBody("item[category_id]", String.valueOf(category))
                .addTextBody("item[photos_attributes][0][main]", "true")
                .addBinaryBody("item[photos_attributes][0][image]", PHOTO));
        // Each new item is approved through AppTest.admin before its id is returned. The id is
        // read from the same creation reply both times.
        AppTest.admin("items/" + item.getLong("id") + "/approve");
        return item.getLong("id");
    }

    void avatar(File photo) throws Exception {
        send(new HttpPost(AppTest.root() + "/api/v3/profile.json"), MultipartEntityBuilder.create()
                .addBinaryBody("user[avatar]", photo));
    }

    JSONObject call(HttpEntityEnclosingRequestBase request, String json) throws Exception {
        // Used for both POST and PUT requests with a JSON body encoded as UTF-8.
        request.setEntity(new StringEntity(json, "UTF-8"));
        request.setHeader("Content-Type", "application/json");
        return execute(request);
    }

    JSONObject like(long itemId) throws Exception {
        return call(new HttpPost(AppTest.root() + "/api/v3/likes"), "{\"item_id\":" + itemId + "}");
    }

    JSONObject confirm(long likeId) throws Exception {
        return call(new HttpPut(AppTest.root() + "/api/v3/likes/" + likeId + "/confirm"), "{}");
    }

    JSONObject write(long conversationId, long recipientId, String body) throws Exception {
        // The conversation id goes into the path, and the recipient and text are concatenated into
        // the JSON with body placed verbatim between quotes.
        return call(new HttpPost(AppTest.root() + "/api/v3/conversations/" + conversationId + "/messages"),
                "{\"recipient_id\":" + recipientId + ",\"body\":\"" + body + "\"}");
    }

    String get(String path) throws Exception {
        HttpGet request = new HttpGet(AppTest.root() + "/api/v3/" + path);
        // get sets the header itself and skips execute. It therefore returns the body as text
        // without parsing, which lets callers search for fragments such as "\"declined\":true".
        request.setHeader("authorization", "Token token=" + token);
        return EntityUtils.toString(http.execute(request).getEntity());
    }

    private JSONObject send(HttpPost request, MultipartEntityBuilder form) throws Exception {
        request.setEntity(form.build());
        return execute(request);
    }

    private JSONObject execute(HttpEntityEnclosingRequestBase request) throws Exception {
        if (token != null) {
            request.setHeader("authorization", "Token token=" + token);
        }
        HttpResponse response = http.execute(request);
        // Every reply body is parsed as one JSON object, whatever the HTTP status. A body that is
        // not a JSON object makes the constructor throw.
        return new JSONObject(EntityUtils.toString(response.getEntity()));
    }
}
