/*
 * Keeps named settings in a java.util.Properties object tied to one file, fileName inside fileDir.
 * The constructor loads that file right away. Typed getters parse the stored strings and fall back
 * to the caller's default. Setters change only the in-memory set until store() rewrites the whole
 * file. Load and save failures are not thrown; they are shown as modal error dialogs over parent.
 */
package com.pelvera.control.lightspeed;

import com.pelvera.control.util.CKUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Store ColorPlay's preferences in a properties file.
 */

public class Preferences {

    private Properties ourProps;
    private String fileName;
    private String fileDir;
    private JFrame parent;
    
    public Preferences(String fileDir, String fileName, JFrame parent) {
        ourProps = new Properties();
        this.fileDir = fileDir;
        this.fileName = fileName;
        this.parent = parent;
        load();
    }

    public boolean getBooleanProp(String name, boolean defVal) {
        boolean val = defVal;
        String pVal = ourProps.getProperty(name);
        if (pVal != null) {
            // Boolean.valueOf gives true only for "true" in any case, so a present but different
            // value such as "yes" yields false rather than defVal.
            val = Boolean.valueOf(pVal).booleanValue();
        }
        return val;
    }

    public int getIntegerProp(String name, int defVal) {
        int val = defVal;
        String pVal = ourProps.getProperty(name);
        if (pVal != null) {
            try {
                // A present but malformed value, such as "12x", falls back to defVal just like a
                // missing key.
                val = Integer.parseInt(pVal);
            } catch (NumberFormatException e) {
                return defVal;
            }
        }
        return val;
    }

    public double getDoubleProp(String name, double defVal) {
        double val = defVal;
        String pVal = ourProps.getProperty(name);
        if (pVal != null) {
            try {
                // Double.valueOf accepts forms such as "1e3", which reads as 1000.0.
                val = Double.valueOf(pVal).doubleValue();
            } catch (NumberFormatException e) {
                return defVal;
            }
        }
        return val;
    }

    public String getStringProp(String name, String defVal) {
        String pVal = ourProps.getProperty(name);
        if (pVal != null) {
            return pVal;
        }
        return defVal;
    }

    public void setBooleanProp(String name, boolean val) {
        // Writes the exact strings that getBooleanProp parses back as true and false.
        ourProps.put(name, (val ? "true" : "false"));
    }
    public void setIntegerProp(String name, int val) {
        ourProps.put(name, Integer.toString(val));
    }
    public void setDoubleProp(String name, double val) {
        ourProps.put(name, Double.toString(val));
    }
    public void setStringProp(String name, String val) {
        // Properties is a Hashtable, so a null val throws NullPointerException here.
        ourProps.put(name, val);
    }

    private void load() {
        File f = new File(fileDir, fileName);
        FileInputStream fis;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            // A missing file is a normal first run: the set stays empty and every getter returns
            // its default.
            return;
        }
        try {
            BufferedInputStream bis = new BufferedInputStream(fis);
            ourProps.load(bis);
            bis.close();
            fis.close();
        } catch (Exception e) {
            try { fis.close(); } catch (IOException e2) { }
            JOptionPane.showMessageDialog(parent,
                    "Error loading preferences file:\n" + e.getMessage(),
                    "File error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    public void store() {
        File f = new File(fileDir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            CKUtils.setFiletypeAsText(f);
            // Writes every key currently held, including the ones that were loaded and never
            // changed.
            ourProps.store(out, "ColorPlay");
            out.close();
        } catch (IOException e) {
            try { if (out != null) out.close(); } catch (IOException e2) { }
            JOptionPane.showMessageDialog(parent,
                    "Error writing preferences file:\n" + e.getMessage(),
                    "File error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
    }
}
