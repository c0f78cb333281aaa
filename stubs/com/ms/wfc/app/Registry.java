/*
 * Stand-in for the registry class of Microsoft's WFC library, which only Windows has.
 * Its LOCAL_MACHINE key is read from the plain text file that the system property
 * "registry.file" names; see RegistryKey for the file's form. Each new Registry reads the
 * file anew. With no property, or no such file, the registry is empty.
 */
package com.ms.wfc.app;

import java.io.IOException;

public class Registry
{
    public static final String FILE_PROPERTY = "registry.file";

    public final RegistryKey LOCAL_MACHINE;

    public Registry() throws IOException
    {
        LOCAL_MACHINE = RegistryKey.load(System.getProperty(FILE_PROPERTY));
    }
}
