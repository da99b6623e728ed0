/*
 * Robolectric tests that pin the app's library helpers with literal inputs and outputs: null-aware
 * Cursor getters, font loading from a TypedArray, a subtitle with one fixed cue list, two phonetic
 * encoders behind commons-codec's encoder interface, and the lookup that caches notification
 * managers by class name.
 */
package com.rallevia.him;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.database.MatrixCursor;

import app.database.CursorExtKt;
import app.font.TypedArrayFonts;
import app.notify.BaseNotifyManage;
import app.notify.PlayerManage;
import app.phonetic.CaverphoneEncoder;
import app.phonetic.PhoneticEncoder;
import app.subtitle.StaticSubtitle;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

import org.apache.commons.codec.EncoderException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void cursorGettersTellNullFromValues() {
        // One column per getter type. The second row is all nulls, so each getter is checked once
        // with a value and once with SQL NULL.
        MatrixCursor cursor = new MatrixCursor(new String[] {"s", "i", "l", "f", "d", "t", "b"});
        cursor.addRow(new Object[] {(short) 3, 4, 5L, 1.5f, 2.5, "x", new byte[] {9}});
        cursor.addRow(new Object[] {null, null, null, null, null, null, null});
        cursor.moveToFirst();
        assertEquals(Short.valueOf((short) 3), CursorExtKt.getShortOrNull(cursor, 0));
        assertEquals(Integer.valueOf(4), CursorExtKt.getIntOrNull(cursor, 1));
        assertEquals(Long.valueOf(5), CursorExtKt.getLongOrNull(cursor, 2));
        // A delta of 0 demands exact equality, which holds because 1.5 and 2.5 are exact in binary
        // floating point.
        assertEquals(1.5f, CursorExtKt.getFloatOrNull(cursor, 3), 0);
        assertEquals(2.5, CursorExtKt.getDoubleOrNull(cursor, 4), 0);
        assertEquals("x", CursorExtKt.getStringOrNull(cursor, 5));
        assertArrayEquals(new byte[] {9}, CursorExtKt.getBlobOrNull(cursor, 6));
        cursor.moveToNext();
        assertNull(CursorExtKt.getShortOrNull(cursor, 0));
        assertNull(CursorExtKt.getIntOrNull(cursor, 1));
        assertNull(CursorExtKt.getLongOrNull(cursor, 2));
        assertNull(CursorExtKt.getFloatOrNull(cursor, 3));
        assertNull(CursorExtKt.getDoubleOrNull(cursor, 4));
        assertNull(CursorExtKt.getStringOrNull(cursor, 5));
        assertNull(CursorExtKt.getBlobOrNull(cursor, 6));
        cursor.close();
    }

    @Test
    public void loadFontThrowsWhereTheAttributeHoldsNoFont() {
        // An array obtained for fontFamily with no style holds no font at index 0. loadFont then
        // throws NullPointerException rather than returning null.
        TypedArray attributes = RuntimeEnvironment.getApplication()
                .obtainStyledAttributes(new int[] {android.R.attr.fontFamily});
        assertThrows(NullPointerException.class, () -> TypedArrayFonts.loadFont(attributes, 0));
    }

    @Test
    public void staticSubtitleHasOneEventAtZeroWithTheSameCues() {
        // The same list instance comes back at any time. The only event is at 0, so
        // getNextEventTimeIndex(0) finds none and returns -1.
        List<Cue> cues = List.of(Cue.EMPTY);
        StaticSubtitle subtitle = new StaticSubtitle(cues);
        assertSame(cues, subtitle.getCues(0));
        assertSame(cues, subtitle.getCues(5_000_000));
        assertEquals(1, subtitle.getEventTimeCount());
        assertEquals(0L, subtitle.getEventTime(0));
        assertEquals(-1, subtitle.getNextEventTimeIndex(0));
    }

    @Test
    public void caverphoneEncodesStringsOnly() throws EncoderException {
        CaverphoneEncoder encoder = new CaverphoneEncoder();
        // The Object overload encodes a String exactly as the String overload does, and rejects
        // any other type with EncoderException.
        assertEquals("TMPSN11111", encoder.encode("Thompson"));
        assertEquals("TMPSN11111", encoder.encode((Object) "Thompson"));
        // Two spellings that encode alike compare equal; spellings with different codes do not.
        assertTrue(encoder.isEncodeEqual("Stevenson", "Stephenson"));
        assertFalse(encoder.isEncodeEqual("Thompson", "Stephenson"));
        assertThrows(EncoderException.class, () -> encoder.encode((Object) 1));
    }

    @Test
    public void phoneticEncoderRules() throws EncoderException {
        PhoneticEncoder encoder = new PhoneticEncoder();
        // Each case pins one rule seen in the outputs. "HBBB" gives "1", so H drops and the
        // repeated B collapses; "B-B" gives "11", so a separator keeps the repeats apart.
        assertEquals("1A728", encoder.encode("bartz"));
        assertEquals("1", encoder.encode("HBBB"));
        assertEquals("11", encoder.encode("B-B"));
        assertEquals("A48", encoder.encode("AX"));
        assertEquals("8A", encoder.encode((Object) "CA"));
        assertEquals("65", encoder.encode("ML"));
        assertTrue(encoder.isEncodeEqual("Bartz", "BARTS"));
        // Null in gives null out for the String overload, while a non-String Object throws.
        assertNull(encoder.encode((String) null));
        assertThrows(EncoderException.class, () -> encoder.encode((Object) 1));
    }

    @Test
    public void getInstanceCachesOnePerNameAndFallsBackToTheBase() {
        // getInstance creates one manager per class name and caches it, so PlayerManage's own
        // getInstance returns the same object. Null gives a plain BaseNotifyManage, also cached,
        // and an unknown class name throws NullPointerException.
        BaseNotifyManage player = BaseNotifyManage.Companion.getInstance(PlayerManage.class.getName());
        assertTrue(player instanceof PlayerManage);
        assertSame(player, PlayerManage.Companion.getInstance());
        BaseNotifyManage base = BaseNotifyManage.Companion.getInstance(null);
        assertEquals(BaseNotifyManage.class, base.getClass());
        assertSame(base, BaseNotifyManage.Companion.getInstance(null));
        assertThrows(NullPointerException.class, () -> BaseNotifyManage.Companion.getInstance("no.such.Manage"));
    }

    @Test
    public void matchesAnyNeedsAnEqualNonNullTarget() {
        BaseNotifyManage manage = new BaseNotifyManage();
        // True when a later argument equals the first. Null arguments never match, and no later
        // arguments gives false.
        assertTrue(manage.matchesAny("a", null, "a"));
        assertFalse(manage.matchesAny("a", null, "b"));
        assertFalse(manage.matchesAny("a"));
    }
}
