package com.syrorio.rt.util;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * This class implements a multiplexed print stream - it is
 * simply a print stream which writes to multiple
 * underlying print streams.  Note it extends PrintStream in order to 
 * create a dummy printstream (implementation of OutputStream) to
 * pass in to the parent constructor.
 * 
 * Note we are using PrintStream, which already swallows 
 * IOExceptions by setting its trouble flag (basically by
 * calling setError), so after each operation we call checkError
 * on the child streams and drop the ones which have failed.
 */

public class MuxPrintStream  extends PrintStream implements AgiMonitoredStreamNotification
{
     /**
      * The array is never empty while open: removing the last child sets it to null instead, and
      * null also marks the stream as closed, so every write path tests for null first.
      */
     private PrintStream[] m_children = new PrintStream[1];
     
     /**
      * Constructs a MuxPrintStream based on a single underlying printstream.
      */
     public
     MuxPrintStream(PrintStream out)
     {
          // The parent gets a sink that discards output; every overridden method writes to the
          // children directly, so nothing should reach the parent's own stream.
          super(new PvNullOutputStream());
          m_children[0] = out;
     }
     
     /**
      * Replaces the system console output streams (System.out and System.err)
      * with multiplexed output streams if they are not already multiplexed
      * output streams.
      */
     public static void
     makeSystemOutErrMultiplexer()
     {
          // Locking on the current System.out keeps two callers from both wrapping it, which would
          // nest one multiplexer inside another.
          synchronized (System.out) {
               if (!(System.out instanceof MuxPrintStream)) {
                    // The old console stream becomes the first child, so console output keeps
                    // going where it went before.
                    MuxPrintStream muxps = new MuxPrintStream(System.out);
                    System.setOut(muxps);
               }
          }
          
          synchronized (System.err) {
               if (!(System.err instanceof MuxPrintStream)) {
                    MuxPrintStream muxps = new MuxPrintStream(System.err);
                    System.setErr(muxps);
               }
          }
          
     }
     
     /**
      * Adds another destination print stream - writing to
      * this object writes to all it's underlying streams. 
      * If the number of underlying streams is a single then
      * adding a stream is reasonably fast, and writing is
      * pretty fast, but as the number increases writing to
      * this object and adding a stream slow down as their
      * cost is linear with the number of underlying streams.
      */
     public synchronized void
     addStream(PrintStream stream)
     {
          PrintStream[] newChildren = null;
          
          // After close or removal of the last child the array is null, so adding a stream starts
          // a new one-element array and writes resume.
          if (m_children == null) {
               newChildren = new PrintStream[1];
          }else{
               // Copy-on-grow: a new array one longer, old children first, the new stream last.
               // Each add costs time linear in the child count.
               newChildren = new PrintStream[m_children.length + 1];
               System.arraycopy(m_children, 0, newChildren, 0, m_children.length);
          }
          
          newChildren[newChildren.length - 1] = stream;
          
          m_children = newChildren;
     }
     
     /**
      * Removes a stream from the list of underlying streams.
      */
     public synchronized void
     removeStream(PrintStream stream)
     {
          
          PrintStream[] newChildren = null;          
          
          if (m_children != null) {
          
               for (int i = 0; i < m_children.length; i++) {
                    // Uses equals on the given stream, so a null argument throws here. Only the
                    // first match is removed, so a stream added twice has to be removed twice.
                    if (stream.equals(m_children[i])) {
                         // Removing the only child leaves newChildren null, which also makes this
                         // multiplexer behave as closed until a stream is added again.
                         if (m_children.length > 1) {
                              int newLen = m_children.length - 1;
                              newChildren = new PrintStream[newLen];
                              System.arraycopy(m_children, 0, newChildren, 0, i);
                              // For length 4 and i 1: newLen is 3, indexes 0 and 2..3 are copied
                              // to 0 and 1..2.
                              System.arraycopy(m_children, i + 1, newChildren, i, newLen - i);
                         }
                         m_children = newChildren;
                         return;
                    }
               }

          }
     }
     
     private synchronized void
     cleanDeadStreams()
     {
          int i=0;
     
          // The null test comes back on each pass because removing the last child nulls the array.
          while (m_children != null && i < m_children.length) {
               // PrintStream hides IOExceptions and only sets an error flag, so a child that has
               // failed is dropped here after each operation.
               if (m_children[i].checkError()) {
                    removeStream(m_children[i]);
                    // Note we don't increment in this case since
                    // removeStream is shifting elements down from
                    // the right hand side.
               }else{
	               i++;
               }
          }

     }

     /**
      * Flushes all the underlying print streams.
      */
     public synchronized void
     flush()
     {
          if (m_children != null) {
          
               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].flush();
               }

