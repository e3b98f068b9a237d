/*
 * Parses a line-oriented text format into a tree of AgMetaData objects: an 'obj' line opens a
 * nested object, 'endobj' closes it, and "/name value" lines set properties on the open object.
 * getMetaData runs a state machine over tokens, using getFirstToken, getToken and skipLine to move
 * line by line, and passes each value to a setter chosen by its form: boolean, number, quoted or
 * bare string, "<<" block, "<<A" string list, or bracketed array. Two tokenizer syntaxes take
 * turns: setStdParsing splits lines into words, while setLineParsing makes each whole line one
 * token for "<<" blocks, and each block reader restores the word syntax when it is done. The first
 * end of input is reported as an end of line so the last line still finishes, and the next read
 * moves the state to EOF, which ends every loop. Errors come back as exceptions from error(),
 * never as return values.
 */
package com.syrorio.rt.util;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Vector;

class MetaTextParser extends StreamTokenizer {
    /**
     * Values of m_state; getToken switches it to EOF on the first read after the end of input,
     * whatever state was current.
     */
    private static final int
        START_LINE  = 1,    //Skipping to unseen 'obj' statement or beginning of new line
        GET_VALUE   = 2,    //Reading property value
        SKIP        = 3,    //Skipping nested obj
        EOF         = 9 ;

    private static final String S_obj = "obj";
    private static final String S_endobj = "endobj";
    private static final String NEWLINE = "\n";
    /**
     * Step by which m_array grows whenever addToArray finds it full, so reading 20 numbers takes
     * its capacity from 16 to 32.
     */
    private static final int ARRAY_INCREMENT = 16;

    //------- Private Data Members -------------

    private AgoEditBuffer m_buffer = new AgoEditBuffer(128);

    /**
     * Passed unchanged to preparse and postparse of every object created.
     */
    private Object m_arg;
    private int m_version;

    private boolean m_eof;
    private int m_state;
    private String m_curProp;
    private int[] m_array;
    /**
     * Number of valid entries in m_array for the array being read; getArrayProp resets it to zero,
     * and getArray and getByteArray copy only that many.
     */
    private int m_cnt;
    /**
     * Object whose properties are being set; null until the first 'obj' line, and replaced by its
     * parent on 'endobj'.
     */
    private AgMetaData m_curObject;
    private TreeNode m_root;
    private boolean m_rootSupplied;
    /**
     * Depth of nested 'obj' lines counted while in the SKIP state.
     */
    private int m_nestCount;
    /**
     * Set by isNumber for the last parsed number: long when it ended in 'L', integer when it had
     * no '.'; lval holds a long value, nval any other.
     */
    private boolean m_numberIsInteger;
    private boolean m_numberIsLong;
    private long lval;

    //------- Private Methods ------------------

