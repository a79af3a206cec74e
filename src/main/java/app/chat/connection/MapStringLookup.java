/*
 * Looks a key up in the captured string map and returns the value, or an empty string when the key
 * is absent or maps to null, so callers never receive null.
 */
package app.chat.connection;

import java.util.Map;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MapStringLookup extends Lambda implements Function1 {
   public final Map<String, String> values;

   public MapStringLookup(Map<String, String> values) {
      super(1);
      this.values = values;
   }

   @Override
   public final Object invoke(Object value) {
      String key = (String)value;
      String found = this.values.get(key);
      String result = found;
      if(found == null) {
         result = null;
      }

      if(result == null) {
         result = "";
      }

      return result;
   }
}
