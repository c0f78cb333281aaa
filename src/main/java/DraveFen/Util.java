package DraveFen;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Util {
  /**
   * Returns a string that represents a Hashtable of elements.
   * All elements of the hashtable must be strings.
   * @param table the hashtable whose elements are joined
   * @param delim the delimiters separating each element name
   */
  public static String toString(Hashtable table, String delim)
  {
    String ret = null;
    StringBuffer sb = new StringBuffer();
    Enumeration elements = table.elements();
    while (elements.hasMoreElements())
    {
      String element = (String) elements.nextElement();
      if (elements.hasMoreElements())
        sb.append(element + delim);
      else
        sb.append(element);
    }

    if (sb.length() > 0)
      ret = sb.toString();

    return ret;
  }

  /**
   * Returns a string that represents vector list.
   * All elements of the vector list must be strings.
   * @param vector the vector whose elements are joined
   * @param delim the delimiters separating each element name
   */
  public static String toString(Vector vector, String delim)
  {
    String ret = null;
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < vector.size(); i++)
    {
      String element = (String) vector.elementAt(i);
      if (i != vector.size()-1)
        sb.append(element + delim);
      else
        sb.append(element);
    }

    if (sb.length() > 0)
      ret = sb.toString();

    return ret;
  }

  /**
   * Returns a string without white space in tokens.
   * e.g. given input 'cn = someone , ... ' gives back
   * 'cn=someone, ...'
   * @param input the input string
   * @param delim the separating string token
   */
  public static String removeWhiteSpaceInDn(String input, String delim)
  {
    StringBuffer sb = new StringBuffer();

    StringTokenizer st = new StringTokenizer(input, delim);
    while (st.hasMoreTokens())
    {
      String token = st.nextToken();
      token = token.trim();
      sb.append(token);
      if (st.hasMoreTokens())
        sb.append(delim);
    }

    return sb.toString();
  }

  /**
   * Returns a string without white space around '='
   * and ','.
   * e.g. given input 'cn = someone' gives back
   * 'cn=someone'
   * @param input the input string
   */
  public static String removeWhiteSpaceInDn(String input)
  {
    // remove white space around ','
    input = removeWhiteSpaceInDn(input, ",");

    //remove white space around '='
    input = removeWhiteSpaceInDn(input, "=");

    return input;
  }

  /**
   * Returns a string without white space after '='
   * and before ','.
   * e.g. given input 'cn = someone' gives back
   * 'cn=someone'
   * @param dn the input string
   */
  public static String killSpaceInDn(String dn)
  {
    
  boolean gotChar = false;
  boolean gotEqual = false;
  boolean gotComma = false;
  
  char space = ' ';
  char comma = ',';
  char escape = '\\';
  char equal = '=';
  char thisChar;

  int i = 0;
  int j = 0;
  
  if ((dn == null) || (dn.trim().equals(""))){
    return null;
  }
  
  StringBuffer sb = new StringBuffer(dn.length());

  for (i = 0; i < dn.length(); i++){
    thisChar=dn.charAt(i);
    if (gotEqual){
      if (!gotChar){
        if (thisChar == space){
          continue;
        } else {
          gotChar = true;
          sb.insert(j, thisChar);
        }
      } else {
         if ((thisChar == comma) && (dn.charAt(i-1) != escape)){
                
                // step back over spaces written before this comma
                int spaceCnt = 0;
                int commaIndex = i-1;
                while (dn.charAt(commaIndex) == space){
                  commaIndex--;
                  spaceCnt++;
                }
          if (spaceCnt != 0){
            j -= spaceCnt;
          }

          gotEqual = false;
          gotChar = false;
        }
         sb.insert(j, thisChar);
      }
    } else {
      //OK, haven't got an equal yet, so blast them out
      if (thisChar == space){
        continue;
      }
      if (thisChar == equal){
        gotEqual = true;
      }
      sb.insert(j, thisChar);
    } 
    j++;  
  }

  return sb.toString().trim();
  }

  public static boolean isNullString(String value) {
    if (value == null) {
      return true;
    }

    value = value.trim();

    return value.equals("");
  }
}
