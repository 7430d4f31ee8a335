/*
 * Networking and session layer for the app's backend. Login data and settings live in the
 * "settings" SharedPreferences file, and referral data is read from a separate "referrer_pref"
 * file. Do extends BaseDo and is the base for every request: it adds the stored user id and token,
 * builds the endpoint URI, reads the status envelope and shows any unlock dialogs the server
 * returns. Each static factory returns a new Do whose proc turns the JSON payload into model
 * objects, and callers add parameters with put or the builder helpers. Some parsers also update
 * shared static state (loggedUser, follow, users, counters, competitions, PendingBet) and notify
 * registered listeners. refreshUser runs the "me" request and passes the result through
 * handleLoginResponse, which updates loggedUser and informs UserUpdateListeners on the main
 * looper.
 */
package com.sylario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.facebook.AccessToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jirbo.adcolony.AdColony;
import com.sylario.R;
import com.sylario.activitys.SplashActivity;
import com.sylario.dialogs.BaseDialogFragment;
import com.sylario.dialogs.BonusEndDialog;
import com.sylario.dialogs.ConfirmTermsDialog;
import com.sylario.dialogs.EndLevelDialog;
import com.sylario.dialogs.EndMissionDialog;
import com.sylario.dialogs.EndStatusDialog;
import com.sylario.fragments.GDPRDocument;
import com.sylario.objects.AchievementElement;
import com.sylario.objects.BetElement;
import com.sylario.objects.BuyElement;
import com.sylario.objects.ChallengeElement;
import com.sylario.objects.ChallengeUserElement;
import com.sylario.objects.CommentElement;
import com.sylario.objects.CompetitionElement;
import com.sylario.objects.LeagueElement;
import com.sylario.objects.MangoElement;
import com.sylario.objects.MatchElement;
import com.sylario.objects.MatchGroupElement;
import com.sylario.objects.MessageElement;
import com.sylario.objects.NationElement;
import com.sylario.objects.NotificationElement;
import com.sylario.objects.OrderElement;
import com.sylario.objects.PartnerElement;
import com.sylario.objects.QuizElement;
import com.sylario.objects.QuoteElement;
import com.sylario.objects.RankingElement;
import com.sylario.objects.SingleChallengeElement;
import com.sylario.objects.SingleMessageElement;
import com.sylario.objects.SportElement;
import com.sylario.objects.StatsElement;
import com.sylario.objects.StatusElement;
import com.sylario.objects.StreamElement;
import com.sylario.objects.TagElement;
import com.sylario.objects.UserElement;
import com.sylario.objects.UserfulElement;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.Cavagrande;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.J;
import com.brirenex.cavagrande.utils.MathUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder: there are no instance members, and all state is shared process-wide through
 * static fields.
 */
public class API {

	/**
	 * Set by handleLoginResponse on each login or refresh, and set to null when a refresh runs
	 * without stored credentials.
	 */
	public static UserElement loggedUser;
	/**
	 * Count of refreshUser requests still in flight; isUserRefreshing reports true while it is
	 * above zero.
	 */
	private static int pendingRefresh = 0;

	/**
	 * True only when neither Base.dev nor Base.loc is set and Base.https is on; Do.secure()
	 * returns it for every request.
	 */
	public static final boolean secure = (!Base.dev && !Base.loc && Base.https);
	public static final String HOST = Base.loc ? Base.localHost : "https://betapp.example";
	/**
	 * Chosen in order: the production host when secure, else the local host plus "/app" when
	 * Base.loc is set, else the dev host when Base.dev is set, else the production host.
	 */
	public static final String BASE_URL = secure ? "https://betapp.example"
			: (Base.loc ? Base.localHost + "/app" : (Base.dev ? "https://dev.betapp.example" : "https://betapp.example"));
	/**
	 * Last unread-message count from getMessagesCount; only that parser writes it.
	 */
	public static int messages = 0;
	/**
	 * Last unread-notification count from getNotificationsCount; only that parser writes it.
	 */
	public static int notifications = 0;
	/**
	 * User cache filled by getBets, getSingleBet and getNews, keyed by MathUtils.getInt of each
	 * entry's id_2. SparseArray.append falls back to put when the key is not above the largest
	 * key, so a repeated id overwrites the older entry.
	 */
	public static SparseArray<UserfulElement> users = new SparseArray<>();
	public static final String PREFERENCES = "settings", PREFIX = "/mobapi/";
	public static final String ID = "user_id", TOKEN = "token", STATUS_CODE = "status", STATUS_MESSAGE = "message",
			MAIL = "mail", NAME = "name", TUTORIAL = "tutorial", AVATAR = "avatar", AVATAR_MAIL = "avatar_mail",
			LAST_CHECK = "last_check", CHECK_STATE = "check_state", UPDATE_PATH = "update_path",
			UPDATE_MODE = "update_mode", PARTNERS = "partners", PARTNER = "partner", COMPETITION = "competition",
			TAG = "tag", GAMES = "games", USER = "user", USERS = "users", NEWS = "news", BETS = "bets", BET = "bet",
			CHALLENGE = "challenge", COMMENTS = "comments", COMMENT = "comment", CONVERSATIONS = "conversations",
			CHAMPIONSHIPS = "championships", ACTIVITIES = "activities", ACTIVITY = "activity", QUOTE = "quote",
			OTHER = "other", NOTIFICATION = "notification", NOTIFICATIONS = "notifications", SINGLE_MESSAGE = "single_message",
			MESSAGE = "message", MESSAGES = "messages", PLAY = "play";
	public static final String mikMail = "";
	public static final String mikPass = "";
	/**
	 * Stays null until setCtx is called; getCtx then falls back to the application object.
	 */
	private static Context ctx = null;
	public static boolean loggingOut = false;
	public static int activeCompetition = 0;
	/**
	 * Replaced as a whole by getCompetitions, together with activeCompetition.
	 */
	public static CompetitionElement[] competitions = new CompetitionElement[] {};
	public static Map<Long, ArrayList<OnBetListener>> liveBets = new HashMap<>(); // Listeners keyed by bet id.
	/**
	 * Mission listeners, called on the main looper by notifyMissionChanges.
	 */
	static ArrayList<MissionChangeListener> listeners = new ArrayList<>();
	/**
	 * Ids of followed users, rebuilt by getFollow and shrunk by a successful unfollow.
	 */
	public static ArrayList<Integer> follow = new ArrayList<>();
	/**
	 * Preference flag saying whether the push token reached the server; handleLoginResponse
	 * resends the token while it is false.
	 */
	private static final String FCM_ID_SENT = "fcm_id_sent";

	/**
	 * Built once, when the class loads, from the current R.string.lang, so a later language change
	 * does not reach request URLs while the process lives.
	 */
	public static final String SUFFIX = "?lang=" + getLang();

	/**
	 * Only one linkDevice request is kept at a time; sendFcmToken(String) cancels it before
	 * starting another, and a successful reply clears it.
	 */
	private static Do<Boolean> mFcmRequest;

	public static void setCtx(Context ct) {
		ctx = ct;
	}

	public static String getLang() {
		return Base.getApp().getString(R.string.lang);
	}

	public static Context getCtx() {
		// Falls back to the application object, so the preference helpers work even if setCtx was
		// never called.
		return (ctx == null ? Base.getApp() : ctx);
	}

	public static List<String> getFacebookPermissions() {
		return Arrays.asList("public_profile", "email");
	}

	/**
	 * Counts as logged in only when both the stored user id and the stored token are non-empty;
	 * either missing gives false.
	 */
	public static boolean accessed() {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (prefs.getString(ID, "").equals("")) return false;
		if (prefs.getString(TOKEN, "").equals("")) return false;
		return true;
	}

