/*
 * Checks that BatchC sorts by batch number, that its equals looks at the number, that toString
 * shows both id and number, and that writeContent serializes the content list as one readable Java
 * object.
 */
package com.bt.platform.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BatchCTest {

	private static BatchC batch(int no, String id) {
		BatchC b = new BatchC();
		b.setBatchNo(no);
		b.setBatchId(id);
		return b;
	}

	@Test
	public void ordersByNumberAndWritesContent() throws Exception {
		List<BatchC> batches = new ArrayList<BatchC>(Arrays.asList(batch(3, "c"), batch(1, "a"), batch(2, "b")));
		Collections.sort(batches);
		assertEquals("[Batch:a batchNo:1, Batch:b batchNo:2, Batch:c batchNo:3]", batches.toString());
		// The ids differ ("a" against "other"), so equality rests on the batch number alone.
		assertEquals(batch(1, "other"), batches.get(0));
		// Comparing with an object of another type must return false rather than throw.
		assertNotEquals(batch(1, "a"), "a");

		BatchC b = batches.get(1);
		b.setContent(new ArrayList<String>(Arrays.asList("row1", "row2")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.writeContent(out);
		// A plain ObjectInputStream reads the bytes back, so writeContent must produce a standard
		// serialization stream whose first object is the list itself.
		Object read = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
		assertEquals(Arrays.asList("row1", "row2"), read);
	}
}
