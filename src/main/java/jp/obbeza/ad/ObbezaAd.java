/*
 * Starts the ad delivery update when an app initializes the library: init hands a Settings to
 * LoadAdJsonTask, whose background step builds an AdInfoUpdater from the server authority and app
 * directory and runs the fetch, parse and save. Settings is an immutable pair of those two
 * strings, produced either by its Builder, which rejects empty values, or from string resources.
 * The saved result is what the AdRateManager subclasses later choose keys from.
 */
package jp.obbeza.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.obbeza.ad.api.data.AdInfo;
import jp.obbeza.common.resource.ResourcesAccessor;
import jp.obbeza.common.util.ParallelsAsyncTask;

/**
 * 広告を管理する。<br>
 * <ul>
 * <li>広告配信情報の更新。</li>
 * </ul>
 */
public class ObbezaAd {

    /**
     * {@link ObbezaAd}を初期化する。
     * 
     * @param activity アクティビティ
     * @param settings 設定値
     */
    public static void init(Activity activity, Settings settings) {
        // A new task is created on each call, so calling init twice starts two independent
        // fetches.
        LoadAdJsonTask task = new LoadAdJsonTask(activity, settings);
        task.execute();
    }

    private static class LoadAdJsonTask extends ParallelsAsyncTask<Void, Void, AdInfo> {

        /**
         * Held weakly so the task does not keep the activity alive while the fetch is pending.
         */
        WeakReference<Activity> mActivity;
        final Settings mSettings;

        public LoadAdJsonTask(Activity activity, Settings settings) {
            super();
            mActivity = new WeakReference<Activity>(activity);
            mSettings = settings;
        }

        @Override
        protected AdInfo doInBackground(Void... params) {
            Activity activity = mActivity.get();
            // If the activity has already been collected, no request is made and the result is
            // null.
            if (null == activity) {
                return null;
            }
            AdInfoUpdater updater = new AdInfoUpdater(activity, mSettings.adInfoServerAuthority,
                    mSettings.adInfoServerAppDirectory);
            return updater.update();
        }

        @Override
        protected void onPostExecute(AdInfo adinfo) {
            Activity activity = mActivity.get();
            // AdInfoUpdater has already saved a successful result, so nothing here needs to store
            // it.
            if (null != activity && !activity.isFinishing()) {
                if (null == adinfo) {
                    // 失敗した場合は、何もしない。
                }
            }
        }
    }

    /**
     * {@link ObbezaAd#init(Activity, Settings)}のための設定値。<br>
     * {@link ResourcesAccessor}を使った場合は、次のxml値を作成すること。<br>
     * <ul>
     * <li>obbeza_ad_server_authority : 広告配信サーバーのドメイン。</li>
     * <li>obbeza_ad_server_app_directory : 広告配信サーバーのアプリディレクトリ。</li>
     * </ul>
     */
    public static class Settings {

        public static final String XML_SERVER_AUTHORITY = "obbeza_ad_server_authority";
        public static final String XML_SERVER_APP_DIRECTORY = "obbeza_ad_server_app_directory";

        public final String adInfoServerAuthority;
        public final String adInfoServerAppDirectory;

        /**
         * Copies both strings from the builder; build only calls this after check has passed.
         */
        private Settings(Builder builder) {
            adInfoServerAuthority = builder.mServerAuthority;
            adInfoServerAppDirectory = builder.mServerAppDirectory;
        }

        /**
         * {@link Settings#XML_SERVER_AUTHORITY}や{@link Settings#XML_SERVER_APP_DIRECTORY}で指定された値を使って
         * {@link Settings}を作る。
         * 
         * @return {@link Settings}
         */
        public static Settings createSettingsFromXmlResources(Context context) {
            ResourcesAccessor res = new ResourcesAccessor(context);
            Builder builder = new Builder();
            builder.setServerAuthority(res.getString(XML_SERVER_AUTHORITY));
            builder.setServerAppDirectory(res.getString(XML_SERVER_APP_DIRECTORY));
            return builder.build();
        }

        /**
         * {@link Settings}を作成する。<br>
         */
        public static class Builder {

            private String mServerAuthority;
            private String mServerAppDirectory;

            /**
             * 設定を作成する。<br>
             * 
             * @return 設定
             */
            public Settings build() {
                check();
                return new Settings(this);
            }

            private void check() {
                // Collects every empty field before failing so one message names all of them, with
                // null counting as empty; for example, with neither set the message is
                // [ServerAuthority, ServerAppDirectory] value is empty!
                List<String> errorParam = new ArrayList<String>();
                if (TextUtils.isEmpty(mServerAuthority)) {
                    errorParam.add("ServerAuthority");
                }
                if (TextUtils.isEmpty(mServerAppDirectory)) {
                    errorParam.add("ServerAppDirectory");
                }
                if (errorParam.size() != 0) {
                    throw new IllegalStateException(errorParam.toString() + " value is empty!");
                }
            }

            /**
             * 広告情報が記録されたJSONが存在するサーバーのドメインを指定する。<br>
             * 
             * @param authority ドメイン
             * @return このインスタンス。メソッドチェーン用。
             */
            public Builder setServerAuthority(String authority) {
                mServerAuthority = authority;
                return this;
            }

            /**
             * 広告情報が記録されたJSONが存在するサーバーのアプリディレクトリを指定する。<br>
             * 
             * @param appDirectory アプリディレクトリ。
             * @return このインスタンス。メソッドチェーン用。
             */
            public Builder setServerAppDirectory(String appDirectory) {
                mServerAppDirectory = appDirectory;
                return this;
            }
        }
    }
}
