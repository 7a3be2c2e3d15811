/*
 * Writes mail request bodies to files and sends those files with OkHttp. A caller takes a path
 * from createTempFile and writes JSON with Gson, or an RFC 2822 mail with writeMime. It then
 * passes the file to uploadFile. uploadFile picks the content type from the file's first byte,
 * sends it with the given token, parses the answer and deletes the file, whether or not the call
 * succeeded. All calls share one Gson and one OkHttpClient, created on first use.
 */
package nl.branorio.checkforhotmail.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import nl.branorio.checkforhotmail.data.model.vo.ComposingBodyVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageAttachmentVO;
import nl.branorio.checkforhotmail.data.model.vo.RecipientVO;
import nl.branorio.checkforhotmail.util.network.ApiUrls;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;

/**
 * Large mail requests go through a temp file: the body is written to it (JSON for Outlook, MIME
 * for Gmail) and the file is then streamed to the server, and deleted.
 */
public class MailRequestUtils {

    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType RFC822 = MediaType.parse("message/rfc822");
    /**
     * Set only inside the synchronized getClient, which creates it on the first upload; every
     * later upload reuses it.
     */
    private static OkHttpClient client;

    private MailRequestUtils() {
    }

    /**
     * Returns a path only and creates no file. The random UUID keeps requests that run at the same
     * time from writing to the same file.
     */
    public static File createTempFile(Context app) {
        return new File(app.getCacheDir(), "request_" + UUID.randomUUID() + ".tmp");
    }

    public static void writeComposingBody(ComposingBodyVO body, OutputStream out) throws IOException {
        // The serialized body starts with '{', and that first byte is what makes uploadFile send
        // it as JSON.
        write(GSON.toJson(body), out);
    }

    public static void writeMessage(ComposingBodyVO.Message message, OutputStream out) throws IOException {
        write(GSON.toJson(message), out);
    }

    public static void writeAttachment(OutputStream out, MessageAttachmentVO attachment) throws IOException {
        write(GSON.toJson(attachment), out);
    }

    /**
     * Flushes but does not close; the stream stays owned by the caller.
     */
    private static void write(String text, OutputStream out) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The message as an RFC 2822 mail, multipart when it has attachments. */
    static void writeMime(ComposingBodyVO.Message message, OutputStream out) throws IOException {
        // Each header ends in CRLF. The blank line after Content-Transfer-Encoding separates the
        // headers from the base64 body.
        StringBuilder mime = new StringBuilder();
        if (message.from != null) {
            // Wrapping the single sender in a list lets it use the same quoting and encoding as
            // the recipient headers.
            mime.append("From: ").append(addresses(java.util.Collections.singletonList(message.from))).append("\r\n");
        }
        appendRecipients(mime, "To", message.to);
        appendRecipients(mime, "Cc", message.cc);
        appendRecipients(mime, "Bcc", message.bcc);
        // A null subject gives an empty Subject header; non-ASCII subjects become one UTF-8
        // encoded word.
        mime.append("Subject: ").append(encodeWord(message.subject == null ? "" : message.subject)).append("\r\n");
        mime.append("MIME-Version: 1.0\r\n");
        // Only a contentType of "Text", in any case, gives text/plain; any other value, or a
        // missing body, gives text/html.
        String type = message.body != null && "Text".equalsIgnoreCase(message.body.contentType) ? "text/plain" : "text/html";
        String content = message.body != null && message.body.content != null ? message.body.content : "";
        List<MessageAttachmentVO> attachments = message.attachments;
        if (attachments == null || attachments.isEmpty()) {
            mime.append("Content-Type: ").append(type).append("; charset=UTF-8\r\n");
            mime.append("Content-Transfer-Encoding: base64\r\n\r\n");
            mime.append(base64(content)).append("\r\n");
        } else {
            // Base64 text uses no '-' or '_', so no encoded part can hold a line that matches this
            // boundary.
            String boundary = "part_" + UUID.randomUUID();
            mime.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
            mime.append("--").append(boundary).append("\r\n");
            mime.append("Content-Type: ").append(type).append("; charset=UTF-8\r\n");
            mime.append("Content-Transfer-Encoding: base64\r\n\r\n");
            mime.append(base64(content)).append("\r\n");
            for (MessageAttachmentVO attachment : attachments) {
                mime.append("--").append(boundary).append("\r\n");
                // An attachment with no content type is sent as application/octet-stream.
                String contentType = TextUtils.isEmpty(attachment.contentType) ? "application/octet-stream" : attachment.contentType;
                mime.append("Content-Type: ").append(contentType).append("; name=\"").append(attachment.name).append("\"\r\n");
                mime.append("Content-Disposition: ").append(attachment.isInline ? "inline" : "attachment")
                        .append("; filename=\"").append(attachment.name).append("\"\r\n");
                // The angle brackets give the cid form that an inline image in the HTML refers to.
                if (!TextUtils.isEmpty(attachment.contentId)) {
                    mime.append("Content-ID: <").append(attachment.contentId).append(">\r\n");
                }
                mime.append("Content-Transfer-Encoding: base64\r\n\r\n");
                String bytes = ContentBytesUtils.convert(attachment.contentBytes);
                // A null result from convert leaves an empty part rather than failing the message.
                mime.append(bytes == null ? "" : bytes).append("\r\n");
            }
            // The trailing "--" closes the multipart; the whole message is built in memory before
            // it is written.
            mime.append("--").append(boundary).append("--\r\n");
        }
        write(mime.toString(), out);
    }

