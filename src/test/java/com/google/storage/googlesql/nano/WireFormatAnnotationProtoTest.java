/*
 * Sets two boolean extensions, an enum extension and a message extension on a MessageOptions,
 * serialises it, merges the bytes into a new MessageOptions and reads each extension back. The
 * MessageOptions here declares no fields, so its mergeFrom keeps every tag as unknown field data,
 * and getExtension finds each value by the tag of its own extension.
 */
package com.google.storage.googlesql.nano;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.DescriptorProtos;
import com.google.protobuf.nano.MessageNano;
import com.google.protos.datapol.nano.SemanticAnnotations;

import org.junit.Test;

/**
 * The nano extensions of the option messages are written and read back, each by its own tag.
 */
public class WireFormatAnnotationProtoTest {

    @Test
    public void optionExtensionsReadBack() throws Exception {
        DescriptorProtos.MessageOptions options = new DescriptorProtos.MessageOptions();
        options.setExtension(WireFormatAnnotationProto.isWrapper, true);
        // A false value is set as well, so the test shows a stored false comes back as
        // Boolean.FALSE.
        options.setExtension(WireFormatAnnotationProto.isStruct, false);
        // An enum extension is held as an int, which is why the read-back value is compared with
        // Integer.valueOf.
        options.setExtension(WireFormatAnnotationProto.tableType, WireFormatAnnotationProto.TableType.VALUE_TABLE);
        SemanticAnnotations.Qualifier qualifier = new SemanticAnnotations.Qualifier();
        // msgQualifier holds a whole message, so the nested relatedField must survive
        // serialisation inside the extension.
        qualifier.relatedField = 7;
        options.setExtension(SemanticAnnotations.msgQualifier, qualifier);

        // Merging into a new instance means every value read below comes from the bytes, not from
        // the original object.
        DescriptorProtos.MessageOptions back =
                MessageNano.mergeFrom(new DescriptorProtos.MessageOptions(), MessageNano.toByteArray(options));

        assertEquals(Boolean.TRUE, back.getExtension(WireFormatAnnotationProto.isWrapper));
        assertEquals(Boolean.FALSE, back.getExtension(WireFormatAnnotationProto.isStruct));
        assertEquals(Integer.valueOf(WireFormatAnnotationProto.TableType.VALUE_TABLE),
                back.getExtension(WireFormatAnnotationProto.tableType));
        assertEquals(Integer.valueOf(7), back.getExtension(SemanticAnnotations.msgQualifier).relatedField);
    }
}
