package DraveFen;

import com.cisco.services.tracing.BaseTraceWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A trace writer which manages a rotating set of log files.
 * The files are named from a common prefix, a file number and the
 * file extension, and the writer rolls to the next file when the
 * current one reaches its maximum size.
 */
public final class MLATraceWriter extends BaseTraceWriter
{
    // If none of the below are specified, the specified defaults will be used
    public static final int    MIN_FILES                  = 2;
    public static final int    MIN_FILE_SIZE              = 10 * 1024;
    public static final char   DIR_BASE_NAME_NUM_SEPERATOR= '_';
    public static final String DEFAULT_FILE_NAME_BASE     = "";
    public static final String DEFAULT_FILE_NAME_EXTENSION= "log";

    private static final int   MESSAGE_PREFIX_SIZE      = 10;

    private String destination;        // The path where trace files are being left
    private int    maxFiles;           // The number of files to roll between
    private int    maxFileSize;        // The size the file should reach before rolling
    private int    numSuffixDigits;

    // These attrs represent the current file you're writing to
    private int        curFileNum  = 1; // The file number we're writing to
    private PrintWriter curWriter   = null;// The PrintWriter writing to the current log file
    private int        curFileSize = 0; // The current file size, updated after each message
    private long       totalLineNum= 0; // the total number of lines written

    private String fileNamePrefix;
    private String fileNameSuffix;

    //flush the traces after buffering the following number of lines
    private static int flushLinesAfter= 4;

    //constants used to compute the message length
    private static String      COLON = ": ";
    private static int         COLON_LENGTH = COLON.length();
    private static String      LINE_SEPARATOR = System.getProperty("line.separator");
    private static int         LINE_SEPARATOR_LENGTH = LINE_SEPARATOR.length();

    protected void doClose() {
    	try {
    		curWriter.close();
    	}catch(Exception ex){}
    }

    /**
     * Creates a rotating trace writer in the current working directory.
     * @param fileNameBase base of the log file names
     * @param fileNameExtension log file extension (e.g. log)
     * @param maxFiles number of files to roll between
     * @param maxFileSize maximum number of bytes each file should contain
     */
    public MLATraceWriter(String fileNameBase, String fileNameExtension, int maxFiles,
			  int maxFileSize) throws IOException
    {
	this(".", null, fileNameBase, fileNameExtension, maxFiles, maxFileSize, 7, true);
    }

    /**
     * Creates a rotating trace writer under the given path.
     * @param maxFileSize maximum number of bytes each file should contain
     * @param fileNameExtension log file extension (e.g. log)
     */
    public MLATraceWriter(String path, String dirNameBase, String fileNameBase, String fileNameExtension, int maxFiles,
			  int maxFileSize, boolean useSameDir) throws IOException
    {
        this(path, dirNameBase, fileNameBase, fileNameExtension, maxFiles, maxFileSize, 7, useSameDir);
    }

    /**
     * Creates a rotating trace writer with given values.
     *
     */
    public MLATraceWriter(String path, String dirNameBase, String fileNameBase, String fileNameExtension,
    		int maxFiles, int maxFileSize, int maxTraceLevel, boolean useSameDir) throws IOException
    {
    	super(maxTraceLevel, "com.cisco.tracing.LogFileTraceWriter", "TraceWriter to trace to a rotating log file");

    	if (isBlankOrNull(fileNameBase))
    		fileNameBase = DEFAULT_FILE_NAME_BASE;
    	if (isBlankOrNull(fileNameExtension))
    		fileNameExtension = DEFAULT_FILE_NAME_EXTENSION;
    	if (fileNameExtension.charAt(0) != '.')
    		fileNameExtension = "."+fileNameExtension;

    	//MinFiles and MinFileSize will be enforced if either of the following values are Minimal
    	this.maxFiles    = (maxFiles>=MIN_FILES ? maxFiles : MIN_FILES);
    	this.maxFileSize = (maxFileSize>=MIN_FILE_SIZE
    			? maxFileSize : MIN_FILE_SIZE);

    	// Clean path and make sure we have an actual directory to work with
    	path = createPath(path);

    	// Determine where we should put the new logfiles
    	destination = createDestination(path, dirNameBase, useSameDir);

    	if ( maxFiles < 10) {
    		numSuffixDigits = 1;
    	} else {
    		numSuffixDigits = 2;
    	}

    	try {
    		this.fileNamePrefix = destination+'/'+fileNameBase;
    		this.fileNameSuffix = fileNameExtension;
    		initialPrepareRotate();
    		rotate();
    	} catch (IOException ioel) {
    		this.fileNamePrefix = destination+'/'+DEFAULT_FILE_NAME_BASE;
    		this.fileNameSuffix = "."+DEFAULT_FILE_NAME_EXTENSION;
    		rotate();
    	}
    }

    private void rotate() throws IOException {
    	// append to the current file if it already has content
    	FileWriter curFile = new FileWriter(curFileName(), this.curFileSize!=0);
    	curWriter   = new PrintWriter( new BufferedWriter(curFile) );
    }

    private String curFileName() {
	StringBuffer nextFile = new StringBuffer(fileNamePrefix);
	String strNum = Integer.toString(curFileNum);
	int numPadDigits = numSuffixDigits - strNum.length();
	for(int i=0; i<numPadDigits; i++)
	    nextFile.append('0');
	nextFile.append(strNum);
	nextFile.append(fileNameSuffix);
	return nextFile.toString();
    }

    //set the number of lines buffered before flushing
    public static void setnumTraceLines(int nlines) {
    	flushLinesAfter = nlines<=0?1: nlines;
    }

    /**
     * Returns the maximum size each file should grow to before rolling over.
     * @return (int) maximum filesize
     */
    public int getMaxFileSize()
    {
        return this.maxFileSize;
    }

