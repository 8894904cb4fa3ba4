package com.obsarex.flowers;

/**
 * Loads the butterfly sprite strips; they load as any other texture, through
 * TextureHelper.loadTexture.
 */
public class TextureHelperButterfly extends TextureHelper {
}
