package jp.obbeza.promotion.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public class LeadingInfo {
  public static final LeadingInfo NULL = new LeadingInfo(false, "", "", "", "") {
    @Override
    public boolean isNull() {
      return true;
    }
  };

  public final boolean force;
  public final String  title;
  public final String  message;
  public final String  url;
  public final String  version;

  LeadingInfo(boolean force, String title, String message, String url, String version) {
    this.force   = force;
    this.title   = title;
    this.message = message;
    this.url     = url;
    this.version = version;
  }

  public boolean isNull() {
    return false;
  }

  static LeadingInfo parse(JSONObject leading) throws JSONException {
    boolean force   = leading.getBoolean("force");
    String  title   = leading.getString("title");
    String  message = leading.getString("message");
    String  url     = leading.getString("url");
    String  version = leading.optString("version", "");

    return new LeadingInfo(force, title, message, url, version);
  }
}
