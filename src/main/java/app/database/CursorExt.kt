/*
 * Null-safe Cursor column readers: each checks isNull at the given column index first, then
 * returns null for SQL NULL or else the typed getter's value.
 */
package app.database

import android.database.Cursor

/**
 * The primitive getters cannot signal NULL themselves, so the check has to come before the read.
 */
fun Cursor.getShortOrNull(index: Int): Short? =
  if (isNull(index)) null else getShort(index)

fun Cursor.getIntOrNull(index: Int): Int? =
  if (isNull(index)) null else getInt(index)

fun Cursor.getLongOrNull(index: Int): Long? =
  if (isNull(index)) null else getLong(index)

fun Cursor.getFloatOrNull(index: Int): Float? =
  if (isNull(index)) null else getFloat(index)

fun Cursor.getDoubleOrNull(index: Int): Double? =
  if (isNull(index)) null else getDouble(index)

fun Cursor.getStringOrNull(index: Int): String? =
  if (isNull(index)) null else getString(index)

fun Cursor.getBlobOrNull(index: Int): ByteArray? =
  if (isNull(index)) null else getBlob(index)
