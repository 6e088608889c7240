/*
 * Smooths skin in a video frame: it blurs the input with a colour-preserving (bilateral) filter,
 * builds a skin mask, then blends the blurred and original pixels by that mask. The mask is built
 * from a luminance copy of the input at 256x256, which goes through a box blur, Sobel gradients,
 * thinning along the gradient and neighbour filtering to find edges. A colour test then keeps only
 * skin-toned pixels away from those edges, and two more box blurs soften the mask. renderFrame
 * sends each frame to one of two passes with the same steps: one renders into FrameBuffer objects,
 * the other draws into the current target and copies each result into Texture objects. Both passes
 * read and write the same shader, texture and buffer fields, and each pass reads what the one
 * before it wrote.
 */
package hl.productor.fxlib.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;
import hl.productor.fxlib.BaseFilter;
import hl.productor.fxlib.FrameBuffer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.GlUtils;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

/**
 * Every shader program is created lazily on the first frame through the shared initialized flag,
 * so whichever draw path runs first builds the programs for both.
 */
public class BeautyFilter extends BaseFilter {
	/**
	 * Side length of every mask stage after the bilateral pass, so each interval uniform of 1/256
	 * is exactly one texel of these stages.
	 */
	private static final int LUMINANCE_FBO_SIZE = 256;
	/**
	 * Side length of the bilateral pass; its texel offsets are blurScale divided by this value.
	 */
	private static final int FBO_SIZE = 1024;
	/**
	 * Full-screen geometry drawn once per pass; every stage renders by drawing this same quad with
	 * a different program.
	 */
	Quad quad = new Quad(2, 2);

	@Override
	public void setParameter(String name, String value) {
		if (name == "seed") {
			Integer.parseInt(value);
		}
	}

	/**
	 * The FxConfig.useFramebuffers flag is read on every frame, so the path can change between
	 * frames; both paths share the initialized flag and the shader fields.
	 */
	@Override
	protected void renderFrame(float time) {
		if (FxConfig.useFramebuffers) {
			drawWithFramebuffers(time);
		} else {
			drawWithViewport(time);
		}
	}

