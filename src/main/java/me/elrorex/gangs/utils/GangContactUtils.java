/*
 * Keeps pending contact requests between gangs in a cache keyed by the sender gang's id, so each
 * gang holds at most one request and a newer one replaces the older. Entries drop out one minute
 * after being written.
 */
package me.elrorex.gangs.utils;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.elrorex.gangs.dataobject.GangContact;

public class GangContactUtils {

    private static LoadingCache<Long, GangContact> gangContactData = Caffeine.newBuilder()
            .expireAfterWrite(1, TimeUnit.MINUTES).build(k -> null);

    /**
     * Returns null when no request is stored or it has expired, because the cache loader yields
     * null.
     */
    public static GangContact getGangContactData(long gangId) {
        return gangContactData.get(gangId);
    }

    public static void createContactRequest(long senderGangId, long targetGangId, UUID senderUUID) {
        gangContactData.put(senderGangId, new GangContact(senderGangId, targetGangId, senderUUID));
    }

    public static void deleteContactRequest(long gangId) {
        gangContactData.invalidate(gangId);
    }

}
