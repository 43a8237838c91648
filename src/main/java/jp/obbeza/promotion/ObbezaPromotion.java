package jp.obbeza.promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.obbeza.R;
import jp.obbeza.common.resource.ResourcesAccessor;
import jp.obbeza.common.util.ParallelsAsyncTask;
import jp.obbeza.common.util.VersionName;
import jp.obbeza.promotion.api.Applications;
import jp.obbeza.promotion.api.data.ApplicationsInfo;
import jp.obbeza.promotion.api.data.LeadingInfo;

/**
 * プロモーションを管理する。<br>
 * <ul>
 * <li>アプリ情報APIに問い合わせ、誘導ダイアログかレビューダイアログを表示する。</li>
 * <li>プッシュ通知のRegistrationIDをサーバーに登録する。</li>
 * </ul>
 */
public class ObbezaPromotion {

    /**
     * {@link ObbezaPromotion}を初期化する。
     *
     * @param activity アクティビティ
     * @param settings 設定値
     */
    public static void init(Activity activity, Settings settings) {
        // The API is asked off the UI thread; the dialog is shown when the answer arrives.
        new LoadApplicationsTask(activity, settings).execute();

        Context context = activity.getApplicationContext();
        new PushServerRegistrar(context, settings.serverAuthority).register(context, settings.gcmSenderId);
    }

    private static class LoadApplicationsTask extends ParallelsAsyncTask<Void, Void, ApplicationsInfo> {

        final WeakReference<Activity> mActivity;
        final Settings mSettings;

        LoadApplicationsTask(Activity activity, Settings settings) {
            mActivity = new WeakReference<Activity>(activity);
            mSettings = settings;
        }

        @Override
        protected ApplicationsInfo doInBackground(Void... params) {
            Activity activity = mActivity.get();
            if (null == activity) {
                return ApplicationsInfo.NULL;
            }
            try {
                Applications api = new Applications(mSettings.serverAuthority, activity.getPackageName());
                return ApplicationsInfo.parse(api.get());
            } catch (Exception e) {
                // 通信やJSONの失敗は、何も表示しない。
                return ApplicationsInfo.NULL;
            }
        }

        @Override
        protected void onPostExecute(ApplicationsInfo info) {
            Activity activity = mActivity.get();
            if (null == activity || activity.isFinishing() || info.isNull()) {
                return;
            }
            // The leading dialog wins over the review dialog; only one is shown per launch.
            if (!info.leading.isNull() && isOlderThan(activity, info.leading.version)) {
                createLeadingDialog(activity, info.leading).show();
            } else if (!info.review.isNull() && !new PromotionSettings(activity).isClickedReviewDialogNoThanks()) {
                new ReviewDialog(activity, info.review).show();
            }
        }
    }

    /**
     * An empty version leads every version; otherwise only versions older than it.
     */
    private static boolean isOlderThan(Context context, String version) {
        if (TextUtils.isEmpty(version)) {
            return true;
        }
        try {
            String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return new VersionName(current).compareTo(new VersionName(version)) < 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A forced leading cannot be put off: it has no "later" button and cannot be cancelled.
     */
    private static AlertDialog createLeadingDialog(final Context context, final LeadingInfo leading) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(leading.title)
                .setMessage(leading.message)
                .setCancelable(!leading.force)
                .setPositiveButton(R.string.obbeza_leading_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(leading.url)));
                    }
                });
        if (!leading.force) {
            builder.setNegativeButton(R.string.obbeza_review_later, null);
        }
        return builder.create();
    }

    /**
     * {@link ObbezaPromotion#init(Activity, Settings)}のための設定値。<br>
     * {@link ResourcesAccessor}を使った場合は、次のxml値を作成すること。<br>
     * <ul>
     * <li>obbeza_promotion_server_authority : プロモーションサーバーのドメイン。</li>
     * <li>obbeza_promotion_gcm_sender_id : GCM送信ID。</li>
     * </ul>
     */
    public static class Settings {

        public static final String XML_SERVER_AUTHORITY = "obbeza_promotion_server_authority";
        public static final String XML_GCM_SENDER_ID = "obbeza_promotion_gcm_sender_id";

        public final String serverAuthority;
        public final String gcmSenderId;

        private Settings(Builder builder) {
            serverAuthority = builder.mServerAuthority;
            gcmSenderId = builder.mGcmSenderId;
        }

        /**
         * {@link Settings#XML_SERVER_AUTHORITY}と{@link Settings#XML_GCM_SENDER_ID}で指定された値を使って
         * {@link Settings}を作る。
         *
         * @return {@link Settings}
         */
        public static Settings createSettingsFromXmlResources(Context context) {
            ResourcesAccessor res = new ResourcesAccessor(context);
            return new Builder()
                    .setServerAuthority(res.getString(XML_SERVER_AUTHORITY))
                    .setGcmSenderId(res.getString(XML_GCM_SENDER_ID))
                    .build();
        }

        /**
         * {@link Settings}を作成する。<br>
         */
        public static class Builder {

            private String mServerAuthority;
            private String mGcmSenderId;

            /**
             * @return 設定
             * @throws IllegalStateException 空の値がある場合。
             */
            public Settings build() {
                List<String> errorParam = new ArrayList<String>();
                if (TextUtils.isEmpty(mServerAuthority)) {
                    errorParam.add("ServerAuthority");
                }
                if (TextUtils.isEmpty(mGcmSenderId)) {
                    errorParam.add("GcmSenderId");
                }
                if (errorParam.size() != 0) {
                    throw new IllegalStateException(errorParam.toString() + " value is empty!");
                }
                return new Settings(this);
            }

            public Builder setServerAuthority(String authority) {
                mServerAuthority = authority;
                return this;
            }

            public Builder setGcmSenderId(String senderId) {
                mGcmSenderId = senderId;
                return this;
            }
        }
    }
}
