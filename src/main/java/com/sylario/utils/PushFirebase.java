/*
 * Turns Firebase Cloud Messaging messages into system notifications. The nested service gets each
 * message and the token updates: data payloads go through sendNotification, which works out an id
 * and a tag, an optional sender photo and name, and a launch intent for SplashActivity; payloads
 * without data go straight to generateNotification. Both paths post on the channel whose id
 * initChannels registers, so on Android 8 and later initChannels must run before any notification
 * is posted.
 */
package com.sylario.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.activitys.SplashActivity;
import com.sylario.objects.UserfulElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.ImageUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushFirebase {

	public static class FirebasePushService extends FirebaseMessagingService {


		@Override
		public void onMessageReceived(RemoteMessage message) {
			super.onMessageReceived(message);
			Map<String, String> data = message.getData();
			RemoteMessage.Notification nm = message.getNotification();
			// Any data entry sends the message to sendNotification; otherwise the notification
			// payload's title and body are used, with no large icon, the default launch intent, no
			// tag and a fresh id.
			if (data.size() > 0)
				PushFirebase.sendNotification(FirebasePushService.this, message.getData());
			else
				PushFirebase.generateNotification(FirebasePushService.this, nm.getTitle(), nm.getBody(), null, null, null, null);
		}

		@Override
		public void onNewToken(String token) {
			super.onNewToken(token);
			// The refreshed token is forwarded only when API.accessed() is true; otherwise this
			// method does not send it.
			if (API.accessed()) API.sendFcmToken(token);
		}
	}

	/**
	 * Channels exist only from Android 8 (API 26), so older versions skip this. Creating a channel
	 * whose id already exists does not add a second one.
	 */
	public static void initChannels(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name =  context.getString(R.string.def_channel_name);
			String description = context.getString(R.string.def_channel_description);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel( context.getString(R.string.def_channel_id), name, importance);
			channel.setDescription(description);
			NotificationManager ns = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			ns.createNotificationChannel(channel);
		}
	}


	private static void sendNotification(Context ctx, Map<String, String> extra) {
		L.v("Ecco la notifica! Firebase" + extra.toString());

		// Looper.prepare throws if the thread already has a Looper, so it is only called on
		// threads without one.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		// With no "type" key, action is null and the intent carries a null action.
		String action = extra.get("type");
		String alertid = "";
		Integer nid = null;
		// A numeric id becomes the notification id. Any other id becomes the tag, prefixed with
		// the type, and the id is 0. Example: type "follow" and id "ab" give tag "followab" and
		// id 0. Without an id, nid stays null and generateNotification picks a fresh one.
		if(extra.containsKey("id") && !extra.get("id").equals("") ){
			if (!CopyUtils.isNum(extra.get("id"))) {
				alertid = action + extra.get("id");
				nid = 0;
			} else nid = Integer.parseInt(extra.get("id"));
		}

		// This runs before the "message" check below, so data messages without text still raise
		// the counter while MainActivity is on.
		if (MainActivity.isOn) {
			API.notifications++;
			MainActivity.get().notificationing();
		}

		String message = extra.get("message");
		// Without a "message" key no notification is posted.
		if (message == null) return;
		int sz = ImageUtils.getScaledPx(300, ctx);
		Bitmap largeIcon = null;

		String name = "";
		// The "data" JSON gives the sender's name and photo. The photo loads synchronously at 300
		// scaled pixels, so this call blocks until it finishes. A JSONException leaves name empty
		// and no large icon.
		if (extra.get("data") != null) {
			try {
				UserfulElement el = new UserfulElement(new JSONObject(extra.get("data")), "user");
				{
					largeIcon = ImageLoader.getInstance().loadImageSync(el.getPhoto(), new ImageSize(sz, sz));
					name = el.getName();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Intent intentTO = new Intent(ctx, SplashActivity.class);
		intentTO.putExtra(Nav.COMM_ACTION, action);
		// Follow notifications carry the "user_id" value as the target id; every other type
		// carries "object_id".
		intentTO.putExtra(Nav.COMM_ID, extra.get("follow".equals(action) ? "user_id" : "object_id"));
		intentTO.putExtra(Nav.COMM_NAME, name);
		intentTO.putExtra("nid", nid);
		intentTO.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		generateNotification(ctx, null, message, largeIcon, intentTO, nid, alertid);
	}

	/**
	 * Shared by every caller in the process and only incremented, so each fresh id differs from
	 * the earlier ones.
	 */
	private static int lastId;

	public static void generateNotification(Context ctx, String title, String text, final Bitmap largeIcon, Intent intent,
			Integer nid, String alertid) {
		// A null nid becomes a new negative id: the first call gives -1, the next -2.
		nid = nid == null ? -(++lastId) : nid;
		// Each tag and id pair has its own request code, so a new notification keeps the extras of
		// those still on screen; FLAG_UPDATE_CURRENT only refreshes the one it replaces.
		int code = (alertid + nid).hashCode();

		// The intent targets an activity, so it must be started as one
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, code, intent == null ? new Intent(ctx, SplashActivity.class) : intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// sendNotification always passes a null title, so its notifications show the app name.
		String contentTitle = title == null ? ctx.getResources().getString(R.string.app_name) : title;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, ctx.getString(R.string.def_channel_id))
				.setSmallIcon(R.drawable.ic_notif).setContentTitle(contentTitle).setContentText(text).setAutoCancel(true).setContentIntent(contentIntent)
				.setColor(Color.argb(255, 150, 177, 70)).setVibrate(new long[] { 50, 50, 50, 50, 50, 50, 50 })
				.setLights(Color.argb(255, 150, 177, 70), 100, 5000)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// BigTextStyle repeats the same text, so messages longer than one line can be expanded in
		// full.
		if (largeIcon != null) builder.setLargeIcon(largeIcon);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(alertid, nid, builder.build());
	}
}
