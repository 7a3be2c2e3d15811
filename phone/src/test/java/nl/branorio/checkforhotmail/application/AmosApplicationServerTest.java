package nl.branorio.checkforhotmail.application;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.constant.GmailField;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.ConfigVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.source.MailRepository;
import nl.branorio.checkforhotmail.util.network.ApiUrls;

/**
 * AmosApplication starts with the local-server setting pointed at a MockWebServer on 127.0.0.1;
 * the repositories it builds then send each service's request, as the code builds it, there.
 */
@RunWith(RobolectricTestRunner.class)
public class AmosApplicationServerTest {

    private static MockWebServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Set before any test method runs, so it is in place when the application is started for a
        // test.
        System.setProperty(ApiUrls.LOCAL_SERVER, "http://127.0.0.1:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() throws IOException {
        System.clearProperty(ApiUrls.LOCAL_SERVER);
        // localServer is a static field in ApiUrls, so clearing the property alone would leave
        // later test classes in this JVM sending requests to the stopped server.
        ApiUrls.setLocalServer(null);
        server.shutdown();
    }

    @Test
    public void repositoriesCallEachServiceOnTheLocalServer() throws Exception {
        MailRepository mail = AmosApplication.getRepository(RuntimeEnvironment.getApplication());
        TokenItem outlook = token("outlook-token", AccountType.OUTLOOK);
        TokenItem gmail = token("gmail-token", AccountType.GMAIL);

        server.enqueue(json("{\"value\":[]}"));
        mail.getContactsOnline(outlook, "").toBlocking().first();
        // Host and port are gone from the request line, so only method, path and query are
        // compared.
        assertRequest("GET /api/v2.0/me/contacts?$top=200 HTTP/1.1", "Bearer outlook-token");

        server.enqueue(json("{\"value\":[]}"));
        mail.syncStorage(outlook, "?token=latest").toBlocking().first();
        // The "?token=latest" passed in arrives in the encoded path as delta%3Ftoken=latest, and
        // splitQuery cuts at %3F into path /v1.0/me/drive/root/delta and query token=latest.
        assertRequest("GET /v1.0/me/drive/root/delta?token=latest HTTP/1.1", "Bearer outlook-token");

        server.enqueue(json("{\"messages\":[]}"));
        mail.getMessages(gmail, GmailField.AllMessage.DEFAULT_SYNC_FULL).toBlocking().first();
        assertRequest("GET /gmail/v1/users/me/messages?includeSpamTrash=true&maxResults=100 HTTP/1.1", "Bearer gmail-token");

        server.enqueue(json("{\"version_app\":\"2.0\"}"));
        ConfigVO config = AmosApplication.getInstance().getComponent().getAmosRepository()
                .getConfigApp().toBlocking().first();
        // The config request is checked without an Authorization header; the parsed value then
        // shows that the JSON converter read version_app.
        assertEquals("GET /v2/get-config HTTP/1.1", server.takeRequest().getRequestLine());
        assertEquals("2.0", config.getVersionApp());
    }

    /**
     * A query passed in a path slot keeps its escapes (a next link's %2F is not encoded twice) and
     * becomes the query; a query written in the annotation stays after the path.
     */
    @Test
    public void queryStringsReachTheServerAsWritten() throws Exception {
        MailRepository mail = AmosApplication.getRepository(RuntimeEnvironment.getApplication());
        TokenItem outlook = token("outlook-token", AccountType.OUTLOOK);

        server.enqueue(json("{\"value\":[]}"));
        mail.getFolderMessage(outlook, "AAMkInbox", "?$skiptoken=a%2Fb&$filter=IsRead eq false").toBlocking().first();
        // The slot gives messages%3F$skiptoken=a%2Fb&$filter=IsRead%20eq%20false, and splitting at
        // the first %3F leaves %2F as it was and the space as %20.
        assertRequest("GET /api/v2.0/me/mailfolders/AAMkInbox/messages?$skiptoken=a%2Fb&$filter=IsRead%20eq%20false HTTP/1.1",
                "Bearer outlook-token");

        server.enqueue(json("{\"Id\":\"MSG1\"}"));
        mail.getMessage(outlook, "MSG1").toBlocking().first();
        // This query comes from the annotation, leading & included, with spaces sent as %20 and
        // quotes as %27.
        assertRequest("GET /api/v2.0/me/messages/MSG1?&$expand=Microsoft.OutlookServices.EventMessage/Event,"
                        + "Attachments($select=Id,Name,ContentType,IsInline,Size),"
                        + "SingleValueExtendedProperties($filter=PropertyId%20eq%20%27Integer%200x1090%27) HTTP/1.1",
                "Bearer outlook-token");
    }

    private static TokenItem token(String accessToken, AccountType type) {
        // Gson fills TokenVO with only the token type and access token that the Authorization
        // checks need.
        TokenVO vo = new Gson().fromJson("{\"token_type\":\"Bearer\",\"access_token\":\"" + accessToken + "\"}", TokenVO.class);
        return new TokenItem(vo, type, "user@example.com");
    }

    private static MockResponse json(String body) {
        // These bodies are not empty, so the null-on-empty converter hands them on to the next
        // converter.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private static void assertRequest(String requestLine, String authorization) throws InterruptedException {
        // takeRequest blocks until the server has recorded a request. The call has already
        // finished, so it returns the request that call sent.
        RecordedRequest request = server.takeRequest();
        assertEquals(requestLine, request.getRequestLine());
        assertEquals(authorization, request.getHeader("Authorization"));
    }
}
