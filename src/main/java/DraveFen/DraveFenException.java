/*
 * Checked exception that carries a message plus an integer error code, which callers read back
 * through getErrorCode.
 */
package DraveFen;

/**
 * Exception thrown by DraveFen class
 */
public class DraveFenException extends Exception{
    private int errorCode;

    public DraveFenException(String _msg, int errorCode) {
    	super(_msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
