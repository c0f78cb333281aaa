/*
 * Writes timestamped trace lines through two lazily created shared tracers, one writing under the
 * debug folder and one under the log folder, each backed by an MLATraceWriter. A static trace
 * level shared by both gates the per-level methods: "None" lets only warn and error through,
 * "Trace" also lets info through, and any other value lets everything through. Static helpers
 * read, write, test and delete small session files. Each helper first resolves the name inside the
 * log folder and reports failures to the debug tracer instead of throwing.
 */
package DraveFen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.GregorianCalendar;

public class Tracer
{
  private static String MLALogRoot = "C:\\CiscoWebs\\MLA\\logs";
  private static String MLADebugRoot = "C:\\CiscoWebs\\MLA\\debug";
  private static String DEBUGFILEPREFIX = "MLADebug";
  private static String LOGFILEPREFIX = "MLALog";
  private static Tracer _debugtracer = null;
  private static Tracer _logtracer = null;
  private static String _sessionID;
  /**
   * Shared by all instances, so calling setTraceLevel or noDebug through either tracer changes
   * filtering for both.
   */
  private static String _traceLevel = "Debug";
  /**
   * Holds the value that restore puts back; noDebug saves the current level here before silencing.
   */
  private static String _resetTraceLevel = "Debug";
  private MLATraceWriter _writer;

  public void println(String msg)
  {
    // With no writer, as when its folder could not be written, the message is dropped.
    if (_writer == null) return;
    GregorianCalendar gc = new GregorianCalendar();
    _writer.println( (gc.getTime() + ": " + msg), 1 );
    // Flushing after every line keeps the file current even if the process stops without calling
    // close.
    _writer.flush();
  }

  public void enter(String msg, String sid)
  {
    if (_traceLevel.equals("None") || _traceLevel.equals("Trace")) return;
    println(sid + ":ENTER: " + msg + ":->");
  }

  public void args(String msg, String sid)
  {
    if (_traceLevel.equals("None") || _traceLevel.equals("Trace")) return;
    println(sid + ":ARGS : " + msg);
  }

  /**
   * Replaces the whole file named by filePrefix in the log folder with msg and a newline, because
   * FileWriter opens without append; a name outside the folder or any write error is only logged.
   */
  public static void SessionLog(String filePrefix, String msg)
  {
    try {
      File f = resolveInLogRoot(filePrefix);
      FileWriter fw = new FileWriter(f);

      fw.write(msg + "\n");
      fw.close();
    } catch (Exception ex) {
      WriteLog(DEBUGFILEPREFIX, "SessionLog exception: " + ex);
    }
  }

  /**
   * Canonicalizing both paths removes ".." before the prefix test, so "../debug/x" resolves to the
   * debug folder and is rejected. Path.startsWith compares whole name elements, so a sibling
   * folder such as "logs2" does not match either.
   */
  private static File resolveInLogRoot(String filename) throws IOException {
    File base = new File(MLALogRoot).getCanonicalFile();
    File f = new File(base, filename).getCanonicalFile();
    if (!f.toPath().startsWith(base.toPath())) {
      throw new IOException("File name outside log folder: " + filename);
    }
    return f;
  }

  /**
   * Returns true only for a readable regular file, so a directory or a resolution failure gives
   * false; every result is written to the debug log.
   */
  public static boolean fileExists(String filename) {
	    try {
	    	boolean ret = false;
	    	File f = resolveInLogRoot(filename);
	    	ret = (f.exists() && f.isFile() && f.canRead());
		    WriteLog(DEBUGFILEPREFIX, "fileExists(" +filename+ ") = " + ret);
		    return ret;
		    } catch (Exception ex) {
		      	WriteLog(DEBUGFILEPREFIX, "fileExists exception: " + ex);
			    return false;
		    }  	
  }

  public void close()
  {
    println("*** Log Closing *************************************");
    if (_writer != null) _writer.close();
  }

  public void exit(String msg, String sid)
  {
    if (_traceLevel.equals("None") || _traceLevel.equals("Trace")) return;
    println(sid + ":EXIT : " + msg + ":<-");
  }