    MetaTextParser(Reader reader, TreeNode root, int version) {
        super(reader);
        m_version = version;
        m_cnt = 0;
        m_array = new int[ARRAY_INCREMENT];
        // A null root makes the constructor create a private container, which changes what
        // getMetaData returns.
        m_rootSupplied = root != null;
        if (! m_rootSupplied) {
            root = new AgMetaData();
        }
        m_root = root;
        m_curObject = null;
    }
    /**
     * Copies every old slot, so newSize must be at least the current length; addToArray passes
     * m_cnt + 16.
     */
    private void growArray(int newSize) {
        int[] newArray = new int[newSize];
        System.arraycopy(m_array,0,newArray,0,m_array.length);
        m_array = newArray;
    }
    /**
     * Returns a new int[] trimmed to the m_cnt values read, e.g. 3 values in a 16-slot buffer give
     * length 3.
     */
    private int[] getArray() {
        int[] tmpiarray = new int[m_cnt];
        System.arraycopy(m_array,0,tmpiarray,0,m_cnt);
        return tmpiarray;
    }
    /**
     * Keeps only the low 8 bits of each value, so 200 becomes -56 and 256 becomes 0.
     */
    private byte[] getByteArray() {
        byte[] tmparray = new byte[m_cnt];
        for(int i = 0; i < m_cnt; i++)
            tmparray[i] = (byte)m_array[i];

        return tmparray;
    }
    /**
     * The cast truncates toward zero, so 2.7 is stored as 2 and -2.7 as -2.
     */
    private void addToArray(double val) {
        if((m_cnt) >= m_array.length) {
            growArray(m_cnt + ARRAY_INCREMENT);
        }
        m_array[m_cnt++] = (int) val;
    }
    /**
     * Describes the current token for error messages: "N:12" for a number, "W[abc]" for a word,
     * "<<EOL>>" for a line end, otherwise the raw type code and sval. It calls isNumber, which
     * reparses the word and may strip a trailing 'L' from sval.
     */
    private String tstr() {
        if ( isNumber() ) {
            if ( m_numberIsLong ) {
                return "N:" + lval;
            } else {
                return "N:" + nval;
            }
        }

        if ( ttype == TT_WORD ) {
            return "W[" + sval + "]";

        }

        if ( ttype == TT_EOL ) {
            return "<<EOL>>";

        }

        return "[" + ttype + "][" + sval + "]";
    }
    /**
     * resetSyntax turns number parsing off, so digits arrive inside words and isNumber converts
     * them; brackets and ':' become single-character tokens, and quoted text comes back with ttype
     * set to the quote character.
     */
    private void setStdParsing() {
        resetSyntax();
        wordChars( '!' , '~' );
        // Space and control characters separate words; with eolIsSignificant on, line ends are
        // still returned as TT_EOL.
        whitespaceChars( 0 , 32 );
        whitespaceChars( 9 , 9 );
        ordinaryChar( '[' );
        ordinaryChar( ']' );
        ordinaryChar( ':' );
        eolIsSignificant( true );
        // '/' is already a word character, so the tokenizer reads "//..." as a word rather than a
        // comment, and getFirstToken recognises and skips such lines.
        slashSlashComments( true );

        // indicate 8 bit strings,
        // everything from 0xA0 up is
        // a valid word character
        wordChars( '0' , '9' );
        // Bytes 0xA0 to 0xFF may appear inside words, so Latin-1 text can be written bare.
        wordChars( 0xA0 , 0xFF );

        quoteChar('"');
        quoteChar('\'');
    }

    /**
     * Every character from space upward, plus tab, is a word character, and the remaining control
     * characters other than line ends are whitespace, so the text between two line ends comes back
     * as one word with its spaces kept.
     */
    private void setLineParsing() {
        resetSyntax();
        whitespaceChars( 0 , 8 );           // everything is a word char
        whitespaceChars( 10 , 31 );         // up to whitespace
        wordChars( 32 , 255 );
        wordChars( 9 , 9 ); // tab also
        eolIsSignificant( true );
    }


