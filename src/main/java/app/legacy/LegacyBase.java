package app.legacy;

/**
 * Deprecated empty class with no members; AbstractLegacyBase extends it.
 */
@Deprecated
public class LegacyBase {

}
