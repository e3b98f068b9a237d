package com.syrorio.rt.util;

import java.io.PrintStream;

/**
 * Assert is a very simple routine that raises an exception if a
 * specified assertion fails.  Since this is a direct descendent
 * of Object, there is no initialization or derived properties. If
 * an assertion is raised a RuntimeException is propagated and must
 * be caught by an exception handler to prevent termination.

 * <P>
 * This class as the following elements...<br>
 * 1) <code>condition</code> - A basic assertion that forces the exception to be raised.<br>
 * 2) <code>isNull</code> - Raises exception if <code>object</code> is non-null.<br>
 * 3) <code>isNonNull</code> - Raises exception if <code>object</code> is null.<br>
 * 4) <code>isTrue</code> - Raises exception if <code>condition</code> is false.<br>
 * 5) <code>isFalse</code> - Raises exception if <code>condition</code> is true.<br>
 * 6) <code>exception</code> - Raises exception using <code>Throwable</code> with <code>String</code> detail<br>
 * 7) <code>printStackTrace</code> - Prints the current stack trace without raising.
 *
 * <pre>
 * This class is used to assert conditions within Java Code.  A simple example...
 * 
 *      int i1 = m_xmlDocument.length();
 *      int i2 = m_xmlDocument.length();
 *      // i1 and i2 should be the same!
 *      Assert.isTrue( i1==i2, "Length not the same!" );
 * 
 * </pre>
 * 
 * 
 */
public final class Assert {

    /**
     * Unconditionally raises an exception with the given message
     * as the exception detail.
     * 
     * @param message - Exception detail.
     */
    public final static void condition(String message) {
        // The message is embedded as is, so a null message reads as the word null in the detail.
        throw new RuntimeException("Assertion condition '" + message + "'");
    }

    /**
     * Evaluates whether the given object is non-null and if so, exception
     * is raised with given message as the exception detail.
     * 
     * @param object - Object to test against null.
     */
    public final static void isNull(Object object, String message) {
        // Only a non-null object fails; a null object returns without effect.
        if (object != null)
            throw new RuntimeException("Assertion 'isNull' failed: '" + message + "'");
    }

    /**
     * Evaluates whether the given object is null and if so, exception
     * is raised with given message as the exception detail.
     * 
     * @param object - Object to test against null.
     */
    public final static void isNonNull(Object object, String message) {
        if (object == null)
            throw new RuntimeException("Assertion 'isNonNull' failed: '" + message + "'");
    }

    /**
     * Evaluates whether the given condition is false and if so, exception
     * is raised with given message as the exception detail.
     * 
     * @param condition - Condition to check.
     */
    public final static void isTrue(boolean condition, String message) {
        if (!condition)
            throw new RuntimeException("Assertion 'isTrue' failed: '" + message + "'");
    }

    /**
     * Evaluates whether the given condition is true and if so, exception
     * is raised with given message as the exception detail.
     * 
     * @param condition - Condition to check.
     */
    public final static void isFalse(boolean condition, String message) {
        if (condition)
            throw new RuntimeException("Assertion 'isFalse' failed: '" + message + "'");
    }

    /**
     * Raises a new exception with assert string and the
     * stack trace dumped from given exception.
     * 
     * @param e - Exception to report.
     */
    public final static void exception(Throwable e, String message) {
        // The stack trace of the given throwable is captured into an in-memory buffer so it can
        // become part of the new exception's message rather than going to an output stream.
        ByteBufferOutputStream baos = new ByteBufferOutputStream();
        e.printStackTrace(new PrintStream(baos));
        // The original throwable is not chained as a cause; only its printed trace survives,
        // framed by dashed lines.
        throw new RuntimeException("Assertion 'exception' failed:\n" + message + "\n----------\n" + baos.toString() + "----------");
    }

    /**
     * printStackTrace simply dumps the stack to output.
     * 
     * @param name - Label printed with the trace.  Typically generated this way:
     *        <pre>Assert.printStackTrace(this + ".someMethod");</pre>
     */
    public final static void printStackTrace(String name) {
        try {
            // Throwing and catching at once is only a way to obtain a stack trace of the current
            // call path; nothing escapes this method.
            throw new RuntimeException();
        } catch (RuntimeException e) {
            // The current thread is printed with the label, which separates traces raised from
            // several threads.
            System.out.println("ASSERT.PrintStackTrace '" + name + "' " + Thread.currentThread());
            e.printStackTrace();
        }
    }

    /**
     * printStackTrace simply dumps the stack to output.
     * 
     */
    public final static void printStackTrace() {
        // An empty label prints as two quotes with nothing between them.
        Assert.printStackTrace("");
    }

}
