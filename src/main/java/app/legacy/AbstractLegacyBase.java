/*
 * Empty abstract type that extends LegacyBase and also implements Tagged.
 */
package app.legacy;

public abstract class AbstractLegacyBase extends LegacyBase implements Tagged {

}
