package org.tortador.protocol.soap;

import org.tortador.protocol.soap.util.OffsetArray;
import org.tortador.protocol.soap.util.SparseArray;
import org.tortador.protocol.soap.util.Util;

/** <p>This class can hold any array. Internal there exist 3 types:
 * The 'classic' java array, the offset array and the sparse array.</p>*/
public class SoapArray {
    /** Defines an empty (=null) array */
    public static final short NULL_ARRAY = 0;

    /** Defines an java array */
    public static final short JAVA_ARRAY = 1;

    /** Defines an offset array */
    public static final short OFFSET_ARRAY = 2;

    /** Defines an sparse array */
    public static final short SPARSE_ARRAY = 3;

    private short type;
    private Class javaType;
    private SparseArray SArray = null;
    private OffsetArray OArray = null;
    private int depth;
    private Class leafType;

    /** <p>Use this public <code>constructor</code>
     *  if you want an empty (null) array without a type.</p>*/
    public SoapArray() {
        type = NULL_ARRAY;

        return;
    }

    /**
     * <p>Use this public <code>constructor</code> if you want an
     * empty (null) array of a given java type.</p>
     *
     * @param newType : the java type of the array, must not be SoapArray
     */
    public SoapArray(Class newType) {
        if (newType == null)
            throw new IllegalArgumentException("javaType not set.");

        // A SoapArray may not wrap itself as a flat element type; nested arrays
        // must use a depth constructor, where javaType becomes SoapArray and leafType holds the
        // element type.
        if (SoapArray.class.equals(newType))
            throw new IllegalArgumentException(
                    "SoapArray not allowed here. Use other constructor.");

        this.depth = 0;
        this.javaType = newType;
        this.leafType = newType;
        type = NULL_ARRAY;

        return;
    }

    /** <p>Use this public <code>constructor</code> if you want an empty
     * (null) multidimensional array.</p>
     *
     * @param newDepth : the depth (number of dimensions) of the array,
     * must be &gt;= 1
     *
     * @param newType : the java type of all leaf elements of the array
     */
    public SoapArray(int newDepth, Class newType) {
        if (newDepth < 1)
            throw new IllegalArgumentException("depth < 1");
        if (newType == null)
            throw new IllegalArgumentException("leafType not set.");

        this.depth = newDepth;
        // For multidimensional arrays each element is itself a SoapArray, so javaType is fixed to
        // SoapArray and the given type is kept as leafType.
        this.javaType = SoapArray.class;
        this.leafType = newType;
        type = NULL_ARRAY;

        return;
    }

    /** <p>Use this public <code>constructor</code> if you want to store
     *  a sparse array</p>
     *
     * @param newType : the java type of the sparse array, must not be SoapArray
     * @param newArray : the sparse array
     */
    public SoapArray(Class newType, SparseArray newArray) {
        if (newType == null)
            throw new IllegalArgumentException("javaType not set.");

        if (SoapArray.class.equals(newType))
            throw new IllegalArgumentException(
                    "SoapArray not allowed here. Use other constructor.");

        this.depth = 0;
        this.javaType = newType;
        this.leafType = newType;

        setSparseArray(newArray);
        return;
    }

    /** <p>Use this public <code>constructor</code> if you want to
     *  store a multidimensional sparse array.</p>
     *
     * @param newDepth : the depth of the array (number of dimensions),
     * must be &gt;= 1
     * @param newType : the java type of all leaf elements of the array
     * @param newArray : the sparse array
     */
    public SoapArray(int newDepth, Class newType, SparseArray newArray) {
        if (newDepth < 1)
            throw new IllegalArgumentException("depth < 1");
        if (newType == null)
            throw new IllegalArgumentException("leafType not set.");

        this.depth = newDepth;
        this.javaType = SoapArray.class;
        this.leafType = newType;

        setSparseArray(newArray);
        return;
    }

    /** <p>Use this public <code>constructor</code> if you want to store
     *  an offset array.</p>
     *
     * @param newType : the java type of the offset array, must not be SoapArray
     * @param newArray : the offset array
     */
    public SoapArray(Class newType, OffsetArray newArray) {
        if (newType == null)
            throw new IllegalArgumentException("javaType not set.");

        if (SoapArray.class.equals(newType))
            throw new IllegalArgumentException(
                    "SoapArray not allowed here. Use other constructor.");

        this.depth = 0;
        this.javaType = newType;
        this.leafType = newType;

        setOffsetArray(newArray);
        return;
    }

