/*
 * Stand-in for the registry key class of Microsoft's WFC library, which only Windows has.
 * The keys live in one plain text file: a "[key path]" line opens a key, such as
 * [Software\Company\Product], and each "Name=value" line after it is one of that key's string
 * values. Names are matched exactly, and values keep the order of the file.
 * A key is opened read-only unless getSubKey is asked for a writable one; setValue refuses a
 * read-only key and otherwise writes the whole file back at once.
 */
package com.ms.wfc.app;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegistryKey
{
    private final File file;
    // every key of the file by its path, shared by all the keys read from that file
    private final Map<String, Map<String, String>> keys;
    private final String path;
    private final boolean writable;

    private RegistryKey(File file, Map<String, Map<String, String>> keys, String path, boolean writable)
    {
        this.file = file;
        this.keys = keys;
        this.path = path;
        this.writable = writable;
    }

    static RegistryKey load(String fileName) throws IOException
    {
        Map<String, Map<String, String>> keys = new LinkedHashMap<>();
        File file = (fileName == null) ? null : new File(fileName);
        if (file != null && file.isFile()) {
            Map<String, String> values = null;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                int equal = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    values = new LinkedHashMap<>();
                    keys.put(line.substring(1, line.length() - 1), values);
                } else if (values != null && equal > 0) {
                    values.put(line.substring(0, equal), line.substring(equal + 1));
                }
            }
        }
        return new RegistryKey(file, keys, "", false);
    }

    /** The key at the given path below this one, opened read-only, or null when the file has no such key. */
    public RegistryKey getSubKey(String name)
    {
        return getSubKey(name, false);
    }

    /** As getSubKey(name), the key opened for writing when writable is true. */
    public RegistryKey getSubKey(String name, boolean writable)
    {
        String subPath = path.isEmpty() ? name : path + "\\" + name;
        return keys.containsKey(subPath) ? new RegistryKey(file, keys, subPath, writable) : null;
    }

    /** The named value as a String, or null when the key has no such value. */
    public Object getValue(String name)
    {
        Map<String, String> values = keys.get(path);
        return (values == null) ? null : values.get(name);
    }

    public String[] getValueNames()
    {
        Map<String, String> values = keys.get(path);
        return (values == null) ? new String[0] : values.keySet().toArray(new String[0]);
    }

    public void setValue(String name, Object value) throws IOException
    {
        if (!writable) {
            throw new IOException("Access denied: key " + path + " was opened read-only");
        }
        keys.get(path).put(name, String.valueOf(value));
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> key : keys.entrySet()) {
            if (!lines.isEmpty()) {
                lines.add("");
            }
            lines.add("[" + key.getKey() + "]");
            for (Map.Entry<String, String> v : key.getValue().entrySet()) {
                lines.add(v.getKey() + "=" + v.getValue());
            }
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }
}
