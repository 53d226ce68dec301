/*
 * Starts a Kerberos KDC and an HBase mini cluster once per JVM, and seeds readings into per-day
 * tables for the readings query. start creates the principals and copies the keytab and krb5.conf
 * onto the classpath root. It then writes a ZooKeeper server JAAS section, starts ZooKeeper and
 * HBase, and creates the DWH_AMR namespace. put uses the shared hbase field, so it works only
 * after start.
 */
package com.grid.datacenter;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.NamespaceDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.hbase.util.MD5Hash;
import org.apache.hadoop.minikdc.MiniKdc;

/**
 * The real hosts the readings query talks to: a MiniKdc and an HBase mini cluster whose ZooKeeper,
 * on port 2181, takes the client's Kerberos login.
 */
public class TestHosts {
	/**
	 * Null until start runs, and it doubles as the started flag; start is synchronized so two
	 * callers cannot both start the hosts.
	 */
	private static HBaseTestingUtility hbase;

	public static synchronized void start() throws Exception {
		if (hbase != null) {
			return;
		}
		File dir = Files.createTempDirectory("hosts").toFile();
		File root = new File(TestHosts.class.getResource("/").toURI());
		MiniKdc kdc = new MiniKdc(MiniKdc.createConf(), dir);
		kdc.start();
		File keytab = new File(dir, "user.keytab");
		// One keytab holds both the client principal and the ZooKeeper service principal.
		kdc.createPrincipal(keytab, "svc_reader", "zookeeper/hadoop.cluster.example");
		// The classpath root is where HplcEleServiceImplTest looks for these two files.
		Files.copy(keytab.toPath(), new File(root, "user.keytab").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(kdc.getKrb5conf().toPath(), new File(root, "krb5.conf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		File jaas = new File(dir, "server.jaas");
		try (FileWriter writer = new FileWriter(jaas)) {
			// The Server section is read by the ZooKeeper server; isInitiator=false makes it only
			// accept logins.
			writer.write("Server {\n com.sun.security.auth.module.Krb5LoginModule required\n useKeyTab=true\n keyTab=\""
					+ keytab.getAbsolutePath() + "\"\n principal=\"zookeeper/hadoop.cluster.example@" + kdc.getRealm()
					+ "\"\n storeKey=true\n isInitiator=false;\n};\n");
		}
		// Set before ZooKeeper starts so the server picks up this login section.
		System.setProperty("java.security.auth.login.config", jaas.getAbsolutePath());
		// Makes ZooKeeper accept SASL, and thus Kerberos, clients.
		System.setProperty("zookeeper.authProvider.1", "org.apache.zookeeper.server.auth.SASLAuthenticationProvider");
		hbase = new HBaseTestingUtility();
		Configuration conf = hbase.getConfiguration();
		// The value -1 turns off the web UIs, so no extra ports are bound.
		conf.setInt("hbase.master.info.port", -1);
		conf.setInt("hbase.regionserver.info.port", -1);
		conf.setInt("test.hbase.zookeeper.property.clientPort", 2181);
		hbase.startMiniZKCluster();
		hbase.startMiniHBaseCluster();
		// put creates its tables in this namespace, so it must exist first.
		hbase.getAdmin().createNamespace(NamespaceDescriptor.create("DWH_AMR").build());
	}

	/** Puts one reading where the query looks for it, creating the day's table if it is missing. */
	public static void put(String date, String area, String device, String hour, String elec) throws Exception {
		// For example, "2024-01-15" gives DWH_AMR:e_mp_read_analysis_20240115.
		TableName name = TableName.valueOf("DWH_AMR:e_mp_read_analysis_" + date.replaceAll("-", ""));
		if (!hbase.getAdmin().tableExists(name)) {
			hbase.createTable(name, "data");
		}
		// Example: area 3301, device 1001, hour 08 gives md5hex("3301_1001")_3301_1001_08. All
		// hours of one area and device therefore share a prefix that a prefix scan can match.
		String key = MD5Hash.getMD5AsHex((area + "_" + device).getBytes()) + "_" + area + "_" + device + "_" + hour;
		try (Table table = hbase.getConnection().getTable(name)) {
			table.put(new Put(Bytes.toBytes(key)).addColumn(Bytes.toBytes("data"), Bytes.toBytes("elec"), Bytes.toBytes(elec)));
		}
	}

	/**
	 * Keeps the hosts up with two readings for manual runs.
	 */
	public static void main(String[] args) throws Exception {
		start();
		put("2024-01-15", "3301", "1001", "08", "12.5");
		put("2024-01-15", "3301", "1002", "09", "7.25");
		System.out.println("KDC and HBase are up; ZooKeeper on 127.0.0.1:2181. Rows of 3301/1001 and 3301/1002 on 2024-01-15.");
	}
}
