package apps.ignisamerica.batterysaver.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/** トラック管理クラス */
public class TrackManager {

	private Context context;
	private MobileAnalyticsManager awsTracker;
	private Tracker gaTracker;

	/**
	 * Without a Google Analytics tracker, only the AWS side records anything.
	 */
	public TrackManager(Context context, MobileAnalyticsManager awsTracker) {
		this(context, awsTracker, null);
	}

	public TrackManager(Context context, MobileAnalyticsManager awsTracker, Tracker gaTracker) {
		this.context = context;
		this.awsTracker = awsTracker;
		this.gaTracker = gaTracker;
	}

	/**
	 * スクリーンのトラックを行います
	 * @param screenName スクリーン名
	 */
	public void trackScreen(String screenName) {
		if (gaTracker != null) {
			gaTracker.setScreenName(screenName);
			gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		if (awsTracker != null) {
			// Either tracker may be null and is then skipped, so a screen can be tracked with one,
			// both or neither.
			AnalyticsEvent awsEvent = awsTracker.getEventClient().createEvent(screenName);
			awsTracker.getEventClient().recordEvent(awsEvent);
		}
	}

	/**
	 * イベントのトラックを行います
	 * @param category カテゴリ
	 * @param action アクション
	 * @param label ラベル
	 */
	public void trackEvent(String category, String action, String label) {
		SharedPreferences pref = BatteryPrefManager.getSharedPreferences(this.context);
		// Each stored A/B test group, when present, is attached as a custom dimension so events
		// can be split by test group.
		BatteryPrefManager.ABTestGetJson abTestGetJson = BatteryPrefManager.getABTestGetJson(pref);
		BatteryPrefManager.ABTestOptimizeCompleteAdSize abTestOptimizeCompleteAdSize = BatteryPrefManager.getABTestOptimizeCompleteAdSize(pref);
		BatteryPrefManager.ABTestNavigation abTestNavigation = BatteryPrefManager.getABTestNavigation(pref);

		if (this.gaTracker != null) {
			HitBuilders.EventBuilder gaEventBuilder = new HitBuilders.EventBuilder();

			if (category != null) {
				gaEventBuilder.setCategory(category);
			}
			if (action != null) {
				gaEventBuilder.setAction(action);
			}
			if (label != null) {
				gaEventBuilder.setLabel(label);
			}

			if (abTestGetJson != null) {
				// Each INDEX must match the slot set up for its test in the analytics property.
				gaEventBuilder.setCustomDimension(BatteryPrefManager.ABTestGetJson.INDEX, abTestGetJson.getType());
			}
			if (abTestOptimizeCompleteAdSize != null) {
				gaEventBuilder.setCustomDimension(BatteryPrefManager.ABTestOptimizeCompleteAdSize.INDEX, abTestOptimizeCompleteAdSize.getType());
			}
			if (abTestNavigation != null) {
				gaEventBuilder.setCustomDimension(BatteryPrefManager.ABTestNavigation.INDEX, abTestNavigation.getType());
			}

			this.gaTracker.send(gaEventBuilder.build());
		}

		if (this.awsTracker != null) {
			// The AWS event name joins the parts as action_category__label, skipping nulls and
			// separators before the first part; for example action "tap", category "menu", label
			// "open" gives "tap_menu__open", and all null gives an empty name.
			String eventName = "";//NON-NLS

			if (action != null) {
				eventName += action;
			}
			if (category != null) {
				if (eventName.length() > 0) {
					eventName += "_";//NON-NLS
				}
				eventName += category;
			}
			if (label != null) {
				if (eventName.length() > 0) {
					eventName += "__";//NON-NLS
				}
				eventName += label;
			}

			AnalyticsEvent awsEvent = this.awsTracker.getEventClient().createEvent(eventName);
			this.awsTracker.getEventClient().recordEvent(awsEvent);
		}
	}

}
