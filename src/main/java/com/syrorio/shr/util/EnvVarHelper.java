package com.syrorio.shr.util;

import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.toolkit.AgiRegKey;

import java.io.File;

/**
 * This class is a placeholder for helper routines to handle environment
 * variables in a platform-specific fashion. Currently it contains a single
 * public method that takes a string (something along the line of a
 * path specification), and expands any occurrences of environment
 * variables, e.g. ${env_var1}, ${env_var2}, etc. Note that if the environment
 * variable is not present or has not been defined, the text within the curly braces
 * is removed, e.g. ${this_env_var_not_defined}(whatever) becomes (whatever).
 */
public class EnvVarHelper
{
    private final static boolean g_debug = false;

    /**
     * Evaluate a string and replace each occurrence of an environment variable
     * reference with the environment variable, and return a new string. If an
     * environment variable does not exist, that part of the string is removed.
     * ';' and '/' are converted to the platform's path and file separators.
     * @param str string to be examined for occurrences of environment variables
     * @return new string with environment variables replaced
     */
    public static String getEvaluatedEnvString(String str)
    {
        int i = 0;
        int l = str.length();
        char c;

        StringBuffer ret_buf = new StringBuffer();
        StringBuffer tmp = new StringBuffer();

        for (; i<l; )
        {
            c = str.charAt(i);
            if (c == '$')
            {
                // A '$' not followed by '{' is copied literally.
                if (i+1<l && str.charAt(i+1) == '{')
                {
                    // e is just past the closing brace, or the string's end if none; an
                    // unterminated reference therefore swallows the rest of the string.
                    int e = getEnvVarEnd(str, i+2);
                    String sub = str.substring(i, e);
                    String val = getEnvVar(sub);
                    if (val != null)
                        ret_buf.append(val);
                    // A reference whose lookup fails contributes nothing, and its text is dropped.
                    i = e;
                    continue;
                }
            }
            else if (c == ';') /* Convert via Java approach to avoid confusion */
                c = File.pathSeparatorChar;
            else if (c == '/') /* Convert via Java approach to avoid confusion */
                c = File.separatorChar;
            ret_buf.append(c);
            ++i;
        }
        return ret_buf.toString();
    }

    /**
     * Get a value for an environment variable given a particular syntax.
     * <br> Precondition: str is a string of the form ${alternative|alternative|...}
     * Alternatives are separated by pipe (|) symbols and are tried in order; the
     * first one that yields a value is returned. A backslash keeps the following
     * character from acting as a separator.
     * <br>
     * An alternative without a comma is the name of an environment variable.
     * An alternative of the form registry key,registry value, e.g.
     * <br>
     * SOFTWARE/ObjectStore/5.1,OPTHOME
     * <br>
     * is looked up in the registry; '/' in the key is converted to '\'.
     * @return the value as above, or null if evaluation fails.
     */
    public static String getEnvVar(String str)
    {
        // The shortest valid reference is "${x}", four characters.
        if (str.length() < 4) // $,{,x,} is the min.
            return null;


        if (!(str.charAt(0) == '$' && str.charAt(1) == '{'))
            return null;

        int curli_off = str.indexOf('}');
        if (curli_off < 0)
            return null;

        int i = 2;
        int idx = i;

        while(idx < curli_off)
        {
            char ch = str.charAt(idx++);
            // A backslash makes the next character literal for splitting only; the backslash
            // itself stays in the alternative passed to evalEnvVar.
            if (ch == '\\')
            {
                if (idx < curli_off)
                    ch = str.charAt(idx++);
            }
            else if (ch == '|')
            {
                // idx-1 excludes the '|' itself; an empty alternative is still evaluated.
                String val = evalEnvVar(str.substring(i, idx-1));
                if (val != null)
                    return val;
                i = idx;
            }
        }
        // Evaluates the last alternative, which runs up to the first '}'.
        return evalEnvVar(str.substring(i, idx));
    }

    private static String evalEnvVar(String str)
    {
        int l = str.length();
        StringBuffer buf = new StringBuffer(l);
        int regkey_off = 0;
        int idx = 0;
        while (idx < l)
        {
            char ch = str.charAt(idx++);
            // Only the first comma separates key from value; later commas belong to the value
            // name.
            if (ch == ',')
            {
                regkey_off =1;
                break;
            }
            buf.append(ch);
        }

        String env_str = buf.toString();
        String reg_str = null;

        if (regkey_off != 0)
            reg_str = str.substring(idx, l);

        String ret = null;

        try
        {
            if (regkey_off != 0)
            {
                String path = env_str.replace('/','\\');
                ret = AgToolkit.getToolkit().openRegKey(path, AgiRegKey.LOCALMACHINE_ROOT, AgiRegKey.KEYOPEN_READ).getStringValue(reg_str);
            }
            else
            {
                buf.delete(0, buf.length());
                // Values are requested into a buffer with a limit of 4096 characters.
                if(AgToolkit.getToolkit().getEnvironmentVariable(env_str,buf,4096))
                {
                    ret = buf.toString();
                }
            }
        }
        catch (Exception e){ret = null;}
        return ret;
    }

    private static int getEnvVarEnd(String str, int off)
    {
        int l = str.length();
        int idx = off;
        while (idx < l)
        {
            char ch = str.charAt(idx++);
            if (ch == '\\')
            {
                // The escape skips the next character only if another follows it, so a backslash
                // just before a final '}' does not hide that brace.
                if (idx+1 < l) idx++;
            }
            else if (ch == '}')
                return idx;
        }
        return idx;
    }
}
