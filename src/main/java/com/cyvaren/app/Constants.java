/*
 * Shared constants: the OkHttp JSON media type with a UTF-8 charset, and a full date-time format
 * in the US locale.
 */
package com.cyvaren.app;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.MediaType;

public class Constants {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final DateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
