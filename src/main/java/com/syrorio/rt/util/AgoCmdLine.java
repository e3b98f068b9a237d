package com.syrorio.rt.util;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * AgoCmdLine.java AgoCmdLine is a helper class for parsing command lines. This
 * class handles a number parsing issues that are somewhat tedious, allowing the
 * programmer to concentrate on the meaning of the commands parsed from the
 * line. A command line is assumed to consist of: (1) an optional set of flags
 * of the form "-x" where 'x' is a single character; (2) an optional set of simple
 * arguments; these do not begin with a '-' and are not preceded by a switch
 * letter. Their interpretation is presumably based on position within the
 * command line. (3) an optional set of parameterized switches. These are
 * switches as mentioned in #1 above which have a parameter string as well, such
 * as a file name. Elements starting with "-AS_", "-as_", "-SS_" or "-ss_" are
 * ignored. A simple algorithm is used to convert the command line string
 * array passed to Java's main() method into groups of switches, switch
 * parameters, and other arguments. Each option in the command line can be parsed
 * in one of three situations: (1) it is a flag switch beginning with '-' with
 * one of the valid flag characters; (2) it is a parameterized switch, followed
 * by a valid flag character and the parameter associated with that switch
 * (parameters to switches must not begin with '-'); (3) otherwise, it is a
 * command argument.
 * @see WildcardHelper
 */
public class AgoCmdLine
{
    public static void main( String[] args )
    {
        getCmdLine( args, null, null ).dump( System.out );
    }

    /**
     * getCmdLine() is a static factory method which forces syntactically correct
     * construction of a command line. The parameter of a switch may follow the
     * switch letter in the same array element or be given in the next element.
     * Array elements starting with '-' are assumed to be some symbolic flag or
     * option.
     * @param cmdline the command line string passed from main(args)
     * @param validflags a string containing the letters a user can specify as
     * simple flags on the command line. Each letter in this string corresponds
     * to a possible flag the user can enter. A valid flag letter should only
     * appear once in the string. Null indicates no simple symbolic flags
     * are specified
     * @param validswitches a string containing the letters a user can specify as
     * parameterized switches. For instance, "mi" indicates the user may specify
     * two different switches and associate a parameter with them (eg:
     * "-mTARGET")
     */
    public static AgoCmdLine getCmdLine( String[] cmdline, String validflags,
            String validswitches )
    {
        return new AgoCmdLine( cmdline, validflags, validswitches, -1 );
    }

    /**
     * getCmdLine() same as getCmdLine( cmdline, validflags, validswitches ) only
     * this factory method limits the number of arguments.
     * @param maxargs the maximum number of arguments allowed in the command
     * line. If a command line that contains more than this number of arguments
     * is parsed, the additional element can be retrieved via the
     * getExtraArgs() method. Pass -1 for an unlimited number of arguments.
     */
    public static AgoCmdLine getCmdLine( String[] cmdline, String validflags,
            String validswitches, int maxargs )
    {
        return new AgoCmdLine( cmdline, validflags, validswitches, maxargs );
    }

    public boolean hasSwitch( char flag )
    {
        int i = m_flagswitches.indexOf( flag );
        // Flag positions map to bits of a long, so only the first 64 flag letters can be tracked;
        // a later letter shifts modulo 64 and aliases an earlier bit.
        return -1 == i ? false : 0 != (m_flagbits & (1L << i));
    }

    public String getSwitchString( char flag )
    {
        int i = m_paramswitches.indexOf( flag );
        // Returns null both for an unknown letter and for a known switch that was not given.
        return -1 == i ? null : m_params[i];
    }

    public String getArgString( int i )
    {
        return i < getArgCount() ? m_arglist[i] : null;
    }

    public int getArgCount()
    {
        return null == m_arglist ? 0 : m_arglist.length;
    }

    public String[] getArgList()
    {
        return m_arglist;
    }

    public void resetScan()
    {
        m_scanindex = 0;
    }

    public String getNextArgString()
    {
        return null == m_arglist || m_scanindex >= m_arglist.length ? null
                : m_arglist[m_scanindex++];
    }

    public String[] getExtraArgs()
    {
        // Throws NullPointerException when the object was built with a negative maxargs, because
        // m_extraArgs is only created when maxargs is 0 or more.
        String[] args = new String[m_extraArgs.size()];
        m_extraArgs.copyInto( args );
        return args;
    }

