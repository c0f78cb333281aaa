/*
 * Turns a password into a hex string by XOR-ing each of its bytes with the repeating key bytes,
 * and turns such a string back by reading hex pairs and applying the same XOR.
 */
package DraveFen;

public class Password{

    /**
     * The encryption key.
     */
    private static final String ENCRYPTION_KEY = "DraveFen registry key";

    //encrypt password using encryption key
    public static String encryptPassword(String password){
        String encryptedPassword = "";
        byte [] passwordBytes = password.getBytes();
        byte [] encryptionKeyBytes = ENCRYPTION_KEY.getBytes();
        int len = passwordBytes.length;
        try{
            byte val;
            int j = 0;
            int encryptionKeyLength = encryptionKeyBytes.length;
            for(int i=0; i < len ; i++){
                // Byte i uses key byte i mod key length, so the key repeats for passwords longer
                // than it.
                j = i%encryptionKeyLength;//to get the index
                val =  (byte) (passwordBytes[i] ^ encryptionKeyBytes[j]);
                int l_val = val & 0xFF; // unsigned, so the shift gives one hex digit
                // Example: val 0x3A gives l_val 58, hi 3 and lo 10, appended as "3" then "a"; 0x05
                // gives "0" and "5", so each byte always yields two characters.
                int hiVal = l_val >> 4;
                int loVal = l_val & 0x0F;
                String hi = Integer.toHexString(hiVal);
                String lo = Integer.toHexString(loVal);
                encryptedPassword += hi;
                encryptedPassword += lo;
            }
        }catch(Throwable t){
        	// On any failure the hex built so far is returned.
        	t.printStackTrace();
        }
        return encryptedPassword;
    }


    public static String decryptPassword(String encryptedPassword){
        String decryptedPassword = "";
        byte [] encryptedBytes = encryptedPassword.getBytes();
        byte [] coalescedBytes = new byte[encryptedBytes.length];
        String strVal;
        byte [] encryptionKeyBytes = ENCRYPTION_KEY.getBytes();
        try{
            int len = 0;
            for ( int i =0 ; i < encryptedBytes.length -1 ; i++){
                // The inner i++ plus the loop's i++ advance two characters per pass; an odd
                // trailing character is skipped.
                strVal = new String(encryptedBytes,i++,2);
                coalescedBytes[len++] = (byte)Integer.parseInt(strVal, 16);
            }
            byte [] decryptedBytes = new byte[len];
            int j = 0;
            int encryptionKeyLength = encryptionKeyBytes.length;
            for(int i=0; i < len; i++){
                j = i%encryptionKeyLength;//to get the index
                // Same key index as encryption, so the XOR restores the original byte.
                decryptedBytes[i] = (byte) (coalescedBytes[i] ^ encryptionKeyBytes[j]);
            }
            decryptedPassword = new String(decryptedBytes);
        }catch(Throwable t){
        	// A non-hex pair makes parseInt throw, leaving the empty string as the result.
        	t.printStackTrace();
        }
        return 	decryptedPassword;
    }

}