	public static void saveAuth(String id, String token) {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ID, id);
		editor.putString(TOKEN, token);
		// commit writes synchronously, so accessed() and the Do constructor see the new
		// credentials right after this returns.
		editor.commit();
	}

	public static void clearSharedPreferences() {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Clears only the "settings" file; the referral data in "referrer_pref" is kept.
		prefs.edit().clear().commit();
	}

	public static String getID() {
		return getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(ID, "");
	}

	public static String getToken() {
		return getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(TOKEN, "");
	}

	public static void viewTutorial() {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(TUTORIAL, true);
		editor.commit();
	}

	public static boolean viewedTutorial() {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(TUTORIAL, false);
	}

	public static void checkDone(boolean state) {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		// The stored value is the year, then a fixed literal, then the day of the year, the same
		// string checkedToday rebuilds. CHECK_STATE keeps the server's answer for checkedNeed.
		editor.putString(LAST_CHECK, calendar.get(Calendar.YEAR) + "build/intermediates/exploded-aar/com.android.support/multidex/1.0.1/res" + calendar.get(Calendar.DAY_OF_YEAR));
		editor.putBoolean(CHECK_STATE, state);
		editor.commit();
	}

	public static void checkedRemove() {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Emptying LAST_CHECK makes checkedToday return false, so the update check runs again.
		editor.putString(LAST_CHECK, "");
		editor.commit();
	}

	public static boolean checkedToday() {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String check = prefs.getString(LAST_CHECK, "");
		if (check.equals("")) return false;
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		// Matches only when both the year and the day of the year are equal, so a check from the
		// same day number of the previous year is not a match.
		return check.equals(calendar.get(Calendar.YEAR) + "build/intermediates/exploded-aar/com.android.support/multidex/1.0.1/res" + calendar.get(Calendar.DAY_OF_YEAR));
	}

	public static boolean checkedNeed() {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(CHECK_STATE, false);
	}

	public static String getUpdatePath() {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// With no saved path, the default is a market link to this app's own package.
		return prefs.getString(UPDATE_PATH, "market://details?id=" + Cavagrande.getContext().getPackageName());
	}

	public static int getUpdateMode() {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// 0 when the server never sent a mode.
		return prefs.getInt(UPDATE_MODE, 0);
	}

	public static void saveUpdatePath(String path) {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(UPDATE_PATH, path);
		editor.commit();
	}

	public static void saveUpdateMode(int mode) {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(UPDATE_MODE, mode);
		editor.commit();
	}

	public static void saveMail(String mail) {
		// Strings that are not e-mail addresses are ignored, so the list of mails and the avatar
		// binding stay unchanged.
		if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) return;
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String value = "";
		String[] mails = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(MAIL, "").split(",");
		for (int m = 0; m < mails.length; m++) if (!mails[m].equals(mail) && !mails[m].equals("")) value += mails[m] + ",";
		editor.putString(MAIL, value + mail);
		editor.putString(AVATAR_MAIL, mail);
		// The avatar belongs to the previous mail, so it is removed (a null value removes the key)
		// and AVATAR_MAIL now points at the new mail.
		editor.putString(AVATAR, null);
		editor.commit();
	}
	public static String getReferrerUserID() {
		// The three referral getters return null when the key is absent, and fbData and sign rely
		// on that to skip the parameter.
		return getCtx().getSharedPreferences("referrer_pref", Context.MODE_PRIVATE).getString("user_id", null);
	}
	public static String getReferrerSource() {
		return getCtx().getSharedPreferences("referrer_pref", Context.MODE_PRIVATE).getString("utm_source", null);
	}
	public static String getBonusAmount() {
		return getCtx().getSharedPreferences("referrer_pref", Context.MODE_PRIVATE).getString("bonus_amount", null);
	}
	public static void clearReferral() {
		// Unlike the other writers, this uses apply, so the clearing is written asynchronously.
		getCtx().getSharedPreferences("referrer_pref", Context.MODE_PRIVATE).edit().clear().apply();
	}

	public static String[] getMails() {
		// With nothing stored, the split of "" gives an array with one empty string, not an empty
		// array.
		return getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(MAIL, "").split(",");
	}

	public static String getLastMail() {
		String mail = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(MAIL, "");
		// Returns the text after the last comma, which is the mail saveMail appended most
		// recently; with a single mail the whole string is returned.
		return mail.lastIndexOf(",") != -1 ? mail.substring(mail.lastIndexOf(",") + 1, mail.length()) : mail;
	}

	public static String getAvatar(String mail) {
		String prevMail = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(AVATAR_MAIL, null);
		// An avatar is returned only for the mail it was saved with; any other mail, or no
		// AVATAR_MAIL, gives "".
		return prevMail == null || !prevMail.equals(mail) ? "" : getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(AVATAR, "");
	}

	public static void saveData(String name, String avatar) {
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Null arguments leave the stored value untouched, so either field can be updated alone.
		if (name != null) editor.putString(NAME, name);
		if (avatar != null) editor.putString(AVATAR, avatar);
		editor.commit();
	}

	/**
	 * Base of every request. It carries the parsed status, the callback to run once unlock dialogs
	 * are done, and whether any dialog was queued.
	 */
	public static abstract class Do<T> extends BaseDo<T> {
		int status_code;
		String status_message;
		/**
		 * Never read or written in the shown code.
		 */
		boolean access = false;
		private Runnable mDismiss;
		boolean hasDialogs = false;

		public Do(String urlSuffix) {
			super(urlSuffix);
			// Credentials are added only when both are stored, so login and signup requests go out
			// without user_id and token.
			if (accessed()) {
				SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
				put(API.ID, prefs.getString(API.ID, ""));
				put(API.TOKEN, prefs.getString(API.TOKEN, ""));
			}
		}

		/**
		 * Search requests (a "word" parameter) and later pages (a "start" other than "0") are
		 * never cached. Example: start=0 is cached, start=20 is not. Base.noCache turns caching
		 * off for all requests.
		 */
		@Override protected boolean toCache(String urlSuffix, ArrayMap<String, String> params) {
			if (Base.noCache) return false;
			for (Map.Entry<String, String> entry: params.entrySet()) if (entry.getKey().equals("word") || (entry.getKey().equals("start") && !entry.getValue().equals("0"))) return false;
			return true;
		}

		/**
		 * Added to every request: the platform, a fixed client version string, and a sandbox flag
		 * in dev builds.
		 */
		@Override protected void extraParam() { put("os", "android"); put("v", "88"); if (Base.dev) put("sandbox", "true"); }
		@Override protected URI getUri(String urlSuffix) {
			// Example: suffix "login" gives BASE_URL + "/mobapi/login" + "?lang=" plus the app
			// language. On a syntax error the method returns null.
			try { return new URI(BASE_URL + PREFIX + urlSuffix + SUFFIX); }
			catch (URISyntaxException e) { L.e("err: " + e.getLocalizedMessage()); }
			return null;
		}
		@Override protected boolean secure() { return secure; }
		public String getStatusMessage() { return status_message; }
		public int getStatusCode() { return status_code; }

		/**
		 * If no dialog was queued yet, the runnable runs at once. Otherwise it waits for the
		 * dismissal of the last dialog in the chain built by handleDialogs.
		 */
		public void setOnDismissIfAnyUnlocking(Runnable onDismiss) {
			mDismiss = onDismiss;
			if (!hasDialogs) mDismiss.run();
		}

		protected void handleDialogs(JSONObject response) throws JSONException {
			// Dialogs cannot be attached to a destroyed or finishing activity. isDestroyed exists
			// only from API 17, so the check is skipped below that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Base.getAct().isDestroyed()) return;
			if (Base.getAct().isFinishing()) return;
			ArrayList<BaseDialogFragment> stack = new ArrayList<>();
			// getJSONArray throws when the key is missing; handleResponse catches that, so
			// responses without unlocks show nothing.
			JSONArray unlockeds = response.getJSONArray("unlocked_achievements");
			ArrayList<AchievementElement> achievements = null;
			for (int i = 0; i < unlockeds.length(); i++) {
				JSONObject unlocked = unlockeds.getJSONObject(i);
				try {
					// Each entry is first read as an achievement; if the AchievementElement
					// constructor throws a JSONException, the entry is handled by its "type" in
					// the catch below.
					AchievementElement a = new AchievementElement(unlocked);
					if (achievements == null) achievements = new ArrayList<>();
					// Posted to the main looper, so mission screens refresh once for each unlocked
					// achievement.
					notifyMissionChanges();
					Activity act = Base.getAct();
					// The mission dialog is queued only when the current activity can host
					// fragments; the achievement is still added to the list either way.
					if (act != null && act instanceof FragmentActivity) {
						EndMissionDialog dialog = EndMissionDialog.newInstance(true);
						dialog.prepare();
						dialog.show(a, ((FragmentActivity) act).getSupportFragmentManager().beginTransaction());
						stack.add(dialog);
					}
					achievements.add(a);
				} catch (JSONException e) {
					// Not an achievement: level, status or reward unlock.
					Activity act = Base.getAct();
					// Types other than level, status and rewards add no dialog.
					switch (unlocked.optString("type")) {
						case "level":
							BaseDialogFragment dialog = EndLevelDialog.newInstance(unlocked.optInt("level")).prepare();
							dialog.show(((FragmentActivity) act).getSupportFragmentManager(), "level");
							stack.add(dialog);
							break;
						case "status":
							// A missing old or new status leaves that side null, and the status
							// dialog is still shown.
							StatusElement prev = null; try { prev = new StatusElement(unlocked.getJSONObject("old_status")); } catch (JSONException e1) { }
							StatusElement last = null; try { last = new StatusElement(unlocked.getJSONObject("new_status")); } catch (JSONException e1) { }
							BaseDialogFragment dialogS = EndStatusDialog.newInstance(prev, last).prepare();
							dialogS.show(((FragmentActivity) act).getSupportFragmentManager(), "status");
							stack.add(dialogS);
							break;
						case "rewards":
							// The bonus dialog gets a flag that is true only for the "diamonds"
							// currency.
							boolean currency = unlocked.optString("currency").equals("diamonds");
							BaseDialogFragment dialogB = BonusEndDialog.newInstance(unlocked.optInt("coins"), currency, unlocked.optString("achievement_type")).prepare();
							dialogB.show(((FragmentActivity) act).getSupportFragmentManager(), "bonus");
							stack.add(dialogB);
							break;
					}
				}
			}
			// Chains the dialogs: dismissing entry i shows entry i+1, and dismissing the last
			// refreshes the user and runs mDismiss. Example with 3 dialogs: 0 shows 1, 1 shows 2,
			// and at 2 the check 3 < 3 fails, so the refresh runs. finalI is a copy because the
			// listener needs an effectively final index.
			for (int i = 0; i < stack.size(); i++) {
				int finalI = i;
				stack.get(i).setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
					@Override public void onDismiss(BaseDialogFragment dialog) {
						if (finalI +1 < stack.size()) stack.get(finalI +1).show();
						else {
							refreshUser();
							if (mDismiss != null) mDismiss.run();
						}
					}
				});
			}
			// Marking hasDialogs stops dai and setOnDismissIfAnyUnlocking from running mDismiss
			// early; the chain's last dismissal runs it instead.
			if (stack.size() > 0) {
				stack.get(0).show();
				hasDialogs = true;
			}
		}

		/**
		 * Reads the status envelope and returns the response only for ALL_FINE; any other code, or
		 * a missing status or message key, returns null.
		 */
		@Override protected JSONObject handleResponse(JSONObject response) {
			if (response == null) return null;
			try {
				status_code = response.getInt(STATUS_CODE);
				status_message = response.getString(STATUS_MESSAGE);
				// Responses replayed from the cache skip handleDialogs, so old unlocks are not
				// shown again.
				if (origin != NetUtils.Origin.CACHE) {
					try { handleDialogs(response); } catch (JSONException e) { /* Unvalued into json response */ }
				}
				switch (status_code) {
					case StatusCode.ERROR_ON_REQUEST:
						L.i("Error " + status_code + ": " + status_message);
						// Toasts must run on the UI thread. The message is parsed as HTML, so
						// server markup is rendered.
						Base.getAct().runOnUiThread(new Runnable() {
							@Override public void run() {
								Toast.makeText(getCtx(), Html.fromHtml(status_message), Toast.LENGTH_SHORT).show();
							}
						});
						break;
					case StatusCode.FB_AGE_CONFIRM:
						Base.getAct().runOnUiThread(new Runnable() {
							@Override public void run() {
								// After the user confirms the terms, SplashActivity.relogFB
								// repeats the Facebook login.
								DialogUtils.showDialog(new ConfirmTermsDialog(), true, new DialogUtils.OnDialogActionListener() {
									@Override public void onNextStep() { SplashActivity.relogFB(); }
									@Override public boolean onBackPress() { return false; }
								});
							}
						});
						return null;
					case StatusCode.ALL_FINE:
						// Copies the status message under "result_message", where resetPassword
						// reads it.
						response.put("result_message", status_message);
						return response;
					case StatusCode.LOGIN_REQUIRED:
						// No logout while one is already running (loggingOut) or when the response
						// carries a true "cavagrande_cache" flag. getBoolean needs the key: if it
						// is missing, the exception goes to the outer catch and no logout is
						// scheduled.
						if (!loggingOut && !response.getBoolean("cavagrande_cache"))
							Base.getAct().runOnUiThread(new Runnable() {
								@Override public void run() {
									Nav.logout();
								}
							});
						break;
				}
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * If the response queued no dialogs, the dismiss callback runs right after the synchronous
		 * call returns.
		 */
		@Override public T dai() throws Exception {
			T result = super.dai();
			if (!hasDialogs && mDismiss != null) mDismiss.run();
			return result;
		}

		/**
		 * The builder helpers add parameters and return this, so calls can be chained onto a
		 * factory result.
		 */
		public Do<T> filter(String search, String cid, String country) {
			put("search", search);
			put("cid", cid);
			put("country", country);
			return this;
		}

		/**
		 * A start other than "0" also turns off caching through toCache.
		 */
		public Do<T> limit(String start, String elements) {
			put("start", start);
			put("limit", elements);
			return this;
		}

		public Do<T> state(String state, String order) {
			put("state", state);
			put("order", order);
			return this;
		}

		public Do<T> id(String id) {
			put("id", id);
			return this;
		}

		public Do<T> log(String user, String password) {
			put("email", user);
			put("password", password);
			return this;
		}

		public Do<T> fbData(String id, String token) {
			put("fbid", id);
			put("fbtoken", token);
			String userId = API.getReferrerUserID();
			if (userId != null) {
				put("referral", userId);
			}
			return this;
		}

		public Do<T> sign(String mail, String password, String name, String surname, String username) {
			put("email", mail);
			put("password", password);
			// The same password is sent a second time as the confirmation field.
			put("password2", password);
			put("first_name", name);
			put("last_name", surname);
			put("username", username);
			String userId = API.getReferrerUserID();
			String utm = API.getReferrerSource();
			// Referral id and campaign source are sent only when the referrer preferences hold
			// them.
			if (userId != null) put("referral", userId);
			if (utm != null) put("utm_source", utm);
			return this;
		}

		public Do<T> payData(String paypalKey, String pid) {
			put("paypal_key", paypalKey);
			put("pid", pid);
			return this;
		}

		public Do<T> mangoSign(String email, String firstName, String lastName, String nationality, String year, String month, String day) {
			put("email", email);
			put("first_name", firstName);
			put("last_name", lastName);
			put("nationality", nationality);
			put("date_year", year);
			put("date_month", month);
			put("date_day", day);
			// The nationality is also sent as the residence country.
			put("residence_country", nationality);
			return this;
		}

		/**
		 * Adds the accepted documents to the parameters sent to the API. This has to be used with {@link API#postGDPR(GDPRDocument[])}.
		 * @param documents Array of GDPR document objects.
		 */
		private void addGDPRAccepted(GDPRDocument[] documents) {
			// Example: a document with id 7 that is checked adds document[7]=true; an unchecked
			// one adds "false". A null or empty array adds nothing.
			if (documents == null || documents.length == 0) return;

			for (GDPRDocument doc : documents) {
				int id = doc.getId();
				put("document[" + id + "]", Boolean.toString(doc.isChecked()));
			}
		}
	}

	/**
	 * Status values the server puts in the "status" field; handleResponse switches on them.
	 */
	public static class StatusCode {
		public static final int ERROR_ON_REQUEST = 0;
		public static final int ALL_FINE = 1;
		public static final int FB_AGE_CONFIRM = 2;
		public static final int LOGIN_REQUIRED = 401;
	}

	/**
	 * Sets the flag to false first, so if the token fetch or the upload fails, the next
	 * handleLoginResponse tries again.
	 */
	public static void sendFcmToken() {
		// Set FCM ID to not sent. If will be sent, it is set to true.
		SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(FCM_ID_SENT, false);
		editor.apply();

		// The token arrives asynchronously; the overload below does the upload.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(instanceIdResult -> {
					String deviceToken = instanceIdResult.getToken();
					sendFcmToken(deviceToken);
				});
	}

	public static void sendFcmToken(String deviceToken) {
		// A null token is ignored, and any pending request is left untouched.
		if (deviceToken == null) return; // Don't send if token is null.

		// If request is send, cancel it before start a new one.
		if (mFcmRequest != null) mFcmRequest.cancelRequest();

		// Log and send.
		L.d("Sending firebase token");
		// proc returns the server's "data" boolean, or null if it is missing.
		mFcmRequest = new Do<Boolean>("linkDevice") {
			@Override protected Boolean proc(JSONObject response) {
				try { return response.getBoolean("data"); }
				catch (Exception e) { L.e("err: " + e.getLocalizedMessage()); }
				return null;
			}
		};
		mFcmRequest.put("push_id", deviceToken);

		mFcmRequest.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
			// Retry delay in milliseconds. The same listener object is reused for every retry, so
			// the doubling carries over: 2000, 4000, 8000 and so on.
			int lastTime = 1000;

			@Override public void onComplete(Boolean data) {
				SharedPreferences prefs = getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// Stored as true only on an explicit true from the server; a null or false reply
				// keeps it false.
				editor.putBoolean(FCM_ID_SENT, data != null && data);
				editor.apply();

				// Check success
				if (data != null && data) {
					// Clearing the field means the next sendFcmToken call has nothing to cancel.
					mFcmRequest = null;
				} else {
					// Reattach a timer to resend after a time (the time doubles on every turn).
					NetUtils.RequestListener<Boolean> listener = this;
					// Resends the same request object with the same listener after the doubled
					// delay.
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							mFcmRequest.vai(NetUtils.Origin.WEB_NO_CACHE, listener);
						}
					}, lastTime *= 2);
				}
			}
		});
	}

	public static Do<String> uploadAvatar() { return new Do<String>("uploadAvatar") {
		@Override protected String proc(JSONObject response) {
			try { return response.getString("data"); }
			catch (Exception e) { return null; }
		}
	}; }

	/**
	 * Returns the server's "result" boolean, or null when it is absent.
	 */
	public static Do<Boolean> signup() { return new Do<Boolean>("signup") {
		@Override protected Boolean proc(JSONObject response) {
			try {
				return response.getBoolean("result");
			} catch (Exception e) {
				L.e("err: " + e.getLocalizedMessage());
			}
			return null;
		}
	}; }

	public static Do<UserElement> login() { return new Do<UserElement>("login") {
		@Override protected UserElement proc(JSONObject response) {
			try {
				// force is true, so the returned id and token are saved as the new session.
				return handleLoginResponse(new UserElement(response.getJSONObject("user")), true);
			} catch (Exception e) {
				L.e("err: " + e.getLocalizedMessage());
			}
			return null;
		}
	}; }

	public static Do<UserElement> fbLogin() { return new Do<UserElement>("fbLogin") {
		@Override protected UserElement proc(JSONObject response) {
			try {
				return handleLoginResponse(new UserElement(response.getJSONObject("user")), true);
			} catch (Exception e) {
				L.e("err: " + e.getLocalizedMessage());
			}
			return null;
		}
	}; }

	/**
	 * Succeeds only when the envelope status is ALL_FINE; the Facebook user id and token are sent
	 * as fbId and fbToken.
	 */
	public static Do<Boolean> facebookConnect(AccessToken accessToken) { return (Do<Boolean>) new Do<Boolean>("fbconnect") {
		@Override protected Boolean proc(JSONObject response) {
			return status_code == StatusCode.ALL_FINE;
		}
	}.put("fbId", accessToken.getUserId())
			.put("fbToken", accessToken.getToken()); }

	public static Do<Boolean> editUserInfo() { return new Do<Boolean>("editUserInfo") {
		@Override protected Boolean proc(JSONObject response) {
			// True when a response object is passed in, false when it is null.
			try { return response != null; }
			catch (Exception e) { L.e("err: " + e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Boolean> changePassword() { return new Do<Boolean>("changePassword") {
		@Override protected Boolean proc(JSONObject response) {
			try { return response != null; }
			catch (Exception e) { L.e("err: " + e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<String[]> searchCity() { return new Do<String[]>("searchCity") {
		@Override protected String[] proc(JSONObject response) {
			try { return J.getStringArray(response, "cities"); }
			catch (Exception e) { L.e("err: " + e.getLocalizedMessage()); }
			return null;
		}
	}; }

	/**
	 * getFollowers and getFollowings call the same endpoint and differ only in the "type"
	 * parameter.
	 */
	public static Do<UserElement[]> getFollowers(String id) { return (Do<UserElement[]>) new Do<UserElement[]>("getFollowers") {
		@Override protected UserElement[] proc(JSONObject response) {
			try { return UserElement.getArray(response.getJSONArray(USERS)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}.put("playerId", id).put("type", "followers"); }

	public static Do<GDPRDocument[]> getGDPRDocuments() { return new Do<GDPRDocument[]>("getMissingDocuments") {
		@Override protected GDPRDocument[] proc(JSONObject response) {
			try { return GDPRDocument.getArray(response.getJSONArray("missing_documents")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	/**
	 * Post GDPR documents to the API.
	 * @param documents Array of GDPR documents.
	 * @return A request whose result is always <code>null</code>
	 */
	public static Do<Boolean> postGDPR(GDPRDocument[] documents) { Do<Boolean> request = new Do<Boolean>("documentsAcceptance") {
		// Sends the acceptances and ignores the reply body.
		@Override protected Boolean proc(JSONObject response) {
			return null;
		}
	};
		// The document parameters are added before the request is returned to the caller.
		request.addGDPRAccepted(documents);
		return request;
	}

	public static Do<UserElement[]> getFollowings(String id) { return (Do<UserElement[]>) new Do<UserElement[]>("getFollowers") {
		@Override protected UserElement[] proc(JSONObject response) {
			try { return UserElement.getArray(response.getJSONArray(USERS)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}.put("playerId", id).put("type", "followings"); }

	public static Do<UserElement[]> getPlayers() { return new Do<UserElement[]>("getPlayers") {
		@Override protected UserElement[] proc(JSONObject response) {
			try { return UserElement.getArray(response.getJSONArray(USERS)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	/**
	 * Same endpoint as getPlayers, with the users array parsed as TagElement entries.
	 */
	public static Do<TagElement[]> getPlayersByTag() { return new Do<TagElement[]>("getPlayers") {
		@Override protected TagElement[] proc(JSONObject response) {
			try { return TagElement.getArray(response.getJSONArray(USERS)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	/**
	 * Same endpoint again, with the users array parsed as ChallengeUserElement entries.
	 */
	public static Do<ChallengeUserElement[]> getChallengePlayers() { return new Do<ChallengeUserElement[]>("getPlayers") {
		@Override protected ChallengeUserElement[] proc(JSONObject response) {
			try { return ChallengeUserElement.getArray(response.getJSONArray(USERS)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<UserElement[]> getCompetitions() { return new Do<UserElement[]>("getCompetitions") {
		@Override protected UserElement[] proc(JSONObject response) {
			try {
				// The static competitions and activeCompetition are set before the users are
				// parsed, so they stay updated even if the users array is missing and null is
				// returned.
				competitions = CompetitionElement.getArray(response.getJSONArray("competitions"));
				activeCompetition = J.getInt(response, "active");
				return UserElement.getArray(response.getJSONArray(USERS));
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<UserElement> getLoggedUserInCompetition() { return new Do<UserElement>("getLoggedUserInCompetition") {
		@Override protected UserElement proc(JSONObject response) {
			try { return new UserElement(response.getJSONObject(USER)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static void registerForBet(long betId, OnBetListener listener) {
		// Creates the list on the first registration for a bet id. Listeners are not checked for
		// duplicates, so registering twice adds the listener twice.
		if (!liveBets.containsKey(betId)) liveBets.put(betId, new ArrayList<OnBetListener>());
		liveBets.get(betId).add(listener);
	}

	public static Do<BetElement[]> getLiveBets() { return new Do<BetElement[]>("getLiveBets") {
		@Override protected BetElement[] proc(JSONObject response) {
			try {
				// Both arrays come from the "data" object; a missing key makes the method return
				// null.
				BetElement[] live = BetElement.getArray(response.getJSONObject("data").getJSONArray("live_bets"));
				BetElement[] finished = BetElement.getArray(response.getJSONObject("data").getJSONArray("finished_bets"));
				BetElement[] elements = new BetElement[live.length + finished.length];

				// Live bets come first, then finished ones, and only live ones get state "live".
				// Example: 2 live and 3 finished give 5 elements, where indexes 0–1 are live and
				// indexes 2–4 are finished[0..2].
				for (int i = 0; i < elements.length; i++) {
					if (i < live.length) live[i].state = "live";
					elements[i] = i < live.length ? live[i] : finished[i - live.length];
				}

				// At this point, elements are filled. Now it's time to add singleBets' array.
				// Iterate over each bet, filtering the final array containing all the single
				// bets of all the bets.
				BetElement.SingleBetElement[] global = BetElement.SingleBetElement
						.getArray(response.getJSONObject("data").getJSONArray("bet_singles"));
				for (BetElement element: elements) {
					ArrayList<BetElement.SingleBetElement> list = new ArrayList<>();
					// Each bet gets the singles whose bet_id matches its own; a bet with no match
					// gets an empty array.
					for (BetElement.SingleBetElement g: global) if (g.bet_id == element.bet_id) list.add(g);
					BetElement.SingleBetElement[] array = new BetElement.SingleBetElement[list.size()];
					for (int i = 0; i < array.length; i++) array[i] = list.get(i);
					element.single_bets = array;
				}

				return elements;
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<BetElement[]> getBets() { return new Do<BetElement[]>("getBets") {
		@Override protected BetElement[] proc(JSONObject response) {
			try {
				// The user list is optional; when present it is merged into API.users before the
				// bets are parsed.
				if (!response.isNull(USERS))
					for (UserfulElement e : UserfulElement.getArray(response.getJSONArray(USERS), API.USER))
						API.users.append(MathUtils.getInt(e.id_2), e);
				return BetElement.getArray(response.getJSONArray(API.BETS));
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<BetElement> getSingleBet() { return new Do<BetElement>("getSingleBet") {
		@Override protected BetElement proc(JSONObject response) {
			try {
				if (!response.isNull(USERS))
					for (UserfulElement e : UserfulElement.getArray(response.getJSONArray(USERS), API.USER))
						API.users.append(MathUtils.getInt(e.id_2), e);
				return new BetElement(response.getJSONObject(API.BET));
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<StreamElement[]> getNews() { return new Do<StreamElement[]>("getNews") {
		@Override protected StreamElement[] proc(JSONObject response) {
			try {
				if (!response.isNull(USERS))
					for (UserfulElement e : UserfulElement.getArray(response.getJSONArray(USERS), API.USER))
						API.users.append(MathUtils.getInt(e.id_2), e);
				return StreamElement.getArray(response.getJSONArray(API.NEWS));
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<ChallengeElement[]> getUserChallenges() { return new Do<ChallengeElement[]>("getUserChallenges") {
		@Override protected ChallengeElement[] proc(JSONObject response) {
			try { return ChallengeElement.getArray(response.getJSONArray("data")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<SingleChallengeElement> getChallengeById() { return new Do<SingleChallengeElement>("getChallengeById") {
		@Override protected SingleChallengeElement proc(JSONObject response) {
			// The challenge sits inside "data", under "challenge".
			try { return new SingleChallengeElement(response.getJSONObject("data").getJSONObject("challenge")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Boolean> refuseChallengeRequest() { return new Do<Boolean>("refuseChallengeRequest") {
		@Override protected Boolean proc(JSONObject response) { try { return response != null; } catch (Exception e) { } return null; }
	}; }

	public static Do<UserElement> getUser() { return new Do<UserElement>("getUser") {
		@Override protected UserElement proc(JSONObject response) {
			try { return new UserElement(response.getJSONObject(USER)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	/**
	 * The caller's state is sent as the "level" parameter.
	 */
	public static Do<AchievementElement[]> getAchievements(int state) { return (Do<AchievementElement[]>) new Do<AchievementElement[]>("getAchievements") {
		@Override protected AchievementElement[] proc(JSONObject response) {
			try { return AchievementElement.getElems(response.getJSONArray("achievements")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}.put("level", state + ""); }

	public static Do<AchievementElement> getAchievementDetail(String id) { return (Do<AchievementElement>) new Do<AchievementElement>("getAchievementDetail") {
		@Override protected AchievementElement proc(JSONObject response) {
			try { return new AchievementElement(response.getJSONObject("achievement")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}.put("achievementId", id); }

	public static Do<Boolean> skipAchievement(AchievementElement achievement) { return (Do<Boolean>) new Do<Boolean>("skipAchievement") {
		private void superHandleDialogs(JSONObject j) { try { super.handleDialogs(j); } catch (JSONException e) { e.printStackTrace(); } }
		// When the skip succeeds, a mission dialog for the skipped achievement is shown first, and
		// the usual unlock handling runs only after it is dismissed. On any other status no dialog
		// is shown. status_code is already set, because handleResponse reads it before calling
		// handleDialogs.
		@Override protected void handleDialogs(final JSONObject j) throws JSONException {
			if (status_code == StatusCode.ALL_FINE) {
				final EndMissionDialog dialog = EndMissionDialog.newInstance(true, true);
				dialog.show(achievement, ((FragmentActivity) Base.getAct()).getSupportFragmentManager().beginTransaction());
				dialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
					@Override public void onDismiss(BaseDialogFragment dialog) { superHandleDialogs(j); }
				});
			}
		}
		// The credits-spent event with the skip cost is tracked only on success. Missions and the
		// user are refreshed whatever the status is.
		@Override protected Boolean proc(JSONObject response) {
			if (status_code == StatusCode.ALL_FINE) {
				ArrayMap<String, Object> params = new ArrayMap<>();
				params.put("af_price", achievement.skipCost);
				params.put("af_content_type", "diamond");
				Base.trackAF("af_spent_credits", params);
			}
			notifyMissionChanges();
			refreshUser();
			return status_code == StatusCode.ALL_FINE;
		}
	}.put("achievementId", achievement.id_2); }

	public static Do<QuizElement> makeQuiz(String id) { return (Do<QuizElement>) new Do<QuizElement>("makeQuiz") {
		@Override protected QuizElement proc(JSONObject response) {
			// The whole response is passed to QuizElement.
			try { return new QuizElement(response); }
			catch (JSONException e) { }
			return null;
		}
	}.put("achievementId", id); }

	public static Do<Boolean> verifyQuiz(ArrayMap<String, String> answers) { Do<Boolean> request = new Do<Boolean>("verifyQuiz") {
		@Override protected Boolean proc(JSONObject response) {
			try {
				// "wrong" gives false, and "right" refreshes the user and gives true. Any other
				// value, a missing key or a null reply reaches the mission notification and
				// returns null.
				String result = response.getString("result");
				if (result.equals("wrong")) return false;
				else if (result.equals("right")) {
					refreshUser();
					return true;
				}
			} catch (JSONException e) { e.printStackTrace(); }
			notifyMissionChanges();
			return null;
		}
	};
		// Example: answers {"3" → "12"} adds answers[3]=12, one parameter for each question.
		for (int i = 0; i < answers.size(); i++) {
			String id = answers.keyAt(i);
			String answerId = answers.get(id);
			request.put("answers[" + id + "]", answerId);
		}
		return request;
	}

	public static void addOnMissionChangeListener(MissionChangeListener listener) {
		// The contains check keeps the same listener from being called twice.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public static void removeOnMissionChangeListener(MissionChangeListener listener) {
		listeners.remove(listener);
	}

	private static void notifyMissionChanges() {
		// Posted to the main looper, so listeners run on the UI thread whatever thread the request
		// finished on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				for (MissionChangeListener l : listeners) l.onMissionChange();
			}
		});
	}

	public static Do<StatsElement> getUserStats() { return new Do<StatsElement>("getUserStats") {
		@Override protected StatsElement proc(JSONObject response) {
			try { return new StatsElement(response.getJSONObject("graph")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<CommentElement[]> getBetComments() { return new Do<CommentElement[]>("getBetComments") {
		@Override protected CommentElement[] proc(JSONObject response) {
			try { return CommentElement.getArray(response.getJSONArray(COMMENTS)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<LeagueElement[]> getChampionships() {
		return new Do<LeagueElement[]>("getChampionships") {
			@Override protected LeagueElement[] proc(JSONObject response) {
				try { return LeagueElement.getArray(response.getJSONArray(CHAMPIONSHIPS)); }
				catch (Exception e) { L.e(e.getLocalizedMessage()); }
				return null;
			}
		};
	}

	public static Do<MatchElement[]> getGames() { return new Do<MatchElement[]>("getGames") {
		@Override protected MatchElement[] proc(JSONObject response) {
			try {
				JSONArray games = response.getJSONArray("games");
				// JsonPreprocess changes the array in place before MatchElement parses it.
				JsonPreprocess.processGames(games);
				return MatchElement.getArray(games);
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<MatchElement> getGame(String id) { return (Do<MatchElement>) new Do<MatchElement>("getGameDetail") {
		@Override protected MatchElement proc(JSONObject response) {
			try {
				JSONObject game = response.getJSONObject("game");
				// The game object is preprocessed in place before it is parsed, as in getGames.
				JsonPreprocess.processGame(game);
				return new MatchElement(game);
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}.put("gameId", id); }

	public static Do<MatchGroupElement[]> getGamesMotor() { return new Do<MatchGroupElement[]>("getGames") {
		@Override protected MatchGroupElement[] proc(JSONObject response) {
			try {
				// A missing "games" object becomes empty, so the loop does not run and an empty
				// array is returned. names() would be null for an empty object, but days is only
				// read inside the loop.
				JSONObject games = response.optJSONObject(API.GAMES);
				if (games == null) games = new JSONObject();
				JSONArray days = games.names();
				ArrayList<MatchGroupElement> groups = new ArrayList<>();
				for (int d = 0; d < games.length(); d++) {
					String date = days.getString(d);
					MatchElement[] elements = MatchElement.getArray(games.getJSONArray(date), date);
					GregorianCalendar compare = null;
					MatchGroupElement group = null;
					// Each date key may give several groups. The first match always opens one
					// (diff is forced to 1), and a new group opens whenever daysDiff from the
					// current group's start is positive; other matches join the current group.
					for (MatchElement e: Arrays.asList(elements)) {
						long diff = compare == null ? 1 : DateUtils.daysDiff(compare, e.stampStart);
						if (diff > 0) {
							compare = e.stampStart;
							group = new MatchGroupElement(date, compare);
							groups.add(group);
						}
						group.elements.add(e);
					}
				}
				return groups.toArray(new MatchGroupElement[] {});
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<String> getConfirmTerms() { return new Do<String>("getConfirmTerms") {
		@Override protected String proc(JSONObject response) {
			try { return response.getString("html"); }
			catch (Exception e) { L.e("err: " + e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Boolean> addComment() { return new Do<Boolean>("addComment") {
		@Override protected Boolean proc(JSONObject response) {
			try { return response.getBoolean("result"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			// Returns false, not null, when the "result" key is missing or the response is null.
			return false;
		}
	}; }

	public static Do<Boolean> likeBet() { return new Do<Boolean>("likeBet") {
		@Override protected Boolean proc(JSONObject response) {
			try { return response.getBoolean("data"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<Long> copyBet() { return new Do<Long>("copyBet") {
		@Override protected Long proc(JSONObject response) {
			// The pending bet is refreshed before parsing, so it is re-fetched even when the reply
			// fails.
			PendingBet.updatePendingBet();
			try { return response.getLong("bet_id"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			// Returns 0 when "bet_id" is missing, so callers should treat 0 as "no bet".
			return 0L;
		}
	}; }

	public static Do<Boolean> copyMatch() { return new Do<Boolean>("copyMatch") {
		@Override protected Boolean proc(JSONObject response) {
			PendingBet.updatePendingBet();
			try { return response.getBoolean("data"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<Boolean> copyMultiMatchById() { return new Do<Boolean>("copyMultiMatchById") {
		@Override protected Boolean proc(JSONObject response) {
			// Reports only whether a response object was passed in.
			try { return response != null; }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<Boolean> removeMatch() { return new Do<Boolean>("removeMatch") {
		@Override protected Boolean proc(JSONObject response) {
			PendingBet.updatePendingBet();
			try { return response.getBoolean("data"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<BetElement[]> getPendingBets() { return new Do<BetElement[]>("getPendingBets") {
		@Override protected BetElement[] proc(JSONObject response) {
			try { return BetElement.getArray(response.getJSONArray(BETS)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Boolean> removePendingBet() { return new Do<Boolean>("removePendingBet") {
		@Override protected Boolean proc(JSONObject response) {
			PendingBet.updatePendingBet();
			try { return response.getBoolean("data"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<JSONObject> playPendingBet() { return new Do<JSONObject>("playPendingBet") {
		// The response is passed through unchanged for the caller to read.
		@Override protected JSONObject proc(JSONObject response) { return response; }
	}; }

	public static Do<Integer> checkShare() { return new Do<Integer>("checkShare") {
		@Override protected Integer proc(JSONObject response) {
			try {
				// The share event is tracked before "bonus_coin" is read, so it is recorded even
				// if that read fails.
				Base.trackAF("fb_bet_share");
				return response.getInt("bonus_coin");
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Boolean> autoShare() { return new Do<Boolean>("autoShare") {
		@Override protected Boolean proc(JSONObject response) {
			try {
				if (response != null) Base.trackAF("fb_bet_share");
				return response != null;
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<PartnerElement[]> getPartnersBet() { return new Do<PartnerElement[]>("getPartnersBet") {
		@Override protected PartnerElement[] proc(JSONObject response) {
			try { return PartnerElement.getArray(response.getJSONArray(PARTNERS)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<NotificationElement> validatePromoCode() { return new Do<NotificationElement>("validatePromoCode") {
		@Override protected NotificationElement proc(JSONObject response) {
			try {
				// The notification's "data" field arrives as a JSON string and is replaced with
				// the parsed object before NotificationElement reads it. Without a notification,
				// getJSONObject throws and null is returned.
				if (response.has(NOTIFICATION)) {
					String notificationPureString = J.getString(response.getJSONObject(NOTIFICATION), "data");
					response.getJSONObject(NOTIFICATION).put("data", new JSONObject(notificationPureString));
				}
				return new NotificationElement(response.getJSONObject(NOTIFICATION));
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<NotificationElement[]> getNotifications() { return new Do<NotificationElement[]>("getNotifications") {
		@Override protected NotificationElement[] proc(JSONObject response) {
			try { return NotificationElement.getArray(response.getJSONArray(NOTIFICATIONS)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Integer> getNotificationsCount() { return new Do<Integer>("getNotificationsCount") {
		@Override protected Integer proc(JSONObject response) {
			// Stores the count in the static field and returns the same value.
			try { return notifications = response.getInt("count"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Boolean> setNotificationsRead() { return new Do<Boolean>("setNotificationsRead") {
		@Override protected Boolean proc(JSONObject response) {
			try { return response.getBoolean("data"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<RankingElement[]> getRankings() { return new Do<RankingElement[]>("getRankings") {
		@Override protected RankingElement[] proc(JSONObject response) {
			try { return RankingElement.getArray(response.getJSONArray("rankings")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<BuyElement[]> getAllNextcoinsPackages() { return new Do<BuyElement[]>("getAllNextcoinsPackages") {
		@Override protected BuyElement[] proc(JSONObject response) {
			try { return BuyElement.getArray(response.getJSONArray("packages")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	/**
	 * The stored user id is read when the factory is called, not when the request is sent.
	 */
	public static Do<BuyElement[]> getPromotionalNextcoinsPackages() { return (Do<BuyElement[]>) new Do<BuyElement[]>("getLimitedPackages") {
		@Override protected BuyElement[] proc(JSONObject response) {
			try { return BuyElement.getArray(response.getJSONArray("packages")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}.put("userId", getID()); }

	public static Do<BuyElement> getNextcoinsPackageById() { return new Do<BuyElement>("getNextcoinsPackageById") {
		@Override protected BuyElement proc(JSONObject response) {
			try { return new BuyElement(response.getJSONObject("package")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<OrderElement[]> getMyPayments() { return new Do<OrderElement[]>("getMyPayments") {
		@Override protected OrderElement[] proc(JSONObject response) {
			try { return OrderElement.getArray(response.getJSONArray("payments")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<OrderElement> createOrder() { return new Do<OrderElement>("createOrder") {
		@Override protected OrderElement proc(JSONObject response) {
			try { return new OrderElement(response.getJSONObject("order")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Boolean> verifyPayment() { return new Do<Boolean>("verifyPayment") {
		@Override protected Boolean proc(JSONObject response) {
			try {
				// The user is refreshed before the response is checked, so balances are reloaded
				// even when the reply is null.
				refreshUser();
				return response != null;
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<NationElement[]> getNations() { return new Do<NationElement[]>("getNations") {
		@Override protected NationElement[] proc(JSONObject response) {
			try { return NationElement.getArray(response.getJSONArray("nations")); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Boolean> pay() { return new Do<Boolean>("pay") {
		@Override protected Boolean proc(JSONObject response) {
			try { return response.getBoolean("data"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<Boolean> registerMangoUser() { return new Do<Boolean>("registerMangoUser") {
		// The result is true when a response object is passed in and false when it is null.
		@Override protected Boolean proc(JSONObject response) { return response != null; }
	}; }

	public static Do<MangoElement> initMangoCardRegistration() { return new Do<MangoElement>("initMangoCardRegistration") {
		@Override protected MangoElement proc(JSONObject response) {
			try { return new MangoElement(response); }
			catch (Exception e) { L.e("err: " + e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Boolean> completeMangoCardRegistration() { return new Do<Boolean>("completeMangoCardRegistration") {
		@Override protected Boolean proc(JSONObject response) { return response != null; }
	}; }

	public static Do<MessageElement[]> getMessages() { return new Do<MessageElement[]>("getMessages") {
		@Override protected MessageElement[] proc(JSONObject response) {
			try { return MessageElement.getArray(response.getJSONArray(MESSAGES)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<SingleMessageElement> getConversation() { return new Do<SingleMessageElement>("getConversation") {
		@Override protected SingleMessageElement proc(JSONObject response) {
			// The head is the other person's first message, so the title never shows the logged user.
			try {
				// Returns the first message whose user_id differs from the logged user's, or the
				// first non-null one when nobody is logged in; null if every message is the logged
				// user's.
				for (SingleMessageElement m : SingleMessageElement.getArray(response.getJSONArray(MESSAGES)))
					if (m != null && (loggedUser == null || m.user_id != loggedUser.id)) return m;
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	/**
	 * Uses the same endpoint as getConversation but returns every message.
	 */
	public static Do<SingleMessageElement[]> getConversations() { return new Do<SingleMessageElement[]>("getConversation") {
		@Override protected SingleMessageElement[] proc(JSONObject response) {
			try { return SingleMessageElement.getArray(response.getJSONArray(MESSAGES)); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Integer> getMessagesCount() { return new Do<Integer>("getMessagesCount") {
		@Override protected Integer proc(JSONObject response) {
			// Same pattern as getNotificationsCount, for messages.
			try { return messages = response.getInt("count"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<Boolean> setMessageRead() { return new Do<Boolean>("setMessageRead") {
		@Override protected Boolean proc(JSONObject response) {
			try { return response.getBoolean("data"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<Boolean> updateUser() { return new Do<Boolean>("updateUser") {
		@Override protected Boolean proc(JSONObject response) {
			try { return response.getBoolean("data"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static boolean isFollow(int id) {
		// Checks only the local list that getFollow and unfollow maintain.
		return follow.contains(id);
	}

	public static Do<Boolean> follow() { return new Do<Boolean>("follow") {
		@Override protected Boolean proc(JSONObject response) {
			try {
				return response.getBoolean("data");
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<Boolean> unfollow() { return new Do<Boolean>("unfollow") {
		@Override protected Boolean proc(JSONObject response) {
			try {
				// The cast to Integer makes ArrayList.remove drop the value instead of treating it
				// as an index. "vid" is the parameter the caller put on the request.
				if (response.getBoolean("data")) follow.remove((Integer) Integer.parseInt(get("vid")));
				return response.getBoolean("data");
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<int[]> getFollow() { return new Do<int[]>("getFollow") {
		@Override protected int[] proc(JSONObject response) {
			try {
				// The list is cleared before parsing, so a failed parse leaves it empty or partly
				// filled while an empty array is returned.
				follow.clear();
				for (int i = 0; i < response.getJSONArray("follow").length(); i++) follow.add(response.getJSONArray("follow").getInt(i));
				return J.getIntArray(response, "follow");
			}
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return new int[] {};
		}
	}; }

	public static Do<Boolean> subscribeCompetition(int competitionId) { return (Do<Boolean>) new Do<Boolean>("sendCompetitionRequest") {
		@Override protected Boolean proc(JSONObject response) {
			try { return status_code == StatusCode.ALL_FINE; }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}.put("competitionId", competitionId + ""); }

	public static Do<Boolean> addBetToCompetition(int betId, int competitionId) { return (Do<Boolean>) new Do<Boolean>("addBetToCompetition") {
		@Override protected Boolean proc(JSONObject response) {
			try { return status_code == StatusCode.ALL_FINE; }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return false;
		}
	}.put("competitionId", competitionId + "").put("betId", betId + ""); }

	public static Do<Boolean> toggleCompetitionFavorite(int competitionId) { return (Do<Boolean>) new Do<Boolean>("toggleCompetitionFavorite") {
		@Override protected Boolean proc(JSONObject response) {
			// True when the server reports an "insert" and false for any other action; null when
			// the key is missing.
			try { return response.getString("action").equals("insert"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}.put("competitionId", competitionId + ""); }

	public static Do<Integer> getNotifyPromoPhase() { return new Do<Integer>("getNotifyPromoPhase") {
		@Override protected Integer proc(JSONObject response) {
			try { return response.getInt("data"); }
			catch (Exception e) { L.e(e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<SportElement[]> getSports() {
		return new Do<SportElement[]>("sports") {
			@Override protected SportElement[] proc(JSONObject response) {
				try { return SportElement.getArray(response.optJSONArray("sports")); }
				catch (Exception e) { L.e(e.getLocalizedMessage()); }
				return null;
			}
		};
	}

	/**
	 * Shared by login, fbLogin and refreshUser. Only the login paths pass force = true, so a
	 * refresh never rewrites the saved id and token.
	 */
	private static UserElement handleLoginResponse(UserElement user, boolean force) {
		loggedUser = user;
		// The user is cleared even when null is passed, but the early return means no listeners
		// are notified in that case.
		if (user == null) return null;
		if (force) {
			saveAuth(user.id + "", user.token);
			Base.trackAF("af_login");
		}
		// saveMail also rebinds the stored avatar to this mail, and saveData then stores the
		// current name and thumbnail.
		saveMail(user.email);
		saveData(user.getName(), user.getThumb());

		// Send firebase token if not sent yet.
		if (!getCtx().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(FCM_ID_SENT, false))
			sendFcmToken();

		// Identifies the user and copies profile and progress figures to the analytics people
		// profile.
		Base.mixpanel.identify(user.id +"");
		Base.mixpanel.getPeople().identify(user.id +"");
		Base.mixpanel.getPeople().set("$first_name", user.first_name);
		Base.mixpanel.getPeople().set("$last_name", user.last_name);
		Base.mixpanel.getPeople().set("$email", user.email);
		Base.mixpanel.getPeople().set("bet_count", user.bet_count);
		Base.mixpanel.getPeople().set("profit", user.point);
		Base.mixpanel.getPeople().set("registration_time", user.registration_time);
		Base.mixpanel.getPeople().set("coin", user.coin);
		Base.mixpanel.getPeople().set("diamond", user.diamond);
		Base.mixpanel.getPeople().set("level", user.level);
		Base.mixpanel.getPeople().set("achievements_count", user.achievements_count);
		Base.mixpanel.getPeople().set("level_reached_at", user.level_reached_at);
		Base.mixpanel.getPeople().set("status", user.title.id_2);

		FirebaseAnalytics mFA = FirebaseAnalytics.getInstance(Base.getApp());
		mFA.setUserId(user.id +"");
		mFA.setUserProperty("bet_count", user.bet_count +"");
		mFA.setUserProperty("profit", user.profit +"");
		mFA.setUserProperty("coin", user.coin +"");
		mFA.setUserProperty("diamond", user.diamond +"");
		mFA.setUserProperty("level", user.level +"");
		mFA.setUserProperty("achievements_count", user.achievements_count +"");
		mFA.setUserProperty("status", user.title.id_2);

		Base.mixpanel.getPeople().initPushHandling("YOUR_GCM_SENDER_ID");

		// Each user has a personal push topic named after their id.
		FirebaseMessaging.getInstance().subscribeToTopic("android-user-" + user.id);

		// The pending bet is fetched only if none is held yet.
		if (PendingBet.getPendingBet() == null) PendingBet.updatePendingBet();
		notifyUserDataChange();
		// The ad SDKs get the user id as their custom identifier.
		AdColony.setCustomID(user.id +"");
		AppLovinIncentivizedInterstitial.create(Base.getApp()).setUserIdentifier(user.id +"");
		return user;
	}

	public static boolean isUserRefreshing() {
		// A counter rather than a flag, so overlapping refreshes are tracked. Example: two calls
		// raise it to 2, and after the first one finishes it is 1 and this still returns true.
		return pendingRefresh > 0;
	}

	public static void refreshUser() {
		if (accessed()) {
			// Raised before the request and lowered in onComplete, before handleLoginResponse
			// runs.
			pendingRefresh++;
			API.me().vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<UserElement>() {
				@Override public void onComplete(UserElement data) {
					pendingRefresh--;
					handleLoginResponse(data, false);
				}
			});
		} else handleLoginResponse(null, false);
	}

	public static Do<UserElement> me() { return new Do<UserElement>("me") {
		@Override protected UserElement proc(JSONObject response) {
			try { return new UserElement(response.getJSONObject(USER)); }
			catch (Exception e) { L.e("err: " + e.getLocalizedMessage()); }
			return null;
		}
	}; }

	public static Do<String> resetPassword() { return new Do<String>("resetPassword") {
		@Override protected String proc(JSONObject response) {
			// Reads the message that handleResponse copies into "result_message" on ALL_FINE.
			try { return response.getString("result_message"); }
			catch (Exception e) { return null; }
		}
	}; }

	public static Do<Boolean> logout() { return new Do<Boolean>("logout") {
		@Override protected Boolean proc(JSONObject response) {
			try { return response.getBoolean("data"); }
			catch (Exception e) { L.e("err: " + e.getLocalizedMessage()); }
			return false;
		}
	}; }

	public static Do<Boolean> checkUpdates() { return new Do<Boolean>("checkUpdates") {
		@Override protected Boolean proc(JSONObject response) {
			try {
				boolean state = response.getBoolean("state");
				// Today's date and the state are saved before the optional path and mode, so the
				// check counts as done even if reading those fails.
				checkDone(state);
				if (response.has("path")) saveUpdatePath(response.getString("path"));
				if (response.has("mode")) saveUpdateMode(response.getInt("mode"));
				return state;
			}
			catch (Exception e) { L.e("err: " + e.getLocalizedMessage()); }
			return false;
		}
	}; }

	private static ArrayList<UserUpdateListener> mListeners = new ArrayList<>();

	public interface MissionChangeListener {
		void onMissionChange();
	}

	public interface UserUpdateListener {
		void onUserUpdate(UserElement e);
	}

	public static void addUserUpdateListener(UserUpdateListener listener) {
		addUserUpdateListener(listener, true);
	}

	/**
	 * When callback is true and a user is known, the new listener is called at once on the
	 * caller's thread; later updates arrive on the main looper.
	 */
	public static void addUserUpdateListener(UserUpdateListener listener, boolean callback) {
		if (!mListeners.contains(listener)) mListeners.add(listener);
		if (callback && loggedUser != null) listener.onUserUpdate(loggedUser);
	}

	public static void removeUserUpdateListener(UserUpdateListener listener) {
		mListeners.remove(listener);
	}

	public static void notifyUserDataChange() {
		// Posted to the main looper, so listeners get loggedUser as it is when the runnable runs,
		// not when the post was made.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				for (UserUpdateListener listener: mListeners) {
					listener.onUserUpdate(loggedUser);
				}
			}
		});

	}

	public interface OnBetListener {
		void onBet(BetElement e);
	}

	/**
	 * Holds the user's current pending bet, the slip being built, and tells registered listeners
	 * when it changes.
	 */
	public static class PendingBet {
		private static BetElement pendingBet;
		private static ArrayList<PendingBetListener> pendingBetsListeners = new ArrayList<>();

		public static BetElement getPendingBet() {
			return pendingBet;
		}

		public static void addPendingBetListener(PendingBetListener listener) {
			if (!pendingBetsListeners.contains(listener)) pendingBetsListeners.add(listener);
		}

		public static void removePendingBetListener(PendingBetListener listener) {
			pendingBetsListeners.remove(listener);
		}

		public static void updatePendingBet() {
			API.Do<BetElement> request = new API.Do<BetElement>("getPendingBets") {
				@Override protected BetElement proc(JSONObject response) {
					// Only the first pending bet is kept; an empty array throws, and proc returns
					// null.
					try { return BetElement.getArray(response.getJSONArray(API.BETS))[0]; }
					catch (Exception e) { L.e(e.getLocalizedMessage()); }
					return null;
				}
			};
			request.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<BetElement>() {
				@Override public void onComplete(BetElement data) {
					// Non-ALL_FINE replies keep the current bet. An ALL_FINE reply with no bets
					// sets it to null and notifies listeners.
					if (request.status_code != StatusCode.ALL_FINE) return;
					pendingBet = data;
					notifyPendingBet();
				}
			});
		}

		public static void clear() {
			pendingBet = null;
			notifyPendingBet();
		}

		public static void notifyPendingBet() {
			// Unlike the user and mission listeners, these run at once on the calling thread.
			for (PendingBetListener listener: pendingBetsListeners) listener.onPendingBet(pendingBet);
		}

		public interface PendingBetListener {
			void onPendingBet(BetElement element);
		}

		/**
		 * Adds the quote bound to the clicked view to the pending bet when the view is selected,
		 * otherwise removes its match from the pending bet. Without connection or on failure the
		 * view selection is reverted.
		 *
		 * @param v   is the view clicked, tagged with its quote
		 * @param sch is the match the quote belongs to
		 */
		public static void clickQuote(View v, MatchElement sch) {
			// Offline, nothing is sent and the selection is flipped back.
			if (NetUtils.checkConnection()) {
				try {
					QuoteElement.SingleQuote q = (QuoteElement.SingleQuote) v.getTag();
					// The view's selection state decides the action: not selected removes every
					// quote of the game by game id, and selected adds this quote by its quotation
					// id.
					if (!v.isSelected()) {
						long id = q.game_id;
						API.removeMatch().put("gameId", "" + id).vai(NetUtils.Origin.WEB_NO_CACHE, null);
					} else {
						long id = q.id;
						API.copyMatch().put("quotationId", "" + id).vai(NetUtils.Origin.WEB_NO_CACHE, null);
					}
				} catch (Exception e) {
					// Any failure here, including a tag that is not a SingleQuote, reverts the
					// selection.
					v.setSelected(!v.isSelected());
				}
			} else v.setSelected(!v.isSelected());
		}

		public static boolean hasQuote(QuoteElement.SingleQuote q) {
			// A copied bet never counts as holding quotes, so copied slips do not highlight
			// quotes.
			if (getPendingBet() == null || getPendingBet().isCopied()) return false;
			for (BetElement.SingleBetElement b : getPendingBet().single_bets) {
				// A quote matches when bet type, category and game id are all equal.
				if (b.bet_type.equals(q.bet_type) && b.bet_category.equals(q.category) && b.game_id == q.game_id) return true;
			}
			return false;
		}

		public static boolean hasMatch(MatchElement sch) {
			if (getPendingBet() == null || getPendingBet().isCopied()) return false;
			for (BetElement.SingleBetElement b : getPendingBet().single_bets) {
				// Any single bet on the same game counts, whatever its bet type.
				if (b.game_id == sch.id) return true;
			}
			return false;
		}

		public static boolean hasBet(long bet_id) {
			// True only for a pending bet that is not a copy and has this id.
			return getPendingBet() != null && !getPendingBet().isCopied() && getPendingBet().bet_id == bet_id;
		}

		public static boolean isBetCopy(long bet_pid) {
			// True only when the pending bet is a copy whose original_bet_id is the given id.
			return getPendingBet() != null && getPendingBet().isCopied() && getPendingBet().original_bet_id == bet_pid;
		}
	}
}
