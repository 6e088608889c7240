// Stand-in for the render engine's loader of shader effects kept as raw resources
// (hl.productor.fxlib.RawFxLoader, not served): reads the resource text into a RawShaderFilter.
package hl.productor.fxlib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import hl.productor.fxlib.filter.RawShaderFilter;

public class RawFxLoader {
    public RawFxLoader() {
    }

    public RawShaderFilter load(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new RawShaderFilter(out.toString("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }
}
