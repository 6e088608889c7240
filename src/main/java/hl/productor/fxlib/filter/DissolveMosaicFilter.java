/*
 * Performs a transition between two input frames, where a greyscale mask image decides pixel by
 * pixel when the second frame replaces the first. The mask is decoded from a drawable and uploaded
 * to maskFilter during rendering, and the bitmap is recycled once an upload succeeds. Each render
 * binds frame 0, frame 1 and the mask to units 0, 1 and 2 and draws one full-screen quad.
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
import com.obsavel.videoeditor.tool.LogUtil;

public class DissolveMosaicFilter extends BaseFilter {
	Quad mesh = null;
	ShaderProgram program = null;
	Texture maskFilter = null;
	Bitmap maskBitmap = null;
	/**
	 * Stays true until the mask upload succeeds, so each render retries until then.
	 */
	boolean maskLoaded = true;

	public DissolveMosaicFilter() {
		mesh = new Quad(2.0f, 2.0f);
		program = new ShaderProgram("", fs);
		maskFilter = new Texture();
	}

	@Override
	protected void onRender(float t) {
		this.program.begin();
		LogUtil.debug("DissolveMosaic", "DissolveMosaicsEffect OnRender begin!");
		if (maskLoaded) {
			if (maskBitmap == null) {
				LogUtil.debug("DissolveMosaic", "DissolveMosaicsEffect load datamap begin!");
				maskBitmap = BitmapFactory.decodeResource(VideoEditorApplication
						.getInstance().getResources(), R.drawable.dissolve_mosaics_pic);
			}

			// After a successful upload the bitmap is freed, and the texture keeps the mask for
			// all later frames.
			if (maskFilter.updateFromBitmap(maskBitmap, false)) {
				LogUtil.debug("DissolveMosaic",
						"DissolveMosaicsEffect updateFromBitmap success!");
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
	 * Progress t = time/duration runs from 0 to 1, and a pixel shows the second frame once the
	 * mask's red value is below t, so darker mask areas switch first. The mask is read with y
	 * flipped, and its coordinates are pulled toward the centre along the longer screen axis. For
	 * a 1920x1080 target the ratio is about 1.78, so muv.y = (muv.y-0.5)/1.78+0.5 and only the
	 * middle 56% of the mask's height is used, cropping the mask rather than stretching it.
	 */
	private static final String fs = ""
			+ "varying vec2 screenPosition;\n"
			+ "void main(){\n"
			+ "float t=time;\n"
			+ "t=t/duration;\n"
			+ "vec2 uv1=hlf_texcoord;\n"
			+ "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"
			+ "float width_divide_height = hl_target_size.x / hl_target_size.y;\n"
			+ "if(width_divide_height < 1.0){"
			+ "muv.x = (muv.x - 0.5) * width_divide_height + 0.5; \n"
			+ "}else if(width_divide_height > 1.0){ \n"
			+ "muv.y = (muv.y - 0.5) / width_divide_height + 0.5; \n"
			+ "}"
			+ "vec4 color1=texture2D(hl_images[0],uv1);\n"
			+ "vec4 color2=texture2D(hl_images[1],uv1);\n"
			+ "float d=texture2D(hl_images[2],muv).x;\n"
			+ "vec4 color=vec4(0,0,0,1);\n" + "if(d<t)\n" + "color=color2;\n"
			+ "else\n" + "color=color1;\n" + "gl_FragColor=color;\n" + "}\n";

	@Override
	public void setParam(String k, String v) {

	}
}