    AgMetaData getMetaData(Object arg) throws AgoException, IOException, MalformedMetaDataException {
        m_arg = arg;
        setStdParsing();

        m_state = START_LINE;
        m_eof = false;
        m_nestCount = 0;
        AgMetaData mddata;
        String objtype;
        while (m_state != EOF)
            switch (m_state) {
                case START_LINE:

                    // getFirstToken returns false at the end of input or after a line that starts
                    // with a non-word token.
                    if (!getFirstToken()) {
                        skipLine();
                        break;
                    }
                    // No skipLine follows 'endobj', so anything after it on the same line is read
                    // as the start of the next line.
                    if (sval.equalsIgnoreCase(S_endobj)) {
                        if (m_curObject == m_root) {
                            error("Extra 'endobj' statement");
                            return null;
                        } else {
                            // postparse runs on the closed object before control moves back to its
                            // parent, which then receives the properties that follow.
                            m_curObject.postparse(m_arg);
                            m_curObject = m_curObject.getParentMetaData();
                            m_state = START_LINE;
                        }
                    } else {
                        if (sval.charAt(0) == '/') {
                            if (m_curObject == null) {
                                error("Expected 'obj'");
                                return null;
                            } else {
                                // Drops the leading '/', so "/Width 10" sets the property "Width".
                                m_curProp = sval.substring(1);
                                m_state = GET_VALUE;
                            }
                        } else {
                            boolean leadTypeFound;
                            String leadType;
                            // Any first word other than 'obj' is taken as the object's type, as in
                            // "Button : MyClass"; after 'obj' the type may instead follow the
                            // class name.
                            if ((leadTypeFound = !sval.equalsIgnoreCase(S_obj)))
                                leadType = sval;
                            else
                                leadType = "";

                            getToken();
                            String typeName = null;
                            // ':' introduces the class name given to createMetaData; without it
                            // typeName stays null. Either way the current token is now the one
                            // after the class name, or after the first word when there is no ':'.
                            if (ttype == ':') {
                                getToken();
                                if (ttype == TT_WORD) {
                                    typeName = sval;
                                }
                                getToken();
                            }
                            AgMetaData newObject = AgMetaData.createMetaData(typeName);
                            newObject.preparse(m_arg);
                            // Top-level objects become children of m_root, nested ones children of
                            // the open object.
                            if (m_curObject == null) {
                                m_root.appendTail(newObject);
                            } else {
                                m_curObject.appendTail(newObject);
                            }

                            //------------------------------------------------
                            //  The type may also follow 'obj' and the class
                            //  name instead of leading the line:
                            //      obj: MyClass MyType
                            //------------------------------------------------
                            if (ttype == TT_WORD) {
                                // A type may be given only once, so "Button : MyClass Other"
                                // throws.
                                if ( leadTypeFound )
                                    throw new MalformedMetaDataException(
                                        "Object Type already specified \"" + sval +
                                        "\" at line " + lineno() );
                                if (sval.charAt(0) == '/')
                                    newObject.setType(sval.substring(1));
                                else
                                    newObject.setType(sval);
                            } else {
                                newObject.setType(leadType);
                                // The non-word token, usually the line end, is pushed back so that
                                // skipLine below consumes the rest of this line and not the next
                                // one.
                                pushBack();
                            }
                            //------------------------------------------------

                            m_curObject = newObject;
                            m_state = START_LINE;
                            skipLine();
                        }
                    }
                    break;

                case GET_VALUE:
                    // m_state is EOF here only if the end of input had already been reached before
                    // the value was read.
                    getToken();
                    if (m_state == EOF) {
                        error("Unexpected EOF");
                    } else
                        if (isBoolean()) {
                            setBooleanProp();
                            m_state = START_LINE;
                        } else {
                            if (isNumber()) {
                                setNumericProp();
                                m_state = START_LINE;
                            } else {
                                if (ttype == TT_WORD || ttype == '\"' || ttype == '\'') {
                                    // "<<A" starts a string array, "<<U" a unicode escaped
                                    // multi-line string and "<<" a plain multi-line string.
                                    // A double quoted token is always a plain string.
                                    if (sval.equals("<<A") && ttype != '\"') {
                                        setStringArrayProp( true );
                                        m_state = START_LINE;
                                    } else if (sval.equals("<<U") && ttype != '\"') {
                                        setMultiLineStringProp( true );
                                        m_state = START_LINE;
                                    } else if (sval.equals("<<") && ttype != '\"') {
                                        setMultiLineStringProp( false );
                                        m_state = START_LINE;

                                    } else {
                                        setStringProp();
                                        m_state = START_LINE;
                                    }
                                } else /* array */ if (ttype == '[') {
                                    // getArrayProp sets m_state and skips the rest of the line
                                    // itself.
                                    getArrayProp();
                                } else {
                                    error("Invalid Property Value for " + m_curProp + ", Token: " + tstr() );
                                    skipLine();
                                    m_state = START_LINE;
                                }
                            }
                        }
                    break;

                // Each 'obj' word at a line start raises the depth and each 'endobj' lowers it;
                // once the depth drops to zero or below, parsing resumes at START_LINE on the
                // following line.
                case SKIP:
                    if (!getFirstToken()) {
                        skipLine();
                        break;
                    }
                    if (sval.equalsIgnoreCase(S_obj)) {
                        m_nestCount++;
                    } else
                        if (sval.equalsIgnoreCase(S_endobj) && --m_nestCount <= 0) {
                            m_state = START_LINE;
                            skipLine();
                        }
                    break;
            }

        // With a supplied root, returns its head child and leaves every parsed object attached to
        // it. Otherwise the private root's child is detached with remove() and returned only when
        // head and tail are the same node, so input with no top-level object, or with several,
        // yields null.
        if (m_rootSupplied)
            mddata = (AgMetaData)m_root.getHead();
        else {
            AgMetaData rootOut = null;
            TreeNode singleRoot = m_root.getHead();
            if (singleRoot != null && singleRoot == m_root.getTail())
                rootOut = (AgMetaData)singleRoot.remove();
            mddata = rootOut;
        }
        return mddata;
    }
    /**
     * The match ignores case, so "TRUE" and "False" count, but a quoted "true" does not, because
     * only word tokens are checked.
     */
    private boolean isBoolean() {
        boolean success = false;

        if (ttype == TT_WORD)
            if ("true".equalsIgnoreCase(sval) ||
                "false".equalsIgnoreCase(sval))
                success = true;

        return success;
    }
    /**
     * A bare word starting with a digit, sign or '.' is tried as a number: "12L" gives long 12,
     * "3" integer 3, "2.5" a double, and "1e3" integer 1000 because it has no '.'. A word that
     * fails to parse, such as "-x", returns false and is later stored as a string.
     */
    private boolean isNumber() {
        boolean success = false;
        if (ttype == TT_WORD) {
            char ch = sval.charAt(0);

            if (Character.isDigit(ch) || ch == '-' || ch == '+' || ch == '.') {
                try {
                    // The suffix is stripped from sval before parsing, and sval keeps the stripped
                    // text even when parsing then fails.
                    m_numberIsLong = sval.charAt(sval.length()-1) == 'L';

                    if (m_numberIsLong) {
                        sval = sval.substring(0, sval.length()-1);
                        lval = Long.parseLong(sval);
                        success = true;
                    } else {
                        Double d = Double.valueOf(sval);
                        nval = d.doubleValue();
                        m_numberIsInteger = sval.indexOf('.') < 0;
                        success = true;
                    }
                } catch (NumberFormatException nf) {
                    // do nothing
                }
            }
        }
        return success;
    }
    private void setBooleanProp() {
        m_curObject.setValue(m_curProp, Misc.getBoolean("true".equalsIgnoreCase(sval)));
    }
    /**
     * The (int) cast clamps integer-looking values beyond the int range, so "1e10" becomes
     * 2147483647; a value written with 'L' keeps the full long range.
     */
    private void setNumericProp() {
        if ( m_numberIsLong ) {
            m_curObject.setValue(m_curProp, new Long(lval));
        } else if ( m_numberIsInteger ) {
            m_curObject.setValue(m_curProp, Misc.getInteger((int) nval));
        } else {
            m_curObject.setValue(m_curProp, new Double(nval));
        }
    }
    private void setStringProp() {
        m_curObject.setValue(m_curProp, sval);
    }
    /**
     * Reads lines up to a line that is ">>" (plain text) or "><" (a string array whose first
     * element is the text so far). Text after "<<" on the opening line is kept with its leading
     * space. Lines after the opening line, "a", "", "b" and ">>", give "a\n\nb".
     */
    private void setMultiLineStringProp(boolean isUnicode) throws AgoException, IOException {

        boolean first = true;
        int newlinecount = 0;
        m_buffer.setLength(0);
        setLineParsing(); // each line is read as one token

        boolean arraySeen = false;
        for ( ; ; ) {
            getToken();
            if ( ttype == TT_EOL ) {
                // The end of the opening line adds nothing; each later line end adds one pending
                // newline.
                if (!first) {
                    newlinecount++;
                }
                first = false;
                continue;
            } else
            if ( ttype == TT_WORD ) {
                String s = sval.trim();
                if ( s.equals( ">>" ) ) {
                    // Uses the pending count minus one, because the line end just before the
                    // closer ends the text rather than adding to it.
                    if ( newlinecount != 0 )
                        addNewlines( m_buffer, newlinecount - 1 );
                    break; /*terminating condition*/
                } else if (s.equals("><")) {
                    if ( newlinecount != 0 )
                        addNewlines( m_buffer, newlinecount - 1 );
                    arraySeen = true;
                    break; /*terminating condition*/
                }
                // If begins but doesn't end with '>>',
                // we know there's an embedded '>' Not an
                // array, just parsed wrong.
                if (s.startsWith(">>"))
                    sval = unescapeGreaterThans(sval);
                //no break here!
            }
            if (!first)
                addNewlines( m_buffer, newlinecount );
            newlinecount = 0;
            m_buffer.append( sval );
            first = false;
        }

        if (false == arraySeen)
        {
            // Unicode escapes are decoded only after the whole text has been collected.
            if (isUnicode)
                m_buffer.uniUnescape();
            m_curObject.setValue(m_curProp, m_buffer.toString());
        }
        else
        {
            // The buffer is turned into a String before the call, because the array reader reuses
            // m_buffer for unescaping.
            String[] stringarray = setStringArrayProp(m_buffer.toString(), isUnicode);
            m_curObject.setValue(m_curProp, stringarray);
        }

        // Restores word syntax, since the main loop expects word tokens again.
        setStdParsing();
    }

