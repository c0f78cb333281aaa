package DraveFen;

/**
 * The LoadComException class is used to dynamically load
 * com.ms.com.ComFailException from the system class loader.
 */

public class LoadComException extends  ClassLoader {

 /**
   * loadClass method 
   * searches the specified class in System class Loader
   *
   * @param    name the name of the class
   * @param    resolve this argument is not used
   *
   * @return   Class the exception class looked for
   */

 public Class loadClass(String name, boolean resolve)
	            throws ClassNotFoundException {
    // resolve and the parent chain are ignored. Every name is looked up only through the system
    // class loader.
    return findSystemClass (name);
 } 
}
