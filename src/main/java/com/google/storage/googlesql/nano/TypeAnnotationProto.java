/*
 * Declares two nano protobuf messages with no fields of their own, each with a nested set of
 * integer constants, and five extensions that attach enum or boolean values to field or message
 * options. Both messages parse by handing every nonzero tag to the base class to keep as unknown
 * data. They do not override serialization, so only those kept bytes and any extensions are
 * written. The extensions are read and set through the options messages they extend.
 */
package com.google.storage.googlesql.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.DescriptorProtos;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.Extension;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface TypeAnnotationProto {

final class DeprecatedEncoding extends ExtendableMessageNano<DeprecatedEncoding> implements Cloneable {
  public DeprecatedEncoding() {
    clear();
  }

  @Override
  public DeprecatedEncoding mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
      }
      // With no known fields, any nonzero tag goes to the base class; parsing stops at end of
      // input (tag 0) or when the base class declines the tag.
      if (!super.storeUnknownField(input, tag)) {
        return this;
      }
    }
  }

  public static DeprecatedEncoding parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new DeprecatedEncoding().mergeFrom(input);
  }

  public static DeprecatedEncoding parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new DeprecatedEncoding(), data);
  }

  public DeprecatedEncoding clear() {
    // Only unknown data and the cached size need resetting, since the message declares no fields.
    this.unknownFieldData = null;
    this.cachedSize = -1;
    return this;
  }

  @Override
  public DeprecatedEncoding clone() {
    try {
      return (DeprecatedEncoding) super.clone();
    } catch (CloneNotSupportedException e) {
      // Cannot occur because the class implements Cloneable, so it is rethrown as an
      // AssertionError.
      throw new AssertionError(e);
    }
  }

  /**
   * Shared zero-length array, created once under the library-wide lazy-init lock.
   */
  private volatile static DeprecatedEncoding[] _emptyArray;
  public static DeprecatedEncoding[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new DeprecatedEncoding[0];
        }
      }
    }
    return _emptyArray;
  }

  public interface Encoding {

    public static final int DATE_DECIMAL = 1;

    /**
     * Shares the value 1 with DATE_DECIMAL, so a stored 1 matches both names.
     */
    public static final int DATE_PACKED32 = 1;

    public static final int DEFAULT_ENCODING = 0;

    public static final int __FieldFormat_Encoding__switch_must_have_a_default__ = -1;
  }
}


final class FieldFormat extends ExtendableMessageNano<FieldFormat> implements Cloneable {
  public FieldFormat() {
    clear();
  }

  @Override
  public FieldFormat mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
      }
      if (!super.storeUnknownField(input, tag)) {
        return this;
      }
    }
  }

  public static FieldFormat parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new FieldFormat().mergeFrom(input);
  }

  public static FieldFormat parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new FieldFormat(), data);
  }

  public FieldFormat clear() {
    this.unknownFieldData = null;
    this.cachedSize = -1;
    return this;
  }

  @Override
  public FieldFormat clone() {
    try {
      return (FieldFormat) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  private volatile static FieldFormat[] _emptyArray;
  public static FieldFormat[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new FieldFormat[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * Values are not declared in numeric order; DEFAULT_FORMAT is 0 and the rest run from 1 to 8.
   */
  public interface Format {

    public static final int DATE = 1;

    public static final int DATETIME_MICROS = 8;

    public static final int DATE_DECIMAL = 6;

    public static final int DEFAULT_FORMAT = 0;

    public static final int TIMESTAMP_MICROS = 4;

    public static final int TIMESTAMP_MILLIS = 3;

    public static final int TIMESTAMP_NANOS = 5;

    public static final int TIMESTAMP_SECONDS = 2;

    public static final int TIME_MICROS = 7;

    public static final int __FieldFormat_Type__switch_must_have_a_default__ = -1;
  }
}

// -- Extensions --

public static final Extension<DescriptorProtos.FieldOptions, Integer> format =
    Extension.createPrimitiveTyped(Extension.TYPE_ENUM, java.lang.Integer.class, 549695064L);


/**
 * Like the other enum extensions here, the value comes back as a raw Integer with no check against
 * any constant set; the long argument is the wire tag the extension is matched on.
 */
public static final Extension<DescriptorProtos.FieldOptions, Integer> type =
    Extension.createPrimitiveTyped(Extension.TYPE_ENUM, java.lang.Integer.class, 398371624L);


/**
 * Attaches to FieldOptions, as type and format do.
 */
public static final Extension<DescriptorProtos.FieldOptions, Integer> encoding =
    Extension.createPrimitiveTyped(Extension.TYPE_ENUM, java.lang.Integer.class, 503178552L);


/**
 * The boolean extensions differ from the field-level ones by the options message they extend.
 */
public static final Extension<DescriptorProtos.FieldOptions, Boolean> useDefaults =
    Extension.createPrimitiveTyped(Extension.TYPE_BOOL, java.lang.Boolean.class, 398236152L);


/**
 * Read from a MessageOptions message; asking a FieldOptions for it does not compile because of the
 * type parameter.
 */
public static final Extension<DescriptorProtos.MessageOptions, Boolean> useFieldDefaults =
    Extension.createPrimitiveTyped(Extension.TYPE_BOOL, java.lang.Boolean.class, 397272080L);
}