    /**
     * Handles "<<A" with the same line rules as "<<" blocks; each element ends with "><" and the
     * list ends with ">>".
     */
    private void setStringArrayProp(boolean isUnicode) throws AgoException, IOException {
        setLineParsing(); // each line is read as one token

        String[] stringarray = setStringArrayProp(null, isUnicode);
        m_curObject.setValue(m_curProp, stringarray);
        setStdParsing();
    }

    /**
     * Reads the elements of a String array up to the closing "&gt;&gt;".
     *
     * @param firstElement Is a new first element when the array of String is created. It can be null.
     * @param isUnicode Uniescape strings
     * @return the elements read; a closing "&gt;&gt;" directly after the opening line or a separator adds none
     * @exception com.syrorio.rt.util.AgoException Exception
     * @exception java.io.IOException Exception
     */
    private String[] setStringArrayProp(String firstElement, boolean isUnicode) throws AgoException, IOException {
        int newlinecount;
        boolean first;
        String tok;
        String array[];
        Vector vec = new Vector();
        /* if there's a leading string, add it to the array */
        if (null != firstElement)
            vec.addElement(firstElement);
        boolean morelines = true;
        for ( ; morelines; ) {

            // Each pass of the outer loop collects one element; the line end right after the
            // previous closer is not counted.
            first = true;
            newlinecount = 0;
            tok = "";

            for ( ; ; ) {
                getToken();
                if ( ttype == TT_EOL ) {
                    if ( !first )
                        newlinecount++;
                    first = false;
                    continue;
                }
                if ( ttype == TT_WORD ) {
                    String s = sval.trim();
                    String element = null;
                    if ( s.equals( ">>" ) ) {
                        morelines = false;
                        // A ">>" directly after a separator's line adds no element, so lines "a",
                        // "><", ">>" give just ["a"]; any text collected before it becomes the
                        // last element.
                        if ( newlinecount == 0 )
                            break;
                        element = addNewlines( tok, newlinecount - 1 );
                    } else if (s.equals("><")) {
                        // A "><" with no text since the last closer adds an empty string, so two
                        // "><" lines in a row add an element "".
                        element = ( newlinecount != 0 ) ? addNewlines( tok, newlinecount - 1 ) : tok;
                    } else if (s.startsWith(">>")) {
                        // If begins but doesn't end with '>>',
                        // we know there's an embedded '>' Not an
                        // array, just parsed wrong.
                        sval = unescapeGreaterThans(sval);
                    }

                    if (element != null) {
                        if (isUnicode) {
                            // m_buffer serves as scratch space here, so whatever it held is
                            // replaced.
                            m_buffer.reset(element);
                            m_buffer.uniUnescape();
                            element = m_buffer.toString();
                        }
                        vec.addElement(element);
                        break;
                    }
                }
                if (!first )
                    tok = addNewlines( tok, newlinecount );
                newlinecount = 0;
                tok += sval;
                first = false;
            }
        }

        int sz = vec.size();
        array = new String[sz];
        try {
            for (int j = 0; j < sz; j++)
                array[j] = (String )vec.elementAt(j);
        } catch (ArrayIndexOutOfBoundsException ae) {
            Assert.exception(ae, "Out of array bounds in setStringArrayProp");
        }
        return array;
    }

