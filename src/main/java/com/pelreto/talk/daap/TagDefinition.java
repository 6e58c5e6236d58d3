package com.pelreto.talk.daap;

/**
 * A dmap tag: its 4-character code and the type its value is read as (2 list, 3 byte, 4 short,
 * 5 int, 6 long, 7 string; anything else raw bytes).
 */
final class TagDefinition {

  final String code;
  final int type;

  TagDefinition(String code, int type) {
    this.code = code;
    this.type = type;
  }

  
}
