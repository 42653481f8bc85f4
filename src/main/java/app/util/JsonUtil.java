/*
 * Wraps one shared Gson instance to convert objects to JSON and back. Parse failures become null,
 * or an empty or partial list, instead of exceptions.
 */
package app.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
	public static Gson gson = new Gson();
	
	public static String toJson(Object data) {
		return gson.toJson(data);
	}
	
	public static <T> T fromJson(String json, Type typeOfT) {
		T t = null;

        try {
            t = gson.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            Log.e("ObjectUtil", e.getMessage());
        }
        
        return t;
	}
	
	public static <T> List<T> fromJsonList(String json, Class<T> cls) {
		List<T> items = new ArrayList<T>();
		
		try {
            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(json).getAsJsonArray();

            for(JsonElement obj : jsonArray) {
                T item = gson.fromJson(obj, cls);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return items;
	}
}
