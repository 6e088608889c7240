package app.legacy;

/**
 * Empty marker interface, implemented by TaggedImpl and AbstractLegacyBase.
 */
public interface Tagged {
}