    /** <p>Use this public <code>constructor</code> if you want to store an
     * multidimensional offset array.</p>
     *
     * @param newDepth : the depth of the offset array (number of dimensions),
     * must be &gt;= 1
     * @param newType : the java type of all leaf elements of the array
     * @param newArray : the offset array
     */
    public SoapArray(int newDepth, Class newType, OffsetArray newArray) {
        if (newDepth < 1)
            throw new IllegalArgumentException("depth<1");
        if (newType == null)
            throw new IllegalArgumentException("leafType not set.");

        this.depth = newDepth;
        this.javaType = SoapArray.class;
        this.leafType = newType;

        setOffsetArray(newArray);
        return;
    }

    /** <p>Use this public <code>constructor</code> if you want to
     *  store a java array.</p>
     *
     * @param newType : the java type of the java array
     * @param newArray : the java array
     */
    public SoapArray(Class newType, Object[] newArray) {
        // The type is not checked against SoapArray here, and depth stays 0 and leafType stays
        // unset; getLeafType returns javaType when depth is 0.
        if (newType == null)
            throw new IllegalArgumentException("javaType not set.");

        this.javaType = newType;
        setJavaArray(newArray);

        return;
    }

    public void setSparseArray(SparseArray newValue) {
        // Setting one backing store clears the other, so only the store matching type is ever
        // non-null. A null argument still changes type, and later calls then fail on the null
        // store.
        type = SPARSE_ARRAY;
        SArray = newValue;
        OArray = null;

        return;
    }

    public SparseArray getSparseArray() {
        return SArray;
    }

    public void setOffsetArray(OffsetArray newValue) {
        type = OFFSET_ARRAY;
        SArray = null;
        OArray = newValue;

        return;
    }

    public OffsetArray getOffsetArray() {
        return OArray;
    }

    /** Wraps the java array in an offset array starting at index 0. */
    public void setJavaArray(Object[] newValue) {
        type = JAVA_ARRAY;
        SArray = null;
        // A java array is stored as an offset array with bounds 0 to length-1, so JAVA_ARRAY and
        // OFFSET_ARRAY share every code path below. For a 5-element array the bounds are 0 and 4.
        // A null array throws NullPointerException here, after type has already been changed.
        OArray = new org.tortador.protocol.soap.util.OffsetArray(0,
                newValue.length - 1);
        OArray.setInternalArray(newValue);

        return;
    }

    public Object[] getJavaArray() {
        // For a sparse or null array this returns null, because only OArray holds a plain internal
        // array.
        return OArray != null ? OArray.getInternalArray() : null;
    }

    public Class getType() {
        return javaType;
    }

    public boolean isNull() {
        return type == NULL_ARRAY;
    }

    public short getArrayType() {
        return type;
    }

    /**
     * A null array has length 0. For a sparse array this is the number of stored entries, not the
     * span between its bounds.
     */
    public int getLength() {
        int length = 0;

        switch (type) {
            case JAVA_ARRAY:
            case OFFSET_ARRAY:
                length = OArray.getInternalArray().length;
                break;
            case SPARSE_ARRAY:
                length = SArray.size();
                break;
            default:
                break;
        }

        return length;
    }

    public Object get(int position) {
        return get(new int[]{position});
    }

    /**
     * A null array throws NullPointerException here, while exists returns false for the same
     * array. Callers can test isNull or exists first to avoid the exception.
     */
    public Object get(int[] position) {
        switch (type) {
            case NULL_ARRAY:
                throw new NullPointerException();
            case JAVA_ARRAY:
            case OFFSET_ARRAY:
                return OArray.get(position);
            case SPARSE_ARRAY:
                return SArray.get(position);
            default:
                return null;
        }
    }

    public boolean getBoolean(int position) {
        return getBoolean(new int[]{position});
    }

    public boolean getBoolean(int[] position) {
        // Each typed getter casts to the exact wrapper class. An Integer read through getLong
        // throws ClassCastException, and an absent (null) element throws NullPointerException on
        // unboxing.
        return ((Boolean) get(position)).booleanValue();
    }

    public byte getByte(int position) {
        return getByte(new int[]{position});
    }

    public byte getByte(int[] position) {
        return ((Byte) get(position)).byteValue();
    }

    public char getChar(int position) {
        return getChar(new int[]{position});
    }

    public char getChar(int[] position) {
        return ((Character) get(position)).charValue();
    }

    public double getDouble(int position) {
        return getDouble(new int[]{position});
    }

    public double getDouble(int[] position) {
        return ((Double) get(position)).doubleValue();
    }

    public float getFloat(int position) {
        return getFloat(new int[]{position});
    }

    public float getFloat(int[] position) {
        return ((Float) get(position)).floatValue();
    }

    public int getInt(int position) {
        return getInt(new int[]{position});
    }

    public int getInt(int[] position) {
        return ((Integer) get(position)).intValue();
    }

    public long getLong(int position) {
        return getLong(new int[]{position});
    }

    public long getLong(int[] position) {
        return ((Long) get(position)).longValue();
    }

