package com.pelreto.talk.daap;

import java.util.HashMap;
import java.util.Map;

/**
 * tag repository for checks and lookups
 */
final class TagRegistry {

  private final Map tags = new HashMap();

  /** add one definition */
  final void register(String code, int type)
    throws IllegalArgumentException {
    if (code.length() != 4)
      throw new IllegalArgumentException();
    TagDefinition tag = new TagDefinition(code, type);
    tags.put(tag.code, tag);
  }
  
    
  /** returns null only if unknown tag code */
  final TagDefinition lookup(String code) {
    return (TagDefinition)tags.get(code);
  }

  
}
