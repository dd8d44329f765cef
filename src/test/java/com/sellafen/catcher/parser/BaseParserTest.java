package com.sellafen.catcher.parser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The status rules every answer of the server goes through.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseParserTest {

    private final AuthentificateParser parser = new AuthentificateParser();

    @Test
    public void aProfileWithATokenIsASuccess() throws Exception {
        assertEquals(200, parser.parserJSON(new JSONObject("{\"id\":7,\"api_token\":\"t\",\"name\":\"Ann\"}")));
        assertEquals("t", parser.getApiToken());
        assertEquals(7, parser.getCurrentUserId());
    }

    @Test
    public void anErrorAnswerGivesItsStatusAndMessage() throws Exception {
        JSONObject error = new JSONObject("{\"error\":\"Invalid email or password.\"}");
        assertEquals(800, parser.parserJSON(error));
        assertEquals("Invalid email or password.", parser.parserJSONForErrorMessage(error, 800));

        JSONObject errors = new JSONObject("{\"errors\":[\"Email has already been taken\",\"Name is short\"]}");
        assertEquals(801, parser.parserJSON(errors));
        assertEquals("Email has already been taken:Name is short:", parser.parserJSONForErrorMessage(errors, 801));

        assertEquals(403, parser.parserJSON(new JSONObject("{\"status\":403}")));
        assertEquals(1000, parser.parserJSON(new JSONObject("{}")));
        assertEquals(1000, parser.parserJSON(null));

        // a list whose first element is no object can't be read either
        assertEquals(1000, new ItemLikesParser().parserJSONArray(new JSONArray("[7]")));
    }
}
