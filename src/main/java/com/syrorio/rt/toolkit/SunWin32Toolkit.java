/*
 * Implements the toolkit's Windows operations through Win32 functions called via DllLib, while
 * registry keys are delegated to AgRegKey. Most window and dialog methods follow the same pattern:
 * load a system DLL, look up a function address, call it, and free the library in a finally block.
 * Native windows are found by title. A Frame or Dialog gets a few trailing spaces from a shared
 * static counter, FindWindowA looks up that title, and the original title is then restored. Native
 * structs and strings come from DllLib's CoTaskMem allocator, and failed Win32 calls become
 * AgoException carrying the GetLastError code.
 */
package com.syrorio.rt.toolkit;

import com.syrorio.rt.com.DllLib;
import com.syrorio.rt.com.Kernel32;
import com.syrorio.rt.util.AgoException;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.IOException;
import java.util.Vector;

/**
 * A toolkit for the Sun JVM on Windows, using native Win32 calls.
 * 
 */
class SunWin32Toolkit extends AgToolkit {

/**
 * Implemented so the subclass can return the proper root key
 * for the registry class used.
 * @param keyNum The number of the registry key. AgiRegKeyTypes 
 */
    public AgiRegKey getRootKey(int keyNum) {             
        // Delegates to AgRegKey's static lookup, where the meaning of keyNum is defined.
        return AgRegKey.getRootKey(keyNum);
    }

    public AgiRegKey openRegKey(String subKey, int rootKey, int accessmode)
                throws Exception {
        return AgRegKey.openRegKey(subKey, rootKey, accessmode);
    }
    
    /**
     * Implemented so the subclass can return the proper registry class
     */
    public AgiRegKey openRegKey(AgiRegKey regKey, String subkeyname,
                int accessmode) {
        // regKey must be an AgRegKey, since the cast throws ClassCastException for any other
        // AgiRegKey implementation.
        return new AgRegKey( (AgRegKey)regKey, subkeyname, accessmode);
    }

    /**
     * Activate (give focus to) window with the specified title
     * @param title The window title
     */
    public void activateWindow(String title) throws AgoException {
             // Passing no window forces the title branch in internalActivateWindow, so a null
             // title ends in IllegalArgumentException.
             internalActivateWindow(null, title);
    }

    private void internalActivateWindow(Window w, String title) throws AgoException {
        int hUser32 = 0;
        try {
            // hUser32 stays 0 if LoadLibrary throws, and the finally block frees only a nonzero
            // handle.
            hUser32 = Kernel32.LoadLibrary("user32.dll");
            int pp_sfw = Kernel32.GetProcAddress(hUser32, "SetForegroundWindow");
            if (pp_sfw == 0) {
                throw new AgoException("Unable to get address of SetForegroundWindow");
            }
            int windowHandle; 
            // Dialog is tested before Frame. Both window branches temporarily retitle the window
            // to find it, while a bare title must match a top-level window's title exactly.
            if (w instanceof Dialog)
                windowHandle = getWindowHandle(hUser32, (Dialog) w);
            else if (w instanceof Frame)
                windowHandle = getWindowHandle(hUser32, (Frame) w);
            else if ( title != null)
                windowHandle = getWindowHandle(hUser32, title);
            else
                throw new IllegalArgumentException("activateWindow currently only supports Frames and Dialogs.");

            // SetForegroundWindow returns zero on failure, and throwWindowsException reads
            // GetLastError straight away so the error code still belongs to this call.
            if (DllLib.call(pp_sfw, windowHandle) == 0)
                throwWindowsException("SetForegroundWindow");
        } finally {
            if (hUser32 != 0)
                Kernel32.FreeLibrary(hUser32);
        }
    }

    //Maps a designer type (the index) to the icon resource id
    //loaded in setIconForWindow().
    private static int[] iDesTypes = null;
 
