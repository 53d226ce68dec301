package com.grid.datacenter;

import java.nio.file.Files;
import java.nio.file.Paths;

import com.grid.datacenter.service.HplcEleServiceImpl;
import com.huawei.hwclouds.drs.avro.AvroObject;
import com.huawei.hwclouds.drs.avro.Record;

/**
 * A caller of the library: with a file of change-record bytes it shows the record; with id, ids,
 * name, areaCode and date it prints the readings query's answer.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		if (args.length == 1) {
			Record rec = AvroObject.getData(Files.readAllBytes(Paths.get(args[0])));
			if (rec != null) {
				AvroObject.showRecord(rec);
			}
		} else {
			System.out.println(HplcEleServiceImpl.getInstance().getElecData(args[0], args[1], args[2], args[3], args[4]));
		}
	}
}
