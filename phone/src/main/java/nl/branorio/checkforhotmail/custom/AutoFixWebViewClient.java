/*
 * Hooks a WebView's page start, link taps and resource requests. The setters are meant to run
 * before a page loads, since the callbacks read those fields when they fire. onPageStarted
 * switches on the wide, zoomed-out layout unless scaled was set, shouldOverrideUrlLoading sends
 * each navigation out as a VIEW intent, and shouldInterceptRequest answers cid: requests from the
 * attachment list.
 */
package nl.branorio.checkforhotmail.custom;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Vector;

import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.util.LinkUtils;

/**
 * Client of AutoFixWebView: fits an unscaled page to the view width once it has loaded, opens
 * tapped links in another app, and serves "cid:" images from the message's inline attachments.
 */
public class AutoFixWebViewClient extends WebViewClient {

    private final AutoFixWebView webView;
    private String html;
    /**
     * False until setScaled(true), so by default every page start gets the wide viewport and
     * overview mode.
     */
    private boolean scaled;
    private Vector<LinkUtils.Link> links;
    /**
     * Null means no cid: lookups are done, and inline images then load the default way.
     */
    private List<AttachmentItem> attachments;

    public AutoFixWebViewClient(AutoFixWebView webView) {
        this.webView = webView;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    public void setLinks(Vector<LinkUtils.Link> links) {
        this.links = links;
    }

    public void setAttachments(List<AttachmentItem> attachments) {
        this.attachments = attachments;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // This is checked at each page start, so setScaled must come before loadData or a reload
        // to take effect.
        if (!scaled) {
            // A page without an explicit scale is laid out wide and zoomed out to fit.
            WebSettings settings = view.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Lets startActivity work even when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the uri, returning false lets the WebView load it itself.
            return false;
        }
        // True keeps the WebView from navigating away from the message.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url != null && url.startsWith("cid:") && attachments != null) {
            // For example, "cid:img1@x" gives contentId "img1@x".
            String contentId = url.substring("cid:".length());
            for (AttachmentItem attachment : attachments) {
                // Stored Content-IDs may be wrapped in angle brackets, so "<img1@x>" is stripped
                // to "img1@x" before the comparison; the first match wins.
                if (attachment.contentId != null && attachment.contentBytes != null
                        && contentId.equals(attachment.contentId.replace("<", "").replace(">", ""))) {
                    // contentBytes holds base64 text; input that is not valid base64 makes decode
                    // throw IllegalArgumentException.
                    byte[] bytes = Base64.decode(attachment.contentBytes, Base64.DEFAULT);
                    return new WebResourceResponse(attachment.contentType, null, new ByteArrayInputStream(bytes));
                }
            }
        }
        // A URL that is not cid:, or one with no matching attachment, falls back to the default
        // handling.
        return super.shouldInterceptRequest(view, url);
    }
}