	          // Dropping children after the loop rather than inside it keeps the loop index valid
	          // while it walks the array.
	          cleanDeadStreams();
          } 
     }
     
     /**
      * Closes the MuxPrintStream, and all its underlying streams.
      * All methods for this object which will write or flush will
      * silently do nothing after this is closed.
      */
     public synchronized void
     close()
     {
          if (m_children != null) {
               // The array is nulled before the children are closed, so further writes find
               // nothing to write to even if a close fails.
               PrintStream[] children = m_children;
               m_children = null;
          
               for(int i = 0; i < children.length; i++) {
                    children[i].close();
               }

          } 
     }
     
     /**
      * Writes the given byte to all the underlying streams.
      */
     public synchronized void
     write(int b)
     {
          if (m_children != null) {
          
               for(int i = 0; i < m_children.length; i++) {
                    // Every child gets the call, even after one has failed; failed children are
                    // only dropped by cleanDeadStreams afterwards.
                    m_children[i].write(b);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes the given bytes to all the underlying streams.
      */
     public synchronized void
     write(byte[] buf, int off, int len)
     {
          if (m_children != null) {
          
               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].write(buf, off, len);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes a boolean to all the underlying streams.
      */
     public synchronized void
     print(boolean x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].print(x);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes a char to all the underlying streams.
      */
     public synchronized void
     print(char x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].print(x);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes an int to all the underlying streams.
      */
     public synchronized void
     print(int x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].print(x);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes a long to all the underlying streams.
      */
     public synchronized void
     print(long x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].print(x);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes a float to all the underlying streams.
      */
     public synchronized void
     print(float x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].print(x);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes a double to all the underlying streams.
      */
     public synchronized void
     print(double x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].print(x);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes an array of chars to all the underlying streams.
      */
     public synchronized void
     print(char[] x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].print(x);
               }

	          cleanDeadStreams();
          } 
     }
 
     /**
      * Writes a String object to all the underlying streams.
      */
     public synchronized void
     print(String x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].print(x);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes an Object to all the underlying streams.
      */
     public synchronized void
     print(Object x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].print(x);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes a newline to all the underlying streams.
      */
     public synchronized void
     println()
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].println();
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes a boolean and a newline to all the underlying streams.
      */
     public synchronized void
     println(boolean x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].println(x);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Writes a char and a newline to all the underlying streams.
      */
     public synchronized void
     println(char x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].println(x);
               }

	          cleanDeadStreams();
          } 
     }
     /**
      * Writes an int and a newline to all the underlying streams.
      */
     public synchronized void
     println(int x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].println(x);
               }

	          cleanDeadStreams();
          } 
     }
     /**
      * Writes a long and a newline to all the underlying streams.
      */
     public synchronized void
     println(long x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].println(x);
               }

	          cleanDeadStreams();
          } 
     }
     /**
      * Writes a float and a newline to all the underlying streams.
      */
     public synchronized void
     println(float x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].println(x);
               }

	          cleanDeadStreams();
          } 
     }
     /**
      * Writes a double and a newline to all the underlying streams.
      */
     public synchronized void
     println(double x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].println(x);
               }

	          cleanDeadStreams();
          } 
     }
     /**
      * Writes an array of chars and a newline to all the underlying streams.
      */
     public synchronized void
     println(char[] x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].println(x);
               }

	          cleanDeadStreams();
          } 
     }
     /**
      * Writes a String object and a newline to all the underlying streams.
      */
     public synchronized void
     println(String x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].println(x);
               }

	          cleanDeadStreams();
          } 
     }
     /**
      * Writes an Object and a newline to all the underlying streams.
      */
     public synchronized void
     println(Object x)
     {
          if (m_children != null) {

               for(int i = 0; i < m_children.length; i++) {
                    m_children[i].println(x);
               }

	          cleanDeadStreams();
          } 
     }

     /**
      * Removes this output stream from the list of streams to write to.  
      * Used to get notification regarding when System.out or System.err
      * are unplugged from the MuxPrintStream.
      */    
     public void notifyClosed(PrintStream mps)   
     {
          // Not synchronized itself, but removeStream is, so the child list still changes under
          // this object's lock.
          removeStream(mps);
     }

     /**
      * Test main which writes to System.out and to each file named
      * in the arguments, then removes the file streams one at a time.
      */
     public static void
     main(String[] args)
     {
          try {

               MuxPrintStream p = new MuxPrintStream(System.out);

               for(int i = 0; i < args.length; i++) {
                    PrintStream ps = new PrintStream(new FileOutputStream(args[i]));
                    p.addStream(ps);
               }
              
               p.println("Here's a line written to all the output streams at once!");
               p.println();
               p.print("The rep of p is ");
               p.print(p);
               p.println();

               p.print("A string written in two halves");
               p.println();
              
               p.print("Some other types: ");
               p.print(3.14159);
               p.print('\t');
               p.print(6666);
               char[] chars = {' ', 'a', 'b', 'c', 'd'};
               p.print(chars);
               p.println();
              
               p.println("Another line written to all the streams!");

               // The index stays at 1 because each removal shifts the next file stream down into
               // slot 1; child 0, System.out, is kept.
               for(int i = 1; i < p.m_children.length;) {
                    p.removeStream(p.m_children[i]);
                    p.println("This line should be written to one fewer file!");
               }

               p.flush();
               p.close();
               System.out.println("Success!"); 
              
          } catch (Exception ex) {
               System.out.println ("Caught exception " + (ex)); 
               ex.printStackTrace();
               System.exit(1);
          }

          System.exit(0);
     }
}
