package jp.obbeza.promotion.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewInfo {
  public static final ReviewInfo NULL = new ReviewInfo("") {
    @Override
    public boolean isNull() {
      return true;
    }
  };

  public final String message;

  ReviewInfo(String message) {
    this.message = message;
  }

  public boolean isNull() {
    return false;
  }

  static ReviewInfo parse(JSONObject review) throws JSONException {
    String message = review.getString("message");
    return new ReviewInfo(message);
  }
}
