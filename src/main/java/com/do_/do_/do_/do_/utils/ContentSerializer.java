/*
 * Builds the binary payloads for reported events: serializeData turns one event's ContentValues
 * into bytes following a column definition held on a ReportRequest, and buildHeader produces the
 * device header. String fields go through writeString, which writes a 2-byte length and then the
 * XOR-masked UTF-8 bytes, or only a zero length for empty values. The definition is parsed on
 * first use and cached on the ReportRequest itself. The static cachedHeader keeps the device part
 * of the header for the rest of the process. Each field's byte order is whatever ByteUtils
 * produces.
 */
package com.do_.do_.do_.do_.utils;

import android.content.ContentValues;
import android.text.TextUtils;

import com.do_.do_.do_.tracker.Tracker;
import com.do_.do_.do_.do_.device.DeviceInfo;
import com.do_.do_.do_.do_.device.ReportRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ContentSerializer {
    /**
     * Set only after every device field has been written, and never cleared, so later changes to
     * those device fields do not appear in headers until the process restarts.
     */
    private static byte[] cachedHeader;

    /**
     * The output is a 2-byte table id, then the packed bit bytes if any bit column exists, then
     * every other column in definition order. Returns null when either argument is null or when
     * the definition lists more columns than the values hold.
     */
    public static byte[] serializeData(ReportRequest request, ContentValues contentValues) {
        // When both InfocLog.debugEnabled and Tracker.isDebugEnabled() are on, logError throws a
        // RuntimeException, so in that mode the null return below is not reached.
        if (request == null || contentValues == null) {
            InfocLog.logError("serializeData error : datFileItem == null || contentValues == null");
            return null;
        }
        List<String> items;
        // A tableId of -1 marks a definition not yet parsed. Parsing stores the tableId and items
        // and clears the definition, so later calls reuse the cached items.
        if (request.tableId == -1) {
            // The raw definition is "<name>:<tableId> <column>:<type> ..."; parse it once and cache the result.
            String[] nameParts = request.definition.split(" ");
            String headPart = nameParts[0];
            if (!TextUtils.isEmpty(headPart) && headPart.contains(":")) {
                String[] headParts = headPart.split(":");
                InfocLog.logDebug("====================解析数据==============   " + headParts[0]);
                // A non-numeric id throws NumberFormatException out of this method, because no
                // catch here covers the parsing step.
                request.tableId = Integer.parseInt(headParts[1]);
            }
            int nameLength = nameParts.length;
            // A definition holding only the head part leaves request.items unchanged.
            if (nameParts.length > 1) {
                items = new ArrayList<String>();
                for (int i = 1; i < nameLength; i++) {
                    String namePart = nameParts[i];
                    // Consecutive spaces yield empty tokens from split, and these are dropped, so
                    // "t:3  a:int" gives the single item "a:int".
                    if (!TextUtils.isEmpty(namePart)) {
                        items.add(namePart);
                    }
                }
                request.items = items;
            }
            request.definition = null;
        }
        items = request.items;
        int size = items.size();
        int valueCount = contentValues.size();
        // Only too few values is rejected. Values that no column names are ignored, so a 3-column
        // definition with 5 values writes 3 columns.
        if (size > valueCount) {
            InfocLog.logError(request.tableName + "埋点表中,kfmt.dat文件中字段长度和传入数据长度不同， .dat文件中该埋点长度是：" + size + " ,传入数据长度是：" + valueCount);
            return null;
        }
        ByteArrayOutputStream columnStream = new ByteArrayOutputStream();
        int bitCount = 0;
        // "bit" columns are packed separately, eight per byte, and written before the other columns.
        byte[] bitArray = new byte[(size - 1) / 8 + 1];
        try {
            for (int i = 0; i < size; i++) {
                String item = items.get(i);
                // An item without ":" writes nothing, and so does a type that matches no case
                // below.
                if (item.contains(":")) {
                    String[] itemParts = item.split(":");
                    String colName = itemParts[0];
                    String colType = itemParts[1];
                    try {
                        switch (colType) {
                            case "string": {
                                String value = contentValues.getAsString(colName);
                                writeString(columnStream, value);
                                break;
                            }
                            case "byte": {
                                // A missing value makes the ContentValues getter return null, and
                                // unboxing it throws NullPointerException into the outer catch.
                                // write(int) keeps only the low 8 bits, so 300 is written as 44.
                                short value = contentValues.getAsShort(colName);
                                columnStream.write((byte) value);
                                break;
                            }
                            case "short": {
                                // The cast keeps only the low 16 bits, so 70000 is written as
                                // 4464.
                                short value = (short) contentValues.getAsInteger(colName).intValue();
                                columnStream.write(ByteUtils.shortToBytes(value));
                                break;
                            }
                            case "int": {
                                // The cast keeps only the low 32 bits of the long.
                                int value = (int) contentValues.getAsLong(colName).longValue();
                                columnStream.write(ByteUtils.intToBytes(value));
                                break;
                            }
                            case "int64": {
                                long value = contentValues.getAsLong(colName).longValue();
                                columnStream.write(ByteUtils.longToBytes(value));
                                break;
                            }
                            case "bit": {
                                boolean value = false;
                                // Accepts a Boolean, a trimmed string "true" (any case) or "1", or
                                // a non-zero number. Other types stay false. A missing value fails
                                // on unboxing and goes to the outer catch, which records an unset
                                // bit for it.
                                Object objectValue = contentValues.get(colName);
                                try {
                                    value = (Boolean) objectValue;
                                } catch (ClassCastException e) {
                                    if (objectValue instanceof CharSequence) {
                                        value = Boolean.valueOf(objectValue.toString().trim()) || "1".equals(objectValue.toString().trim());
                                    } else if (objectValue instanceof Number) {
                                        value = ((Number) objectValue).intValue() != 0;
                                    }
                                }
                                if (value) {
                                    // Bits fill each byte from the least significant end. bitCount
                                    // counts only bit columns, so the tenth bit column (bitCount
                                    // 9) sets 0x02 in byte 1.
                                    bitArray[bitCount / 8] |= (1 << bitCount % 8);
                                }
                                bitCount++;
                                break;
                            }
                            case "binary": {
                                byte[] binary = null;
                                try {
                                    // getAsByteArray returns null when the stored value is not a
                                    // byte[]. A string value then goes through ByteUtils.toBytes,
                                    // as it also does in the catch below.
                                    binary = contentValues.getAsByteArray(colName);
                                    if (binary == null) {
                                        String binaryStr = contentValues.getAsString(colName);
                                        binary = ByteUtils.toBytes(binaryStr);
                                    }
                                } catch (Exception e) {
                                    String binaryStr = contentValues.getAsString(colName);
                                    binary = ByteUtils.toBytes(binaryStr);
                                }
                                if (binary == null || binary.length == 0) {
                                    columnStream.write(ByteUtils.shortToBytes((short) 0));
                                } else {
                                    // The length is cast to short, so a binary longer than 32767
                                    // bytes gets a wrapped length while all its bytes are still
                                    // written.
                                    columnStream.write(ByteUtils.shortToBytes((short) binary.length));
                                    columnStream.write(binary);
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        InfocLog.logError(request.tableName + "埋点表中 " + colName + "字段类型错误，请对照kfmt.dat文件中修改相应类型");
                        // A missing or unreadable value is written as zero in the column's own
                        // width (an unset bit for a bit column), so later columns stay in place.
                        if ("bit".equals(colType)) {
                            bitCount++;
                        } else {
                            // Widths: byte 1, int 4, int64 8, and 2 for everything else. A failed
                            // string, short or binary column therefore writes two zero bytes,
                            // which read as length 0 for strings and binaries.
                            int width = "byte".equals(colType) ? 1 : "int".equals(colType) ? 4 : "int64".equals(colType) ? 8 : 2;
                            columnStream.write(new byte[width], 0, width);
                        }
                    }
                }
            }
            // Closing a ByteArrayOutputStream has no effect, and its buffer can still be read
            // below.
            columnStream.flush();
            columnStream.close();
        } catch (IOException e) {
            InfocLog.logException(e);
        }
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        try {
            // The table id always comes first, as 2 bytes.
            resultStream.write(ByteUtils.shortToBytes((short) request.tableId));
            if (bitCount > 0) {
                // Only the bytes holding used bits are written: 3 bit columns give (3-1)/8+1 = 1
                // byte, and 9 give 2. With no bit columns nothing is written, so a reader learns
                // from the definition whether the bit bytes are present.
                resultStream.write(Arrays.copyOf(bitArray, (bitCount - 1) / 8 + 1));
            }
            resultStream.write(columnStream.toByteArray());
            resultStream.flush();
            resultStream.close();
        } catch (IOException e) {
            InfocLog.logException(e);
        }
        return resultStream.toByteArray();
    }

    /**
     * The length prefix counts UTF-8 bytes, not characters, so "é" is written as length 2 followed
     * by two masked bytes. Strings longer than 32767 bytes get a length that wraps when cast to
     * short.
     */
    public static void writeString(ByteArrayOutputStream byteArrayOutputStream, String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                byteArrayOutputStream.write(ByteUtils.shortToBytes((short) 0));
                return;
            }
            byte[] encoded = encodeString(value);
            if (encoded == null || encoded.length == 0) {
                byteArrayOutputStream.write(ByteUtils.shortToBytes((short) 0));
                return;
            }
            byteArrayOutputStream.write(ByteUtils.shortToBytes((short) encoded.length));
            byteArrayOutputStream.write(encoded);
        } catch (Throwable th) {
            // Any exception, including a checked IOException, reaches the caller unwrapped even
            // though none is declared. buildHeader's IOException catch still receives it at run
            // time.
            throw sneakyThrow(th);
        }
    }

    /**
     * Returns null for an empty string or when encoding throws, and writeString writes a zero
     * length for null.
     */
    private static byte[] encodeString(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return xorEncode(str);
            } catch (Exception e) {
                InfocLog.logException(e);
            }
        }
        return null;
    }

    // Masks every UTF-8 byte with a fixed XOR value.
    private static byte[] xorEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return ByteUtils.shortToBytes((short) 0);
        }
        byte[] bytes = null;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (Exception e) {
            InfocLog.logException(e);
            return ByteUtils.shortToBytes((short) 0);
        }
        for (int i = 0; i < bytes.length; i++) {
            // XOR with the same value a second time restores the original bytes.
            bytes[i] = (byte) (bytes[i] ^ 0x88);
        }
        return bytes;
    }

    /**
     * The device part is built once and cached for the process. Only the timestamp and session
     * id are read fresh on each call. An IOException yields an empty array.
     */
    public static byte[] buildHeader() {
        try {
            // Read on every call, not only when building the cache, because the timestamp and
            // session id below must be current.
            DeviceInfo deviceInfo = Tracker.getDeviceInfo();
            if (cachedHeader == null) {
                // The order of these writes is the header layout, and a reader has to follow it
                // field by field. Inserting or reordering a field shifts every field after it.
                ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
                headerStream.write(ByteUtils.shortToBytes((short) 1));
                writeString(headerStream, deviceInfo.getCmid());
                writeString(headerStream, deviceInfo.getXaid());
                headerStream.write(ByteUtils.shortToBytes(deviceInfo.getMcc()));
                headerStream.write(ByteUtils.shortToBytes(deviceInfo.getMnc()));
                writeString(headerStream, deviceInfo.getVersionSdk());
                headerStream.write(ByteUtils.intToBytes(deviceInfo.getVersionApp()));
                writeString(headerStream, deviceInfo.getChannel());
                writeString(headerStream, deviceInfo.getLanguage());
                writeString(headerStream, deviceInfo.getBrand());
                writeString(headerStream, deviceInfo.getModel());
                writeString(headerStream, deviceInfo.getTimezone());
                writeString(headerStream, deviceInfo.getPackage());
                writeString(headerStream, deviceInfo.getOsver());
                // Written through ByteUtils.byteToBytes instead of writeString, so this field
                // follows that helper's format rather than the length-plus-mask format.
                headerStream.write(ByteUtils.byteToBytes(deviceInfo.getOs()));
                headerStream.write(ByteUtils.shortToBytes(deviceInfo.getApiLevel()));
                writeString(headerStream, deviceInfo.getUid());
                headerStream.flush();
                headerStream.close();
                cachedHeader = headerStream.toByteArray();
            }
            ByteArrayOutputStream finalStream = new ByteArrayOutputStream();
            finalStream.write(cachedHeader);
            finalStream.write(ByteUtils.intToBytes(deviceInfo.getTimestamp()));
            writeString(finalStream, deviceInfo.getSessionId());
            return finalStream.toByteArray();
        } catch (IOException e) {
            InfocLog.logException(e);
            // If the failure happened while building, cachedHeader stays null and the next call
            // tries to build it again.
            return new byte[0];
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
