/*
 * Declares an empty interface with no methods, so implementing it adds no obligations.
 */
package app.subtitle;

import com.google.android.exoplayer2.util.NonNullApi;

@NonNullApi
public interface SubtitleMarker {}
