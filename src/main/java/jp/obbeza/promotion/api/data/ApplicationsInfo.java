package jp.obbeza.promotion.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationsInfo {
  public static final ApplicationsInfo NULL = new ApplicationsInfo(
      LeadingInfo.NULL,
      ReviewInfo.NULL,
      PromotionInfo.NULL
  ) {
    @Override
    public boolean isNull() {
      return true;
    }
  };

  public final LeadingInfo leading;
  public final ReviewInfo  review;
  public final PromotionInfo promotion;

  private ApplicationsInfo(LeadingInfo leading, ReviewInfo review, PromotionInfo promotion) {
    this.leading   = leading;
    this.review    = review;
    this.promotion = promotion;
  }

  public static ApplicationsInfo parse(String json) throws JSONException {
    JSONObject     root = new JSONObject(json);
    LeadingInfo    leading;
    ReviewInfo     review;
    PromotionInfo  promotion;

    try {
      leading   = LeadingInfo.parse(root.getJSONObject("leading"));
    } catch (JSONException e) {
      leading   = LeadingInfo.NULL;
    }

    try {
      review    = ReviewInfo.parse(root.getJSONObject("review"));
    } catch (JSONException e) {
      review    = ReviewInfo.NULL;
    }

    try {
      promotion = PromotionInfo.parse(root.getJSONObject("promotion"));
    } catch (JSONException e) {
      promotion = PromotionInfo.NULL;
    }

    return new ApplicationsInfo(leading, review, promotion);
  }

public boolean isNull() {
    return false;
  }
}
