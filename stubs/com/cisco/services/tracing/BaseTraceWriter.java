/*
 * Stand-in for the outside tracing library's base trace writer, which no package registry
 * serves. It holds only what MLATraceWriter and Tracer use: a message at or below the writer's
 * maximum trace level is numbered and handed to the subclass; flush and close are passed on.
 */
package com.cisco.services.tracing;

public abstract class BaseTraceWriter
{
    private final int maxTraceLevel;
    private int messageNumber = 0;

    protected BaseTraceWriter(int maxTraceLevel, String name, String description)
    {
        // the name and description only label the writer; nothing here reads them
        this.maxTraceLevel = maxTraceLevel;
    }

    public synchronized void println(String message, int level)
    {
        if (level <= maxTraceLevel) {
            doPrintln(message, ++messageNumber);
        }
    }

    public void flush()
    {
        doFlush();
    }

    public void close()
    {
        doClose();
    }

    protected abstract void doPrintln(String message, int messageNumber);

    protected abstract void doFlush();

    protected abstract void doClose();
}
