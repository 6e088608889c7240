/*
 * Holds one package-visible shared Logger created for the Logs class.
 */
package ma.net;

import hl.productor.fxlib.log.Logger;

public class Logs {

    final static Logger LOG = Logger.getLogger(Logs.class);
}
