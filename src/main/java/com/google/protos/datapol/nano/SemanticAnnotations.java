/*
 * Declares protobuf nano extensions that attach semantic annotations to descriptor field, message
 * and file options, together with the message and constant types those extensions carry. Each
 * message class pairs computeSerializedSize with writeTo so both visit the same fields in the same
 * order. Each also pairs mergeFrom with static parseFrom helpers, which build a fresh instance and
 * merge input into it until the tag reader returns 0. MessageDetails and FieldDetails hold a
 * repeated list of SemanticType codes, read in unpacked or packed form and always written
 * unpacked; codes outside the SemanticType constants are dropped while reading. Qualifier and
 * LocationQualifier hold optional boxed values where null means absent, and the only state shared
 * across instances is each class's lazily created empty array.
 */
package com.google.protos.datapol.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.DescriptorProtos;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.Extension;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Messages and enums for the semantic annotations proto.
 */
public interface SemanticAnnotations {
  /**
   * Enum-valued annotation on a field, carried as a boxed Integer because the enum types here are
   * plain int constants; the long argument is the wire tag under which the value sits in the
   * options message.
   */
  Extension<DescriptorProtos.FieldOptions, Integer> semanticType =
      Extension.createPrimitiveTyped(Extension.TYPE_ENUM, Integer.class, 320606240L);
  /**
   * Message-valued extension: the class argument is the type the stored bytes are decoded into, so
   * reading it runs Qualifier's own parsing code.
   */
  Extension<DescriptorProtos.FieldOptions, Qualifier> qualifier =
      Extension.createMessageTyped(Extension.TYPE_MESSAGE, Qualifier.class, 322167938L);
  /**
   * Holds a LocationQualifier for a field, decoded the same way as the Qualifier extension above.
   */
  Extension<DescriptorProtos.FieldOptions, LocationQualifier> locationQualifier =
      Extension.createMessageTyped(Extension.TYPE_MESSAGE, LocationQualifier.class, 557175690L);
  /**
   * Carries a FieldDetails message, whose single repeated field lists semantic type codes for the
   * annotated field.
   */
  Extension<DescriptorProtos.FieldOptions, FieldDetails> fieldDetails =
      Extension.createMessageTyped(Extension.TYPE_MESSAGE, FieldDetails.class, 320748578L);
  /**
   * Another enum-valued field annotation, again exposed as a boxed Integer rather than a typed
   * enum.
   */
  Extension<DescriptorProtos.FieldOptions, Integer> dataFormat =
      Extension.createPrimitiveTyped(Extension.TYPE_ENUM, Integer.class, 321772504L);
  /**
   * Repeated message extension: the array class makes the library gather every occurrence of the
   * tag into one RetentionSpec array instead of keeping only the last.
   */
  Extension<DescriptorProtos.FieldOptions, RetentionAnnotations.RetentionSpec[]> retention =
      Extension.createRepeatedMessageTyped(Extension.TYPE_MESSAGE, RetentionAnnotations.RetentionSpec[].class, 321791010L);
  /**
   * Message-level counterparts of the field-level extensions above; they attach to MessageOptions,
   * so each is read from a message's options rather than a field's.
   */
  Extension<DescriptorProtos.MessageOptions, Integer> msgSemanticType =
      Extension.createPrimitiveTyped(Extension.TYPE_ENUM, Integer.class, 329195088L);
  Extension<DescriptorProtos.MessageOptions, Qualifier> msgQualifier =
      Extension.createMessageTyped(Extension.TYPE_MESSAGE, Qualifier.class, 332409594L);
  Extension<DescriptorProtos.MessageOptions, LocationQualifier> msgLocationQualifier =
      Extension.createMessageTyped(Extension.TYPE_MESSAGE, LocationQualifier.class, 557175690L);
  Extension<DescriptorProtos.MessageOptions, MessageDetails> msgDetails =
      Extension.createMessageTyped(Extension.TYPE_MESSAGE, MessageDetails.class, 333955066L);
  Extension<DescriptorProtos.MessageOptions, RetentionAnnotations.RetentionSpec[]> msgRetention =
      Extension.createRepeatedMessageTyped(Extension.TYPE_MESSAGE, RetentionAnnotations.RetentionSpec[].class, 335279898L);
  /**
   * File-level annotations attached to FileOptions: a boolean flag and a free-form string.
   */
  Extension<DescriptorProtos.FileOptions, Boolean> fileVettedForDatapolAnnotations =
      Extension.createPrimitiveTyped(Extension.TYPE_BOOL, Boolean.class, 348809280L);
  Extension<DescriptorProtos.FileOptions, String> fileVettingStatus =
      Extension.createPrimitiveTyped(Extension.TYPE_STRING, String.class, 570439634L);

