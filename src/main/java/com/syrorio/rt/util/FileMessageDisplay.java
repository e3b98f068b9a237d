package com.syrorio.rt.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Displays messages and errors to a file.<br>
 */
public class FileMessageDisplay implements AgiMessageDisplay {
  
  private FileWriter m_fwriter;
  
  /**
   * Initializes the file for output.
   * <b>NOTE:</b> Call <code>close()</code> when finished.
   * 
   * @param file
   * @throws IOException
   */
  public void init(File file) throws IOException {
    // Overwrites any existing file; every display method needs init to have been called first.
    m_fwriter = new FileWriter(file);  
  }

  /**
   * Closes this message display. This method must be called to close
   * the file. 
   */
  public void close() {
    try {
      // Close errors are swallowed so close never throws.
      m_fwriter.close();
    } catch (IOException e) { }
  }
  
  /**
   *  
   * @param message
   * @see com.syrorio.rt.util.AgiMessageDisplay#displayMessage(String)
   */
  public void displayMessage(String message) {
    display(null,message);    
  }

  /**
   *  
   * @param e
   * @param message
   * @see com.syrorio.rt.util.AgiMessageDisplay#displayError(Throwable, String)
   */
  public void displayError(Throwable e, String message) {
    display(e,message);
  }

  /**
   *  
   * @param e
   * @see com.syrorio.rt.util.AgiMessageDisplay#displayError(Throwable)
   */
  public void displayError(Throwable e) {
    display(e,null);
  }

  /**
   *  
   * @param message
   * @see com.syrorio.rt.util.AgiMessageDisplay#displayError(String)
   */
  public void displayError(String message) {
    display(null,message);    
  }

  /**
   *  
   * @param e
   * @param message
   * @see com.syrorio.rt.util.AgiMessageDisplay#displayWarning(Throwable, String)
   */
  public void displayWarning(Throwable e, String message) {
    display(e,message);
  }

  /**
   *  
   * @param e
   * @see com.syrorio.rt.util.AgiMessageDisplay#displayWarning(Throwable)
   */
  public void displayWarning(Throwable e) {
    display(e,null);
  }

  /**
   *  
   * @param message
   * @see com.syrorio.rt.util.AgiMessageDisplay#displayWarning(String)
   */
  public void displayWarning(String message) {
    display(null,message);    
  }

  /**
   *  
   * @param message
   * @see com.syrorio.rt.util.AgiMessageDisplay#displayStatus(String)
   */
  public void displayStatus(String message) {
    display(null,message);    
  }
  
  /**
   * Writes the message line before the exception line; either part is skipped when null.
   */
  private void display(Throwable e, String message) {
    try {
      if (message != null) {
        m_fwriter.write(message);
        m_fwriter.write('\n');
      }
      if (e != null) {
        m_fwriter.write(AgoException.getExceptionMessage(e));
        m_fwriter.write('\n');
      }
    } catch (IOException ioe) {
      System.out.println("Could not display to file");
      System.out.println(ioe.getMessage());
    }
  }
}
