/*
 * Prints a byte array to a PrintStream as lines of wrap bytes each: hex values joined by dashes, a
 * colon, then the same bytes as characters; main dumps each command-line argument at 16 bytes per
 * line.
 */
package com.syrorio.rt.util;

import java.io.PrintStream;

/**
* pragma: codeStandard Ago Standard 1
**/


public class   AgHexDump
{
        public static   void   show (byte[] value   ,   PrintStream out, int wrap) { 
        int                     inc=0;
        String          hexstr=null;
        String          alphastr=null;
        String          sep="";
        byte[]          onebyte = new byte[1];
        byte  b=0;
        
        if (wrap < 2)
            {
            out.println("bad parameter passed into agHexdump.show, wrap must be greater than one");
            return;
            }


        for (int i=0; i<value.length; i++)
                {
                // inc counts bytes on the current line, so a full line is printed just before the
                // next byte is added; with wrap 2, bytes 0x41 0x42 0x43 give "41-42:AB" then
                // "43:C" under an ASCII-compatible default charset.
                if (inc++   ==  wrap)
                        {
                        String outstr = hexstr+":"+alphastr;
                        out.println(outstr);
                        inc=1;
                        hexstr  = alphastr=null;
                        sep     = "";
                        }

                onebyte[0]      =       value[i];


                if (alphastr==null)     alphastr="";
                if      (hexstr==null)  hexstr="";

                b = onebyte[0];
                alphastr        = alphastr+new String(onebyte); // decoded with the platform default charset
                // Masking with 0xff keeps negative bytes positive, and no zero padding is added,
                // so 0x0a prints as "a".
                hexstr          = hexstr+sep+Integer.toHexString(b & 0xff);
                if      (inc<wrap)      sep = "-";
                else                            sep = "";

                }
        // An empty array prints nothing, since both strings stay null.
        if (hexstr!=null && alphastr!=null)
                {
                String outstr = hexstr+":"+alphastr;
                out.println(outstr);
                }
        }

        public static void main(String args[]) {
        for (int i=0; i<args.length; i++)
                show(args[i].getBytes(), System.out, 16);
        }
}