    /**
     * Returns the table of icon resource ids indexed by designer type.
     * <p>
     * Note the value of any index that is not set
     * is automatically 0.
     * @return an array of icon resource ids
     */
    private int[] getDesTypes() { 
    	// Built lazily on first use and kept in a static field, so every toolkit instance shares
    	// one table.
    	if(iDesTypes == null) {
			// Valid designer types are 0 to 17. A type outside that range throws
			// ArrayIndexOutOfBoundsException in setIconForWindow, and its catch block prints that
			// exception.
			iDesTypes = new int[18];
			iDesTypes[0] = 7;
			iDesTypes[1] = 2;
			iDesTypes[2] = 9;
			iDesTypes[3] = 4;
			iDesTypes[4] = 5;
			// Indexes 5, 6, 7, 9, 12, 13 and 14 are never assigned and keep the value 0.
			iDesTypes[8] = 7;
			iDesTypes[10] = 3;
			iDesTypes[11] = 8;
			iDesTypes[15] = 6;
			iDesTypes[16] = 10;
			iDesTypes[17] = 11;
    	}	
    	return iDesTypes;
    }
    
    /**
     * Sets a native .ICO icon for the designer's window.
     * @param designer
     */
    public void setIconForWindow(AgiDesignerTypeable designer) {
        
        int hUser32 = 0, hKernel32 = 0;
        try {
            hUser32 = Kernel32.LoadLibrary("user32.dll");
            hKernel32 = Kernel32.LoadLibrary("kernel32.dll");
            
            // Both libraries are loaded before either handle is checked, and the finally block
            // frees whichever handle is nonzero.
            if (hUser32 == 0)
                throw new AgoException("Unable to find the file user32.dll in " + getClass().getName());
            if (hKernel32 == 0)
                throw new AgoException("Unable to find the file Kernel32.dll in " + getClass().getName());
            
            System.out.println("Overriding the .GIF icon to a .ICO icon for " + designer.getFrame().getTitle()
            + " in method setIconForWindow in class " + getClass().getName());
            int hwnd = getWindowHandle(hUser32, designer.getFrame());

            int p_LoadIcon = Kernel32.GetProcAddress(hUser32, "LoadIconA");
            if (p_LoadIcon == 0)
                throw new AgoException("Unable to get address of LoadIcon in " + getClass().getName());
            
            int p_SendMessage = Kernel32.GetProcAddress(hUser32, "SendMessageA");
            if (p_SendMessage == 0)
                throw new AgoException("Unable to get address of SendMessage in " + getClass().getName());
            
            int p_GetModuleHandle = Kernel32.GetProcAddress(hKernel32, "GetModuleHandleA");
            if (p_GetModuleHandle == 0)
                throw new AgoException("Unable to get address of GetModuleHandle in " + getClass().getName());

	    	int[] desTypes = getDesTypes();
			    		
            // Passing 0 to GetModuleHandleA returns the handle of the executable that started the
            // process, so the icon resource ids are looked up in that module.
            int p_ModuleHandle = DllLib.call(p_GetModuleHandle, 0);
            if (p_ModuleHandle == 0)
                throwWindowsException("GetModuleHandle");
            // Example: designer type 3 maps to resource id 4 through the table, while type 6,
            // never set, passes 0.
            int pLoadedIcon = DllLib.call(p_LoadIcon, p_ModuleHandle, desTypes[designer.getCurrentDesignerType()]);
            if (pLoadedIcon == 0)
                throwWindowsException("LoadIcon");

            // The same loaded icon is sent twice, with 1 and then 0 as the third argument, to set
            // both the big and the small icon. A zero result from either send is reported through
            // GetLastError.
            if (DllLib.call(p_SendMessage, hwnd, 128, 1, pLoadedIcon) == 0)
                throwWindowsException("SendMessage ICON_BIG");
            
            if (DllLib.call(p_SendMessage, hwnd, 128, 0, pLoadedIcon) == 0)
                throwWindowsException("SendMessage ICON_SMALL");
        } catch (Exception e) {
            // Any Exception raised in the try block, including the AgoExceptions thrown there, is
            // printed and swallowed here. Callers are therefore not told when the icon was not
            // set.
            System.out.println(getClass().getName() + ":");
            System.out.println(e.getMessage());
            e.printStackTrace();
        } finally {
            if (hUser32 != 0)
                Kernel32.FreeLibrary(hUser32);
            if (hKernel32 != 0)
                Kernel32.FreeLibrary(hKernel32);
        }
    }
    
