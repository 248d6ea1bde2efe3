/*
 * Defines a nano protobuf message holding a desired retention code and a free-text context, plus
 * the codes that retention may take. Parsing reads field 1 as an int32 and keeps it only when it
 * equals a RetentionTag code, reads field 2 as a string, and leaves other tags to the base class.
 * Serialization writes set fields under the same numbers, and the size computation mirrors it
 * field for field.
 */
package com.google.protos.datapol.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface RetentionAnnotations {

final class RetentionSpec extends ExtendableMessageNano<RetentionSpec> implements Cloneable {
  /**
   * Null means unset, and the field is then left out of both size and output; once parsed, it
   * holds one of the RetentionTag codes.
   */
  public Integer desiredRetention;

  public String context;

  public RetentionSpec() {
    clear();
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Uses the same null checks as writeTo, so the computed size matches the bytes written.
    if (this.desiredRetention != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.desiredRetention);
    }
    if (this.context != null) {
      size += CodedOutputByteBufferNano.computeStringSize(2, this.context);
    }
    return size;
  }

  @Override
  public RetentionSpec mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // Tag 8 is field 1 with varint wire type (1 << 3 | 0), matching writeInt32(1, ...) in
        // writeTo.
        case 8: {
          int value = input.readInt32();
          switch(value) {
            case RetentionTag.RT_DEFAULT:
            case RetentionTag.RT_OBSOLETE:
            case RetentionTag.RT_WEEK:
            case RetentionTag.RT_MONTH:
            case RetentionTag.RT_5_WEEKS:
            case RetentionTag.RT_QUARTER:
            case RetentionTag.RT_HALF_A_YEAR:
            case RetentionTag.RT_YEAR:
            case RetentionTag.RT_16_MONTHS:
            case RetentionTag.RT_YEAR_AND_A_HALF:
            case RetentionTag.RT_2_YEARS:
            case RetentionTag.RT_3_YEARS:
            case RetentionTag.RT_ARCHIVAL:
              // Every branch of this inner switch ends in continue, so control never falls through
              // into case 18.
              this.desiredRetention = value;
              continue;
            default:
              // Unknown retention values are dropped.
              continue;
          }
        }
        // Tag 18 is field 2 with length-delimited wire type (2 << 3 | 2).
        case 18: {
          this.context = input.readString();
          continue;
        }
      }
      // Any other tag goes to the base class to keep; a false result ends parsing.
      if (!super.storeUnknownField(input, tag)) {
        return this;
      }
    }
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (this.desiredRetention != null) {
      output.writeInt32(1, this.desiredRetention);
    }
    if (this.context != null) {
      output.writeString(2, this.context);
    }
    // Known fields go out first, then the base class writes the unknown data it kept.
    super.writeTo(output);
  }

  public static RetentionSpec parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new RetentionSpec().mergeFrom(input);
  }

  public static RetentionSpec parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new RetentionSpec(), data);
  }

  public RetentionSpec clear() {
    this.desiredRetention = null;
    this.context = null;
    this.unknownFieldData = null;
    // -1 marks the serialized size as not yet computed, so it is recalculated when next requested.
    this.cachedSize = -1;
    return this;
  }

  @Override
  public RetentionSpec clone() {
    try {
      return (RetentionSpec) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  private volatile static RetentionSpec[] _emptyArray;
  public static RetentionSpec[] emptyArray() {
    // Double-checked lazy init: the volatile field makes the array created inside the lock visible
    // to readers outside it.
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new RetentionSpec[0];
        }
      }
    }
    return _emptyArray;
  }
}


/**
 * A new code here also needs a matching case in mergeFrom, or parsed values carrying it are
 * dropped.
 */
interface RetentionTag {

  public static final int RT_DEFAULT = 0;

  public static final int RT_OBSOLETE = 1;

  public static final int RT_WEEK = 10;

  public static final int RT_MONTH = 20;

  public static final int RT_5_WEEKS = 21;

  public static final int RT_QUARTER = 30;

  public static final int RT_HALF_A_YEAR = 40;

  public static final int RT_YEAR = 50;

  public static final int RT_16_MONTHS = 58;

  public static final int RT_YEAR_AND_A_HALF = 60;

  public static final int RT_2_YEARS = 70;

  public static final int RT_3_YEARS = 80;

  public static final int RT_ARCHIVAL = 1000;
}
}
