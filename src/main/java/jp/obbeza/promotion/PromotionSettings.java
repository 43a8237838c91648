package jp.obbeza.promotion;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

/**
 * プロモーションの設定をデバイスに保存し、読み込む。<br>
 */
class PromotionSettings {

    private static final String KEY_CLICKED_REVIEW_DIALOG_NO_THANKS = "clicked_review_dialog_no_thanks";

    private final WeakReference<Context> mContext;

    PromotionSettings(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    private SharedPreferences getPreferences() {
        // Preferences are named after this class, as AdSettings does.
        return mContext.get().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    String getUuid() {
        return new Uuid().getUuid(mContext.get());
    }

    void setClickedReviewDialogNoThanks(boolean clicked) {
        getPreferences().edit().putBoolean(KEY_CLICKED_REVIEW_DIALOG_NO_THANKS, clicked).commit();
    }

    boolean isClickedReviewDialogNoThanks() {
        return getPreferences().getBoolean(KEY_CLICKED_REVIEW_DIALOG_NO_THANKS, false);
    }
}
