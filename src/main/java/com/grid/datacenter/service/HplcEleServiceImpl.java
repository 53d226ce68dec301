/*
 * Queries per-device "elec" readings from HBase and returns them as a JSON Result string.
 * getElecData checks its inputs, logs in through Kerberos with a keytab via LoginUtil, and opens a
 * connection with getHBaseConnection. It then scans, for each device, a table named after the
 * date, using a row-key prefix built from an MD5 of area and device, and maps each row to an
 * Electric. The class is a lazily created singleton, and each query that passes the checks opens
 * and closes its own connection.
 */
package com.grid.datacenter.service;

import com.alibaba.fastjson.JSONObject;
import com.grid.datacenter.model.Electric;
import com.grid.datacenter.model.Result;
import com.grid.datacenter.utils.HbaseDaoUtils;
import com.grid.datacenter.utils.LoginUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.util.MD5Hash;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HplcEleServiceImpl {
	private Logger logger = LoggerFactory.getLogger(HplcEleServiceImpl.class);
	/**
	 * Volatile so that the double-checked locking in getInstance never publishes a partly built
	 * instance to another thread.
	 */
	private volatile static HplcEleServiceImpl service = null;

	public static HplcEleServiceImpl getInstance() {
		if (service == null) {
			synchronized (HplcEleServiceImpl.class) {
				if (service == null) {
					service = new HplcEleServiceImpl();
				}
			}
		}
		return service;
	}

	public String getElecData(String id, String ids, String name, String areaCode, String date) {
		Result<List<Electric>> result = new Result<>();
		Connection connection = null;
		// Either id or ids must be non-blank, and areaCode must be too; otherwise a Result with
		// only a message is returned before any login or connection.
		if (StringUtils.isBlank(id) && StringUtils.isBlank(ids)) {
			result.setMessage("id or ids is  null");
			logger.error("id or ids is null ....");
			return JSONObject.toJSONString(result);
		}
		if (StringUtils.isBlank(areaCode)) {
			result.setMessage("areaCode is null");
			logger.error("areaCode is null ....");
			return JSONObject.toJSONString(result);
		}
		try {
			Configuration conf = new Configuration();

			String userPrincipal = "svc_reader";

			String USER_KEYTAB_FILE = "user.keytab";

			// A krb5.conf on the classpath wins; the fixed home path is used only when the
			// resource is absent or gives a blank path.
			URL krb5Url = getClass().getClassLoader().getResource("krb5.conf");
			String krb5_conf = krb5Url == null ? null : krb5Url.getFile();
			String krbFile = "/home/krb5.conf";
			if (StringUtils.isNotBlank(krb5_conf)) {
				krbFile = krb5_conf;
			}

			logger.info("krb5.conf is path " + krbFile);
			String userKeyTableFile = "/home/user.keytab";
			// The keytab is resolved the same way: a classpath resource first, then the fixed home
			// path.
			URL keytabUrl = getClass().getClassLoader().getResource("user.keytab");
			String keytab = keytabUrl == null ? null : keytabUrl.getFile();
			if (StringUtils.isNotBlank(keytab)) {
				userKeyTableFile = keytab;
			}
			logger.info("keytab is path " + userKeyTableFile);
			String ZKServerPrincipal = "zookeeper/hadoop.cluster.example";
			String ZOOKEEPER_DEFAULT_LOGIN_CONTEXT_NAME = "Client";
			String ZOOKEEPER_SERVER_PRINCIPAL_KEY = "zookeeper.server.principal";
			// 安全login
			LoginUtil.setJaasConf(ZOOKEEPER_DEFAULT_LOGIN_CONTEXT_NAME, userPrincipal, userKeyTableFile);
			// The JAAS and ZooKeeper settings are set before login, so the ZooKeeper client used
			// by the HBase connection authenticates with the same principal.
			LoginUtil.setZookeeperServerPrincipal(ZOOKEEPER_SERVER_PRINCIPAL_KEY, ZKServerPrincipal);
			LoginUtil.login(userPrincipal, userKeyTableFile, krbFile, conf);
			UserGroupInformation.getLoginUser().reloginFromKeytab();

			logger.info("kbr login success");
			// 获取连接
			connection = getHBaseConnection();

			logger.info("date " + date);
			// Dashes are stripped from date, so a yyyy-MM-dd value gives an eight-digit table
			// suffix; a null date throws here and ends in the catch.
			String tableName = "DWH_AMR:e_mp_read_analysis_" + date.replaceAll("-", "");
			logger.info("hbase tableName " + tableName);
			HbaseDaoUtils dao = new HbaseDaoUtils();
			String[] devices = null;
			if (StringUtils.isNotBlank(id)) {
				devices = new String[] { id };
			}
			// When both are given, ids is assigned last and wins over id.
			if (StringUtils.isNotBlank(ids)) {
				devices = ids.split(",");
			}
			logger.info("ids " + Arrays.toString(devices));
			String rowKeySubString = "";
			String startRow = "";
			String endRow = "";
			if (devices != null) {
				List<Electric> list = new ArrayList<>();
				for (String device : devices) {
					// row keys look like md5(area_device)_area_device_<time>
					rowKeySubString = MD5Hash.getMD5AsHex((areaCode + "_" + device).getBytes()) + "_" + areaCode + "_"
							+ device + "_";
					// Suffixing the prefix with '!' and '~' brackets keys that continue it with
					// any character from '!' to '~' in byte order, which includes the digit time
					// suffix.
					startRow = rowKeySubString + "!";
					endRow = rowKeySubString + "~";
					logger.info(" rowkeysubString " + rowKeySubString + ",  startRow " + startRow + ", endRow " + endRow);
					// Rows are read from column family "data", qualifier "elec".
					List<org.apache.hadoop.hbase.client.Result> data = dao.getRowsByStartRowEndRow(tableName, connection,
							startRow, endRow, rowKeySubString, "data", new String[] { "elec" });
					if (null != data && !data.isEmpty() && data.size() > 0) {
						Electric electric = null;
						String elec = "";
						for (org.apache.hadoop.hbase.client.Result r : data) {
							electric = new Electric();
							String rowKey = new String(r.getRow());
							if (StringUtils.isNotBlank(rowKey)) {
								// The event time is the last underscore-separated segment of the
								// row key: a key ending in "_13" gives date followed by " 13".
								String[] values = rowKey.split("_");
								String hour = values[values.length - 1];
								electric.setEventTime(date + " " + hour);
							}
							elec = new String(r.getValue("data".getBytes(), "elec".getBytes()));
							logger.info("hbase elec " + elec);
							electric.setAreaCod(areaCode);
							electric.setId(device);
							electric.setElec(elec);
							list.add(electric);
						}
					}
					// The same list is set on every pass, so the final data holds the rows of all
					// devices, in the order the devices were listed.
					result.setData(list);
					logger.info("数据大小 " + list.size());
				}
				// Success is set only when every device was scanned without an exception.
				result.setSuccess(true);
			}
		} catch (Exception e) {
			// Failures are only logged; the Result is still serialized and returned, without the
			// success flag set here.
			logger.error("{}", e.toString());
			logger.error("{}", e);
		} finally {
			// The connection is closed in finally, whether the scan succeeded or not.
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String result_json = JSONObject.toJSONString(result);
		logger.info("查询返回结果 " + result_json);
		return result_json;
	}

	/**
	 * Builds a fresh HBase connection on each call; the hbase.master and quorum system properties
	 * override the built-in defaults, and any failure is logged and yields null.
	 */
	private Connection getHBaseConnection() {
		Connection connection = null;
		Configuration conf = HBaseConfiguration.create();
		try {
			conf.set("hbase.master", System.getProperty("hbase.master", "203.0.113.29:16000"));
			conf.set("hbase.zookeeper.quorum", System.getProperty("hbase.zookeeper.quorum", "203.0.113.60,203.0.113.29,203.0.113.91"));
			conf.set("hbase.zookeeper.property.clientPort", "2181");
			conf.set("hbase.defaults.for.version.skip", "true");
			connection = ConnectionFactory.createConnection(conf);
		} catch (Exception e) {
			logger.error("获取hbase连接发生异常{}", e.toString());
			logger.error("{}", e.toString());
		}
		return connection;
	}
}
