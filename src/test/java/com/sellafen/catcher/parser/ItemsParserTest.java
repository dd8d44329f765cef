/*
 * Feeds ItemsParser JSON built from one item template, either as a list of two items or as a
 * single object. It then checks the lists the parser collects and the Photos rows written through
 * the app's content provider.
 */
package com.sellafen.catcher.parser;

import android.database.Cursor;

import com.sellafen.catcher.App;
import com.sellafen.catcher.AppTest;
import com.sellafen.catcher.sql.CatcherContentProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Items as the server lists them or sends one alone, with their seller, like and photos (the
 * host's app database is let go after each test as in the app's own tests).
 */
public class ItemsParserTest extends AppTest {

    /**
     * One ISO-8601 UTC timestamp with milliseconds, used for every date field in the test JSON.
     */
    private static final String DATE = "\"2026-01-02T03:04:05.000Z\"";

    /**
     * The photo id is 100 plus the item id, so item 8 gets photo 108, and a null like leaves the
     * like key out entirely.
     */
    private static String item(int id, String like) {
        return "{\"id\":" + id + ",\"name\":\"Lamp\",\"price\":25,\"used\":true,\"category_id\":1,"
                + "\"created_at\":" + DATE + ",\"updated_at\":" + DATE + ",\"like_id\":0,"
                + "\"seller\":{\"id\":3,\"name\":\"Sam\",\"last_sign_in_at\":" + DATE + ",\"last_active_at\":" + DATE + "},"
                + (like == null ? "" : "\"like\":" + like + ",")
                + "\"photos\":[{\"id\":" + (100 + id) + ",\"main\":true,\"image_url\":\"/p.png\",\"thumb_url\":\"/p.png\","
                + "\"created_at\":" + DATE + ",\"updated_at\":" + DATE + "}]}";
    }

    @Test
    public void anItemWithoutALikeTakesNoneOfTheItemBefore() throws Exception {
        // A like whose conversation carries a last message, which should end up in
        // getMessagesList.
        String like = "{\"id\":9,\"created_at\":" + DATE + ",\"updated_at\":" + DATE + ",\"conversation\":{\"id\":4,"
                + "\"last_message\":{\"id\":5,\"receiver_id\":3,\"sender_id\":7,\"conversation_id\":4,\"is_read\":false,"
                + "\"body\":\"Hi\",\"created_at\":" + DATE + ",\"updated_at\":" + DATE + "}}}";
        ItemsParser parser = new ItemsParser(false);
        parser.setParam(null, -1);
        assertEquals(200, parser.parserJSONArray(new JSONArray("[" + item(1, like) + "," + item(2, null) + "]")));
        assertEquals(2, parser.getItems().size());
        // One liked entry rather than two shows that item 2 did not carry over item 1's like.
        assertEquals(1, parser.getItemLiked().size());
        assertEquals(1, parser.getItemLiked().get(0).getItemId());
        assertEquals(1, parser.getMessagesList().size());
    }

    @Test
    public void aSingleItemWritesItsPhotos() throws Exception {
        assertEquals(200, new ItemsParser(false).parserJSON(new JSONObject(item(8, null))));
        // Rows for item 8 are read back through the provider to show that parsing one item stored
        // its single photo.
        Cursor photos = App.getInstance().getContentResolver().query(CatcherContentProvider.getUrl("Photos"),
                null, "itemId=8", null, null);
        assertEquals(1, photos.getCount());
        photos.close();
    }
}
