/*
 * Adapts Commons Codec's Caverphone2 to the StringEncoder interface. Both encode overloads route
 * to encodeString, which delegates to one shared Caverphone2 instance. The Object overload rejects
 * non-String input with EncoderException.
 */
package app.phonetic;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.StringEncoder;
import org.apache.commons.codec.language.Caverphone2;

public class CaverphoneEncoder implements StringEncoder {
   public final Caverphone2 encoder = new Caverphone2();

   public CaverphoneEncoder() {
   }

   @Override
   public String encode(String pString) {
      return this.encodeString(pString);
   }

   @Override
   public Object encode(Object pObject) throws EncoderException {
      if (!(pObject instanceof String)) {
         throw new EncoderException("Parameter supplied to Caverphone encode is not of type java.lang.String");
      } else {
         return this.encodeString((String)pObject);
      }
   }

   public String encodeString(String pString) {
      return this.encoder.encode(pString);
   }

   /**
    * Two strings match when their encodings are equal, so differently spelled names with the same
    * code compare true.
    */
   public boolean isEncodeEqual(String pString1, String pString2) {
      return this.encodeString(pString1).equals(this.encodeString(pString2));
   }
}
