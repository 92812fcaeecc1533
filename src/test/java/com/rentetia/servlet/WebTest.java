/*
 * Starts one Jetty on the web app folder for the whole class and drives its pages with an
 * HttpClient whose cookies carry the session between calls. Each test resets the fixture and makes
 * a new client, so it begins signed off. The server runs in the test's JVM, so static settings
 * changed here reach the pages.
 */
package com.rentetia.servlet;

import static com.rentetia.Fixture.*;
import static org.junit.Assert.*;

import com.rentetia.framework.Properties;
import com.rentetia.model.AttributeBase;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The pages over HTTP, as the real web.xml registers them, on a Jetty of the test's own. */
public class WebTest {

    static Server server;
    static String base;
    HttpClient client;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; base is read back from the server and ends in
        // "/", so page names append directly.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        base = server.getURI().toString();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        reset();
        // HttpClient does not follow redirects by default, so each 302 and its Location header
        // stay visible.
        client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    HttpResponse<String> post(String path, String form) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + path))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void signsOnAndGoesBackToTheAskedPage() throws Exception {
        // Without a session the page redirects to SignOn; the asked page and its query string are
        // where a later sign-on returns.
        HttpResponse<String> page = get("AttributeBase?school=" + school1);
        assertEquals(302, page.statusCode());
        assertEquals(base + "SignOn", page.headers().firstValue("Location").get());

        page = post("SignOn", "userId=ann&password=wrong&year=2026");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("User id or password is not right."));
        // An empty password fails just like a wrong one.
        page = post("SignOn", "userId=ann&password=&year=2026");
        assertTrue(page.body().contains("User id or password is not right."));

        page = post("SignOn", "userId=ann&password=secret&year=2026");
        assertEquals(302, page.statusCode());
        assertEquals(base + "AttributeBase?school=" + school1,
            page.headers().firstValue("Location").get());
        page = get("AttributeBase?school=" + school1);
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("Year: 2026"));
        assertTrue(page.body().contains("<h1>Attributes</h1>"));
    }

    @Test
    public void developModeSignsOnWithoutRedirect() throws Exception {
        // The server shares this JVM, so this static reaches the running pages; the finally puts 0
        // back so other tests still see the redirect.
        Properties.develop = user;
        try {
            HttpResponse<String> page = get("AttributeBase");
            assertEquals(200, page.statusCode());
            assertTrue(page.body().contains("Year: " + Properties.year));
        } finally {
            Properties.develop = 0;
        }
    }

    @Test
    public void pageSavesListsAndDeletes() throws Exception {
        post("SignOn", "userId=ann&password=secret&year=2026");
        // The sign-on cookie stays in client, so the following posts run signed on; the school OID
        // is appended to this shared form.
        String row = "action=Save&year=2026&pgm=" + pgm1 + "&staff=2&space=0&student=30&school=";
        HttpResponse<String> page = post("AttributeBase", row + school1);
        assertFalse(page.body().contains("class=\"error\""));
        post("AttributeBase", row + school2);
        assertEquals(2, AttributeBase.loadAllAttributeBases("2026").size());

        // A bad row comes back with its messages and is not saved.
        page = post("AttributeBase", "action=Save&year=2026&school=0&pgm=0&staff=abc");
        assertTrue(page.body().contains("School: School is required."));
        assertTrue(page.body().contains("Pgm: Program not defined on Setup page."));
        assertEquals(2, AttributeBase.loadAllAttributeBases("2026").size());

        page = get("AttributeBase?school=" + school2);
        // Counts rows by occurrences of name="oid"; for example, a body with one occurrence splits
        // into two pieces.
        assertEquals(1, page.body().split("name=\"oid\"").length - 1);
        int oid = AttributeBase.load("2026", school2, pgm1).getOID();
        assertTrue(page.body().contains("name=\"oid\" value=\"" + oid + "\""));

        // With an action present the school filter is off, so the list after the delete is the
        // year's one remaining row.
        page = post("AttributeBase", "action=Delete&oid=" + oid);
        assertNull(AttributeBase.load(oid));
        assertEquals(1, page.body().split("name=\"oid\"").length - 1);
    }
}
