package com.syrorio.rt.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * The parent class for all exceptions used by ambrosia life. This class supports storing of a
 * <code>code</code> and two string parameters so exceptions can be ambiguated into several languages
 */
public class AgoException extends Exception implements AgiParentedException {
    /**
     * The base variable substitution argument for the message
     */
    private String m_arg1;

    /**
     * The second base variable substitution argument for the message
     */
    private String m_arg2;

    /**
     * Resource manager used to localize the message; when null, every getMessage overload falls
     * back to the plain message passed to the Exception constructor.
     */
    private AgoRsrcMgr m_rsrcMgr;

    /**
     * Message id looked up in m_rsrcMgr; it is meaningless while m_rsrcMgr is null.
     */
    private int m_msgid;

    /**
     * Pre-generated html message for this exception
     */
    private String m_html;

    /**
     * The exception that triggered this exception.
     */
    public Throwable m_parent;

    /**
     * Needed for reflection pickup
     */
    public AgoException() {
    }

    /**
     * Creates an AgoException with the message provided
     */
    public AgoException(String msg) {
        // A null parent makes this behave like a plain Exception: getExceptionParent returns null
        // and the printStackTrace overrides defer to Exception.
        this(null, msg);
    }

    /**
     * Creates an AgoException with the message provided and parent stack trace
     */
    public AgoException(Throwable parent, String msg) {
        super(msg);
        m_parent = parent;
    }

    /**
     * Creates an AgoException with the given resource manager at that ID with no var subs. This
     * constructor exists mainly to decrease the amount of code needed for simple stuff like this
     * CAgoException(AGI.__manifest, IDS.XXXX) rather than (AGI.__manifest, IDS.XXXX, null, null).
     * 
     * @param rsrcMgr
     *            The resource manager to use for the messages.
     * @param msgid
     *            The id to use for the messages.
     */
    public AgoException(AgoRsrcMgr rsrcMgr, int msgid) {
        // Passes no parent and null arguments, so the message is built from the id alone.
        this(null, rsrcMgr, msgid, null, null);
    }

