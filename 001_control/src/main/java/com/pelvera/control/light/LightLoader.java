package com.pelvera.control.light;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Lists the light classes in a jar and caches that jar's entries as raw bytes for icons.
 */
public class LightLoader {

    private Vector lightVector;
    private String currFileName = null;
    private Hashtable htJarContents = new Hashtable();

    /**
     * load all available lights
     */
    public boolean loadLights (){
  
        return loadLights("Lights.jar");
    }
    
    public boolean loadLights (String filename){
	
        Vector tmp = new Vector();
	
        // The list is replaced before the jar is opened, so a failed load leaves it empty rather
        // than holding the previous names.
        lightVector = new Vector();
    
        JarInputStream jis;
  
        try{
            jis = new JarInputStream(new FileInputStream(filename));
        }catch(Exception e){
            return false;
        }
        
        try{
  
            for( JarEntry entry = jis.getNextJarEntry();
                 entry != null;
                 entry = jis.getNextJarEntry() )
                
                if( validLightEntry( entry.toString() ) )   {
                    final String n = entry.getName();
                    // eliminate .class from the name
                    final String shortName = n.substring(0, n.length() - 6);
                    // replace '/' with '.'
                    final String dotName = shortName.replace('/', '.');
                    lightVector.addElement(dotName);
                }
		    
            jis.close();
            return true;
        }
        
        catch(Exception e){
            System.out.println("caught exception");
            return false;
        }
    }

    //
    // Checks if the jar entry is a valid light class file
    //
    private boolean validLightEntry( String name ){
        return( name.endsWith( ".class" ));
    }


    //
    // Returns a vector of all lights types
    //
    public Vector getLightNames(){
        // Returns the live vector, which is null until loadLights has run.
        return lightVector;
    }
    
    
    /**
     * Gets the icon specified from the icon jar file
     */
    public Icon getIcon(String filename, String iconName){
	
        // filename must not be null. The cache is rebuilt only when the file changes, and without
        // clearing, so entries from an earlier jar stay unless an entry of the same name
        // overwrites them.
        if ( ! filename.equals( this.currFileName) ) {
            buildIconCache(filename);
            this.currFileName = filename;
        }
        
        final byte[] b = (byte[])htJarContents.get(iconName);
        
        ImageIcon i;
        if (b == null){
            System.out.println("unable to find icon: "+iconName);
            // An empty ImageIcon keeps callers from getting null.
            i = new ImageIcon();
        }else{
            i = new ImageIcon(b);
        }
        
        return i;
    }
    
    
    /** put it all in a Hashtable cross-referenced by name */
    private void buildIconCache(String filename) {
        final Hashtable htSizes = new Hashtable();
        
        // We first fill a Hashtable with the real file sizes of the entries in the Jar file
        // because JarInputStream returns -1 as the file size
        try {
            final JarFile jf =new JarFile(filename);
            
            for (Enumeration e = jf.entries(); e.hasMoreElements();) {
                final JarEntry je =(JarEntry)e.nextElement();
                htSizes.put(je.getName(), new Integer( (int) je.getSize()));	
            }
            
            jf.close();
            
            // now load the contents of the Jar file into the htJarContents Hashtable
            final FileInputStream fis =new FileInputStream(filename);
            final BufferedInputStream bis =new BufferedInputStream(fis);
            final JarInputStream jis =new JarInputStream(bis);
            
            JarEntry je =null;
            
            while ((je = (JarEntry)jis.getNextEntry()) !=null) { 
            
                // Ignore directory entries
                if (! je.isDirectory()) {
                    
                    int size =(int) je.getSize();
                
                    // -1 means the file size was unknown, so we look up the size from the previously filled Hashtable
                    if (size == -1) size =((Integer) htSizes.get(je.getName())).intValue();
                
                    final byte[] b =new byte[size];
                
                    // Read the bytes from the Jar file
                    int rb =0;
                    int chunk =0;
                
                    // read can return fewer bytes than asked, so this loops until the entry is
                    // full or ends. A short entry leaves zeros at the end of b.
                    while (((size - rb) >0) && (chunk !=-1)) {
                        chunk =jis.read(b, rb, (size - rb));
                        if (chunk == -1) break;
                        rb +=chunk;
                    }
                
                    htJarContents.put(je.getName(), b);
                }
            }
            jis.close();
        
        } catch (NullPointerException e) {
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
