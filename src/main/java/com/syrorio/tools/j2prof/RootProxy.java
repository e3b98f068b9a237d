/*
 * Records one root reference: its container type, a description built from that type's label, and
 * for global roots a stack trace that is printed by looking up ClassMgr method records.
 */
package com.syrorio.tools.j2prof;

import java.io.PrintStream;

/**
 * A RootProxy represents a reference FROM one of the machine's root references
 * to an object.
 */
class RootProxy extends ObjectProxy
{
   public RootProxy() {
   }
   
   public void initGlobalRoot(int depth, int[] trace)
   {
      // Global roots always take type 1 and no extra description.
      init(1,null);
      m_depth = depth;
      m_trace = trace;
   }
   
   /**
    * The description starts as the label of the given type, with any description appended after a
    * colon. A description ending in "Finalizer" switches m_type to 9 but keeps the label of the
    * original type.
    */
   public void init(int type, String description)
   {
      m_type = type;
      m_description = IEvMon.CONTAINER_TYPE[type];
      if (description != null) {
         m_description += ": " + description;
         if(description.endsWith("Finalizer")) {
            m_type = 9;
            System.out.println("Finalizer Root: " + this);
         }
      }
   }
   
   public void printStackTrace(PrintStream out, ClassMgr clsmgr) {
      // Prints m_depth frames of two ints each; line -3 prints as native, -2 as compiled, and any
      // other value as a line number.
      int count = m_depth * 2;
      // m_trace holds a method id / line number pair per frame
      for(int i=0; i< count; i+= 2) {
         MethodInfo minfo = clsmgr.getMethodInfo(m_trace[i]);
         out.println(minfo);
         ClassRef cref = minfo.getClassRef();
         String file = cref.getSourceName();
         int line = m_trace[i+1];
         switch(line) {
            case -3:
               out.println("  " + cref + " (" + file + ":<Native>)");
               break;
            case -2:
               out.println("  " + cref + " (" + file + ":<Compiled>)");
               break;
            default:
               out.println("  " + cref + " (" + file + ":" + line + ")");
               break;
         }
      }
   }

   int m_type;
   int m_depth;
   int[] m_trace;
}
