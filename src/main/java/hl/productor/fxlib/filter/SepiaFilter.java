/*
 * Tints one frame sepia: onRender binds it to unit 0 and draws a full-screen quad whose fragment
 * shader builds each output channel from all three input channels.
 */
package hl.productor.fxlib.filter;

import hl.productor.fxlib.BaseFilter;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

/**
 * 怀旧风格滤镜
 */
public class SepiaFilter extends BaseFilter {
    ShaderProgram program = null;
    Quad mesh = null;
    
    
    public SepiaFilter(){
   	 	mesh = new Quad(2.0f,2.0f);
	 	this.program = new ShaderProgram("",fs);
	 	Texture tex0 = new Texture();
	 	Texture tex1 = new Texture();
    }

    @Override
	protected void onRender(float t){
		this.program.begin();
		this.program.setTarget(this.target);
		this.program.setTime(t);

		this.program.setTexture(0,this.textures[0]);
		this.mesh.draw();
		
		this.program.end();
 	}
    
    /**
     * Each channel is capped at 1.0 because two weight rows sum above 1: red is 0.393+0.769+0.189
     * = 1.351 and green is 1.203, so pure white would give 1.351 red before the cap. Blue sums to
     * 0.937 and never needs it. Inputs in 0..1 cannot give negative results, so there is no lower
     * bound, and alpha passes through unchanged.
     */
    private static final String fs = "void main() // all fragment shaders define a main() function\n" + 
    									"{\n" + 
    									"\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
    									"  vec4 originColor = texture2D(hl_images[0], textureCoordinates.xy);\n" + 
    									"  \n" + 
    									"  float pixR = originColor.r;\n" + 
    									"  float pixG = originColor.g;\n" + 
    									"  float pixB = originColor.b;\n" + 
    									"  float newR = 0.393 * pixR + 0.769 * pixG + 0.189 * pixB;  \n" + 
    									"  float newG = 0.349 * pixR + 0.686 * pixG + 0.168 * pixB;  \n" + 
    									"  float newB = 0.272 * pixR + 0.534 * pixG + 0.131 * pixB;  \n" + 
    									"  \n" + 
    									"  newR = newR <= 1.0 ? newR : 1.0;\n" + 
    									"  newG = newG <= 1.0 ? newG : 1.0;\n" + 
    									"  newB = newB <= 1.0 ? newB : 1.0;\n" + 
    									"  \n" + 
    									"  gl_FragColor = vec4(newR, newG, newB, originColor.a);\n" + 
    									"}\n";

    @Override
	public void setParam(String k, String v) {
		
	}
}
