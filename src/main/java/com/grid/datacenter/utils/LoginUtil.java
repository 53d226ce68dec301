package com.grid.datacenter.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.security.auth.login.Configuration;

import org.apache.hadoop.security.UserGroupInformation;

/**
 * Kerberos login from a keytab, for Hadoop and for the ZooKeeper client.
 */
public class LoginUtil {

	/**
	 * Writes a JAAS file whose section loginContextName logs in from the keytab, and puts it in force.
	 */
	public static void setJaasConf(String loginContextName, String principal, String keytabPath) throws IOException {
		File jaas = new File(System.getProperty("java.io.tmpdir"), "jaas-" + System.getProperty("user.name") + ".conf");
		try (FileWriter writer = new FileWriter(jaas)) {
			writer.write(loginContextName + " {\n com.sun.security.auth.module.Krb5LoginModule required\n useKeyTab=true\n keyTab=\""
					+ keytabPath + "\"\n principal=\"" + principal + "\"\n useTicketCache=false\n storeKey=true;\n};\n");
		}
		System.setProperty("java.security.auth.login.config", jaas.getAbsolutePath());
		// a configuration read earlier stays cached until it is reset
		Configuration.setConfiguration(null);
	}

	public static void setZookeeperServerPrincipal(String key, String principal) {
		System.setProperty(key, principal);
	}

	public static void login(String principal, String keytabPath, String krb5ConfPath,
			org.apache.hadoop.conf.Configuration conf) throws IOException {
		System.setProperty("java.security.krb5.conf", krb5ConfPath);
		conf.set("hadoop.security.authentication", "kerberos");
		UserGroupInformation.setConfiguration(conf);
		UserGroupInformation.loginUserFromKeytab(principal, keytabPath);
	}
}
