// Stand-in for the obfuscated name of org.xutils.ViewInjector (xUtils 3.8.5, served). The renamed
// annotations (g.a.l.f.a_2/c_2, lib.inject InjectLayout/InjectView) are not the library's own, so they
// are read here; then the call is handed on to x.view() for the library's annotations.
package g.a;

import android.app.Activity;
import android.view.View;

import org.xutils.x;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class d_2 {

    static final d_2 DEFAULT = new d_2(g.a.l.f.a_2.class, g.a.l.f.c_2.class);

    private final Class<? extends Annotation> layoutAnnotation;
    private final Class<? extends Annotation> viewAnnotation;

    public d_2(Class<? extends Annotation> layoutAnnotation, Class<? extends Annotation> viewAnnotation) {
        this.layoutAnnotation = layoutAnnotation;
        this.viewAnnotation = viewAnnotation;
    }

    /** inject(Activity): setContentView from the layout annotation, then binds the fields. */
    public void a(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            Annotation layout = c.getAnnotation(layoutAnnotation);
            if (layout != null) {
                activity.setContentView(valueOf(layout));
                break;
            }
        }
        bind(activity, activity.getWindow().getDecorView());
        x.view().inject(activity);
    }

    /** inject(Object handler, View root). */
    public void a(Object handler, View root) {
        bind(handler, root);
        x.view().inject(handler, root);
    }

    private void bind(Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Annotation inject = field.getAnnotation(viewAnnotation);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, root.findViewById(valueOf(inject)));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static int valueOf(Annotation annotation) {
        try {
            Method value = annotation.annotationType().getMethod("value");
            return (Integer) value.invoke(annotation);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
