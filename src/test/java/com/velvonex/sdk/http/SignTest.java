/*
 * Tests request signing end to end. A statistics Model sent by VelvonexHttpHelper reaches the
 * server with the fields a new Model fills. The same body replayed through plain OkHttp is
 * accepted, while changing, shifting or dropping a part gets "sign error". Page requests through
 * postRequest, to verify and to log, must also be accepted. Both tests call startGame first and
 * read what was accepted from server.events().
 */
package com.velvonex.sdk.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.testing.SdkTest;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignTest extends SdkTest {

    /**
     * A statistics event as the SDK signs and sends it is accepted and carries the parts a new
     * Model fills; the same body is refused once a signed part is changed.
     */
    @Test
    public void signedRequestIsAcceptedAndRefusedAfterAChange() throws Exception {
        startGame();
        Model model = new Model();
        model.getAnalysis_data().setEvent("login");
        model.getAnalysis_data().setDate_ver("1.0");
        // The name mixes markup, quotes, an umlaut and a nanoTime value, so escaping and encoding
        // are exercised and the event can be found again by its name.
        String name = "<Jürgen & \"Ann\"='" + System.nanoTime() + "'>";
        model.getUser().setUser_name(name);
        VelvonexHttpHelper.getInstance().sendStatistics(model);
        waitFor("log received", () -> !withName(name).isEmpty());

        JsonObject sent = withName(name).get(0);
        // The recorded event carries an endpoint key; it is removed so the replay posts only the
        // body fields.
        sent.remove("endpoint");
        assertEquals(CoreConfig.getInstance().getAppId(), sent.getAsJsonObject("game").get("game_id").getAsString());
        assertEquals(CoreConfig.getInstance().getVelvonexChannel(),
                sent.getAsJsonObject("channel_platform").get("channel").getAsString());
        long time = Long.parseLong(sent.getAsJsonObject("time").get("unix_time").getAsString());
        // unix_time is in seconds, so the current millis are divided by 1000; a 60-second margin
        // allows for slow runs.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60);
        assertFalse(sent.getAsJsonObject("time").get("time_zone").getAsString().isEmpty());
        JsonObject device = sent.getAsJsonObject("device");
        assertEquals(DeviceInfo.getInstance().getDeviceUUID(), device.get("device_id").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), device.get("package_name").getAsString());

        // The unchanged body is accepted without any extra header, so everything the check needs
        // is in the body itself.
        assertEquals("success", post("log", sent));
        // Each change starts from a fresh deepCopy, so sent stays as it was received.
        JsonObject changed = sent.deepCopy();
        changed.getAsJsonObject("user").addProperty("user_name", "Ann");
        assertEquals("sign error", post("log", changed));
        changed = sent.deepCopy();
        changed.getAsJsonObject("time").addProperty("unix_time", String.valueOf(time + 1));
        assertEquals("sign error", post("log", changed));
        changed = sent.deepCopy();
        changed.remove("device");
        assertEquals("sign error", post("log", changed));
        // Only accepted bodies are recorded, so the name appears twice: once from the SDK's send
        // and once from the unchanged replay.
        assertEquals(2, withName(name).size());
    }

    /**
     * Page requests (web bridge postRequest): most sign the Model and then add the page's keys;
     * the listed ones (e.g. verify) sign after merging the page's parts. Both are accepted.
     */
    @Test
    public void pageRequestsAreSignedAsTheCodeBuildsThem() throws Exception {
        startGame();
        String email = "page" + System.nanoTime() + "@mail.com";
        // verify is signed after the page's parts are merged, so the email and api_action are
        // covered by the signature.
        JSONObject merged = new JSONObject("{\"user\":{\"email\":\"" + email + "\"},\"verify\":{\"api_action\":\"register\"}}");
        AtomicReference<String> reply = new AtomicReference<>();
        VelvonexHttpHelper.getInstance().postRequest(server.baseUrl() + "verify", new Model(), merged, (code, msg) -> reply.set(msg));
        waitFor("verify reply", () -> reply.get() != null);
        assertEquals("verification code sent", new JSONObject(reply.get()).getString("msg"));

        reply.set(null);
        String page = "vip" + System.nanoTime();
        // log signs the Model first and adds page afterwards; the reply must still be success and
        // the page key must be recorded.
        VelvonexHttpHelper.getInstance().postRequest(server.baseUrl() + "log", new Model(), new JSONObject("{\"page\":\"" + page + "\"}"),
                (code, msg) -> reply.set(msg));
        waitFor("log reply", () -> reply.get() != null);
        assertEquals("success", new JSONObject(reply.get()).getString("msg"));
        assertTrue(server.events().stream().anyMatch(e -> e.has("page") && page.equals(e.get("page").getAsString())));
    }

    /** The statistics bodies the server accepted with this user name. */
    private static List<JsonObject> withName(String name) {
        // Checks that user and user_name exist before reading them, so events without a user block
        // are skipped.
        return server.events().stream().filter(e -> e.has("user") && e.getAsJsonObject("user").has("user_name")
                && name.equals(e.getAsJsonObject("user").get("user_name").getAsString())).collect(Collectors.toList());
    }

    private static String post(String route, JsonObject body) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + route)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // try-with-resources closes the response. The reply's msg field is returned, such as
        // success or sign error.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("msg").getAsString();
        }
    }
}
