package com.pelvera.control.util;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;

public class CKUtils {

  public static void setFiletypeAsText(File f, String creator)
  {
      // This tricky method uses reflection to sidestep compile time platform dependencies;
      // if we're running on a MacOS, the com.apple classes will be present and we can set
      // the appropriate file type and creator codes; otherwise, it fails silently
      Class mrjOSTypeClass;
      Class mrjFileUtilsClass;
      
      try {
          mrjOSTypeClass = Class.forName("com.apple.mrj.MRJOSType");
          mrjFileUtilsClass = Class.forName("com.apple.mrj.MRJFileUtils");
      }
      catch(ClassNotFoundException e) {
          // Without these classes the call does nothing and prints nothing.
          return;
      }
      
	  try{
          Constructor mrjOSTypeConstr = mrjOSTypeClass.getConstructor(new Class[] { String.class });
          Object typeObj = mrjOSTypeConstr.newInstance(new Object[] { "TEXT" });
          Object creatorObj = mrjOSTypeConstr.newInstance(new Object[] { creator });
          
          Method setFTAC = mrjFileUtilsClass.getMethod("setFileTypeAndCreator", new Class[]{File.class, mrjOSTypeClass, mrjOSTypeClass});

          setFTAC.invoke(null, new Object[] { f, typeObj, creatorObj });
	  }
	  catch(Exception e) {
	      // Reflection failures are printed, not thrown, so callers never see them.
	      System.err.println("ERROR: setFileTypeAsText: " + e.toString());
	  }    
      
  }
  
  public static void setFiletypeAsText(File f)
  {
      setFiletypeAsText(f, "ttxt");
  }
  
  public static File setFileDefaultExtension(File f, String ext)
  {
      if(f == null) return null;
      
      String path = f.getPath();
      String suffix = null;
      
      int i = path.lastIndexOf('.');
      // A dot at index 0 or at the very end does not start a suffix. For example, ".txt" with
      // "txt" becomes ".txt.txt" and "notes." becomes "notes..txt".
      if(i > 0 && i < path.length() - 1)
          suffix = path.substring(i + 1);

      // Case is ignored, so "notes.TXT" with "txt" is returned unchanged, while "notes.csv"
      // becomes "notes.csv.txt".
      if(ext.equalsIgnoreCase(suffix))
          return f;
      
      return new File(path + "." + ext);      
  }
  
  public static void CenterComponent(Component comp, Component parent)
  {
      Rectangle parentBounds = parent.getBounds();
      Rectangle compBounds = comp.getBounds();
      
      Point center = new Point(parentBounds.x, parentBounds.y);
      // If comp is larger than parent, the offset is negative and comp sits above and left of the
      // parent's corner.
      center.x += (parentBounds.width - compBounds.width) / 2;
      center.y += (parentBounds.height - compBounds.height) / 2;
      
      comp.setLocation(center);
  }
  
  public static String formatTime(long time)
  {
      String ts = new String();
      
      long ti = time / 1000;
      long tf = time % 1000;
      
      ts = Long.toString(ti);
      ts += ".";
      // Pads milliseconds to three digits, so 12345 gives "12.345" and 7 gives "0.007".
      if(tf < 100) ts += "0";
      if(tf < 10) ts += "0";
      ts += Long.toString(tf);
      
      return ts;
  }
  
  // Performs a simple file copy operation; copies from in to out. Returns false on any error.
  public static boolean copyFile(File in, File out)
  {
      FileInputStream fis  = null;
      FileOutputStream fos = null;
      
      try
      {
          fis = new FileInputStream(in);
          fos = new FileOutputStream(out);
      }
      catch(Exception e)
      {
          // Errors go to standard output, and the method returns false.
          System.out.println("Error opening file streams in file copy: " + e.getMessage());
          try { if (fis != null) fis.close(); } catch (IOException e2) { }
          return false;
      }
      
      byte[] buf = new byte[1024];
      int i = 0;
      
      try
      {
          while((i = fis.read(buf)) != -1)
          {
              fos.write(buf, 0, i);
          }
      }
      catch(Exception e)
      {
          System.out.println("Error copying files: " + e.getMessage());
          try { fis.close(); fos.close(); } catch (IOException e2) { }
          return false;
      }
      
      try
      {
          fis.close(); fos.close();
      }
      catch(Exception e)
      {
          System.out.println("Error closing file streams in file copy: " + e.getMessage());
          return false;
      }
      return true;
  }
  
  // Compare two files by date
  public static boolean compareFileDates(File a, File b)
  {
    // If a is newer, returns true; otherwise false.  A small "fudge factor" is added, to
    // account for clock skew; that is, the returned value is false if |a-b| < ~10 seconds
      
    long aDate = a.lastModified();
    long bDate = b.lastModified();

    Date aD = new Date(aDate);
    // a must be more than 10000 ms newer than b. For example, a at 100000 and b at 95000 gives
    // false.
    Date bD = new Date(bDate + 10000);
    
    return (aD.after(bD));
         
  }
}