  /**
   * Only the lazy getters call this. If the writer cannot be created, the error goes to standard
   * output and the instance stays usable but silent, because println skips a null writer.
   */
  private Tracer(String directory, String filePrefix)
  {
    System.out.println("Tracer: filePrefix: " + filePrefix);
    try {
      _writer = new MLATraceWriter(directory, null, filePrefix, "log", 10, 2*1024*1024, true);
    } catch (IOException ex) {
        System.out.println("Tracer: exception in MLATraceWriter init " + ex);
    }
    println("*** Log Starting *************************************");
  }

  /**
   * Sets the level back to the value saved by the last noDebug, or "Debug" if noDebug was never
   * called; setTraceLevel does not change that saved value.
   */
  public void restore() { _traceLevel = _resetTraceLevel; }
  
  /**
   * Returns the first line of the named file in the log folder, or an empty string if the file
   * cannot be opened or read; for an empty file readLine gives null, and that null is returned.
   */
  public static String GetSessionFileInfo(String filename) {
	  		String s = "";
	  		
		    try {
		    	File f = resolveInLogRoot(filename);
		    	FileReader fr = new FileReader(f);
		    	if (fr != null) {
		    		BufferedReader bfr = new BufferedReader(fr);
		    		if (bfr != null) {
		    			s = bfr.readLine();
				        WriteLog(DEBUGFILEPREFIX, "GetSessionFileInfo(" +filename+ ") = " + s);
		    			bfr.close();
		    			fr.close();
		    			return s;
			    	}
		    		fr.close();	
		    	}
		        } catch (Exception ex) {
		      	WriteLog(DEBUGFILEPREFIX, "GetSessionFileInfo exception: " + ex);
		    }
		    return "";
  }

  public void info(String msg, String sid)
  {
    if (_traceLevel.equals("None")) return;
    println(sid + ":INFO : "  + msg);
  }

  /**
   * Warnings and errors skip the trace-level check that the other level methods make.
   */
  public void warn(String msg, String sid)
  {
    println(sid + ":WARN : "  + msg);
  }

  public static void setTraceLevel(String traceLevel)
  {
    _traceLevel = traceLevel;
  }

  /**
   * Calling this twice in a row saves "None" as the reset value, so a later restore leaves tracing
   * off.
   */
  public void noDebug() {
    _resetTraceLevel = _traceLevel;
    _traceLevel = "None";
  }

  public void debug(String msg, String sid)
  {
    if (_traceLevel.equals("None") || _traceLevel.equals("Trace")) return;
    println(sid + ":DEBUG: " + msg);
  }

  /**
   * Deletes a file only if it is a readable regular file inside the log folder; a missing file or
   * a failed delete produces no message, and only a successful delete is logged.
   */
  public static void deleteFile(String filename) {
                try {
                        File f = resolveInLogRoot(filename);
                        if ((f.exists() && f.isFile() && f.canRead())) {
                                if (f.delete()) {
                                        WriteLog(DEBUGFILEPREFIX, filename + " file deleted");
                                }
                        }
                    } catch (Exception ex) {
                        WriteLog(DEBUGFILEPREFIX, "deleteFile exception: " + ex);
                            }
  }
  
  /**
   * Built on first use and then reused, so every caller shares one debug writer.
   */
  public static Tracer getDebugInstance()
  {
    if (_debugtracer == null)
      _debugtracer = new Tracer(MLADebugRoot, DEBUGFILEPREFIX);

    return _debugtracer;
  }
  
  public static Tracer getLogInstance() {
	  if (_logtracer == null) 
		  _logtracer = new Tracer(MLALogRoot, LOGFILEPREFIX);
	  
	  return _logtracer;
  }
  
  /**
   * Any prefix other than the log prefix, including null, goes to the debug tracer; the prefix
   * picks a tracer, not a file. Because this calls println directly, the trace level never filters
   * these messages.
   */
  public static void WriteLog(String filePrefix, String msg) {
	    Tracer _tracer = null;
	    if ((filePrefix != null) && (filePrefix.equals(LOGFILEPREFIX))) {
	    	_tracer = getLogInstance();
	    }
	    else {
  	        _tracer = getDebugInstance();
	    }
  	_tracer.println(msg);
}

  public void flush()
  {
    if (_writer != null) _writer.flush();
  }

  public void error(String msg, String sid)
  {
    println(sid + ":ERROR: " + msg);
  }

  /**
   * Returns the same object as getDebugInstance.
   */
  public static Tracer getInstance()
  {
    return getDebugInstance();
  }
  
}
