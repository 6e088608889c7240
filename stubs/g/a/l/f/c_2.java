// Stand-in for the obfuscated name of org.xutils.view.annotation.ViewInject (xUtils 3.8.5, served);
// read by g.a.d_2.
package g.a.l.f;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface c_2 {
    int value();
}
