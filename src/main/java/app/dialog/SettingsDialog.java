/*
 * Builds the settings dialog and keeps its sound and notification rows in step with stored
 * preferences. The constructor reads three flags first and only then calls buildDialog, because
 * the initial label text and icons are chosen from those flags. buildDialog inflates and styles
 * the layout and attaches one click handler per row. Toggle handlers flip a flag, persist it and
 * redraw their row, while the other rows launch outside activities or call into MainActivity. The
 * Context is expected to be a MainActivity, since several handlers and the cloud row's visibility
 * cast to it.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class SettingsDialog {

    private WeakReference<Context> contextRef;
    private Dialog dialog;
    /**
     * All three flags are snapshots taken at construction. notificationsAllowed is never
     * refreshed, so a later permission change only shows up in a new SettingsDialog.
     */
    boolean soundOn;boolean notificationsOn;boolean notificationsAllowed;
    /**
     * Kept as fields, unlike the other rows' views, because the toggle listeners rewrite their
     * text and icon after the dialog is built.
     */
    TextView soundLabel;
    ImageView soundIcon;
    TextView notificationsLabel;
    ImageView notificationsIcon;

    public SettingsDialog (final Context context) {
        contextRef = new WeakReference<>(context);
        // Must be read before buildDialog, which picks the initial sound label and icon from it.
        soundOn = SettingsStore.isSound(context);
        // whether the system currently allows this app to post notifications
        notificationsAllowed = NotificationManagerCompat.from(context).areNotificationsEnabled();
        // This is the stored app preference, separate from the system permission in
        // notificationsAllowed. On open, the row shows "on" from this value alone.
        notificationsOn = SettingsStore.isEnableNotificationLevel(context);

        // Called last so that every flag above is set when the rows are first drawn.
        buildDialog(context);
    }

    private void buildDialog (final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.view_settings, null);

        TextView titleLabel = dialogView.findViewById(R.id.version_title);
        TextView rateLabel = dialogView.findViewById(R.id.more_puzzle_title);
        TextView moreGamesLabel = dialogView.findViewById(R.id.more_games_title);
        soundLabel = dialogView.findViewById(R.id.sound_title);
        notificationsLabel = dialogView.findViewById(R.id.alert_title);
        TextView shareLabel = dialogView.findViewById(R.id.share_title);
        TextView removeAdsLabel = dialogView.findViewById(R.id.minus_ads_title);
        TextView privacyPolicyLabel = dialogView.findViewById(R.id.cloud_connect_title);

        // One typeface is loaded and applied to all eight labels, including the privacy label
        // whose click handler is attached further down.
        Typeface tf = GameUtils.loadTypeface(context);
        titleLabel.setTypeface(tf);
        rateLabel.setTypeface(tf);
        moreGamesLabel.setTypeface(tf);
        soundLabel.setTypeface(tf);
        notificationsLabel.setTypeface(tf);
        shareLabel.setTypeface(tf);
        removeAdsLabel.setTypeface(tf);
        privacyPolicyLabel.setTypeface(tf);

        RelativeLayout rateView = dialogView.findViewById(R.id.more_puzzle);
        RelativeLayout moreGamesView = dialogView.findViewById(R.id.more_games);
        RelativeLayout shareView = dialogView.findViewById(R.id.share);
        RelativeLayout soundOptionsView = dialogView.findViewById(R.id.sound);
        RelativeLayout notificationsView = dialogView.findViewById(R.id.alerts);
        RelativeLayout removeAdsView = dialogView.findViewById(R.id.minus_ads);
        RelativeLayout cloudConnectView = dialogView.findViewById(R.id.cloud_connect);

        ImageView rateIcon = dialogView.findViewById(R.id.more_puzzle_icon);
        ImageView moreGamesIcon = dialogView.findViewById(R.id.more_games_icon);
        ImageView shareIcon = dialogView.findViewById(R.id.share_icon);
        soundIcon = dialogView.findViewById(R.id.sound_icon);
        notificationsIcon = dialogView.findViewById(R.id.alert_icon);
        ImageView removeAdsIcon = dialogView.findViewById(R.id.minus_ads_icon);

        // Every row icon gets the same dark color filter. ImageView keeps its color filter when
        // the drawable is replaced, so the swapped sound and notification icons stay tinted.
        rateIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.dark_text_color));
        moreGamesIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.dark_text_color));
        shareIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.dark_text_color));
        soundIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.dark_text_color));
        notificationsIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.dark_text_color));
        removeAdsIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.dark_text_color));

        // Sets the initial state of the sound row. The click handler below repeats the same two
        // branches after each toggle.
        if (soundOn) {
            soundLabel.setText(context.getResources().getString(R.string.text_on));
            soundIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sound));
        }
        else {
            soundLabel.setText(context.getResources().getString(R.string.text_off));
            soundIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_volume_off));
        }

        soundOptionsView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler flips the flag, persists it and then redraws, so the stored
                        // value and the row always agree. For example, if soundOn is true, one
                        // click makes it false, stores false and shows the off text with the
                        // volume-off icon.
                        soundOn = !soundOn;
                        SettingsStore.setSound(context, soundOn);
                        if (soundOn) {
                            soundLabel.setText(context.getResources().getString(R.string.text_on));
                            soundIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sound));
                        }
                        else {
                            soundLabel.setText(context.getResources().getString(R.string.text_off));
                            soundIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_volume_off));
                        }
                    }
                }
        );

        // The opening state uses only notificationsOn, so a stored "on" shows the on text even
        // when notificationsAllowed is false.
        if (notificationsOn) {
            notificationsLabel.setText(context.getResources().getString(R.string.text_on_plural));
            notificationsIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notifications));
        }
        else {
            notificationsLabel.setText(context.getResources().getString(R.string.text_off_plural));
            notificationsIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notifications_off));
        }
        notificationsView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new value is stored before the permission check, so it persists even
                        // when the branch below leaves for the permission request.
                        notificationsOn = !notificationsOn;
                        SettingsStore.setEnableNotificationLevel(context, notificationsOn);
                        if (notificationsOn) {
                            // Example: with notificationsOn false and notificationsAllowed false,
                            // a click sets and stores true and then takes the else branch. The row
                            // keeps its off text and the dialog closes. Because
                            // notificationsAllowed is a construction snapshot, every enabling
                            // click made through this instance takes that same branch.
                            if (notificationsAllowed) {
                                notificationsLabel.setText(context.getResources().getString(R.string.text_on_plural));
                                notificationsIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notifications));
                            }
                            else {
                                // system does not allow notifications yet: ask for it and close the dialog
                                ((MainActivity) context).requestNotificationPermission(true);
                                // Here dialog refers to the field, and closing it hands the rest
                                // of the flow to MainActivity.
                                dialog.dismiss();
                            }
                        }
                        else {
                            notificationsLabel.setText(context.getResources().getString(R.string.text_off_plural));
                            notificationsIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notifications_off));
                        }
                    }
                }
        );

        rateView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The link is a resource prefix followed by this app's package name,
                            // opened with a generic view intent.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.market_details_id_prefix) + "com.calvofen.puzzle.i.love.hue.blendoku.game"));
                            context.startActivity(intent);
                        }
                        catch (android.content.ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.market_details_web_id_prefix) + "com.calvofen.puzzle.i.love.hue.blendoku.game")));
                        }
                    }
                }
        );

        moreGamesView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://games.example/games?from=colorpuzzle"));
                            context.startActivity(intent);
                        }
                        catch (Exception e) {
                            // Any exception from launching the web page falls back to the in-app
                            // games list. This local name hides the dialog field, and the settings
                            // dialog is not dismissed here.
                            MoreGamesDialog dialog = new MoreGamesDialog(context);
                            dialog.show();
                        }
                    }
                }
        );

        shareView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SEND with a text/plain type lets any app that accepts shared text
                        // receive shareText as EXTRA_TEXT.
                        String shareText = GameUtils.getShareText(context);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        intent.setType("text/plain");
                        context.startActivity(intent);
                    }
                }
        );

        // Purchasing is handed entirely to MainActivity, and the cast requires the dialog's
        // Context to be that activity.
        removeAdsView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).purchaseRemoveAds();
                    }
                }
        );

        // Sign-in is handed to MainActivity, and this handler does not change the row's visibility
        // afterwards.
        cloudConnectView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).ensureCloudSignedIn();
                    }
                }
        );
        // Visibility is decided once, at build time, from MainActivity's cloudSignedIn field. A
        // later sign-in only shows up in a newly built SettingsDialog.
        if (((MainActivity) context).cloudSignedIn) {
            cloudConnectView.setVisibility(View.GONE);
        }
        else {
            cloudConnectView.setVisibility(View.VISIBLE);
        }

        // The listener is attached to the label itself rather than to a row layout. Any failure to
        // open the page is swallowed, so the tap then does nothing.
        privacyPolicyLabel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://files.example/privacy_policy.html"));
                            context.startActivity(intent);
                        }
                        catch (Exception ignored) {}
                    }
                }
        );

        dialogBuilder.setView(dialogView);

        dialog = dialogBuilder.create();
        // The window setup matches MoreGamesDialog: a transparent background so the layout draws
        // its own frame, and the shared animation style set before any show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;
    }

    public void show () {
        Context context = contextRef.get();
        // Shows the single dialog built in the constructor. After the permission branch has
        // dismissed it, it can be shown again with its rows as last left.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
