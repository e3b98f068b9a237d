package com.syrorio.shr.http;

import java.util.Vector;

/**
 * This class provides a mechanism to handle parsing and storage of
 * header values which are logical lists of simple text strings.
 * Tokens are stored in a String array.
 *
 */
public class HttpTokenList extends BasicValue {
    String[] tokens = null;

    /**
     * The parse method is used to create some internal represenation
     * of this header and its values.  This method will be called
     * lazily - only when needed.
     */
    protected void parse() {
        Vector	     v = new Vector(8);
        ParseState   state = new ParseState();
        ParseState   value = new ParseState();

        state.ioff = roff;
        state.bufend = rlen;
        // With spaceIsSep false, "a b, c" yields two tokens, "a b" and "c".
        state.spaceIsSep = false;                       // token lists are comma-separated

        while (HttpParser.nextItem(raw, state) >= 0) {
            value.ioff = state.start;
            value.bufend = state.end;
            // The unquote narrows value's range in place, so toString below reads only the inner
            // text.
            HttpParser.unquote(raw, value);             // turn "ABC" into ABC
            v.addElement(value.toString(raw, true));    // append parsed value to vector
            // Resets the item bounds so the next nextItem call starts after this item.
            state.prepare();
        }
        // An empty or blank header leaves the vector empty, giving a zero-length array rather than
        // null.
        tokens = new String[v.size()];
        v.copyInto(tokens);                             // copy tokens into string array
    }

    /**
     * The updateByteValue method is used to generate the correct
     * text representation of this header and its values.
     * This method is called lazily - only when needed.
     */
    protected void updateByteValue() {
        HttpBuffer hb = new HttpBuffer();
        // Tokens are joined with a bare comma and no space, so "a","b" becomes "a,b"; tokens are
        // written unquoted.
        for (int i=0;i<tokens.length;i++) {
            if (i>0) hb.append(',');
            hb.append(tokens[i]);
        }
        raw = hb.getByteCopy();
        roff = 0;
        rlen = raw.length;
    }

    /**
     * The getValue method is called to return the actual value.
     * <P>The object returned will be an array of String objects.
     */
    public Object getValue() {
        validate();
        return tokens;
    }

    /**
     * The setValue method is called to set the actual value.
     * <p>This method will replace any previous list tokens with
     * the set specified in the tokens array.
     * @param tokens the new set of token values
     */
    public void setValue(String[] tokens) {
        invalidateByteValue();
        this.tokens = tokens;
        isValid = true;
    }

    /**
     * The addToken method is used to append a new token value
     * to this token list.
     * @param token the new token value
     * @param duplicatesOk allows or disallow duplicate values
     */
    public void addToken(String token, boolean duplicatesOk) {
        // Parse any raw text first, or the duplicate check and append would act on a null list and
        // later lose the parsed tokens.
        validate();
        // Duplicate matching is case-sensitive here, unlike hasToken with caseMatters false.
        if (!duplicatesOk && tokens != null) {
            // make sure there is no duplicate
            for (int i=0;i<tokens.length;i++)
                if (tokens[i].equals(token))
                    return;
        }

        // Each append grows the array by one with a full copy, so n additions cost O(n squared).
        invalidateByteValue();
        if (tokens == null) {
            tokens = new String[1];
            tokens[0] = token;
        } else {
            String new_tokens[] = new String[tokens.length+1];
            System.arraycopy(tokens, 0, new_tokens, 0, tokens.length);
            new_tokens[tokens.length] = token;
            tokens = new_tokens;
        }
    }

    /**
     * The hasToken method simply evaluates the tokens in this list
     * for the specified token.  Basically a simple search.
     * @param token the token string to search for
     * @param caseMatters if true, the search is case-sensitive
     */
    public boolean hasToken(String token, boolean caseMatters) {
        validate();
        if (tokens == null) return false;
        if (caseMatters) {
            for (int i=0;i<tokens.length;i++)
                if (tokens[i].equals(token)) return true;
        } else {
            for (int i=0;i<tokens.length;i++)
                if (tokens[i].equalsIgnoreCase(token)) return true;
        }

        return false;
    }

    /**
     * The caller's array is kept as is, not copied; later changes to it show through.
     */
    HttpTokenList(String[] strings) {
        isValid = true;
        tokens = strings;
    }

    /**
     * Bytes are taken one per char with the high byte dropped; parsing waits until first use.
     */
    HttpTokenList(String tokenlist) {
        isValid = false;
        raw = new byte[tokenlist.length()];
        tokenlist.getBytes(0, raw.length, raw, 0);
        roff = 0;
        rlen = raw.length;
    }

    /**
     * This constructor is used to create a null HTTP Token List value.
     */
    HttpTokenList() { isValid = false; }
}
