/*
 * Tests how AvroObject decodes and prints change records. record builds a four-column UPDATE whose
 * before and after images differ only in the name. decodesAndShowsARecord round-trips it through
 * bytes and captures the printed lines, and rendersEdgeCases checks getData and getValue on bad or
 * empty input.
 */
package com.huawei.hwclouds.drs.avro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;

public class AvroObjectTest {

	static Record record() {
		// The fourth value is null so the printout of a missing value ("value=") is covered.
		Object[] after = { Integer.newBuilder().setValue("7").build(),
				Character.newBuilder().setValue(ByteBuffer.wrap("new".getBytes())).build(),
				Decimal.newBuilder().setValue("1.50").build(), null };
		// The clone is shallow; only index 1 is replaced, so only the name line shows a
		// beforeValue.
		Object[] before = after.clone();
		before[1] = Character.newBuilder().setValue(ByteBuffer.wrap("old".getBytes())).build();
		return Record.newBuilder().setVersion("1.0").setSeqno("5").setTableName("t_user").setOperation("UPDATE")
				.setUpdateTimestamp(1700000000000L).setColumnCount(4)
				.setFields(Arrays.asList(new Field("id", 4), new Field("name", 12), new Field("price", 3), new Field("note", 2004)))
				.setAfterImages(Arrays.asList(after)).setBeforeImages(Arrays.asList(before)).build();
	}

	@Test
	public void decodesAndShowsARecord() throws Exception {
		// UTC fixes the formatted time: 1700000000000 ms prints as 2023-11-14 22:13:20.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		byte[] bytes = record().toByteBuffer().array();
		// left for the README's example
		Files.write(Paths.get("target", "record.bin"), bytes);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Printed lines go into out with autoflush, and the finally block restores the real
		// stdout.
		System.setOut(new PrintStream(out, true));
		try {
			AvroObject.showRecord(AvroObject.getData(bytes));
		} finally {
			System.setOut(stdout);
		}
		assertArrayEquals(new String[] {
				"version=1.0,seqno=5,tableName=t_user,operation=UPDATE,updateTimestamp=1700000000000(2023-11-14 22:13:20),columnCount=4",
				"1 fieldName=id,type=4(Integer),value=7",
				"2 fieldName=name,type=12(Character),value=new,beforeValue=old",
				"3 fieldName=price,type=3(Decimal),value=1.50",
				"4 fieldName=note,type=2004(BinaryObject),value=" }, out.toString().split(System.lineSeparator()));
	}

	@Test
	public void rendersEdgeCases() {
		// Bytes that are not a record give null instead of an exception.
		assertNull(AvroObject.getData("no record".getBytes()));
		assertEquals("", AvroObject.getValue(4, null));
		// A value object of an unhandled kind gives null, while a null value gives "".
		assertNull(AvroObject.getValue(4, "unhandled"));
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Date.toString depends on the default zone, so it is set again here in case this test
		// runs first.
		assertEquals("Thu Jan 01 00:00:03 UTC 1970", AvroObject.getValue(93, new Timestamp(2L, 1000)));
	}
}
