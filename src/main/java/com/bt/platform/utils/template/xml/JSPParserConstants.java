/*
 * Holds the integer kinds of the tokens read from a JSP-style template, the numbers of the lexer
 * states, and a printable image for each kind.
 */
package com.bt.platform.utils.template.xml;

public interface JSPParserConstants {

  /**
   * Kind numbers are not contiguous: kinds 8, 9, 15, 16, 31, 32, 38 and 39 have images in
   * tokenImage but no named constant.
   */
  int EOF = 0;
  int JAVA_TKN_1 = 1;
  int ELEMENT_OPEN_TAG_OPEN = 2;
  int ELEMENT_CLOSE_TAG_OPEN = 3;
  int SCRIPTLET_OPEN = 4;
  int SCRIPTLET_STRING_OPEN = 5;
  int SCRIPTLET_DECL_OPEN = 6;
  int XML_COMMENT = 7;
  int PAGE_IMPORT = 10;
  int PAGE_INCLUDE = 11;
  int SPACE = 12;
  int ATTRIBUTE_EQ = 13;
  int ELEMENT_TAG_CLOSE = 14;
  int ELEMENT_END_TAG_CLOSE = 17;
  int ELEMENT_NAME = 18;
  int ATTRIBUTE_VALUE = 19;
  int ATTR_SCRIPTLET_STRING_OPEN = 20;
  int ATTR_JAVA_EXPR = 21;
  int ATTR_SCRIPTLET_STRING_CLOSE = 22;
  int ATTRIBUTE_END = 23;
  int JAVA_EXPR = 24;
  int SCRIPTLET_STRING_CLOSE = 25;
  int JAVA_TKN = 26;
  int SCRIPTLET_CLOSE = 27;
  int JAVA_DECL_TKN = 28;
  int SCRIPTLET_DECL_CLOSE = 29;
  int IMPORT_TKN = 30;
  int IMPORT_VALUE = 33;
  int IMPORT_EQ = 34;
  int IMPORT_EQ_END = 35;
  int IMPORT_CLOSE = 36;
  int FILE_TKN = 37;
  int INCLUDE_VALUE = 40;
  int INCLUDE_EQ = 41;
  int INCLUDE_EQ_END = 42;
  int INCLUDE_CLOSE = 43;

  /**
   * Lexer states are numbered separately from token kinds, so DEFAULT sharing the value 0 with EOF
   * is no clash.
   */
  int DEFAULT = 0;
  int WithinXMLComment = 1;
  int WithinElementOpen = 2;
  int WithinAttribute = 3;
  int WithinAttributeScripletString = 4;
  int WithinScripletString = 5;
  int WithinScriplet = 6;
  int WithinScripletDecl = 7;
  int WithinPageImport = 8;
  int WithinPageInclude = 9;

  /**
   * Indexed by token kind, so tokenImage[3] is the quoted "</" and matches ELEMENT_CLOSE_TAG_OPEN.
   * Literal tokens appear quoted, while named ones appear in angle brackets.
   */
  String[] tokenImage = {
    "<EOF>",
    "<JAVA_TKN_1>",
    "<ELEMENT_OPEN_TAG_OPEN>",
    "\"</\"",
    "\"<%\"",
    "\"<%=\"",
    "\"<%!\"",
    "\"<!--\"",
    "\"-->\"",
    "<token of kind 9>",
    "\"<%@page\"",
    "\"<%@include\"",
    "<SPACE>",
    "\"=\\\"\"",
    "\">\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"/>\"",
    "<ELEMENT_NAME>",
    "<ATTRIBUTE_VALUE>",
    "\"<%=\"",
    "<ATTR_JAVA_EXPR>",
    "\"%>\"",
    "\"\\\"\"",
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
