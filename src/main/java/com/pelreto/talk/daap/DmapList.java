package com.pelreto.talk.daap;

import com.pelreto.x.DBG;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a list of dmap entries (arbitrary pairs of tag/value),
 * filled while parsing received data or built from scratch.
 */
final class DmapList {

  private final List entries = new LinkedList();

  /** adds the specified pair */
  final void addEntry(DmapEntry entry)
    throws IllegalArgumentException {
    entries.add(entry);
  }

  
  /** returns the value for the specified tag code, if any */
  final Object getValue(String tagName) {
    if (null == tagName) return null;
    Object value = null;
    for (int i = 0, s = entries.size(); i < s; i++) {
      DmapEntry entry = (DmapEntry)entries.get(i);
      if (tagName.equals(entry.tag.code)) {
        value = entry.value;
        break;
      }
    }
    return value;
  }

  
  /** typed getter method */
  final byte getByte(String tagName, byte defVal) {
    byte by = 0;
    try {
      Byte value = (Byte)getValue(tagName);
      if (null != value) {
        by = value.byteValue();
      }
    } catch (Exception ignore) {
      DBG.msg(ignore);
    }
    return by;
  }

  
  /** typed getter method */
  final short getShort(String tagName, short defVal) {
    short sh = 0;
    try {
      Short value = (Short)getValue(tagName);
      if (null != value) {
        sh = value.shortValue();
      }
    } catch (Exception ignore) {
      DBG.msg(ignore);
    }
    return sh;
  }

  
  /** typed getter method */
  final int getInt(String tagName, int defVal) {
    int in = 0;
    try {
      Integer value = (Integer)getValue(tagName);
      if (null != value) {
        in = value.intValue();
      }
    } catch (Exception ignore) {
      DBG.msg(ignore);
    }
    return in;
  }

  
  /** typed getter method */
  final long getLong(String tagName, long defVal) {
    long lo = 0;
    try {
      Long value = (Long)getValue(tagName);
      if (null != value) {
        lo = value.longValue();
      }
    } catch (Exception ignore) {
      DBG.msg(ignore);
    }
    return lo;
  }

  
  /** returns an array containing all matching values */
  final Object[] getAllValues(String tagName) {
    List valueList = new LinkedList();
    for (int i = 0, s = entries.size(); i < s; i++) {
      DmapEntry entry = (DmapEntry)entries.get(i);
      if (tagName.equals(entry.tag.code)) {
        valueList.add(entry.value);
      }
    }
    return valueList.toArray(new Object[0]);
  }

  
  public final String toString() {
    return entries.toString();
  }

  
  static void printAll(DmapList dmap) {
    for (Iterator i = dmap.entries.iterator(); i.hasNext(); ) {
      DmapEntry entry = (DmapEntry)i.next();
      DBG.msg(entry.toString());
    }
  }

  
}
