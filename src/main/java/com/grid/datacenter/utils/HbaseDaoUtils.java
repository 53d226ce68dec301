/*
 * Collects the HBase rows of one key range. getRowsByStartRowEndRow builds a single Scan bounded
 * by a start and stop row, narrows it with a row-key prefix filter and an explicit column list,
 * then drains the scanner into a list it returns.
 */
package com.grid.datacenter.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.filter.PrefixFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class HbaseDaoUtils {

	/**
	 * Scans [startRow, endRow) and keeps the rows whose key starts with rowKeySubString, read with
	 * the given columns of the family.
	 */
	public List<Result> getRowsByStartRowEndRow(String tableName, Connection connection, String startRow, String endRow,
			String rowKeySubString, String family, String[] columns) throws IOException {
		// The start row is included and the stop row excluded.
		Scan scan = new Scan().withStartRow(Bytes.toBytes(startRow)).withStopRow(Bytes.toBytes(endRow));
		scan.setFilter(new PrefixFilter(Bytes.toBytes(rowKeySubString)));
		// An empty columns array adds no column, so the scan falls back to HBase's default of
		// returning every column.
		for (String column : columns) {
			scan.addColumn(Bytes.toBytes(family), Bytes.toBytes(column));
		}
		List<Result> rows = new ArrayList<>();
		// The try block closes the scanner and then the table, even when iteration throws.
		try (Table table = connection.getTable(TableName.valueOf(tableName));
				ResultScanner scanner = table.getScanner(scan)) {
			for (Result r : scanner) {
				// Every matching row is held in memory until the method returns.
				rows.add(r);
			}
		}
		return rows;
	}
}
