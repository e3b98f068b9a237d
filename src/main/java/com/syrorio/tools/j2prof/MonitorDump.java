/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.syrorio.tools.j2prof;

class MonitorDump {

}
