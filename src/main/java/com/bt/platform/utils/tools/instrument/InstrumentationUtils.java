/*
 * Attaches a Byte Buddy agent to the running JVM on first use and keeps the resulting
 * Instrumentation for every later redefinition. getInstrumentation is synchronized so that
 * concurrent first callers install the agent only once.
 */
package com.bt.platform.utils.tools.instrument;

import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;

import net.bytebuddy.agent.ByteBuddyAgent;

/**
 * Redefines loaded classes through the running JVM's Instrumentation.
 */
public class InstrumentationUtils {

   private static Instrumentation instrumentation;

   private static synchronized Instrumentation getInstrumentation(){
      if(instrumentation == null){
         instrumentation = ByteBuddyAgent.install();
      }
      return instrumentation;
   }

   public static void redefineClass(ClassDefinition classDefinition){
      try{
         getInstrumentation().redefineClasses(classDefinition);
      }catch(Exception e){
         // Any failure, such as a class change the JVM does not support, is rethrown unchecked
         // with the class name.
         throw new RuntimeException("Unable to redefine class " + classDefinition.getDefinitionClass().getName(), e);
      }
   }
}
