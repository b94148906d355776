/*
 * Groups app-wide constants: a Play Store link built from the package name, an ads switch, and two
 * enums of permission names split into a dangerous group and a normal group. The interface field
 * and the ads flag are set when their nested type is first loaded, so AVApplication must already
 * be able to supply its context and pro status by then.
 */
package ransomware.defender;

public class Constants
{
	public interface ACTION
	{

	}

	public interface DEFAULTS
	{
		/**
		 * Built once, when DEFAULTS is first used, from the package_name string resource; a
		 * failure in AVApplication.getContext() at that moment would break loading of the
		 * interface.
		 */
		String GOOGLE_PLAY_LINK = "https://play.google.com/store/apps/details?id=" + AVApplication.getContext().getString(R.string.package_name) + "&hl=en";
	}

	public interface BACKEND
	{

	}

	public interface NOTIFICATION_ID
	{

	}

	public interface APP_STATE
	{

	}

	public static class ADS
	{
		/**
		 * Both branches of the ternary are false, so the flag always starts false, although
		 * isAppPro is still called. It is a mutable static, so other code can change it at run
		 * time.
		 */
		public static boolean ADS_ENABLED = AVApplication.isAppPro() ? false : false;
	}

	/**
	 * Ordinals follow the order of declaration, so inserting a constant in the middle shifts the
	 * ordinal of every later one.
	 */
	public enum DANGEROUS_PERMISSIONS
	{
		INTERNET,
		READ_CALENDAR,
		WRITE_CALENDAR,
		CAMERA,
		READ_CONTACTS,
		WRITE_CONTACTS,
		GET_ACCOUNTS,
		ACCESS_FINE_LOCATION,
		ACCESS_COARSE_LOCATION,
		RECORD_AUDIO,
		READ_PHONE_STATE,
		CALL_PHONE,
		READ_CALL_LOG,
		WRITE_CALL_LOG,
		ADD_VOICEMAIL,
		USE_SIP,
		PROCESS_OUTGOING_CALLS,
		BODY_SENSORS,
		SEND_SMS,
		RECEIVE_SMS,
		READ_SMS,
		RECEIVE_WAP_PUSH,
		RECEIVE_MMS,
		READ_EXTERNAL_STORAGE,
		WRITE_EXTERNAL_STORAGE
	}

	/**
	 * name() returns the identifier exactly, for example "NFC", so valueOf needs exact spelling
	 * and throws IllegalArgumentException for any other string.
	 */
	public enum NORMAL_PERMISSIONS
	{
		ACCESS_LOCATION_EXTRA_COMMANDS,
		ACCESS_NETWORK_STATE,
		ACCESS_NOTIFICATION_POLICY,
		ACCESS_WIFI_STATE,
		BLUETOOTH,
		BLUETOOTH_ADMIN,
		BROADCAST_STICKY,
		CHANGE_NETWORK_STATE,
		CHANGE_WIFI_MULTICAST_STATE,
		CHANGE_WIFI_STATE,
		DISABLE_KEYGUARD,
		EXPAND_STATUS_BAR,
		GET_PACKAGE_SIZE,
		INSTALL_SHORTCUT,
		KILL_BACKGROUND_PROCESSES,
		MODIFY_AUDIO_SETTINGS,
		NFC,
		READ_SYNC_SETTINGS,
		READ_SYNC_STATS,
		RECEIVE_BOOT_COMPLETED,
		REORDER_TASKS,
		REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
		REQUEST_INSTALL_PACKAGES,
		SET_ALARM,
		SET_TIME_ZONE,
		SET_WALLPAPER,
		SET_WALLPAPER_HINTS,
		TRANSMIT_IR,
		UNINSTALL_SHORTCUT,
		USE_FINGERPRINT,
		VIBRATE,
		WAKE_LOCK,
		WRITE_SYNC_SETTINGS,
		BILLING,
		READ_PROFILE,
		WRITE_PROFILE,
		READ_SOCIAL_STREAM,
		WRITE_SOCIAL_STREAM,
		READ_USER_DICTIONARY,
		WRITE_USER_DICTIONARY,
		WRITE_SMS,
		READ_HISTORY_BOOKMARKS,
		WRITE_HISTORY_BOOKMARKS,
		AUTHENTICATE_ACCOUNTS,
		MANAGE_ACCOUNTS,
		USE_CREDENTIALS,
		SUBSCRIBED_FEEDS_READ,
		SUBSCRIBED_FEEDS_WRITE,
		FLASHLIGHT
	}
}