	/**
	 * Runs nine shader passes in a fixed order; each pass samples the texture written by the pass
	 * before it, so passes can't be reordered without changing which buffer holds which image.
	 */
	protected void drawWithFramebuffers(float time) {
		// Compiles all eight programs once; GlUtils.checkError runs right after so a GL error from
		// shader creation shows up before any drawing.
		if (!initialized) {
			initialized = true;
			initBilateralShader();
			initLuminanceShader();
			initBoxBlurShader();
			initSobelShader();
			initEdgeShader();
			initDilateShader();
			initColorMixShader();
			initSkinMaskShader();
			GlUtils.checkError();
		}

		// The bilateral result lives in inputBuffer and is read again by the skin-mask pass and
		// the final colour mix, so nothing else may render into inputBuffer in between.
		inputBuffer.resize(FBO_SIZE, FBO_SIZE);
		inputBuffer.bind(false);
		bilateralProgram.begin();
		// With a blurScale of 2, for example, the offset is 2/1024 ≈ 0.00195, so the eight outer
		// taps sit two texels away at the 1024 resolution.
		bilateralProgram.setUniform("texelWidthOffset", FxConfig.blurScale
				/ (float) FBO_SIZE);
		bilateralProgram.setUniform("texelHeightOffset",
				FxConfig.blurScale / (float) FBO_SIZE);
		bilateralProgram.setTexture(0, inputTextures[0]);
		quad.draw();
		bilateralProgram.end();
		inputBuffer.unbind();

		// Luminance is taken from the raw input, not the bilateral result, so edge detection sees
		// the unsmoothed detail; slot 0 seeds the ping-pong chain.
		pingPongBuffers[0].resize(LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);
		pingPongBuffers[0].bind(false);
		luminanceProgram.begin();
		luminanceProgram.setTexture(0, inputTextures[0]);
		quad.draw();
		luminanceProgram.end();
		pingPongBuffers[0].unbind();

		// i counts passes: a pass writes slot i%2 and reads slot (i-1)%2. Traced: blur writes 1,
		// Sobel 0, suppression 1, dilate 0, skin mask 1, the two blurs 0 then 1, leaving i at 8,
		// so the colour mix reads slot 1.
		int i = 1;
		// The loop runs once, giving one pre-blur of the luminance image before gradients are
		// taken; raising the count shifts every later slot by the same parity.
		for (int k = 0; k < 1; k++) {
			pingPongBuffers[i % 2].resize(LUMINANCE_FBO_SIZE,
					LUMINANCE_FBO_SIZE);
			pingPongBuffers[i % 2].bind(false);
			boxBlurProgram.begin();
			boxBlurProgram
					.setUniform("interval", 1 / (float) LUMINANCE_FBO_SIZE);
			boxBlurProgram.setTexture(0, pingPongBuffers[(i - 1) % 2].getTexture());
			quad.draw();
			boxBlurProgram.end();
			pingPongBuffers[i % 2].unbind();
			i++;
		}

		// Writes gradient magnitude in red and the quantised gradient direction in green and blue,
		// which the next pass decodes.
		pingPongBuffers[i % 2].resize(LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);
		pingPongBuffers[i % 2].bind(false);
		sobelProgram.begin();
		sobelProgram.setTexture(0, pingPongBuffers[(i - 1) % 2].getTexture());
		sobelProgram.setUniform("interval", 1 / (float) LUMINANCE_FBO_SIZE);
		quad.draw();
		sobelProgram.end();
		pingPongBuffers[i % 2].unbind();
		i++;

		// Keeps only pixels whose magnitude is a local maximum along the gradient, weighted by how
		// far the magnitude lies between the two thresholds.
		pingPongBuffers[i % 2].resize(LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);
		pingPongBuffers[i % 2].bind(false);
		nonMaxSuppressionProgram.begin();
		nonMaxSuppressionProgram.setTexture(0, pingPongBuffers[(i - 1) % 2].getTexture());
		nonMaxSuppressionProgram.setUniform("texelWidth",
				1 / (float) LUMINANCE_FBO_SIZE);
		nonMaxSuppressionProgram.setUniform("texelHeight",
				1 / (float) LUMINANCE_FBO_SIZE);
		// Magnitudes at or below 0.01 give 0, those at or above 0.4 give 1, and those in between
		// ramp smoothly; a magnitude of 0.2, for example, gives about 0.48.
		nonMaxSuppressionProgram.setUniform("upperThreshold", 0.4f);
		nonMaxSuppressionProgram.setUniform("lowerThreshold", 0.01f);
		quad.draw();
		nonMaxSuppressionProgram.end();
		pingPongBuffers[i % 2].unbind();
		i++;

		// Passes a pixel only if it is itself marked and its 3x3 neighbourhood sum reaches 1.5, so
		// a lone edge pixel with blank neighbours drops out.
		pingPongBuffers[i % 2].resize(LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);
		pingPongBuffers[i % 2].bind(false);
		dilateProgram.begin();
		dilateProgram.setUniform("interval", 1 / (float) LUMINANCE_FBO_SIZE);
		dilateProgram.setTexture(0, pingPongBuffers[(i - 1) % 2].getTexture());
		quad.draw();
		dilateProgram.end();
		pingPongBuffers[i % 2].unbind();
		i++;

		// Unit 0 holds the bilateral image, unit 1 the filtered edge map and unit 2 the raw input;
		// the shader samples them in that order, so the bind order must match.
		pingPongBuffers[i % 2].resize(LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);
		pingPongBuffers[i % 2].bind(false);
		skinMaskProgram.begin();
		skinMaskProgram.setUniform("smoothDegree", 300.5f);
		// The smoothDegree uniform is set here but the skin test does not read it.
		skinMaskProgram.setTexture(0, inputBuffer.getTexture());
		skinMaskProgram.setTexture(1, pingPongBuffers[(i - 1) % 2].getTexture());
		skinMaskProgram.setTexture(2, inputTextures[0]);
		quad.draw();
		skinMaskProgram.end();
		pingPongBuffers[i % 2].unbind();
		i++;

		// Two box-blur passes soften the hard 0/1 mask edges so the later blend fades between
		// smoothed and original pixels instead of stepping.
		for (int k = 0; k < 2; k++) // 2x
		{
			pingPongBuffers[i % 2].resize(LUMINANCE_FBO_SIZE,
					LUMINANCE_FBO_SIZE);
			pingPongBuffers[i % 2].bind(false);
			boxBlurProgram.begin();
			boxBlurProgram
					.setUniform("interval", 1 / (float) LUMINANCE_FBO_SIZE);
			boxBlurProgram.setTexture(0, pingPongBuffers[(i - 1) % 2].getTexture());
			quad.draw();
			boxBlurProgram.end();
			pingPongBuffers[i % 2].unbind();
			i++;
		}

		// Draws into whatever framebuffer is bound after the last unbind, which is the filter's
		// output target. Unit 0 is the raw input, unit 1 the bilateral image and unit 2 the
		// blurred mask.
		colorMixProgram.begin();
		colorMixProgram.setTexture(0, inputTextures[0]);
		colorMixProgram.setTexture(1, inputBuffer.getTexture());
		colorMixProgram.setTexture(2, pingPongBuffers[(i - 1) % 2].getTexture());
		colorMixProgram.setUniform("intensity", 1.0f);
		// The matrix is rebuilt each frame from constants, so it is the same on every call;
		// colorMatrix must be filled before it is uploaded on the next line.
		buildSaturationMatrix(1.05f);
		colorMixProgram.setUniform("colorMatrix", colorMatrix);
		quad.draw();
		colorMixProgram.end();

	}

	/**
	 * Does the same passes without offscreen buffers: each pass draws into the lower-left region
	 * of the current target at stage size, and copyFromFramebuffer takes that region into a
	 * Texture before the next pass overwrites it.
	 */
	protected void drawWithViewport(float time) {
		if (!initialized) {
			initialized = true;
			initBilateralShader();
			initLuminanceShader();
			initBoxBlurShader();
			initSobelShader();
			initEdgeShader();
			initDilateShader();
			initColorMixShader();
			initSkinMaskShader();
			GlUtils.checkError();
		}

		// The caller's viewport is saved so it can be restored for the final full-size colour mix;
		// every earlier pass shrinks it to the stage size.
		int[] viewPort=new int[4];
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewPort,0);
	    int width=viewPort[2];
	    int height=viewPort[3];
	    

		// The bilateral pass needs a 1024x1024 area of the current target; the copy below takes
		// exactly that size.
		GLES20.glViewport(0, 0, FBO_SIZE, FBO_SIZE);

