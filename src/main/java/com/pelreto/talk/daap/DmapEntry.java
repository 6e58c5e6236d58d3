/*
 * Pairs a tag definition with its parsed value, printed as code=value with byte arrays shown by
 * length, e.g. [12].
 */
package com.pelreto.talk.daap;

final class DmapEntry {

  final TagDefinition tag;
  final Object value;

  DmapEntry(TagDefinition tag, Object value) {
    this.tag = tag;
    this.value = value;
  }

  
  public final String toString() {
    Object disp = value;
    if (disp instanceof byte[]) {
      disp = "[" + ((byte[])disp).length + "]";
    }
    return tag.code + "=" + disp;
  }

  
}
