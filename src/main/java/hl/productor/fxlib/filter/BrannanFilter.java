/*
 * Applies a colour grade to one input frame by drawing a full-screen quad with a fragment shader
 * that remaps each channel through rows of a lookup image. The lookup image is decoded from an app
 * drawable on a render pass, uploaded into lutFilter, and then released. Until the upload
 * succeeds, each render retries it. Each onRender binds the program, uploads the lookup if it is
 * still needed, sets target, time and the two textures, and draws.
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

public class BrannanFilter extends BaseFilter {
    ShaderProgram program = null;
    Quad mesh = null;
	Texture lutFilter = null;
	Bitmap lutBitmap = null;
	/**
	 * True while the lookup texture still has to be uploaded, and cleared only after
	 * updateFromBitmap reports success.
	 */
	boolean lutLoaded = true;
	
    public BrannanFilter(){
    		mesh = new Quad(2.0f,2.0f);
	 	// The vertex source is empty, so only the fragment stage is given here; the fragment
	 	// source uses hlf_texcoord and hl_images without declaring them, so those names must come
	 	// from ShaderProgram.
	 	this.program = new ShaderProgram("",fs);
	 	lutFilter=new Texture();
		lutLoaded=true;
    }
    
    @Override
	protected void onRender(float t){
		this.program.begin();
		
		if(lutLoaded){
			// Decoding happens only while no bitmap is held, so a failed upload keeps the decoded
			// bitmap for the next frame's retry.
			if(lutBitmap==null){
			lutBitmap=BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
					R.drawable.brannan_process_brannan_blowout_contrast_luma_screen);
			}
			// On success the bitmap is recycled and nulled to free its pixels; later frames reuse
			// the texture and skip this whole block.
			if(lutFilter.updateFromBitmap(lutBitmap,false)){
				lutLoaded=false;
				if (!lutBitmap.isRecycled()) {
					lutBitmap.recycle();
					lutBitmap = null;
				}
			}
		}
		
		this.program.setTarget(this.target);
		this.program.setTime(t);
		// Unit 1 carries the lookup image and unit 0 the frame, matching hl_images[1] and
		// hl_images[0] in the shader.
		this.program.setTexture(1, lutFilter);
		this.program.setTexture(0,this.textures[0]);
		this.mesh.draw();
		
		this.program.end();
 	}
    
    /**
     * Each channel is looked up with its own value as x along a fixed row y of the lookup image,
     * using rows 0.1, 0.3, 0.5, 0.7 and 0.9 in turn. After the first lookup the colour is
     * multiplied by saturateMatrix. It is then blended toward the 0.3 row by smoothstep(0,1,d),
     * where d is the squared distance from the centre in -1..1 space: at the centre d is 0 and the
     * 0.3 row wins, while at a corner d is 2 and the matrix result stays. Next it is mixed 50/50
     * with the 0.7 row sampled at luma and finally remapped by the 0.9 row. Alpha comes unchanged
     * from the frame.
     */
    private static final String fs =  
			"uniform sampler2D hltex1;\n" +
			"uniform sampler2D hltex2;\n" +
					"mat3 saturateMatrix = mat3(\n" +	
			        "1.105150,\n" +	
			        "-0.044850,\n" +	
			        "-0.046000,\n" +	
			        "-0.088050,\n" +	
			        "1.061950,\n" +	
			        "-0.089200,\n" +	
			        "-0.017100,\n" +	
			        "-0.017100,\n" +	
			        "1.132900);\n" +	
			" \n" +	
			"vec3 luma = vec3(0.3, 0.59, 0.11);\n" +
			"\n" +
			"void main(){\n" + 
			"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
			"vec4 textureColor = vec4(1, 1, 1, 1);\n"+
			"textureColor = texture2D(hl_images[0], uv);\n"+
			"vec3 texel = textureColor.rgb;\n" +
			"vec2 lookup;\n"+
			"lookup.y = 0.1;\n"+
			"lookup.x = texel.r;\n"+
			"texel.r = texture2D(hl_images[1], lookup).r;\n"+
			"lookup.x = texel.g;\n"+
			"texel.g = texture2D(hl_images[1], lookup).g;\n"+
			"lookup.x = texel.b;\n"+
			"texel.b = texture2D(hl_images[1], lookup).b;\n"+
			
			"texel = saturateMatrix * texel;\n"+
			"\n" +
			"vec2 tc = (2.0 * uv) - 1.0;\n" +
			"float d = dot(tc, tc);\n" +
			"vec3 sampled= vec3(1.0, 1.0, 1.0);\n" +
			"lookup.y = 0.3;\n" +
			"lookup.x = texel.r;\n" +
			"sampled.r = texture2D(hl_images[1], lookup).r;\n" +
			"lookup.x = texel.g;\n" +
			"sampled.g = texture2D(hl_images[1], lookup).g;\n" +
			"lookup.x = texel.b;\n" +
			"sampled.b = texture2D(hl_images[1], lookup).b;\n" +
			"float value = smoothstep(0.0, 1.0, d);\n" +
			"texel = mix(sampled, texel, value);\n" +
			"\n" +
			"lookup.x = texel.r;\n" +
			"lookup.y = 0.5;\n" +
			"texel.r = texture2D(hl_images[1], lookup).r;\n" +
			"lookup.x = texel.g;\n" +
			"texel.g = texture2D(hl_images[1], lookup).g;\n" +
			"lookup.x = texel.b;\n" +
			"texel.b = texture2D(hl_images[1], lookup).b;\n" +
			"\n" +
			"lookup.x = dot(texel, luma);\n" +
			"lookup.y = 0.7;\n" +
			"texel.r = mix(texture2D(hl_images[1], lookup).r, texel.r, 0.5);\n" +
			"texel.g = mix(texture2D(hl_images[1], lookup).g, texel.g, 0.5);\n" +
			"texel.b = mix(texture2D(hl_images[1], lookup).b, texel.b, 0.5);\n" +
			"\n" +
			"lookup.x = texel.r;\n" +
			"lookup.y = 0.9;\n" +
			"texel.r = texture2D(hl_images[1], lookup).r;\n" +
			"lookup.x = texel.g;\n" +
			"texel.g = texture2D(hl_images[1], lookup).g;\n" +
			"lookup.x = texel.b;\n" +
			"texel.b = texture2D(hl_images[1], lookup).b;\n" +
			"gl_FragColor = vec4(texel, textureColor.a);\n"+
			"}\n"
			;
    /**
     * No keys are read, so the filter has no settable parameters.
     */
    @Override
	public void setParam(String k, String v) {
		
	}
}
