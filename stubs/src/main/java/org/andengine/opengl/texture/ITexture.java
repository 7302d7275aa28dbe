/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.texture;

public interface ITexture {
    void load();
    void unload();
}
