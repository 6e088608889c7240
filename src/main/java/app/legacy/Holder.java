package app.legacy;

/**
 * Empty class with no fields or methods, so its instances carry no state.
 */
public class Holder {

}
