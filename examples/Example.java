/*
 * Writes key=value arguments into one node of file-backed preferences, then lists that node
 * through a second FilePreferences, so only what flush put on disk is shown.
 */
import java.io.File;
import java.util.prefs.Preferences;

import org.quavetia.prefs.file.FilePreferences;

/**
 * Stores key=value pairs in a node of a FilePreferences folder, flushes,
 * then prints that node as read back from disk by a fresh FilePreferences.
 * Usage: Example <folder> <node> key=value...
 */
public class Example {

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        folder.mkdirs();
        Preferences node = new FilePreferences(folder).node(args[1]);
        for(int i=2; i < args.length; i++) {
            // Limit 2 splits at the first '=' only, so "a=b=c" stores key a with value "b=c".
            String[] pair = args[i].split("=", 2);
            node.put(pair[0], pair[1]);
        }
        node.flush();

        Preferences readBack = new FilePreferences(folder).node(args[1]);
        for(String key : readBack.keys()) {
            System.out.println(key+"="+readBack.get(key, null));
        }
    }
}
