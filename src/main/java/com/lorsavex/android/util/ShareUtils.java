/*
 * Builds the intents that send content out of the app: plain text, a web search, a file through a
 * content uri, an e-mail draft and the store page. rateApp alone skips the chooser and starts its
 * intent directly, falling back to the web address when nothing handles the store link. Each call
 * starts an activity from the given context.
 */
package com.lorsavex.android.util;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorsavex.android.R;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.storage.FileUtils;

import java.io.File;

/**
 * Hands text, files and e-mails to other apps, and opens this app's store page. Intents go
 * through the system chooser, which also tells the user when no app can take them.
 */
public class ShareUtils {
    /**
     * Web address of an app's store page, to be followed by the package name.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * Sends the text as plain text to an app the user picks.
     */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Runs a web search for the text in an app the user picks.
     */
    public static void searchText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // SearchManager.QUERY is the extra that ACTION_WEB_SEARCH reads the search terms from.
        intent.putExtra(SearchManager.QUERY, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.search)));
    }

    /**
     * Sends the file at path, such as a backup, through the app's FileProvider. A path that gives
     * no uri is only logged.
     */
    public static void shareFile(Context context, String path) {
        // new File(path) throws on a null path, so path must not be null.
        Uri uri = FileUtils.getFileUri(context, new File(path));
        if (uri == null) {
            Logger.log("ShareUtils", "no uri for " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A generic binary type, so any app that accepts a file stream is offered.
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Shares the app's name with the web address of its store page.
     */
    public static void shareApp(Context context) {
        // Example: the app name, a space, then the store address with this package name appended.
        shareText(context, context.getString(R.string.app_name) + " " + STORE_PAGE
                + context.getPackageName());
    }

    /**
     * Opens this app's page in the store app, or on the web when no store app is installed.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        try {
            // No chooser here, so a missing handler throws ActivityNotFoundException, which
            // triggers the fallback.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // With no app for the web address either, this call's exception reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(STORE_PAGE + packageName)));
        }
    }

    /**
     * Opens a new e-mail with the subject, for offering a translation. The user fills in the
     * address.
     */
    public static void sendTranslationEmail(Context context, String subject) {
        sendEmail(context, subject);
    }

    /**
     * Opens a new e-mail whose subject names the app and its version, for contacting the
     * developer. The user fills in the address.
     */
    public static void sendContactEmail(Context context) {
        sendEmail(context, context.getString(R.string.app_name) + " " + DeviceUtils.getVersionName());
    }

    /**
     * mailto: without an address lets only e-mail apps answer the intent.
     */
    private static void sendEmail(Context context, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null title leaves the chooser's title to the system.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