    private static final int SW_SHOWMAXIMIZED = 3;
    
    public void maximizeWindow(Frame frame) throws AgoException {
        int hUser32 = 0;
        try {
            hUser32 = Kernel32.LoadLibrary("user32.dll");
            int hwnd = getWindowHandle(hUser32, frame);
            int pp_sw = Kernel32.GetProcAddress(hUser32, "ShowWindow");
            if (pp_sw == 0) {
                throw new AgoException("Unable to get address of ShowWindow");
            }
			// SW_SHOWMAXIMIZED (3) is also the value that isWindowMaximized compares the window
			// placement's show command against.
			DllLib.call(pp_sw, hwnd, SW_SHOWMAXIMIZED);
        } finally {
            if (hUser32 != 0)
                Kernel32.FreeLibrary(hUser32);
        }
    }
    
    /*
     * Helper functions for showing a Windows Native file dialog
     */
    private static final int OFN_SIZE = 76;
    
    /**
     * These are byte offsets into the 76-byte OPENFILENAMEW struct as laid out with 4-byte
     * pointers and handles. Fields not listed here stay zero.
     */
    private static final int OFN_STRUCTSIZE_OFFSET = 0;
    private static final int OFN_HWNDOWNER_OFFSET = 4;
    private static final int OFN_FILTER_OFFSET = 12;
    private static final int OFN_FILTERINDEX_OFFSET = 24;
    private static final int OFN_FILE_OFFSET = 28;
    private static final int OFN_MAXFILE_OFFSET = 32;
    private static final int OFN_TITLE_OFFSET = 48;
    private static final int OFN_FLAGS_OFFSET = 52;

    /**
     * Standard OPENFILENAME flag bits, combined by setupOpenFileNameStruct according to the save
     * and multiple-selection choices.
     */
    private static final int OFN_OVERWRITEPROMPT = 0x00000002;
    private static final int OFN_HIDEREADONLY    = 0x00000004;
    private static final int OFN_ALLOWMULTISELECT = 0x00000200;
    private static final int OFN_PATHMUSTEXIST    = 0x00000800;
    private static final int OFN_FILEMUSTEXIST    = 0x00001000;
    private static final int OFN_EXPLORER         = 0x00080000;

    /**
     * Sizes of the native buffers in bytes. The filename buffer therefore holds 5000 wide
     * characters.
     */
    private static final int OFN_FILENAME_BUFSIZE = 10000;
    private static final int OFN_FILTER_BUFSIZE = 512;
    private static final int OFN_TITLE_BUFSIZE = 128;
    
