package com.google.protos.datapol.nano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class SemanticAnnotationsTest {

    @Test
    public void qualifierWritesAndReadsBack() throws Exception {
        SemanticAnnotations.Qualifier q = new SemanticAnnotations.Qualifier();
        q.isPublic = true;
        q.relatedField = 7;
        q.limitedAccess = false;

        SemanticAnnotations.Qualifier back = SemanticAnnotations.Qualifier.parseFrom(MessageNano.toByteArray(q));

        assertEquals(Boolean.TRUE, back.isPublic);
        assertEquals(Integer.valueOf(7), back.relatedField);
        assertEquals(Boolean.FALSE, back.limitedAccess);
        assertNull(back.isGoogle);
    }

    @Test
    public void repeatedSemanticTypesReadBack() throws Exception {
        SemanticAnnotations.MessageDetails details = new SemanticAnnotations.MessageDetails();
        int[] types = { SemanticAnnotations.SemanticType.ST_EMAIL_ID, SemanticAnnotations.SemanticType.ST_IP_ADDRESS,
                SemanticAnnotations.SemanticType.ST_SESSION_ID };
        details.semanticType = types;

        byte[] bytes = MessageNano.toByteArray(details);

        assertArrayEquals(types, SemanticAnnotations.MessageDetails.parseFrom(bytes).semanticType);
    }
}
