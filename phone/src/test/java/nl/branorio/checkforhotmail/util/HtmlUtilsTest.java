/*
 * Robolectric tests, run with a plain Application, of the HtmlUtils helpers. One test turns HTML
 * into readable plain text. The other sanitizes, normalizes, quotes and merges a received message
 * under a reply and signature.
 */
package nl.branorio.checkforhotmail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlUtilsTest {

    @Test
    public void htmlBecomesItsReadableText() {
        // Head content and the comment must vanish, entities must decode and block ends and br
        // must become newlines, as the expected string requires.
        String html = "<html><head><title>t</title><style>p { color: red; }</style></head>"
                + "<body><!-- note --><p>Hello&nbsp;<b>World</b></p><div>a &amp; b &#8364;</div>line<br/>next</body></html>";
        assertEquals("Hello World\na & b \u20ac\nline\nnext", HtmlUtils.htmlToText(html));
        // Markup with no text gives the empty string.
        assertEquals("", HtmlUtils.toPlainText("<img src=\"x.png\">"));
    }

    @Test
    public void aQuotedReplyIsCleanedAndPutBelowTheTextAndSignature() {
        String original = "<html><head><meta charset=\"utf-8\"></head><body onload=\"x()\">"
                + "<p onclick=\"steal()\">Hi</p><script>alert(1)</script><a href=\"javascript:go()\">l</a></body></html>";
        // Together the two calls must drop script, event attributes, javascript: links and meta,
        // leaving the bare paragraph first.
        String quoted = HtmlUtils.normalizeHtml(HtmlUtils.sanitizeHtml(original));
        assertFalse(quoted.contains("script"));
        assertFalse(quoted.contains("onclick"));
        assertFalse(quoted.contains("javascript:"));
        assertFalse(quoted.contains("<meta"));
        assertTrue(quoted.startsWith("<p>Hi</p>"));

        // Required order: the new text, then the signature, then the attribution and quote.
        String body = HtmlUtils.mergeBody(HtmlUtils.quoteHtml(quoted, "On Monday Ann wrote:"), "<p>Thanks</p>", "Bob");
        assertTrue(body.indexOf("Thanks") < body.indexOf("Bob"));
        assertTrue(body.indexOf("Bob") < body.indexOf("On Monday Ann wrote:"));
        // The angle brackets around the address come back escaped for HTML.
        assertEquals("Ann &lt;ann@example.org&gt;", HtmlUtils.formatAddress("Ann", "ann@example.org"));
    }
}
