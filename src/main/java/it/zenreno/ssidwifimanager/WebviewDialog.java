package it.zenreno.ssidwifimanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

/**
 * Context help: shows the HTML text of a string resource in a WebView dialog, loaded as HelpActivity
 * loads its page.
 */
public class WebviewDialog {

    /**
     * @param activity Activity that owns the dialog
     * @param html     HTML text (not a URL) to show
     * @param title    Dialog title
     */
    public void performAlertDialogMessageWebview(Activity activity, String html, String title) {
        if (activity == null || activity.isFinishing()) return;

        WebView webView = new WebView(activity);
        WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptEnabled(false);
        webSet.setAllowContentAccess(false);
        webSet.setAllowFileAccess(false);
        webSet.setBlockNetworkLoads(true);
        webSet.setGeolocationEnabled(false);
        // Transparent, so the text colour set by getStringStr reads on the dialog's background.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            // Links open in an external handler, never in this WebView.
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView wView, String url) {
                MyDebug.Log_d("__WebviewDialog url__", url);
                wView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        webView.loadDataWithBaseURL("file:///android_res/drawable/", getStringStr(activity, html, (Object[]) null), "text/html", "utf-8", null);

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Builds the page to load from an HTML text: formatted with args[0] when given, and with the
     * theme's primary text colour, since the WebViews that show it are transparent.
     *
     * @param context Themed context
     * @param text    HTML text
     * @param args    Format arguments; {null} for none
     * @return The HTML page
     */
    public static String getStringStr(Context context, String text, Object[]... args) {
        if (text == null) text = "";
        if (args != null && args.length > 0 && args[0] != null) {
            text = String.format(text, args[0]);
        }
        String color = String.format("#%06X", 0xFFFFFF & Utils.getDefaultPrimaryTextColor(context));
        return "<html><head><style>body{color:" + color + ";}</style></head><body>" + text + "</body></html>";
    }
}
