/*
 * Numbers for the template parser's token kinds and lexical states, plus tokenImage, which holds
 * the display text for each token kind.
 */
package com.bt.platform.utils.template.raw;

/**
 * Token constants of the template parser
 */
public interface TemplateParserConstants {

  /**
   * Kinds 1, 2, 16, 17, 23 and 24 have no named constant; tokenImage shows them as newline,
   * carriage return, space and tab.
   */
  int EOF = 0;
  int JAVA_TKN_1 = 3;
  int SCRIPTLET_OPEN = 4;
  int SCRIPTLET_STRING_OPEN = 5;
  int SCRIPTLET_DECL_OPEN = 6;
  int PAGE_IMPORT = 7;
  int PAGE_INCLUDE = 8;
  int JAVA_EXPR = 9;
  int SCRIPTLET_STRING_CLOSE = 10;
  int JAVA_TKN = 11;
  int SCRIPTLET_CLOSE = 12;
  int JAVA_DECL_TKN = 13;
  int SCRIPTLET_DECL_CLOSE = 14;
  int IMPORT_TKN = 15;
  int IMPORT_VALUE = 18;
  int IMPORT_EQ = 19;
  int IMPORT_EQ_END = 20;
  int IMPORT_CLOSE = 21;
  int FILE_TKN = 22;
  int INCLUDE_VALUE = 25;
  int INCLUDE_EQ = 26;
  int INCLUDE_EQ_END = 27;
  int INCLUDE_CLOSE = 28;

  /**
   * Lexical state numbers are a separate range from token kinds, so DEFAULT and EOF are both 0.
   */
  int DEFAULT = 0;
  int WithinScripletString = 1;
  int WithinScriplet = 2;
  int WithinScripletDecl = 3;
  int WithinPageImport = 4;
  int WithinPageInclude = 5;

  /**
   * Indexed by token kind, e.g. tokenImage[SCRIPTLET_OPEN] is the quoted text "<%"; kinds 10, 12,
   * 14, 21 and 28 all show "%>".
   */
  String[] tokenImage = {
    "<EOF>",
    "\"\\n\"",
    "\"\\r\"",
    "<JAVA_TKN_1>",
    "\"<%\"",
    "\"<%=\"",
    "\"<%!\"",
    "\"<%@page\"",
    "\"<%@include\"",
    "<JAVA_EXPR>",
    "\"%>\"",
    "<JAVA_TKN>",
    "\"%>\"",
    "<JAVA_DECL_TKN>",
    "\"%>\"",
    "\"import\"",
    "\" \"",
    "\"\\t\"",
    "<IMPORT_VALUE>",
    "\"=\\\"\"",
    "\"\\\"\"",
    "\"%>\"",
    "\"file\"",
    "\" \"",
    "\"\\t\"",
    "<INCLUDE_VALUE>",
    "\"=\\\"\"",
    "\"\\\"\"",
    "\"%>\"",
  };

}