    protected Vector showNativeFileDialog(String caption, String[] filter, Frame parent, boolean save, String initialFilename, boolean allowMutliple)
            throws AgoException {
        int hUser32 = 0;
        int hComdlg32 = 0;
        int ofn = 0;
        int currentDirectory = 0;
        try {
            hUser32 = Kernel32.LoadLibrary("user32.dll");
            hComdlg32 = Kernel32.LoadLibrary("comdlg32.dll");
            
            // parent must be non-null. It is retitled briefly to find its handle, and that handle
            // becomes the dialog's owner.
            int hwnd = getWindowHandle(hUser32, parent);
            int pp;
            if (save){
                pp = getProcAddress(hComdlg32, "GetSaveFileNameW");
            } else {
                pp = getProcAddress(hComdlg32, "GetOpenFileNameW");
            }
            ofn = setupOpenFileNameStruct(caption, filter, hwnd, save, initialFilename, allowMutliple);
            // The current directory is saved before the dialog and restored right after it, so
            // browsing to another folder in the dialog does not leave the process's working
            // directory changed.
            currentDirectory = getCurrentDirectory();
            int success = DllLib.call(pp, ofn);
            setCurrentDirectory(currentDirectory);
            // A zero result means either cancel or error. CommDlgExtendedError tells them apart: 0
            // means the user cancelled and null is returned, and any other code becomes an
            // AgoException.
            if (success == 0){
                // The dialog failed or was cancelled; check for an extended error.
                int pp2 = getProcAddress(hComdlg32, "CommDlgExtendedError");
                int error = DllLib.call(pp2);
                if (error != 0){
                    throw new AgoException("File Dialog returned error: " + error);
                } else {
                    // user cancelled
                    return null;
                }
            } else {
                // Translate returned filenames into java strings
                Vector filenames = new Vector();
                // A single selection fills the buffer with one full path. An explorer-style
                // multiple selection fills it with the folder, then each file name, each
                // null-terminated, ended by an empty string. In that case the first element of the
                // returned Vector is the folder.
                int pos = DllLib.read4(ofn, OFN_FILE_OFFSET);
                for( ; ; ){
                    String filename = DllLib.ptrToStringUni(pos);
                    int len = filename.length();
                    if (len > 0) {
                        filenames.addElement(filename);
                        // Skips the string and its two-byte terminator. For example, "a.txt" (5
                        // characters) advances pos by 12 bytes.
                        pos += 2 * (len + 1);
                    }
                    // Save dialogs and single-selection dialogs stop after the first string, and
                    // an empty string ends a multi-selection list. An empty first string yields an
                    // empty Vector.
                    if (len <= 0 || !allowMutliple || save){
                        break;
                    }
                }

                return filenames;
            }
        } finally {
        
            // Each resource is tested for zero because an exception can occur before the later
            // ones are assigned. Only what was actually obtained is released.
            if (currentDirectory != 0){
                DllLib.freeCoTaskMem(currentDirectory);
            }
            if (ofn != 0){
                freeOpenFileNameStruct(ofn);
            }
            if (hUser32 != 0){
                Kernel32.FreeLibrary(hUser32);
            }
            if (hComdlg32 != 0){
                Kernel32.FreeLibrary(hComdlg32);
            }
       }
    }
    
    
    private static final int MAX_PATH = 260;
    private int getCurrentDirectory() throws AgoException{
        // MAX_PATH wide characters plus terminator, two bytes each
        int currentDirectory = DllLib.allocCoTaskMem((MAX_PATH + 1) * 2);
        int pp = Kernel32.getKernelProc("GetCurrentDirectoryW");
        // GetCurrentDirectoryW is given a length of 260 characters and returns 0 on failure. On
        // success, the caller owns the returned buffer and frees it with freeCoTaskMem.
        int success = DllLib.call(pp, MAX_PATH, currentDirectory);
        if (success == 0){
            int pp2 = Kernel32.getKernelProc("GetLastError");
            int error = DllLib.call(pp2);
            throw new AgoException("GetCurrentDirectory returned error: " + error);
        }
        return currentDirectory;
    }
    
    private void setCurrentDirectory(int currentDirectory) throws AgoException{
        int pp = Kernel32.getKernelProc("SetCurrentDirectoryW");
        // Takes the buffer filled by getCurrentDirectory. A zero result becomes an AgoException
        // carrying the GetLastError code.
        int success = DllLib.call(pp, currentDirectory);
        if (success == 0){
            int pp2 = Kernel32.getKernelProc("GetLastError");
            int error = DllLib.call(pp2);
            throw new AgoException("SetCurrentDirectory returned error: " + error);
        }
    }
    
