/*
 * Reads the given key from the captured JSONObject through optString, which returns an empty
 * string for a missing key rather than throwing.
 */
package app.chat.connection;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import org.json.JSONObject;

public final class JsonStringReader extends Lambda implements Function1 {
   public final JSONObject json;

   public JsonStringReader(JSONObject json) {
      super(1);
      this.json = json;
   }

   @Override
   public final Object invoke(Object value) {
      String key = (String)value;
      return this.json.optString(key);
   }
}
