/*
 * Decodes Avro-encoded change records and prints them to standard output. getData turns bytes into
 * a Record. showRecord prints the header fields, then one line per column, looking up a type name
 * in typeMap and rendering each value with getValue. When a before image exists and differs from
 * the after image, the before value is appended.
 */
package com.huawei.hwclouds.drs.avro;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvroObject {

	/**
	 * SQL type number to avro datatype name
	 */
	public static Map<String, String> typeMap = new HashMap<String, String>(){
		{
			// Keys are strings, so an int type number must go through String.valueOf; a number not
			// listed yields null and prints as "null".
			put("2", "Decimal");
			put("4", "Integer");
			put("12", "Character");
			put("3", "Decimal");
			put("6", "Float");
			put("8", "Double");
			put("-7", "Bit");
			put("91", "Date");
			put("93", "Timestamp");
			put("2004", "BinaryObject");
		}
	};

	/**
	 * Returns null when decoding throws, so callers must check before use.
	 */
	public static Record getData(byte[] data) {
		try {
			return Record.getDecoder().decode(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void showRecord(Record rec) {
		System.out.print("version=" + rec.getVersion());
		System.out.print(",seqno=" + rec.getSeqno());
		System.out.print(",tableName=" + rec.getTableName());
		System.out.print(",operation=" + rec.getOperation());
		System.out.print(",updateTimestamp=" + rec.getUpdateTimestamp());
		// A numeric timestamp is read by SimpleDateFormat as epoch milliseconds.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(rec.getUpdateTimestamp());
		System.out.print("(" + time + ")");
		System.out.println(",columnCount=" + rec.getColumnCount());
		// The column count from the record drives the loop, so fields and after images need at
		// least that many entries.
		int columnCount = (int) rec.getColumnCount().longValue();
		List<Field> fields = rec.getFields();
		List<Object> value = rec.getAfterImages();
		List<Object> beforeValue = rec.getBeforeImages();
		for (int col = 0; col < columnCount; col++) {
			Field field = fields.get(col);
			System.out.print( (col+1) + " fieldName=" + field.getName());
			int type = field.getDataTypeNumber();
			String typeName = typeMap.get(String.valueOf(type));
			StringBuilder aValue = new StringBuilder(getValue(type, value.get(col)));
			// Before values are compared only when a non-empty before image exists; for example,
			// after "5" and before "3" print "5,beforeValue=3", while equal values print once.
			if(null != beforeValue && beforeValue.size() > 0) {
				StringBuilder bValue = new StringBuilder(getValue(type, beforeValue.get(col)));
				if(!aValue.toString().equals(bValue.toString())) {
					aValue = aValue.append(",beforeValue=").append(bValue);
				}
			}
			System.out.println(",type=" + type + "(" + typeName + "),value=" + aValue);
		}
	}

	/**
	 * Renders a column value as text; null for unhandled types.
	 */
	public static String getValue(int type,  Object value) {
		// A null column renders as an empty string, not null.
		if(value == null) {
			return "";
		}
		if (value != null) {
			if ((value instanceof Integer)) {
				Integer integer =(Integer)value;
				return integer.getValue().toString();
			} else if ((value instanceof Character)) {
				Character character = (Character)value;
				try {
					// The whole backing array of the buffer is decoded as UTF-8.
					return new String(character.getValue().array(), "utf8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			} else if ((value instanceof Decimal)) {
				Decimal decimal = (Decimal)value;
				return decimal.getValue().toString();
			} else if ((value instanceof Float)) {
				Float aFloat = (Float)value;
				return String.valueOf(aFloat.getValue());
			} else if  ((value instanceof Bit)){
				Bit bit = (Bit)value;
				return bit.getValue().toString();
			}else if ((value instanceof Date)) {
				return value.toString();
			} else if ((value instanceof Timestamp)) {
				Timestamp timestamp = (Timestamp)value;
				// Seconds are scaled to milliseconds and the millisecond part is added; for
				// example, timestamp 2 with millis 500 gives 2500 ms after the epoch.
				java.util.Date date = new java.util.Date(timestamp.getTimestamp() * 1000L + timestamp.getMillis());
				return date.toString();
			} else if ((value instanceof BinaryObject)) {
				return value.toString();
			}
		}
		// Any other value class falls through to null.
		return null;
	}
}
