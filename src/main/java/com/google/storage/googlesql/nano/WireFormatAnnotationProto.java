/*
 * Defines one nano protobuf message with no fields, a set of table-kind codes, and four
 * extensions: one on field options giving a struct field name, and three on message options
 * marking wrapper and struct messages and a table kind. The message parses by passing every
 * nonzero tag to the base class and serializes only what that class keeps.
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

public interface WireFormatAnnotationProto {

final class WireFormatAnnotationEmptyMessage extends ExtendableMessageNano<WireFormatAnnotationEmptyMessage> implements Cloneable {
  public WireFormatAnnotationEmptyMessage() {
    clear();
  }

  @Override
  public WireFormatAnnotationEmptyMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
      }
      // Parsing ends at tag 0 or when the base class will not store the tag.
      if (!super.storeUnknownField(input, tag)) {
        return this;
      }
    }
  }

  public static WireFormatAnnotationEmptyMessage parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new WireFormatAnnotationEmptyMessage().mergeFrom(input);
  }

  public static WireFormatAnnotationEmptyMessage parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new WireFormatAnnotationEmptyMessage(), data);
  }

  public WireFormatAnnotationEmptyMessage clear() {
    this.unknownFieldData = null;
    // Forces the size to be recomputed before the next serialization.
    this.cachedSize = -1;
    return this;
  }

  @Override
  public WireFormatAnnotationEmptyMessage clone() {
    try {
      return (WireFormatAnnotationEmptyMessage) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  private volatile static WireFormatAnnotationEmptyMessage[] _emptyArray;
  /**
   * Returns one shared zero-length array, created at most once because of the volatile field and
   * the second null check under the lock.
   */
  public static WireFormatAnnotationEmptyMessage[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new WireFormatAnnotationEmptyMessage[0];
        }
      }
    }
    return _emptyArray;
  }
}

/**
 * Plain int constants with 0 as the default; numbers outside this set can still come back from
 * tableType, since the extension does not check the value against them.
 */
interface TableType {

  public static final int DEFAULT_TABLE_TYPE = 0;

  public static final int SQL_TABLE = 1;

  public static final int VALUE_TABLE = 2;
}

// -- Extensions --

public static final Extension<DescriptorProtos.FieldOptions, String> structFieldName =
    Extension.createPrimitiveTyped(Extension.TYPE_STRING, java.lang.String.class, 557292202L);


/**
 * Boolean flag on MessageOptions; like isStruct, it is read with getExtension on a message's
 * options.
 */
public static final Extension<DescriptorProtos.MessageOptions, Boolean> isWrapper =
    Extension.createPrimitiveTyped(Extension.TYPE_BOOL, java.lang.Boolean.class, 397840144L);


public static final Extension<DescriptorProtos.MessageOptions, Boolean> isStruct =
    Extension.createPrimitiveTyped(Extension.TYPE_BOOL, java.lang.Boolean.class, 397822480L);


/**
 * tableType is stored as an Integer; expected values are those in TableType.
 */
public static final Extension<DescriptorProtos.MessageOptions, Integer> tableType =
    Extension.createPrimitiveTyped(Extension.TYPE_ENUM, java.lang.Integer.class, 694647840L);
}
