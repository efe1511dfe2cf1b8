/*
 * Builds binary report packets for events, either from a fixed numeric message id (serializeEvent)
 * or from a named entry in eventTable (serializeEventByName). Both paths hand their event bytes to
 * buildPacket, which puts the serialized public fields in front and prefixes a header carrying the
 * length, appId and a CRC32. The single instance needs initialized, eventTable, publicName,
 * publicValues and appId set first. loadPublicFields should then run, or buildPacket falls back to
 * ContentSerializer.buildHeader. publicValues is shared state that gains fresh timestamps on every
 * packet.
 */
package com.do_.do_.do_.do_.report;

import android.content.ContentValues;
import android.support.v4.util.ArrayMap;

import com.do_.do_.do_.tracker.Tracker;
import com.do_.do_.do_.do_.device.ReportRequest;
import com.do_.do_.do_.do_.utils.ByteUtils;
import com.do_.do_.do_.do_.utils.ContentSerializer;
import com.do_.do_.do_.do_.utils.InfocLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * 对外事件上报接口
 * 
 */
public class EventReporter {
	
	/**
	 * 日志内容数据表，按事件名索引
	 */
	ArrayMap<String,ReportRequest> eventTable;
	/**
	 * 将公共字段进行缓存，方便上报的时候进行序列化
	 */
	private ReportRequest publicFields;
	/**
	 * Set by the caller: publicName is the eventTable key of the public-field entry, and
	 * publicValues is written into whenever device info is in use.
	 */
	public String publicName;
	public ContentValues publicValues;
	public boolean initialized;
	private static EventReporter instance;
	/**
	 * 写入包头的应用ID
	 */
	public int appId;
	
	private EventReporter(){
		
	}
	
	/**
	 * The second null check inside the lock keeps two racing threads from each creating an
	 * instance.
	 */
	public static EventReporter getInstance(){
		if(instance == null){
			synchronized (EventReporter.class) {
				if(instance == null){
					instance = new EventReporter();
				}
			}
		}
		return instance;
	}

	/**
	 * Resolves publicFields from eventTable and, when device info is enabled, merges its values
	 * into publicValues so buildPacket can serialize them.
	 */
	public final void loadPublicFields(){
		if(!initialized){
			// In debug builds a missing init fails fast with an exception; otherwise it is only
			// reported.
			if(InfocLog.debugEnabled)
				throw new RuntimeException("init fail ,please check !");

			InfocLog.reportError("DataParseHandler ,initJsonData fail");
			return;
		} 

		if(eventTable!=null){
			publicFields = eventTable.get(publicName);
			if(publicFields== null){
				InfocLog.logError("公共字段获取为空，请检查时是否放入.dat文件，或者init时传入的publicName是否正确，如果只使用分析功能，不上报数据，可以忽略该条日志");
			}
			if(Tracker.isUseDeviceInfo()){
				Tracker.getDeviceInfo().clearValues();
			}
		}

		if(Tracker.isUseDeviceInfo()){
			publicValues.putAll(Tracker.getDeviceInfo().toContentValues());
		}
	}


