/*
 * Picks an ad key at random, weighted by the per-key rates that a subclass supplies through
 * getAdKeyMap from one section of the stored AdInfo.
 */
package jp.obbeza.ad;

import android.content.Context;

import java.util.Map;

import jp.obbeza.common.util.WeightedRandom;

abstract public class AdRateManager {

    abstract protected Map<String, Integer> getAdKeyMap(Context context);

    /**
     * 広告割合に従って広告キーを選ぶ。
     * 広告の割合が取得できなかったら指定されたキーをそのまま返す。
     * 
     * @param context コンテキスト
     * @param dummy 広告の割合が取得できなかった場合のキー
     * @return 選ばれた広告キー
     */
    public String getAdKey(Context context, String dummy) {
        Map<String, Integer> adkeymap = getAdKeyMap(context);
        // A null map means no rates are stored, so the fallback key passes through unchanged;
        // otherwise each key is weighted by its integer rate.
        if (null != adkeymap) {
            WeightedRandom<String> rand = new WeightedRandom<String>();
            for (Map.Entry<String, Integer> entry : adkeymap.entrySet()) {
                rand.add(entry.getKey(), entry.getValue());
            }
            dummy = rand.choice();
        }
        return dummy;
    }
}
