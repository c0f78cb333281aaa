package DraveFen;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * The LoadException class is used to dynamically load an exception
 * class when it is available
 */

public class LoadException {

 /**
   * throwLoadedException method
   * builds a com.ms.com.ComFailException loaded from
   * the system class loader, or a plain Exception
   * if that class cannot be loaded or instantiated
   *
   * @param    mesg the description of the error
   *
   * @return   Exception the exception built with the message
   */

  public Exception throwLoadedException (String mesg) {

    // Nothing is thrown here. If the class is missing or its String constructor fails, a plain
    // Exception with the same message is returned, so callers always get a non-null exception.
    LoadComException expClass = new LoadComException();
    Class[] par = new Class[1];
    Object [] list =  new Object [1];
    try {
      Class comException = expClass.loadClass ("com.ms.com.ComFailException");
      par[0] = String.class;
      Constructor expConstructor = comException.getConstructor (par);
      list[0] = new String (mesg);
      return (Exception) expConstructor.newInstance (list);
    } catch (ClassNotFoundException e) {
    } catch (InvocationTargetException e) {
    } catch (InstantiationException e) {
    } catch (Exception e) {
    }
    return new Exception (mesg);
  }

}