    // Expands the arguments according to operating system wildcard rules.
    // @throws FileNotFoundException One of the arguments did not match an
    // existing file.
    public void expandArgs() throws FileNotFoundException
    {
        // Expansion is done at most once, so later calls return without reading the file system
        // again.
        if (m_haveExpandedArgs)
        // don't expand more than once;
            return;
        for (int i = 0; i < getArgCount(); i++)
        {
            // A FileNotFoundException here leaves the elements added so far in m_expandedArgs
            // while the flag stays false, so a retry appends them again.
            Misc.addArrayElementsToVector( m_expandedArgs,
                    WildcardHelper.expand( getArgString( i ) ) );
            // Throws FileNotFoundException.
        }
        m_haveExpandedArgs = true;
    }

    // Return the specified argument expanded according to operating system
    // wildcard rules.
    // You should call expandArgs() beforehand.
    public String getExpandedArgString( int i )
    {
        if (!m_haveExpandedArgs)
            return null;
        return i < getExpandedArgCount() ? (String) m_expandedArgs.elementAt( i )
                : null;
    }

    // Return number of arguments expanded according to operating system
    // wildcard rules
    public int getExpandedArgCount()
    {
        if (!m_haveExpandedArgs)
            return 0;
        return m_expandedArgs.size();
    }

    // Return the expanded argument list according to operating system wildcard
    // rules.
    // You should call expandArgs() beforehand.
    public Enumeration getExpandedArgList()
    {
        if (!m_haveExpandedArgs)
            return null;
        return m_expandedArgs.elements();
    }
    
    public String[] getExpandedArgs()
    {
        if (!m_haveExpandedArgs) return new String[0];
        // The array is cached, so callers share one instance, and changes to it show in later
        // calls.
        if (m_expandedArgsArray == null)
        {
            m_expandedArgsArray = new String[m_expandedArgs.size()];
            m_expandedArgs.copyInto(m_expandedArgsArray);
        }
        return m_expandedArgsArray;
    }

    private Vector m_expandedArgs = new Vector();
    private String[] m_expandedArgsArray = null;
    private boolean m_argsExpanded = false;
    private boolean m_haveExpandedArgs;

    private long m_flagbits;
    private String m_paramswitches;
    private String m_flagswitches;
    private String[] m_params;
    private String[] m_arglist;
    private int m_scanindex;
    private Vector m_extraArgs;

    /**
     * AgoCmdLine the private constructor for AgoCmdLine.
     * @param cmdline the java command line
     * @param validflags flag characters that won't have parameters
     * @param validswitches parameterized switch characters
     * @param maxargs the maximum number of arguments allowed in the command line. If a command
     * line that contains more than this number of arguments is parsed, the
     * additional element can be retrieved via the getExtraArgs() method. Pass
     * -1 for an unlimited number of arguments.
     */
    private AgoCmdLine( String[] cmdline, String validflags,
            String validswitches, int maxargs )
    {
        if (maxargs >= 0)
            m_extraArgs = new Vector();
        // Marks which elements are plain arguments so they can be copied in order after parsing.
        boolean[] arg = new boolean[cmdline == null ? 1 : cmdline.length];
        int argcount = 0; // number of arguments in command line

        m_flagswitches = null == validflags ? EMPTY_STRING : validflags;
        m_paramswitches = null == validswitches ? EMPTY_STRING : validswitches;

        // Always true after the line above, so m_params always has one slot per switch letter.
        if (null != m_paramswitches)
            m_params = new String[m_paramswitches.length()];

        if (cmdline == null)
            return;

        for (int i = 0; i < cmdline.length; i++)
        {
            String myarg = cmdline[i];
            int len = myarg.length(); // length of each element
            boolean param_req = false; // parameter required

            // These prefixes are dropped before the maxargs check, so they never count as
            // arguments or extras.
            if (myarg.startsWith( "-AS_" ) || myarg.startsWith( "-as_" )
                    || myarg.startsWith( "-SS_" ) || myarg.startsWith( "-ss_" ))
                continue;
            // Once the limit is reached, every later element, switches included, goes to the
            // extras list unparsed.
            if (maxargs >= 0 && argcount >= maxargs)
                m_extraArgs.addElement( myarg );
            else if (len > 1 && myarg.charAt( 0 ) == '-')
            {
                char sym = myarg.charAt( 1 );
                int k;
                // First, see if it's a parameterized switch.
                if (-1 != (k = m_paramswitches.indexOf( sym )))
                {
                    if (len > 2)
                    // Is parameter in the same element?
                    {
                        // For example "-mTARGET" stores "TARGET"; a repeated switch overwrites the
                        // earlier value.
                        m_params[k] = myarg.substring( 2 );
                        continue;
                    } // else fall through to see if there's a parameter in the
                    // next element
                    else if ((i + 1) < cmdline.length)
                    { // Is there an element
                        // following this one?
                        String param2 = cmdline[i + 1]; // peek at the next
                        // parameter...
                        if (!param2.startsWith( "-" ))
                        // ...but if it begins with
                        { // '-', parameter wasn't
                            // supplied
                            m_params[k] = param2;
                            i++; // leap over switch's parameter
                            continue;
                        }
                    }
                    // Execution goes on to the flag check, so a letter listed both as a switch and
                    // as a flag is taken as a flag when it has no parameter.
                    param_req = true; // We have a param switch but no parameter!
                }
                // Next, is it a flag?
                if (-1 != (k = m_flagswitches.indexOf( sym )))
                {
                    m_flagbits |= 1L << k;
                    continue;
                }
                // what's left is trash, so at least inform user
                if (param_req)
                    System.out
                            .println( "Warning: parameter expected for command switch '"
                                    + myarg + "' (it will be ignored)" );
                else
                    System.out.println( "Warning: unknown command switch '"
                            + myarg + "' was ignored" );
            }
            else
            {
                arg[i] = true;
                argcount++;
            }
        }

        // With no plain arguments m_arglist stays null, and the accessors treat that as zero
        // arguments.
        if (argcount != 0)
        {
            m_arglist = new String[argcount];
            for (int i = 0, j = 0; i < cmdline.length; i++)
                if (arg[i])
                    m_arglist[j++] = cmdline[i];
        } // else m_arglist = null;
    }

