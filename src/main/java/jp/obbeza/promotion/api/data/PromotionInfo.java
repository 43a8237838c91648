package jp.obbeza.promotion.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionInfo {
  public static final PromotionInfo NULL = new PromotionInfo(0, "", "", "") {
    @Override
    public boolean isNull() {
      return true;
    }
  };

  public final int    id;
  public final String imageUrl;
  public final String url;
  public final String label;

  PromotionInfo(int id, String imageUrl, String url, String label) {
    this.id       = id;
    this.imageUrl = imageUrl;
    this.url      = url;
    this.label    = label;
  }

  public boolean isNull() {
    return false;
  }

  static PromotionInfo parse(JSONObject promotion) throws JSONException {
    int    id       = promotion.getInt("id");
    String imageUrl = promotion.getString("image_url");
    String url      = promotion.getString("url");
    String label    = promotion.getString("label");
    return new PromotionInfo(id, imageUrl, url, label);
  }
}
