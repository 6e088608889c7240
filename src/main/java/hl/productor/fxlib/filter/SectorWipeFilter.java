/*
 * Draws a clock-style wipe between two frames, where a boundary sweeps around the centre as time
 * advances and the pixels it has passed show the second frame. This filter supplies its own vertex
 * shader, and each render passes FxConfig.aspectRatio as the aspect uniform used when measuring
 * angles.
 */
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

public class SectorWipeFilter extends BaseFilter {
	Quad mesh = null;
	ShaderProgram program = null;

	public SectorWipeFilter() {

		mesh = new Quad(2.0f, 2.0f);
		// The vertex shader scales texture coordinates by target_fix and multiplies depth by
		// 0.001; target_fix and the hlv_ inputs are used without being declared, so they must come
		// from ShaderProgram.
		this.program = new ShaderProgram(vs, fs);
		Texture tex0 = new Texture();
	}

	@Override
	protected void onRender(float t) {
		this.program.begin();
		this.program.setTarget(this.target);
		this.program.setTime(t);
		this.program.setTexture(0, this.textures[0]);
		this.program.setTexture(1, this.textures[1]);
		// The fragment shader centres the coordinates, scales one axis by aspect, and negates both
		// components (sin of 3.14159 is nearly zero). It then maps atan from -pi..pi to an angle
		// in 0..1. With fade = time/duration, effect_start = (angle + 1/144 - fade)*144, so angles
		// below fade - 1/144 show frame 1, angles at or above fade show frame 0, and a band 1/144
		// of a turn wide blends the two. For example, at fade 0.5 an angle of 0.496 gives about
		// 0.44, which is 44% frame 0.
		this.program.setUniform("aspect", FxConfig.aspectRatio);
		this.mesh.draw();

		this.program.end();
	}

	/**
	 * 顶点着色器程序
	 */
	private static final String vs = "void main(){\n"
			+ "vec4 pos=vec4(hlv_position.xyz,1);\n" + "pos.z*=0.001;\n"
			+ "float uvx=hlv_texcoord.x*target_fix.x;\n"
			+ "float uvy=hlv_texcoord.y*target_fix.y;\n" + "gl_Position=pos;\n"
			+ "hlf_texcoord=vec2(uvx,uvy);\n" + "}\n";
	/**
	 * 片段着色器程序
	 */
	private static final String fs = ""
			+ "uniform float aspect;"
			+ "void main(){\n" + "    vec2 uv = hlf_texcoord;\n"
			+ "    //用位移后的纹理坐标计算相应的角度\n" + "    vec2 tex = uv;\n"
			+ "    tex = tex - 0.5;\n" + "    if(aspect < 1.0)\n"
			+ "        tex.x = tex.x * aspect;\n" + "    else\n"
			+ "        tex.y = tex.y / aspect;\n" + "    //对角度进行变换，旋转180度\n"
			+ "    tex.x = tex.x * cos(3.14159) - tex.y * sin(3.14159);\n"
			+ "    tex.y = tex.x * sin(3.14159) + tex.y * cos(3.14159);\n"
			+ "    //计算相应的角度\n"
			+ "    float pix_angle = atan(tex.x, tex.y);\n" + "    //将角度-pi~pi映射到0~1\n"
			+ "    float normal_angle = (pix_angle + 3.14159 ) / (2.0 * 3.14159);\n"
			+ "    //渐变偏移量\n" + "    float fade_offset = time / duration;\n"
			+ "    //effect\n" + "    float effect_start = normal_angle + 1.0 / 144.0 - fade_offset;\n"
			+ "    //effect scale\n" + "    effect_start = effect_start * 144.0;\n"
			+ "    //hl_images[0], hl_iamges[1] sample\n"
			+ "    vec4 color1 = texture2D(hl_images[0], uv);\n"
			+ "    vec4 color2 = texture2D(hl_images[1], uv);\n"
			+ "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
			+ "    if(effect_start <= 0.0)\n" + "        color = color2;\n"
			+ "    else if(effect_start >= 1.0)\n" + "        color = color1;\n"
			+ "    else\n" + "        color = mix(color2, color1, effect_start);\n"
			+ "    gl_FragColor = color;\n" + "}\n";

	/**
	 * No keys are read, so the filter has no settable parameters.
	 */
	@Override
	public void setParam(String k, String v) {

	}
}
