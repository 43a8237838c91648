package jp.obbeza.common.util;

import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /**
     * Google Playのアプリページを開くIntentを作成する。
     *
     * @param packageName アプリのパッケージ名
     * @return Intent
     */
    public static Intent createPlayStoreIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
