package unnamed;

/**
 * Marker handed to StateMixer's public constructor; it carries nothing.
 */
public final class AccessMarker {
}