    private int setupOpenFileNameStruct(String caption, String[] filter, int hwnd, boolean save, String initialFilename, boolean allowMultiple){
        // Allocate and zero the struct 
        int ofn = DllLib.allocCoTaskMem(OFN_SIZE);
        byte[] zeros = new byte[OFN_SIZE];
        // Fields not written below stay zero, including the title and filter pointers when caption
        // or filter is null. freeOpenFileNameStruct relies on those zeros to skip freeing them.
        DllLib.copy(zeros, 0, ofn, OFN_SIZE);
        
        // structSize
        DllLib.write4(ofn, OFN_STRUCTSIZE_OFFSET, OFN_SIZE);
        
        // hwndOwner
        DllLib.write4(ofn, OFN_HWNDOWNER_OFFSET, hwnd);
        
        // flags
        int flags = OFN_PATHMUSTEXIST | OFN_EXPLORER | OFN_HIDEREADONLY;
        // Example: an open dialog with multiple selection ends with flags 0x00080804 | 0x200 |
        // 0x1000 = 0x00081A04.
        if (allowMultiple){
            flags |= OFN_ALLOWMULTISELECT;
        }
        if (save){
            flags |= OFN_OVERWRITEPROMPT;
        } else {
            flags |= OFN_FILEMUSTEXIST;
        }
        DllLib.write4(ofn, OFN_FLAGS_OFFSET, flags);
        
        
        // lpstrFile -- buffer for initial filename entered
        int filenameBuffer = DllLib.allocCoTaskMem(OFN_FILENAME_BUFSIZE);
        // initialFilename must fit in the 10000-byte buffer together with its terminator, which
        // means at most 4999 characters.
        if (initialFilename != null){
            copyCharsInto(initialFilename, filenameBuffer);
        } else {
            DllLib.write2(filenameBuffer, 0, (short)0);
        }
        DllLib.write4(ofn, OFN_FILE_OFFSET, filenameBuffer);
        // nMaxFile is counted in wide characters, two bytes each
        DllLib.write4(ofn, OFN_MAXFILE_OFFSET, OFN_FILENAME_BUFSIZE / 2);

        // lpstrTitle
        if (caption != null){
            // The title buffer's address is stored in the struct, and freeOpenFileNameStruct frees
            // it from there.
            int titleBuffer = DllLib.stringToPtrUni(caption);
            DllLib.write4(ofn, OFN_TITLE_OFFSET, titleBuffer);
        }
   
        //  Set the filter
        if( filter != null) {        
            // lpstrFilter and nFilterIndex
            int filterBuffer = DllLib.allocCoTaskMem(OFN_FILTER_BUFSIZE);
            // Entries are written back to back as null-terminated wide strings, and one extra zero
            // character closes the list, giving the double-null form lpstrFilter expects. Win32
            // reads the entries as description and pattern pairs.
            int pos = 0;
            for (int i = 0; i < filter.length; i++) {
                String part = filter[i];
                // Example: with pos at 480, a 5-character part needs 12 bytes, and 492 exceeds
                // 487, so the list stops before that part. A 20-character part written at pos 0
                // advances pos to 42.
                int len = part.length();
                // Keeps about 25 bytes in reserve before the end of the buffer so the list
                // terminator still fits. The check counts the (len + 1) * 2 bytes each part uses.
                if (pos + (len + 1) * 2 > OFN_FILTER_BUFSIZE - 25){
                    // out of room for another part and its delimiter and final delimiter
                    // just jam in a final delimiter and hope...
                    DllLib.write2(filterBuffer, pos, (short)0);
                    break;
                }
                copyCharsInto(part, filterBuffer + pos);
                pos += (len + 1) * 2;
            }
            // Writes the closing zero right after the last whole entry's own terminator. After a
            // break it rewrites the zero already stored at the same position.
            DllLib.write2(filterBuffer, pos, (short)0);
            DllLib.write4(ofn, OFN_FILTER_OFFSET, filterBuffer);
            // nFilterIndex is 1-based, so 1 selects the first description and pattern pair.
            DllLib.write4(ofn, OFN_FILTERINDEX_OFFSET, 1); //initial filter index is 1
        }
        return ofn;
    }
    
    private void copyCharsInto(String text, int buffer){
        int len = text.length();
        char[] chars = new char[len];
        text.getChars(0, len, chars, 0);
        // Copies len characters of two bytes each, then writes a zero character at byte len*2. The
        // buffer therefore needs at least (len + 1) * 2 bytes.
        DllLib.copy(chars, 0, buffer, len);
        // copy string terminator
        DllLib.write2(buffer, len*2, (short)0);
    }
    
