/*
 * Places the low 32 bits of an id in front of the fixed Bluetooth base UUID tail.
 */
package com.cyvivan.electrombile.utils;

import java.util.UUID;

/**
 * 将Id转成蓝牙基础UUID形式
 */
public class UuidUtils {
    public static UUID createUuid(long id) {
        final long leastSignificantBits = 0x800000805F9B34FBL;
        // Example: id 0x2A19 gives 00002a19-0000-1000-8000-00805f9b34fb; bits of id above the low
        // 32 are shifted out.
        long mostSignificantBits = id << 32 | 0x1000L;
        return new UUID(mostSignificantBits, leastSignificantBits);
    }
}
