package app.subtitle;

import i7.i0_2;

/**
 * Empty interface: declares no methods, so implementing it adds no behaviour.
 */
@i0_2
public interface SubtitleMarker {}