    /**
     * Expects a struct built by setupOpenFileNameStruct, where the filename buffer is always set.
     * The struct itself is freed last because the buffer addresses are read from it.
     */
    private void freeOpenFileNameStruct(int ofn){

        // free the filename buffer
        DllLib.freeCoTaskMem(DllLib.read4(ofn, OFN_FILE_OFFSET));
        
        // free the title buffer
        if (DllLib.read4(ofn, OFN_TITLE_OFFSET) != 0){
            DllLib.freeCoTaskMem(DllLib.read4(ofn, OFN_TITLE_OFFSET));
        }
        
        // free the filter buffer
        if (DllLib.read4(ofn, OFN_FILTER_OFFSET) != 0){        
            DllLib.freeCoTaskMem(DllLib.read4(ofn, OFN_FILTER_OFFSET));
        }
        
        // free ofn
        DllLib.freeCoTaskMem(ofn);
    }
    
    /*
     *  See GetWindowPlacement and SetWindowPlacement in Win32 help
     */
    private static final int WINDOWREPLACEMENT_SIZE = 44;
    /**
     * Byte offsets into the 44-byte WINDOWPLACEMENT struct: length at 0, show command at 8, two
     * points from 12 to 27, then the normal-position rectangle from 28 to 43.
     */
    private static final int WINDOWREPLACEMENT_LENGTH_OFFSET = 0;
    private static final int WINDOWREPLACEMENT_LENGTH_SIZE = 4;
    private static final int WINDOWREPLACEMENT_SHOW_CMD_OFFSET = 8;
    private static final int WINDOWREPLACEMENT_SHOW_CMD_SIZE = 4;
    private static final int WINDOWREPLACEMENT_NORMAL_POS_LEFT_OFFSET = 28;
    private static final int WINDOWREPLACEMENT_NORMAL_POS_TOP_OFFSET = 32;
    private static final int WINDOWREPLACEMENT_NORMAL_POS_RIGHT_OFFSET = 36;
    private static final int WINDOWREPLACEMENT_NORMAL_POS_BOTTOM_OFFSET = 40;
    private static final int WINDOWREPLACEMENT_NORMAL_POS_SIZE = 4;
    
    public boolean isWindowMaximized(Frame frame) throws AgoException {
        int info = 0;
        try {
            info = getWindowPlacement(frame);
            int showCmd = DllLib.readN(WINDOWREPLACEMENT_SHOW_CMD_SIZE, info, WINDOWREPLACEMENT_SHOW_CMD_OFFSET);
            // Only a window whose placement reports SW_SHOWMAXIMIZED (3) gives true. A minimized
            // or normal window gives false.
            return showCmd == SW_SHOWMAXIMIZED;
        } finally {
            // getWindowPlacement hands its buffer to the caller, so it is freed here even when
            // reading throws.
            if (info != 0)
                DllLib.freeCoTaskMem(info);
        }
   }

    public Rectangle getNormalWindowBounds(Frame frame) throws AgoException {
        int info = 0;
        try {
            info = getWindowPlacement(frame);
            int left = DllLib.readN(WINDOWREPLACEMENT_NORMAL_POS_SIZE, info, WINDOWREPLACEMENT_NORMAL_POS_LEFT_OFFSET);
            int top = DllLib.readN(WINDOWREPLACEMENT_NORMAL_POS_SIZE, info, WINDOWREPLACEMENT_NORMAL_POS_TOP_OFFSET);
            int right = DllLib.readN(WINDOWREPLACEMENT_NORMAL_POS_SIZE, info, WINDOWREPLACEMENT_NORMAL_POS_RIGHT_OFFSET);
            int bottom = DllLib.readN(WINDOWREPLACEMENT_NORMAL_POS_SIZE, info, WINDOWREPLACEMENT_NORMAL_POS_BOTTOM_OFFSET);
            // Converts edges to size. Example: left 100, top 50, right 900, bottom 650 gives
            // Rectangle(100, 50, 800, 600).
            return new Rectangle(left, top, right-left, bottom-top);
        } finally {
            if (info != 0)
                DllLib.freeCoTaskMem(info);
        }
    }
    
