/*
 * Exercises FilePreferences against a temporary folder, checking that puts, removals and child
 * nodes reach disk as files and folders. Most tests write through one instance, flush, then open a
 * second instance on the same folder, so assertions see only what was persisted. Failure cases
 * expect BackingStoreException from flush or removeNode. The last test redirects user.home to
 * check where the no-argument constructor puts its root.
 */
package org.quavetia.prefs.file;

import static org.junit.Assert.*;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePreferencesTest {

    /**
     * JUnit gives each test a new empty root and deletes it afterwards, so tests never see each
     * other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void valuesAreWrittenOnFlushAndRemoved() throws Exception {
        File dir = tmp.getRoot();
        Preferences prefs = new FilePreferences(dir);
        prefs.put("name", "quavetia");
        prefs.putInt("count", 3);
        prefs.flush();

        Preferences fresh = new FilePreferences(dir);
        assertEquals("quavetia", fresh.get("name", null));
        assertEquals(3, fresh.getInt("count", 0));
        assertEquals(2, fresh.keys().length);

        prefs.remove("name");
        prefs.flush();
        // A new instance is opened again so the check reads the rewritten file from disk.
        fresh = new FilePreferences(dir);
        assertNull(fresh.get("name", null));
        assertArrayEquals(new String[] {"count"}, fresh.keys());
    }

    @Test
    public void childNodesAreFolders() throws Exception {
        File dir = tmp.getRoot();
        Preferences node = new FilePreferences(dir).node("a/b");
        // The folders for a and b must exist right after node(), before any flush.
        assertTrue(new File(dir, "a/b").isDirectory());
        node.put("k", "v");
        node.flush();

        Preferences fresh = new FilePreferences(dir);
        // Only direct children are listed: "a" appears, its descendant "a/b" does not.
        assertArrayEquals(new String[] {"a"}, fresh.childrenNames());
        assertTrue(fresh.nodeExists("a/b"));
        assertFalse(fresh.nodeExists("a/c"));
        assertEquals("v", fresh.node("a/b").get("k", null));
    }

    @Test
    public void removeNodeDeletesFolders() throws Exception {
        File dir = tmp.getRoot();
        Preferences prefs = new FilePreferences(dir);
        prefs.node("a/b").put("k", "v");
        prefs.flush();
        // Removing "a" should take its child "b" with it; the second flush pushes the removal to
        // disk.
        prefs.node("a").removeNode();
        prefs.flush();

        assertFalse(new File(dir, "a").exists());
        Preferences fresh = new FilePreferences(dir);
        assertEquals(0, fresh.childrenNames().length);
        assertFalse(fresh.nodeExists("a"));
    }

    @Test(expected = BackingStoreException.class)
    public void flushOfMissingFolderFails() throws Exception {
        // The folder is never created, so the flush has nowhere to write and must throw.
        Preferences prefs = new FilePreferences(new File(tmp.getRoot(), "missing"));
        prefs.put("k", "v");
        prefs.flush();
    }

    @Test(expected = BackingStoreException.class)
    public void removeNodeWithOtherFileFails() throws Exception {
        Preferences node = new FilePreferences(tmp.getRoot()).node("a");
        // A file the preferences did not create sits in the node folder, so removeNode must refuse
        // rather than delete it.
        assertTrue(new File(tmp.getRoot(), "a/other.txt").createNewFile());
        node.removeNode();
    }

    @Test
    public void unreadNodeKeepsItsFile() throws Exception {
        File dir = tmp.getRoot();
        // Both nodes are opened before the write, so unread never saw the value; flushing it
        // afterwards must not replace writer's file with an empty one.
        Preferences unread = new FilePreferences(dir).node("n");
        Preferences writer = new FilePreferences(dir).node("n");
        writer.put("k", "v");
        writer.flush();
        unread.flush();
        assertEquals("v", new FilePreferences(dir).node("n").get("k", null));
    }

    @Test
    public void rootInUserAppDirIsCreated() throws Exception {
        String home = System.getProperty("user.home");
        // Points the no-argument constructor at the temporary folder; finally restores user.home
        // so later tests see the real home.
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            Preferences prefs = new FilePreferences();
            prefs.put("k", "root");
            prefs.node("child").put("k", "child");
            prefs.flush();

            Preferences fresh = new FilePreferences();
            assertEquals("root", fresh.get("k", null));
            assertEquals("child", fresh.node("child").get("k", null));
            // Root values are expected in prefs.props under the prefs folder of the directory
            // Boot.getUserAppDir gives for this home.
            assertTrue(new File(tmp.getRoot(), ".quavetia/prefs/prefs.props").isFile());
        }
        finally {
            System.setProperty("user.home", home);
        }
    }
}