    /**
     * Before logging we need to make sure that if one of the files has been
     * updated we open that file rather then over writing the latest
     */
    private void initialPrepareRotate() {
        String fileName;
        int totalCounter;
        for (totalCounter = 0; totalCounter < maxFiles; totalCounter++) {
        	fileName = curFileName();
        	File file = new File(fileName);
        	//if the file exists
        	if (file.exists()) {
        		//get the size of the file
        		curFileSize = (int)file.length();
        		//if the size of the file is less than maxFileSize
        		if (curFileSize < maxFileSize)
        			break;
        	}else{
        		//file does not exist: start writing to it
        		break;
        	}
        	curFileNum++;
        	if (curFileNum > maxFiles) curFileNum = 1;

				//force the new file size to be zero
        	curFileSize = 0;
        }

			// It looks like each file size is > max file size. At this point we're not sure
			//what the file size of the first file in the sequence is. So just reset everything
			//to the beginning.
        if(totalCounter == maxFiles) {
        	curFileSize = 0;
        	curFileNum = 1;
        }
    }

    /**
     * This method takes care of ending the current log file before
     * rotating to the next.
     */
    private void prepareRotate() {
    	curWriter.println("***** Switching log file after this line *****");
    	try {
    		curWriter.close();
    	} catch(Exception ex){ }
    	curFileNum++;
    	if (curFileNum > maxFiles) curFileNum = 1;
			curFileSize = 0;
    }

    /**
     * Returns the current file number the stream is writing to.
     * @return (int) current file number
     */
    public int getCurrentFile()
    {
        return curFileNum;
    }

    private boolean isBlankOrNull(String check) {
	if(check == null)
	    return true;
	if(check.equals(""))
	    return true;
	return false;
    }

    /**
     * Given a path, which should point to a directory, and a directory name base,
     * it will generate a directory name. If sameDir is set, the directory
     * 'dirName' under the path is used (and created if needed). Otherwise we
     * search for existing directories in that path and create a new directory like 'dirName_1',
     * 'dirName_2' etc.
     *
     * @param path - path pointing to a directory. No default values are set.
     * @param dirName - base name of the directory. No default values are set.
     * @param sameDir - whether to reuse the directory 'dirName'
     * @return String - the complete path to a directory name
     */
    private String createDestination(String path, String dirName, boolean sameDir) {

	if(isBlankOrNull(dirName))
	    return path;
	if(sameDir) {
	    File dirFile = new File(path, dirName);
	    if(dirFile.exists())
		return path + "/" + dirName;
	    if(dirFile.mkdirs())
		return path + "/" + dirName;
	    return path;
	} else {
	    File pathFile = new File(path);
	    String [] dirsInPath = pathFile.list(new mySearch(dirName));
	    int max=0;
	    if (dirsInPath != null) {
		for(int i=0; i<dirsInPath.length; i++) {
		    try {
			int dirNumber = Integer.parseInt(dirsInPath[i].substring(dirName.length()+1, dirsInPath[i].length()));
			if (dirNumber > max)
			    max=dirNumber;
		    } catch (NumberFormatException exc) {    }
		}
		max++;
	    }

	    dirName = dirName + DIR_BASE_NAME_NUM_SEPERATOR + Integer.toString(max);
	    File dirFile = new File(pathFile, dirName);
	    if(dirFile.mkdir())
		return path + "/" + dirName;
	    return path;
	}
    }

  public String getFileNameBase() { return fileNamePrefix; }

  public int getMaxFiles() { return maxFiles; }


  protected void doFlush()
  {
  	try {
		curWriter.flush();
	} catch (Exception e) {
	}
  }

  private String createPath(String path){
	try {
	    File baseDir = new File(path);
	    if(!baseDir.exists()) {
		if(!baseDir.mkdirs())
		path = ".";
	    } else { /* it does exist */
		if (!baseDir.canWrite())
		    path = ".";
	    }
	} catch (NullPointerException el) {
	    path = ".";
	}
	return path;
  }


	/**
	 * prints the log messages only to files
	 */
	protected void doPrintln(String message, int messageNumber) {
		try {
			boolean flushLines = false;
			//if you change the way the message is computed, make sure you also change the
			//reported message length in a consistent way
			String number =  String.valueOf(messageNumber);
			int msglen = number.length() + COLON_LENGTH+ message.length() + LINE_SEPARATOR_LENGTH;
			synchronized(this) {
				if(totalLineNum++==Long.MAX_VALUE) totalLineNum=1;
				curFileSize += msglen;

				if(curFileSize > maxFileSize) {
					this.curWriter.println(number+COLON+message);
					prepareRotate();
					rotate();
					return;
				} else {
					flushLines = ((totalLineNum%flushLinesAfter==0));
				}
				// written under the lock, so a rotation cannot close the writer in between
				this.curWriter.println(number+COLON+message);
				if(flushLines)
					this.curWriter.flush();
			}
		} catch (IOException ioex) {}

	}


    /**
     * This inner class is used to filter out all files that do not match
     * the specified base name.
     */
    private class mySearch implements FilenameFilter {
	String base;

	public mySearch(String base) {
	    this.base=base;
	}

	public boolean accept(File dir, String name) {
	    File fileName = new File(dir, name);
	    if (fileName.isDirectory() && name.startsWith(base) && name.length() > base.length()+1 ) {
		if(name.charAt(base.length()) == DIR_BASE_NAME_NUM_SEPERATOR)
		    return true;
		else
		    return false;
	    }
	    return false;
	}
    }

	/**
	 * Returns the file extension without the leading dot
	 * @return file extension
	 */
	public String getFileExtension() {
		return fileNameSuffix.substring(1);
	}
}
