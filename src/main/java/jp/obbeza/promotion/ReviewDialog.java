package jp.obbeza.promotion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import jp.obbeza.R;
import jp.obbeza.common.util.IntentUtils;
import jp.obbeza.promotion.api.data.ReviewInfo;

class ReviewDialog extends AlertDialog {
    public ReviewDialog(Context context, ReviewInfo reviewInfo) {
        super(context);

        setCancelable(false);
        setTitle(context.getString(R.string.obbeza_review_dialog_title));
        setMessage(reviewInfo.message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.obbeza_review_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = IntentUtils.createPlayStoreIntent(getContext().getPackageName());
                        getContext().startActivity(intent);
                    }
                }
        );
        setButton(BUTTON_NEUTRAL, context.getString(R.string.obbeza_review_no_thanks),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PromotionSettings settings = new PromotionSettings(getContext());
                        settings.setClickedReviewDialogNoThanks(true);
                    }
                }
        );
        setButton(BUTTON_NEGATIVE, context.getString(R.string.obbeza_review_later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
    }
}
