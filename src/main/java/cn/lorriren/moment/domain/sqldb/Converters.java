package cn.lorriren.moment.domain.sqldb;

import androidx.room.TypeConverter;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/** Stores OffsetDateTime as ISO-8601 text, so the moment templates can compare and format it. */
public class Converters {

    @TypeConverter
    public static String offsetDateTimeToStr(OffsetDateTime value) {
        return value == null ? null : value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    @TypeConverter
    public static OffsetDateTime offsetDateTimeFromDateStr(String value) {
        return value == null ? null : OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }
}
