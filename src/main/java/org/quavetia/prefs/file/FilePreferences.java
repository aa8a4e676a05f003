package org.quavetia.prefs.file;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import org.quavetia.boot.Boot;

/**
 * Implementation of AbstractPreferences that is backed by a File structure
 * on the file system. Each node is a directory holding a properties file.
 */
public class FilePreferences extends AbstractPreferences {

    private final static Logger    logger = Logger.getLogger(FilePreferences.class.getName());
    
    public final static String PROPERTIES_FILE = "prefs.props";

    File                nodeDir;
    File                propsFile;
    
    Properties          properties;
    
    /**
     * Creates the 'root' node stored in the "prefs" folder of the
     * user application data directory.
     */
    protected FilePreferences() {
        super(null, "");
        File envDir = Boot.getUserAppDir();   //get user application data folder
        nodeDir = new File(envDir, "prefs");
        nodeDir.mkdirs();
        propsFile = new File(nodeDir, PROPERTIES_FILE);
    }

    /**
     *  Creates a root FilePreferences backed by the specified File Directory.
     */
    public FilePreferences(File prefDir) {
        super(null, "");
        nodeDir = prefDir;
        propsFile = new File(nodeDir, PROPERTIES_FILE);
    }

    public FilePreferences(FilePreferences parent, String name) {
        super(parent, name);
        nodeDir = new File(parent.getNodeDir(), name);
        // The child's directory is created as soon as the node is, even if nothing is stored in
        // it. The mkdir result is ignored.
        nodeDir.mkdir();
        propsFile = new File(nodeDir, PROPERTIES_FILE);
    }

    protected File getNodeDir() {
        return nodeDir;
    }

    protected Properties loadProperties() {
        Properties props = new Properties();
        try(FileInputStream in = new FileInputStream(propsFile)) {
            props.load(in);
        }
        catch(FileNotFoundException notFound) {
            //ignore, unless the file is there but cannot be read
            if(propsFile.exists())
                throw new IllegalStateException("Could not Read File:"+propsFile.toString(), notFound);
        }
        catch( Exception exp) {
            // an empty node here would be written over the stored file on the next flush
            exp.printStackTrace();
            throw new IllegalStateException("Could not Read File:"+propsFile.toString(), exp);
        }
        return props;
    }

    @Override
    protected void putSpi(String key, String value) {
        // Properties are loaded lazily on first use, and every key method must do the same,
        // because flushSpi writes the file only when this field is non-null. A node that is never
        // read keeps its file untouched.
        if(properties == null)
            properties = loadProperties();
        properties.put(key,value);
    }

    @Override
    protected String getSpi(String key) {
        if(properties == null)
            properties = loadProperties();
        return properties.getProperty(key);
    }

    @Override
    protected void syncSpi() throws BackingStoreException {
        //nothing to do, properties are written on flush
    }


    @Override
    protected void removeNodeSpi() throws BackingStoreException {
        // The properties file must go first, since File.delete fails on a non-empty directory. Any
        // other file left in the directory makes the removal throw.
        if(propsFile.exists() && !propsFile.delete())
            throw new BackingStoreException("Could not Delete File:"+propsFile.toString());
        if(nodeDir.exists() && !nodeDir.delete())
            throw new BackingStoreException("Could not Delete Dir:"+nodeDir.toString());
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        return new FilePreferences(this,name);
    }

    @Override
    protected void flushSpi() throws BackingStoreException {
        logger.info("flushing: "+super.absolutePath());
        try {
            if(properties != null) {
                try(FileOutputStream out = new FileOutputStream(propsFile)) {
                    properties.store(out, null);
                }
            }
        }
        catch(Exception exp) {
            exp.printStackTrace();
            throw new BackingStoreException(exp.getMessage());
        }
    }

    @Override
    protected void removeSpi(String key) {
        if(properties == null)
            properties = loadProperties();
        properties.remove(key);
    }

    

    @Override
    protected String[] childrenNamesSpi() throws BackingStoreException {
        //load all the child dirs in the nodeDir
        File[] children = nodeDir.listFiles(new FileFilter(){
            public boolean accept(File file) {
                if(file.isDirectory())
                    return true;
                return false;
            }});
        // listFiles returns null when the directory is missing or cannot be read.
        if(children == null)
            return new String[0];
        String[] childNames = new String[children.length];
        for(int i=0; i < childNames.length; i++) {
            childNames[i] = children[i].getName();
        }
        return childNames;
    }

    @Override
    protected String[] keysSpi() throws BackingStoreException {
        if(properties == null)
            properties = loadProperties();
        return properties.keySet().toArray(new String[0]);
    }
}
