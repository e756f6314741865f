package com.ralronix.kultumbulanramadhan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Creates the About dialog.
 */
final class AboutDialogFactory {

    /**
     * Returns the dialog without showing it; callers must call show() themselves.
     */
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // Views inflated from this wrapper and the dialog built from it both take the AboutDialog
        // style, so the frame matches the content.
        Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View content = View.inflate(themedContext, R.layout.about_dialog, null);

        TextView versionView = (TextView) content.findViewById(R.id.app_version);
        if (versionView != null) {
            // fromHtml lets the resource string carry markup; if the version lookup fails, the
            // string still formats, just with an empty slot.
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }

        TextView developerView = (TextView) content.findViewById(R.id.app_developer);
        if (developerView != null) {
            // The bold tags are rendered by fromHtml, and the view is made visible here whatever
            // its layout default.
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>" + "devstudio" + "</b>")));
            developerView.setVisibility(View.VISIBLE);
        }

        TextView buildView = (TextView) content.findViewById(R.id.build_version);
        if (buildView != null) {
            // This text skips fromHtml, so any tags in this resource would show up literally.
            buildView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2" + "/" + "336"));
        }

        TextView copyrightView = (TextView) content.findViewById(R.id.copyright);
        if (copyrightView != null) {
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View separator = content.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }

        // This view and the next three are hidden whatever the layout sets for them.
        View aboutAndromo = content.findViewById(R.id.about_andromo);
        if (aboutAndromo != null) {
            aboutAndromo.setVisibility(View.GONE);
        }

        View logo = content.findViewById(R.id.andromo_logo);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }

        View banner = content.findViewById(R.id.andromo_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }

        TextView customText = (TextView) content.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        Analytics.isEnabled();

        View notice = content.findViewById(R.id.analytics_notice);
        if (notice != null) {
            notice.setVisibility(View.GONE);
        }

        // A null listener on OK means the button only dismisses the dialog.
        return new AlertDialog.Builder(themedContext)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Returns the manifest version name, or an empty string if the package lookup throws.
     */
    private static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // Ignore
        }
        return versionName;
    }
}
