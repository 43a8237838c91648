/*
 * Lets the user pick a black or white theme for two notification widgets, Remain and Function, and
 * switch each widget on or off. Every handler writes its choice to the shared preferences captured
 * in onCreateView. A theme tap saves the theme, redraws the tick marks and previews through
 * refreshView, then starts or stops each widget service according to its stored show flag. A
 * checkbox change saves its flag, starts or stops its own service and records a tracking event,
 * and tapping the surrounding row flips the checkbox, which runs that same listener. refreshView
 * runs from onStart and from the theme handlers, and it relies on onCreateView having set the four
 * image fields first.
 */
package apps.ignisamerica.batterysaver.controller.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import apps.ignisamerica.batterysaver.R;
import apps.ignisamerica.batterysaver.controller.app.BatteryApplication;
import apps.ignisamerica.batterysaver.controller.service.NotificationFunctionWidgetService;
import apps.ignisamerica.batterysaver.controller.service.NotificationRemainWidgetService;
import apps.ignisamerica.batterysaver.model.manager.BatteryPrefManager;
import apps.ignisamerica.batterysaver.model.manager.TrackManager;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationWidgetSettingFragment extends BaseFragment {
  /**
   * The four image views are assigned in onCreateView and read by refreshView, which fails if it
   * runs before they are set.
   */
  private CircleImageView blackThemeImageView;
  private CircleImageView whiteThemeImageView;
  private ImageView remainWidgetPreviewImageView;
  private ImageView functionWidgetPreviewImageView;

  public static NotificationWidgetSettingFragment newInstance() {
    return new NotificationWidgetSettingFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_notification_widget_setting, container, false);
    // Declared final so that every anonymous listener below reads and writes through the same
    // preferences object.
    final SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());

    // テーマ（黒）を選択
    blackThemeImageView = (CircleImageView) rootView.findViewById(R.id.image_theme_black);
    blackThemeImageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // トラッキング（今が白だった場合のみ送信）
        if (BatteryPrefManager.getNotificationWidgetTheme(pref) == BatteryPrefManager.NotificationWidgetTheme.WHITE) {
          TrackManager trackManager = new TrackManager(
                  getActivity(),
                  BatteryApplication.getInstance(getActivity()).getAwsTracker(),
                  BatteryApplication.getInstance(getActivity()).getGaTracker()
          );
          trackManager.trackEvent("Settings", "Selected", "WidgetTheme_Black");
        }

        // 設定を保存
        SharedPreferences.Editor edit = pref.edit();
        // The theme is saved before refreshView because refreshView reads it back from the
        // preferences; apply updates the in-memory values at once.
        BatteryPrefManager.putNotificationWidgetTheme(edit, BatteryPrefManager.NotificationWidgetTheme.BLACK);
        edit.apply();
        refreshView();

        // ウィジェット - Remain
        Intent notificationRemainWidgetServiceIntent = NotificationRemainWidgetService.newInstance(getActivity());
        if (BatteryPrefManager.isShowNotificationRemainWidget(pref)) {
          getActivity().startService(notificationRemainWidgetServiceIntent);
        } else {
          getActivity().stopService(notificationRemainWidgetServiceIntent);
        }

        // ウィジェット - Function
        Intent notificationFunctionWidgetServiceIntent = NotificationFunctionWidgetService.newInstance(getActivity());
        if (BatteryPrefManager.isShowNotificationFunctionWidget(pref)) {
          getActivity().startService(notificationFunctionWidgetServiceIntent);
        } else {
          getActivity().stopService(notificationFunctionWidgetServiceIntent);
        }
      }
    });

    // テーマ（白）を選択
    whiteThemeImageView = (CircleImageView) rootView.findViewById(R.id.image_theme_white);
    // Mirror of the black handler: tracks only when switching away from BLACK, saves WHITE,
    // redraws and resyncs both services.
    whiteThemeImageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // トラッキング（今が黒だった場合のみ送信）
        if (BatteryPrefManager.getNotificationWidgetTheme(pref) == BatteryPrefManager.NotificationWidgetTheme.BLACK) {
          TrackManager trackManager = new TrackManager(
                  getActivity(),
                  BatteryApplication.getInstance(getActivity()).getAwsTracker(),
                  BatteryApplication.getInstance(getActivity()).getGaTracker()
          );
          trackManager.trackEvent("Settings", "Selected", "WidgetTheme_White");
        }

        // 設定を保存
        SharedPreferences.Editor edit = pref.edit();
        BatteryPrefManager.putNotificationWidgetTheme(edit, BatteryPrefManager.NotificationWidgetTheme.WHITE);
        edit.apply();
        refreshView();

        // ウィジェット - Remain
        Intent notificationRemainWidgetServiceIntent = NotificationRemainWidgetService.newInstance(getActivity());
        if (BatteryPrefManager.isShowNotificationRemainWidget(pref)) {
          getActivity().startService(notificationRemainWidgetServiceIntent);
        } else {
          getActivity().stopService(notificationRemainWidgetServiceIntent);
        }

        // ウィジェット - Function
        Intent notificationFunctionWidgetServiceIntent = NotificationFunctionWidgetService.newInstance(getActivity());
        if (BatteryPrefManager.isShowNotificationFunctionWidget(pref)) {
          getActivity().startService(notificationFunctionWidgetServiceIntent);
        } else {
          getActivity().stopService(notificationFunctionWidgetServiceIntent);
        }
      }
    });

    // ウィジェット - Remain の表示スイッチ
    final CheckBox remainWidgetSwitch = (CheckBox) rootView.findViewById(R.id.check_widget_remain);
    // The initial state is set before the listener is attached, so loading the stored flag does
    // not save it again, touch the service or send a tracking event.
    remainWidgetSwitch.setChecked(BatteryPrefManager.isShowNotificationRemainWidget(pref));
    remainWidgetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // 設定を保存
        SharedPreferences.Editor edit = pref.edit();
        BatteryPrefManager.putIsShowNotificationRemainWidget(edit, isChecked);
        edit.apply();

        // ウィジェット - Remainの表示/非表示
        Intent intent = NotificationRemainWidgetService.newInstance(getActivity());
        TrackManager trackManager = new TrackManager(
                getActivity(),
                BatteryApplication.getInstance(getActivity()).getAwsTracker(),
                BatteryApplication.getInstance(getActivity()).getGaTracker()
        );

        // The service follows the new checkbox state; events for this widget carry the "Standard"
        // label.
        if (isChecked) {
          getActivity().startService(intent);
          trackManager.trackEvent("Settings", "Checked", "NotificationWidget_Standard_ON");
        } else {
          getActivity().stopService(intent);
          trackManager.trackEvent("Settings", "Checked", "NotificationWidget_Standard_OFF");
        }
      }
    });

    // ウィジェット - Remain のレイアウトからクリックで、スイッチOn/Offに対応
    View remainWidgetSwitchLayout = rootView.findViewById(R.id.layout_check_widget_remain);
    // setChecked fires onCheckedChanged, so a row tap saves, starts or stops the service and
    // tracks exactly like a direct checkbox tap.
    remainWidgetSwitchLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // レイアウトからクリックで、スイッチOn/Offに対応
        remainWidgetSwitch.setChecked(!remainWidgetSwitch.isChecked());
      }
    });
    remainWidgetPreviewImageView = (ImageView) rootView.findViewById(R.id.image_preview_widget_remain);

    // ウィジェット - Function の表示スイッチ
    final CheckBox functionWidgetSwitch = (CheckBox) rootView.findViewById(R.id.check_widget_function);
    // Set before the listener for the same reason as the Remain checkbox.
    functionWidgetSwitch.setChecked(BatteryPrefManager.isShowNotificationFunctionWidget(pref));
    functionWidgetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // 設定を保存
        SharedPreferences.Editor edit = pref.edit();
        BatteryPrefManager.putIsShowNotificationFunctionWidget(edit, isChecked);
        edit.apply();

        // ウィジェット - Function の表示/非表示
        Intent intent = NotificationFunctionWidgetService.newInstance(getActivity());
        TrackManager trackManager = new TrackManager(
                getActivity(),
                BatteryApplication.getInstance(getActivity()).getAwsTracker(),
                BatteryApplication.getInstance(getActivity()).getGaTracker()
        );

        // Same flow as the Remain checkbox, but events for this widget carry the "Toggle" label.
        if (isChecked) {
          getActivity().startService(intent);
          trackManager.trackEvent("Settings", "Checked", "NotificationWidget_Toggle_ON");
        } else {
          getActivity().stopService(intent);
          trackManager.trackEvent("Settings", "Checked", "NotificationWidget_Toggle_OFF");
        }
      }
    });

    // ウィジェット - Function のレイアウトからクリックで、スイッチOn/Offに対応
    View functionWidgetSwitchLayout = rootView.findViewById(R.id.layout_check_widget_function);
    functionWidgetSwitchLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // レイアウトからクリックで、スイッチOn/Offに対応
        functionWidgetSwitch.setChecked(!functionWidgetSwitch.isChecked());
      }
    });
    functionWidgetPreviewImageView = (ImageView) rootView.findViewById(R.id.image_preview_widget_function);

    return rootView;
  }

  @Override
  public void onStart() {
    // Calling refreshView in onStart makes the screen match the stored theme each time it becomes
    // visible again.
    super.onStart();

    // 画面表示更新
    refreshView();
  }

  /**
   * View更新
   */
  private void refreshView() {
    SharedPreferences pref = BatteryPrefManager.getSharedPreferences(getActivity());
    BatteryPrefManager.NotificationWidgetTheme theme = BatteryPrefManager.getNotificationWidgetTheme(pref);
    // Any value other than BLACK, including WHITE, takes the else branch and shows the white tick
    // and previews.
    if (theme == BatteryPrefManager.NotificationWidgetTheme.BLACK) {
      blackThemeImageView.setImageResource(R.drawable.icon_notificationwidget_theme_tick);
      whiteThemeImageView.setImageResource(R.drawable.transparent);
      remainWidgetPreviewImageView.setImageResource(R.drawable.img_widgeta_black);
      functionWidgetPreviewImageView.setImageResource(R.drawable.img_widgetb_black);
    } else  {
      blackThemeImageView.setImageResource(R.drawable.transparent);
      whiteThemeImageView.setImageResource(R.drawable.icon_notificationwidget_theme_tick);
      remainWidgetPreviewImageView.setImageResource(R.drawable.img_widgeta_white);
      functionWidgetPreviewImageView.setImageResource(R.drawable.img_widgetb_white);
    }
  }
}