    /**
     * dump() dumps the command flags, params, and arguments to the indicated
     * output stream.
     * @param os the PrintStream class indicating the output stream on which the
     * command-line data should be dumped.
     */
    public void dump( PrintStream os )
    {
        os.println( "Valid Switched Parameters: " + m_paramswitches );
        for (int i = 0; i < m_paramswitches.length(); i++)
            os.println( " " + m_paramswitches.substring( i, i + 1 ) + ": "
                    + m_params[i] );
        os.println( "Valid Flag Switches: " + m_flagswitches );
        for (int i = 0; i < m_flagswitches.length(); i++)
            os.println( " " + m_flagswitches.substring( i, i + 1 ) + ": "
                    + (0 != (m_flagbits & (1L << i))) );
        os.print( "Arguments:" );
        for (int i = 0; i < getArgCount(); i++)
            os.print( " " + m_arglist[i] );
        os.println( "" );
        try
        {
            expandArgs();
            os.println( "Expanded arguments:" );
            for (int i = 0; i < getExpandedArgCount(); i++)
                os.println( "\t" + getExpandedArgString( i ) );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * parseCommandLine() takes a string and parses it as a command line. This
     * routine handles the lexical parsing of command lines to separate tokens
     * which may be quoted. Delimiters (spaces) between tokens are compressed
     * and all quotes are stripped
     * @param line the command string
     * @return a string array of the tokens found in the command line string.
     */
    public static String[] parseCommandLine( String line )
    {
        Vector elist = new Vector();

        int s;
        boolean foundtok, quoted; // found token s/quoted token

        // The outer loop's s++ also steps past a closing quote or the space after a token.
        for (s = 0; s < line.length(); s++)
        {
            // Skip over all spaces..
            for (foundtok = quoted = false;
            // spin to first token (or past end)
                    s < line.length() && Character.isWhitespace( line.charAt( s ) ); s++)
                ; // empty body

            // Is this token quoted?
            if (s < line.length() && line.charAt( s ) == '\"')
            {
                quoted = true;
                s++; // yes, skip over quote...
            }

            // Token extends until delimiter (space or quote)
            int start = s; // marks beginning of token
            // An unclosed quote runs to the end of the line, and an empty quoted pair "" yields no
            // token. A quote in the middle of an unquoted token is kept as part of it.
            for (; s < line.length()
                    && (quoted ? line.charAt( s ) != '\"' : !Character
                            .isWhitespace( line.charAt( s ) )); s++)
                foundtok = true;

            // foundtok == true means we saw a token delimited by spaces or
            // quotes
            String arg; // batch file argument parsed from CLI
            if (foundtok)
            {
                arg = line.substring( start, s ); // extract this token
                elist.addElement( arg );
            }
        }

        // Convert this token list to array of strings
        String[] result = new String[elist.size()]; // the tokens+processed
        // data
        elist.copyInto( result );
        return result;
    }

    private static final String EMPTY_STRING = "";
}
