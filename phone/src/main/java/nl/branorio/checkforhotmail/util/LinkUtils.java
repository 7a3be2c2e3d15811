package nl.branorio.checkforhotmail.util;

import android.text.TextUtils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links in a mail body, and the paging links of the Outlook API.
 */
public class LinkUtils {

    /** A link of a mail body: its address and where it stands in the HTML. */
    public static class Link {
        public final String url;
        public final int start;
        public final int end;

        public Link(String url, int start, int end) {
            this.url = url;
            this.start = start;
            this.end = end;
        }
    }

    private static final Pattern HREF = Pattern.compile("href\\s*=\\s*([\"'])(.*?)\\1", Pattern.CASE_INSENSITIVE);
    private static final Pattern BARE_URL = Pattern.compile("(?<![\"'=/\\w])(https?://[^\\s<>\"']+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DELTA_TOKEN = Pattern.compile("\\$?deltatoken=[^&]*", Pattern.CASE_INSENSITIVE);

    private LinkUtils() {
    }

    /** The href targets and the written-out http(s) addresses, in the order they appear. */
    public static Vector<Link> findLinks(String html) {
        Vector<Link> links = new Vector<>();
        if (TextUtils.isEmpty(html)) {
            return links;
        }
        Matcher href = HREF.matcher(html);
        while (href.find()) {
            links.add(new Link(href.group(2), href.start(2), href.end(2)));
        }
        Matcher bare = BARE_URL.matcher(html);
        while (bare.find()) {
            boolean inHref = false;
            for (Link link : links) {
                if (bare.start() >= link.start && bare.start() < link.end) {
                    inHref = true;
                    break;
                }
            }
            if (!inHref) {
                links.add(new Link(bare.group(1), bare.start(1), bare.end(1)));
            }
        }
        java.util.Collections.sort(links, (a, b) -> Integer.compare(a.start, b.start));
        return links;
    }

    /**
     * The query of an API link (nextLink, deltaLink), which is what each paging endpoint's
     * {property} takes after its own path: ".../api/v2.0/me/MailFolders/f1/messages?$deltatoken=x"
     * gives "?$deltatoken=x", ".../me/contacts?$skip=10" gives "?$skip=10". Empty, or a link
     * with no query, gives "".
     */
    public static String getRelativeLink(String absoluteLink) {
        if (TextUtils.isEmpty(absoluteLink)) {
            return "";
        }
        int query = absoluteLink.indexOf('?');
        return query < 0 ? "" : absoluteLink.substring(query);
    }

    /** The delta token of a stored delta link, as a query part to append ("&$deltatoken=..."). */
    public static String getDeltaToken(String deltaLink) {
        if (TextUtils.isEmpty(deltaLink)) {
            return null;
        }
        Matcher matcher = DELTA_TOKEN.matcher(deltaLink);
        return matcher.find() ? "&" + matcher.group() : null;
    }
}