    public short getShort(int position) {
        return getShort(new int[]{position});
    }

    public short getShort(int[] position) {
        return ((Short) get(position)).shortValue();
    }

    public boolean exists(int position) {
        return exists(new int[]{position});
    }

    public boolean exists(int[] position) {
        switch (type) {
            case NULL_ARRAY:
                return false;
            case JAVA_ARRAY:
            case OFFSET_ARRAY:
                return OArray.exists(position);
            case SPARSE_ARRAY:
                return SArray.exists(position);
            default:
                return false;
        }
    }

    public void set(int position, Object value) {
        set(new int[]{position}, value);
    }

    public void set(int[] position, Object value) {
        // Values are checked against the wrapper of javaType, so primitive element types accept
        // their boxed form. For example, an int array takes an Integer. Null skips the check and
        // is stored as is. For depth-based arrays javaType is SoapArray, so only SoapArray
        // elements are accepted.
        if (value != null &&
                !Util.wrapper(this.javaType).isInstance(value))
            throw new ArrayStoreException("Wrong type.");

        // The type check runs before the null-array check, so a value of the wrong type in a null
        // array raises ArrayStoreException rather than NullPointerException.
        switch (type) {
            case NULL_ARRAY:
                throw new NullPointerException();
            case JAVA_ARRAY:
            case OFFSET_ARRAY:
                OArray.set(position, value);
                break;
            case SPARSE_ARRAY:
                SArray.set(position, value);
                break;
            default:
                break;
        }
    }

    public void setBoolean(int position, boolean value) {
        setBoolean(new int[]{position}, value);
    }

    public void setBoolean(int[] position, boolean value) {
        set(position, new Boolean(value));
    }

    public void setByte(int position, byte value) {
        setByte(new int[]{position}, value);
    }

    public void setByte(int[] position, byte value) {
        set(position, new Byte(value));
    }

    public void setChar(int position, char value) {
        setChar(new int[]{position}, value);
    }

    public void setChar(int[] position, char value) {
        set(position, new Character(value));
    }

    public void setDouble(int position, double value) {
        setDouble(new int[]{position}, value);
    }

    public void setDouble(int[] position, double value) {
        set(position, new Double(value));
    }

    public void setFloat(int position, float value) {
        setFloat(new int[]{position}, value);
    }

    public void setFloat(int[] position, float value) {
        set(position, new Float(value));
    }

    public void setInt(int position, int value) {
        setInt(new int[]{position}, value);
    }

    public void setInt(int[] position, int value) {
        set(position, new Integer(value));
    }

    public void setLong(int position, long value) {
        setLong(new int[]{position}, value);
    }

    public void setLong(int[] position, long value) {
        set(position, new Long(value));
    }

    public void setShort(int position, short value) {
        setShort(new int[]{position}, value);
    }

    public void setShort(int[] position, short value) {
        set(position, new Short(value));
    }

    /**
     * Bounds hold one entry per dimension; like get, a null array throws instead of returning
     * empty bounds.
     */
    public int[] getLower() {
        switch (type) {
            case NULL_ARRAY:
                throw new NullPointerException();
            case JAVA_ARRAY:
            case OFFSET_ARRAY:
                return OArray.getLower();
            case SPARSE_ARRAY:
                return SArray.getLower();
            default:
                return new int[0];
        }
    }

    public int[] getUpper() {
        switch (type) {
            case NULL_ARRAY:
                throw new NullPointerException();
            case JAVA_ARRAY:
            case OFFSET_ARRAY:
                return OArray.getUpper();
            case SPARSE_ARRAY:
                return SArray.getUpper();
            default:
                return new int[0];
        }
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Flat arrays never set leafType in the Object[] constructor, so depth 0 falls back to
     * javaType.
     */
    public Class getLeafType() {
        if (depth == 0)
            return this.javaType;

        return this.leafType;
    }

    /**
     * The result is converted to an array of javaType. A null array yields null rather than an
     * empty array.
     */
    public Object toArray() {
        switch (type) {
            case JAVA_ARRAY:
            case OFFSET_ARRAY:
                return OArray.toArray(this.javaType);
            case SPARSE_ARRAY:
                return SArray.toArray(this.javaType);
            default:
                return null;
        }
    }

    public String toString() {
        // A null array prints as "empty".
        String returnValue = "empty";

        switch (type) {
            case JAVA_ARRAY:
                returnValue = "Java Array: " + OArray.toString();

                break;
            case OFFSET_ARRAY:
                returnValue = "Offset Array: " + OArray.toString();

                break;
            case SPARSE_ARRAY:
                returnValue = "Sparse Array: " + SArray.toString();

                break;
            default:
                break;
        }

        return returnValue;
    }
}
