/*
 * Turns mail HTML into plain text, strips scripts and event handlers before a body is shown, and
 * assembles the HTML of replies and forwards. All of this uses precompiled regular expressions,
 * applied in a fixed order whose steps depend on each other. Text placed into built HTML, such as
 * names, addresses and subjects, goes through escape. Mail bodies go through normalizeHtml, so a
 * quoted document does not bring its own html, head or body tags. getHtml reads the editor's HTML
 * back from a WebView asynchronously.
 */
package nl.branorio.checkforhotmail.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;

/**
 * Mail HTML: plain text of a body, cleaning a body before it is shown or quoted, and building
 * the quoted, forwarded and signed body of a reply.
 */
public class HtmlUtils {

    /**
     * DOTALL lets a match run across line breaks, as head, style and comment blocks usually do.
     */
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    /**
     * The backreference makes each block end at the closing tag of its own name, so a closing
     * script tag does not end a style block.
     */
    private static final Pattern HIDDEN_BLOCKS = Pattern.compile(
            "<!--.*?-->|<(head|style|script|title)\\b[^>]*>.*?</\\1\\s*>", FLAGS);
    private static final Pattern LINE_BREAK = Pattern.compile("<br\\s*/?>", FLAGS);
    private static final Pattern BLOCK_END = Pattern.compile("</(p|div|tr|li|h[1-6]|table|blockquote)\\s*>", FLAGS);
    private static final Pattern TAG = Pattern.compile("<[^>]*>", FLAGS);
    private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-f]+|#[0-9]+|[a-z]+);", Pattern.CASE_INSENSITIVE);
    private static final Pattern SCRIPT = Pattern.compile("<script\\b[^>]*>.*?</script\\s*>|<script\\b[^>]*/>", FLAGS);
    /**
     * Matches an on... attribute together with the whitespace or slash before it, and its value
     * quoted either way or unquoted, so the whole attribute is removed.
     */
    private static final Pattern EVENT_ATTRIBUTE = Pattern.compile("[\\s/]+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", FLAGS);
    /**
     * Group 1 is the attribute name and group 2 the quote, which is empty for an unquoted value;
     * the replacement rebuilds the attribute with # as its value.
     */
    private static final Pattern JS_URL = Pattern.compile("(href|src)\\s*=\\s*(?:([\"'])\\s*javascript:[^\"']*\\2|javascript:[^\\s>]*)", FLAGS);
    /**
     * The content group ends at the closing body tag, or at the end of the input when there is
     * none.
     */
    private static final Pattern BODY = Pattern.compile("<body\\b[^>]*>(.*?)(</body\\s*>|$)", FLAGS);
    private static final Pattern DOCUMENT_TAGS = Pattern.compile("<!doctype[^>]*>|</?html\\b[^>]*>|<meta\\b[^>]*>|<head\\b[^>]*>.*?</head\\s*>", FLAGS);

    private HtmlUtils() {
    }

    // ----- text -----

    /** The readable text of an HTML body: tags dropped, breaks and blocks as new lines. */
    public static String htmlToText(String html) {
        if (html == null) {
            return "";
        }
        // Hidden blocks are removed first, so their text is gone before the tags are stripped and
        // can't show up as body text.
        String text = HIDDEN_BLOCKS.matcher(html).replaceAll("");
        // Breaks and block ends become new lines before the remaining tags are dropped, so the
        // structure survives the loss of the tags.
        text = LINE_BREAK.matcher(text).replaceAll("\n");
        text = BLOCK_END.matcher(text).replaceAll("\n");
        text = TAG.matcher(text).replaceAll("");
        // Collapses spaces, tabs and carriage returns into one space but keeps new lines.
        text = text.replaceAll("[ \\t\\x0B\\f\\r]+", " ");
        // Entities are decoded only after the tags are gone, so &lt;b&gt; stays visible text
        // instead of being stripped as a tag.
        text = unescape(text);
        // Spaces at the edges of lines are removed and three or more new lines become two, leaving
        // at most one blank line: <p>Hi</p><p>there</p> ends as Hi, a new line, and there.
        text = text.replaceAll(" *\n *", "\n").replaceAll("\n{3,}", "\n\n");
        return text.trim();
    }

    public static String toPlainText(String html) {
        return htmlToText(html);
    }

    public static String htmlToPlainText(String html) {
        return htmlToText(html);
    }

    public static String stripTags(String html) {
        return htmlToText(html);
    }

    private static String unescape(String text) {
        Matcher m = ENTITY.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String entity = m.group(1);
            String value;
            // &#x41; and &#65; both give A; named entities other than the six below are left as
            // written.
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                value = codePoint(m.group(), entity.substring(2), 16);
            } else if (entity.startsWith("#")) {
                value = codePoint(m.group(), entity.substring(1), 10);
            } else {
                switch (entity.toLowerCase()) {
                    case "nbsp": value = " "; break;
                    case "amp": value = "&"; break;
                    case "lt": value = "<"; break;
                    case "gt": value = ">"; break;
                    case "quot": value = "\""; break;
                    case "apos": value = "'"; break;
                    default: value = m.group(); break;
                }
            }
            // quoteReplacement stops a decoded $ or backslash from being read as a group
            // reference.
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String codePoint(String raw, String digits, int radix) {
        try {
            // A number too big for an int or outside the Unicode range throws an
            // IllegalArgumentException, and the entity is kept as written.
            return new String(Character.toChars(Integer.parseInt(digits, radix)));
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }

    private static String escape(String text) {
        return TextUtils.htmlEncode(text == null ? "" : text);
    }

    // ----- cleaning -----

    /** Drops scripts, event handler attributes and javascript: links. */
    public static String sanitizeHtml(String html) {
        if (html == null) {
            return null;
        }
        // Removes paired and self-closing script tags along with their content.
        String clean = SCRIPT.matcher(html).replaceAll("");
        clean = EVENT_ATTRIBUTE.matcher(clean).replaceAll("");
        // href="javascript:go()" becomes href="#", and an unquoted href=javascript:go() becomes
        // href=#.
        return JS_URL.matcher(clean).replaceAll("$1=$2#$2");
    }

    /** The part of a document that can sit inside another page: the body's content, no head or meta. */
    public static String normalizeHtml(String html) {
        if (html == null) {
            return null;
        }
        Matcher body = BODY.matcher(html);
        // Without a body tag the whole input is kept; doctype, html, meta and head pieces are then
        // removed from it.
        String content = body.find() ? body.group(1) : html;
        return DOCUMENT_TAGS.matcher(content).replaceAll("").trim();
    }

    // ----- building -----

    public static String formatAddress(String name, String address) {
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, address)) {
            return escape(address);
        }
        return escape(name) + " &lt;" + escape(address) + "&gt;";
    }

    /** The quoted original under its header line ("On ..., ... wrote:"). */
    public static String quoteHtml(String html, String header) {
        // The header is inserted as HTML as given, while the quoted body is first reduced to its
        // body content.
        return "<div>" + header + "</div>"
                + "<blockquote style=\"margin:0 0 0 .8ex;border-left:1px #ccc solid;padding-left:1ex\">"
                + normalizeHtml(html == null ? "" : html) + "</blockquote>";
    }

    /** The sent body: the written text, then the signature, then the quoted mail. */
    public static String mergeBody(String quote, String body, String signature) {
        // A null body counts as empty, and an empty signature or quote adds nothing, not even its
        // break.
        StringBuilder html = new StringBuilder(body == null ? "" : body);
        if (!TextUtils.isEmpty(signature)) {
            html.append("<br><div class=\"signature\">").append(signature).append("</div>");
        }
        if (!TextUtils.isEmpty(quote)) {
            html.append("<br>").append(quote);
        }
        return html.toString();
    }

    /** The forwarded mail with its From, Date, Subject, To and Cc lines above it. */
    public static String buildForwardQuote(Context context, MessageItem message) {
        StringBuilder html = new StringBuilder("<div>---------- Forwarded message ----------<br>");
        // The sender field is used before from; when both are null, the From line is left out.
        RecipientItem sender = message.sender != null ? message.sender : message.from;
        if (sender != null) {
            html.append("From: ").append(formatAddress(sender.name, sender.address)).append("<br>");
        }
        html.append("Date: ").append(escape(DateUtils2.format(message.receivedDateTime, DateUtils2.getDisplayPattern()))).append("<br>");
        html.append("Subject: ").append(escape(message.subject)).append("<br>");
        appendRecipients(html, "To", message.toRecipients);
        appendRecipients(html, "Cc", message.ccRecipients);
        html.append("</div><br>");
        // The body is reduced to its body content, so the forwarded document does not nest its own
        // html and head tags.
        html.append(message.body != null && message.body.content != null ? normalizeHtml(message.body.content) : "");
        return html.toString();
    }

    private static void appendRecipients(StringBuilder html, String label, List<RecipientItem> recipients) {
        if (recipients == null || recipients.isEmpty()) {
            return;
        }
        html.append(label).append(": ");
        for (int i = 0; i < recipients.size(); i++) {
            if (i > 0) {
                html.append(", ");
            }
            html.append(formatAddress(recipients.get(i).name, recipients.get(i).address));
        }
        html.append("<br>");
    }

    /** The proposed time block added to a mail that answers with a schedule. */
    public static String buildScheduleHtml(Context context, int start, int end) {
        return "<br><div><b>" + escape(DateUtils2.formatDate(start, DateUtils2.getDayDatePattern(context)))
                + "</b><br>" + escape(DateUtils2.formatRange(context, start, end)) + "</div>";
    }

    /** Reads the page HTML of the editor's web view and hands it over as a plain string. */
    public static void getHtml(WebView webView, final ValueCallback<String> callback) {
        // evaluateJavascript hands back the result JSON-encoded, so a body of <p>Hi</p> arrives
        // with quotes and escapes that unquote removes.
        webView.evaluateJavascript("(function(){return document.body ? document.body.innerHTML : '';})()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.onReceiveValue(unquote(value));
                    }
                });
    }

    private static String unquote(String json) {
        // A null result, or the JSON literal null, gives null to the callback.
        if (json == null || "null".equals(json)) {
            return null;
        }
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            // nextString reads the first JSON string, and lenient mode also accepts a bare value.
            reader.setLenient(true);
            return reader.nextString();
        } catch (IOException | IllegalStateException e) {
            // A value that is not a JSON string is passed on as it was received.
            return json;
        }
    }
}
