package app.legacy;

/**
 * Concrete class that implements Tagged and has no members of its own.
 */
public class TaggedImpl implements Tagged {

}
