/*
 * setText wraps an HTML fragment in a complete right-to-left page that loads MathJax, and shows
 * that page in this view.
 */
package ir.velbelix.examapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that shows a question's HTML, with its TeX formulas typeset by MathJax.
 * The caller enables JavaScript before setText, which MathJax needs.
 */
public class MathJaxWebView extends WebView {
    private static final String MATHJAX_URL = "https://cdn.jsdelivr.net/npm/mathjax@3/es5/tex-mml-chtml.js";

    public MathJaxWebView(Context context) {
        super(context);
    }

    public MathJaxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MathJaxWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String html) {
        // The configuration script comes before the MathJax script so MathJax finds it at
        // start-up; it accepts $...$ and \(...\) as inline math, the doubled backslashes surviving
        // both Java and JavaScript escaping. A null fragment gives an empty body.
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<script>window.MathJax = {tex: {inlineMath: [['$', '$'], ['\\\\(', '\\\\)']]}};</script>"
                + "<script async src=\"" + MATHJAX_URL + "\"></script>"
                + "</head><body dir=\"rtl\">" + (html == null ? "" : html) + "</body></html>";
        // Each call replaces the whole page, so the previous question's content is gone.
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
