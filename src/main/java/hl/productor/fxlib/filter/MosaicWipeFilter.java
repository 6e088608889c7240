/*
 * Runs a mask-driven transition from frame 0 to frame 1, using a different drawable as the mask
 * and no aspect correction. The mask is uploaded during rendering and its bitmap is freed after a
 * successful upload. Each render then binds both frames and the mask and draws a full-screen quad.
 */
package hl.productor.fxlib.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import hl.productor.fxlib.BaseFilter;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

public class MosaicWipeFilter extends BaseFilter {
	Quad mesh = null;
	ShaderProgram program = null;
	Texture maskFilter = null;
	Bitmap maskBitmap = null;
	/**
	 * True until the mask texture has been uploaded successfully, so failed uploads are retried on
	 * later renders.
	 */
	boolean maskLoaded = true;

	public MosaicWipeFilter() {
		mesh = new Quad(2.0f, 2.0f);
		program = new ShaderProgram("", fs);
		maskFilter = new Texture();
	}

	@Override
	protected void onRender(float t) {
		this.program.begin();
		if (maskLoaded) {
			if (maskBitmap == null) {
				maskBitmap = BitmapFactory.decodeResource(VideoEditorApplication
						.getInstance().getResources(), R.drawable.mosaics_baiyechuang);
			}

			if (maskFilter.updateFromBitmap(maskBitmap, false)) {
				maskLoaded = false;
				if (!maskBitmap.isRecycled()) {
					maskBitmap.recycle();
					maskBitmap = null;
				}
			}
		}
		this.program.begin();
		this.program.setTarget(this.target);
		this.program.setTime(t);

		this.program.setTexture(0, this.textures[0]);
		this.program.setTexture(1, this.textures[1]);
		this.program.setTexture(2, maskFilter);
		this.mesh.draw();

		this.program.end();
	}

	/**
	 * With t = time/duration, a pixel switches to frame 1 once the mask's red value drops below t;
	 * at t = 0.5, every mask texel darker than half grey already shows frame 1. The mask is read
	 * with y flipped and is stretched over the whole target.
	 */
	private static final String fs = "void main(){\n" + "float t=time;\n"
			+ "t=t/duration;\n" + "vec2 uv1=hlf_texcoord;\n"
			+ "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"
			+ "vec4 color1=texture2D(hl_images[0],uv1);\n"
			+ "vec4 color2=texture2D(hl_images[1],uv1);\n"
			+ "float d=texture2D(hl_images[2],muv).x;\n"
			+ "vec4 color=vec4(0,0,0,1);\n" + "if(d<t)\n" + "color=color2;\n"
			+ "else\n" + "color=color1;\n" + "gl_FragColor=color;\n" + "}\n";

	@Override
	public void setParam(String k, String v) {

	}
}
