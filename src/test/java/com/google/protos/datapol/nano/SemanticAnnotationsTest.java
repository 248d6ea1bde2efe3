/*
 * Round-trips an int array of three SemanticType constants through MessageNano.toByteArray and
 * MessageDetails.parseFrom.
 */
package com.google.protos.datapol.nano;

import static org.junit.Assert.assertArrayEquals;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

/**
 * A repeated enum field of a nano message is written and read back.
 */
public class SemanticAnnotationsTest {

    @Test
    public void repeatedSemanticTypesReadBack() throws Exception {
        SemanticAnnotations.MessageDetails details = new SemanticAnnotations.MessageDetails();
        int[] types = { SemanticAnnotations.SemanticType.ST_EMAIL_ID, SemanticAnnotations.SemanticType.ST_IP_ADDRESS,
                SemanticAnnotations.SemanticType.ST_SESSION_ID };
        details.semanticType = types;

        byte[] bytes = MessageNano.toByteArray(details);

        // assertArrayEquals compares element by element, so a lost, doubled or reordered value
        // fails the test.
        assertArrayEquals(types, SemanticAnnotations.MessageDetails.parseFrom(bytes).semanticType);
    }
}
