/*
 * Shows mail HTML in a WebView that sends every loaded document, link list and attachment list to
 * its own AutoFixWebViewClient, and manages the zoom scale. setInitialScale records the base scale
 * and reports it, with the content height, to an optional ScaleListener. resetScale and
 * applyInitialScale clear that listener first, so their own scale changes are not reported.
 * onTouchEvent compares the live scale with the base scale to decide whether parent views may take
 * over touch gestures.
 */
package nl.branorio.checkforhotmail.custom;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;
import java.util.Vector;

import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.util.LinkUtils;

public class AutoFixWebView extends WebView {

    private String lastData;

    /**
     * Only resetScale writes this, so getInitialScale returns this value and not the one last
     * passed to setInitialScale.
     */
    private int initialScale;
    /**
     * A percent value compared with the live scale in onTouchEvent, and updated on every
     * setInitialScale call.
     */
    private int baseScale;

    private ScaleListener scaleListener;

    private AutoFixWebViewClient webViewClient;

    public interface ScaleListener {
        void onScaleChanged(int scale, int height);
    }

    public AutoFixWebView(Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        // In the layout editor no client is created, so webViewClient stays null there.
        if(!isInEditMode())
            setupWebViewClient();
    }

    public AutoFixWebView (Context context, AttributeSet attrs) {
        super (context, attrs);
        if(!isInEditMode())
            setupWebViewClient();
    }

    public AutoFixWebView (Context context) {
        super (context);
        if(!isInEditMode())
            setupWebViewClient();
    }

    public void setListener(ScaleListener listener) {
        this.scaleListener = listener;
    }

    @Override
    public void setInitialScale(int scale) {
        super.setInitialScale(scale);

        baseScale = scale;

        notifyScaleChanged(scale);
    }

    private void notifyScaleChanged(int scale) {
        if (scaleListener != null) {
            int height = getContentHeight();

            scaleListener.onScaleChanged(scale, height);
        }
    }

    public int getInitialScale() {
        return initialScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // getScale returns a factor, so 1.5 becomes 150, which matches the percent units of
        // baseScale.
        int currentScale = (int) (getScale() * 100);

        // Parents may not intercept during multi-touch, or when the live scale is more than 2
        // below the base; for example, base 263 and current 260 differ by 3.
        requestDisallowInterceptTouchEvent(baseScale - currentScale > 2 || pointerCount > 1);

        return super.onTouchEvent(event);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);

        lastData = data;
        webViewClient.setHtml(data);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);

        lastData = data;
        webViewClient.setHtml(data);
    }

    private void setupWebViewClient() {
        webViewClient = new AutoFixWebViewClient(this);

        this.setWebViewClient(webViewClient);
    }

    @Override
    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }

    public void resetScale() {
        // The scale in percent equals 100 times the screen density, so a density of 2.0 gives 200.
        initialScale = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        baseScale = initialScale;
        scaleListener = null;

        setInitialScale(initialScale);
    }

    public void applyInitialScale(int scale) {
        if(webViewClient != null) {
            // -1 means no explicit scale
            webViewClient.setScaled(scale != -1);

            if (scale != -1) {
                // Clearing the listener before setInitialScale means this scale change is not
                // reported.
                scaleListener = null;

                WebSettings settings = getSettings();
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                settings.setUseWideViewPort(true);

                setInitialScale(scale);
            }
        }
    }

    public void setLinks(Vector<LinkUtils.Link> links) {
        webViewClient.setLinks(links);
    }

    public void setAttachments(List<AttachmentItem> attachments) {
        if(webViewClient != null && attachments != null && !attachments.isEmpty()) {
            webViewClient.setAttachments(attachments);

            // Reloads the page so the client handles it again with the attachments, and a null or
            // empty list leaves the page untouched.
            reload();
        }
    }
}