		bilateralProgram.begin();
		bilateralProgram.setUniform("texelWidthOffset", FxConfig.blurScale
				/ (float) FBO_SIZE);
		bilateralProgram.setUniform("texelHeightOffset", FxConfig.blurScale
				/ (float) FBO_SIZE);
		bilateralProgram.setTexture(0, inputTextures[0]);
		quad.draw();
		bilateralProgram.end();
		// originalTexture ends up holding the bilateral result, and the skin mask and colour mix
		// read it through units 0 and 1.
		originalTexture.copyFromFramebuffer(FBO_SIZE, FBO_SIZE);

		// Every later stage up to the colour mix draws into a 256x256 corner and copies that same
		// size, matching the 1/256 intervals.
		GLES20.glViewport(0, 0, LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);

		luminanceProgram.begin();
		luminanceProgram.setTexture(0, inputTextures[0]);
		quad.draw();
		luminanceProgram.end();

		// The luminance result has to be copied out before the blur draws, because the blur
		// renders into the same region.
		pingPongTextures[0].copyFromFramebuffer(LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);

		// Slots follow the same parity trace as the framebuffer path, so the colour mix again
		// reads pingPongTextures[1].
		int i = 1;
		for (int k = 0; k < 1; k++) {
			boxBlurProgram.begin();
			boxBlurProgram
					.setUniform("interval", 1 / (float) LUMINANCE_FBO_SIZE);
			boxBlurProgram.setTexture(0, pingPongTextures[(i - 1) % 2]);
			quad.draw();
			boxBlurProgram.end();
			pingPongTextures[i % 2].copyFromFramebuffer(LUMINANCE_FBO_SIZE,
					LUMINANCE_FBO_SIZE);
			i++;
		}

		sobelProgram.begin();
		sobelProgram.setTexture(0, pingPongTextures[(i - 1) % 2]);
		sobelProgram.setUniform("interval", 1 / (float) LUMINANCE_FBO_SIZE);
		quad.draw();
		sobelProgram.end();
		pingPongTextures[i % 2].copyFromFramebuffer(LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);
		i++;

		nonMaxSuppressionProgram.begin();
		nonMaxSuppressionProgram.setTexture(0, pingPongTextures[(i - 1) % 2]);
		nonMaxSuppressionProgram.setUniform("texelWidth",
				1 / (float) LUMINANCE_FBO_SIZE);
		nonMaxSuppressionProgram.setUniform("texelHeight",
				1 / (float) LUMINANCE_FBO_SIZE);
		nonMaxSuppressionProgram.setUniform("upperThreshold", 0.4f);
		nonMaxSuppressionProgram.setUniform("lowerThreshold", 0.01f);
		quad.draw();
		nonMaxSuppressionProgram.end();
		pingPongTextures[i % 2].copyFromFramebuffer(LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);
		i++;

		dilateProgram.begin();
		dilateProgram.setUniform("interval", 1 / (float) LUMINANCE_FBO_SIZE);
		dilateProgram.setTexture(0, pingPongTextures[(i - 1) % 2]);
		quad.draw();
		dilateProgram.end();
		pingPongTextures[i % 2].copyFromFramebuffer(LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);
		i++;

		skinMaskProgram.begin();
		skinMaskProgram.setUniform("smoothDegree", 300.5f);
		// The bilateral copy replaces inputBuffer.getTexture() from the framebuffer path as the
		// unit 0 input.
		skinMaskProgram.setTexture(0, originalTexture);
		skinMaskProgram.setTexture(1, pingPongTextures[(i - 1) % 2]);
		skinMaskProgram.setTexture(2, inputTextures[0]);
		quad.draw();
		skinMaskProgram.end();
		pingPongTextures[i % 2].copyFromFramebuffer(LUMINANCE_FBO_SIZE, LUMINANCE_FBO_SIZE);
		i++;

		for (int k = 0; k < 2; k++) {
			boxBlurProgram.begin();
			boxBlurProgram
					.setUniform("interval", 1 / (float) LUMINANCE_FBO_SIZE);
			boxBlurProgram.setTexture(0, pingPongTextures[(i - 1) % 2]);
			quad.draw();
			boxBlurProgram.end();
			pingPongTextures[i % 2].copyFromFramebuffer(LUMINANCE_FBO_SIZE,
					LUMINANCE_FBO_SIZE);
			i++;
		}

