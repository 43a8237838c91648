/*
 * Builds ready-to-launch Android intents for an about page. The store link and the web pages get
 * ACTION_VIEW intents, with the page addresses taken from string resources. The mail intents are
 * ACTION_SENDTO, with recipient, subject and body prefilled from resources, and sharing uses a
 * plain-text ACTION_SEND intent. Every method is static and only builds the intent; starting it,
 * and coping when no app can receive it, is left to the caller.
 */
package apps.ignisamerica.ignisamerica_about_page.model.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import apps.ignisamerica.ignisamerica_about_page.R;

public class AboutUtil {
    /**
     * The store address comes from CommonUtil, and any NameNotFoundException it throws passes
     * straight to the caller.
     */
    public static Intent getToPlayStoreIntent(Context context) throws PackageManager.NameNotFoundException {
        String storeLink = CommonUtil.getStoreDirectLink(context);
        Uri uri = Uri.parse(storeLink);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Intent getToFacebookPageIntent(Context context) {
        Uri uri = Uri.parse(context.getString(R.string.facebook_page_url));
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Intent getToGooglePlusPageIntent(Context context) {
        Uri uri = Uri.parse(context.getString(R.string.google_plus_page_url));
        return new Intent(Intent.ACTION_VIEW,uri);
    }

    public static Intent getToWebSiteIntent(Context context) {
        Uri uri = Uri.parse(context.getString(R.string.ignis_america_offical_page_url));
        return new Intent(Intent.ACTION_VIEW,uri);
    }

    /**
     * The mailto URI is the prefix joined to the resource address, so for an address a@b it
     * becomes mailto:a@b. appName fills the format argument of the subject resource, not of the
     * body.
     */
    public static Intent getFeedbackMailIntent(Context context, String appName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+context.getString(R.string.feedback_mail_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_mail_subject, appName));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.feedback_mail_text));
        return intent;
    }

    /**
     * Needs no Context: the caller supplies the whole text, and the intent carries only that text
     * with a text/plain type.
     */
    public static Intent getShareAppIntent(String shareText) throws PackageManager.NameNotFoundException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Unlike the feedback mail, appName here fills the body text and the subject resource is used
     * unformatted.
     */
    public static Intent getHelpLocalizationIntent(Context context, String appName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+context.getString(R.string.help_localization_mail_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.help_localization_mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.help_localization_mail_text, appName));
        return intent;
    }

    public static Intent getBuissnessInquiryIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+context.getString(R.string.business_inquiry_mail_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.business_inquiry_mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.business_inquiry_mail_text));
        return intent;
    }
}