    /**
     * Reads numbers up to ']' into m_array and converts them according to an optional leading
     * designator: none gives int[], "<B>" byte[], "<O>" bytes passed to
     * AgMetaData.deserializeObject, and "<C>" a Color, e.g. "[<C> 255 128 0]" gives
     * Color(255,128,0).
     */
    private void getArrayProp() throws AgoException, IOException {
        m_cnt = 0;
        String arrayType = null; /*assume int array if null*/
        for ( ; ; ) {
            /*note that the '[' was already read*/
            getToken();
            if (m_state == EOF) {
                error("Expected ']' in array declaration");
                skipLine();
                m_state = START_LINE;
                return;
            } else
                if (isNumber()) {
                    if ( m_numberIsLong ) {
                        throw new AgoException( "long[] not supported" );
                    } else {
                        addToArray(nval);
                    }
                } else
                    if (ttype != ']') {
                        // else, it's an array type designator
                        // save extra copying of array
                        if (0 == m_cnt)
                            arrayType = sval;

                    } else {
                        // Create the proper array type
                        Object arrayProp = null;
                        if (arrayType == null)
                            arrayProp = getArray();
                        else if (arrayType.equals("<B>"))
                            arrayProp = getByteArray();
                        else if (arrayType.equals("<O>")) {
                            byte[] serializedData = getByteArray();
                            arrayProp = AgMetaData.deserializeObject(serializedData);
                        }
                        else if (arrayType.equals("<C>")) {
                            int componentValues[] = getArray();
                            // error throws, so a Color is built only from exactly three values.
                            if (componentValues.length != 3)
                                error("Color must have exactly 3 components");
                             arrayProp = new Color(componentValues[0], componentValues[1], componentValues[2]);
                        }
                        else
                            error("Unknown array type "+arrayType);

                        // Stores the value, then skips anything after ']' on the same line.
                        m_curObject.setValue(m_curProp, arrayProp);
                        m_state = START_LINE;
                        skipLine();
                        return;
                    }
        }
    }

