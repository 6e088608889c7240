package app.mime;

/**
 * <p>Marker interface for media type definitions.</p>
 */
public interface MediaTypeMarker {
}
