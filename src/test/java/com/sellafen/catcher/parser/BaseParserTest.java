/*
 * Checks the status codes that parserJSON and parserJSONArray return for success and error
 * answers, using an AuthentificateParser for objects and an ItemLikesParser for a list. It also
 * checks that parserJSONForErrorMessage gives back the error text for each error status.
 */
package com.sellafen.catcher.parser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.sellafen.catcher.parser.BaseParser.ERROR_JSON;
import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE;
import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE_ARRAY;
import static org.junit.Assert.assertEquals;

/**
 * The status rules every answer of the server goes through.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseParserTest {

    /**
     * JUnit makes a new test object for each test method, so each method starts with a fresh
     * parser, while one method reuses it across several answers.
     */
    private final AuthentificateParser parser = new AuthentificateParser();

    @Test
    public void aProfileWithATokenIsASuccess() throws Exception {
        // A profile with api_token gives 200, and the token and id can then be read from the
        // parser.
        assertEquals(200, parser.parserJSON(new JSONObject("{\"id\":7,\"api_token\":\"t\",\"name\":\"Ann\"}")));
        assertEquals("t", parser.getApiToken());
        assertEquals(7, parser.getCurrentUserId());
    }

    @Test
    public void anErrorAnswerGivesItsStatusAndMessage() throws Exception {
        JSONObject error = new JSONObject("{\"error\":\"Invalid email or password.\"}");
        assertEquals(ERROR_MESSAGE, parser.parserJSON(error));
        assertEquals("Invalid email or password.", parser.parserJSONForErrorMessage(error, ERROR_MESSAGE));

        JSONObject errors = new JSONObject("{\"errors\":[\"Email has already been taken\",\"Name is short\"]}");
        assertEquals(ERROR_MESSAGE_ARRAY, parser.parserJSON(errors));
        // Each message in the array is followed by a colon, so two messages end with a trailing
        // one.
        assertEquals("Email has already been taken:Name is short:", parser.parserJSONForErrorMessage(errors, ERROR_MESSAGE_ARRAY));

        // A bare status field comes back as the result itself.
        assertEquals(403, parser.parserJSON(new JSONObject("{\"status\":403}")));
        assertEquals(ERROR_JSON, parser.parserJSON(new JSONObject("{}")));
        // An empty object and a null both give ERROR_JSON rather than throwing.
        assertEquals(ERROR_JSON, parser.parserJSON(null));

        // a list whose first element is no object can't be read either
        assertEquals(ERROR_JSON, new ItemLikesParser().parserJSONArray(new JSONArray("[7]")));
    }
}
