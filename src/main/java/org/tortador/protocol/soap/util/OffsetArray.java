package org.tortador.protocol.soap.util;

import java.lang.reflect.Array;

/**
 * An array sent in part: it spans the positions 0 to upper in each dimension, and holds the
 * elements from the position lower on, in row-major order. Positions outside these bounds throw
 * ArrayIndexOutOfBoundsException.
 */
public class OffsetArray {

  private int[] lower;
  private int[] upper;
  private Object[] values = new Object[0];

  public OffsetArray(int lower, int upper) {
    this(new int[] {lower}, new int[] {upper});
  }

  public OffsetArray(int[] lower, int[] upper) {
    if (lower.length != upper.length) {
      throw new IllegalArgumentException("lower and upper bounds differ in dimensions");
    }
    this.lower = lower;
    this.upper = upper;
  }

  /**
   * The elements from lower on; more than fit up to upper throw.
   */
  public void setInternalArray(Object[] values) {
    // Capacity is the span from lower to upper in row-major order. With upper {1,2} and lower
    // {0,1}, linear(upper) = 1*3+2 = 5 and linear(lower) = 1, so 5 elements fit.
    if (values.length > linear(upper) - linear(lower) + 1) {
      throw new ArrayIndexOutOfBoundsException("more elements than the array holds");
    }
    this.values = values;
  }

  public Object[] getInternalArray() {
    return values;
  }

  public int[] getLower() {
    return lower;
  }

  public int[] getUpper() {
    return upper;
  }

  /**
   * A position inside the bounds but before lower or past the held elements gives false rather
   * than throwing.
   */
  public boolean exists(int[] position) {
    try {
      int i = index(position);
      return i >= 0 && i < values.length;
    } catch (ArrayIndexOutOfBoundsException e) {
      return false;
    }
  }

  /**
   * A position of the array that was not sent gives null.
   */
  public Object get(int[] position) {
    int i = index(position);
    return (i >= 0 && i < values.length) ? values[i] : null;
  }

  public void set(int[] position, Object value) {
    // Only positions among the held elements can be set; others throw even when they lie inside
    // the bounds.
    values[index(position)] = value;
  }

  /**
   * A Java array of the component type spanning the whole array, one level per dimension, with the
   * elements held at their positions.
   */
  public Object toArray(Class type) {
    Object ret = newArray(type, upper);
    int first = linear(lower);
    for (int i = 0; i < values.length; i++) {
      // Null elements are skipped, so their places keep the array default; Array.set would reject
      // null for a primitive type.
      if (values[i] != null) {
        place(ret, position(first + i), values[i]);
      }
    }
    return ret;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("[");
    for (int i = 0; i < values.length; i++) {
      buf.append(i == 0 ? "" : ", ").append(values[i]);
    }
    return buf.append("]").toString();
  }

  /**
   * The index in the elements held; positions outside the array throw.
   */
  private int index(int[] position) {
    check(position, upper);
    // This is negative for a position before lower; get and exists treat that as not sent.
    return linear(position) - linear(lower);
  }

  /**
   * Row-major index over the full span, where dimension i has upper[i]+1 places. With upper {1,2},
   * the position {1,1} gives 1*3+1 = 4.
   */
  private int linear(int[] position) {
    int ret = 0;
    for (int i = 0; i < position.length; i++) {
      ret = ret * (upper[i] + 1) + position[i];
    }
    return ret;
  }

  /**
   * This is the inverse of linear: with upper {1,2}, the index 4 gives {1,1}.
   */
  private int[] position(int linear) {
    int[] ret = new int[upper.length];
    for (int i = ret.length - 1; i >= 0; i--) {
      ret[i] = linear % (upper[i] + 1);
      linear /= upper[i] + 1;
    }
    return ret;
  }

  /**
   * Throws ArrayIndexOutOfBoundsException for a position outside 0 to upper.
   */
  static void check(int[] position, int[] upper) {
    if (position.length != upper.length) {
      throw new ArrayIndexOutOfBoundsException("position has " + position.length + " dimensions");
    }
    for (int i = 0; i < position.length; i++) {
      if (position[i] < 0 || position[i] > upper[i]) {
        throw new ArrayIndexOutOfBoundsException("position " + position[i] + " out of 0.." + upper[i]);
      }
    }
  }

  /**
   * A Java array of the component type spanning 0 to upper, one level per dimension.
   */
  static Object newArray(Class type, int[] upper) {
    int[] dims = new int[upper.length];
    for (int i = 0; i < dims.length; i++) {
      dims[i] = upper[i] + 1;
    }
    return Array.newInstance(type, dims);
  }

  /**
   * Sets value at position in a Java array of as many levels as the position has entries.
   */
  static void place(Object array, int[] position, Object value) {
    // Steps down through every entry but the last; each level is an array of the next.
    for (int i = 0; i < position.length - 1; i++) {
      array = Array.get(array, position[i]);
    }
    Array.set(array, position[position.length - 1], value);
  }
}
