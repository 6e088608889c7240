/*
 * Imitates a scanline television look on one frame by splitting the picture into horizontal
 * stripes, where each pixel keeps only one colour channel chosen by its row within a group.
 * onRender binds the frame to unit 0 and draws a full-screen quad through the shader.
 */
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

public class OldTvFilter extends BaseFilter {
	ShaderProgram program = null;
	Quad mesh = null;

	public OldTvFilter() {
		mesh = new Quad(2.0f, 2.0f);
		this.program = new ShaderProgram("", fs);
		Texture tex0 = new Texture();
		Texture tex1 = new Texture();
	}

	@Override
	protected void onRender(float t) {
		this.program.begin();
		this.program.setTarget(this.target);
		this.program.setTime(t);

		this.program.setTexture(0, this.textures[0]);
		this.mesh.draw();

		this.program.end();
	}

	/**
	 * The height is treated as 1000 rows grouped in fours, with index = floor(y*1000) and pos_mod
	 * = index mod 4 selecting the output. Rows with pos_mod 0 are black, 1 keeps blue, 2 keeps
	 * green and 3 keeps red, each taken from tempColor, the average of four rows starting at the
	 * group's first row. For example, y = 0.4567 gives index 456 and pos_mod 0, a black row, while
	 * y = 0.4577 gives 457 and pos_mod 1, blue only. Alpha comes from the unfiltered sample.
	 */
	private static final String fs = ""
			+ "vec4 oldTVFilter(sampler2D s1, vec2 tex){\n"
			+ "\tfloat colorx = 0.0;\n"
			+ "\tfloat colory = 0.0;\n"
			+ "\tfloat colorz = 0.0;\n"
			+ "\tfloat sampleDis = 0.001;\n"
			+ "\tvec4 tempColor = vec4(0.0, 0.0, 0.0, 0.0);\n" + "\t\n"
			+ "\tint totalNum = 1000;\n" + "\tint dis = 4;\n"
			+ "\tfloat tempIndex = tex.y * float(totalNum);\n"
			+ "\tint index = int(tempIndex);\n" + "\t\n"
			+ "\tint pos = index / dis;//0\n"
			+ "\tint pos_mod = index - pos * dis;//1:0\n"
			+ "\t//textureCoordinates.y = float(pos * dis) / float(totalNum);\n"
			+ "\n" + "\tfor(int i = 0; i < dis; i++){\n"
			+ "\t\tvec2 texuv = tex.xy - vec2(0.0, float(pos_mod) / float(totalNum)) + vec2(0.0, float(i) / float(totalNum));\n"
			+ "\t\ttempColor += texture2D(s1, texuv);\n" + "\t}\n"
			+ "\t\n" + "\ttempColor = tempColor / float(dis);\n" + "\t\n"
			+ "\tvec4 originColor = texture2D(s1, tex);\n" + "\t\n"
			+ "\tif(pos_mod == 0){\n"
			+ "\t\treturn vec4(0.0, 0.0, 0.0, originColor.a);\n"
			+ "\t}else if(pos_mod == 1){\n"
			+ "\t\treturn vec4(0.0, 0.0, tempColor.b, originColor.a);\n"
			+ "\t}else if(pos_mod == 2){\n"
			+ "\t\treturn vec4(0.0, tempColor.g, 0.0, originColor.a);\n"
			+ "\t}else if(pos_mod == 3){\n"
			+ "\t\treturn vec4(tempColor.r, 0.0, 0.0, originColor.a);\n"
			+ "\t}\n" + "}\n" + "\n"
			+ "void main(){\n"
			+ "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
			+ "\tgl_FragColor = oldTVFilter(hl_images[0], textureCoordinates);\n" + "}\n";

	@Override
	public void setParam(String k, String v) {

	}

}
