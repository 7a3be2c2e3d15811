package nl.branorio.checkforhotmail.util.network;

import android.text.TextUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import nl.branorio.checkforhotmail.data.api.AmosApiService;
import nl.branorio.checkforhotmail.data.api.GmailApiService;
import nl.branorio.checkforhotmail.data.api.GmailAuthService;
import nl.branorio.checkforhotmail.data.api.OneDriveApiService;
import nl.branorio.checkforhotmail.data.api.OutlookApiService;
import nl.branorio.checkforhotmail.data.api.OutlookAuthService;
import nl.branorio.checkforhotmail.utils.constants.Constant;

/**
 * The network module. Holds the six base URLs that AmosApplication.initComponent passes, builds the
 * one OkHttpClient that every service shares, and provides one Retrofit service per base URL.
 * Provider methods are read through the ApiUrls_Provide*Factory classes.
 */
public class ApiUrls {
    /**
     * System property naming a server on this machine, e.g. "http://127.0.0.1:8080/". When it is
     * set, every request the app makes goes to that scheme, host and port instead, keeping its own
     * path, query and headers. When it is not set, the code's own URLs stay.
     */
    public static final String LOCAL_SERVER = "amos.local.server";

    private static volatile HttpUrl localServer;

    private final String amosApiUrl;
    private final String outlookAuthUrl;
    private final String outlookApiUrl;
    private final String oneDriveApiUrl;
    private final String gmailAuthUrl;
    private final String gmailApiUrl;

    public ApiUrls(String amosApiUrl, String outlookAuthUrl, String outlookApiUrl,
                   String oneDriveApiUrl, String gmailAuthUrl, String gmailApiUrl) {
        this.amosApiUrl = amosApiUrl;
        this.outlookAuthUrl = outlookAuthUrl;
        this.outlookApiUrl = outlookApiUrl;
        this.oneDriveApiUrl = oneDriveApiUrl;
        this.gmailAuthUrl = gmailAuthUrl;
        this.gmailApiUrl = gmailApiUrl;
    }

    /**
     * Turns the local server on (a URL) or off (null or empty). A value that is not an http(s)
     * URL throws, so a mistyped setting never falls back to the real hosts.
     */
    public static void setLocalServer(String url) {
        if (TextUtils.isEmpty(url)) {
            localServer = null;
            return;
        }
        HttpUrl server = HttpUrl.parse(url);
        if (server == null) {
            throw new IllegalArgumentException(LOCAL_SERVER + " is not an http(s) URL: " + url);
        }
        localServer = server;
    }

    /**
     * The address to use for url: url itself, or the same path and query on the local server
     * when one is set. For callers that do not go through the shared client (Ion, AppAuth).
     */
    public static String rewrite(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? url : rewrite(parsed).toString();
    }

    static HttpUrl rewrite(HttpUrl url) {
        HttpUrl server = localServer;
        if (server == null) {
            return url;
        }
        return url.newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build();
    }

    /**
     * Retrofit 2.3 percent-encodes '?' even in an encoded @Path, so a query string that a caller
     * passes in a {property} slot arrives in the path as "%3F". The first one is where the
     * caller's query starts; a query the annotation itself holds follows it.
     */
    static HttpUrl splitQuery(HttpUrl url) {
        String path = url.encodedPath();
        int mark = path.indexOf("%3F");
        if (mark < 0) {
            return url;
        }
        String query = path.substring(mark + 3);
        if (url.encodedQuery() != null) {
            query = query + "&" + url.encodedQuery();
        }
        return url.newBuilder()
                .encodedPath(path.substring(0, mark))
                .encodedQuery(query)
                .build();
    }

    private static Response interceptRequest(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = rewrite(splitQuery(request.url()));
        return chain.proceed(url.equals(request.url()) ? request : request.newBuilder().url(url).build());
    }

    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(Constant.getTimeoutConnect(), TimeUnit.SECONDS)
                .readTimeout(Constant.getTimeoutRead(), TimeUnit.SECONDS)
                .writeTimeout(Constant.getTimeoutWrite(), TimeUnit.SECONDS)
                .addInterceptor(ApiUrls::interceptRequest)
                .build();
    }

    AmosApiService provideAmosApiService(OkHttpClient client) {
        return create(client, amosApiUrl, AmosApiService.class);
    }

    OutlookAuthService provideOutlookAuthService(OkHttpClient client) {
        return create(client, outlookAuthUrl, OutlookAuthService.class);
    }

    OutlookApiService provideOutlookApiService(OkHttpClient client) {
        return create(client, outlookApiUrl, OutlookApiService.class);
    }

    OneDriveApiService provideOneDriveApiService(OkHttpClient client) {
        return create(client, oneDriveApiUrl, OneDriveApiService.class);
    }

    GmailAuthService provideGmailAuthService(OkHttpClient client) {
        return create(client, gmailAuthUrl, GmailAuthService.class);
    }

    GmailApiService provideGmailApiService(OkHttpClient client) {
        return create(client, gmailApiUrl, GmailApiService.class);
    }

    /**
     * Converters in order: an empty body is null (the Gmail resumable start answers 200 with no
     * body), a String is sent and read as it is (the Gmail batch), everything else is JSON.
     */
    private static <T> T create(OkHttpClient client, String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    private static final class NullOnEmptyConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            final Converter<ResponseBody, ?> delegate =
                    retrofit.nextResponseBodyConverter(this, type, annotations);
            return body -> body.contentLength() == 0 ? null : delegate.convert(body);
        }
    }
}