    // Skips lines until one starts with the given word,
    // which is pushed back to be read next.
    private void scanFor( String str )
        throws IOException
    {
        while ( m_state != EOF ) {
            skipLine();
            // skipLine leaves the first token of the next non-empty line current and pushed back,
            // so this test sees that line's first word.
            if ( ttype == TT_WORD )
                if ( sval.equalsIgnoreCase( str ) ) {
                    pushBack();
                    return;
                }
        }
    }

    private boolean getFirstToken() throws IOException {
        // This is called immediately after a skipLine(),
        // so we should read the next significant token.
        // Skip whitespace, and lines beginning with '//'
        while ( m_state != EOF ) {
            getToken();
            if ( ttype == TT_EOL )
                continue;
            // Property names and keywords are word tokens; a line that starts with a quoted string
            // or a bracket is skipped and reported as false.
            if ( ttype == TT_WORD )
                if ( sval.startsWith( "//" ) )
                    skipLine();
                else
                    return true;
            else {
                skipLine();
                return false;
            }
        }
        // Reached only once getToken has set m_state to EOF.
        return false;
    }

    /**
     * Consumes the rest of the current line and any blank lines after it, then pushes back the
     * first token of the next line so that the caller reads it first.
     */
    private void skipLine() throws IOException {
        do {
            getToken();
        } while ( ttype != TT_EOL && ttype != TT_EOF );
        // skip multiple newline chars
        do {
            getToken();
        } while ( ttype == TT_EOL );

        // Without pushBack, the first token of the next line would be lost.
        pushBack();
    }

