/*
 * Drives the analytics SDK through NorbeTroData and NorbetroKeyData against a LocalServer,
 * checking which reports are sent, what they contain and which are held back. Before each test the
 * five report URLs are pointed at the server, stored user info is cleared, and the SDK is
 * initialised, which must send a start report first. Hits are recorded in order, so asserting on
 * server.next() also proves that calls made before it sent nothing. The last test lowers a private
 * static retry interval by reflection and sets it back in finally, since the value would otherwise
 * carry into later tests.
 */
package com.norbetro.analysis.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorrolin.fantasy.game.LocalServer;
import com.dorrolin.fantasy.game.NorbeTroData;
import com.norbetro.analysis.config.SdkConfig;
import com.norbetro.analysis.config.api.url.ProductionUrls;
import com.norbetro.analysis.util.LocalDatabase;
import com.norbetro.analysis.util.UploadRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NorbetroKeyDataTest {
    private LocalServer server;
    private Application app;

    @Before
    public void startSdk() throws Exception {
        server = new LocalServer();
        for (String name : new String[] {"start", "login", "reg", "cost", "mission"}) {
            // Each public static ProductionUrls field named <name>Url is replaced by reflection
            // with the matching local URL.
            ProductionUrls.class.getField(name + "Url").set(null, server.url("/" + name));
            // /reg is left unanswered, so it gets a 404 until a test queues an answer for it.
            if (!name.equals("reg")) {
                server.answer("/" + name, 200, "{\"result\":1}");
            }
        }
        // User info is static SDK state, so it is cleared to keep an account from an earlier test
        // out of this one.
        SdkConfig.clearUserInfo();
        app = RuntimeEnvironment.getApplication();
        NorbeTroData.NorbeTroInitSDk(app, 7, "key", 0);
        LocalServer.Hit start = server.next();
        assertEquals("/start", start.path);
        assertEquals("POST", start.method);
        JSONObject body = new JSONObject(start.body);
        // The start report and NorbeTroGetChannel must agree on the channel 10002055.
        assertEquals("10002055", body.getString("channel"));
        assertEquals("7", body.getString("appId"));
        assertEquals(app.getPackageName(), body.getString("packageName"));
        assertEquals("10002055", NorbeTroData.NorbeTroGetChannel());
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Builds the role map the SDK reads; the level is a string so that a caller can pass a
     * non-number such as x.
     */
    private static Map<String, String> role(String level) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", "u1");
        map.put("roleID", "r1");
        map.put("roleName", "Hero");
        map.put("roleLevel", level);
        map.put("vipLevel", "2");
        map.put("vipExp", "30");
        map.put("zoneID", "s9");
        map.put("firstCurrency", "100");
        map.put("fightpower", "5000");
        return map;
    }

    @Test
    public void userInfoAndTheMatchingReports() throws Exception {
        // logout before any user info sends nothing; a bad number stores nothing
        NorbeTroData.NorbeTroUpdateUserInfo(app, "onlogout", new HashMap<String, String>());
        NorbeTroData.NorbeTroUpdateUserInfo(app, "upgradeLevel", role("x"));
        assertNull(SdkConfig.getInstance().getAccountId());

        NorbeTroData.NorbeTroUpdateUserInfo(app, "loginGame", role("12"));
        assertEquals("u1", SdkConfig.getInstance().getAccountId());
        // This is the first hit since start, which also shows that the earlier logout and the
        // rejected upgrade sent nothing.
        JSONObject login = new JSONObject(server.next().body);
        assertEquals("Hero", login.getString("roleName"));
        assertEquals("12", login.getString("roleLevel"));
        assertEquals("1", login.getString("loginStatus"));

        // /reg gets its answer only now, right before the role is created.
        server.answer("/reg", 200, "{\"result\":1}");
        NorbeTroData.NorbeTroUpdateUserInfo(app, "createRole", role("12"));
        assertEquals("/reg", server.next().path);

        NorbeTroData.NorbeTroUpdateUserInfo(app, "onlogout", new HashMap<String, String>());
        LocalServer.Hit logout = server.next();
        assertEquals("/login", logout.path);
        assertEquals("2", new JSONObject(logout.body).getString("loginStatus"));
        // The logout report still carries the account u1, although the stored account is already
        // cleared.
        assertEquals("u1", new JSONObject(logout.body).getString("accountId"));
        assertNull(SdkConfig.getInstance().getAccountId());

        // the host's own channel is the one checked, kept and reported
        NorbetroKeyData.InitSDK(app, 7, "key", "6000");
        assertEquals("6000", new JSONObject(server.next().body).getString("channel"));
    }

    @Test
    public void costAndMissionChecksComeBeforeTheReport() throws Exception {
        NorbetroKeyData.updateUserInfo("u1", "r1", "Hero", 3, 0, 0, "s9", 0, 0);
        // Each of the seven calls up to the valid cost report must send nothing, because the first
        // hit read below has to be that report.
        NorbetroKeyData.costracking(app, "buy", "", 1, 0);
        NorbetroKeyData.costracking(app, "buy", "gems", -1, 0);
        NorbetroKeyData.costracking(app, "buy", "gems", 1, 2);
        NorbetroKeyData.missionInfo(app, "m1", "Main", 1, 0, 5);
        NorbetroKeyData.missionInfo(app, "m1", "Side1", 1, 0, 5);
        NorbetroKeyData.missionInfo(app, "m1", "Main1", 3, 0, 5);
        NorbetroKeyData.missionInfo(app, "m1", "Main1", 1, 0, -2);
        NorbetroKeyData.costracking(app, "buy", "gems", 4, 1);
        JSONObject cost = new JSONObject(server.next().body);
        assertEquals("4", cost.getString("itemNumber"));
        assertEquals("1", cost.getString("changeType"));
        NorbetroKeyData.missionInfo(app, "m1", "Main1", 2, 3, -1);
        LocalServer.Hit mission = server.next();
        assertEquals("/mission", mission.path);
        // The mission report keeps the time of -1 exactly as given.
        assertEquals("-1", new JSONObject(mission.body).getString("missCostTime"));

        // without an account the role reports are held back
        SdkConfig.clearUserInfo();
        NorbetroKeyData.missionInfo(app, "m2", "Main2", 1, 0, 5);
        NorbetroKeyData.userLoginEvent(app);
        // The login report is the next hit, so the m2 mission call made without an account sent
        // nothing.
        assertEquals("/login", server.next().path);
    }

    @Test
    public void aReportRefusedTwiceIsKeptAndResent() throws Exception {
        // The three answers are served in order to /login requests: a body with result 0, then a
        // 500, then result 1 for every later request.
        server.answer("/login", 200, "{\"result\":0}").answer("/login", 500, "").answer("/login", 200, "{\"result\":1}");
        NorbeTroData.NorbeTroUpdateUserInfo(app, "loginGame", role("1"));
        assertEquals("/login", server.next().path);

        // the logout clears the user at once; the refused report is kept as it was sent
        NorbeTroData.NorbeTroUpdateUserInfo(app, "onlogout", new HashMap<String, String>());
        assertEquals("/login", server.next().path);
        assertEquals("/login", server.next().path);
        // Polls until exactly one report has been stored locally.
        assertTrue(LocalServer.await(() -> kept().size() == 1));
        assertEquals(server.url("/login"), kept().get(0).getUrl());
        assertEquals("u1", new JSONObject(kept().get(0).getBody()).getString("accountId"));

        // sendIntervalMs is private and static, so it is changed by reflection and set back to
        // 300000 in finally to keep later tests from running with 0.
        Field interval = NorbetroKeyData.class.getDeclaredField("sendIntervalMs");
        interval.setAccessible(true);
        interval.set(null, 0);
        try {
            NorbetroKeyData.retryHandler.sendEmptyMessage(11);
            LocalServer.Hit resent = server.next();
            assertEquals("/login", resent.path);
            // The resend gets the lasting result 1 answer, after which the stored row must be
            // gone.
            assertTrue(LocalServer.await(() -> kept().isEmpty()));
        } finally {
            interval.set(null, 300000);
        }
    }

    /**
     * Collects the rows that LocalDatabase.query hands to onRecords before query returns; single
     * records and a null list add nothing, and await calls this afresh each round.
     */
    private static List<UploadRecord> kept() {
        final List<UploadRecord> rows = new ArrayList<UploadRecord>();
        LocalDatabase.query(new LocalDatabase.DataListener() {
            @Override
            public void onRecord(String url, String content, String label) {
            }

            @Override
            public void onRecords(ArrayList<UploadRecord> userDatas) {
                if (userDatas != null) {
                    rows.addAll(userDatas);
                }
            }
        });
        return rows;
    }
}
