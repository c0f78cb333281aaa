package DraveFen;

/**
 * The LoadDirClass class is used to dynamically load directory 
 * classes from the system class loader
 */

public class LoadDirClass extends  ClassLoader {

 /**
   * loadClass method 
   * searches the specified class in System class Loader
   *
   * @param    name the name of the class
   * @param    resolve this argument is not used
   *
   * @return   Class desired class
   */

 public Class loadClass(String name, boolean resolve)
	            throws ClassNotFoundException {
    // resolve and the parent chain are ignored. Names are looked up only through the system class
    // loader.
    return findSystemClass (name);
 } 
}
