/*
 * A subclass calls startApi inside a test, then drives screens whose Volley requests go to an
 * ApiServer on loopback. savedUser reads back what that server wrote. After each test, stopApi
 * shuts the server, drops the base-URL property and deletes the temporary data file.
 */
package com.zalbezo;

import android.widget.TextView;

import apiserver.ApiServer;

import com.zalbezo.utils.AppSingleton;

import org.json.JSONObject;
import org.junit.After;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Tests of jobs that call the REST servers: each starts the replacement on a free loopback port
 * with its own data and points the app's request queue at it.
 */
public abstract class ApiTestCase extends AppTestCase {
    protected File data;
    private ApiServer api;

    /** Starts the replacement; data is the JSON of the data file, with ' for ". */
    protected void startApi(String json) throws Exception {
        data = File.createTempFile("api", ".json");
        Files.write(data.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // Port 0 together with getPort afterwards gives the port that the base URL must name.
        api = new ApiServer(0, data);
        // The request queue reads this system property for its base URL, so it must be set before
        // any screen sends a request.
        System.setProperty(AppSingleton.BASE_URL_PROPERTY, "http://127.0.0.1:" + api.getPort());
    }

    @After
    public void stopApi() {
        // Tests that never called startApi leave api null, so nothing is stopped or cleared for
        // them.
        if (api != null) {
            api.stop();
            System.clearProperty(AppSingleton.BASE_URL_PROPERTY);
            data.delete();
        }
    }

    /** The user as the server keeps it in its data file. */
    protected JSONObject savedUser(int index) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("users").getJSONObject(index);
    }

    /** The message of the latest alert, or "" when the latest dialog is another kind. */
    protected static String alertText() {
        return dialogText(cn.pedant.SweetAlert.R.id.content_text);
    }

    protected static void waitForText(final TextView view, final String text) {
        waitFor(text, () -> text.equals(view.getText().toString()));
    }
}