    private static void appendRecipients(StringBuilder mime, String header, List<RecipientVO> recipients) {
        if (recipients != null && !recipients.isEmpty()) {
            mime.append(header).append(": ").append(addresses(recipients)).append("\r\n");
        }
    }

    private static String addresses(List<RecipientVO> recipients) {
        StringBuilder text = new StringBuilder();
        for (RecipientVO recipient : recipients) {
            // A null recipient or one with no emailAddress is skipped without leaving an empty ",
            // " entry.
            if (recipient == null || recipient.emailAddress == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            String name = recipient.emailAddress.name;
            if (!TextUtils.isEmpty(name)) {
                String word = encodeWord(name);
                text.append(word.equals(name) ? "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : word).append(' ');
            }
            text.append('<').append(recipient.emailAddress.address).append('>');
        }
        return text.toString();
    }

    private static String encodeWord(String text) {
        for (int i = 0; i < text.length(); i++) {
            // One character above 127 makes the whole text one encoded word: "Zoë" becomes
            // "=?UTF-8?B?" plus the base64 of its UTF-8 bytes plus "?=". Pure ASCII comes back
            // unchanged.
            if (text.charAt(i) > 127) {
                return "=?UTF-8?B?" + base64(text) + "?=";
            }
        }
        return text;
    }

    private static String base64(String text) {
        // NO_WRAP keeps the result on one line, so it can stand inside a header.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // ----- upload -----

    public static <T> Observable<T> uploadFile(Context app, String token, String url, File file, Class<T> type) {
        // Defaults the method to POST.
        return uploadFile(app, token, url, "POST", file, type);
    }

    /**
     * Sends the file as the body of the request (JSON, or a MIME mail when it is not JSON) with
     * the token as Authorization, reads the answer as the given class and deletes the file.
     */
    public static <T> Observable<T> uploadFile(Context app, String token, String url, String method, File file, Class<T> type) {
        // The request is blocking and runs only on subscribe, on whatever scheduler the subscriber
        // chose.
        return Observable.fromCallable(() -> {
            // The finally deletes the file after success and after failure alike, so a retry has
            // to write a new file.
            try {
                RequestBody body = RequestBody.create(isJson(file) ? JSON : RFC822, file);
                Request.Builder request = new Request.Builder().url(ApiUrls.rewrite(url)).method(method, body);
                if (!TextUtils.isEmpty(token)) {
                    // The token is sent as the whole header value, so it must already hold its
                    // scheme prefix.
                    request.header("Authorization", token);
                }
                try (Response response = getClient().newCall(request.build()).execute()) {
                    // The body is read before the status check so that a failure's message carries
                    // the server's text.
                    String text = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url + ": " + text);
                    }
                    // String.class returns the raw text; other types turn empty text into null
                    // rather than parsing it.
                    if (type == String.class) {
                        return type.cast(text);
                    }
                    return TextUtils.isEmpty(text) ? null : GSON.fromJson(text, type);
                }
            } finally {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        });
    }

    private static boolean isJson(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // An empty file reads -1, and leading whitespace is not skipped; either way the file
            // goes out as message/rfc822.
            int first = in.read();
            return first == '{' || first == '[';
        }
    }

    /**
     * The class lock keeps two first uploads from each building a client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
