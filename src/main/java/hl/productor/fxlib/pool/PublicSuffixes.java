/*
 * Lower-cases the domain, then counts it as a suffix if it has no dot or if it exactly equals one
 * of a fixed set of multi-label suffixes. No label is stripped or matched by pattern, so only the
 * whole name is checked.
 */
package hl.productor.fxlib.pool;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Domains under which anyone can register names, so no cookie may be shared across them: every
 * single label (a top-level domain) and the common second-level registries below.
 */
public class PublicSuffixes {

    /**
     * Entries are lower-case and matched exactly, so a deeper name such as "shop.co.uk" is not in
     * the set.
     */
    static final Set<String> SUFFIXES = new HashSet<>(Arrays.asList(
            "co.uk", "org.uk", "me.uk", "ac.uk", "gov.uk", "ltd.uk", "plc.uk", "net.uk",
            "com.au", "net.au", "org.au", "edu.au", "gov.au", "asn.au", "id.au",
            "co.jp", "ne.jp", "or.jp", "ac.jp", "go.jp", "gr.jp", "ed.jp", "ad.jp",
            "com.cn", "net.cn", "org.cn", "gov.cn", "edu.cn", "ac.cn",
            "com.hk", "net.hk", "org.hk", "edu.hk", "gov.hk", "com.tw", "net.tw", "org.tw", "edu.tw",
            "co.kr", "or.kr", "ne.kr", "go.kr", "ac.kr", "com.sg", "net.sg", "org.sg", "edu.sg",
            "co.in", "net.in", "org.in", "firm.in", "gen.in", "ind.in", "ac.in", "gov.in",
            "com.br", "net.br", "org.br", "gov.br", "com.mx", "net.mx", "org.mx", "gob.mx",
            "com.ar", "com.co", "com.pe", "com.tr", "com.ru", "com.ua", "com.pl", "com.my", "com.ph",
            "com.vn", "com.pk", "com.eg", "com.sa", "co.nz", "net.nz", "org.nz", "co.za", "org.za",
            "co.id", "or.id", "ac.id", "co.th", "in.th", "ac.th", "co.il", "org.il", "ac.il",
            "github.io", "gitlab.io", "blogspot.com", "appspot.com", "herokuapp.com",
            "azurewebsites.net", "cloudfront.net", "netlify.app", "vercel.app", "pages.dev"));

    public static boolean isPublicSuffix(String domain) {
        String d = domain.toLowerCase();
        // A name without a dot returns true before the set is consulted; for example "com" and
        // "co.uk" give true, while "example.co.uk" gives false.
        return d.indexOf('.') == -1 || SUFFIXES.contains(d);
    }
}