    /**
     * The first end of input is turned into TT_EOL so that loops waiting for a line end can finish
     * the last line; every later call returns TT_EOF without reading and sets m_state to EOF,
     * which stops the state machine and the skipping loops.
     */
    private void getToken() throws IOException {
        if (m_eof) {
            ttype = TT_EOF;
            m_state = EOF;
        } else {
            nextToken();
            if (ttype == TT_EOF) {
                m_eof = true; // treat eof as eol
                ttype = TT_EOL;
            }
        }
    }
    /**
     * Appends numNewlines "\n" characters; a count of zero adds nothing, and Assert.isTrue checks
     * that the count is not negative.
     */
    private void addNewlines(AgoEditBuffer toAppend, int numNewlines) {
        Assert.isTrue(numNewlines >= 0, "MetaTextParser.newlinecount < 0");
        while ( numNewlines-- != 0 )
            toAppend.append( NEWLINE );
    }

    private String addNewlines( String str, int numNewlines ) {
        Assert.isTrue(numNewlines >= 0, "MetaTextParser.newlinecount < 0");
        while ( numNewlines-- != 0 )
            str += NEWLINE;
        return str;
    }
    /**
     * Removes only the first '>', so ">>x" becomes ">x"; callers pass only words starting with
     * ">>", so a '>' is always present.
     */
    private String unescapeGreaterThans(String str) {
        int index = str.indexOf('>');
        return str.substring(0,index) + str.substring(index+1);
    }

    private boolean error(String errorStr) throws AgoException {
        String theError="Error on line ";
        theError+=lineno();
        theError+=": ";
        theError+=errorStr;
        theError+=" | "+(m_state == EOF);
        throw new AgoException( theError );
    }




    ///////////////// TEST CODE //////////////// TEST CODE //////////////// TEST CODE //////////////// TEST CODE //////////////// TEST CODE
    private static String g_file = null;
    private static void dp( String foo ) { System.out.println( foo ); }
    private static void dpn( String foo ) { System.out.print( foo ); }
    /**
     * Stores the -f argument in g_file; with -? it prints the usage and exits with status 1, and
     * it also exits with status 1 when no file was named.
     */
    static void parseArgs( String[] argv ) {
        AgoCmdLine cmds = AgoCmdLine.getCmdLine(argv , "?", "f");
        String val = null;
        if ( null != (val = cmds.getSwitchString('f')) ) {
            g_file = val;
            dp( "-f=" + g_file );
        }
        if ( cmds.hasSwitch( '?' ) ) {
            dp( "Usage : {-?|-f < file>}\n"
                + "\t-f < file>     - file source\n"
                + "\t-?            - print this message\n" );
            System.exit( 1 );
        }
        if ( null == g_file ) {
            dp( "** Must specify source file" );
            System.exit( 1 );
        }
    }
};