    /**
     * Creates an AgoException with both a parent and a message code with the given parameters
     * replaced in the code message
     * 
     * @param parent
     *            The parent exceptin that triggered this exception.
     * @param rsrcMgr
     *            The resource manager to use for the messages.
     * @param msgid
     *            The id to use for the messages.
     * @param arg1
     *            The first argument, may be null.
     * @param arg2
     *            The second argument, may be null.
     */
    public AgoException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2) {
        // The superclass message stays null here, so any text must come from the resource manager;
        // a null rsrcMgr leaves getMessage returning null.
        m_rsrcMgr = rsrcMgr;
        m_msgid = msgid;
        m_arg1 = arg1;
        m_arg2 = arg2;
        m_parent = parent;
    }

    /**
     * Copy all members from this exception to the other.
     */
    public void copyTo(AgoException o) {
        // Fields are assigned, not cloned, so both exceptions share the same parent and argument
        // objects afterwards. The superclass message and stack trace are not carried over.
        o.m_rsrcMgr = m_rsrcMgr;
        o.m_msgid = m_msgid;
        o.m_arg1 = m_arg1;
        o.m_arg2 = m_arg2;
        o.m_parent = m_parent;
        o.m_html = m_html;
    }

    /**
     * Gets the message for the exception.
     * 
     * @return The exception message.
     */
    public String getMessage(int localeCode) {
        // The int locale code is converted through AGC.codeToLocale; the Locale overload below
        // skips that conversion.
        if (null == m_rsrcMgr) {
            return super.getMessage();
        } else {
            return m_rsrcMgr.buildMessage(m_msgid, AGC.codeToLocale(localeCode), m_arg1, m_arg2);
        }
    }

    public String getMessage() {
        // The no-argument form always uses the JVM default locale, so messages from java.lang code
        // such as toString follow the default locale.
        return getMessage(Locale.getDefault());
    }

    public String getMessage(Locale locale) {
        if (null == m_rsrcMgr) {
            return super.getMessage();
        } else {
            return m_rsrcMgr.buildMessage(m_msgid, locale, m_arg1, m_arg2);
        }
    }

    public Throwable getExceptionParent() {
        return m_parent;
    }

    public void setHTML(String html) {
        m_html = html;
    }

    public String getHTML() {
        return m_html;
    }

    public void printStackTrace() {
        // With a parent, the static walker prints only this exception's class and message line and
        // then the parent's full trace, so this exception's own frames are omitted.
        if (getExceptionParent() != null)
            printStackTrace(this);
        else
            super.printStackTrace();
    }

    public void printStackTrace(PrintStream s) {
        // Same rule as the no-argument form. Calling super here with a parent would print only
        // this exception's own frames.
        if (getExceptionParent() != null)
            printStackTrace(this, s);
        else
            super.printStackTrace(s);
    }

    public void printStackTrace(PrintWriter s) {
        if (getExceptionParent() != null)
            printStackTrace(this, s);
        else
            super.printStackTrace(s);
    }

    /**
     * These helpers always throw and never return. A caller still needs its own throw or return
     * after the call if the compiler demands one.
     */
    public static void rethrow(Throwable parent, String msg) throws AgoException {
        throw new AgoException(parent, msg);
    }

    public static void rethrow(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid) throws AgoException {
        throw new AgoException(parent, rsrcMgr, msgid, null, null);
    }

    public static void rethrow(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1) throws AgoException {
        throw new AgoException(parent, rsrcMgr, msgid, arg1, null);
    }

    public static void rethrow(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2) throws AgoException {
        throw new AgoException(parent, rsrcMgr, msgid, arg1, arg2);
    }

    /**
     * Builds a full stack trace message
     * 
     * @param ex
     *            The exception object that occurred.
     * @return The full error message.
     */
    public static String getExceptionMessage(Throwable ex) {
        return getExceptionMessage(ex, Locale.getDefault());
    }

    /**
     * Build the stack for an AgoException.
     */
    public static String getExceptionMessage(Throwable ex, Locale locale) {
        // Messages are collected from the whole parent chain, outermost first, with a blank line
        // between non-empty messages.
        AgoEditBuffer buf = new AgoEditBuffer();
        appendExceptionMessage(ex, locale, buf);
        return buf.toString();
    }

    /**
     * Builds and prints a full stack trace
     * 
     * @param ex
     *            The exception object that occurred.
     */
    public static void printStackTrace(Throwable ex) {
        printStackTrace(ex, System.err);
    }

    /**
     * Prints a full stack trace
     * 
     * @param ex
     *            The exception object that occurred.
     */
    public static void printStackTrace(Throwable ex, PrintStream ps) {
        // Only one level is unwrapped here. Deeper levels are printed by the parent's own
        // printStackTrace, which recurses again when the parent is also an AgoException.
        Throwable parent = getParentException(ex);
        if (parent == null) {
            ex.printStackTrace(ps);
        } else {
            String msg = getMessage(ex, Locale.getDefault());
            // The header follows Throwable.toString's "Class: message" layout and drops the colon
            // when there is no message.
            ps.println(ex.getClass().getName() + (msg != null ? ": " + msg : ""));
            parent.printStackTrace(ps);
        }
    }

    /**
     * Prints a full stack trace
     * 
     * @param ex
     *            The exception object that occurred.
     */
    public static void printStackTrace(Throwable ex, PrintWriter pw) {
        Throwable parent = getParentException(ex);
        if (parent == null) {
            ex.printStackTrace(pw);
        } else {
            String msg = getMessage(ex, Locale.getDefault());
            pw.println(ex.getClass().getName() + (msg != null ? ": " + msg : ""));
            parent.printStackTrace(pw);
        }
    }

    /**
     * Gets the cached HTML version of a stack trace. If the throwable object is not of AgoException
     * type or does not have a pre-cached message, the parent exceptions are searched.
     * 
     * @param ex
     *            The exception object that occurred.
     * @return The full error message in HTML format, or null if none is cached.
     */
    public static String getExceptionHTML(Throwable ex) {
        // try to get out the cached html version
        if (ex instanceof AgoException) {
            // The first cached HTML found while walking outward wins, so an outer exception's HTML
            // hides any HTML cached on its parents.
            String html = ((AgoException) ex).getHTML();
            if (html != null)
                return html;
        }

        Throwable parent = getParentException(ex);
        if (parent != null) {
            return getExceptionHTML(parent);
        } else {
            // just return if nobody more (parent) to process stack
            return null;
        }
    }

    /**
     * Gets both the URL and the message parsed from the server error html. The returned array has 2 elements with index [0]
     * for description and [1] for URL. This is then part of the server error html message and the
     * client exception URL.
     * 
     * @param ex
     *            The exception object with the HTML and URL.
     * @return The full error message and URL.
     */
    public static String[] getServerErrorHtmlParsed(Throwable ex) {
        String exceptionHTML = getExceptionHTML(ex);
        if (exceptionHTML != null) {
            // get the server exception message and url
            String[] retString = new String[2];
            // pos = position of first url; posb = position of end of link
            // ps = position in html string; cs = text in between <...>
            // finalString = buffer that keeps the string so far
            int pos, posb, ps;
            // takes the parsing at a checkpoint where it stops and sees if it is needed.
            String cs;
            StringBuffer finalString = new StringBuffer();
            // gets the url; the tag search is case-insensitive
            String lowerHTML = exceptionHTML.toLowerCase();
            // Searching the lowercased copy keeps the tag match case-insensitive. Indices are the
            // same in both strings only because toLowerCase keeps the length unchanged for these
            // texts. The URL is then cut from the original so its case is kept. For example, <A
            // HREF="X.html"> yields X.html.
            pos = lowerHTML.indexOf("<a");
            if (pos != -1)
                pos = lowerHTML.indexOf("href", pos);
            if (pos != -1)
                pos = lowerHTML.indexOf("\"", pos);
            if (pos != -1) {
                // The URL is the text between the first two double quotes after href. A
                // single-quoted or unquoted href leaves retString[1] null.
                posb = lowerHTML.indexOf("\"", pos + 1);
                if (posb != -1) // substring gets the part between the 2 " in link
                    retString[1] = exceptionHTML.substring(pos + 1, posb);
            }

            // get the description and append the parsed string
            ps = 0;
            while (true) {
                // Tags are stripped and the text between them is kept. Only </title> adds a line
                // break, so the title becomes the first line of the description.
                posb = exceptionHTML.indexOf("<", ps);
                if (posb == -1)
                    break;
                finalString.append(exceptionHTML.substring(ps, posb));
                // An unclosed '<' makes indexOf return -1, so pos becomes 0 and substring(posb, 0)
                // throws StringIndexOutOfBoundsException.
                pos = exceptionHTML.indexOf(">", posb);
                pos++; // to include the ">"
                cs = exceptionHTML.substring(posb, pos);
                if (cs.equalsIgnoreCase("</title>"))
                    finalString.append("\n");
                ps = pos;
            } // end of while

            // append ending text to string. Checks if needs a space.
            if (ps < exceptionHTML.length() && finalString.length() > 0
                    && finalString.charAt(finalString.length() - 1) != ' ' && exceptionHTML.charAt(ps) != ' ')
                finalString.append(' ');
            // The trailing text after the last tag is appended. The check above inserts a single
            // space only when neither side of the join already has one.
            finalString.append(exceptionHTML.substring(ps));
            retString[0] = finalString.toString();
            return retString;
        }
        // Null means no HTML was cached anywhere in the chain, not that parsing failed.
        return null;
    }

    /**
     * Gets the parent exceptions for a given throwable object.
     * 
     * @tesg You have a nested StringEditException with a ClassNotFound exception nested in it. This
     *       function will return you the 1st level ClassNotFound exception.
     * @param ex
     *            The exception to get a 1st level parent from.
     * @return The given exception's parent exception.
     */
    public static Throwable getParentException(Throwable ex) {
        // Only these three wrapper kinds are unwrapped. Any other throwable is treated as the end
        // of the chain, including the standard getCause chain.
        Throwable retException = null;
        if (ex instanceof AgiParentedException)
            retException = ((AgiParentedException) ex).getExceptionParent();
        else if (ex instanceof InvocationTargetException)
            retException = ((InvocationTargetException) ex).getTargetException();
        else if (ex instanceof RemoteException)
            retException = ((RemoteException) ex).detail;
        return retException;
    }

    /**
     * Creates a full message for the top level exception by walking the exceptions and concatenating
     * the messages.
     * 
     * @param ex
     *            The exception to get the message from.
     * @param buf
     *            The place to collect the messages.
     */
    private static void appendExceptionMessage(Throwable ex, Locale locale, AgoEditBuffer buf) {
        // get the parent and then get this message.
        // treat both a message and not a message (nobody at the end ie ArrayIndexException)
        // both as a message.
        Throwable parent = getParentException(ex);
        // The message is computed before recursing, so the output reads from the outermost
        // exception inward.
        String msg = getMessage(ex, locale);
        if (!StringMisc.isEmpty(msg)) {
            buf.append(msg);
        }

        // if the parent was not null we process it
        if (parent != null) {
            // add additional lines before processing parent if we had a message
            if (!StringMisc.isEmpty(msg)) {
                // Two newlines leave a blank line before the parent's message. They are skipped
                // when this level had no message, so no leading blank lines build up.
                buf.append("\n");
                buf.append("\n");
            }
            // This recursion has no depth or cycle guard; a chain whose parents loop back would
            // recurse until the stack overflows.
            appendExceptionMessage(parent, locale, buf);
        }
    }

    /**
     * Gets the message out of any throwable if its AgoException.
     * 
     * @param ex
     *            The exception to get the message from. Can be anything.
     * @return The string message for the exception.
     */
    private static String getMessage(Throwable ex, Locale locale) {
        // use a temporary local string
        String m;

        // check if we typecast to AgoException and try the help text
        if (ex instanceof AgiParentedException) {
            // Parented exceptions localize through their own getMessage(Locale). The remaining
            // branches map known JDK types to fixed resource strings.
            m = ((AgiParentedException) ex).getMessage(locale);
        }

        // check if the exception has a default message
        else if (ex instanceof MalformedMetaDataException) {
            // This branch must come before the generic fallback, or the exception would get the
            // class-name message instead.
            m = UtilStrings.getString(UtilStrings.ERR_BAD_META_DATA);
        }

        // check if we typecast to ClassNotFound and try that
        else if (ex instanceof ClassNotFoundException) {
            m = UtilStrings.getIC().buildMessage(UtilStrings.ERR_CLASS_NOT_FOUND, ex.getMessage(), null);
        }

        // check if we typecast to MalformedURLException and try that
        else if (ex instanceof MalformedURLException) {
            m = UtilStrings.getIC().buildMessage(UtilStrings.ERR_BAD_URL, ex.getMessage(), null);
        }

        // handle out of memory errors
        else if (ex instanceof OutOfMemoryError) {
            m = UtilStrings.getString(UtilStrings.ERR_OUT_OF_MEMORY);
        }

        // nothing hit so just use this message
        else {
            // The fallback passes both the raw message and the class name as arguments, so unknown
            // types still show their type.
            m = UtilStrings.getIC().buildMessage(UtilStrings.ERR_ERROR, ex.getMessage(), ex.getClass()
                    .getName());
        }
        return m;
    }

}
