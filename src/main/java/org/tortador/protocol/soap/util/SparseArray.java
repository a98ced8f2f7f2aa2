package org.tortador.protocol.soap.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * An array of which only some positions are sent: it spans the positions 0 to upper in each
 * dimension and holds the elements set, in row-major order of their positions.
 */
public class SparseArray {

  /**
   * One element: its position (an int[]) and its value.
   */
  public static class IteratorEntry {
    private int[] key;
    private Object value;

    IteratorEntry(int[] key, Object value) {
      this.key = key;
      this.value = value;
    }

    public Object getKey() {
      return key;
    }

    public Object getValue() {
      return value;
    }
  }

  /**
   * Compares equal-length positions only; set and get check the length against upper before the
   * map is touched, and exists checks it first.
   */
  private static final Comparator ROW_MAJOR = new Comparator() {
    public int compare(Object a, Object b) {
      int[] x = (int[]) a;
      int[] y = (int[]) b;
      for (int i = 0; i < x.length; i++) {
        if (x[i] != y[i]) return (x[i] < y[i]) ? -1 : 1;
      }
      return 0;
    }
  };

  private int[] upper;
  private TreeMap values = new TreeMap(ROW_MAJOR);

  public SparseArray(int[] upper) {
    this.upper = upper;
  }

  /**
   * A position outside the bounds throws ArrayIndexOutOfBoundsException unless grow is set, which
   * widens the bounds to take it.
   */
  public void set(int[] position, Object value, boolean grow) {
    // A position with another number of dimensions is not grown, and it then throws in check.
    if (grow && position.length == upper.length) {
      for (int i = 0; i < position.length; i++) {
        // upper is widened in place, so the array given to the constructor and the one returned by
        // getUpper change too.
        upper[i] = Math.max(upper[i], position[i]);
      }
    }
    OffsetArray.check(position, upper);
    // The key is cloned so later changes to the caller's array cannot disturb the map's order.
    values.put(position.clone(), value);
  }

  public void set(int[] position, Object value) {
    set(position, value, true);
  }

  public Object get(int[] position) {
    OffsetArray.check(position, upper);
    return values.get(position);
  }

  public boolean exists(int[] position) {
    // There is no bounds check here: a position outside the bounds gives false. The length test
    // keeps the comparator from running on a mismatched position.
    return position.length == upper.length && values.containsKey(position);
  }

  public int size() {
    return values.size();
  }

  public int[] getLower() {
    // This is always all zeros; a sparse array starts at 0 in every dimension.
    return new int[upper.length];
  }

  public int[] getUpper() {
    return upper;
  }

  /**
   * The elements as IteratorEntry, in row-major order of their positions.
   */
  public Set entrySet() {
    // LinkedHashSet keeps the row-major order of the map.
    Set ret = new LinkedHashSet();
    for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      ret.add(new IteratorEntry((int[]) e.getKey(), e.getValue()));
    }
    return ret;
  }

  /**
   * A Java array of the component type spanning the whole array, one level per dimension, with the
   * elements set at their positions.
   */
  public Object toArray(Class type) {
    Object ret = OffsetArray.newArray(type, upper);
    for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      // Null values are skipped, as in OffsetArray, leaving the array default.
      if (e.getValue() != null) {
        OffsetArray.place(ret, (int[]) e.getKey(), e.getValue());
      }
    }
    return ret;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("{");
    for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      buf.append(buf.length() > 1 ? ", " : "").append(Arrays.toString((int[]) e.getKey())).append('=').append(e.getValue());
    }
    return buf.append("}").toString();
  }
}
