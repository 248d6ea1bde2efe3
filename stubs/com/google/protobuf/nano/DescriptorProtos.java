// STAND-IN for com.google.protobuf.nano.DescriptorProtos (descriptor.proto compiled for protobuf-nano), which
// the served protobuf-javanano jar does not contain. Only the option messages that the project's nano files
// extend; they carry no fields of their own here, so every field (each extension included) is kept as unknown
// field data and read through getExtension.
package com.google.protobuf.nano;

import java.io.IOException;

/**
 * Stand-in: the option messages of descriptor.proto that extensions attach to.
 */
public interface DescriptorProtos {

  /** Options of a .proto file. */
  public static final class FileOptions extends ExtendableMessageNano<FileOptions> {
    @Override
    public FileOptions mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return Options.mergeFrom(this, input);
    }
  }

  /** Options of a message type. */
  public static final class MessageOptions extends ExtendableMessageNano<MessageOptions> {
    @Override
    public MessageOptions mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return Options.mergeFrom(this, input);
    }
  }

  /** Options of a field. */
  public static final class FieldOptions extends ExtendableMessageNano<FieldOptions> {
    @Override
    public FieldOptions mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return Options.mergeFrom(this, input);
    }
  }

  /** The parse loop shared by the option messages. */
  static final class Options {
    private Options() {
    }

    static <M extends ExtendableMessageNano<M>> M mergeFrom(M message, CodedInputByteBufferNano input)
        throws IOException {
      while (true) {
        int tag = input.readTag();
        // Every tag, declared option fields included, is stored as unknown data. Compiled
        // descriptor messages parse those into fields.
        if (tag == 0 || !message.storeUnknownField(input, tag)) {
          return message;
        }
      }
    }
  }
}
