/*
 * Immutable key of secure flag, host and port, usable in hash maps; host is lowercased at
 * construction, so hosts differing only in case are equal.
 */
package ma.net;

public class Endpoint
{
    final boolean secure;

    final String host;

    final int port;

    public Endpoint ( boolean secure, String host, int port )
    {
        this.secure = secure;

        this.host = host.toLowerCase ();

        this.port = port;
    }

    @Override
    public boolean equals ( Object o )
    {
        if ( ! (o instanceof Endpoint) ) return false;

        Endpoint other = (Endpoint)o;

        boolean rc = secure == other.secure && port == other.port && host.equals ( other.host );

        return rc;
    }

    @Override
    public int hashCode ()
    {
        // A secure endpoint adds 961; for example a secure endpoint on port 443 hashes to 961 +
        // 31*host.hashCode() + 443.
        return ( secure ? 31 * 31 : 0 ) + 31 * host.hashCode () + port;
    }

    public String getHost ()
    {
        return host;
    }

    public int getPort ()
    {
        return port;
    }

    public boolean isSecure ()
    {
        return secure;
    }
}
