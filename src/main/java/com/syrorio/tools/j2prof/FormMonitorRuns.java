/*
 * Constructs a FormBase for the given controller and adds nothing else.
 */
package com.syrorio.tools.j2prof;

class FormMonitorRuns extends FormBase {
	public FormMonitorRuns(ToolBase controller) {
		super(controller, null);
	}
}
