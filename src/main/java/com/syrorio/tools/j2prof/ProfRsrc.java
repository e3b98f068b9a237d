/*
 * Gives static access to the profiler's resources through one PvIC, which is created on first use.
 * Menus are built by passing rows of m_menudata to it, and strings, images and image tips are
 * looked up by int id.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.gui.PvIC;

import java.awt.Component;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.PopupMenu;

/**
 * Access to profiler resources
 */
public class ProfRsrc {
	/**
	 * Selects the only row of m_menudata.
	 */
	public static final int MENU_BAR_INDEX = 0;

	/**
	 * Menu layout codes handed as-is to PvIC.loadMenuBar and loadPopupMenu.
	 */
	private static final int[][] m_menudata = {
	{-1,ProfUI.AC_FILE_OPEN,0,
	    ProfUI.AC_FILE_SAVE,0,-3,
		        ProfUI.AC_FILE_EXIT,0,-2,
	-1,ProfUI.AC_EDIT_DELETE,2032,
		-3,
		ProfUI.AC_FILE_PROPERTIES,0,-2,
	-1,
		-2,
	-5,
	}
	};

	/**
	 * Each _u/_d pair has adjacent ids, with _u one lower (TimingTool_u 3, TimingTool_d 4).
	 */
	public static final int DUMMY				= 0;
	public static final int CallTreeView_d									= 22;
	public static final int UpLevel_d									= 15;
	public static final int RepeatRun_d									= 19;
	public static final int MonitorObjects_u									= 27;
	public static final int SetBaseline_d									= 13;
	public static final int AddRunNoDots_d									= 11;
	public static final int MethodSummaryView_u									= 23;
	public static final int TimingTool_u									= 3;
	public static final int MonitorTool_u									= 7;
	public static final int HeapwalkTool_u									= 5;
	public static final int AddRun_u									= 16;
	public static final int AllObjects_u									= 25;
	public static final int MonitorObjects_d									= 28;
	public static final int CallTreeView_u									= 21;
	public static final int UpLevel_u									= 14;
	public static final int MethodSummaryView_d									= 24;
	public static final int HeapwalkTool_d									= 6;
	public static final int TimingTool_d									= 4;
	public static final int MonitorTool_d									= 8;
	public static final int AddRun_d									= 17;
	public static final int RepeatRun_u									= 18;
	public static final int ProfilerIcon									= 1;
	public static final int AllObjects_d									= 26;
	public static final int AddRunNoDots_u									= 10;
	public static final int SetBaseline_u									= 12;

	private static PvIC m_IC;

	public static MenuBar getMenu(Component owner, Menu windowsubmenu) {
		return getIC().loadMenuBar(m_menudata[MENU_BAR_INDEX], MENU_BAR_INDEX, owner, windowsubmenu);
	}

	public static PopupMenu getPopupMenu(Component owner, int menuID) {
		// menuID selects both the row and the id passed on; m_menudata has only row 0, so any
		// other value throws ArrayIndexOutOfBoundsException.
		return getIC().loadPopupMenu(m_menudata[menuID], menuID, owner);
	}

	public static String getString(int id) {
		return getIC().getString(id);
	}

	public static Image getImage(int num) {
		return getIC().getImage(num);
	}

	public static String getImageTip(int num) {
		return getIC().getImageTip(num);
	}

	public static PvIC getIC() {
		// Created on first call and reused by every later lookup.
		if (null == m_IC) {
			m_IC = new PvIC("com/syrorio/tools/j2prof/", "ProfRsrc%1.123");
		}
		return m_IC;
	}
}
