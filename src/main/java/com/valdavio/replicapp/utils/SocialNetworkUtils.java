/*
 * Opens a system share chooser for a ShareItem. The chooser's main target is an HTML email intent.
 * Every other app that accepts plain text is offered as an extra LabeledIntent with text shaped
 * for it: Facebook gets just the link, Twitter a tweet naming the country's account, SMS a message
 * cut to 140 characters and the rest a generic message. shareContent stores its Context in a
 * static field that getResString reads, so getResString only works once shareContent has run.
 * cropMessage shortens text without leaving part of a trailing URL.
 */
package com.valdavio.replicapp.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.model.share.ShareItem;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SocialNetworkUtils {
    private static final String TAG = "SOCIALNETWORKUTILS";

    private static final String PACKAGE_NAME_GMAIL = "com.google.android.gm";
    private static final String PACKAGE_NAME_EMAIL1 = "com.google.android.email";
    private static final String PACKAGE_NAME_EMAIL2 = "com.android.email";
    private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    private static final String PACKAGE_NAME_SMS = "com.android.mms";
    private static final String PACKAGE_NAME_FACEBOOK = "com.facebook";

    private static final String MIME_TYPE_TEXT_HTML = "text/html";
    private static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    private static final String MIME_TYPE_RFC882 = "message/rfc822";

    private static final int MAX_CHARACTER_COUNT_SMS = 140;
    private static final int MAX_CHARACTER_COUNT_TWITTER = 140;

    /**
     * Written by each shareContent call and kept afterwards; the only source of resources for
     * getResString.
     */
    private static Context mContext;

    public static void shareContent(Context context, ShareItem shareItem){

        Resources resources = context.getResources();
        mContext = context;

    	String textToShare = shareItem.getMessage();
    	String url = shareItem.getShareUrl();
        String imageURL= shareItem.getShareImageUrl();

        String shortAppName = getResString(R.string.app_name);
        String appUrl = getResString(R.string.share_app_url);

        // Line breaks are removed from the message, and this stripped text is the base for every
        // variant; the generic text is built before the share URL is appended, so the share URL is
        // not passed into it.
        String emailFormattedTextToShare = textToShare.replace("\n", "");
        textToShare = emailFormattedTextToShare;
        String genericTextToShare = String.format(getResString(R.string.generic_item_share), textToShare, shortAppName, appUrl);
        String twitterTextToShare = "";

        String emailSubject = shareItem.getSubject();
        String emailTextToShare = "";

        // Link used in the email and Facebook text: the item's share URL when it is non-empty,
        // otherwise the app's URL.
        String bodyUrl = appUrl;

        if(url != null && !url.equalsIgnoreCase("")) {
            bodyUrl = url;
            textToShare += " " + url;
        }

        // Picks the email template with an image slot when the item has an image URL, otherwise
        // the one without.
        if (shareItem.getShareImageUrl() != null && !shareItem.getShareImageUrl().equalsIgnoreCase("")) {
            emailTextToShare = String.format(getResString(R.string.mail_share_message), bodyUrl, emailFormattedTextToShare, imageURL, appUrl, shortAppName);

        }else{
            emailTextToShare = String.format(getResString(R.string.mail_share_message_no_image), bodyUrl, emailFormattedTextToShare, appUrl, shortAppName);
        }

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailTextToShare));
        emailIntent.setType(MIME_TYPE_TEXT_HTML);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> emailIntentResInfo = pm.queryIntentActivities(emailIntent, 0);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(MIME_TYPE_TEXT_PLAIN);

        String dialogTitle = String.format(resources.getString(R.string.share_title), resources.getString(R.string.app_name));
        // The chooser is built around the email intent; the other apps are added below through
        // EXTRA_INITIAL_INTENTS.
        Intent openInChooser = Intent.createChooser(emailIntent, dialogTitle);

        // Every activity that handles plain-text ACTION_SEND, the pool from which the extra
        // targets are drawn.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        ArrayList<CharSequence> sharedLabelsArray = new ArrayList<CharSequence>();
        ArrayList<CharSequence> sharedPackageNameArray = new ArrayList<CharSequence>();
        ArrayList<Integer> iconNAmeArray = new ArrayList<Integer>();

        for (int i = 0; i < resInfo.size(); i++) {
        	ResolveInfo resolveInfo = resInfo.get(i);

        	String packageName = resolveInfo.activityInfo.packageName;
            boolean isAlreadyAdded = false;

            // Skip the apps that already handle the HTML email intent
            for (int j = 0; j < emailIntentResInfo.size(); j++) {
                String pckgName = emailIntentResInfo.get(j).activityInfo.packageName;
                if (pckgName.equalsIgnoreCase(packageName)) {
                    isAlreadyAdded = true;
                    break;
                }
            }

            if(isAlreadyAdded)
                continue;

            // Packages whose name contains android.email are not listed separately; instead the
            // email intent is pinned to that package.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);

            } else {
                Intent packageIntent = new Intent();
                packageIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                packageIntent.setAction(Intent.ACTION_SEND);
                packageIntent.setType(MIME_TYPE_TEXT_PLAIN);
                packageIntent.putExtra(Intent.EXTRA_TEXT, genericTextToShare);
                packageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Each extra intent targets one exact component and starts with the generic text;
                // the branches below replace that text for specific apps.
                packageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                if (packageName.contains(PACKAGE_NAME_FACEBOOK)) {
                    packageIntent.putExtra(Intent.EXTRA_TEXT, bodyUrl);

                } else if (packageName.contains(PACKAGE_NAME_TWITTER)) {
                    ApplicationConfiguration currentApplication = RemoteConfigDAO.getInstance().getSelectedApplication();

                    // Reset for each Twitter entry; it stays empty when no application is
                    // selected, and falls back to the generic template when the account is missing
                    // or empty.
                    twitterTextToShare = "";
                    if(currentApplication != null) {
                        String twitterAccount = RemoteConfigDAO.getInstance().getTwitterAccount(currentApplication.getCountry());

                        if (twitterAccount != null && !twitterAccount.equalsIgnoreCase(""))
                            twitterTextToShare = String.format(getResString(R.string.twitter_item_share), textToShare, twitterAccount, appUrl);
                        else
                            twitterTextToShare = String.format(getResString(R.string.generic_item_share), textToShare, shortAppName, appUrl);
                    }

                    packageIntent.putExtra(Intent.EXTRA_TEXT, twitterTextToShare);
                    
                } else if (packageName.contains(PACKAGE_NAME_SMS)) {
                    // Example: a 180-character generic text becomes its first 137 characters plus
                    // "...", 140 in all.
                    String croppedMessage = cropMessage(genericTextToShare, MAX_CHARACTER_COUNT_SMS);
                    packageIntent.putExtra(Intent.EXTRA_TEXT, croppedMessage);

                } else if (packageName.contains(PACKAGE_NAME_EMAIL1) || packageName.contains(PACKAGE_NAME_EMAIL2) || packageName.contains(PACKAGE_NAME_GMAIL)) {
                    packageIntent.setType(MIME_TYPE_TEXT_HTML);
                    packageIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    packageIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailTextToShare));

                    // continue leaves these mail packages out of the extra targets.
                    continue;
                }

                CharSequence shareLabel = resolveInfo.loadLabel(pm);
                int iconName = resolveInfo.icon;
                // An entry is added only when neither its label nor its package name is already in
                // the list, so apps with several send activities appear once.
                if (!sharedLabelsArray.contains(shareLabel) && !sharedPackageNameArray.contains(packageName) && !iconNAmeArray.contains(iconName)) {
                    Log.d(TAG, "shareLabel: " + shareLabel + " packageName: " + packageName);
                    intentList.add(new LabeledIntent(packageIntent, packageName, shareLabel, iconName));
                    sharedLabelsArray.add(shareLabel);
                    sharedPackageNameArray.add(packageName);
                }

            }
        }

        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        context.startActivity(openInChooser);
	}
	  
    /**
     * Null text, and text no longer than maxCharacterCount, comes back unchanged; longer text is
     * cut to maxCharacterCount minus 3 characters plus an ellipsis, so a maxCharacterCount below 3
     * makes subSequence throw.
     */
    public static String cropMessage(String message, int maxCharacterCount) {

        final int ELLIPSIS_LENGTH = "...".length();
        if (message != null && message.length() > maxCharacterCount) {

            message = message.subSequence(0, maxCharacterCount - ELLIPSIS_LENGTH) + "...";

            // Avoid to cut text inside URLs
            int lastUrlPosition = message.toLowerCase(Locale.ENGLISH).lastIndexOf("http");
            // When the last http starts after the last space, the cut fell inside that URL and the
            // whole URL is dropped: with the last space at 120 and http at 121, the result is the
            // first 121 characters plus "...". A URL at index 0 is kept as cut.
            if (lastUrlPosition > 0) {
                int lastSpacePosition = message.lastIndexOf(' ');
                if (lastSpacePosition < lastUrlPosition) {
                    message = message.subSequence(0, lastUrlPosition) + "...";
                }
            }
        }
        return message;
    }

    private static String getResString(int resId){

        return mContext.getResources().getString(resId);

    }
}
