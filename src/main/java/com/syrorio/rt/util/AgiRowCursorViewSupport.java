package com.syrorio.rt.util;

public interface AgiRowCursorViewSupport
{
    public int getChildEntryCount();

    /**
     * The display entry number is a settable position among the child entries.
     */
    public int getDisplayEntryNumber();

    public void setDisplayEntryNumber(int entryNumber);
}
