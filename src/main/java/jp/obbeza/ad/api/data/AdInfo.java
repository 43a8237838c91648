/*
 * Parses the ad delivery JSON into three read-only maps of ad key to integer weight, one each for
 * wall, end and interstitial ads. parse reads the rate object and passes each section to its own
 * helper, and the three helpers copy every key and integer value into a new HashMap in the same
 * way.
 */
package jp.obbeza.ad.api.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告配信情報。<br>
 * JSONと対応。
 */
public class AdInfo {

    /**
     * wallの広告。
     */
    public final Map<String, Integer> wallAd;

    /**
     * endの広告。
     */
    public final Map<String, Integer> endAd;

    /**
     * interstitialの広告
     */
    public final Map<String, Integer> interstitialAd;

    private AdInfo(Map<String, Integer> wallAd, Map<String, Integer> endAd, Map<String, Integer> interstitialAd) {
        // Wrapped unmodifiable so callers cannot change the weights; the HashMaps are built only
        // inside parse, so nothing else holds them.
        this.wallAd = Collections.unmodifiableMap(wallAd);
        this.endAd = Collections.unmodifiableMap(endAd);
        this.interstitialAd = Collections.unmodifiableMap(interstitialAd);
    }

    /**
     * JSONを解析する。<br>
     * 
     * @param jsonstr JSON文字列。
     * @return {@link AdInfo}
     * @throws JSONException JSONの解析に失敗した場合。
     */
    public static AdInfo parse(String jsonstr) throws JSONException {
        // Expects, for example, {"rate":{"wall":{"a":3,"b":1},"end":{},"interstitial":{"c":1}}}; a
        // missing rate or section object, or a value getInt cannot read as an int, throws
        // JSONException, so no partial AdInfo is built.
        JSONObject root = new JSONObject(jsonstr);

        JSONObject rateobj = root.getJSONObject("rate");
        Map<String, Integer> wallAd = parseWallAd(rateobj.getJSONObject("wall"));
        Map<String, Integer> endAd = parseEndAd(rateobj.getJSONObject("end"));
        Map<String, Integer> interstitialAd = parseInterstitialAd(rateobj.getJSONObject("interstitial"));
        return new AdInfo(wallAd, endAd, interstitialAd);
    }

    private static Map<String, Integer> parseWallAd(JSONObject wallAdRate) throws JSONException {
        Map<String, Integer> wallAd = new HashMap<String, Integer>();
        @SuppressWarnings("unchecked")
        Iterator<String> keys = wallAdRate.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            // Keys come from a single JSON object, so each is unique and the map holds exactly one
            // weight per ad key.
            Integer value = wallAdRate.getInt(key);

            wallAd.put(key, value);
        }
        return wallAd;
    }

    private static Map<String, Integer> parseEndAd(JSONObject endAdRate) throws JSONException {
        Map<String, Integer> endAd = new HashMap<String, Integer>();
        @SuppressWarnings("unchecked")
        Iterator<String> keys = endAdRate.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            Integer value = endAdRate.getInt(key);

            endAd.put(key, value);
        }
        return endAd;
    }

    private static Map<String, Integer> parseInterstitialAd(JSONObject interstitialAdRate) throws JSONException {
        Map<String, Integer> interstitialAd = new HashMap<String, Integer>();
        @SuppressWarnings("unchecked")
        Iterator<String> keys = interstitialAdRate.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            Integer value = interstitialAdRate.getInt(key);

            interstitialAd.put(key, value);
        }
        return interstitialAd;
    }
}
