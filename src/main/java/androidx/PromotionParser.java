/*
 * Turns the promotions JSON array into Promotion objects, keeping the array's order.
 */
package androidx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import radio.transameria.ipatinga.app.Promotion;

/**
 * Reads the devapi's promocao.php answer: a JSON array of promotions.
 */
public class PromotionParser {

    public List<Promotion> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Promotion> promotions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // titulo is required: getString throws JSONException when it is missing, and that
            // fails the whole parse. descricao and validade fall back to the empty string through
            // optString.
            promotions.add(new Promotion(item.getString("titulo"), item.optString("descricao"), item.optString("validade")));
        }
        return promotions;
    }
}
