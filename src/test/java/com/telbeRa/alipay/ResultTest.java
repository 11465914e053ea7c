/*
 * Unit tests of Result, which reads the resultStatus field out of an Alipay answer string. The
 * status is read from its braces wherever the key stands among the ';'-separated fields. A null,
 * empty or missing status, or one without braces, gives null, which the tests treat as not paid.
 */
package com.telbeRa.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Alipay's answer string as WebActivity reads it. */
public class ResultTest {

    @Test
    public void readsStatusWhereverItStands() {
        // The status is the first field here; braces inside result do not confuse the read.
        assertEquals("9000", new Result("resultStatus={9000};memo={};result={partner=\"2088\"&sign=\"x\"}").resultStatus);
        // Here the status is the last field, after a non-empty memo.
        assertEquals("8000", new Result("memo={处理中};result={};resultStatus={8000}").resultStatus);
    }

    @Test
    public void missingOrMalformedStatusIsNotPaid() {
        // Null input gives a null status instead of throwing.
        assertNull(new Result(null).resultStatus);
        assertNull(new Result("").resultStatus);
        assertNull(new Result("memo={};result={}").resultStatus);
        // A status without braces is not read.
        assertNull(new Result("resultStatus=9000;memo={}").resultStatus);
    }
}