	/**
	 * 序列化指定消息ID的数据
	 *
	 * @param msgid 消息ID
	 * @param data 需要序列化的数据
	 * @return 带公共字段和包头的上报数据，失败时返回null
	 */
	public final byte[] serializeEvent(int msgid,ContentValues data){
		if(!initialized){
			if(InfocLog.debugEnabled)
				throw new RuntimeException("init fail ,请确保初始化后调用上报接口 !");

			InfocLog.reportError("DataParseHandler ,initJsonData fail");
			return null;
		}


		try {
			ByteArrayOutputStream sdBos = new ByteArrayOutputStream();
			//封装消息对应的消息ID
			sdBos.write(ByteUtils.shortToBytes((short)msgid));

			// Each known id writes its fields in a fixed order; any other id yields just the two
			// id bytes.
			switch (msgid){
				case 83:
					ContentSerializer.writeString(sdBos,data.getAsString("extra"));
					break;
				case 84:
					ContentSerializer.writeString(sdBos,data.getAsString("extra"));
					break;
				case 85:
					sdBos.write(ByteUtils.intToBytes(data.getAsInteger("err_code")));
					ContentSerializer.writeString(sdBos,data.getAsString("msg"));
					break;
				case 86:
					ContentSerializer.writeString(sdBos,data.getAsString("activity_name"));
					sdBos.write(ByteUtils.longToBytes(data.getAsLong("resume_time")));
					sdBos.write(ByteUtils.longToBytes(data.getAsLong("pause_time")));
					break;
				case 87:
					ContentSerializer.writeString(sdBos,data.getAsString("expid"));
					ContentSerializer.writeString(sdBos,data.getAsString("event"));
					ContentSerializer.writeString(sdBos,data.getAsString("msg"));
					break;
			}

			sdBos.flush();
			sdBos.close();
			byte[] eventBytes = sdBos.toByteArray();

			if(eventBytes==null){
				InfocLog.logError(msgid+"序列化失败");
				return null;
			}
			return buildPacket(eventBytes);

		} catch (Exception e) {
			InfocLog.logException(e);
			return null;
		}

	}
	/**
	 * 数据上报
	 * */
	public final byte[] serializeEventByName(String name,ContentValues data){
		if(!initialized){
			if(InfocLog.debugEnabled)
				throw new RuntimeException("init fail ,请确保初始化后调用上报接口 !");
			InfocLog.reportError("DataParseHandler ,initJsonData fail");
			return null;
		} 
		// 序列化外部传入的data
		try {
		if(eventTable == null){
			InfocLog.logError("未检查到kfmt.dat文件，不可上报数据，"+name);
			return null;
		}
		// 拿到字段表
		ReportRequest reportRequest = eventTable.get(name);
		if(reportRequest == null){
			InfocLog.logError("埋点表中未找到"+name);
			return null;
		}
			// Field layout comes from the kfmt definition line stored in the ReportRequest.
			byte[] eventBytes = ContentSerializer.serializeData(reportRequest,data);
			if(eventBytes==null){
				InfocLog.logError(reportRequest.tableName+"序列化失败");
				return null;
			}
			return buildPacket(eventBytes);
		} catch (IOException e) {
			InfocLog.logException(e);
			return null;
		}
		
	}
	/**
	 * 将前缀与数据封装在一起
	 * */
	private byte[] buildPacket(byte[] data) throws IOException {
		ByteArrayOutputStream payOs = new ByteArrayOutputStream();
		byte[] publicData = null;
		// Without a parsed public-field entry, a preset header replaces the public data.
		if(publicFields==null){
			InfocLog.logDebug("未解析成功.dat文件公共字段，将加载预置字段");
			publicData = ContentSerializer.buildHeader();
		} else {
			if(Tracker.isUseDeviceInfo()){
				// Timestamps are seconds since the epoch cast to int and refreshed on every
				// packet.
				publicValues.put("_uptime",(int)(System.currentTimeMillis()/1000));
				publicValues.put("_sessionid",ReportManager.getInstance().sessionId);
			}
			if(Tracker.isUptimeEnabled()){
				publicValues.put("uptime",(int)(System.currentTimeMillis()/1000));
			}
			//公共字段消息数据进行序列化
			publicData = ContentSerializer.serializeData(publicFields, publicValues);

		}
		if(publicData==null){
			//公共字段为空，不可进行上报
			InfocLog.logError("公共字段为空，不能上报");
			return null;
		}
		payOs.write(publicData);
		payOs.write(data);
		payOs.flush();
		int payloadSize = payOs.size();
		byte[] payload = payOs.toByteArray();
		payOs.close();

		CRC32 crc32 = new CRC32();
		try {
			crc32.update(payload);
		} catch (Exception e) {
			crc32= null;
			InfocLog.logException(e);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// 写包头len字段
		int len=0;

		// The 13 extra bytes are the header itself (2 + 1 + 4 + 2 + 4); e.g. a 100-byte payload
		// gives len 113. Totals above 32767 wrap negative in the short cast.
		len = len + payloadSize + 2 + 1 + 4 + 2 + 4;
		os.write(ByteUtils.shortToBytes((short) len));

		// 写包头直接4字段
		os.write(ByteUtils.byteToBytes((byte) 1));
		os.write(ByteUtils.intToBytes(this.appId));
		os.write(ByteUtils.shortToBytes((short) 2));
		// If CRC computation threw, zero is written in its place so the header size stays fixed.
		if (crc32 != null) {
			os.write(ByteUtils.intToBytes((int) crc32.getValue()));
		} else {
			os.write(ByteUtils.intToBytes(0));
		}

		os.write(payload);
		os.flush();

		byte[] deviceData = os.toByteArray();
		os.close();
		return deviceData;
	}

}
