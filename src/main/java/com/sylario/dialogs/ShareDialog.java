/*
 * Offers three ways to share a link: through Facebook, through the system share sheet via
 * ShareUtils, or by copying it to the clipboard. Each button tracks the same event and then closes
 * the dialog. The Facebook button is shown only when the SDK's share dialog can show link content.
 * The coins text is shown only for a logged-in user whose fb_id is not "0". After a Facebook share
 * that returns a post id, that user's post id is sent to API.checkShare, and a positive reply is
 * shown as a congratulation naming the amount.
 */
package com.sylario.dialogs;

import android.app.Activity;
import android.content.ClipData;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.NetUtils;
import com.brirenex.cavagrande.utils.ShareUtils;

public class ShareDialog extends OldDialogBase {

    /**
     * Event name tracked by all three buttons.
     */
    static private final String SHARE_TRACK = "click bet share button";

    View fbshare_btn;
    View fbcoins_txt;
    View allshare_btn;
    View copylink_btn;
    String link;

    public ShareDialog(String link) {
        super();
        this.link = link;
    }

    @Override
    protected void onDialogCreate() {
        fbshare_btn = findViewById(R.id.fbshare_btn);
        fbcoins_txt = findViewById(R.id.fbcoins_txt);
        allshare_btn = findViewById(R.id.allshare_btn);
        copylink_btn = findViewById(R.id.copylink_btn);
        fbshare_btn.setVisibility(com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class) ? View.VISIBLE : View.GONE);

        fbshare_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Base.track(SHARE_TRACK);
                ShareLinkContent.Builder content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(link))
                        .setContentDescription(app.getString(R.string.app_name));
                ((MainActivity) app).fbShare(content.build(), new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // Skips the check when the post id is null, and for any user without a
                        // Facebook link (fb_id "0"). This is the same user rule that shows
                        // fbcoins_txt.
                        if (result.getPostId() != null && API.loggedUser != null && !API.loggedUser.fb_id.equals("0"))
                            API.checkShare()
                                    .put("fbPostId", result.getPostId())
                                    .vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener <Integer>() {
                                        @Override
                                        public void onComplete(Integer response) {
                                            // Only a positive amount is shown; null or 0 shows
                                            // nothing. For example, a reply of 5 fills
                                            // congrat_share_text with 5.
                                            if (response != null && response > 0)
                                                DialogUtils.showDialog(new MessageDialog(app.getString(R.string.congrat_share_text, response), app.getString(R.string.congratulations)));
                                        }
                                    });
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
                // Runs as soon as the share starts, without waiting for the Facebook callback.
                finish();
            }
        });

        fbcoins_txt.setVisibility(API.loggedUser == null || API.loggedUser.fb_id.equals("0") ? View.GONE : View.VISIBLE);
        allshare_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Base.mixpanel.track(SHARE_TRACK);
                String title = app.getString(R.string.sylario_bet);
                ShareUtils.shareBtn(title, link);
                finish();
            }
        });

        copylink_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Base.mixpanel.track(SHARE_TRACK);
                // Before Honeycomb (API 11) only the older text ClipboardManager exists. Later
                // versions use ClipData, with the app name as the label.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) app.getSystemService(Activity.CLIPBOARD_SERVICE);
                    clipboard.setText(link);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Activity.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(app.getString(R.string.app_name), link);
                    clipboard.setPrimaryClip(clip);
                }
                // Confirms the copy, since the clipboard itself gives no visible sign.
                Toast.makeText(app, R.string.link_copied, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected int layout() {
        return R.layout.alert_share;
    }
}