    private int getWindowPlacement(Frame frame) throws AgoException {
        int hUser32 = 0;
        try {
            hUser32 = Kernel32.LoadLibrary("user32.dll");
            int hwnd = getWindowHandle(hUser32, frame);
            int pp_gwp = getProcAddress(hUser32, "GetWindowPlacement");
            // The returned buffer is owned by the caller, which must free it. The length field is
            // written first because GetWindowPlacement expects it to hold the struct size.
            int info = DllLib.allocCoTaskMem(WINDOWREPLACEMENT_SIZE);
            DllLib.writeN(WINDOWREPLACEMENT_LENGTH_SIZE, info, WINDOWREPLACEMENT_LENGTH_OFFSET, WINDOWREPLACEMENT_SIZE);
            DllLib.call(pp_gwp, hwnd, info);
            return info;
       } finally {
            if (hUser32 != 0)
                Kernel32.FreeLibrary(hUser32);
        }
   }
    
    /**
     * Turns a missing export into an AgoException naming the function, so a zero address never
     * reaches DllLib.call.
     */
    private int getProcAddress(int lib, String proc) throws AgoException {
        int pp = Kernel32.GetProcAddress(lib, proc);
        if (pp == 0) {
            throw new AgoException("Unable to get address of " + proc);
        }
        return pp;
    }
    
    private int getWindowHandle(int hUser32, Frame frame) throws AgoException {
        // A window that is not displayable has no native window yet, so addNotify creates it before
        // FindWindow can see it.
        if (!frame.isDisplayable())
            frame.addNotify();
        // The title gets 2 to 10 trailing spaces, so FindWindowA is less likely to match another
        // window with the same visible title.
        String origTitle = frame.getTitle();
        String newTitle = getNewTitle(origTitle);
        frame.setTitle(newTitle);
        int hwnd = 0;
        try {
            hwnd = getWindowHandle(hUser32, newTitle);
        } finally {
            // The original title is restored in finally, so the frame gets its title back even
            // when FindWindow throws.
            frame.setTitle(origTitle);
        }
        
        return hwnd;
    }
    
    private int getWindowHandle(int hUser32, Dialog dialog) throws AgoException {
        // Mirrors the Frame overload, because java.awt.Window itself has no title accessors.
        if (!dialog.isDisplayable())
            dialog.addNotify();
        String origTitle = dialog.getTitle();
        String newTitle = getNewTitle(origTitle);
        dialog.setTitle(newTitle);
        int hwnd = 0;
        try {
            hwnd = getWindowHandle(hUser32, newTitle);
        } finally {
            dialog.setTitle(origTitle);
        }

        return hwnd;
    }
    
    private int getWindowHandle(int hUser32, String title) throws AgoException {
        // FindWindowA takes an ANSI string, so the title is converted to ANSI. The buffer is freed
        // in finally whether or not the lookup succeeds.
        int titlebuf = DllLib.stringToPtrAnsi(title);
        try {
            int pp_fw = Kernel32.GetProcAddress(hUser32, "FindWindowA");
            if (pp_fw == 0) {
                throw new AgoException("Unable to get address of FindWindowA");
            }
            // A zero class-name argument matches windows of any class, so only the title decides
            // the match. No match returns 0, which becomes an AgoException.
            int hwnd = DllLib.call(pp_fw, 0, titlebuf);
            if (hwnd == 0) {
                throwWindowsException("FindWindow");
            }
            return hwnd;
        } finally {
            DllLib.freeCoTaskMem(titlebuf);
        }
    }
    
    /**
     * A static counter shared by every toolkit instance and every window lookup.
     */
    private static int m_numSpaces = 2;
    private String getNewTitle(String origTitle){
        m_numSpaces++;
        if (m_numSpaces > 10){
            m_numSpaces = 2;
        }
        // Example: the first call appends 3 spaces. After 10, the next call wraps to 2, so the
        // count cycles through 2 to 10, within the 13 characters of SPACES.
        return origTitle + SPACES.substring(0, m_numSpaces);
    }

