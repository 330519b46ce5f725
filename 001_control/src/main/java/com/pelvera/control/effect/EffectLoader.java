package com.pelvera.control.effect;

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

import javax.swing.ImageIcon;

public class EffectLoader {

	/** holds the names of all effects */
	private Vector effectVector;


	/**
		Called by the main program to get the Effect names.
		Calls a further method to do the real loading.
	*/
	public boolean loadEffects() {
		// A relative name, resolved against the working directory.
		return loadEffects("Effects.jar");
	}


	/**
		Allow the setting of a custom jar file name. Scans the jar for all the files therein,
      	and pulls the names of the files that are class files that don't have the dollar-sign
		in the names. It then packs up these names into a Vector and stores them locally for
		return later.
	*/
	public boolean loadEffects(String filename) {
		JarInputStream jis;

		// Reset before opening, so a failed load leaves an empty list, not the previous one.
		effectVector = new Vector();

		try {
			jis = new JarInputStream(new FileInputStream(filename));
		} catch (java.lang.Exception e) {
			return false;
		}

		try {
			JarEntry entry = jis.getNextJarEntry();
			while (entry != null) {
				if (validEffectEntry(entry.toString())) {
					String n = entry.getName();
					// strip the ".class" suffix
					String shortName = n.substring(0, n.length() - 6);
					String dotName = shortName.replace('/', '.');
					effectVector.addElement(dotName);
				}
				entry = jis.getNextJarEntry();
			}
			jis.close();
			return true;
		} catch (java.lang.Exception e) {
			System.out.println("caught exception");
			try { jis.close(); } catch (IOException e2) { }
			return false;
		}
	}


	/**
		Determines if the file is a valid Effect type, and return true if it is.
		Depends on the name of the file as a String.
	*/
	private boolean validEffectEntry(String name) {
		// '$' excludes inner and anonymous classes. Every other class file qualifies, whatever its
		// type.
		if (name.endsWith(".class") && name.indexOf('$') == -1)
			return true;
		else
			return false;
	}


	/**
		Returns the names of the effects that were loaded from the main program
	*/
	public Vector getEffectNames() {
		return effectVector;
	}


	/**
		Called by the individual effects via the Effect.getIcon method so that they can get
		their own icons. Takes the name of the effect jar file, the name
		of the icon, and then returns an ImageIcon object.
	*/
	public ImageIcon getIcon(String filename, String iconName) {
        // Reads every entry of the jar into memory, then picks iconName. JarFile supplies sizes
        // because JarInputStream reports -1 when the size is not in the entry header.
        Hashtable htSizes = new Hashtable();
        Hashtable htJarContents = new Hashtable();

		ImageIcon i;

        try {
            JarFile jf = new JarFile(filename);
            Enumeration e = jf.entries();

            while (e.hasMoreElements()) {
                JarEntry je = (JarEntry) e.nextElement();
                htSizes.put(je.getName(),new Integer((int) je.getSize()));
            }

            jf.close();

			FileInputStream fis = new FileInputStream(filename);
			BufferedInputStream bis = new BufferedInputStream(fis);
			JarInputStream jis = new JarInputStream(bis);
			JarEntry je = null;

			while ((je = jis.getNextJarEntry()) != null) {
                if (!je.isDirectory()) {
                    int size = (int) je.getSize();
                    if (size == -1) {
                        // An entry missing from htSizes throws NullPointerException, which is
                        // caught silently; entries read so far are kept.
                        size = ((Integer) htSizes.get(je.getName())).intValue();
                    }

                    byte[] b = new byte[size];
                    int rb = 0;
                    int chunk = 0;
                    // A single read may return fewer bytes than asked, so it loops. At end of
                    // stream the remaining bytes stay zero.
                    while ((size - rb) > 0) {
                        chunk = jis.read(b,rb,size - rb);
                        if (chunk == -1) {
                            break;
                        }

                        rb += chunk;
                    }

                    htJarContents.put(je.getName(),b);
                }
            }
            jis.close();
        } catch (NullPointerException e) {
        } catch (FileNotFoundException e) {
			e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
        }

		// iconName must match the entry path exactly, e.g. "Icons/PelveRa.gif". A missing
		// entry yields an empty ImageIcon, never null.
		byte[] b = (byte[]) htJarContents.get(iconName);
		if (b == null) {
			System.out.println("unable to find icon: " + iconName);
			i = new ImageIcon();
			return i;
		} else
			i = new ImageIcon(b);

		return i;
	}

}
