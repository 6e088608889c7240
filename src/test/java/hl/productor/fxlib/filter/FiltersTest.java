/*
 * Renders one frame through each effect filter and checks what it handed its shader program: the
 * target, the time, the textures on each unit and selected uniforms. Single-image filters read
 * unit 0, and transitions add the second image on unit 1 and a mask on unit 2. Brannan uploads its
 * curve image once, and the theme player counts time from its first frame. The beauty filter
 * chains several programs, through framebuffers or, with those off, through textures.
 */
package hl.productor.fxlib.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hl.productor.fxlib.BaseFilter;
import hl.productor.fxlib.FrameBuffer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each filter runs frames on the engine stand-ins and hands its inputs to its shader program. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    /**
     * JUnit makes a new instance for each test, so these objects are fresh every time.
     */
    private final FrameBuffer target = new FrameBuffer();
    private final Texture image0 = new Texture();
    private final Texture image1 = new Texture();

    @After
    public void restoreConfig() {
        // Both flags are static config read by the filters, so they are restored after each test.
        FxConfig.useFramebuffers = true;
        FxConfig.aspectRatio = 1.0f;
    }

    /**
     * Every filter is offered both images, so tests can check which units it actually binds.
     */
    private void frame(BaseFilter filter, float t) {
        filter.setTarget(target);
        filter.setTexture(0, image0);
        filter.setTexture(1, image1);
        filter.render(t);
    }

    private void assertDrawn(ShaderProgram program, float t) {
        assertSame(target, program.getTarget());
        assertEquals(t, program.getTime(), 0f);
        assertSame(image0, program.getTexture(0));
        // The program is deactivated once drawing is done.
        assertFalse(program.isActive());
    }

    @Test
    public void singleImageFiltersDrawImage0WithTheirShader() {
        SepiaFilter sepia = new SepiaFilter();
        frame(sepia, 0.5f);
        assertDrawn(sepia.program, 0.5f);
        assertTrue(sepia.program.getFragmentSource().contains("0.393 * pixR"));

        OldTvFilter oldTv = new OldTvFilter();
        frame(oldTv, 1.5f);
        assertDrawn(oldTv.program, 1.5f);
        assertTrue(oldTv.program.getFragmentSource().contains("oldTVFilter"));

        MostCommonColorFilter painted = new MostCommonColorFilter();
        frame(painted, 2f);
        assertDrawn(painted.program, 2f);
        // This filter binds only image 0, even though image 1 was offered.
        assertNull(painted.program.getTexture(1));
    }

    @Test
    public void brannanUploadsItsCurveImageOnceAndReadsItOnUnit1() {
        BrannanFilter brannan = new BrannanFilter();
        frame(brannan, 0.2f);
        assertDrawn(brannan.program, 0.2f);
        assertSame(brannan.lutFilter, brannan.program.getTexture(1));
        // After the first frame the curve bitmap is gone and the flag reads false, while the
        // texture has a size.
        assertFalse(brannan.lutLoaded);
        assertNull(brannan.lutBitmap);
        assertTrue(brannan.lutFilter.getWidth() > 0);

        brannan.lutFilter.release();
        frame(brannan, 0.3f);
        // The second frame does not upload the curve again, so the released texture keeps width 0.
        assertEquals(0, brannan.lutFilter.getWidth());
    }

    @Test
    public void maskTransitionsBindBothImagesAndTheMaskOnUnit2() {
        MosaicWipeFilter wipe = new MosaicWipeFilter();
        frame(wipe, 0.4f);
        assertDrawn(wipe.program, 0.4f);
        assertSame(image1, wipe.program.getTexture(1));
        assertSame(wipe.maskFilter, wipe.program.getTexture(2));
        assertFalse(wipe.maskLoaded);
        // As with the curve, the mask bitmap is gone after its first upload.
        assertNull(wipe.maskBitmap);

        DissolveMosaicFilter dissolve = new DissolveMosaicFilter();
        frame(dissolve, 0.6f);
        assertDrawn(dissolve.program, 0.6f);
        assertSame(image1, dissolve.program.getTexture(1));
        assertSame(dissolve.maskFilter, dissolve.program.getTexture(2));
        assertFalse(dissolve.maskLoaded);
        assertTrue(dissolve.program.getFragmentSource().contains("width_divide_height"));
    }

    @Test
    public void sectorWipeTakesTheOutputAspectFromFxConfig() {
        FxConfig.aspectRatio = 0.5625f;
        SectorWipeFilter sector = new SectorWipeFilter();
        frame(sector, 1f);
        assertDrawn(sector.program, 1f);
        assertSame(image1, sector.program.getTexture(1));
        // The uniform carries the FxConfig ratio, 0.5625 being 9 / 16.
        assertEquals(0.5625f, (Float) sector.program.getUniform("aspect"), 0f);
        assertTrue(sector.program.getVertexSource().contains("target_fix"));
    }

    @Test
    public void themePlayerCountsTimeFromItsFirstFrameAndReleasesThePlayer() {
        ThemePlayerFilter player = new ThemePlayerFilter("/themes/a", 640, 360);
        render.theme.player.ThemePlayer theme = player.theme;
        assertEquals("/themes/a", theme.path);

        frame(player, 3.2f);
        // Time counts from the first frame: 3.2 s gives 0, and 3.5 s then gives 0.3.
        assertEquals(0f, theme.frameTime, 0f);
        // The size comes from the constructor, and the input image is passed on unit 0.
        assertEquals(640, theme.width);
        assertEquals(360, theme.height);
        assertSame(image0, theme.getTexture(0));
        frame(player, 3.5f);
        assertEquals(0.3f, theme.frameTime, 1e-5f);

        player.release();
        assertTrue(theme.released);
        // Release frees the theme and drops the filter's reference to it.
        assertNull(player.theme);
    }

    @Test
    public void themePlayerWithoutThemeCannotRender() {
        ThemePlayerFilter player = new ThemePlayerFilter(null, 640, 360);
        frame(player, 0f);
        // With no path there is no theme, and rendering still returns without error.
        assertNull(player.theme);
    }

    @Test
    public void beautyRunsItsPassChainThroughFramebuffers() {
        FxConfig.blurScale = 2.0f;
        BeautyFilter beauty = new BeautyFilter();
        frame(beauty, 0f);

        assertSame(image0, beauty.bilateralProgram.getTexture(0));
        // The blur offset scales with FxConfig.blurScale: 2 / 1024 for the 1024-wide input buffer.
        assertEquals(2f / 1024f, (Float) beauty.bilateralProgram.getUniform("texelWidthOffset"), 0f);
        assertEquals(1024, beauty.inputBuffer.getTexture().getWidth());
        assertSame(image0, beauty.luminanceProgram.getTexture(0));
        // The skin mask reads the buffered copy of the input on unit 0 and the original image on
        // unit 2.
        assertSame(beauty.inputBuffer.getTexture(), beauty.skinMaskProgram.getTexture(0));
        assertSame(image0, beauty.skinMaskProgram.getTexture(2));
        // Eight passes after luminance: the blurred mask ends in ping-pong buffer 1.
        assertSame(beauty.pingPongBuffers[1].getTexture(), beauty.colorMixProgram.getTexture(2));
        assertSame(beauty.inputBuffer.getTexture(), beauty.colorMixProgram.getTexture(1));
        float[] matrix = (float[]) beauty.colorMixProgram.getUniform("colorMatrix");
        // A 16-entry colour matrix whose last entry is 1.
        assertEquals(1.1385f, matrix[0], 1e-4f);
        assertEquals(1f, matrix[15], 0f);
        // No framebuffer is left bound after the chain.
        assertNull(FrameBuffer.activeBuffer);
    }

    @Test
    public void beautyViewportPathCopiesEachPassIntoTextures() {
        // Without framebuffers, each pass renders to the viewport and is copied into a texture.
        FxConfig.useFramebuffers = false;
        BeautyFilter beauty = new BeautyFilter();
        frame(beauty, 0f);

        assertEquals(1024, beauty.originalTexture.getWidth());
        // Blur passes run at a quarter of the 1024 width, which is 256.
        assertEquals(256, beauty.pingPongTextures[1].getWidth());
        assertSame(beauty.originalTexture, beauty.colorMixProgram.getTexture(1));
        assertSame(beauty.pingPongTextures[1], beauty.colorMixProgram.getTexture(2));
        assertNotNull(beauty.colorMixProgram.getUniform("intensity"));
    }
}
