/*
 * Null-tolerant readers for org.json objects plus a map-to-JSON converter. Each opt method returns
 * the stored value when the object is non-null and has the key. Otherwise it returns the caller's
 * default: when the object is null, when the key is absent, or when the getter throws a
 * JSONException, in which case the stack trace is printed first. The class has no state.
 */
package cn.uc.gamesdk.io;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json工具类
 * 
 */
public class JsonUtil {

    /**
     * 从指定的json对象中，获取对应键的int型的值
     * 
     * @param jo json对象
     * @param key 键
     * @param dft 默认值
     * @return json中对应的值
     */
    public static int optInt(JSONObject jo, String key, int dft) {
        if (jo != null && jo.has(key)) {
            try {
                // getInt accepts numbers and numeric strings and truncates doubles, so "12" and
                // 12.9 both give 12; a non-numeric value throws and falls back to dft.
                return jo.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }

    /**
     * 从指定的json对象中，获取对应键的long型的值
     * 
     * @param jo json对象
     * @param key 键
     * @param dft 默认值
     * @return json中对应的值
     */
    public static long optLong(JSONObject jo, String key, long dft) {
        if (jo != null && jo.has(key)) {
            try {
                // Coerces the same way as optInt; 12.9 gives 12L.
                return jo.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }

    /**
     * 将一个Map转换成Json对象字符串
     * 
     * @param map
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static String mapToJson(HashMap map) {
        if (map == null) {
            return null;
        }

        JSONObject js = new JSONObject();
        try {
            // Each key is cast to String, so the map must have String keys.
            for (Object o : map.keySet()) {
                String key = (String) o;
                Object value = map.get(key);

                // put stores the value as it is; a JSONException from the value is caught below.
                js.put(key, value);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop early, and the JSON of the entries put so far is still
            // returned.
            e.printStackTrace();
        }

        return js.toString();
    }

    /**
     * 从指定的json对象中，获取对应键的String型的值
     * 
     * @param jo json对象
     * @param key 键
     * @param dft 默认值
     * @return json中对应的值
     */
    public static String optString(JSONObject jo, String key, String dft) {
        if (jo != null && jo.has(key)) {
            try {
                String result = jo.getString(key);
                // A JSON null comes back from getString as the text "null", and so does a stored
                // string spelling null in any case; both are replaced by dft.
                if (result.equalsIgnoreCase("null")) {
                    return dft;
                } else {
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return dft;
    }

    /**
     * 从指定的jsonObject中读取，指定key的jsonArray，如果出错或为null，则返回default
     * 
     * @param jo
     * @param key
     * @param dft
     * @return
     */
    public static JSONArray optJSONArray(JSONObject jo, String key, JSONArray dft) {
        if (jo != null && jo.has(key)) {
            try {
                // A value under the key that is not an array throws and falls back to dft.
                return jo.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }

    /**
     * 从指定的jsonObject中读取，指定key的jsonObject，如果出错或为null，则返回default
     * 
     * @param jo
     * @param key
     * @param dft
     * @return
     */
    public static JSONObject optJSONObject(JSONObject jo, String key, JSONObject dft) {
        if (jo != null && jo.has(key)) {
            try {
                return jo.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }

    /**
     * 从指定的json对象中，获取对应键的boolean型的值
     * 
     * @param jo json对象
     * @param key 键
     * @param dft 默认值
     * @return json中对应的值
     */
    public static boolean optBoolean(JSONObject jo, String key, boolean dft) {
        if (jo != null && jo.has(key)) {
            try {
                // getBoolean also accepts the strings "true" and "false", ignoring case.
                return jo.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }

    /**
     * 从指定的json对象中，获取对应键的double的值
     * 
     * @param jo json对象
     * @param key 键
     * @param dft 默认值
     * @return json中对应的值
     */
    public static double optDouble(JSONObject jo, String key, double dft) {
        if (jo != null && jo.has(key)) {
            try {
                return jo.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dft;
    }
}