		// Restoring the saved viewport makes the colour mix cover the whole output, overwriting
		// the smaller regions the earlier passes drew over.
		GLES20.glViewport(0, 0, width, height);
		colorMixProgram.begin();
		colorMixProgram.setTexture(0, inputTextures[0]);
		colorMixProgram.setTexture(1, originalTexture);
		colorMixProgram.setTexture(2, pingPongTextures[(i - 1) % 2]);
		colorMixProgram.setUniform("intensity", 1.0f);
		buildSaturationMatrix(1.05f);
		colorMixProgram.setUniform("colorMatrix", colorMatrix);
		quad.draw();
		colorMixProgram.end();

	}

	/**
	 * Column-major 4x4 matrix shared between buildSaturationMatrix and the colour-mix upload.
	 */
	float[] colorMatrix = new float[16];

	/**
	 * Builds a saturation matrix, then scales its colour part by 1.1. The shader multiplies the
	 * colour as a row vector, so output channel j is the dot product of the input with entries 4j
	 * to 4j+3. For an adjust value of 1.05 the weights are -0.015, -0.0295 and -0.0055; entry 0
	 * becomes 1.035 and then 1.1385 after scaling.
	 */
	void buildSaturationMatrix(float saturationAdjust) {
		float[] intensityMatrix = { 1.1f, 0, 0, 0, 0, 1.1f, 0, 0, 0, 0, 1.1f,
				0, 0, 0, 0, 1f, };

		float[] saturationMatrix = new float[16];
		// An adjust value of 1 makes the weights zero and the matrix the identity; values above 1
		// give negative weights.
		float saturationMapped = 1.0f - saturationAdjust;
		float rwgt = 0.3f * saturationMapped;
		float gwgt = 0.59f * saturationMapped;
		float bwgt = 0.11f * saturationMapped;

		saturationMatrix[0] = rwgt + saturationAdjust;
		saturationMatrix[1] = rwgt;
		saturationMatrix[2] = rwgt;
		saturationMatrix[3] = 0.0f;

		saturationMatrix[4] = gwgt;
		saturationMatrix[5] = gwgt + saturationAdjust;
		saturationMatrix[6] = gwgt;
		saturationMatrix[7] = 0.0f;

		saturationMatrix[8] = bwgt;
		saturationMatrix[9] = bwgt;
		saturationMatrix[10] = bwgt + saturationAdjust;
		saturationMatrix[11] = 0.0f;

		saturationMatrix[12] = 0.0f;
		saturationMatrix[13] = 0.0f;
		saturationMatrix[14] = 0.0f;
		saturationMatrix[15] = 1.0f;

		// multiplyMM computes intensityMatrix × saturationMatrix. Because the left matrix is
		// diagonal, this multiplies the first three rows of the saturation matrix by 1.1 and
		// leaves the alpha row alone.
		Matrix.multiplyMM(colorMatrix, 0, intensityMatrix, 0, saturationMatrix,
				0);
	}

	/**
	 * Nine taps around each pixel: the centre weighs 0.18 and each neighbour its base weight times
	 * (1 - min(distance × 4, 1)). A neighbour at colour distance 0.1 with base 0.05 gets 0.05 ×
	 * 0.6 = 0.03, and one at 0.25 or more gets 0, which keeps edges sharp. The total is never
	 * below 0.18, so the final division is never by zero. hlv_position, hlv_texcoord and hl_images
	 * are used here without being declared.
	 */
	protected void initBilateralShader() {
		bilateralProgram = new ShaderProgram(
				// Vertex Shader
				"//attribute vec4 position;\n"
						+ " //attribute vec4 inputTextureCoordinate;\n"
						+ " \n"
						+ " const int GAUSSIAN_SAMPLES = 9;\n"
						+ " \n"
						+ "uniform float texelWidthOffset;\n"
						+ "uniform float texelHeightOffset;\n"
						+ " \n"
						+ " varying vec2 textureCoordinate;\n"
						+ " varying vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n"
						+ " \n"
						+ " void main()\n"
						+ " {\n"
						+ "     gl_Position = vec4(hlv_position,1.0);\n"
						+ "     textureCoordinate = hlv_texcoord.xy;\n"
						+ "     \n"
						+ "     // Calculate the positions for the blur\n"
						+ "     int multiplier = 0;\n"
						+ "     vec2 blurStep;\n"
						+ "     vec2 ts = vec2(texelWidthOffset, texelHeightOffset);\n"
						+ "blurCoordinates[0]=hlv_texcoord.xy;\n"
						+ "blurCoordinates[1]=hlv_texcoord.xy+ts*vec2(1,1);\n"
						+ "blurCoordinates[2]=hlv_texcoord.xy+ts*vec2(0,1);\n"
						+ "blurCoordinates[3]=hlv_texcoord.xy+ts*vec2(-1,1);\n"
						+ "blurCoordinates[4]=hlv_texcoord.xy+ts*vec2(-1,0);\n"
						+ "blurCoordinates[5]=hlv_texcoord.xy+ts*vec2(-1,-1);\n"
						+ "blurCoordinates[6]=hlv_texcoord.xy+ts*vec2(0,-1);\n"
						+ "blurCoordinates[7]=hlv_texcoord.xy+ts*vec2(1,-1);\n"
						+ "blurCoordinates[8]=hlv_texcoord.xy+ts*vec2(1,0);\n"
						+ "     \n"
						+ " }\n",
				// Fragment Shader
				" const lowp int GAUSSIAN_SAMPLES = 9;\n"
						+ " \n"
						+ " varying highp vec2 textureCoordinate;\n"
						+ " varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n"
						+ " \n"
						+ "mediump float distanceNormalizationFactor=4.0;\n"
						+ " \n"
						+ " void main()\n"
						+ " {\n"
						+ "     lowp vec4 centralColor;\n"
						+ "     lowp float gaussianWeightTotal;\n"
						+ "     lowp vec4 sum;\n"
						+ "     lowp vec4 sampleColor;\n"
						+ "     lowp float distanceFromCentralColor;\n"
						+ "     lowp float gaussianWeight;\n"
						+ "     \n"
						+ "     centralColor = texture2D(hl_images[0], blurCoordinates[0]);\n"
						+ "     gaussianWeightTotal = 0.18;\n"
						+ "     sum = centralColor * 0.18;\n"
						+ "     \n"
						+ "     sampleColor = texture2D(hl_images[0], blurCoordinates[1]);\n"
						+ "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n"
						+ "     gaussianWeight = 0.05 * (1.0 - distanceFromCentralColor);\n"
						+ "     gaussianWeightTotal += gaussianWeight;\n"
						+ "     sum += sampleColor * gaussianWeight;\n\n"
						+ "     sampleColor = texture2D(hl_images[0], blurCoordinates[2]);\n"
						+ "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n"
						+ "     gaussianWeight = 0.09 * (1.0 - distanceFromCentralColor);\n"
						+ "     gaussianWeightTotal += gaussianWeight;\n"
						+ "     sum += sampleColor * gaussianWeight;\n\n"
						+ "     sampleColor = texture2D(hl_images[0], blurCoordinates[3]);\n"
						+ "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n"
						+ "     gaussianWeight = 0.12 * (1.0 - distanceFromCentralColor);\n"
						+ "     gaussianWeightTotal += gaussianWeight;\n"
						+ "     sum += sampleColor * gaussianWeight;\n\n"
						+ "     sampleColor = texture2D(hl_images[0], blurCoordinates[4]);\n"
						+ "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n"
						+ "     gaussianWeight = 0.15 * (1.0 - distanceFromCentralColor);\n"
						+ "     gaussianWeightTotal += gaussianWeight;\n"
						+ "     sum += sampleColor * gaussianWeight;\n\n"
						+ "     sampleColor = texture2D(hl_images[0], blurCoordinates[5]);\n"
						+ "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n"
						+ "     gaussianWeight = 0.15 * (1.0 - distanceFromCentralColor);\n"
						+ "     gaussianWeightTotal += gaussianWeight;\n"
						+ "     sum += sampleColor * gaussianWeight;\n\n"
						+ "     sampleColor = texture2D(hl_images[0], blurCoordinates[6]);\n"
						+ "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n"
						+ "     gaussianWeight = 0.12 * (1.0 - distanceFromCentralColor);\n"
						+ "     gaussianWeightTotal += gaussianWeight;\n"
						+ "     sum += sampleColor * gaussianWeight;\n\n"
						+ "     sampleColor = texture2D(hl_images[0], blurCoordinates[7]);\n"
						+ "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n"
						+ "     gaussianWeight = 0.09 * (1.0 - distanceFromCentralColor);\n"
						+ "     gaussianWeightTotal += gaussianWeight;\n"
						+ "     sum += sampleColor * gaussianWeight;\n\n"
						+ "     sampleColor = texture2D(hl_images[0], blurCoordinates[8]);\n"
						+ "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n"
						+ "     gaussianWeight = 0.05 * (1.0 - distanceFromCentralColor);\n"
						+ "     gaussianWeightTotal += gaussianWeight;\n"
						+ "     sum += sampleColor * gaussianWeight;\n"
						+ "     \n"
						+ "     gl_FragColor = sum / gaussianWeightTotal;\n" + " }");
	}

	/**
	 * Five taps: the centre and two diagonal pairs, one at 1.407333 and one at 3.294215 times the
	 * interval. The weights 0.204164 + 2 × 0.304005 + 2 × 0.093913 add up to 1.0, so a flat region
	 * keeps its value and brightness stays 1.0.
	 */
	protected void initBoxBlurShader() {
		boxBlurProgram = new ShaderProgram(
				// Vertex Shader
				"varying vec2 blurCoordinates[5];\n"
						+ "uniform float interval;\n"
						+ "void main()\n"
						+ "{\n"
						+ "gl_Position = vec4(hlv_position.xyz,1.0);\n"
						+ "hlf_texcoord=hlv_texcoord;\n"
						+ "vec2 inputTextureCoordinate=hlv_texcoord;\n"
						+ "float f=interval;\n"
						+ "blurCoordinates[0] = inputTextureCoordinate.xy;\n"
						+ "blurCoordinates[1] = inputTextureCoordinate.xy + vec2(f,f) * 1.407333;\n"
						+ "blurCoordinates[2] = inputTextureCoordinate.xy + vec2(-f,f) * 1.407333;\n"
						+ "blurCoordinates[3] = inputTextureCoordinate.xy + vec2(-f,-f) * 3.294215;\n"
						+ "blurCoordinates[4] = inputTextureCoordinate.xy + vec2(f,-f) * 3.294215;\n"
						+ "}\n",

				// Fragment Shader
				"varying vec2 blurCoordinates[5];\n"
						+ "float brightness=1.0;\n"
						+ "void main()\n"
						+ "{\n"
						+ " vec4 sum = vec4(0.0,0.0,0.0,0.0);\n"
						+ "sum += texture2D(hl_images[0], blurCoordinates[0]) * 0.204164;\n"
						+ "sum += texture2D(hl_images[0], blurCoordinates[1]) * 0.304005;\n"
						+ "sum += texture2D(hl_images[0], blurCoordinates[2]) * 0.304005;\n"
						+ "sum += texture2D(hl_images[0], blurCoordinates[3]) * 0.093913;\n"
						+ "sum += texture2D(hl_images[0], blurCoordinates[4]) * 0.093913;\n"
						+ "gl_FragColor.rgb =brightness*sum.rgb;\n"
						+ "gl_FragColor.a = sum.a;\n" + "}\n");
	}

	/**
	 * Outputs white where the edge map's red is below 0.2 and the raw input's colour passes every
	 * channel test, and black elsewhere. An empty vertex source is passed, so positions and
	 * hlf_texcoord come from whatever ShaderProgram supplies in that case.
	 */
	protected void initSkinMaskShader() {
		skinMaskProgram = new ShaderProgram(
				// Vertex Shader
				"",
				// Fragment Shader
				"uniform mediump float smoothDegree;\n"
						+ " \n"
						+ " void main()\n"
						+ " {\n"
						+ "     highp vec4 bilateral = texture2D(hl_images[0], hlf_texcoord);\n"
						+ "     highp vec4 canny = texture2D(hl_images[1], hlf_texcoord);\n"
						+ "     highp vec4 origin = texture2D(hl_images[2],hlf_texcoord);\n"
						+ "     highp vec4 smooth;\n"
						+ "     lowp float r = origin.r;\n"
						+ "     lowp float g = origin.g;\n"
						+ "     lowp float b = origin.b;\n"
						+ "     \n"
						+ "     if (canny.r < 0.2 &&r > 0.3725 && g > 0.1568 && b > 0.0784 && r > b && (max(max(r, g), b) - min(min(r, g), b)) > 0.0588 && abs(r-g) > 0.0588) {\n"
						+ "         smooth = vec4(1,1,1,1);//(1.0 - smoothDegree) * (origin - bilateral) + bilateral;\n"
						+ "     }\n"
						+ "     else {\n"
						+ "         smooth = vec4(0,0,0,1);\n"
						+ "     }\n"
						+ "     gl_FragColor =smooth;\n" + " }");
	}

	/**
	 * Applies 3x3 Sobel kernels to the red channel. Direction components are rounded to -1, 0 or 1
	 * and stored in 0..1 form. A gradient of (1, 0.3), for example, normalises to about (0.958,
	 * 0.287); adding 0.617316 and flooring gives (1, 0), which is stored as (1, 0.5).
	 */
	protected void initSobelShader() {
		sobelProgram = new ShaderProgram(
				// Vertex Shader
				" varying vec2 textureCoordinate;\n"
						+ " varying vec2 leftTextureCoordinate;\n"
						+ " varying vec2 rightTextureCoordinate;\n"
						+ " \n"
						+ " varying vec2 topTextureCoordinate;\n"
						+ " varying vec2 topLeftTextureCoordinate;\n"
						+ " varying vec2 topRightTextureCoordinate;\n"
						+ " \n"
						+ " varying vec2 bottomTextureCoordinate;\n"
						+ " varying vec2 bottomLeftTextureCoordinate;\n"
						+ " varying vec2 bottomRightTextureCoordinate;\n"
						+ "uniform float interval;\n"
						+ "void main()\n"
						+ "{\n"
						+ "gl_Position = vec4(hlv_position.xyz,1.0);\n"
						+ "hlf_texcoord=hlv_texcoord;\n"
						+ "vec2 inputTextureCoordinate=hlv_texcoord;\n"
						+ "float f=interval;\n"
						+ "textureCoordinate = inputTextureCoordinate.xy;\n"
						+ "leftTextureCoordinate=inputTextureCoordinate.xy+vec2(-f,0);\n"
						+ "rightTextureCoordinate=inputTextureCoordinate.xy+vec2(f,0);\n"
						+ " \n"
						+ "topTextureCoordinate=inputTextureCoordinate.xy+vec2(0,f);\n"
						+ "topLeftTextureCoordinate=inputTextureCoordinate.xy+vec2(-f,f);\n"
						+ "topRightTextureCoordinate=inputTextureCoordinate.xy+vec2(f,f);\n"
						+ " \n"
						+ "bottomTextureCoordinate=inputTextureCoordinate.xy+vec2(0,-f);\n"
						+ "bottomLeftTextureCoordinate=inputTextureCoordinate.xy+vec2(-f,-f);\n"
						+ "bottomRightTextureCoordinate=inputTextureCoordinate.xy+vec2(f,-f);\n"
						+ "}\n",

				// Fragment Shader
				" \n"
						+ " varying vec2 textureCoordinate;\n"
						+ " varying vec2 leftTextureCoordinate;\n"
						+ " varying vec2 rightTextureCoordinate;\n"
						+ " \n"
						+ " varying vec2 topTextureCoordinate;\n"
						+ " varying vec2 topLeftTextureCoordinate;\n"
						+ " varying vec2 topRightTextureCoordinate;\n"
						+ " \n"
						+ " varying vec2 bottomTextureCoordinate;\n"
						+ " varying vec2 bottomLeftTextureCoordinate;\n"
						+ " varying vec2 bottomRightTextureCoordinate;\n"
						+ " \n"
						+ " \n"
						+ " void main()\n"
						+ " {\n"
						+ "     float bottomLeftIntensity = texture2D(hl_images[0], bottomLeftTextureCoordinate).r;\n"
						+ "     float topRightIntensity = texture2D(hl_images[0], topRightTextureCoordinate).r;\n"
						+ "     float topLeftIntensity = texture2D(hl_images[0], topLeftTextureCoordinate).r;\n"
						+ "     float bottomRightIntensity = texture2D(hl_images[0], bottomRightTextureCoordinate).r;\n"
						+ "     float leftIntensity = texture2D(hl_images[0], leftTextureCoordinate).r;\n"
						+ "     float rightIntensity = texture2D(hl_images[0], rightTextureCoordinate).r;\n"
						+ "     float bottomIntensity = texture2D(hl_images[0], bottomTextureCoordinate).r;\n"
						+ "     float topIntensity = texture2D(hl_images[0], topTextureCoordinate).r;\n"
						+ "     \n"
						+ "     vec2 gradientDirection;\n"
						+ "     gradientDirection.x = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;\n"
						+ "     gradientDirection.y = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;\n"
						+ "     \n"
						+ "     float gradientMagnitude = length(gradientDirection);\n"
						+ "     vec2 normalizedDirection = normalize(gradientDirection);\n"
						+ "     normalizedDirection = sign(normalizedDirection) * floor(abs(normalizedDirection) + 0.617316); // Offset by 1-sin(pi/8) to set to 0 if near axis, 1 if away\n"
						+ "     normalizedDirection = (normalizedDirection + 1.0) * 0.5; // Place -1.0 - 1.0 within 0 - 1.0\n"
						+ "     \n"
						+ "     gl_FragColor = vec4(gradientMagnitude, normalizedDirection.x, normalizedDirection.y, 1.0);\n" + " }");
	}

	/**
	 * Writes one brightness value to all three colour channels and keeps alpha. The weights add up
	 * to 1.0, so white stays white.
	 */
	protected void initLuminanceShader() {
		luminanceProgram = new ShaderProgram(
				// Vertex Shader
				"",
				// Fragment Shader
				"const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
						+ "void main()\n"
						+ " {\n"
						+ "     vec4 textureColor = texture2D(hl_images[0], hlf_texcoord);\n"
						+ "     float luminance = dot(textureColor.rgb, W);\n"
						+ "     \n"
						+ "     gl_FragColor = vec4(vec3(luminance), textureColor.a);\n"
						+ " }");
	}

	/**
	 * The mask value f picks between the raw input (f = 0) and the bilateral image (f = 1), and
	 * the blend is then run through colorMatrix. With intensity 1.0 the output is the matrix
	 * result alone; lower values mix the unadjusted blend back in.
	 */
	void initColorMixShader() {
		colorMixProgram = new ShaderProgram(
				// Vertex Shader
				"",
				// Fragment Shader
				" \n"
						+ " uniform mat4 colorMatrix;\n"
						+ " uniform float intensity;\n"
						+ " \n"
						+ " void main()\n"
						+ " {\n"
						+ "     vec4 textureColor = texture2D(hl_images[0],hlf_texcoord);\n"
						+ "vec4 bicolor=texture2D(hl_images[1],hlf_texcoord);\n"
						+ "float f=texture2D(hl_images[2],hlf_texcoord).x;\n"
						+ "textureColor=mix(textureColor,bicolor,f);\n" + "     vec4 outputColor = textureColor * colorMatrix;\n"
						+ "     \n"
						+ "     gl_FragColor = (intensity * outputColor) + ((1.0 - intensity) * textureColor);\n" + " }");
	}

	/**
	 * Turns the 0..1 direction codes back into -1..1 steps of one texel and compares the centre
	 * magnitude with the two neighbours along that direction. step returns 1 only when the centre
	 * is greater than or equal to each neighbour.
	 */
	protected void initEdgeShader() {
		nonMaxSuppressionProgram = new ShaderProgram(
				// Vertex Shader
				"",
				// Fragment Shader
				" uniform float texelWidth;\n"
						+ " uniform float texelHeight;\n"
						+ " uniform float upperThreshold;\n"
						+ " uniform float lowerThreshold;\n"
						+ " \n"
						+ " void main()\n"
						+ " {\n"
						+ "vec2 textureCoordinate=hlf_texcoord.xy;\n"
						+ "     vec3 currentGradientAndDirection = texture2D(hl_images[0], textureCoordinate).rgb;\n"
						+ "     vec2 gradientDirection = ((currentGradientAndDirection.gb * 2.0) - 1.0) * vec2(texelWidth, texelHeight);\n"
						+ "     \n"
						+ "     float firstSampledGradientMagnitude = texture2D(hl_images[0], textureCoordinate + gradientDirection).r;\n"
						+ "     float secondSampledGradientMagnitude = texture2D(hl_images[0], textureCoordinate - gradientDirection).r;\n"
						+ "     \n"
						+ "     float multiplier = step(firstSampledGradientMagnitude, currentGradientAndDirection.r);\n"
						+ "     multiplier = multiplier * step(secondSampledGradientMagnitude, currentGradientAndDirection.r);\n"
						+ "     \n"
						+ "     float thresholdCompliance = smoothstep(lowerThreshold, upperThreshold, currentGradientAndDirection.r);\n"
						+ "     multiplier = multiplier * thresholdCompliance;\n"
						+ "     \n"
						+ "     gl_FragColor = vec4(multiplier, multiplier, multiplier, 1.0);\n" + " }");
	}

	/**
	 * Sums nine red samples: a centre of 1 with all neighbours at 0 sums to 1 and is dropped,
	 * while a centre of 1 with one neighbour at 0.6 sums to 1.6 and stays white. The centre must
	 * also be at least 0.01.
	 */
	protected void initDilateShader() {
		dilateProgram = new ShaderProgram(
				// Vertex Shader
				" varying vec2 textureCoordinate;\n"
						+ " varying vec2 leftTextureCoordinate;\n"
						+ " varying vec2 rightTextureCoordinate;\n"
						+ " \n"
						+ " varying vec2 topTextureCoordinate;\n"
						+ " varying vec2 topLeftTextureCoordinate;\n"
						+ " varying vec2 topRightTextureCoordinate;\n"
						+ " \n"
						+ " varying vec2 bottomTextureCoordinate;\n"
						+ " varying vec2 bottomLeftTextureCoordinate;\n"
						+ " varying vec2 bottomRightTextureCoordinate;\n"
						+ "uniform float interval;\n"
						+ "void main()\n"
						+ "{\n"
						+ "gl_Position = vec4(hlv_position.xyz,1.0);\n"
						+ "hlf_texcoord=hlv_texcoord;\n"
						+ "vec2 inputTextureCoordinate=hlv_texcoord;\n"
						+ "float f=interval;\n"
						+ "textureCoordinate = inputTextureCoordinate.xy;\n"
						+ "leftTextureCoordinate=inputTextureCoordinate.xy+vec2(-f,0);\n"
						+ "rightTextureCoordinate=inputTextureCoordinate.xy+vec2(f,0);\n"
						+ " \n"
						+ "topTextureCoordinate=inputTextureCoordinate.xy+vec2(0,f);\n"
						+ "topLeftTextureCoordinate=inputTextureCoordinate.xy+vec2(-f,f);\n"
						+ "topRightTextureCoordinate=inputTextureCoordinate.xy+vec2(f,f);\n"
						+ " \n"
						+ "bottomTextureCoordinate=inputTextureCoordinate.xy+vec2(0,-f);\n"
						+ "bottomLeftTextureCoordinate=inputTextureCoordinate.xy+vec2(-f,-f);\n"
						+ "bottomRightTextureCoordinate=inputTextureCoordinate.xy+vec2(f,-f);\n"
						+ "}\n",

				// Fragment Shader
				"varying vec2 textureCoordinate;\n"
						+ " varying vec2 leftTextureCoordinate;\n"
						+ " varying vec2 rightTextureCoordinate;\n"
						+ " \n"
						+ " varying vec2 topTextureCoordinate;\n"
						+ " varying vec2 topLeftTextureCoordinate;\n"
						+ " varying vec2 topRightTextureCoordinate;\n"
						+ " \n"
						+ " varying vec2 bottomTextureCoordinate;\n"
						+ " varying vec2 bottomLeftTextureCoordinate;\n"
						+ " varying vec2 bottomRightTextureCoordinate;\n"
						+ " \n"
						+ " \n"
						+ " void main()\n"
						+ " {\n"
						+ "     float bottomLeftIntensity = texture2D(hl_images[0], bottomLeftTextureCoordinate).r;\n"
						+ "     float topRightIntensity = texture2D(hl_images[0], topRightTextureCoordinate).r;\n"
						+ "     float topLeftIntensity = texture2D(hl_images[0], topLeftTextureCoordinate).r;\n"
						+ "     float bottomRightIntensity = texture2D(hl_images[0], bottomRightTextureCoordinate).r;\n"
						+ "     float leftIntensity = texture2D(hl_images[0], leftTextureCoordinate).r;\n"
						+ "     float rightIntensity = texture2D(hl_images[0], rightTextureCoordinate).r;\n"
						+ "     float bottomIntensity = texture2D(hl_images[0], bottomTextureCoordinate).r;\n"
						+ "     float topIntensity = texture2D(hl_images[0], topTextureCoordinate).r;\n"
						+ "     float centerIntensity = texture2D(hl_images[0], textureCoordinate).r;\n"
						+ "     \n"
						+ "     float pixelIntensitySum = bottomLeftIntensity + topRightIntensity + topLeftIntensity + bottomRightIntensity + leftIntensity + rightIntensity + bottomIntensity + topIntensity + centerIntensity;\n"
						+ "     float sumTest = step(1.5, pixelIntensitySum);\n"
						+ "     float pixelTest = step(0.01, centerIntensity);\n"
						+ "     \n"
						+ "     gl_FragColor = vec4(vec3(sumTest * pixelTest), 1.0);\n" + " }");
	}

	ShaderProgram defaultProgram = new ShaderProgram();

	/**
	 * Each program stays null until the first frame's initialisation, so any pass that runs before
	 * renderFrame would dereference null.
	 */
	ShaderProgram /* blur */bilateralProgram = null;
	ShaderProgram luminanceProgram = null;
	ShaderProgram boxBlurProgram = null;
	ShaderProgram sobelProgram = null;
	ShaderProgram nonMaxSuppressionProgram = null;
	ShaderProgram dilateProgram = null;
	ShaderProgram colorMixProgram = null;
	ShaderProgram skinMaskProgram = null;

	/**
	 * Two alternating targets for the framebuffer path; a pass never reads and writes the same
	 * slot.
	 */
	FrameBuffer[] pingPongBuffers = new FrameBuffer[] { new FrameBuffer(), new FrameBuffer() };
	Texture[] pingPongTextures = new Texture[] { new Texture(), new Texture() };
	FrameBuffer inputBuffer = new FrameBuffer();
	FrameBuffer maskBuffer = new FrameBuffer();
	FrameBuffer blurBuffer = new FrameBuffer();
	/**
	 * In the viewport path this texture holds the bilateral result, not the raw input.
	 */
	Texture originalTexture = new Texture();
	Texture maskTexture = new Texture();
	Texture blurTexture = new Texture();

	/**
	 * Set once on the first frame and never reset, so the shaders are compiled only once for the
	 * filter's lifetime.
	 */
	boolean initialized = false;
	int frameCount = 0;
}
