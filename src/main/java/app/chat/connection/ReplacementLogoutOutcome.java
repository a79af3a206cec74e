/*
 * An immutable value that records a logout: whether it succeeded, its code, and whether the user
 * is still logged in. Equality compares all three fields, and the hash combines them in the same
 * order.
 */
package app.chat.connection;

public final class ReplacementLogoutOutcome {
   public final boolean success;
   public final int logoutCode;
   public final boolean stillLoggedIn;

   /**
    * The code comes first among the parameters, though the fields and toString list success first.
    */
   public ReplacementLogoutOutcome(int logoutCode, boolean success, boolean stillLoggedIn) {
      this.success = success;
      this.logoutCode = logoutCode;
      this.stillLoggedIn = stillLoggedIn;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof ReplacementLogoutOutcome)) {
         return false;
      } else {
         ReplacementLogoutOutcome outcome = (ReplacementLogoutOutcome)other;
         if(this.success != outcome.success) {
            return false;
         } else if(this.logoutCode != outcome.logoutCode) {
            return false;
         } else {
            return this.stillLoggedIn == outcome.stillLoggedIn;
         }
      }
   }

   @Override
   public final int hashCode() {
      int successHash;
      if(this.success) {
         successHash = 1231;
      } else {
         successHash = 1237;
      }

      int code = this.logoutCode;
      int stillLoggedInHash;
      if(this.stillLoggedIn) {
         stillLoggedInHash = 1231;
      } else {
         stillLoggedInHash = 1237;
      }

      // 1231 and 1237 stand for true and false, as in Boolean.hashCode. Example: success true,
      // code 0 and stillLoggedIn false give (1231*31+0)*31+1237 = 1184228.
      return (successHash * 31 + code) * 31 + stillLoggedInHash;
   }

   @Override
   public final String toString() {
      return "ReplacementLogoutOutcome(success=" + this.success + ", logoutCode=" + this.logoutCode + ", stillLoggedIn=" + this.stillLoggedIn + ')';
   }
}