    private static final String SPACES = "             "; //13 spaces max
    
    public boolean getEnvironmentVariable(String name, StringBuffer buffer, int size){
        int namebuf = DllLib.stringToPtrAnsi(name);
        int valbuf = DllLib.allocCoTaskMem(size);
        int pp_getenv = Kernel32.getKernelProc("GetEnvironmentVariableA");
        if (pp_getenv == 0)
            return false;
        // size counts bytes, which for the ANSI function is also its character count. The result
        // is the value length when the value fits, or the size needed including the terminator
        // when it does not.
        int ans = DllLib.call(pp_getenv, namebuf, valbuf, size);
        // Example: with size 256, a 10-character value returns 10 and is copied, while a
        // 300-character value returns 301 and leaves buffer untouched. A result of 0 also gives
        // false.
        if (ans != 0 && ans < size){
            buffer.replace(0, buffer.length(), DllLib.ptrToStringAnsi(valbuf));
        }
        DllLib.freeCoTaskMem(valbuf);
        DllLib.freeCoTaskMem(namebuf);
        return ans != 0 && ans < size;
    }

    public void setEnvironmentVariable(String name, String value){
        // A null value returns before any native call, so a variable is never removed through this
        // method.
        if (value == null)
            return;
        int namebuf = DllLib.stringToPtrAnsi(name);
        int valbuf = DllLib.stringToPtrAnsi(value);
        int pp_setenv = Kernel32.getKernelProc("SetEnvironmentVariableA");
        DllLib.call(pp_setenv, namebuf, valbuf);
        DllLib.freeCoTaskMem(valbuf);
        DllLib.freeCoTaskMem(namebuf);
    }

    // utility functions
    
    static void throwWindowsException(String name) throws AgoException{
        // Useful if a function like GetModuleHandle returns 0, which
        // indicates an error, and you need to determine the cause
        int pp_gle = Kernel32.getKernelProc("GetLastError");
        // This method always throws. It must run right after the failing Win32 call so that
        // GetLastError still reports that call's error.
        int errno = DllLib.call(pp_gle);
        throw new AgoException("Function '" + name + "' returned error number " + errno + ".");
    }
 
    /*
     *   This method launches SilverLaunch.exe from devRoot.
     *
     * @param devRoot -  the current development root directory, if null
     * assumes that SilverLaunch.exe is in the path
     * @param command -  the arguments to SilverLaunch
     */
    public Process execCommand(String devRoot, String command)
        throws Exception {
            if( devRoot != null) {
                // devRoot is prepended with no separator added, so it is expected to end in a path
                // separator.
                return Runtime.getRuntime().exec(devRoot + "SilverLaunch.exe " + command);
            } else {
                return Runtime.getRuntime().exec("SilverLaunch.exe " + command);
            }
    }

    public Process lauchSilverClient(String devRoot, String command)
        throws Exception {
            // devRoot is prepended as is, without a separator and without a null check.
            return Runtime.getRuntime().exec(devRoot + "SilverJRunner " + command);
    }
    
    /**
     * winTK override to return Windows ';' classpath delimiter
     */
    public char getClassPathDelimeter(){
       // Windows separates classpath entries with ';'.
       return ';';
    }

    /**
     * winTK override to launch the external editor on the given file
     */
    public Process launchExternalEditor(String editorCmd, String file)
        throws IOException {
        // The file path is quoted so that a path containing spaces stays one argument.
        return Runtime.getRuntime().exec(editorCmd + " \"" + file + "\"");
    }

    
    
/**
 * Returns the default hostname to use
 * @return "localhost", with the HTTP port appended if one is set
 */
    public String getDefaultLocalhost(){
        // Example: a null port gives "localhost", and a port of "8080" gives "localhost:8080".
        String httpPort = getHttpPort();
        if (httpPort == null){
            return "localhost";
        } else {
            return "localhost:" + httpPort;
        }
    }

}
