/*
 * Turns a received byte buffer into a tree of tag/value entries. The constructor keeps the bytes,
 * and parse runs readEntries over them into root, logging failures rather than throwing them. Each
 * entry is a 4-byte tag code, a 4-byte big-endian size and a payload whose reading is chosen by
 * the tag's registered type. Container types recurse on their own payload slice. Callers must call
 * parse before reading root, which otherwise stays empty.
 */
package com.pelreto.talk.daap;

import com.pelreto.x.DBG;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The DMAPContainer consumes and holds the data lists as tree structure.
 */
final class DmapContainer {

  private static boolean verbose = false;
  private byte[] data;
  final DmapList root = new DmapList();

  
  /** stores the received data */
  DmapContainer(byte[] received) {
    // A null buffer becomes an empty one, so parse then reads nothing and root stays empty.
    data = (received != null)
      ? received
      : new byte[0];
  }

  
  /** parses the stored data into the root list, errors are logged */
  final void parse(TagRegistry tagLookup) {
    DataInputStream eis = null;
    ByteArrayInputStream bais = null;
    try {
      bais = new ByteArrayInputStream(data);
      eis = new DataInputStream(bais);
      readEntries(root, tagLookup, eis);
    } catch (Exception e) {
      // A truncated or malformed buffer stops parsing here; entries already added stay in root, so
      // root may hold only part of the tree.
      DBG.msg(e);
    }
    try {
      if (bais != null) bais.close();
    } catch (IOException ignore) { /* ignore */ }
    try {
      if (eis != null) eis.close();
    } catch (IOException ignore) { /* ignore */ }
  }

  
  private static void readEntries(DmapList list, TagRegistry tagLookup, DataInputStream eis)
    throws Exception {
    
    // For a byte array stream, available() is the count of unread bytes, so the loop ends once the
    // buffer is used up.
    while (eis.available() > 0) {
      byte[] tagCode = new byte[4];
      eis.readFully(tagCode);
      String code = new String(tagCode);
      int size = eis.readInt();
      // The condition limits size to 0..49152 (48*64*16) before size is used to allocate the
      // payload buffers below.
      DAAP.check("bad size: " + size, ((size >= 0)&&(size <= 48*64*16)));
      Object value = null;
      TagDefinition tag;
      TagDefinition lookedup = tagLookup.lookup(code);
      // Tags the registry doesn't know get type 10, which falls to the default case and is kept as
      // raw bytes.
      if (null == lookedup) {
        // unknown tag types are read as raw data
        tag = new TagDefinition(code, 10);
      } else {
        tag = lookedup;
      }
      // Types 3 to 6 read exactly 1, 2, 4 or 8 bytes regardless of size. The container, string and
      // default cases read exactly size bytes.
      switch(tag.type) {
        case 2: // container
          value = new DmapList();
          DataInputStream eeis = null;
          ByteArrayInputStream bbais = null;
          try {
            // Copying the payload into its own array bounds the nested parse, so a child list
            // never consumes the bytes of the parent's later entries.
            byte[] b = new byte[size];
            eis.readFully(b);
            bbais = new ByteArrayInputStream(b);
            eeis = new DataInputStream(bbais);
            readEntries((DmapList)value, tagLookup, eeis);
          } finally {
            try {
              if (eeis != null) eeis.close();
            } catch (IOException ignore) { /* ignore */ }
            try {
              if (bbais != null) bbais.close();
            } catch (IOException ignore) { /* ignore */ }
          }
          break;
        case 3: value = new Byte(eis.readByte()); break;
        case 4: value = new Short(eis.readShort()); break;
        case 5: value = new Integer(eis.readInt()); break;
        case 6: value = new Long(eis.readLong()); break;
        case 7: { // string
          byte[] b = new byte[size];
          eis.readFully(b);
          value = new String(b, StandardCharsets.UTF_8);
          break;
        }
        default:
          // treat arbitrary data defensively as byte array
          byte[] b = new byte[size];
          eis.readFully(b);
          value = b;
          break;
      }
      DmapEntry entry = new DmapEntry(tag, value);
      list.addEntry(entry);
    }
    
  }

  
}