  /**
   * Message-level details: one repeated int32 field numbered 1 carrying SemanticType codes.
   * Extending ExtendableMessageNano lets unknown and extension data survive a parse-and-write
   * cycle through the base class.
   */
  public static final class MessageDetails extends ExtendableMessageNano<MessageDetails>
      implements Cloneable {

    /**
     * Semantic types labeled on the message.
     */
    public int[] semanticType;

    /**
     * One zero-length array shared by every caller of emptyArray; volatile so a thread that sees
     * it non-null also sees the finished array.
     */
    private static volatile MessageDetails[] _emptyArray;
    public static MessageDetails[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        // Double-checked locking: the unlocked check keeps the common path lock-free, and the
        // second check inside the lock stops two threads that both saw null from each creating an
        // array.
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new MessageDetails[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Starts from the cleared state, so a new instance has an empty list, no unknown data and no
     * cached size.
     */
    public MessageDetails() {
      clear();
    }

    /**
     * Resets to the default state and returns this for chaining; parseFrom relies on the
     * constructor having done this before merging.
     */
    public MessageDetails clear() {
      // The wire-format helper's shared empty array, not null, so readers can take its length
      // directly; mergeFrom and writeTo still tolerate null because the field is public and a
      // caller can assign null.
      semanticType = WireFormatNano.EMPTY_INT_ARRAY;
      unknownFieldData = null;
      // -1 marks the serialized size as not computed, so the next size request recomputes it
      // instead of reusing a value from before the reset.
      cachedSize = -1;
      return this;
    }

    /**
     * Object.clone copies fields shallowly; a non-empty array is then copied so edits to the
     * clone's list do not show up in the original.
     */
    @Override
    public MessageDetails clone() {
      MessageDetails cloned;
      try {
        cloned = (MessageDetails) super.clone();
      } catch (CloneNotSupportedException e) {
        // Cannot happen while the class implements Cloneable, so it is raised as an AssertionError
        // rather than declared.
        throw new AssertionError(e);
      }
      // A null or empty array is left shared, since neither has elements that could be changed
      // through the clone.
      if (this.semanticType != null && this.semanticType.length > 0) {
        cloned.semanticType = this.semanticType.clone();
      }
      return cloned;
    }

    /**
     * Must count exactly the bytes writeTo emits: the base-class size plus, per element, one tag
     * byte and the varint of the value. For semanticType = {1000, 0}, 1000 needs 2 varint bytes
     * and 0 needs 1, so data is 3, plus 2 tag bytes, 5 in all.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.semanticType != null && this.semanticType.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < this.semanticType.length; i++) {
          // Int32 values are varint-encoded, and a negative value is sign-extended to 10 bytes, so
          // a negative code costs far more than any positive one.
          dataSize += CodedOutputByteBufferNano
              .computeInt32SizeNoTag(this.semanticType[i]);
        }
        size += dataSize;
        // Field 1 with varint wire type has tag 8, which fits in one byte, hence the flat 1 per
        // element; tags only stay one byte for field numbers 1 to 15.
        size += 1 * this.semanticType.length;
      }
      return size;
    }

    /**
     * Reads tags until input ends, appending to the current list rather than replacing it, so
     * merging twice concatenates. A value outside SemanticType is discarded outright, not kept as
     * unknown data, so it is gone on rewrite.
     */
    @Override
    public MessageDetails mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        // readTag returns 0 at end of input, which ends the loop normally through case 0.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // Unrecognized tags, including field 1 with an unexpected wire type, are kept by the
            // base class as unknown data; a false result, as for an end-group tag, ends this
            // message.
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 in unpacked form: a tag before each single varint value.
          case 8: {
            // Looks ahead to count how many tag-8 entries follow in a row, counting the one whose
            // tag was just read, then returns to the current position so the buffer can be sized
            // before reading.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
            int i = arrayLength;
            // First pass for the preloaded parts of the array.
            int[] values = new int[i];
            int valuesIndex = 0;
            int readCount = 0;
            while (readCount < i) {
              // The first entry's tag was consumed by readTag above, so only later entries need
              // their tag skipped before the value.
              if (readCount != 0) {
                input.readTag();
              }
              int value = input.readInt32();
          // Keeps only codes matching a SemanticType constant; values is sized for every entry, so
          // valuesIndex can end below its length. For 3 entries with one unknown code, valuesIndex
          // ends at 2.
          switch (value) {
                case SemanticType.ST_AVOCADO_ID:
                case SemanticType.ST_BISCOTTI_ID:
                case SemanticType.ST_PREF_ID:
                case SemanticType.ST_ZWIEBACK_ID:
                case SemanticType.ST_ACSA_ID:
                case SemanticType.ST_ANALYTICS_ID:
                case SemanticType.ST_MANDELBREAD_ID:
                case SemanticType.ST_ANDROID_LOGGING_ID2:
                case SemanticType.ST_ACCOUNT_CREDENTIAL:
                case SemanticType.ST_SECURITY_KEY:
                case SemanticType.ST_SECURITY_MATERIAL:
                case SemanticType.ST_DEBUG_INFO:
                case SemanticType.ST_ANDROID_LOGGING_ID:
                case SemanticType.ST_HARDWARE_ID:
                case SemanticType.ST_USER_AGENT:
                case SemanticType.ST_SOFTWARE_ID:
                case SemanticType.ST_NETWORK_ENDPOINT:
                case SemanticType.ST_IP_ADDRESS:
                case SemanticType.ST_SPII_ID:
                case SemanticType.ST_GOVERNMENT_ID_NUMBER:
                case SemanticType.ST_CARDHOLDER_DATA:
                case SemanticType.ST_HEALTHCARE_INFO:
                case SemanticType.ST_NOT_SPECIFIED:
                case SemanticType.ST_SENSITIVE_BACKGROUND_INFO:
                case SemanticType.ST_IDENTIFYING_ID:
                case SemanticType.ST_PSEUDONYMOUS_ID:
                case SemanticType.ST_USERNAME:
                case SemanticType.ST_EMAIL_ID:
                case SemanticType.ST_PHONE_NUMBER:
                case SemanticType.ST_GOOGLE_RELATIONSHIP_ID:
                case SemanticType.ST_CUSTOMER_ID:
                case SemanticType.ST_PARTNER_ID:
                case SemanticType.ST_PUBLISHER_ID:
                case SemanticType.ST_GAIA_ID:
                case SemanticType.ST_NAME:
                case SemanticType.ST_DEMOGRAPHIC_INFO:
                case SemanticType.ST_GSERVICES_ANDROID_ID:
                case SemanticType.ST_ARES_ID:
                case SemanticType.ST_SENSITIVE_TIMESTAMP:
                case SemanticType.ST_TIMESTAMP:
                case SemanticType.ST_LOCATION:
                case SemanticType.ST_PRECISE_LOCATION:
                case SemanticType.ST_COARSE_LOCATION:
                case SemanticType.ST_ANONYMOUS_DATA:
                case SemanticType.ST_USER_QUERY:
                case SemanticType.ST_USER_CONTENT:
                case SemanticType.ST_PERSONAL_DATA:
                case SemanticType.ST_SESSION_ID:
                case SemanticType.ST_THIRD_PARTY_DATA:
                case SemanticType.ST_KEY_VALUE_PAIR:
                case SemanticType.ST_KEY:
                case SemanticType.ST_VALUE:
                case SemanticType.ST_REFERER_URL:
                case SemanticType.ST_CONTENT_DEPENDENT:
                case SemanticType.ST_NOT_REQUIRED:
                  values[valuesIndex++] = value;
                  break;
                default:
                  // Not a valid SemanticType, ignore it
                  break;
              }
              readCount++;
            }
            // If every entry was dropped, the existing list is left untouched.
            if (valuesIndex != 0) {
              int[] semanticTypeNew;
              // A caller may have set the public field to null; the new array then holds just the
              // accepted values, starting at index 0.
              if (this.semanticType == null) {
                semanticTypeNew = new int [valuesIndex];
                i = 0;
              } else {
                i = this.semanticType.length;
                // When nothing is stored yet and no entry was dropped, the read buffer is adopted
                // as-is, skipping a copy. With 3 entries all accepted this path runs; with one
                // dropped, valuesIndex 2 differs from length 3 and a trimmed copy is made.
                if (i == 0 && valuesIndex == values.length) {
                  // No existing values and we filled the given array so we can use it directly
                  this.semanticType = values;
                  // This break leaves the switch, not the while loop, so parsing carries on with
                  // the next tag.
                  break;
                }
                // Existing values come first and accepted new ones are appended: existing {1000}
                // plus read {1001} gives {1000, 1001}.
                semanticTypeNew = new int [i + valuesIndex];
                System.arraycopy(this.semanticType, 0, semanticTypeNew, 0, i);
              }
              System.arraycopy(values, 0, semanticTypeNew, i, valuesIndex);
              this.semanticType = semanticTypeNew;
            }
            break;
          }
          // Tag 10 is field 1 in packed form: a varint byte length followed by back-to-back varint
          // values with no tags between them.
          case 10: {
            int length = input.readRawVarint32();
            // Confines reads to the packed payload so getBytesUntilLimit reaches 0 exactly at its
            // end; the returned outer limit is restored by popLimit below.
            int limit = input.pushLimit(length);
            // First pass to calculate the number of values so we can allocate just once.
            int arrayLength = 0;
            // Remembered so the second pass can reread the same payload bytes after counting.
            int startPos = input.getPosition();
            while (input.getBytesUntilLimit() > 0) {
          switch (input.readInt32()) {
                case SemanticType.ST_AVOCADO_ID:
                case SemanticType.ST_BISCOTTI_ID:
                case SemanticType.ST_PREF_ID:
                case SemanticType.ST_ZWIEBACK_ID:
                case SemanticType.ST_ACSA_ID:
                case SemanticType.ST_ANALYTICS_ID:
                case SemanticType.ST_MANDELBREAD_ID:
                case SemanticType.ST_ANDROID_LOGGING_ID2:
                case SemanticType.ST_ACCOUNT_CREDENTIAL:
                case SemanticType.ST_SECURITY_KEY:
                case SemanticType.ST_SECURITY_MATERIAL:
                case SemanticType.ST_DEBUG_INFO:
                case SemanticType.ST_ANDROID_LOGGING_ID:
                case SemanticType.ST_HARDWARE_ID:
                case SemanticType.ST_USER_AGENT:
                case SemanticType.ST_SOFTWARE_ID:
                case SemanticType.ST_NETWORK_ENDPOINT:
                case SemanticType.ST_IP_ADDRESS:
                case SemanticType.ST_SPII_ID:
                case SemanticType.ST_GOVERNMENT_ID_NUMBER:
                case SemanticType.ST_CARDHOLDER_DATA:
                case SemanticType.ST_HEALTHCARE_INFO:
                case SemanticType.ST_NOT_SPECIFIED:
                case SemanticType.ST_SENSITIVE_BACKGROUND_INFO:
                case SemanticType.ST_IDENTIFYING_ID:
                case SemanticType.ST_PSEUDONYMOUS_ID:
                case SemanticType.ST_USERNAME:
                case SemanticType.ST_EMAIL_ID:
                case SemanticType.ST_PHONE_NUMBER:
                case SemanticType.ST_GOOGLE_RELATIONSHIP_ID:
                case SemanticType.ST_CUSTOMER_ID:
                case SemanticType.ST_PARTNER_ID:
                case SemanticType.ST_PUBLISHER_ID:
                case SemanticType.ST_GAIA_ID:
                case SemanticType.ST_NAME:
                case SemanticType.ST_DEMOGRAPHIC_INFO:
                case SemanticType.ST_GSERVICES_ANDROID_ID:
                case SemanticType.ST_ARES_ID:
                case SemanticType.ST_SENSITIVE_TIMESTAMP:
                case SemanticType.ST_TIMESTAMP:
                case SemanticType.ST_LOCATION:
                case SemanticType.ST_PRECISE_LOCATION:
                case SemanticType.ST_COARSE_LOCATION:
                case SemanticType.ST_ANONYMOUS_DATA:
                case SemanticType.ST_USER_QUERY:
                case SemanticType.ST_USER_CONTENT:
                case SemanticType.ST_PERSONAL_DATA:
                case SemanticType.ST_SESSION_ID:
                case SemanticType.ST_THIRD_PARTY_DATA:
                case SemanticType.ST_KEY_VALUE_PAIR:
                case SemanticType.ST_KEY:
                case SemanticType.ST_VALUE:
                case SemanticType.ST_REFERER_URL:
                case SemanticType.ST_CONTENT_DEPENDENT:
                case SemanticType.ST_NOT_REQUIRED:
                  arrayLength++;
                  break;
                default:
                  // Not a valid SemanticType, ignore it
                  break;
              }
            }
            // Count of accepted codes. For a payload of 1000, 7, 1002, only 1000 and 1002 match
            // constants, so arrayLength is 2 and the new array gets the existing length plus 2
            // slots.
            if (arrayLength != 0) {
              // Returns to the payload start; skipped when nothing matched, since the first pass
              // has already consumed the payload up to the limit.
              input.rewindToPosition(startPos);
              // Existing values are kept at the front, as in the unpacked path.
              int i = this.semanticType == null ? 0 : this.semanticType.length;
              int[] semanticTypeNew = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(this.semanticType, 0, semanticTypeNew, 0, i);
              }
              // The second pass applies the same filter as the first, so it fills exactly
              // arrayLength slots after the existing ones and never runs past the array.
              while (input.getBytesUntilLimit() > 0) {
          int value = input.readInt32();
          switch (value) {
                case SemanticType.ST_AVOCADO_ID:
                case SemanticType.ST_BISCOTTI_ID:
                case SemanticType.ST_PREF_ID:
                case SemanticType.ST_ZWIEBACK_ID:
                case SemanticType.ST_ACSA_ID:
                case SemanticType.ST_ANALYTICS_ID:
                case SemanticType.ST_MANDELBREAD_ID:
                case SemanticType.ST_ANDROID_LOGGING_ID2:
                case SemanticType.ST_ACCOUNT_CREDENTIAL:
                case SemanticType.ST_SECURITY_KEY:
                case SemanticType.ST_SECURITY_MATERIAL:
                case SemanticType.ST_DEBUG_INFO:
                case SemanticType.ST_ANDROID_LOGGING_ID:
                case SemanticType.ST_HARDWARE_ID:
                case SemanticType.ST_USER_AGENT:
                case SemanticType.ST_SOFTWARE_ID:
                case SemanticType.ST_NETWORK_ENDPOINT:
                case SemanticType.ST_IP_ADDRESS:
                case SemanticType.ST_SPII_ID:
                case SemanticType.ST_GOVERNMENT_ID_NUMBER:
                case SemanticType.ST_CARDHOLDER_DATA:
                case SemanticType.ST_HEALTHCARE_INFO:
                case SemanticType.ST_NOT_SPECIFIED:
                case SemanticType.ST_SENSITIVE_BACKGROUND_INFO:
                case SemanticType.ST_IDENTIFYING_ID:
                case SemanticType.ST_PSEUDONYMOUS_ID:
                case SemanticType.ST_USERNAME:
                case SemanticType.ST_EMAIL_ID:
                case SemanticType.ST_PHONE_NUMBER:
                case SemanticType.ST_GOOGLE_RELATIONSHIP_ID:
                case SemanticType.ST_CUSTOMER_ID:
                case SemanticType.ST_PARTNER_ID:
                case SemanticType.ST_PUBLISHER_ID:
                case SemanticType.ST_GAIA_ID:
                case SemanticType.ST_NAME:
                case SemanticType.ST_DEMOGRAPHIC_INFO:
                case SemanticType.ST_GSERVICES_ANDROID_ID:
                case SemanticType.ST_ARES_ID:
                case SemanticType.ST_SENSITIVE_TIMESTAMP:
                case SemanticType.ST_TIMESTAMP:
                case SemanticType.ST_LOCATION:
                case SemanticType.ST_PRECISE_LOCATION:
                case SemanticType.ST_COARSE_LOCATION:
                case SemanticType.ST_ANONYMOUS_DATA:
                case SemanticType.ST_USER_QUERY:
                case SemanticType.ST_USER_CONTENT:
                case SemanticType.ST_PERSONAL_DATA:
                case SemanticType.ST_SESSION_ID:
                case SemanticType.ST_THIRD_PARTY_DATA:
                case SemanticType.ST_KEY_VALUE_PAIR:
                case SemanticType.ST_KEY:
                case SemanticType.ST_VALUE:
                case SemanticType.ST_REFERER_URL:
                case SemanticType.ST_CONTENT_DEPENDENT:
                case SemanticType.ST_NOT_REQUIRED:
                {
                  semanticTypeNew[i++] = value;
                }
                  break;
                default:
                  // Not a valid SemanticType, ignore it
                  break;
              }
              }
              this.semanticType = semanticTypeNew;
            }
            // Restores the outer limit so reading continues with the tags after the packed
            // payload; it runs whether or not any value was kept.
            input.popLimit(limit);
            break;
          }
        }
      }
    }

    /**
     * Writes each code with its own tag, unpacked, even if it was read packed, matching the
     * per-element tag byte counted in computeSerializedSize; list order is preserved.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
      if (this.semanticType != null && this.semanticType.length > 0) {
        for (int i = 0; i < this.semanticType.length; i++) {
          output.writeInt32(1, this.semanticType[i]);
        }
      }
      // Unknown and extension data held by the base class are written after the known field.
      super.writeTo(output);
    }

    /**
     * Builds a new cleared instance and merges the stream into it; reading stops at end of input
     * or at a tag the base class will not store.
     */
    public static MessageDetails parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new MessageDetails().mergeFrom(input);
    }

    /**
     * Byte-array form; the library wraps the bytes in a reader and reports malformed data as
     * InvalidProtocolBufferNanoException rather than a plain IOException.
     */
    public static MessageDetails parseFrom(
      byte[] data)
      throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new MessageDetails(), data);
    }
  }

  /**
   * Constants 0 through 7, each distinct and declared out of numeric order, so a new value must be
   * checked against the whole list rather than the last line.
   */
  interface DataFormat {
    public static final int DF_NONE = 0;
    public static final int DF_HTTPHEADER = 1;
    public static final int DF_COOKIE = 2;
    public static final int DF_CGI_ARGS = 4;
    public static final int DF_URL = 3;
    public static final int DF_BYTE_SWAPPED = 6;
    public static final int DF_HOST_ORDER = 5;
    public static final int DF_LOGGING_ELEMENT_TYPE_ID = 7;
  }

  /**
   * Field-level counterpart of MessageDetails with the same single repeated field 1 and the same
   * read, write and size logic; as a member of an interface it is implicitly public and static
   * even though only final is written.
   */
  final class FieldDetails extends ExtendableMessageNano<FieldDetails>
      implements Cloneable {

    /**
     * Semantic types labeled on the field.
     */
    public int[] semanticType;

    /**
     * Same lazily created shared empty array as in MessageDetails, guarded by the same library
     * lock.
     */
    private static volatile FieldDetails[] _emptyArray;
    public static FieldDetails[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new FieldDetails[0];
          }
        }
      }
      return _emptyArray;
    }

    public FieldDetails() {
      clear();
    }

    /**
     * Same reset as MessageDetails.clear: shared empty array, no unknown data, size marked as not
     * computed.
     */
    public FieldDetails clear() {
      semanticType = WireFormatNano.EMPTY_INT_ARRAY;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    /**
     * Shallow copy plus a private copy of a non-empty list, so the clone's codes can change
     * independently.
     */
    @Override
    public FieldDetails clone() {
      FieldDetails cloned;
      try {
        cloned = (FieldDetails) super.clone();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
      if (this.semanticType != null && this.semanticType.length > 0) {
        cloned.semanticType = this.semanticType.clone();
      }
      return cloned;
    }

    /**
     * Same count as writeTo: base size plus one tag byte and one varint per code; {1000, 1601}
     * gives 2 + 2 data bytes and 2 tag bytes, 6 in all.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.semanticType != null && this.semanticType.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < this.semanticType.length; i++) {
          dataSize += CodedOutputByteBufferNano
              .computeInt32SizeNoTag(this.semanticType[i]);
        }
        size += dataSize;
        size += 1 * this.semanticType.length;
      }
      return size;
    }

    /**
     * Appends codes from both unpacked (tag 8) and packed (tag 10) encodings, drops any code not
     * in SemanticType, and leaves every other tag to the base class.
     */
    @Override
    public FieldDetails mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            // Counts consecutive tag-8 entries ahead of time, then reads each value, skipping the
            // tag for all but the first.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
            int i = arrayLength;
            // First pass for the preloaded parts of the array.
            int[] values = new int[i];
            int valuesIndex = 0;
            int readCount = 0;
            while (readCount < i) {
              if (readCount != 0) {
                input.readTag();
              }
              int value = input.readInt32();
          switch (value) {
                case SemanticType.ST_AVOCADO_ID:
                case SemanticType.ST_BISCOTTI_ID:
                case SemanticType.ST_PREF_ID:
                case SemanticType.ST_ZWIEBACK_ID:
                case SemanticType.ST_ACSA_ID:
                case SemanticType.ST_ANALYTICS_ID:
                case SemanticType.ST_MANDELBREAD_ID:
                case SemanticType.ST_ANDROID_LOGGING_ID2:
                case SemanticType.ST_ACCOUNT_CREDENTIAL:
                case SemanticType.ST_SECURITY_KEY:
                case SemanticType.ST_SECURITY_MATERIAL:
                case SemanticType.ST_DEBUG_INFO:
                case SemanticType.ST_ANDROID_LOGGING_ID:
                case SemanticType.ST_HARDWARE_ID:
                case SemanticType.ST_USER_AGENT:
                case SemanticType.ST_SOFTWARE_ID:
                case SemanticType.ST_NETWORK_ENDPOINT:
                case SemanticType.ST_IP_ADDRESS:
                case SemanticType.ST_SPII_ID:
                case SemanticType.ST_GOVERNMENT_ID_NUMBER:
                case SemanticType.ST_CARDHOLDER_DATA:
                case SemanticType.ST_HEALTHCARE_INFO:
                case SemanticType.ST_NOT_SPECIFIED:
                case SemanticType.ST_SENSITIVE_BACKGROUND_INFO:
                case SemanticType.ST_IDENTIFYING_ID:
                case SemanticType.ST_PSEUDONYMOUS_ID:
                case SemanticType.ST_USERNAME:
                case SemanticType.ST_EMAIL_ID:
                case SemanticType.ST_PHONE_NUMBER:
                case SemanticType.ST_GOOGLE_RELATIONSHIP_ID:
                case SemanticType.ST_CUSTOMER_ID:
                case SemanticType.ST_PARTNER_ID:
                case SemanticType.ST_PUBLISHER_ID:
                case SemanticType.ST_GAIA_ID:
                case SemanticType.ST_NAME:
                case SemanticType.ST_DEMOGRAPHIC_INFO:
                case SemanticType.ST_GSERVICES_ANDROID_ID:
                case SemanticType.ST_ARES_ID:
                case SemanticType.ST_SENSITIVE_TIMESTAMP:
                case SemanticType.ST_TIMESTAMP:
                case SemanticType.ST_LOCATION:
                case SemanticType.ST_PRECISE_LOCATION:
                case SemanticType.ST_COARSE_LOCATION:
                case SemanticType.ST_ANONYMOUS_DATA:
                case SemanticType.ST_USER_QUERY:
                case SemanticType.ST_USER_CONTENT:
                case SemanticType.ST_PERSONAL_DATA:
                case SemanticType.ST_SESSION_ID:
                case SemanticType.ST_THIRD_PARTY_DATA:
                case SemanticType.ST_KEY_VALUE_PAIR:
                case SemanticType.ST_KEY:
                case SemanticType.ST_VALUE:
                case SemanticType.ST_REFERER_URL:
                case SemanticType.ST_CONTENT_DEPENDENT:
                case SemanticType.ST_NOT_REQUIRED:
                  values[valuesIndex++] = value;
                  break;
                default:
                  // Not a valid SemanticType, ignore it
                  break;
              }
              readCount++;
            }
            if (valuesIndex != 0) {
              int[] semanticTypeNew;
              if (this.semanticType == null) {
                semanticTypeNew = new int [valuesIndex];
                i = 0;
              } else {
                i = this.semanticType.length;
                // Adopts the read buffer directly only when the list was empty and every entry was
                // accepted; the break then exits the switch only.
                if (i == 0 && valuesIndex == values.length) {
                  // No existing values and we filled the given array so we can use it directly
                  this.semanticType = values;
                  break;
                }
                semanticTypeNew = new int [i + valuesIndex];
                System.arraycopy(this.semanticType, 0, semanticTypeNew, 0, i);
              }
              System.arraycopy(values, 0, semanticTypeNew, i, valuesIndex);
              this.semanticType = semanticTypeNew;
            }
            break;
          }
          // Packed payload read in two passes under a pushed limit: count accepted codes, rewind,
          // then fill one array sized existing length plus that count.
          case 10: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // First pass to calculate the number of values so we can allocate just once.
            int arrayLength = 0;
            int startPos = input.getPosition();
            while (input.getBytesUntilLimit() > 0) {
          switch (input.readInt32()) {
                case SemanticType.ST_AVOCADO_ID:
                case SemanticType.ST_BISCOTTI_ID:
                case SemanticType.ST_PREF_ID:
                case SemanticType.ST_ZWIEBACK_ID:
                case SemanticType.ST_ACSA_ID:
                case SemanticType.ST_ANALYTICS_ID:
                case SemanticType.ST_MANDELBREAD_ID:
                case SemanticType.ST_ANDROID_LOGGING_ID2:
                case SemanticType.ST_ACCOUNT_CREDENTIAL:
                case SemanticType.ST_SECURITY_KEY:
                case SemanticType.ST_SECURITY_MATERIAL:
                case SemanticType.ST_DEBUG_INFO:
                case SemanticType.ST_ANDROID_LOGGING_ID:
                case SemanticType.ST_HARDWARE_ID:
                case SemanticType.ST_USER_AGENT:
                case SemanticType.ST_SOFTWARE_ID:
                case SemanticType.ST_NETWORK_ENDPOINT:
                case SemanticType.ST_IP_ADDRESS:
                case SemanticType.ST_SPII_ID:
                case SemanticType.ST_GOVERNMENT_ID_NUMBER:
                case SemanticType.ST_CARDHOLDER_DATA:
                case SemanticType.ST_HEALTHCARE_INFO:
                case SemanticType.ST_NOT_SPECIFIED:
                case SemanticType.ST_SENSITIVE_BACKGROUND_INFO:
                case SemanticType.ST_IDENTIFYING_ID:
                case SemanticType.ST_PSEUDONYMOUS_ID:
                case SemanticType.ST_USERNAME:
                case SemanticType.ST_EMAIL_ID:
                case SemanticType.ST_PHONE_NUMBER:
                case SemanticType.ST_GOOGLE_RELATIONSHIP_ID:
                case SemanticType.ST_CUSTOMER_ID:
                case SemanticType.ST_PARTNER_ID:
                case SemanticType.ST_PUBLISHER_ID:
                case SemanticType.ST_GAIA_ID:
                case SemanticType.ST_NAME:
                case SemanticType.ST_DEMOGRAPHIC_INFO:
                case SemanticType.ST_GSERVICES_ANDROID_ID:
                case SemanticType.ST_ARES_ID:
                case SemanticType.ST_SENSITIVE_TIMESTAMP:
                case SemanticType.ST_TIMESTAMP:
                case SemanticType.ST_LOCATION:
                case SemanticType.ST_PRECISE_LOCATION:
                case SemanticType.ST_COARSE_LOCATION:
                case SemanticType.ST_ANONYMOUS_DATA:
                case SemanticType.ST_USER_QUERY:
                case SemanticType.ST_USER_CONTENT:
                case SemanticType.ST_PERSONAL_DATA:
                case SemanticType.ST_SESSION_ID:
                case SemanticType.ST_THIRD_PARTY_DATA:
                case SemanticType.ST_KEY_VALUE_PAIR:
                case SemanticType.ST_KEY:
                case SemanticType.ST_VALUE:
                case SemanticType.ST_REFERER_URL:
                case SemanticType.ST_CONTENT_DEPENDENT:
                case SemanticType.ST_NOT_REQUIRED:
                  arrayLength++;
                  break;
                default:
                  // Not a valid SemanticType, ignore it
                  break;
              }
            }
            // Nothing is rewound or allocated when no code was accepted; popLimit below still
            // runs.
            if (arrayLength != 0) {
              input.rewindToPosition(startPos);
              int i = this.semanticType == null ? 0 : this.semanticType.length;
              int[] semanticTypeNew = new int[i + arrayLength];
              if (i != 0) {
                System.arraycopy(this.semanticType, 0, semanticTypeNew, 0, i);
              }
              while (input.getBytesUntilLimit() > 0) {
          int value = input.readInt32();
          switch (value) {
                case SemanticType.ST_AVOCADO_ID:
                case SemanticType.ST_BISCOTTI_ID:
                case SemanticType.ST_PREF_ID:
                case SemanticType.ST_ZWIEBACK_ID:
                case SemanticType.ST_ACSA_ID:
                case SemanticType.ST_ANALYTICS_ID:
                case SemanticType.ST_MANDELBREAD_ID:
                case SemanticType.ST_ANDROID_LOGGING_ID2:
                case SemanticType.ST_ACCOUNT_CREDENTIAL:
                case SemanticType.ST_SECURITY_KEY:
                case SemanticType.ST_SECURITY_MATERIAL:
                case SemanticType.ST_DEBUG_INFO:
                case SemanticType.ST_ANDROID_LOGGING_ID:
                case SemanticType.ST_HARDWARE_ID:
                case SemanticType.ST_USER_AGENT:
                case SemanticType.ST_SOFTWARE_ID:
                case SemanticType.ST_NETWORK_ENDPOINT:
                case SemanticType.ST_IP_ADDRESS:
                case SemanticType.ST_SPII_ID:
                case SemanticType.ST_GOVERNMENT_ID_NUMBER:
                case SemanticType.ST_CARDHOLDER_DATA:
                case SemanticType.ST_HEALTHCARE_INFO:
                case SemanticType.ST_NOT_SPECIFIED:
                case SemanticType.ST_SENSITIVE_BACKGROUND_INFO:
                case SemanticType.ST_IDENTIFYING_ID:
                case SemanticType.ST_PSEUDONYMOUS_ID:
                case SemanticType.ST_USERNAME:
                case SemanticType.ST_EMAIL_ID:
                case SemanticType.ST_PHONE_NUMBER:
                case SemanticType.ST_GOOGLE_RELATIONSHIP_ID:
                case SemanticType.ST_CUSTOMER_ID:
                case SemanticType.ST_PARTNER_ID:
                case SemanticType.ST_PUBLISHER_ID:
                case SemanticType.ST_GAIA_ID:
                case SemanticType.ST_NAME:
                case SemanticType.ST_DEMOGRAPHIC_INFO:
                case SemanticType.ST_GSERVICES_ANDROID_ID:
                case SemanticType.ST_ARES_ID:
                case SemanticType.ST_SENSITIVE_TIMESTAMP:
                case SemanticType.ST_TIMESTAMP:
                case SemanticType.ST_LOCATION:
                case SemanticType.ST_PRECISE_LOCATION:
                case SemanticType.ST_COARSE_LOCATION:
                case SemanticType.ST_ANONYMOUS_DATA:
                case SemanticType.ST_USER_QUERY:
                case SemanticType.ST_USER_CONTENT:
                case SemanticType.ST_PERSONAL_DATA:
                case SemanticType.ST_SESSION_ID:
                case SemanticType.ST_THIRD_PARTY_DATA:
                case SemanticType.ST_KEY_VALUE_PAIR:
                case SemanticType.ST_KEY:
                case SemanticType.ST_VALUE:
                case SemanticType.ST_REFERER_URL:
                case SemanticType.ST_CONTENT_DEPENDENT:
                case SemanticType.ST_NOT_REQUIRED:
                {
                  semanticTypeNew[i++] = value;
                }
                  break;
                default:
                  // Not a valid SemanticType, ignore it
                  break;
              }
              }
              this.semanticType = semanticTypeNew;
            }
            input.popLimit(limit);
            break;
          }
        }
      }
    }

    /**
     * Unpacked output, one tag per code in list order, then the base-class unknown and extension
     * data.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
      if (this.semanticType != null && this.semanticType.length > 0) {
        for (int i = 0; i < this.semanticType.length; i++) {
          output.writeInt32(1, this.semanticType[i]);
        }
      }
      super.writeTo(output);
    }

    /**
     * Creates a cleared instance and merges the stream into it, so the result holds only what the
     * input supplies.
     */
    public static FieldDetails parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new FieldDetails().mergeFrom(input);
    }

    public static FieldDetails parseFrom(
      byte[] data)
      throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new FieldDetails(), data);
    }
  }

  /**
   * Codes accepted in the semanticType lists. The parser switches list each constant by name, so a
   * code added here is dropped on read until it is also added to those switches; values must stay
   * distinct for those switches to compile.
   */
  interface SemanticType {
    public static final int ST_NOT_SPECIFIED = 0;
    public static final int ST_NOT_REQUIRED = 999;
    public static final int ST_PSEUDONYMOUS_ID = 1000;
    public static final int ST_ZWIEBACK_ID = 1001;
    public static final int ST_PREF_ID = 1002;
    public static final int ST_BISCOTTI_ID = 1003;
    public static final int ST_ANALYTICS_ID = 1004;
    public static final int ST_MANDELBREAD_ID = 1005;
    public static final int ST_ANDROID_LOGGING_ID2 = 1006;
    public static final int ST_ACSA_ID = 1007;
    public static final int ST_IDENTIFYING_ID = 1100;
    public static final int ST_USERNAME = 1106;
    public static final int ST_EMAIL_ID = 1102;
    public static final int ST_GAIA_ID = 1105;
    public static final int ST_PHONE_NUMBER = 1104;
    public static final int ST_NAME = 1103;
    public static final int ST_GSERVICES_ANDROID_ID = 1107;
    public static final int ST_ARES_ID = 1108;
    public static final int ST_AVOCADO_ID = 2500;
    public static final int ST_DEMOGRAPHIC_INFO = 1601;
    public static final int ST_SPII_ID = 1200;
    public static final int ST_GOVERNMENT_ID_NUMBER = 1201;
    public static final int ST_CARDHOLDER_DATA = 1202;
    public static final int ST_HEALTHCARE_INFO = 1203;
    public static final int ST_SENSITIVE_BACKGROUND_INFO = 1204;
    public static final int ST_HARDWARE_ID = 1400;
    public static final int ST_ANDROID_LOGGING_ID = 1401;
    public static final int ST_SOFTWARE_ID = 1500;
    public static final int ST_USER_AGENT = 1501;
    public static final int ST_NETWORK_ENDPOINT = 1300;
    public static final int ST_IP_ADDRESS = 1301;
    public static final int ST_LOCATION = 1700;
    public static final int ST_PRECISE_LOCATION = 1701;
    public static final int ST_COARSE_LOCATION = 1702;
    public static final int ST_SENSITIVE_TIMESTAMP = 2101;
    public static final int ST_TIMESTAMP = 2100;
    public static final int ST_SESSION_ID = 2300;
    public static final int ST_PERSONAL_DATA = 2400;
    public static final int ST_KEY_VALUE_PAIR = 9902;
    public static final int ST_KEY = 9903;
    public static final int ST_VALUE = 9904;
    public static final int ST_CONTENT_DEPENDENT = 9900;
    public static final int ST_GOOGLE_RELATIONSHIP_ID = 1800;
    public static final int ST_CUSTOMER_ID = 1801;
    public static final int ST_PARTNER_ID = 1802;
    public static final int ST_PUBLISHER_ID = 1803;
    public static final int ST_ANONYMOUS_DATA = 1600;
    public static final int ST_USER_QUERY = 1901;
    public static final int ST_USER_CONTENT = 1900;
    public static final int ST_THIRD_PARTY_DATA = 2000;
    public static final int ST_DEBUG_INFO = 9901;
    public static final int ST_ACCOUNT_CREDENTIAL = 2602;
    public static final int ST_SECURITY_KEY = 2601;
    public static final int ST_SECURITY_MATERIAL = 2600;
    public static final int ST_REFERER_URL = 9905;
  }

  /**
   * Eleven optional fields, ten booleans and one int32, numbered 1 through 11; boxed types let
   * null stand for absent, and only non-null fields are sized and written.
   */
  public static final class Qualifier extends ExtendableMessageNano<Qualifier>
      implements Cloneable {

    /**
     * Field 1, tag 8; null is not the same as false, since false is still written as a tag and a 0
     * byte.
     */
    public Boolean isPublic;

    public Boolean isGoogle;

    public Boolean otherUser;

    public Boolean isPartner;

    public Boolean isPublisher;

    public Boolean hasExplicitConsent;

    public Boolean isEncrypted;

    /**
     * Field number of a related field.
     */
    public Integer relatedField;

    public Boolean nonUserLocation;

    public Boolean limitedAccess;

    public Boolean autoDeleteWithinWipeout;

    /**
     * Shared zero-length array, created lazily with the same double-checked pattern as the detail
     * classes.
     */
    private static volatile Qualifier[] _emptyArray;
    public static Qualifier[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qualifier[0];
          }
        }
      }
      return _emptyArray;
    }

    public Qualifier() {
      clear();
    }

    /**
     * Sets every field to null, meaning absent, not to false or 0, so nothing is written until a
     * value is assigned.
     */
    public Qualifier clear() {
      isPublic = null;
      isGoogle = null;
      otherUser = null;
      isPartner = null;
      isPublisher = null;
      hasExplicitConsent = null;
      isEncrypted = null;
      relatedField = null;
      nonUserLocation = null;
      limitedAccess = null;
      autoDeleteWithinWipeout = null;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    /**
     * A shallow copy is complete here: the fields are immutable Boolean and Integer boxes, so
     * sharing them cannot let one copy change the other.
     */
    @Override
    public Qualifier clone() {
      Qualifier cloned;
      try {
        cloned = (Qualifier) super.clone();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
      return cloned;
    }

    /**
     * Each present boolean costs 2 bytes, a one-byte tag since fields 1 to 11 all fit, plus a
     * one-byte 0 or 1. A message with only isPublic and isEncrypted set sizes to 4 plus any
     * base-class data.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.isPublic != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(1, this.isPublic);
      }
      if (this.isGoogle != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(2, this.isGoogle);
      }
      if (this.otherUser != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(3, this.otherUser);
      }
      if (this.isPartner != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(4, this.isPartner);
      }
      if (this.isPublisher != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(5, this.isPublisher);
      }
      if (this.hasExplicitConsent != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(6, this.hasExplicitConsent);
      }
      if (this.isEncrypted != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(7, this.isEncrypted);
      }
      // relatedField is a varint, so its size depends on the value: 5 costs 1 tag byte plus 1, 300
      // costs 1 plus 2, a negative number 1 plus 10.
      if (this.relatedField != null) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(8, this.relatedField);
      }
      if (this.nonUserLocation != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(9, this.nonUserLocation);
      }
      if (this.limitedAccess != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(10, this.limitedAccess);
      }
      if (this.autoDeleteWithinWipeout != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(11, this.autoDeleteWithinWipeout);
      }
      return size;
    }

    /**
     * Each tag is field number times 8 plus wire type 0, so tags 8 through 88 map to fields 1
     * through 11. A repeated tag overwrites, so the last occurrence wins, and fields absent from
     * the input keep whatever this instance already held.
     */
    @Override
    public Qualifier mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // readBool treats any nonzero varint as true, so only a zero value reads back as false.
          case 8: {
            this.isPublic = input.readBool();
            break;
          }
          case 16: {
            this.isGoogle = input.readBool();
            break;
          }
          case 24: {
            this.otherUser = input.readBool();
            break;
          }
          case 32: {
            this.isPartner = input.readBool();
            break;
          }
          case 40: {
            this.isPublisher = input.readBool();
            break;
          }
          case 48: {
            this.hasExplicitConsent = input.readBool();
            break;
          }
          case 56: {
            this.isEncrypted = input.readBool();
            break;
          }
          // Tag 64 is field 8, the only non-boolean field; the int read is boxed into the Integer
          // field.
          case 64: {
            this.relatedField = input.readInt32();
            break;
          }
          case 72: {
            this.nonUserLocation = input.readBool();
            break;
          }
          case 80: {
            this.limitedAccess = input.readBool();
            break;
          }
          case 88: {
            this.autoDeleteWithinWipeout = input.readBool();
            break;
          }
        }
      }
    }

    /**
     * Writes present fields in ascending field number, the same set computeSerializedSize counts;
     * null fields produce no bytes.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
      if (this.isPublic != null) {
        output.writeBool(1, this.isPublic);
      }
      if (this.isGoogle != null) {
        output.writeBool(2, this.isGoogle);
      }
      if (this.otherUser != null) {
        output.writeBool(3, this.otherUser);
      }
      if (this.isPartner != null) {
        output.writeBool(4, this.isPartner);
      }
      if (this.isPublisher != null) {
        output.writeBool(5, this.isPublisher);
      }
      if (this.hasExplicitConsent != null) {
        output.writeBool(6, this.hasExplicitConsent);
      }
      if (this.isEncrypted != null) {
        output.writeBool(7, this.isEncrypted);
      }
      if (this.relatedField != null) {
        output.writeInt32(8, this.relatedField);
      }
      if (this.nonUserLocation != null) {
        output.writeBool(9, this.nonUserLocation);
      }
      if (this.limitedAccess != null) {
        output.writeBool(10, this.limitedAccess);
      }
      if (this.autoDeleteWithinWipeout != null) {
        output.writeBool(11, this.autoDeleteWithinWipeout);
      }
      super.writeTo(output);
    }

    /**
     * Creates a cleared instance, so every field the input lacks stays null in the result.
     */
    public static Qualifier parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new Qualifier().mergeFrom(input);
    }

    /**
     * Byte-array entry point; malformed input surfaces as InvalidProtocolBufferNanoException.
     */
    public static Qualifier parseFrom(
      byte[] data)
      throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Qualifier(), data);
    }
  }

  /**
   * Two optional booleans, fields 1 and 2, where null means absent; structured like Qualifier on a
   * smaller scale.
   */
  public static final class LocationQualifier extends ExtendableMessageNano<LocationQualifier>
      implements Cloneable {

    public Boolean nonUserLocation;

    public Boolean preciseLocation;

    private static volatile LocationQualifier[] _emptyArray;
    public static LocationQualifier[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new LocationQualifier[0];
          }
        }
      }
      return _emptyArray;
    }

    public LocationQualifier() {
      clear();
    }

    /**
     * Both flags back to null, unknown data dropped, cached size marked as not computed.
     */
    public LocationQualifier clear() {
      nonUserLocation = null;
      preciseLocation = null;
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    /**
     * Shallow copy only; the two Boolean fields are immutable, so nothing further needs copying.
     */
    @Override
    public LocationQualifier clone() {
      LocationQualifier cloned;
      try {
        cloned = (LocationQualifier) super.clone();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
      return cloned;
    }

    /**
     * 2 bytes per present flag, so at most 4 bytes plus any base-class data.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.nonUserLocation != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(1, this.nonUserLocation);
      }
      if (this.preciseLocation != null) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(2, this.preciseLocation);
      }
      return size;
    }

    /**
     * Tag 8 is field 1 and tag 16 field 2; a repeated tag overwrites the earlier value, and every
     * other tag goes to the base class.
     */
    @Override
    public LocationQualifier mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            this.nonUserLocation = input.readBool();
            break;
          }
          case 16: {
            this.preciseLocation = input.readBool();
            break;
          }
        }
      }
    }

    /**
     * Writes whichever flags are set in field order, then the base-class unknown and extension
     * data.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
      if (this.nonUserLocation != null) {
        output.writeBool(1, this.nonUserLocation);
      }
      if (this.preciseLocation != null) {
        output.writeBool(2, this.preciseLocation);
      }
      super.writeTo(output);
    }

    public static LocationQualifier parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new LocationQualifier().mergeFrom(input);
    }

    /**
     * Byte-array entry point; reports malformed input as InvalidProtocolBufferNanoException.
     */
    public static LocationQualifier parseFrom(
      byte[] data)
      throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new LocationQualifier(), data);
    }
  }
}
