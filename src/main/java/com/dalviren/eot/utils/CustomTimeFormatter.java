package com.dalviren.eot.utils;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Writes the hub's UTC times, ISO-8601 instants such as "2026-12-17T14:49:13Z", in one time zone.
 */
public class CustomTimeFormatter {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm");

    private final ZoneId zone;

    public CustomTimeFormatter(String timeZoneId) {
        zone = ZoneId.of(timeZoneId);
    }

    /**
     * "2026-12-17T14:49:13Z" in Etc/GMT-7 gives "17 Dec 2026, 21:49".
     */
    public String parse(String dateTimeStr) {
        return Instant.parse(dateTimeStr).atZone(zone).format(FORMAT);
    }
}
