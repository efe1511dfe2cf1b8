package com.do_.do_.do_.do_.report;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.do_.do_.do_.do_.device.ReportRequest;
import com.do_.do_.do_.do_.utils.InfocLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * kfmt.dat的加载类，读取kfmt文件中的数据到字典中
 */
public final class EventTableLoader {


	/**
	 * 日志内容数据表
	 */
	ArrayMap<String, ReportRequest> eventMap;

	/**
	 * A supplied stream takes precedence over the kfmt.dat asset. Either stream is closed in
	 * finally, including one passed in by the caller.
	 */
	public EventTableLoader(Context context, InputStream datFile) {
		//先判断是否存在传入的流，再去默认的kfmt.dat流
		InputStream in = null;
		BufferedReader br = null;
		try {
			if (datFile != null) {
				in = datFile;
				InfocLog.logDebug("加载传入的dat文件流");

			} else {
				in = context.getAssets().open("kfmt.dat");
				InfocLog.logDebug("加载getAssets文件流");
			}
			br = new BufferedReader(new InputStreamReader(in));
			readEventTable(br);

		} catch (IOException e) {
			// If opening or reading fails, eventMap is left null, which EventReporter treats as a
			// missing table.
			eventMap = null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				InfocLog.logException(e);
			}
		}
	}

	/**
	 * 读取kfmt.dat内容的实现
	 */
	private void readEventTable(BufferedReader br) throws IOException {
		eventMap = new ArrayMap<>();
		String line;
		while ((line = br.readLine()) != null) {
			// The key is the text before the first colon, and the whole line is kept as definition. For
			// example, "login:a,b" is stored under "login". Lines without a colon are logged and
			// skipped.
			if(!TextUtils.isEmpty(line)&&line.contains(":")) {
				String name = line.substring(0,line.indexOf(":"));
				ReportRequest reportRequest = new ReportRequest();
				reportRequest.tableName = name;
				reportRequest.definition = line;
				eventMap.put(name, reportRequest);
			} else {
				InfocLog.logError("kfmt.dat 文件可能被篡改，请检查");
			}
		}
	}
}
