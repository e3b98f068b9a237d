package com.syrorio.tools.j2prof;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;

public interface IProfController
{
    // couple of hard coded UI colors
    public static final Color TOOL_BG_COLOR = new Color(208, 208, 208);
    // general UI events
    public static final int CMD_EDIT_PREFERENCES = 320;
    public static final int CMD_TOOL_SELECT_FIRST = 330;
    public static final int CMD_TOOL_FIRST_ITEM = 340;
    //------------------------------------------------------------------
    /** Notify controller that some event has occurred and it needs to do something.
     */
    //------------------------------------------------------------------
    void writeRequest(int cmd);
    void writeRequest(int cmd, int[] args);
    void displayStatus(String text);
    ClassMgr getClassMgr();
    /**
     * Registers the reader that will handle events of the given command code.
     */
    void setEventReader(IEventReader reader, int command);
    String readString(DataInputStream in)
        throws IOException;
}
